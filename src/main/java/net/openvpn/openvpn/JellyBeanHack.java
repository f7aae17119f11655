/*
 * Stateless class whose only method, resetPrivateKey, does nothing.
 */
package net.openvpn.openvpn;

/**
 * The external-PKI key cache of the service; nothing is cached, so resetPrivateKey has nothing to
 * forget.
 */
public class JellyBeanHack {
    public void resetPrivateKey() {
    }
}
