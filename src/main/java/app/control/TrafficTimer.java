/*
 * Drives the live connection clock and traffic readout as a CountDownTimer. Each one-second tick
 * advances the hours, minutes and seconds kept on the V2RayManager. When traffic reporting is on,
 * a tick also reads the core's stats counters into speeds and running totals. It then rebuilds the
 * uptime string and broadcasts state, uptime, speeds and totals. When a timer finishes, it starts
 * a replacement while the core still runs, so timers chain for the whole session.
 */
package app.control;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.panda912.muddy.ObfuscatedString;

import libv2ray.V2RayPoint;

import romz.dev.vpn.utils.AppUtils;

public final class TrafficTimer extends CountDownTimer {
	public final V2RayManager manager;
	public final boolean reportTraffic;
	public final Context context;

	public TrafficTimer(V2RayManager manager, boolean reportTraffic, Context context) {
		// 7200 ms total with 1000 ms ticks gives about seven ticks before onFinish starts the next
		// timer.
		super(7200L, 1000L);
		this.manager = manager;
		this.reportTraffic = reportTraffic;
		this.context = context;
	}

	@Override
	public final void onFinish() {
		V2RayManager manager = this.manager;
		manager.trafficTimer.cancel();
		if (V2RayManager.getInstance().isRunning()) {
			// The new timer is stored back on the manager, so a later reset() or stop() cancels
			// the newest one.
			manager.trafficTimer = new TrafficTimer(manager, this.reportTraffic, this.context).start();
		}

	}

	@Override
	public final void onTick(long millisUntilFinished) {
		V2RayManager manager = this.manager;
		// Rollover trace: seconds 59 becomes 60, so minutes goes up by one and seconds returns to
		// 0. Minutes reaching 60 carries into hours the same way, and hours wraps from 24 to 0.
		// The clock shows time within a day, not total days.
		if (++manager.seconds == 60) {
			manager.minutes++;
			manager.seconds = 0;
		}

		if (manager.minutes == 60) {
			manager.minutes = 0;
			manager.hours++;
		}

		if (manager.hours == 24) {
			manager.hours = 0;
		}

		if (this.reportTraffic) {
			// Per-tick traffic counters, added up into the running totals
			String tag = new ObfuscatedString(new long[]{-2770817216158932507L, -8737517986542533399L}).toString();
			String link = new ObfuscatedString(new long[]{3940371173805746569L, 4259225818044109496L}).toString();
			V2RayPoint point = manager.v2rayPoint;
			long firstUpload = point.queryStats(tag, link);
			// Upload speed is the sum of two stats queries. The download block below does the same
			// with two other pairs.
			manager.uploadSpeed = point.queryStats(new ObfuscatedString(new long[]{41385004019981405L, -7598141400398956292L}).toString(),
					new ObfuscatedString(new long[]{-3902836440537253657L, 3374963923147962489L}).toString())
					+ firstUpload;
			long firstDownload = point.queryStats(new ObfuscatedString(new long[]{8838277396144997290L, 7725546894372613367L}).toString(),
					new ObfuscatedString(new long[]{7924979313761844961L, -8401249148097550891L}).toString());
			long download = manager.downloadSpeed = point.queryStats(new ObfuscatedString(new long[]{3258713581219568505L, 8496621365947419215L}).toString(),
					new ObfuscatedString(new long[]{-2045053162900641803L, 4689439204009595637L}).toString())
					+ firstDownload;
			// Totals grow by each tick's speeds and are never cleared by reset() or
			// attachService(), so they carry across sessions in the same process.
			manager.totalUpload += manager.uploadSpeed;
			manager.totalDownload += download;
		}

		// Each part is padded with AppUtils.twoDigits and joined with separators, so 1 h 5 min 9 s
		// becomes two-digit fields for 01, 05 and 09.
		manager.uptime = AppUtils.twoDigits(manager.hours)
				+ new ObfuscatedString(new long[]{5337988056197166457L, 4688017757223506978L}).toString()
				+ AppUtils.twoDigits(manager.minutes)
				+ new ObfuscatedString(new long[]{-5616302312964739698L, 5309422198539004070L}).toString()
				+ AppUtils.twoDigits(manager.seconds);
		Intent intent = new Intent(new ObfuscatedString(new long[]{-4516066678247153882L, -449283561605093137L, 2963980929378423478L, -1952761948111703567L}).toString());
		// The state comes from the singleton, while the other values come from this timer's own
		// manager.
		intent.putExtra(new ObfuscatedString(new long[]{7830958408010142161L, 8030188509263457734L}).toString(), V2RayManager.getInstance().state);
		intent.putExtra(new ObfuscatedString(new long[]{-948519197596933913L, 5322752616021037348L}).toString(), manager.uptime);
		// Speeds are formatted with the flag true and totals with false.
		intent.putExtra(new ObfuscatedString(new long[]{5243007621713549302L, 2111332301449077817L, -7249132335948303058L}).toString(), AppUtils.formatBytes(manager.downloadSpeed, true));
		intent.putExtra(new ObfuscatedString(new long[]{4504102991029465769L, -4479948956365582365L, -8730085228677484052L}).toString(), AppUtils.formatBytes(manager.uploadSpeed, true));
		intent.putExtra(new ObfuscatedString(new long[]{-8308822826748156227L, 7425898134511296779L, 233855537041378920L}).toString(), AppUtils.formatBytes(manager.totalDownload, false));
		intent.putExtra(new ObfuscatedString(new long[]{5249992543444332531L, -5838622409451776796L, 2727319719222554530L}).toString(), AppUtils.formatBytes(manager.totalUpload, false));
		this.context.sendBroadcast(intent);
	}
}
