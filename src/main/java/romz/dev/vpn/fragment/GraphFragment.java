/*
 * Sets up a screen with a line chart, three text views (duration, sent bytes, received bytes) and
 * the TrafficMonitor taken from TrafficMonitorHolder. onCreateView inflates the layout and keeps
 * the views, colors and monitor in public fields. It then styles the chart, starts one VpnTask
 * worker thread per fragment, and starts a Timer that runs an ActionTimerTask each second. Both
 * the thread and the timer task are given the fragment itself, so these public fields are the
 * state they share. onDestroy cancels the timer.
 */
package romz.dev.vpn.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.vpn.status.TrafficMonitor;
import app.vpn.status.TrafficMonitorHolder;

import chart.GraphAxisFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.util.Timer;

import app.tunnel.VpnTask;

import romz.dev.vpn.activities.ActionTimerTask;

public class GraphFragment extends Fragment {

    public LineChart chart;

    public TrafficMonitor trafficStats;
    public TextView durationView;

    public TextView sentBytesView;

    public TextView recvBytesView;
    public boolean running = false;
    /**
     * Replaced on each onCreateView, with any earlier timer cancelled first, and cancelled again
     * in onDestroy.
     */
    public Timer refreshTimer;

    public int lineColor;
    public int circleColor;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.trafficStats = TrafficMonitorHolder.getInstance().getMonitor();
        View view = layoutInflater.inflate(R.layout.graph, viewGroup, false);
        this.chart = view.findViewById(R.id.chart);
        this.durationView = view.findViewById(R.id.stats_duration);
        this.sentBytesView = view.findViewById(R.id.sent_bytes);
        this.recvBytesView = view.findViewById(R.id.recv_bytes);
        lineColor = getActivity().getResources().getColor(R.color.graph_color);
        circleColor = getActivity().getResources().getColor(android.R.color.black);
        this.chart.getDescription().setEnabled(false);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse as a
        // color, which would make view creation fail.
        this.chart.setBackgroundColor(Color.parseColor(new ObfuscatedString(new long[]{-4994925507294512362L, -5638915416772877780L, -1455463077533578024L}).toString()));
        this.chart.setDrawGridBackground(false);
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.BLACK);
        // The formatter is attached even though the x axis is disabled two lines below, so no x
        // labels are drawn.
        xAxis.setValueFormatter(new GraphAxisFormatter(this, 0));
        xAxis.setLabelCount(0);
        this.chart.getXAxis().setEnabled(false);
        YAxis axisLeft = this.chart.getAxisLeft();
        // The later setLabelCount(6) replaces this count of five and leaves forcing off.
        axisLeft.setLabelCount(5, false);
        axisLeft.setTextColor(Color.BLACK);
        axisLeft.setValueFormatter(new GraphAxisFormatter(this, 1));
        this.chart.getAxisRight().setEnabled(false);
        // The left axis is pinned at zero at the bottom, while its top is recomputed from whatever
        // data the chart holds.
        axisLeft.setAxisMinimum(0.0f);
        axisLeft.resetAxisMaximum();
        axisLeft.setLabelCount(6);
        this.chart.setNoDataText(new ObfuscatedString(new long[]{5580143501537681726L, -7848490663540418675L, -2741952905158121460L}).toString());
        // Redraws with the settings above; until entries are added, the no-data text set just
        // before is what shows.
        this.chart.invalidate();
        new Handler();
        // Set before the worker thread starts, so the flag already reads true when that thread
        // begins. A view made again for the same fragment keeps the worker that already runs
        // and replaces the earlier timer.
        if (!running) {
            running = true;
            new Thread(new VpnTask(this, 2)).start();
        }
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        // The first run is immediate (delay 0), then one every 1000 ms, on the Timer's own
        // background thread rather than the UI thread.
        refreshTimer.schedule(new ActionTimerTask(this, 1), 0L, 1000L);
        return view;
    }

    @Override
    public final void onDestroy() {
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
