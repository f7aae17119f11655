/*
 * Performs the teardown that ConnectRunnable.stopService() starts on its own thread. It first
 * marks the stop and releases the tunnel thread's latch. After a one-second pause it sets the
 * disconnected status, stops the notifier if it was started and clears the running and stopping
 * flags.
 */
package app.tunnel3;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.util.concurrent.CountDownLatch;

import notifier.TunnelNotifier;
import app.vpn.status.VpnLogger;

public final class DisconnectRunnable implements Runnable {
	public final ConnectRunnable connection;

	public DisconnectRunnable(ConnectRunnable connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		ConnectRunnable connection = this.connection;
		// Set before the countdown, so the released tunnel thread does not re-enter its wait.
		connection.stopRequested = true;
		CountDownLatch latch = connection.stopLatch;
		if (latch != null) {
			latch.countDown();
		}

		try {
			// An interrupt only shortens the pause; teardown still runs.
			Thread.sleep(1000L);
		} catch (InterruptedException ignored) {
		}

		ObfuscatedString key = new ObfuscatedString(new long[]{8234183484001087195L, -5898170850135260067L, 3700838043893998530L});
		VpnLogger.updateFromText(key.toString(), connection.context.getString(R.string.state_disconnected));
		// Only a notifier that run() actually started is stopped, and the flag is cleared so a
		// later run can start one again.
		if (connection.notifierStarted) {
			TunnelNotifier.stop(connection.context.getApplicationContext());
			connection.tunnelNotifier = null;
			connection.notifierStarted = false;
		}

		connection.running = false;
		connection.stopping = false;
	}
}
