/*
 * Single-method callback for anything that can start the OpenVPN connection on request.
 */
package vpn;

public interface OpenVpnStarter {
    void startOpenVPN();
}
