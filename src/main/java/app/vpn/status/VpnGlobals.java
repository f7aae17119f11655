/*
 * Process-wide static state: two shared untyped lists and an active flag, initially false.
 */
package app.vpn.status;

import java.util.ArrayList;

public abstract class VpnGlobals {
    public static final ArrayList pendingA = new ArrayList<>();
    public static final ArrayList pendingB = new ArrayList<>();
    public static boolean active = false;
}
