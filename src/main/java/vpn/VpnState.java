package vpn;

import com.panda912.muddy.ObfuscatedString;

import net.openvpn.openvpn.ClientAPI_ConnectionInfo;

/**
 * One VPN event. The defaults are messageResId and iconResId -1, priority 1 and level NONE.
 * messageResId is a string resource id, iconResId a drawable and flags the event's UI flags.
 */
public final class VpnState {
    public VpnEventListener callback;
    public String detail;
    public String name;
    public String message;
    public ClientAPI_ConnectionInfo connectionInfo;
    public long startTime = 0;
    public int flags = 0;
    public int iconResId = -1;
    public int priority = 1;
    public int messageResId = -1;
    public EventLevel level = EventLevel.NONE;

    @Override
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(String.format(new ObfuscatedString(new long[]{2064060270584464660L, 7523951497363606413L, 659475737455141519L}).toString(), new Object[]{this.name}));
        // detail must be non-null or toString throws. An empty detail and level NONE are left out.
        if (this.detail.length() > 0) {
            stringBuffer.append(String.format(new ObfuscatedString(new long[]{-7488658314293313940L, -967118483402858195L, 7615766880056297711L}).toString(), new Object[]{this.detail}));
        }
        if (this.level != EventLevel.NONE) {
            stringBuffer.append(String.format(new ObfuscatedString(new long[]{-1233470687215068870L, 8071213556580115313L, 5296032800632730001L}).toString(), new Object[]{this.level}));
        }
        return stringBuffer.toString();
    }
}
