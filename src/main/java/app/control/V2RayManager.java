/*
 * Holds the single V2Ray core (a V2RayPoint) and all session state around it: connection state,
 * uptime clock, traffic figures, the host service and the notification manager. Call
 * attachService() first. It stores the host and prepares the core environment, and start2() needs
 * both. start2() starts a TrafficTimer, checks and runs the config, then posts a foreground
 * notification. stop() halts the core, tells the host and calls reset(), which zeroes the clock
 * and speeds, broadcasts zero values and cancels the timer. TrafficTimer writes the counters here
 * every tick.
 */
package app.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import core.ConnectionParams;
import core.ServiceHost;

import java.util.Objects;

import libv2ray.Libv2ray;
import libv2ray.V2RayPoint;

import romz.dev.vpn.tunnel.main.MainReceiver;
import romz.dev.vpn.utils.AppUtils;

import app.tunnel.TunnelCallback;

public final class V2RayManager {
	/**
	 * volatile lets the double-checked lookup in getInstance() see a fully built instance.
	 */
	public static volatile V2RayManager instance;
	/**
	 * Replaced by each TrafficTimer.onFinish while the core runs; reset() cancels whichever timer
	 * is current.
	 */
	public CountDownTimer trafficTimer;
	public int seconds;
	public int minutes;
	public int hours;
	/**
	 * Running totals, added to each tick; unlike the speeds, nothing here resets them.
	 */
	public long totalUpload;
	public long totalDownload;
	public long downloadSpeed;
	public long uploadSpeed;
	public ServiceHost service = null;
	/**
	 * Set only when initV2Env succeeds in attachService(); start2() refuses to run without it.
	 */
	public boolean envReady = false;
	public ConnectionState state;
	public String uptime;
	public NotificationManager notificationManager = null;
	public final V2RayPoint v2rayPoint;

	static {
		new ObfuscatedString(new long[]{6246239396358209994L, 1147466591953870169L, 2837509294978565175L, 1040927980975659017L}).toString();
	}

	public V2RayManager() {
		this.state = ConnectionState.DISCONNECTED;
		this.uptime = new ObfuscatedString(new long[]{6927623676307972342L, 3199067113049087825L}).toString();
		// The second argument to newV2RayPoint is true on API level N_MR1 and above.
		boolean useTrafficIntegratedApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
		this.v2rayPoint = Libv2ray.newV2RayPoint(new TunnelCallback(this, 8), useTrafficIntegratedApi);
	}

	public static V2RayManager getInstance() {
		// The second null check inside the lock ensures that two threads racing here create only
		// one instance.
		if (instance == null) {
			synchronized (V2RayManager.class) {
				if (instance == null) {
					instance = new V2RayManager();
				}
			}
		}
		return instance;
	}

	public final boolean isRunning() {
		V2RayPoint point = this.v2rayPoint;
		if (point != null) {
			return point.getIsRunning();
		}
		return false;
	}

	/**
	 * Clears state, clock and speeds but not the totals. The cleared values are broadcast so
	 * listeners reset their display.
	 */
	public final void reset() {
		this.state = ConnectionState.DISCONNECTED;
		this.uptime = new ObfuscatedString(new long[]{7397438520277250160L, 6315112086297719604L}).toString();
		this.seconds = 0;
		this.minutes = 0;
		this.hours = 0;
		this.downloadSpeed = 0L;
		this.uploadSpeed = 0L;
		// Nothing is broadcast before attachService() has stored a host. A failed send is ignored,
		// so the timer is still cancelled.
		if (this.service != null) {
			Intent intent = new Intent(new ObfuscatedString(new long[]{-3572419056385380913L, 6416454043379239175L, 704897256456541433L, -5987014824575729843L}).toString());
			intent.putExtra(new ObfuscatedString(new long[]{3447968885904811221L, -8657205323510818833L}).toString(), getInstance().state);
			intent.putExtra(new ObfuscatedString(new long[]{1812258978853088034L, -1030869141875556356L}).toString(), this.uptime);
			intent.putExtra(new ObfuscatedString(new long[]{-1456119197585154390L, 7319873786350706297L, 7920428003030766393L}).toString(), AppUtils.formatBytes(0.0D, true));
			intent.putExtra(new ObfuscatedString(new long[]{623168580020603608L, 6023003453201020046L, 1831760433066939420L}).toString(), AppUtils.formatBytes(0.0D, true));
			intent.putExtra(new ObfuscatedString(new long[]{-2655090152487862872L, 8163736797963081698L, -1780324208892427263L}).toString(), AppUtils.formatBytes(0.0D, false));
			intent.putExtra(new ObfuscatedString(new long[]{643659129654576463L, -1837330773788863740L, -7816954851057479569L}).toString(), AppUtils.formatBytes(0.0D, false));
			try {
				this.service.getService().getApplicationContext().sendBroadcast(intent);
			} catch (Exception ignored) {
			}
		}

		CountDownTimer timer = this.trafficTimer;
		if (timer != null) {
			timer.cancel();
		}

	}

