/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_EvalConfig of the OpenVPN3 core's Java binding
 * (native, served by no registry): what ClientAPI_OpenVPNClient.eval_config_static found in a profile.
 */
package net.openvpn.openvpn;

public class ClientAPI_EvalConfig {
    boolean error;
    String message = "";
    String userlockedUsername = "";
    String profileName = "";
    String friendlyName = "";
    boolean autologin;
    boolean externalPki;
    boolean privateKeyPasswordRequired;
    boolean allowPasswordSave;
    String staticChallenge = "";
    boolean staticChallengeEcho;
    final ClientAPI_ServerEntryVector serverList = new ClientAPI_ServerEntryVector();

    // first remote of the profile, used by the stand-in tunnel
    String remoteHost = "";
    String remotePort = "";
    String remoteProto = "";

    public ClientAPI_EvalConfig() {
    }

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getUserlockedUsername() {
        return userlockedUsername;
    }

    public boolean getAutologin() {
        return autologin;
    }

    public boolean getExternalPki() {
        return externalPki;
    }

    public boolean getPrivateKeyPasswordRequired() {
        return privateKeyPasswordRequired;
    }

    public boolean getAllowPasswordSave() {
        return allowPasswordSave;
    }

    public String getStaticChallenge() {
        return staticChallenge;
    }

    public boolean getStaticChallengeEcho() {
        return staticChallengeEcho;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public ClientAPI_ServerEntryVector getServerList() {
        return serverList;
    }
}
