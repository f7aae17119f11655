/*
 * Runs one of several jobs chosen by type, casting target to the object that job needs. Type 0
 * starts a TunnelController's engine, then restarts or stops it on exit. Types 1 to 3 sample
 * traffic and refresh a GraphFragment's chart and counters. Types 4 and 6 stop a connection or
 * interrupt a launcher, type 5 pauses while a connection is active, and type 7 retries starting a
 * tunnel notifier until it succeeds or a stop is requested. Any other type starts a SwitchButton
 * animation. Type 2 posts type 1 with itself as target, so refreshChart reaches the fragment
 * through two hops.
 */
package app.tunnel;

import android.graphics.Color;
import android.net.TrafficStats;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import notifier.TunnelNotifier;
import app.tunnel2.TunnelLauncher;
import app.tunnel2.VpnConnection;
import romz.dev.vpn.activities.ActionTimerTask;
import romz.dev.vpn.activities.ServiceActionReceiver;
import romz.dev.vpn.fragment.GraphFragment;
import romz.dev.vpn.service.SocksHttpService;
import romz.dev.vpn.tunnel.main.ShanvpnService;
import romz.dev.vpn.view.SwitchButton;
import app.tunnel3.ConnectRunnable;
import app.tunnel3.NetworkUtils;
import app.vpn.status.TrafficBucket;
import app.vpn.status.TrafficMonitor;
import app.vpn.status.TrafficMonitorHolder;
import app.vpn.status.VpnLogger;
import widget.SwitchState;

public final class VpnTask implements Runnable {
    /**
     * Selects the branch in run: 0 to 7 each have their own case, and every other value falls to
     * the SwitchButton branch.
     */
    public final int type;
    /**
     * Cast in run to whatever type the branch expects, so a target of the wrong class fails with
     * ClassCastException only when run executes.
     */
    public final Object target;

