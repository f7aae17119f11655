/*
 * Backs a spinner whose items are JSONObject entries. Each row shows a cleaned name, an info text
 * and a category line, starts a PingThread against a host chosen from the stored connection
 * settings, and shows an icon. The icon is found either by substring match on one field or by
 * loading a flag image from assets, keyed by a country code derived from the name. getView and
 * getDropDownView both go through buildItemView. The static helpers hold no state, while the
 * settings decide which field is pinged and which icon path runs.
 */
package app.ui.drawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.vpn.status.AppPreferences;
import ping.PingRequest;
import ping.PingThread;

public final class CarrierSpinnerAdapter extends ArrayAdapter {
    /**
     * All three fields are set only by the two-argument constructor; context is used for the error
     * toast and settings for the mode checks in buildItemView.
     */
    public Activity activity;
    public Context context;
    public AppPreferences settings;

    /**
     * Sets none of the three fields, while buildItemView reads settings, which only the
     * two-argument constructor assigns.
     */
    public CarrierSpinnerAdapter(Context context, int textViewResourceId, List objects) {
     super(context, textViewResourceId, objects);
    }

    public CarrierSpinnerAdapter(Context ctx, List list) {
        super(ctx, R.layout.layout_spinner_item, list);
        context = ctx;
        // ctx must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) ctx;
        settings = AppPreferences.get(ctx);
    }

    /**
     * Builds one regular expression on every call by joining four fixed patterns with a fixed
     * delimiter (p0 d p1 d p2 d p3). It replaces every match anywhere in str with a fixed
     * replacement, then trims whitespace from both ends. A null str throws from replaceAll.
     */
    public static String cleanName(String str) {
        String[] patterns = {new ObfuscatedString(new long[]{-5176527907783464773L, -1340650749990791023L}).toString(), new ObfuscatedString(new long[]{2683439984576705473L, 3515889108322448072L}).toString(), new ObfuscatedString(new long[]{-778207396974254692L, 2374845452496611823L}).toString(), new ObfuscatedString(new long[]{8016682085875610868L, -209363517376987412L}).toString()};
        String delimiter = new ObfuscatedString(new long[]{1905580970963400120L, -7934417631990926268L}).toString();
        // Fails here with a named exception, before the join below would append a null delimiter.
        if (delimiter == null) {
            throw new NullPointerException("delimiter");
        }
        // Join the patterns with the delimiter into one regular expression.
        StringBuilder sb = new StringBuilder();
        sb.append(patterns[0]);
        // The bound of 4 must equal the length of patterns.
        for (int i = 1; i < 4; i++) {
            sb.append(delimiter);
            sb.append(patterns[i]);
        }
        return str.replaceAll(sb.toString(), new ObfuscatedString(new long[]{8540271159623036993L}).toString()).trim();
    }

