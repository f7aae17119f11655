/*
 * Holds a static challenge, an address and an expiry time. toString formats all three and throws
 * NullPointerException when challenge is null.
 */
package vpn;

import com.panda912.muddy.ObfuscatedString;

public final class ConnectionState {
    public StaticChallenge challenge;
    public String address;
    public long expiresAt;

    @Override
    public final String toString() {
        return String.format(new ObfuscatedString(new long[]{-2015770903798216873L, 2920334576021229513L}).toString(), new Object[]{this.challenge.toString(), this.address, this.expiresAt});
    }
}
