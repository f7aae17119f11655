/*
 * Builds the about screen. It fills a formatted version line from the package info, shows the core
 * platform text, and shows or hides a beta expiry notice. It then loads a bundled asset into a
 * text view. The package lookup and the asset read are each caught and logged, so the screen still
 * opens if they fail.
 */
package romz.dev.vpn.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.io.IOException;

import net.openvpn.openvpn.FileUtil;

public class OpenVPNAbout extends OpenVPNClientBase {

	static {
		new ObfuscatedString(new long[]{8244381697863234889L, 5274700432928360670L, -4134214356451831228L}).toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Fallback version name used when the package lookup fails; the version code then stays 0.
		String pnVersion = new ObfuscatedString(new long[]{6124918254000179667L, 492395994564571577L}).toString();
		int pvVersion = 0;
		try {
			// Flag 0 requests basic package info, which already includes versionName and
			// versionCode.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			pnVersion = pInfo.versionName;
			pvVersion = pInfo.versionCode;
		} catch (Exception e) {
			Log.e(new ObfuscatedString(new long[]{-6920362534758813609L, -4835427112295436317L, 6627339763995655171L}).toString(), new ObfuscatedString(new long[]{-4960367675335507200L, 7014778028732217185L, 8634463265216779057L, -8984951238110365740L, 3030752122846606078L}).toString() , e);
		}
			
		TextView aboutText = (TextView) findViewById (R.id.about_text);
		// The about_text resource takes the version name and then the version code as format
		// arguments.
		aboutText.setText(String.format(resString(R.string.about_text), pnVersion, pvVersion));

		TextView coreText = (TextView) findViewById (R.id.core_text);
		coreText.setText (get_openvpn_core_platform ());

		String expire = get_app_expire_string ();
		// A null expiry string means no expiry, so the whole expiry group is hidden.
		if (expire != null)
		{
			TextView betaExpireText = (TextView) findViewById (R.id.about_beta_expire_warn);
			betaExpireText.setText(String.format(resString(R.string.beta_expire_warn), get_app_expire_string ()));
		}
		else findViewById (R.id.about_expire_group).setVisibility(View.GONE);

		try {
			TextView privacyPolicyText = (TextView) findViewById (R.id.about_textview);
			// A read failure is logged and leaves the text view with its layout content.
			privacyPolicyText.setText (FileUtil.readAsset(this, new ObfuscatedString(new long[]{-7572627883428226405L, 6668045304350077279L, 6235360535250388354L}).toString()));
		} catch (IOException e) {
			Log.e(new ObfuscatedString(new long[]{646754215133261984L, 8834386170209488048L, 8502424383028971488L}).toString(), new ObfuscatedString(new long[]{-358337802254782907L, 2158677436278436112L, 570232731668329063L, 573023664647064011L}).toString(), e);
		}
	}
}
