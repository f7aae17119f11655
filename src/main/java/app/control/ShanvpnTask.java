/*
 * Runs start or stop work for a ShanvpnService, chosen by the action code. Action 0 builds a
 * ConnectRunnable, wires its stop callback and runs it on a new vpnThread. If any of that throws,
 * it queues action 1. Any other code takes the service out of the foreground, stops it and tells
 * VpnLogger.
 */
package app.control;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import romz.dev.vpn.tunnel.main.ShanvpnService;
import app.tunnel.TunnelCallback;
import app.vpn.status.VpnLogger;
import app.tunnel3.ConnectRunnable;

public final class ShanvpnTask implements Runnable {
	public final int action;
	public final ShanvpnService service;

	public ShanvpnTask(ShanvpnService service, int action) {
		this.action = action;
		this.service = service;
	}

	@Override
	public final void run() {
		switch (this.action) {
			case 0:
				ShanvpnService service = this.service;
				// Locking on the service keeps two start tasks from overlapping while they assign
				// tunnel and vpnThread. A start while the tunnel runs keeps it.
				synchronized (service) {
					if (service.vpnThread != null && service.vpnThread.isAlive()) break;
					String key = new ObfuscatedString(new long[]{6353411571862891526L, 4077010490869973443L}).toString();
					VpnLogger.updateFromText(key, service.getString(R.string.starting_service_ssh));
					service.logNetworkInfo();
					VpnLogger.logInfo(String.format((new ObfuscatedString(new long[]{8127578466753859666L, -6183687409900269711L, 1746610893451917958L})).toString(), service.getLocalIpAddress()));

					try {
						service.tunnel = new ConnectRunnable(service);
						// ConnectRunnable calls this callback as the last step of its run().
						service.tunnel.stopCallback = new TunnelCallback(service, 9);
						service.vpnThread = new Thread(service.tunnel);
						service.vpnThread.start();
						VpnLogger.logInfo((new ObfuscatedString(new long[]{-933275376811994670L, -8850126653820511060L, -6081616212810151852L, -3602017140168612324L})).toString());
					} catch (Exception e) {
						VpnLogger.logException(e);
						// The stop is queued through the handler rather than run inside the lock,
						// so it happens later as its own task.
						service.handler.post(new ShanvpnTask(service, 1));
					}
				}
				break;

			default:
				// Stop path: leave the foreground and drop the notification, stop the service,
				// then report the stop to the logger.
				ShanvpnService stoppingService = this.service;
				stoppingService.stopForeground(true);
				stoppingService.stopSelf();
				VpnLogger.onServiceStopped(stoppingService);
		}

	}
}