    public VpnTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                connect();
                return;
            }
            case 1: {
                refreshChart();
                return;
            }
            case 2: {
                GraphFragment fragment = (GraphFragment) target;
                // Samples once a second until running is cleared or the fragment loses its
                // activity. An interrupted sleep is ignored, so interruption alone never ends the
                // loop.
                while (fragment.running) {
                    if (fragment.getActivity() == null) break;
                    fragment.trafficStats.addBytes(fragment.trafficStats.readRxDelta());
                    // The new task's target is this VpnTask, not the fragment, which is why
                    // refreshChart unwraps target twice.
                    fragment.getActivity().runOnUiThread(new VpnTask(this, 1));
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
                return;
            }
            case 3: {
                // Here target is an ActionTimerTask whose own target is the fragment.
                GraphFragment fragment = (GraphFragment) ((ActionTimerTask) target).target;
                if (!fragment.trafficStats.isConnected()) return;
                TrafficMonitor monitor = fragment.trafficStats;
                long sent;
                // bytes sent since the previous update
                synchronized (monitor) {
                    long totalTxBytes = TrafficStats.getTotalTxBytes();
                    // The lock keeps the read, subtract and store of txBytes together, so two
                    // updates cannot count the same bytes twice.
                    sent = totalTxBytes - monitor.txBytes;
                    monitor.txBytes = totalTxBytes;
                }
                fragment.sentBytesView.setText(TrafficMonitor.formatBytes(sent));
                fragment.recvBytesView.setText(
                        TrafficMonitor.formatBytes(fragment.trafficStats.readRxDelta()));
                // Splits the connected time into whole units. For example, 3,725,000 ms gives 1
                // hour; the 125,000 ms left gives 2 minutes; the last 5,000 ms gives 5 seconds.
                // The three values fill the format pattern in that order.
                long dur = fragment.trafficStats.connectedDuration();
                long hours = TimeUnit.MILLISECONDS.toHours(dur);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(dur - TimeUnit.HOURS.toMillis(hours));
                long seconds = TimeUnit.MILLISECONDS.toSeconds(dur - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
                fragment.durationView.setText(String.format(new ObfuscatedString(new long[]{6115085643476676986L, -9171152145144408283L, 2730116518128336842L, -8662174458115707344L}).toString(), hours, minutes, seconds));
                return;
            }
            case 4: {
                // The receiver's target is a SocksHttpService. A null vpnConnection means nothing
                // is running, so the task just returns.
                VpnConnection connection = ((SocksHttpService) ((ServiceActionReceiver) target).target).vpnConnection;
                if (connection != null) {
                    connection.stop();
                }
                return;
            }
            case 5: {
                VpnConnection connection = (VpnConnection) target;
                // Only an active connection causes any effect here, a 2 s pause on the calling
                // thread. An interrupt ends the pause early without error.
                if (!connection.active) {
                    return;
                }
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ignored) {
                }
                return;
            }
            case 6: {
                TunnelLauncher launcher = (TunnelLauncher) target;
                VpnLogger.logInfo(new ObfuscatedString(new long[]{-927938266148156995L, -7579869258167542429L, -7768264847370429379L, -9172822277926822740L, -4809150550383597873L, 128042206035125053L}).toString());
                // After interrupting the launcher, the loop waits 2 s. An interrupt restarts the
                // sleep from zero, so the second message is logged only after one full
                // uninterrupted 2 s wait.
                launcher.interrupt();
                while (true) {
                    try {
                        Thread.sleep(2000L);
                        break;
                    } catch (InterruptedException ignored) {
                    }
                }
                VpnLogger.logInfo(new ObfuscatedString(new long[]{-7942453228175067052L, 2747761736047586701L, -2121618965578326710L, 2592053967860627212L, 2033209057047353889L, -2709556651161262982L}).toString());
                return;
            }
            case 7: {
                ConnectRunnable tunnel = ((ShanvpnService) ((ServiceActionReceiver) target).target).tunnel;
                // Returns at once if there is no tunnel, an attempt is in progress, a stop was
                // requested, or another retry loop has already set stopping.
                if (tunnel == null ||
                        tunnel.running ||
                        tunnel.stopRequested ||
                        tunnel.stopping) {
                    return;
                }
                // Setting stopping marks this loop as in progress, so later calls return at the
                // guard until it is cleared on every exit path below.
                tunnel.stopping = true;
                VpnLogger.updateFromText(new ObfuscatedString(new long[]{1735415506810547169L, -3396382350950322668L, 4239378707067222456L}).toString(), new ObfuscatedString(new long[]{3498346504984397768L, 6170776356197987907L, -5325557671810833041L}).toString());
                try {
                    // Each interrupt during a wait in this case clears stopping before returning,
                    // so a later call can start a new loop.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    tunnel.stopping = false;
                    return;
                }
                // Only stopRequested or a successful start ends the loop. Failed attempts and
                // missing network both retry.
                while (!tunnel.stopRequested) {
                    // With no network, the task reports status, logs, waits 5 s and checks again
                    // without attempting a start.
                    if (!NetworkUtils.isNetworkAvailable(tunnel.context)) {
                        VpnLogger.updateFromText(new ObfuscatedString(new long[]{-5292522141690803495L, 5858322634359347482L, 5309324474994924725L}).toString(), new ObfuscatedString(new long[]{-2850840796863242298L, -5050562912916618426L, 5726612208201052561L}).toString());
                        VpnLogger.logNoNetwork();
                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                            tunnel.stopping = false;
                            return;
                        }
                        continue;
                    }
                    // running is true only for the duration of one start attempt and is reset on
                    // both success and failure.
                    tunnel.running = true;
                    VpnLogger.updateFromText(new ObfuscatedString(new long[]{-8614450885008645238L, 824981692911056913L, 1829532714728903805L}).toString(), new ObfuscatedString(new long[]{-2927120328705436569L, -877636427789074221L, -5937902000445174770L}).toString());
                    VpnLogger.logInfo(new ObfuscatedString(new long[]{-7290282191140553564L, 1533030529029934617L}).toString() + tunnel.context.getString(R.string.state_reconnecting) + new ObfuscatedString(new long[]{-5874889177483080958L, -3938228639518069730L, 2705374226958966523L}).toString());
                    try {
                        // The notifier is started once per tunnel. If it has already started, the
                        // attempt counts as a success straight away; a failed start is tried again.
                        if (!tunnel.notifierStarted) {
                            tunnel.tunnelNotifier = new TunnelNotifier(tunnel.context);
                            // The third argument is the value that sshClient returns for a fixed
                            // key.
                            TunnelNotifier.start(tunnel.context.getApplicationContext(), new ObfuscatedString(new long[]{-7491610809695663568L, -8344804050221131193L}).toString(), tunnel.sshClient.get(new ObfuscatedString(new long[]{-1091335575562183443L, -8224529545268123427L, -685607314163821342L}).toString()));
                            tunnel.notifierStarted = true;
                        }
                        tunnel.running = false;
                        tunnel.stopping = false;
                        break;
                    } catch (Exception ex) {
                        VpnLogger.logInfo(new ObfuscatedString(new long[]{-1133400101207664837L, 8939775213592702422L, 4470124040431464075L, -3135528920066970145L, -2156282371125020312L}).toString() + tunnel.context.getString(R.string.state_disconnected) + new ObfuscatedString(new long[]{-574358926415298621L, 3666590488519199305L, -7963562272311951939L}).toString());
                        tunnel.running = false;
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            tunnel.stopping = false;
                            return;
                        }
                    }
                }
                // Reached when stopRequested ends the loop, so the flag is cleared here as on the
                // other exits.
                tunnel.stopping = false;
                return;
            }
            default: {
                SwitchButton switchButton = (SwitchButton) target;
                // Starts only when idle (state 0) while the finger is down. A running animator is
                // cancelled first so the new run starts from the copied view state.
                if (switchButton.animateState == 0 && switchButton.touching) {
                    if (switchButton.valueAnimator.isRunning()) {
                        switchButton.valueAnimator.cancel();
                    }
                    // State 1 makes later calls skip this branch until something resets
                    // animateState to 0.
                    switchButton.animateState = 1;
                    SwitchState.copy(switchButton.beforeState, switchButton.viewState);
                    SwitchState.copy(switchButton.afterState, switchButton.viewState);
                    // Only afterState is changed. When checked, it takes the checked colour and
                    // button position, and its line colour matches the state colour. When
                    // unchecked, it takes the unchecked colour and position and the view's radius.
                    if (switchButton.isChecked()) {
                        SwitchState afterState = switchButton.afterState;
                        afterState.stateColor = switchButton.checkedColor;
                        afterState.buttonX = switchButton.checkedButtonX;
                        afterState.lineColor = afterState.stateColor;
                    } else {
                        SwitchState afterState = switchButton.afterState;
                        afterState.stateColor = switchButton.uncheckedColor;
                        afterState.buttonX = switchButton.uncheckedButtonX;
                        afterState.radius = switchButton.viewRadius;
                    }
                    switchButton.valueAnimator.start();
                }
            }
        }
    }

    /**
     * Runs on the thread from startThread. Success and failure both end in the finally block,
     * which either restarts the engine or shuts the service down.
     */
    private void connect() {
        final TunnelController ctx = (TunnelController) target;
        // Settings are copied to locals before the engine lock is taken.
        String serverIp = ctx.settings.server;
        String[] allowedApps = ctx.settings.allowedApps;
        boolean ipv6 = ctx.settings.ipv6Enabled;
        String dns = ctx.settings.dnsServer;
        boolean bypassLan = ctx.settings.bypassLan;
        // Cleared first, so a reader never sees a previous run's true while this run is starting.
        ctx.connected.set(false);
        try {
            boolean started;
            // Starting under the engine's monitor keeps this start from interleaving with other
            // code that also synchronizes on the engine.
            synchronized (ctx.engine) {
                started = ctx.engine.start(serverIp, allowedApps, ipv6, dns, bypassLan);
            }
            // A false return is turned into an exception, so it takes the same path as a thrown
            // error: log it, then broadcast failure.
            if (!started) {
                throw new Exception(new ObfuscatedString(new long[]{4029692565437321687L, -4587846051121854291L, 9181303595781145435L, 3992923823892355183L, 6808576017570685338L, -3006772191546562715L}).toString());
            }
            Log.i(new ObfuscatedString(new long[]{-8141311046018635378L, -3156281381918156689L, 1005520205346138629L}).toString(), new ObfuscatedString(new long[]{-2278313506784789728L, -4438993123491383271L, 235580290780241960L, 6495999813936405146L}).toString());
            // Success is broadcast before the wait, as soon as the engine reports started.
            ctx.service.broadcastStatus(true);
            try {
                // Blocks until the latch reaches zero. If interrupted, the flag is restored and
                // connected is still set to true.
                ctx.connectLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ctx.connected.set(true);
        } catch (Exception ex) {
            Log.e(new ObfuscatedString(new long[]{-8962520139127588967L, 117179077008987195L, -9115017460595044528L}).toString(), String.format(new ObfuscatedString(new long[]{-7223839433520303897L, 5903151945090687952L, 6202879553728317194L, 2258129344104367950L}).toString(), ex.getMessage()));
            // A failed start broadcasts false. The finally block then still runs and decides
            // between restart and shutdown.
            ctx.service.broadcastStatus(false);
        } finally {
            // stopping set means restart the engine. Otherwise the engine stops, the foreground
            // notification is removed and the service ends itself.
            if (ctx.stopping.get()) {
                Log.i(new ObfuscatedString(new long[]{-4541362624820908518L, -5621666675341535966L, -1827697524630156276L}).toString(), new ObfuscatedString(new long[]{-4752144979616313018L, -7010306377237321201L, -8114302045198534135L}).toString());
                ctx.engine.restart();
            } else {
                Log.i(new ObfuscatedString(new long[]{1084400480589710677L, -3155845942600500909L, 6473092079068338095L}).toString(), new ObfuscatedString(new long[]{3405651171895504132L, 8633422511932001605L, -3033165003000024549L, 9178682197702841695L}).toString());
                ctx.engine.stop();
                ctx.service.stopForeground(true);
                ctx.service.stopSelf();
            }
            // Reset after either branch, so the next run starts with stopping false.
            ctx.stopping.set(false);
        }
    }

    private void refreshChart() {
        // target is the type-2 task whose target is the fragment.
        GraphFragment fragment = (GraphFragment) ((VpnTask) target).target;
        if (!fragment.trafficStats.isConnected()) return;
        ArrayList<Entry> entries = new ArrayList<>();
        TrafficMonitor monitor = TrafficMonitorHolder.getInstance().getMonitor();
        // Replaces the fragment's monitor with the shared holder's instance, so later ticks of
        // types 2 and 3 read that same monitor.
        fragment.trafficStats = monitor;
        ArrayList<Long> samples;
        // Windows are rolled and bucket byte counts copied under the monitor's lock, so the chart
        // is built from a snapshot without holding the lock.
        synchronized (monitor) {
            monitor.rollWindows();
            ArrayList<TrafficBucket> buckets = monitor.secondBuckets;
            samples = new ArrayList<>();
            for (int i = 0; i < buckets.size(); i++) {
                samples.add(buckets.get(i).bytes);
            }
        }
        // Every point is plotted in bytes, the unit the chart's left axis labels format.
        for (int i = 0; i < samples.size(); i++) {
            // The x value is the bucket index, so points are spaced one bucket apart.
            entries.add(new Entry(i, samples.get(i)));
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        String label = new ObfuscatedString(new long[]{-5317465469053784663L}).toString();
        LineDataSet set = new LineDataSet(entries, label);
        int lineColor = fragment.lineColor;
        set.setLineWidth(2.0F);
        set.setCircleRadius(1.0F);
        set.setDrawCircles(false);
        set.setCircleColor(fragment.circleColor);
        set.setDrawFilled(true);
        // The alpha is on a 0 to 255 scale, so 42 gives a fill of about 16% opacity under the
        // line.
        set.setFillAlpha(42);
        set.setFillColor(lineColor);
        set.setColor(lineColor);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setValueTextColor(Color.BLACK);
        set.setDrawValues(false);
        dataSets.add(set);
        LineData data = new LineData(dataSets);
        // With fewer than three points, the chart is cleared instead of drawn. For example, two
        // buckets give an empty chart.
        if (data.getDataSetByIndex(0).getEntryCount() < 3) {
            fragment.chart.setData(null);
        } else {
            fragment.chart.setData(data);
        }
        // Forces a redraw so the new data, or the cleared chart, shows at once.
        fragment.chart.invalidate();
    }
}
