/*
 * Runs one of two background jobs for a LifeV2Service, chosen by the action code. Action 0
 * measures the core's delay through the V2RayManager singleton and broadcasts it as a string
 * extra. Any other code blocks until the service's core process exits, then runs the service's
 * exit handling.
 */
package app.control;

import android.content.Intent;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.tunnel.main.LifeV2Service;

public final class LifeServiceTask implements Runnable {
	public final int action;
	public final LifeV2Service service;

	public LifeServiceTask(LifeV2Service service, int action) {
		this.action = action;
		this.service = service;
	}

	@Override
	public final void run() {
		switch (this.action) {
			case 0: {
				LifeV2Service service = this.service;
				Intent intent = new Intent(new ObfuscatedString(new long[]{7750168027171714096L, 5070369224273269874L, 675286841116777170L, 777003861560427470L, 8572468762401313535L}).toString());
				String extraKey = new ObfuscatedString(new long[]{3015923114094073793L, 947202362046674084L}).toString();
				V2RayManager manager = V2RayManager.getInstance();
				long delay;
				try {
					delay = manager.v2rayPoint.measureDelay();
				} catch (Exception e) {
					// A failed measurement is reported as -1 instead of dropping the broadcast, so
					// a listener always gets a value.
					delay = -1L;
				}
				intent.putExtra(extraKey, String.valueOf(delay));
				service.sendBroadcast(intent);
				break;
			}

			default: {
				LifeV2Service service = this.service;
				try {
					// Blocks the calling thread until the core process ends. An interrupt ends the
					// wait silently and skips the exit handling.
					service.coreProcess.waitFor();
					// Exit handling runs only while the service still reports itself running when
					// the process ends.
					if (service.serviceRunning) {
						service.onProcessExited();
					}
				} catch (InterruptedException ignored) {
				}
			}
		}

	}
}
