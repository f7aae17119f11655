/*
 * Plain holder. toString prints both fields for logs, and the challenge prints through its own
 * toString, or as null.
 */
package vpn;

/**
 * A challenge the server sent during authentication; it is dropped once elapsedRealtime passes
 * expireTime (ms).
 */
public final class DynamicChallenge {
    public StaticChallenge challenge;
    public long expireTime;

    @Override
    public final String toString() {
        return "challenge=" + this.challenge + " expireTime=" + this.expireTime;
    }
}
