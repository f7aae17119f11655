package net.openvpn.openvpn;

import java.security.PrivateKey;

/**
 * Holds the private key fetched from the KeyChain for an external-PKI profile, so that it is
 * not fetched again for each signature. resetPrivateKey forgets it; the next use fetches it anew.
 */
public class JellyBeanHack {
    public PrivateKey privateKey;

    public void resetPrivateKey() {
        this.privateKey = null;
    }
}
