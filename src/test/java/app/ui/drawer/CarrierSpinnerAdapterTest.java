/*
 * Robolectric test. It writes a networks config into the app's files directory, builds
 * SelectNetworkActivity, and checks its CarrierSpinnerAdapter rows: trimmed names, the info text,
 * the icon before and after a status change, that a ping result arrives, and a toast for an entry
 * that lacks a field.
 */
package app.ui.drawer;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.vpn.status.AppPreferences;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import romz.dev.vpn.activities.SelectNetworkActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarrierSpinnerAdapterTest {
    /**
     * Builds the key and text strings from long arrays, so the test compares exactly the values
     * the app uses.
     */
    private static String h(long... a) {
        return new ObfuscatedString(a).toString();
    }

    // network rows: name, info, ping to this machine -> HtmlTextTask, flag or carrier icon by mode, missing field -> toast
    @Test
    public void networkRowsShowItemAndPingResult() throws Exception {
        // The name has spaces at both ends, and the row is expected to show it trimmed.
        JSONObject net = new JSONObject()
                .put(h(2347983750420191050L, -3640000934943245645L), "  Globe Promo ")
                .put(h(9009263866297441820L, -4814546923696514181L), "Fast lane")
                .put(h(-8433397794718078829L, 1646015431253202581L, 8995526905081037574L), "127.0.0.1")
                .put(h(-5455369987590029127L, -1535663001665743731L, 4937891821480418942L), "127.0.0.1")
                .put(h(-4913125173083954275L, 2257553513436815373L), h(-353848085418803548L, -5680839706413203833L).toUpperCase());
        // The second entry holds only the name key, so building its row should raise the toast
        // checked at the end.
        JSONObject bare = new JSONObject().put(h(2347983750420191050L, -3640000934943245645L), "Bare");
        String cfg = new JSONObject().put("networks", new JSONArray().put(net).put(bare)).toString();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The config must be in place before setup(), which creates the activity.
        Files.write(new File(dir, h(-3318871520359746682L, -8951245536318068894L, 2282583827566977161L)).toPath(), cfg.getBytes("UTF-8"));

        SelectNetworkActivity a = Robolectric.buildActivity(SelectNetworkActivity.class).setup().get();
        CarrierSpinnerAdapter ad = a.adapter;
        View row = a.listView.getChildAt(0);
        assertEquals("Globe Promo", ((TextView) row.findViewById(R.id.tvItemName)).getText().toString());
        assertEquals("Fast lane", ((TextView) row.findViewById(R.id.tvItemInfo)).getText().toString());
        TextView cat = row.findViewById(R.id.tvItemCategory);
        // With no status set yet, the row is expected to show the launcher icon.
        assertEquals(R.drawable.ic_launcher, icon(row));
        String ok = h(5293774016611495826L, 2099612833283486414L, 9219832609776719445L, 7029782457601804307L, 2094461218669998061L, -700495808072900629L);
        String fail = h(4260781755475314444L, 5761665398721826551L, -3581355615175205680L, 2423683569411639205L, 4392960869152632648L);
        // Polls for up to 500 × 20 ms = 10 s, running main-looper tasks each round, because the
        // ping result is posted back. Either text passes; the check is only that a result arrived.
        for (int i = 0; i < 500 && !(cat.getText().toString().equals(ok) || cat.getText().toString().equals(fail)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cat.getText().toString().equals(ok) || cat.getText().toString().equals(fail));

        // After status 7, a freshly built view is expected to carry a different icon.
        AppPreferences.get(a).setStatus(7);
        assertEquals(R.drawable.ic_th, icon(ad.getView(0, null, a.listView)));

        // The bare entry still shows its name. The expected toast text contains the same key
        // string used for the info field, which this entry lacks.
        View bareRow = ad.getDropDownView(1, null, a.listView);
        assertEquals("Bare", ((TextView) bareRow.findViewById(R.id.tvItemName)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(h(9009263866297441820L, -4814546923696514181L)));
    }

    private static int icon(View row) {
        // Robolectric's shadow tells which resource the drawable was created from, since a
        // Drawable keeps no resource id of its own.
        return shadowOf(((ImageView) row.findViewById(R.id.ivItemIcon)).getDrawable()).getCreatedFromResId();
    }
}
