/*
 * Formats axis labels for a graph fragment. In mode 0 a label shows the value's distance from the
 * axis maximum divided by ten, through a locale-aware format string. In any other mode the value
 * is cut to a long and shown as a byte count by TrafficMonitor.formatBytes.
 */
package chart;

import app.vpn.status.TrafficMonitor;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.panda912.muddy.ObfuscatedString;

import java.util.Locale;

import romz.dev.vpn.fragment.GraphFragment;

public final class GraphAxisFormatter implements IAxisValueFormatter {
    public final GraphFragment fragment;
    public final int mode;

    public GraphAxisFormatter(GraphFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final String getFormattedValue(float value, AxisBase axis) {
        // Every mode except 0 formats the value as a byte count
        if (this.mode != 0) {
            this.fragment.trafficStats.getClass();
            return TrafficMonitor.formatBytes((long) value);
        }
        // Example: with an axis maximum of 600 and a value of 100, the argument is (600 - 100) /
        // 10 = 50.0, so the top of the axis reads 0.
        return String.format(Locale.getDefault(),
                new ObfuscatedString(new long[]{170166967368733946L, 1873114709012334497L, 8789968310394223946L}).toString(),
                Float.valueOf((axis.getAxisMaximum() - value) / 10.0F));
    }
}
