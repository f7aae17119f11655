/*
 * Builds the app's record of one VPN profile from an evaluated OpenVPN config. The constructor
 * derives a name, copies login flags, an optional static challenge and the server list, then loads
 * a saved per-profile string from the service's preferences. Other methods manage session state: a
 * dynamic challenge that expires, a ConnectionInfo that is reused or renewed, and flavor checks
 * for the display name and custom status. The name field is what ProfileNameComparator sorts by
 * and what the preference lookup is keyed on.
 */
package vpn;

import android.os.SystemClock;
import android.util.Log;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.openvpn.openvpn.ClientAPI_EvalConfig;
import net.openvpn.openvpn.ClientAPI_ServerEntry;
import net.openvpn.openvpn.ClientAPI_ServerEntryVector;

import romz.dev.vpn.service.OpenVPNService;
import romz.dev.vpn.utils.AppUtils;

import app.tunnel.TunnelCallback;

public class ProfileConfig {
    public final String flavor;
    public final String profileName;
    public final OpenVPNService service;
    public String name;
    public boolean autologin;
    public boolean externalPki;
    public boolean privateKeyPasswordRequired;
    public boolean allowPasswordSave;
    public StaticChallenge staticChallenge;
    public TunnelCallback serverList;
    public String connectionInfo;
    public ConnectionInfo lease;
    public DynamicChallenge dynamicChallenge;

    /**
     * urlEncoded picks the naming path. True takes the file name, strips its extension and
     * URL-decodes it. False builds the name from the config further down.
     */
    public ProfileConfig(OpenVPNService openVPNService, String flavor, String profileName, boolean urlEncoded, ClientAPI_EvalConfig config) {
        this.service = openVPNService;
        this.flavor = flavor;
        this.profileName = profileName;
        if (urlEncoded) {
            this.name = profileName;
            if (AppUtils.isProfileFile(profileName)) {
                // drops the five-character extension
                this.name = profileName != null && AppUtils.isProfileFile(profileName) ? profileName.substring(0, profileName.length() - 5) : profileName;
            }
            try {
                // Plus signs and percent escapes are decoded, so "My+VPN" becomes "My VPN". A
                // malformed escape throws IllegalArgumentException, which this catch does not
                // cover, so it leaves the constructor.
                this.name = URLDecoder.decode(this.name, new ObfuscatedString(new long[]{3359139494708987069L, 5884495869364647152L}).toString());
            } catch (UnsupportedEncodingException e) {
                Log.e(new ObfuscatedString(new long[]{-544982783586699205L, -3611097270742851199L, 3814165048042134956L}).toString(), new ObfuscatedString(new long[]{4157027060043836652L, 7092555984967465849L, -4176984130205247152L, -597852302200650314L, 8780172897202310168L, 6001774597160212890L, -992543838385502899L, 3567245929098437539L, 1804746557073909507L}).toString(), e);
            }
        } else {
            this.name = profileName;
        }
        // On a config error only the name and an empty server list are set.
        if (config.getError()) {
            config.getMessage();
            this.serverList = new TunnelCallback(4);
            return;
        }
        this.username = config.getUserlockedUsername();
        this.autologin = config.getAutologin();
        this.externalPki = config.getExternalPki();
        this.privateKeyPasswordRequired = config.getPrivateKeyPasswordRequired();
        this.allowPasswordSave = config.getAllowPasswordSave();
        String staticChallenge = config.getStaticChallenge();
        boolean hasFriendlyName = true;
        // A StaticChallenge is created only for non-empty challenge text. Otherwise
        // staticChallenge stays null, and toString prints fixed text in its place.
        if (staticChallenge.length() > 0) {
            StaticChallenge challenge = new StaticChallenge();
            challenge.text = staticChallenge;
            challenge.echo = config.getStaticChallengeEcho();
            challenge.responseRequired = true;
            this.staticChallenge = challenge;
        }
        if (!urlEncoded) {
            String displayName = config.getProfileName();
            String friendlyName = config.getFriendlyName();
            String currentFlavor = this.flavor;
            if (currentFlavor != null) {
                currentFlavor.equals(new ObfuscatedString(new long[]{-7706039360429384315L, 1643734844365004873L}).toString());
            }
            // A non-empty friendly name replaces the config's profile name as the value compared
            // below and marks hasFriendlyName.
            if (friendlyName.length() > 0) {
                displayName = friendlyName;
            } else {
                hasFriendlyName = false;
            }
            // A file name equal to this fixed text, ignoring case, is treated as no file name at
            // all.
            if (profileName != null && profileName.equalsIgnoreCase(new ObfuscatedString(new long[]{-6260201393282533207L, 4987334169829122006L, 5917539858392111161L}).toString())) {
                profileName = null;
            }
            if (AppUtils.isProfileFile(profileName) && profileName != null && AppUtils.isProfileFile(profileName)) {
                profileName = profileName.substring(0, profileName.length() - 5);
            }
            // The final name is built only from the autologin suffix and whatever file name
            // remains, and displayName is used only in this comparison. Example: a friendly name
            // "Home" and a file name "Home" leave profileName null, giving an empty name.
            if (!(profileName == null || displayName == null || !profileName.equals(displayName))) {
                profileName = null;
            }
            StringBuffer stringBuffer = new StringBuffer();
            if (this.autologin && !hasFriendlyName && profileName == null) {
                stringBuffer.append(openVPNService.getText(R.string.autologin_suffix).toString());
            }
            if (profileName != null) {
                stringBuffer.append(profileName);
            }
            this.name = stringBuffer.toString();
        }
        // Servers are copied in config order, with their server and friendly name.
        this.serverList = new TunnelCallback(4);
        ClientAPI_ServerEntryVector serverList = config.getServerList();
        int size = serverList.size();
        for (int i = 0; i < size; i++) {
            ClientAPI_ServerEntry serverEntry = serverList.get(i);
            ServerEntry entry = new ServerEntry();
            entry.server = serverEntry.getServer();
            entry.friendlyName = serverEntry.getFriendlyName();
            this.serverList.servers.add(entry);
        }
        // The saved string is looked up under the final name, so this must follow the naming
        // steps. A profile whose name changes finds a different entry.
        this.connectionInfo = openVPNService.prefs.get_string_by_profile(this.name, new ObfuscatedString(new long[]{-7928635406737120021L, -7175716568896237540L, -6893803428733879381L}).toString());
    }

