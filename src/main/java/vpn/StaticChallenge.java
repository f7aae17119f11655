/*
 * Holds a static challenge prompt with its echo and response-required flags. ProfileConfig fills
 * it from the evaluated config, and toString formats the three values in that order.
 */
package vpn;

import com.panda912.muddy.ObfuscatedString;

public final class StaticChallenge {
    public String text;
    public boolean echo;
    public boolean responseRequired;

    @Override
    public final String toString() {
        return String.format(new ObfuscatedString(new long[]{-86428163330702716L, 5413094509287683308L}).toString(), new Object[]{this.text, this.echo, this.responseRequired});
    }
}
