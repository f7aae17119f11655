/*
 * Runs an external command as a TimerTask, waits for it to exit and reports the result. Exit code
 * 0 logs success lines and updates the status text through VpnLogger. Any other exit, or an
 * exception, logs a failure line and refreshes the shared TunnelNotifier when one exists.
 */
package app.tunnel3;

import android.util.Log;

import com.panda912.muddy.ObfuscatedString;

import java.util.TimerTask;

import notifier.TunnelNotifier;
import app.vpn.status.VpnLogger;

public final class CleanupTask extends TimerTask {
	@Override
	public final void run() {
		// Any exception from exec or waitFor leaves this false, so it is handled the same as a
		// non-zero exit code.
		boolean success = false;
		try {
			String command = new ObfuscatedString(new long[]{2875398926528855569L, -1260321238541376979L, 9037370876973993927L, -7925290499961227161L}).toString();
			// waitFor blocks this timer thread until the command exits.
			success = Runtime.getRuntime().exec(command).waitFor() == 0;
		} catch (Exception ignored) {
		}

		if (success) {
			Log.d(new ObfuscatedString(new long[]{-3396836025179869371L, -337802496695208931L, 2843292458307784302L, -3337444185723193355L}).toString(), (new ObfuscatedString(new long[]{5877408404301913769L, -1546258997745293269L, 8476914257222515456L, 4359233471952968544L, 2499510102491255405L})).toString());
			VpnLogger.logInfo(new ObfuscatedString(new long[]{3997830321702415041L, 4539189825587242136L, 2078283917698487962L, 9018821262203914931L}).toString());

			// Failures while logging the success messages are swallowed so they cannot escape the
			// timer task.
			try {
				VpnLogger.updateFromText(new ObfuscatedString(new long[]{5585534421440864456L, 2291426348493296731L, -4751403649950974864L}).toString(), (new ObfuscatedString(new long[]{-4003767657719632361L, -8450664299315209812L, -786754428046495867L, -7334598838525369011L, 8933166512765009383L})).toString());
				VpnLogger.logInfo(new ObfuscatedString(new long[]{-2055851035672421665L, -8569959523051631366L, -8084946651605804265L, -674173550880550446L, -3112358083571715783L, -2665207126837084017L, 7227372767401066160L, 2721227877999142865L, 8397968840668038304L}).toString());
				VpnLogger.logInfo(new ObfuscatedString(new long[]{-3468865470883351027L, 6988815191487215168L, 3557123506087472495L, 930516938584124319L, 6285216843101519195L, 8741162711458254688L, 5577490560687982619L, -2902105829124509251L}).toString());
			} catch (Exception ignored) {
			}
		} else {
			Log.d(new ObfuscatedString(new long[]{-6266429639453981340L, 150081519735960797L, -5408969608351609753L, -7321424828095840134L}).toString(), (new ObfuscatedString(new long[]{-3573986808448389279L, 3015910930855492053L, 2175821435146744714L, -2735742647511533651L, 7314126689865531932L, 7142630781874337407L})).toString());
			VpnLogger.logInfo(new ObfuscatedString(new long[]{4197343275216810227L, -4425948403059733164L, 6577939938316208819L, 6989566487072812192L, 7780095581339233407L, -3431627012597595414L, 5077635310946246227L, 8252136512356954209L, 493963346490192769L}).toString());
			// The static instance may be null, in which case nothing is refreshed.
			TunnelNotifier notifier = TunnelNotifier.instance;
			if (notifier != null) {
				notifier.refresh();
			}
		}

	}
}
