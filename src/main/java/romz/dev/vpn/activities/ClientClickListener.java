/*
 * Dispatches button clicks by action code to one of several activities. Kind 0 either asks a
 * running session for its status through a local broadcast or launches the ShanVpn activity, then
 * saves fields of the selected server into plain and encrypted preferences. Kind 1 opens a waiting
 * dialog and shows a cached rewarded ad or requests one. Kind 2 installs a downloaded flexible
 * update, and any other kind cancels SelectNetworkActivity.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import org.json.JSONObject;

import romz.dev.vpn.tunnel.main.ShanVpn;
import romz.dev.vpn.tunnel.main.ShanvpnService;
import romz.dev.vpn.utils.ConnectionStatus;
import app.vpn.status.AppPreferences;
import app.vpn.status.VpnLogger;
import storage.SecureStore;

public final class ClientClickListener implements View.OnClickListener {
    
    /**
     * 0 is the connect toggle, 1 the rewarded ad, 2 the update install, anything else the network
     * picker; the client must be the matching activity type or the cast fails.
     */
    public final int action;
    public final OpenVPNClientBase client;

    public ClientClickListener(OpenVPNClientBase client, int action) {
        this.action = action;
        this.client = client;
    }


    @Override
    public final void onClick(View view) {

        int action = this.action;
        OpenVPNClientBase base = this.client;
        switch (action)   {
            case 0:
                OpenVPNClient connectClient = (OpenVPNClient) base;




                // Any status other than DISCONNECTED or STOPPED counts as active, so the click
                // sends a local ACTION_STATUS broadcast instead of launching a new session.
                if (VpnLogger.currentStatus != ConnectionStatus.DISCONNECTED && VpnLogger.currentStatus != ConnectionStatus.STOPPED) {

                    Intent intent = new Intent(ShanvpnService.ACTION_STATUS);
                    LocalBroadcastManager.getInstance(connectClient).sendBroadcast(intent);

                } else {

                    // From idle this only launches the ShanVpn activity with an action string;
                    // nothing here waits for its result.
                    Intent intent = new Intent(connectClient, ShanVpn.class);
                    intent.setAction(new ObfuscatedString(new long[]{-3874534548070985049L, 2411836644265148431L, 8359848074739219129L, 602382415982578319L, -6336651465248955800L}).toString());
                    connectClient.startActivity(intent);

                }



                // The server fields are saved on every click in either branch above, after the
                // broadcast or launch has already gone out, so a failure here does not undo that
                // request.
                try {
                    SecureStore secureStore = connectClient.tunnelHelper.secureStore;

                    SharedPreferences prefs = secureStore.prefs;

                    SharedPreferences.Editor secureEditor = prefs.edit();



                    AppPreferences normalPrefs = AppPreferences.getInstance(connectClient);


                    // getString throws JSONException when a key is absent; a failure after the
                    // plain preference is applied leaves it written, while the secure entries are
                    // discarded because secureEditor.apply only runs at the end.
                    JSONObject selectedServer = connectClient.findSelectedServer();


                    String storedValue = selectedServer.getString(new ObfuscatedString(new long[]{8557531540639619982L, -799187251174832080L, -3081763584535063212L}).toString());

                    String secureValue = selectedServer.getString(new ObfuscatedString(new long[]{3829473546783599153L, 1016806058734101008L}).toString());


                    String plainKey = new ObfuscatedString(new long[]{5469543165969524382L, 1087582739859647481L, 306734915777681800L}).toString();

                    // storedValue goes to plain preferences and also, below, to the secure store;
                    // secureValue goes only to the secure store.
                    normalPrefs.editor.putString(plainKey, storedValue).apply();



                    String firstKey = new ObfuscatedString(new long[]{6390939398874953172L, 8301682935649836507L, -996610468767345440L}).toString();

                    // Keys and values both pass through SecureStore encoding, so a reader must
                    // look entries up with encodeKey on the same plain key.
                    String firstKeyEnc = storage.SecureStore.encodeKey(firstKey);

                    String firstValueEnc = SecureStore.encodeValue(secureStore, secureValue);


                    secureEditor.putString(firstKeyEnc, firstValueEnc);




                    String secondKey = new ObfuscatedString(new long[]{-6668415793392810129L, -4059615600146695996L, 2847616108500054747L}).toString();

                    String secondKeyEnc = storage.SecureStore.encodeKey(secondKey);


                    String secondValueEnc = SecureStore.encodeValue(secureStore, storedValue);


                    secureEditor.putString(secondKeyEnc, secondValueEnc);



                    // One apply commits both secure entries together, written asynchronously.
                    secureEditor.apply();



                } catch (Exception e) {

                    // Errors are only surfaced as a short toast of the exception message plus a
                    // stack trace.
                    Toast.makeText(connectClient.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

               break;
            case 1:
                OpenVPNClient adClient = (OpenVPNClient) base;

                // The dialog is kept in activeDialog so AdCallback and RewardEarnedListener can
                // dismiss it later; touching outside does not close it.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(adClient);
                builder.setView(R.layout.custom1);
                adClient.activeDialog = builder.create();
                adClient.activeDialog.setCanceledOnTouchOutside(false);
                adClient.activeDialog.show();

                // When an ad is cached it is shown with AdCallback kind 1; when none is cached a
                // new one is requested through RewardLoadCallback while the dialog stays shown.
                if (adClient.rewardedAd != null) {
                    adClient.rewardedAd.setFullScreenContentCallback(new AdCallback(adClient, 1));
                    adClient.rewardedAd.show(adClient, new RewardEarnedListener(adClient));
                }
                if (adClient.rewardedAd == null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedAd.load(adClient, adClient.getString(R.string.shandevz_fiverr_rewardedid),
                            adRequest, new RewardLoadCallback(adClient));
                }

                break;
            case 2:
                OpenVPNClient updateClient = (OpenVPNClient) base;

                // Installs the flexible update downloaded by the flow that AppUpdateListener
                // started.
                updateClient.appUpdateManager.completeUpdate();
                break;
            default:
                SelectNetworkActivity networkActivity = (SelectNetworkActivity) base;


                // RESULT_CANCELED goes back to whatever started SelectNetworkActivity for a
                // result.
                networkActivity.setResult(Activity.RESULT_CANCELED);
                networkActivity.finish();
                break;
        }
    }
}
