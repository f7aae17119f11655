/*
 * Holds a key and a value. toString formats them through a fixed pattern, with the value passed
 * first and the key second.
 */
package vpn;

import com.panda912.muddy.ObfuscatedString;

public final class NamePair {
    public String key;
    public String value;

    public final String toString() {
        Object[] args = {this.value, this.key};
        return String.format(new ObfuscatedString(new long[]{-5749273637203105214L, -9036751583131881478L}).toString(), args);
    }
}
