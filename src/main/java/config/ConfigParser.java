/*
 * load collects raw lines and parse walks them once, so load must run first, and a second load
 * appends to the same list. Each line either opens a block, is a remote directive that becomes an
 * entry, or is kept as is. Blocks are consumed whole: connection blocks become embedded entries,
 * other blocks are copied verbatim.
 */
package config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads an .ovpn profile (load) and splits it into connection entries and the other lines
 * (parse).
 */
public class ConfigParser {
    public final ArrayList<String> lines = new ArrayList<String>();

    public ConfigParser() {
    }

    public void load(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            this.lines.add(line);
        }
        // Closing the BufferedReader also closes the given reader.
        in.close();
    }

    public ConfigFile parse() throws IOException {
        ConfigFile file = new ConfigFile();
        ArrayList<ConfigEntry> entries = new ArrayList<ConfigEntry>();
        for (int i = 0; i < this.lines.size(); i++) {
            String line = this.lines.get(i);
            String trimmed = line.trim();
            // An opening tag is a trimmed line like <ca>; all the text between the brackets
            // becomes the name looked for in the closing tag.
            if (trimmed.startsWith("<") && !trimmed.startsWith("</") && trimmed.endsWith(">")) {
                String tagName = trimmed.substring(1, trimmed.length() - 1);
                int end = i + 1;
                while (end < this.lines.size() && !this.lines.get(end).trim().equals("</" + tagName + ">")) {
                    end++;
                }
                // Reaching the end without the closing tag means the block is unterminated, and
                // the whole parse fails.
                if (end == this.lines.size()) {
                    throw new IOException("<" + tagName + "> has no </" + tagName + ">");
                }
                if (tagName.equals("connection")) {
                    ConfigEntry entry = new ConfigEntry();
                    entry.embedded = true;
                    StringBuilder options = new StringBuilder();
                    for (int k = i + 1; k < end; k++) {
                        String option = this.lines.get(k);
                        // A remote line inside the block sets the entry's address and is left out
                        // of tag; with several, the last one wins.
                        if (!readRemote(entry, option)) {
                            options.append(option).append('\n');
                        }
                    }
                    entry.tag = options.toString();
                    addEntry(file, entries, entry);
                } else {
                    file.lines.addAll(this.lines.subList(i, end + 1));
                }
                // Resumes after the closing tag, which the loop's increment steps past.
                i = end;
                continue;
            }
            ConfigEntry entry = new ConfigEntry();
            if (readRemote(entry, line)) {
                addEntry(file, entries, entry);
            } else {
                file.lines.add(line);
            }
        }
        file.entries = entries.toArray(new ConfigEntry[0]);
        return file;
    }

    /**
     * Takes host, port and proto from a remote directive; false if the line is none.
     */
    public static boolean readRemote(ConfigEntry entry, String line) {
        // Trimming first keeps leading spaces from yielding an empty first word; e.g. "  remote h
        // 1194 udp" gives four words, and words past the fourth are ignored.
        String[] words = line.trim().split("\\s+");
        if (words.length < 2 || !words[0].equals("remote")) {
            return false;
        }
        entry.host = words[1];
        entry.port = words.length > 2 ? words[2] : null;
        entry.proto = words.length > 3 ? words[3] : null;
        return true;
    }

    public static void addEntry(ConfigFile file, ArrayList<ConfigEntry> entries, ConfigEntry entry) {
        // Only the first entry adds the null marker, so all entries share one position in lines.
        if (entries.isEmpty()) {
            file.lines.add(null);
        }
        entries.add(entry);
    }
}
