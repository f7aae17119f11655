/*
 * Holds one parsed connection target and turns it back into a remote directive.
 */
package config;

/**
 * One connection entry of a profile: a `remote HOST [PORT [PROTO]]` line, or a
 * <connection>...</connection> block (embedded), whose other option lines are kept in tag.
 */
public class ConfigEntry {
    public String host;
    public String port;
    public String proto;
    public boolean embedded;
    public String tag;

    public String remoteLine() {
        StringBuilder sb = new StringBuilder("remote ").append(this.host);
        // The words are positional, so proto only follows a port: port null with proto tcp still
        // gives just remote h.
        if (this.port != null) {
            sb.append(' ').append(this.port);
            if (this.proto != null) {
                sb.append(' ').append(this.proto);
            }
        }
        return sb.toString();
    }
}
