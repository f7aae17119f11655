/*
 * Shows the VPN log in a RecyclerView. onCreate builds a LogListAdapter by filling its fields
 * directly and gives it a main-looper Handler with itself as the callback. It then adds the
 * adapter to VpnLogger.logReceivers so new log lines reach it; onDestroy takes it out again. A
 * floating button clears the log through LogClearClickListener.
 */
package romz.dev.vpn.logger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.drawer.LogListAdapter;
import app.vpn.status.VpnLogger;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tpv.plus.R;

import java.util.Vector;

import logs.LogClearClickListener;

public class LogActivity extends AppCompatActivity {

    public LogListAdapter logAdapter;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_logs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        LogListAdapter logListAdapter = new LogListAdapter();
        // The adapter has no constructor setup here, so every collection and setting is assigned
        // before reloadItems runs below.
        logListAdapter.logItems = new Vector<>();
        logListAdapter.visibleItems = new Vector<>();
        logListAdapter.observers = new Vector<>();
        logListAdapter.timeStyle = -100;
        logListAdapter.levelFilter = 3;
        logListAdapter.context = this;
        logListAdapter.layoutManager = linearLayoutManager;
        logListAdapter.reloadItems();
        // A handler is made only if the adapter has none; with the adapter as Handler.Callback on
        // the main looper, its messages are handled on the UI thread.
        if (logListAdapter.handler == null) {
            logListAdapter.handler = new Handler(Looper.getMainLooper(), logListAdapter);
        }
        synchronized (VpnLogger.class) {
            Vector vector = VpnLogger.logReceivers;
            // The contains check keeps the adapter from being added twice, so each log line
            // reaches it once.
            if (!vector.contains(logListAdapter)) {
                vector.add(logListAdapter);
            }
        }
        this.logAdapter = logListAdapter;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerLog);
        recyclerView.setAdapter(this.logAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts the view at the end of the list.
        linearLayoutManager.scrollToPosition(linearLayoutManager.getItemCount() - 1);
        ((FloatingActionButton) findViewById(R.id.clearLog)).setOnClickListener(new LogClearClickListener(this));
    }

    @Override
    public final void onDestroy() {
        // Stop receiving log lines once the screen is gone; same lock as appendLog's loop.
        synchronized (VpnLogger.class) {
            VpnLogger.logReceivers.remove(this.logAdapter);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like back; returning true reports the navigation as handled.
        super.onBackPressed();
        return true;
    }
}
