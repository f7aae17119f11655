/*
 * Plain mutable holder for one connection's state: an active flag, host, label, proxy, start time
 * and intent.
 */
package vpn;

import android.content.Intent;

import net.openvpn.openvpn.ProxyList;

public final class ConnectionInfo {
    public boolean active;
    public String host;
    public String label;
    public ProxyList.Item proxy;
    public long startTime;
    public Intent intent;
}