	/**
	 * If the cast fails, the assignment never happens and the previous host stays. If initV2Env
	 * fails, the host is kept but envReady becomes false. Either way the exception is logged and
	 * not thrown.
	 */
	public final void attachService(Service service) {
		try {
			this.service = (ServiceHost) service;
			Libv2ray.initV2Env(AppUtils.v2rayAssetPath(service.getApplicationContext()));
			this.envReady = true;
			this.uptime = new ObfuscatedString(new long[]{-5768103682815449066L, 8464130500733809787L}).toString();
			this.seconds = 0;
			this.minutes = 0;
			this.hours = 0;
			this.downloadSpeed = 0L;
			this.uploadSpeed = 0L;
			Log.e(V2RayManager.class.getSimpleName(), (new ObfuscatedString(new long[]{-5692141050954931602L, 1869386284843598317L, -1954876951994471637L, 5202011039587392096L, -4305989735594574591L, 8012160687324830121L})).toString() + this.service.getService().getClass().getSimpleName());
		} catch (Exception e) {
			Log.e(V2RayManager.class.getSimpleName(), (new ObfuscatedString(new long[]{4343008352564179404L, 8177249939384340659L, 16770799308164211L, -8215104577634701249L})).toString(), e);
			this.envReady = false;
		}

	}

