/*
 * Orders ProfileConfig objects by name with String.compareTo, so the order is case-sensitive and a
 * null name throws.
 */
package vpn;

import java.util.Comparator;

public final class ProfileNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((ProfileConfig) first).name.compareTo(((ProfileConfig) second).name);
    }
}
