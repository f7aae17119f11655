/*
 * Stand-in for com.panda912.muddy.ObfuscatedString (a string-obfuscation library that no registry
 * serves). It does not decode anything: toString() returns a short, stable token of letters and
 * digits made from the array (the same array gives the same token, different arrays different tokens).
 */
package com.panda912.muddy;

public final class ObfuscatedString {
    private final long[] obfuscated;

    public ObfuscatedString(long[] obfuscated) {
        this.obfuscated = obfuscated;
    }

    @Override
    public String toString() {
        long hash = 0xcbf29ce484222325L;
        for (long value : obfuscated) {
            hash = (hash ^ value) * 0x100000001b3L;
            hash ^= hash >>> 29;
        }
        // Clearing the sign bit keeps the base-36 token from ever starting with a minus.
        return "h" + Long.toString(hash & Long.MAX_VALUE, 36);
    }
}
