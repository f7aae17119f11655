/*
 * Reacts to the tunnel-type radio buttons by setting the tunnel mode and SSH flag in settings,
 * unchecking the other four buttons and refilling the server and network pickers. The V2Ray, UDP
 * and DNSTT choices replace networkList with a JSON array from the activity, while SSH and OpenVPN
 * reload both lists through loadServers and loadNetworks. Each choice then shows or hides the
 * server, SSH and V2Ray panels to match. StatusUpdateTask later reads the mode and flag set here
 * to decide whether to show live status.
 */
package romz.dev.vpn.activities;

import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.tpv.plus.R;

import org.json.JSONArray;

public final class ServerTypeListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * The five buttons are held so each branch can uncheck the other four by hand, leaving only
     * the chosen one checked.
     */
    public final OpenVPNClient client;
    public final MaterialRadioButton udpButton;
    public final MaterialRadioButton dnsttButton;
    public final MaterialRadioButton sshButton;
    public final MaterialRadioButton v2rayButton;
    public final MaterialRadioButton ovpnButton;

    public ServerTypeListener(OpenVPNClient client, MaterialRadioButton udpButton, MaterialRadioButton dnsttButton, MaterialRadioButton sshButton, MaterialRadioButton v2rayButton, MaterialRadioButton ovpnButton) {
        this.client = client;
        this.udpButton = udpButton;
        this.dnsttButton = dnsttButton;
        this.sshButton = sshButton;
        this.v2rayButton = v2rayButton;
        this.ovpnButton = ovpnButton;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, final int checkedId) {


        OpenVPNClient activity = this.client;

        // An id that matches no case leaves settings, lists and layouts unchanged.
        switch (checkedId) {
                case R.id.radiobtn_v2ray:
                    // Mode numbers are 9 here, 7 for UDP, 8 for DNSTT and 6 for OpenVPN;
                    // StatusUpdateTask shows status text only for the SSH flag or modes 7, 8 and
                    // 9.
                    activity.settings.setTunnelMode(9);
                    activity.settings.setSshMode(false);
                    ovpnButton.setChecked(false);
                    udpButton.setChecked(false);
                    sshButton.setChecked(false);
                    dnsttButton.setChecked(false);

                    try {
                        // If the fetch or getJSONObject throws, the list stays empty or partly
                        // filled, notifyDataSetChanged is skipped and the message goes to a toast;
                        // the steps after the catch still run.
                        if (activity.networkList.size() > 0) {
                            activity.networkList.clear();
                        }
                        JSONArray o = activity.getV2RAYNetworks();
                        for (int i = 0; i < o.length(); i++)
                            activity.networkList.add(o.getJSONObject(i));
                        activity.networkAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                       activity.showToast(e.getMessage());
                    }
                    activity.networkSpinner.setSelection(0);
                    // V2Ray hides both serverLayout and sshModLayout and shows only
                    // v2rayModLayout.
                    activity.findViewById(R.id.serverLayout).setVisibility(View.GONE);
                    activity.sshModLayout.setVisibility(View.GONE);
                    activity.v2rayModLayout.setVisibility(View.VISIBLE);




                    break;
                case R.id.radiobtn_ssh:
                   // Only the SSH flag changes here; getTunnelMode keeps whatever the last other
                   // button set, e.g. 9 after V2Ray.
                   activity.settings.setSshMode(true);
                    ovpnButton.setChecked(false);
                    udpButton.setChecked(false);
                    v2rayButton.setChecked(false);
                    dnsttButton.setChecked(false);
                    // Unlike the JSON-fed modes, SSH and OpenVPN rebuild both lists and then
                    // select profile index 1 and network index 0.
                    activity.loadServers();
                    activity.loadNetworks();
                    activity.profileSpinner.setSelection(1);
                    activity.networkSpinner.setSelection(0);
                    // serverLayout is visible only in the SSH and OpenVPN branches.
                    activity.findViewById(R.id.serverLayout).setVisibility(View.VISIBLE);
                    activity.sshModLayout.setVisibility(View.VISIBLE);
                    activity.v2rayModLayout.setVisibility(View.GONE);
                    break;
                case R.id.radiobtn_udp:
                    // UDP keeps sshModLayout visible although the SSH flag is cleared; that panel
                    // shows for every type but V2Ray.
                    activity.settings.setTunnelMode(7);
                   activity.settings.setSshMode(false);
                    ovpnButton.setChecked(false);
                    v2rayButton.setChecked(false);
                    sshButton.setChecked(false);
                    dnsttButton.setChecked(false);
                    try {
                        if (activity.networkList.size() > 0) {
                          activity.networkList.clear();
                        }
                        JSONArray o = activity.getUDPCustom();
                        for (int i = 0; i < o.length(); i++)
                            activity.networkList.add(o.getJSONObject(i));
                        activity.networkAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        activity.showToast(e.getMessage());
                    }
                    activity.networkSpinner.setSelection(0);
                    activity.findViewById(R.id.serverLayout).setVisibility(View.GONE);
                    activity.sshModLayout.setVisibility(View.VISIBLE);
                    activity.v2rayModLayout.setVisibility(View.GONE);

                    break;
                case R.id.radiobtn_dnstt:
                    // DNSTT follows the same steps as UDP, with mode 8 and the DNSTT network
                    // array.
                    activity.settings.setTunnelMode(8);
                    activity.settings.setSshMode(false);
                    ovpnButton.setChecked(false);
                    udpButton.setChecked(false);
                    sshButton.setChecked(false);
                    v2rayButton.setChecked(false);
                    try {
                        if (activity.networkList.size() > 0) {
                            activity.networkList.clear();
                        }
                        JSONArray o = activity.getDNSTTNetworks();
                        for (int i = 0; i < o.length(); i++)
                            activity.networkList.add(o.getJSONObject(i));
                        activity.networkAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        activity.showToast(e.getMessage());
                    }
                    activity.networkSpinner.setSelection(0);
                    activity.findViewById(R.id.serverLayout).setVisibility(View.GONE);
                    activity.sshModLayout.setVisibility(View.VISIBLE);
                    activity.v2rayModLayout.setVisibility(View.GONE);

                    break;
                case R.id.radiobtn_ovpn:
                    // OpenVPN mirrors the SSH branch except that it sets mode 6 and clears the SSH
                    // flag.
                    activity.settings.setTunnelMode(6);
                    activity.settings.setSshMode(false);
                    udpButton.setChecked(false);
                    dnsttButton.setChecked(false);
                    sshButton.setChecked(false);
                    v2rayButton.setChecked(false);
                    activity.loadServers();
                    activity.loadNetworks();
                    activity.profileSpinner.setSelection(1);
                    activity.networkSpinner.setSelection(0);
                    activity.findViewById(R.id.serverLayout).setVisibility(View.VISIBLE);
                    activity.sshModLayout.setVisibility(View.VISIBLE);
                    activity.v2rayModLayout.setVisibility(View.GONE);

                    break;
            }
    }
}
