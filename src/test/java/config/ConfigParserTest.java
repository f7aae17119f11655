/*
 * Checks that ConfigParser, fed text through load and then parse, splits a profile into remote
 * entries and kept text, and that ConfigFile.render builds the text again. Every test goes through
 * the parse helper, so load always runs before parse.
 */
package config;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

import static org.junit.Assert.*;

public class ConfigParserTest {
    /**
     * The profile has a top-level remote, a remote inside a connection block, and a remote line
     * inside a ca block that must stay plain text rather than become an entry.
     */
    static final String PROFILE = "client\nremote a.example 1194 udp\n<connection>\nremote b.example 443 tcp\nconnect-retry 2\n"
            + "</connection>\n<ca>\nremote not-an-entry\n</ca>\nverb 3\n";

    static ConfigFile parse(String text) throws IOException {
        ConfigParser parser = new ConfigParser();
        parser.load(new StringReader(text));
        return parser.parse();
    }

    // remotes and <connection> blocks become entries, other lines and inline blocks are kept; render gives the profile back
    @Test
    public void parseAndRender() throws IOException {
        ConfigFile file = parse(PROFILE);
        assertEquals(2, file.entries.length);
        ConfigEntry first = file.entries[0];
        assertEquals("a.example 1194 udp false", first.host + " " + first.port + " " + first.proto + " " + first.embedded);
        assertTrue(file.entries[1].embedded);
        assertEquals("connect-retry 2\n", file.entries[1].tag);
        // With nothing changed and false as the second argument, rendering must give PROFILE back
        // exactly.
        assertEquals(PROFILE, file.render(null, false));
        first.host = "127.0.0.1";
        first.port = "8080";
        first.embedded = true;
        // With true as the second argument, the expected text has no connection tags: both entries
        // come out as plain remote lines, and the second is followed by its kept tag text.
        assertEquals("client\nremote 127.0.0.1 8080 udp\nremote b.example 443 tcp\nconnect-retry 2\n<ca>\nremote not-an-entry\n</ca>\nverb 3\n",
                file.render(null, true));
    }

    // a block without its closing tag is refused; a bare remote renders without port
    @Test
    public void unclosedBlockAndBareRemote() throws IOException {
        try {
            // The ca block is never closed, so parse must throw IOException; reaching fail means
            // the text was accepted.
            parse("remote a\n<ca>\nx\n");
            fail();
        } catch (IOException expected) {
        }
        assertEquals("remote a\n", parse("remote a\n").render(null, false));
    }
}
