/*
 * Robolectric tests of the traffic monitor, the graph fragment and the switch animation.
 * ShadowSystemClock drives time and ShadowTrafficStats drives traffic totals, so rolls, deltas and
 * durations come out as exact numbers. Idling the main looper runs posted tasks on demand.
 */
package app.vpn.status;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.tunnel.VpnTask;
import chart.GraphAxisFormatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.panda912.muddy.ObfuscatedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

import romz.dev.vpn.activities.ActionTimerTask;
import romz.dev.vpn.fragment.GraphFragment;
import romz.dev.vpn.view.SwitchButton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {
    /**
     * The status text that marks the tunnel connected when passed to VpnLogger.updateFromText.
     */
    private static final String CONNECTED = new ObfuscatedString(new long[]{4613073360558971205L, 3064267932621621613L, 4494311910241085072L}).toString();

    private static long sum(java.util.List<TrafficBucket> l) {
        long s = 0;
        // Totals one window, to check that rolls move bytes without losing or copying them.
        for (TrafficBucket b : l) s += b.bytes;
        return s;
    }

    // reset, addBytes into both current buckets, rollWindows moves each window once its period passed, CONNECTED marks the start
    @Test
    public void bucketsWindowsAndConnectedMark() {
        // The monitor is a shared singleton, so it is reset first to clear anything earlier code
        // left in it.
        TrafficMonitor m = TrafficMonitorHolder.getInstance().getMonitor();
        m.reset();
        assertFalse(m.isConnected());
        // Each window holds a fixed 288 buckets, and index 287 is the newest.
        assertEquals(288, m.secondBuckets.size());
        assertEquals(288, m.minuteBuckets.size());
        m.addBytes(700);
        assertEquals(700, m.secondBuckets.get(287).bytes);
        assertEquals(700, m.minuteBuckets.get(287).bytes);

        // After 2.5 s the second window has shifted two places: 700 now sits at 285 and the new 5
        // at 287. The minute bucket has not rolled, so it holds 705.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        m.addBytes(5);
        assertEquals(5, m.secondBuckets.get(287).bytes);
        assertEquals(705, m.minuteBuckets.get(287).bytes);
        assertEquals(705, sum(m.secondBuckets));
        // The size stays 288, so old buckets drop off the front as new ones join.
        assertEquals(288, m.secondBuckets.size());
        assertEquals(700, m.secondBuckets.get(285).bytes);

        // Five minutes later, rollWindows shifts the minute window by one place: 705 moves to 286
        // and an empty bucket takes 287. The second window is left with nothing but zeros.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        m.rollWindows();
        assertEquals(0, m.minuteBuckets.get(287).bytes);
        assertEquals(705, sum(m.minuteBuckets));
        assertEquals(288, m.minuteBuckets.size());
        assertEquals(705, m.minuteBuckets.get(286).bytes);
        assertEquals(0, sum(m.secondBuckets));

        // updateFromText with CONNECTED starts the connected clock; 3 s later connectedDuration
        // reports 3000 ms, and stop clears the flag.
        VpnLogger.updateFromText(CONNECTED, "");
        assertTrue(m.isConnected());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertEquals(3000, m.connectedDuration());
        m.stop();
        assertFalse(m.isConnected());
    }

    // GraphFragment attached; below its hidden background colour: VpnTask 2 samples, VpnTask 1 charts, ActionTimerTask 1 -> VpnTask 3 labels; axis formatters
    @Test
    public void graphFragmentSamplesChartsAndLabels() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GraphFragment f = new GraphFragment();
        // Attaching is expected to throw IllegalArgumentException while a colour string is parsed.
        // The fields used below are already set by then, so the exception is ignored.
        try {
            a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        } catch (IllegalArgumentException stopsAtParseColorOfHiddenString) {
        }
        TrafficMonitor m = f.trafficStats;
        m.reset();
        VpnLogger.updateFromText(CONNECTED, "");
        // 1000 is read as the baseline and then raised to 1700, so the sampler's next read is a
        // 700-byte delta.
        ShadowTrafficStats.setTotalRxBytes(1000);
        m.readRxDelta();
        ShadowTrafficStats.setTotalRxBytes(1700);
        f.running = true;
        shadowOf(Looper.getMainLooper()).idle();
        // VpnTask 2, the sampling loop, runs on its own thread and keeps going while running is
        // true.
        Thread sampler = new Thread(new VpnTask(f, 2));
        sampler.start();
        // Waits up to 500 × 10 ms for the sampler to post work, then stops it and joins before
        // draining the looper.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        f.running = false;
        sampler.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        ILineDataSet set = f.chart.getData().getDataSetByIndex(0);
        // One point per second-bucket; the newest point (287) holds the 700-byte delta in the
        // fragment's line colour.
        assertEquals(288, set.getEntryCount());
        assertEquals(700f, set.getEntryForIndex(287).getY(), 0f);
        assertEquals(f.lineColor, set.getColor());
        // every point is plotted in bytes, so a larger sample plots higher
        f.trafficStats.secondBuckets.get(286).bytes = 2_500_000;
        // Running VpnTask 1 directly rebuilds the chart from the edited bucket, with no sampler
        // thread.
        new VpnTask(new VpnTask(f, 2), 1).run();
        assertEquals(2_500_000f, f.chart.getData().getDataSetByIndex(0).getEntryForIndex(286).getY(), 0f);

        // 2000 is the first Tx reading. The second run sees Tx 2500 and Rx 1900 against the
        // earlier 1700, so sent shows 500 and received shows 200.
        ShadowTrafficStats.setTotalTxBytes(2000);
        new ActionTimerTask(f, 1).run();
        ShadowTrafficStats.setTotalTxBytes(2500);
        ShadowTrafficStats.setTotalRxBytes(1900);
        new ActionTimerTask(f, 1).run();
        assertEquals(TrafficMonitor.formatBytes(500), f.sentBytesView.getText().toString());
        assertEquals(TrafficMonitor.formatBytes(200), f.recvBytesView.getText().toString());
        assertFalse(TrafficMonitor.formatBytes(999).equals(TrafficMonitor.formatBytes(1000)));
        assertTrue(TrafficMonitor.formatBytes(999).startsWith("999"));

        // Calculating the axis over 0 to 100 gives the formatters a range to work with.
        YAxis axis = new YAxis();
        axis.calculate(0f, 100f);
        // Formatter 1 labels byte counts and drops the fraction: 999.9 is expected to show as
        // formatBytes(999).
        assertEquals(TrafficMonitor.formatBytes(999), new GraphAxisFormatter(f, 1).getFormattedValue(999.9f, axis));
        // Formatter 0 is expected to show axis value 40 as 6 applied to the given pattern.
        assertEquals(String.format(java.util.Locale.getDefault(), new ObfuscatedString(new long[]{170166967368733946L, 1873114709012334497L, 8789968310394223946L}).toString(), 6f),
                new GraphAxisFormatter(f, 0).getFormattedValue(40f, axis));
    }

    // touch down on SwitchButton posts VpnTask 8, which starts the animation toward the checked state; a quick tap does not
    @Test
    public void switchButtonTouchStartsAnimation() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchButton s = new SwitchButton(a);
        // A layout of 100 × 40, idled, runs onSizeChanged: radius 20, knob centres at 20 and 80.
        a.setContentView(s, new android.view.ViewGroup.LayoutParams(100, 40));
        shadowOf(Looper.getMainLooper()).idle();
        // An array, so the anonymous listener can increment it.
        int[] starts = {0};
        s.valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator x) {
                starts[0]++;
            }
        });
        s.setChecked(true);
        s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling for 100 ms lets the delayed task run, and it starts one animation toward the
        // checked position and colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, starts[0]);
        assertTrue(s.checkedButtonX > s.uncheckedButtonX);
        assertEquals(s.checkedButtonX, s.afterState.buttonX, 0f);
        assertEquals(s.checkedColor, s.afterState.stateColor);
        // Release toggles to unchecked, and the cancel inside setChecked triggers onAnimationEnd,
        // which sets animateState to 0.
        s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(s.isChecked());
        assertEquals(0, s.animateState);

        // A tap whose down and up both come before 100 ms: the delayed task still runs, but the
        // start count stays 1.
        s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, starts[0]);
    }
}