    /**
     * Walks Locale.getISOCountries() in order and returns the first code, lowercased, that either
     * equals str ignoring case or whose display country name appears in str. Display names come
     * from the device's default locale, so the match depends on the device language. If str names
     * two countries, the one earlier in the code list wins; for example, str "US" returns "us" at
     * the exact-code test.
     */
    public static String toCountryCode(String str) {
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale(new ObfuscatedString(new long[]{-8817359772834508500L}).toString(), code);
            if (str.equalsIgnoreCase(code)) {
                return code.toLowerCase();
            }
            if (str.toLowerCase().contains(locale.getDisplayCountry().toLowerCase())) {
                return code.toLowerCase();
            }
            if (str.equalsIgnoreCase(locale.getDisplayCountry())) {
                return code.toLowerCase();
            }
        }
        // Fallback when no country matched; loadFlag builds its asset path from this value like
        // any other code.
        return new ObfuscatedString(new long[]{-4633566520008411064L}).toString();
    }

    /**
     * Checks str for fixed substrings in a fixed order and returns the drawable of the first hit.
     * A string holding two keys therefore gets the earlier key's icon, and a string holding none
     * gets ic_launcher. buildItemView lowercases the value before calling.
     */
    public static int carrierIconRes(String str) {
        if (str.contains(new ObfuscatedString(new long[]{-353848085418803548L, -5680839706413203833L}).toString())) {
            return R.drawable.ic_th;
        }
        if (str.contains(new ObfuscatedString(new long[]{-786265451350553552L, -6322230435356240753L}).toString())) {
            return R.drawable.ic_dtac;
        }
        if (str.contains(new ObfuscatedString(new long[]{-5029749161528748327L, -4294637480505449387L}).toString())) {
            return R.drawable.ic_true;
        }
        if (str.contains(new ObfuscatedString(new long[]{-5024967895844482031L, 6109518417810903874L}).toString())) {
            return R.drawable.ic_ais;
        }
        if (str.contains(new ObfuscatedString(new long[]{-99813727647574353L, 64314040656595211L, 8502223510482855610L}).toString())) {
            return R.drawable.ic_sg;
        }
        if (str.contains(new ObfuscatedString(new long[]{-617572346313492653L, 2119661635828048438L}).toString())) {
            return R.drawable.sun;
        }
        if (str.contains(new ObfuscatedString(new long[]{329449689481114856L, -2410045431607656282L}).toString())) {
            return R.drawable.gomo;
        }
        if (str.contains(new ObfuscatedString(new long[]{3178410673337413741L, -8592067020217598049L}).toString())) {
            return R.drawable.tm;
        }
        if (str.contains(new ObfuscatedString(new long[]{-8568758544735373820L, 4990150009255779893L}).toString())) {
            return R.drawable.piso;
        }
        if (str.contains(new ObfuscatedString(new long[]{7883880662741947080L, 7366982095301553685L}).toString())) {
            return R.drawable.globe;
        }
        if (str.contains(new ObfuscatedString(new long[]{4115194915445600781L, 2570655188248248157L}).toString())) {
            return R.drawable.smart;
        }
        if (str.contains(new ObfuscatedString(new long[]{-3188052694168352442L, -6016197114574677605L}).toString())) {
            return R.drawable.tnt;
        }
        return str.contains(new ObfuscatedString(new long[]{-9216113455122577293L, 5683605988736693304L}).toString()) ? R.drawable.dito : R.drawable.ic_launcher;
    }

    /**
     * Opens the asset at a fixed prefix plus the country code plus a fixed suffix and decodes it.
     * Any failure, such as a missing asset, returns null, which buildItemView replaces with
     * ic_launcher.
     */
    public final Drawable loadFlag(String str) {
        try {
            return Drawable.createFromStream(getContext().getAssets().open(new ObfuscatedString(new long[]{3975099401726138097L, -4862098718369416051L}).toString() + toCountryCode(str) + new ObfuscatedString(new long[]{7059888297840360607L, 1052617988290458769L}).toString()), null);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Inflates a new row on every call without attaching it to parent. A missing JSON key or other
     * exception is caught and shown as a toast, and the partly filled row is still returned.
     */
    public final View buildItemView(int position, ViewGroup parent) {
        AppPreferences appPreferences = this.settings;
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_item, parent, false);
        TextView nameView = inflate.findViewById(R.id.tvItemName);
        TextView categoryView = inflate.findViewById(R.id.tvItemCategory);
        TextView infoView = inflate.findViewById(R.id.tvItemInfo);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.ivItemIcon);
        try {
            String cleanName = cleanName(((JSONObject) super.getItem(position)).getString(new ObfuscatedString(new long[]{2347983750420191050L, -3640000934943245645L}).toString()));
            nameView.setText(cleanName);
            infoView.setText(((JSONObject) super.getItem(position)).getString(new ObfuscatedString(new long[]{9009263866297441820L, -4814546923696514181L}).toString()));
            categoryView.setText(new ObfuscatedString(new long[]{-6849336580896516988L, 6423207188808381894L, -715218187488104870L}).toString());
            // Default host, kept only when override is off and the connection mode is 8. Override
            // on reads one field, mode 7 a second, and any other mode a third; for example,
            // override off with mode 3 reads the third field.
            String pingHost = new ObfuscatedString(new long[]{-4459129234064384667L}).toString();
            if (appPreferences.isOverrideEnabled()) {
                pingHost = ((JSONObject) super.getItem(position)).getString(new ObfuscatedString(new long[]{2032116860461162385L, -975359158533240202L}).toString());
            } else if (appPreferences.getConnectionMode() == 7) {
                pingHost = ((JSONObject) super.getItem(position)).getString(new ObfuscatedString(new long[]{-8433397794718078829L, 1646015431253202581L, 8995526905081037574L}).toString());
            } else if (appPreferences.getConnectionMode() != 8) {
                pingHost = ((JSONObject) super.getItem(position)).getString(new ObfuscatedString(new long[]{-5455369987590029127L, -1535663001665743731L, 4937891821480418942L}).toString());
            }

            // Every build starts a new PingThread. Because rows are never reused, each displayed
            // row starts another one. categoryView and this adapter go into the holder passed as the
            // target.
            PingRequest pingRequest = new PingRequest();
            pingRequest.runtime = Runtime.getRuntime();
            PingRowHolder textHolder = new PingRowHolder();
            textHolder.adapter = this;
            textHolder.textView = categoryView;
            pingRequest.target = textHolder;
            new PingThread(pingRequest, pingHost).start();

            // True only when override is off and the mode is 7 or 8, which selects the carrier
            // icon; override on with mode 7 takes the flag path instead.
            if (!appPreferences.isOverrideEnabled() && appPreferences.getConnectionMode() == 7 || !appPreferences.isOverrideEnabled() && appPreferences.getConnectionMode() == 8) {
                imageView.setImageResource(carrierIconRes(((JSONObject) super.getItem(position)).getString(new ObfuscatedString(new long[]{-4913125173083954275L, 2257553513436815373L}).toString()).toLowerCase()));
            } else {
                Drawable loadFlag = loadFlag(cleanName);
                if (loadFlag != null) {
                    imageView.setImageDrawable(loadFlag);
                } else {
                    imageView.setImageResource(R.drawable.ic_launcher);
                }
            }
        } catch (Exception e) {
            // Needs context, which only the two-argument constructor sets.
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return inflate;
    }

    @Override // android.widget.ArrayAdapter, android.widget.SpinnerAdapter
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each drop-down row is freshly inflated.
        return buildItemView(position, parent);
    }

    @Override // android.widget.ArrayAdapter
    public final Object getItem(int position) {
        // Throws ClassCastException if the list holds something other than a JSONObject;
        // buildItemView calls super.getItem directly instead of this method.
        return (JSONObject) super.getItem(position);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new view and starts another ping.
        return buildItemView(position, parent);
    }
}