    /**
     * Drops the dynamic challenge only once elapsedRealtime is strictly past expireTime; a null
     * challenge stays null.
     */
    public final void purgeExpiredChallenge() {
        DynamicChallenge challenge = this.dynamicChallenge;
        if (challenge != null) {
            challenge.getClass();
            if (SystemClock.elapsedRealtime() > challenge.expireTime) {
                this.dynamicChallenge = null;
            }
        }
    }

    /**
     * Set only when the config evaluated without error, and null otherwise.
     */
    public String username;

    /**
     * For the special flavor this returns profileName unchanged; otherwise it uses AppUtils.emptyToNull's result,
     * falling back to profileName when that is null.
     */
    public final String resolveDisplayName() {
        if (this.flavor != null && this.flavor.equals(new ObfuscatedString(new long[]{-200137957674128201L, -2772533750824036258L}).toString())) {
            return this.profileName;
        }
        String resolved = AppUtils.emptyToNull(this.name);
        return resolved != null ? resolved : this.profileName;
    }

    /**
     * The current lease is kept while it exists and either has startTime 0 or elapsedRealtime has
     * not passed startTime. Otherwise a fresh ConnectionInfo replaces it when acquire is true, or
     * it is cleared when acquire is false. Example: startTime 5000 at elapsedRealtime 6000 gives a
     * new lease or null.
     */
    public final ConnectionInfo acquireLease(boolean acquire) {
        ConnectionInfo lease = this.lease;
        if (lease == null || (lease.startTime != 0 && SystemClock.elapsedRealtime() > lease.startTime)) {
            if (acquire) {
                this.lease = new ConnectionInfo();
            } else {
                this.lease = null;
            }
        }
        return this.lease;
    }

    /**
     * True only for a non-null flavor that differs from this fixed value. A null flavor counts as
     * not custom.
     */
    public final boolean isCustomProfile() {
        String currentFlavor = this.flavor;
        return (currentFlavor == null || currentFlavor.equals(new ObfuscatedString(new long[]{-953156639902576496L, 6905265154128994021L}).toString())) ? false : true;
    }

    @Override
    public final String toString() {
        // The format takes nine arguments in this order. serverList is never null here, since both
        // constructor paths set it, and null challenges are printed as fixed text.
        String format = new ObfuscatedString(new long[]{-1587030755434416219L, -8396477797754254641L, -2498554635362075285L, -1410959015473784136L, 8183087468121001456L, -2695025737788282117L, -5940569793005910782L, 5941973508158941988L, 9218246686987105575L, 1200235225329049230L, 869080108990143719L}).toString();
        Object[] args = new Object[9];
        args[0] = this.name;
        args[1] = this.profileName;
        args[2] = this.username;
        args[3] = Boolean.valueOf(this.autologin);
        args[4] = Boolean.valueOf(this.externalPki);
        args[5] = this.connectionInfo;
        args[6] = this.serverList.toString();
        StaticChallenge staticChallenge = this.staticChallenge;
        args[7] = staticChallenge != null ? staticChallenge.toString() : new ObfuscatedString(new long[]{2818056346706309018L, -4683857697219943119L}).toString();
        DynamicChallenge dynamicChallenge = this.dynamicChallenge;
        args[8] = dynamicChallenge != null ? dynamicChallenge.toString() : new ObfuscatedString(new long[]{2522222255660077575L, -5453612104561319912L}).toString();
        return String.format(format, args);
    }

}
