/*
 * Rebuilds profile text from the parsed lines and entries. Ordinary lines are copied with a
 * newline each, and the single null marker expands into every connection entry at once, so entries
 * spread through the source come out grouped where the first one stood.
 */
package config;

import android.content.Context;

import java.util.ArrayList;

/**
 * An .ovpn profile as ConfigParser read it: its connection entries (in profile order) and all its
 * other lines, inline blocks such as <ca>...</ca> included, kept as they were. In lines, a null
 * marks where the connection entries stood (at the first of them).
 */
public class ConfigFile {
    public ConfigEntry[] entries;
    public String name;
    public final ArrayList<String> lines = new ArrayList<String>();

    /**
     * The profile as text. Embedded entries are written as <connection> blocks, or, with inline,
     * written into the profile itself as their remote line followed by their options.
     */
    public String render(Context ctx, boolean inline) {
        StringBuilder sb = new StringBuilder();
        for (String line : this.lines) {
            if (line != null) {
                sb.append(line).append('\n');
                continue;
            }
            for (ConfigEntry entry : this.entries) {
                // Plain remote lines are written the same whether inline is set or not.
                if (!entry.embedded) {
                    sb.append(entry.remoteLine()).append('\n');
                    continue;
                }
                if (!inline) {
                    sb.append("<connection>\n");
                }
                sb.append(entry.remoteLine()).append('\n');
                // Options built by parse already end in a newline; the check keeps hand-set tag
                // text from running into the next line.
                if (entry.tag != null && entry.tag.length() > 0) {
                    sb.append(entry.tag);
                    if (!entry.tag.endsWith("\n")) {
                        sb.append('\n');
                    }
                }
                if (!inline) {
                    sb.append("</connection>\n");
                }
            }
        }
        return sb.toString();
    }
}
