/*
 * Subclass that adds nothing to ProfileConfig. Constructing one runs the base constructor with the
 * same five arguments.
 */
package vpn;

import net.openvpn.openvpn.ClientAPI_EvalConfig;

import romz.dev.vpn.service.OpenVPNService;

public final class ProfileLoader extends ProfileConfig {
    public ProfileLoader(OpenVPNService openVPNService, String flavor, String profileName, boolean urlEncoded, ClientAPI_EvalConfig config) {
        super(openVPNService, flavor, profileName, urlEncoded, config);
    }
}
