/*
 * Body of the SSH tunnel thread started by ShanvpnTask. run() polls every 500 ms until a network
 * is available, then starts TunnelNotifier once and leaves the loop. It then blocks on stopLatch
 * until DisconnectRunnable releases it, and finally calls stopCallback. stopService() starts that
 * DisconnectRunnable on its own thread, which sets stopRequested, counts the latch down and tears
 * down the notifier. The flags here are shared between the tunnel thread and the disconnect
 * thread.
 */
package app.tunnel3;

import android.content.Context;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.util.concurrent.CountDownLatch;

import notifier.TunnelNotifier;
import romz.dev.vpn.tunnel.main.ShanvpnService;
import ssh.SshClient;
import app.tunnel.TunnelCallback;
import app.vpn.status.VpnLogger;

public final class ConnectRunnable implements Runnable {
	public TunnelCallback stopCallback;
	/**
	 * Count of one, created at the start of each run() and counted down by DisconnectRunnable.
	 */
	public CountDownLatch stopLatch;
	public TunnelNotifier tunnelNotifier;
	/**
	 * Set by DisconnectRunnable; it ends the wait loop, skips the latch wait and makes
	 * stopService() do nothing.
	 */
	public boolean stopRequested = false;
	public boolean running = false;
	public boolean notifierStarted = false;
	public boolean stopping = false;
	public final Context context;
	public final SshClient sshClient;

	public ConnectRunnable(ShanvpnService service) {
		this.context = service;
		this.sshClient = new SshClient(service);
	}

	/**
	 * Once a stop has been requested, further calls return without logging or starting another
	 * disconnect thread.
	 */
	public final void stopService() {
		if (this.stopRequested) {
			return;
		}
		String key = new ObfuscatedString(new long[]{-2828940073576670467L, -355980578521803201L}).toString();
		Context context = this.context;
		VpnLogger.updateFromText(key, context.getString(R.string.stopping_service_ssh));
		VpnLogger.logInfo(new ObfuscatedString(new long[]{5625436322545911574L, -8339075937523019729L}).toString()
				+ context.getString(R.string.stopping_service_ssh)
				+ new ObfuscatedString(new long[]{3612270287254012837L, -3766844945314016204L, -4935733155500019036L}).toString());
		// Disconnect runs on its own thread, so the caller does not wait through its one-second
		// pause.
		new Thread(new DisconnectRunnable(this)).start();
	}

	@Override
	public final void run() {
		this.running = true;
		// A stop that lands before this line finds no latch to count down, but stopRequested still
		// ends the loop and skips the wait.
		this.stopLatch = new CountDownLatch(1);
		String prefix = new ObfuscatedString(new long[]{8548746246200050049L, 5834250543292106814L}).toString();
		Context context = this.context;
		VpnLogger.logInfo(prefix + context.getString(R.string.starting_service_ssh)
				+ new ObfuscatedString(new long[]{-3105126899194791321L, 7458573740323139516L, 3349834249436409939L}).toString());
		// Counts passes through the loop; the reconnecting message is logged only on passes after
		// the first.
		int attempt = 0;

		// Wait for a network, then start the notifier once; leave the loop on stop or interrupt
		while (!this.stopRequested) {
			try {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (attempt > 0) {
						VpnLogger.logInfo(new ObfuscatedString(new long[]{7790173200524545653L, 4114267558413923281L}).toString()
								+ context.getString(R.string.state_reconnecting)
								+ new ObfuscatedString(new long[]{1949731719373475014L, 1649629220055810495L, -616175664139402520L}).toString());
					}

					try {
						// Short pause before starting the notifier; an interrupt here is treated
						// as a stop request.
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						this.stopService();
						break;
					}

					// The flag keeps a second run on the same object from starting the notifier
					// twice; a start that threw is tried again on the next pass.
					if (!this.notifierStarted) {
						this.tunnelNotifier = new TunnelNotifier(context);
						TunnelNotifier.start(context.getApplicationContext(),
								new ObfuscatedString(new long[]{5220027040353550357L, -1529878056174555958L}).toString(),
								this.sshClient.getValue(new ObfuscatedString(new long[]{6012557171902798017L, -999299250731303514L, 6335529218335723043L}).toString()));
						this.notifierStarted = true;
					}
					// The loop only waits for a network, so it ends after the first pass where one
					// is available.
					break;
				}

				VpnLogger.updateFromText(new ObfuscatedString(new long[]{9151030543247700371L, -772934350139544152L}).toString(), context.getString(R.string.state_nonetwork));
				VpnLogger.logNoNetwork();

				try {
					// With no network, the check repeats every 500 ms until a network appears or a
					// stop arrives.
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					this.stopService();
					break;
				}
			} catch (Exception e) {
				VpnLogger.logWarning(new ObfuscatedString(new long[]{-101879424930257745L, 1375495470000765587L}).toString()
						+ context.getString(R.string.state_disconnected)
						+ new ObfuscatedString(new long[]{-5877620124179860411L, 6205087694592050417L, -7291580399854721417L}).toString());

				try {
					Thread.sleep(100L);
				} catch (InterruptedException ex) {
					this.stopService();
					break;
				}
			}
			attempt++;
		}

		this.running = false;
		// Without a stop request, the thread parks here until DisconnectRunnable counts the latch
		// down. An interrupt restores the interrupt flag and moves on.
		if (!this.stopRequested) {
			try {
				this.stopLatch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// The callback runs whichever way the loop or the wait ended, as long as one was set.
		TunnelCallback callback = this.stopCallback;
		if (callback != null) {
			callback.onStop();
		}
	}
}