	public final void showNotification(ConnectionParams params) {
		// No notification can be shown before a host is attached.
		if (this.service == null) {
			return;
		}
		Intent intent = new Intent(this.service.getService().getApplicationContext(), MainReceiver.class);
		intent.setAction(new ObfuscatedString(new long[]{-1849242910134649087L, 3795632402132394513L, 911279025564016427L, -1903016231080473323L}).toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Service hostService = this.service.getService();
		int sdk = Build.VERSION.SDK_INT;
		// FLAG_IMMUTABLE is added only on API level M and above; older levels get just
		// FLAG_UPDATE_CURRENT.
		PendingIntent contentIntent = PendingIntent.getBroadcast(hostService, 0, intent, sdk >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
		String channelId = new ObfuscatedString(new long[]{4833863354568736006L}).toString();
		// On API level O and above, a notification channel is created and its id replaces the
		// default id used by the builder.
		if (sdk >= Build.VERSION_CODES.O) {
			channelId = new ObfuscatedString(new long[]{6033825633553130108L, -3765586081705144867L, 3186522541652961689L, 4384769813007376844L}).toString();
			NotificationChannel channel = new NotificationChannel(channelId, new ObfuscatedString(new long[]{-51880950319597301L, 8840504505168908448L, -1921130985759370209L}).toString(), NotificationManager.IMPORTANCE_HIGH);
			channel.setLightColor(Color.DKGRAY);
			channel.enableVibration(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager manager = null;
			try {
				if (this.notificationManager == null) {
					this.notificationManager = (NotificationManager) this.service.getService().getSystemService(new ObfuscatedString(new long[]{-3824208314462452154L, 5460988416336602864L, -7500601631747233384L}).toString());
				}
				manager = this.notificationManager;
			} catch (Exception ignored) {
			}
			// If the manager lookup failed, this throws NullPointerException and startForeground
			// is never reached.
			Objects.requireNonNull(manager);
			manager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service.getService(), channelId);
		builder.setSmallIcon(R.drawable.ic_connected).setContentTitle((new ObfuscatedString(new long[]{-1050737059872058305L, 801850589951008456L, -2151286463656713518L, -8122627820956720880L})).toString()).setOngoing(true).setShowWhen(false).setOnlyAlertOnce(true).setContentIntent(contentIntent).setDefaults(8);
		// Notification id 1 puts the host service into the foreground.
		this.service.getService().startForeground(1, builder.build());
	}

	/**
	 * A running core is stopped first, which also cancels its traffic timer. Then the new traffic
	 * timer starts and state becomes CONNECTING before any check. The envReady failure returns
	 * false without undoing either.
	 */
	public final boolean start2(ConnectionParams params) {
		V2RayPoint point = this.v2rayPoint;
		// Throws NullPointerException if attachService() has not stored a host.
		Context appContext = this.service.getService().getApplicationContext();
		boolean reportTraffic = params.reportTraffic;
		if (this.isRunning()) {
			this.stop();
		}

		this.trafficTimer = new TrafficTimer(this, reportTraffic, appContext).start();
		this.state = ConnectionState.CONNECTING;
		if (!this.envReady) {
			Log.e(V2RayManager.class.getSimpleName(), new ObfuscatedString(new long[]{-8673413190115058880L, 4375777219642793469L, -1237774935848014297L, 3402658927932671424L, -7159346577786418374L, -8951347336622347711L, -6698425710459446114L, -3203111249664953098L, 1191749311365591722L, -4015325088431766258L}).toString());
			return false;
		}

		try {
			// A config rejected here reaches the outer catch, which calls reset() and cancels the
			// timer just started.
			Libv2ray.testConfig(params.config);
			try {
				point.setConfigureFileContent(params.config);
				point.setDomainName(params.address + (new ObfuscatedString(new long[]{-4297662742473802428L, -8007447091443797084L})).toString() + params.port);
				// If a step here throws, the inner catch logs and returns false without reset(),
				// so state stays CONNECTING and the timer keeps running.
				point.runLoop(false);
				// Set once runLoop returns; both branches return true, and the notification
				// appears only when the core reports running.
				this.state = ConnectionState.CONNECTED;
				if (this.isRunning()) {
					this.showNotification(params);
					return true;
				}
				return true;
			} catch (Exception e) {
				Log.e(V2RayManager.class.getSimpleName(), (new ObfuscatedString(new long[]{4249981607246982217L, 168290960340009494L, -315289889108990322L, 1138017411060383273L})).toString(), e);
				return false;
			}
		} catch (Exception e) {
			this.reset();
			Log.e(V2RayManager.class.getSimpleName(), new ObfuscatedString(new long[]{-1216749665596358355L, -1441530295733964036L, 4423611131351123372L, 6771608392297129442L, 2607016208836117432L, -952393032125698857L, 3407610712083775787L}).toString());
			return false;
		}
	}

	/**
	 * The host is told of the stop only when the core was running. reset() follows in both
	 * branches but is skipped if stopLoop or the callback throws.
	 */
	public final void stop() {
		try {
			if (this.isRunning()) {
				this.v2rayPoint.stopLoop();
				this.service.onCoreStopped();
				String message = new ObfuscatedString(new long[]{2298820383458787185L, -1197122990327408976L, 6223000395590226007L, -2840207423668224051L, -5693598511029808213L, 2756251791209372472L}).toString();
				Log.e(V2RayManager.class.getSimpleName(), message);
			} else {
				String message = new ObfuscatedString(new long[]{-6509010287070043715L, 6219235194567309699L, -7831563715573974402L, 7988066180860220448L, 1314107296775257933L, 1650977982695410435L, -885786356874225473L}).toString();
				Log.e(V2RayManager.class.getSimpleName(), message);
			}

			this.reset();
		} catch (Exception e) {
			String message = new ObfuscatedString(new long[]{4755081865040850744L, -4626693132418784125L, -2993340678656248107L, 7021238174238182627L}).toString();
			Log.e(V2RayManager.class.getSimpleName(), message, e);
		}
	}
}
