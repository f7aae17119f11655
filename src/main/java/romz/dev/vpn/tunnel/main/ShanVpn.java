/*
 * Runs a short-lived activity that obtains VPN consent and then starts ShanvpnService. onCreate
 * acts on a single launch action: it reads an auto-start flag and asks VpnService.prepare whether
 * consent is still needed. If so it shows the system consent screen; if not it goes straight to
 * onActivityResult with RESULT_OK. onActivityResult starts the service when a network is available
 * and otherwise records a NOT_CONNECTED status through VpnLogger. Every outcome except an
 * unrecognised result code finishes the activity.
 */
package romz.dev.vpn.tunnel.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tunnel3.NetworkUtils;
import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import romz.dev.vpn.utils.ConnectionStatus;

import ssh.SshClient;

public class ShanVpn extends AppCompatActivity implements DialogInterface.OnCancelListener {

    static {
        new ObfuscatedString(new long[]{746499365493677128L, 5747994237979775688L, -7266630519068401740L, 2428678726179661003L, -7157054824255136736L, 7279267563305084161L}).toString();
        new ObfuscatedString(new long[]{-6838884187703430897L, 3548605826505313782L, 4832776080917624282L}).toString();
    }

    /**
     * Request code that ties the consent result back to the switch in onActivityResult; it is also
     * passed on the direct calls made without the consent screen.
     */
    private final static int START_VPN_PROFILE = 70;
    /**
     * Set only from the launch extra in onCreate; when true, onActivityResult skips the notify
     * broadcast on success.
     */
    public boolean autoStart = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launchvpn);
        new SshClient(this);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        // Any other action leaves the activity showing its layout without requesting consent or
        // finishing.
        if (new ObfuscatedString(new long[]{1246011262647932726L, -3774243233996203673L, -991711701140537000L,
                4608217175157695811L, 8770330523417201465L}).toString().equals(action)) {
            autoStart = intent.getBooleanExtra(new ObfuscatedString(new long[]{502144571871676735L, 6290902516118098811L,
                    -1732227267584673061L, -3871559633270204145L, -4382261748430905277L, -1139059807754643086L}).toString(), false);
            // prepare returns an intent when the user must still approve this app as the VPN, and
            // null when consent already exists.
            final Intent preparedIntent = VpnService. prepare(this);
            if (preparedIntent != null) {
                // The status becomes WAITING_FOR_USER before the consent screen is shown.
                VpnLogger.setStatus(new ObfuscatedString(new long[]{146301021471364355L, -581570063601415095L, -4772777511120981270L,
                        8640262591266883266L}).toString(), new ObfuscatedString(new long[]{-693344105084681857L}).toString(),
                        R.string.state_user_vpn_permission, ConnectionStatus.WAITING_FOR_USER);
                try {
                    // If no system consent screen exists, ActivityNotFoundException is logged, the
                    // notify broadcast is sent and the activity ends as when consent is declined.
                    startActivityForResult(preparedIntent, START_VPN_PROFILE);
                } catch (ActivityNotFoundException ane) {
                    VpnLogger.logResId(R.string.no_vpn_support_image);
                    final Intent notifyIntent = new Intent(new ObfuscatedString(new long[]{-1089312761662541932L,
                            -1091495191554126826L, 2333797443944898561L, -4931422369775595678L}).toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(notifyIntent);
                    onActivityResult(START_VPN_PROFILE, Activity.RESULT_CANCELED, null);
                }
            } else {
                // Consent is already held, so the result path runs directly as if the user had
                // approved.
                onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
            }
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case START_VPN_PROFILE:
                if(resultCode == Activity.RESULT_OK) {
                    // Without a network no service starts, and the status becomes NOT_CONNECTED.
                    if(NetworkUtils.isNetworkAvailable(this)) {
                        if(!autoStart) {
                            final Intent notifyIntent = new Intent(new ObfuscatedString(new long[]{-1089312761662541932L,
                                    -1091495191554126826L, 2333797443944898561L, -4931422369775595678L}).toString());
                            LocalBroadcastManager.getInstance(this).sendBroadcast(notifyIntent);
                        }

                        final Intent serviceIntent = new Intent(this, ShanvpnService.class);
                        NetworkUtils.cache.clear();
                        // From Android 8 (O), a background start must use startForegroundService,
                        // and the service must then call startForeground promptly.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                        // The activity ends once the service start has been requested.
                        finish();
                    } else {
                        VpnLogger.setStatus(new ObfuscatedString(new long[]{6476146237601083611L, 6323329361144274730L,
                                -1298579525740256777L, 1203732851379086317L, -6986310165092808113L}).toString(),
                                new ObfuscatedString(new long[]{6407772587413800948L}).toString(),
                                R.string.state_user_vpn_password_cancelled, ConnectionStatus.NOT_CONNECTED);
                        finish();
                    }
                } else {
                    // Only RESULT_CANCELED is handled here; any other code leaves the activity
                    // open.
                    if(resultCode == RESULT_CANCELED) {
                        VpnLogger.setStatus(new ObfuscatedString(new long[]{3935373466564556872L, 6222143515438232459L,
                                6214422672979260702L, 2823398854130754442L, -7125255781665259830L}).toString(),
                                new ObfuscatedString(new long[]{8384022622351703846L}).toString(),
                                R.string.state_user_vpn_permission_cancelled, ConnectionStatus.NOT_CONNECTED);
                        // On Android 7 (N) and later, an extra warning is logged after the
                        // cancellation.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            VpnLogger.logResId(R.string.nought_alwayson_warning);
                        }
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog records the same NOT_CONNECTED status and message as the
        // no-network case, then ends the activity.
        VpnLogger.setStatus(new ObfuscatedString(new long[]{5757415536109831091L, -9184315995794109599L, 8464417126265399954L,
                1843072316579264599L, -8822982872679125537L}).toString(),
                new ObfuscatedString(new long[]{-7608137246287774056L}).toString(),
                R.string.state_user_vpn_password_cancelled, ConnectionStatus.NOT_CONNECTED);
        finish();
    }
}
