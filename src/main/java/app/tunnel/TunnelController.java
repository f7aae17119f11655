/*
 * Holds one tunnel's service, engine, settings and flags and serves them through TunnelDelegate,
 * hiding masked values in logged errors. startThread runs VpnTask type 0 on a new thread, which
 * dereferences service, engine, settings, connected and stopping, so these must be assigned first.
 */
package app.tunnel;

import android.net.VpnService;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import romz.dev.vpn.core.tunnelutils.TunnelVpnService;
import romz.dev.vpn.core.tunnelutils.TunnelVpnSettings;
import app.vpn.status.VpnLogger;

public final class TunnelController implements TunnelDelegate {
static {
new ObfuscatedString(new long[]{-2778877155959482136L, 2262929538425906307L, 6951597757181547796L}).toString();
new ObfuscatedString(new long[]{9202707089014259252L, 2171569771709960878L, -3917544236623272994L}).toString();
}
public TunnelVpnService service;
public TunnelEngine engine;
public TunnelVpnSettings settings;
public Thread thread;
public CountDownLatch connectLatch;
public AtomicBoolean connected;
public AtomicBoolean stopping;


@Override
public String getAppName() {
return service.getString(R.string.app);
}

@Override
public TunnelVpnService getService() {
return service;
}

@Override
public VpnService.Builder createBuilder() {
return service.new Builder();
}

@Override
public void logError(final String msg) {
String s = msg;
// Each masked value is replaced at every occurrence, so a value that appears twice in msg is
// hidden both times.
for (String n : settings.maskedValues)
s = s.replace(n, new ObfuscatedString(new long[]{5899997601660544668L, 2650505984605119566L}).toString());
VpnLogger.logInfo(s);
}

public final void startThread() {
    // A new latch is made before the thread starts, so the connect task always waits on this run's
    // latch.
    connectLatch = new CountDownLatch(1);
    thread = new Thread(new VpnTask(this, 0));
thread.start();
}



}
