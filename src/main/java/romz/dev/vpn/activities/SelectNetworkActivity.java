/*
 * Shows a list of network entries gathered from four JSON arrays supplied by the client base. The
 * order is fixed: networks, SSL networks, UDP custom entries, then V2RAY networks. Each array
 * element is added as a JSONObject to one list backed by CarrierSpinnerAdapter. Item clicks go to
 * NetworkItemClickListener and the home button to ClientClickListener.
 */
package romz.dev.vpn.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.ui.drawer.CarrierSpinnerAdapter;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectNetworkActivity extends OpenVPNClientBase
{

    public SharedPreferences.Editor prefsEditor;
    public Toolbar toolbar;
    public ListView listView;
    /**
     * Raw list shared with the adapter, so additions appear after notifyDataSetChanged.
     */
    public ArrayList networks;
    public CarrierSpinnerAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_network);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = settings.edit();

        toolbar = findViewById(R.id.select_network_toolbar);
        toolbar.setTitle(new ObfuscatedString(new long[]{-2807414710568015308L}).toString());
        setSupportActionBar(toolbar);

        listView = findViewById(R.id.network_list);
        networks = new ArrayList();

        adapter = new CarrierSpinnerAdapter(this, networks);
        listView.setAdapter(adapter);

        // Any exception in the four loops skips notifyDataSetChanged and shows its message in a
        // toast. Elements added before the failure remain in networks.
        try {
            if (networks.size() > 0)
                networks.clear();
            JSONArray arr = getNetworksArray();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                networks.add(obj);
            }
            JSONArray sarr = getSSLNetworks();
            for (int i = 0; i < sarr.length(); i++) {
                JSONObject obj = sarr.getJSONObject(i);
                networks.add(obj);
            }
            JSONArray udparr = getUDPCustom();
            for (int i = 0; i < udparr.length(); i++) {
                JSONObject obj = udparr.getJSONObject(i);
                networks.add(obj);
            }
            JSONArray varr = getV2RAYNetworks();
            for (int i = 0; i < varr.length(); i++) {
                JSONObject obj = varr.getJSONObject(i);
                networks.add(obj);
            }

            // Tells the list to re-read networks once all four arrays are added.
            adapter.notifyDataSetChanged();
        } catch (Exception jsonErr) {
            showToast(jsonErr.getMessage());
        }

        listView.setOnItemClickListener(new NetworkItemClickListener(this));
        findViewById(R.id.select_network_home_btn).setOnClickListener(new ClientClickListener(this, 3));
    }
}
