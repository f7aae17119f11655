/*
 * Shows log entries in a RecyclerView from two lists: logItems holds the full buffer, and
 * visibleItems holds only entries whose level value is at most levelFilter. Updates arrive as
 * Handler messages. handleMessage changes the lists, calls onChanged on each observer kept in its
 * own observers list, and scrolls to the end after a new visible entry. reloadItems copies
 * VpnLogger.logBuffer while locking VpnLogger.class. onBindViewHolder builds an HTML line with an
 * optional time prefix and attaches click and long-click listeners to it.
 */
package app.ui.drawer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import app.vpn.status.LogListener;
import app.vpn.status.VpnLogger;
import romz.dev.vpn.utils.LogItem;

public final class LogListAdapter extends RecyclerView.Adapter implements LogListener, Handler.Callback, View.OnTouchListener {
    public Context context;
    public LinearLayoutManager layoutManager;
    /**
     * An entry is visible when its level value is at most this number, so a larger value shows
     * more levels.
     */
    public int levelFilter;
    public Vector<LogItem> logItems;
    /**
     * Mirrors registered observers so handleMessage can notify each one directly.
     */
    public Vector<RecyclerView.AdapterDataObserver> observers;
    /**
     * 0 shows no time, 1 and 2 pick fixed patterns, and any other value uses the device time
     * format.
     */
    public int timeStyle;
    public Vector<LogItem> visibleItems;
    public Handler handler;

    // Message codes: 0 = new log entry, 1 = reload all, 2 = refresh, 3 = level filter changed.
    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        if (message.what == 0) {
            LogItem logItem = message.getData().getParcelable(new ObfuscatedString(new long[]{-2832434552886306460L, -4588901804133068259L, 6437275150819679903L}).toString());
            this.logItems.add(logItem);
            // Drop the oldest entries once the buffer grows past its limit.
            if (this.logItems.size() > 1000) {
                Vector<LogItem> vector = this.logItems;
                this.logItems = new Vector<>(this.logItems.size());
                for (int i = 50; i < vector.size(); i++) {
                    this.logItems.add(vector.elementAt(i));
                }
                applyLevelFilter();
            } else if (logItem.level.value <= this.levelFilter) {
                this.visibleItems.add(logItem);
            } else {
                return true;
            }
            for (RecyclerView.AdapterDataObserver adapterDataObserver : this.observers) {
                adapterDataObserver.onChanged();
            }
            this.layoutManager.scrollToPosition(this.layoutManager.getItemCount() - 1);
        } else if (message.what == 1) {
            // Observers are told before reloadItems rebuilds the lists.
            for (RecyclerView.AdapterDataObserver adapterDataObserver : this.observers) {
                adapterDataObserver.onChanged();
            }
            reloadItems();
        } else if (message.what == 2) {
            for (RecyclerView.AdapterDataObserver adapterDataObserver : this.observers) {
                adapterDataObserver.onChanged();
            }
        } else if (message.what == 3) {
            // Refilters before notifying so observers see the new visibleItems; unknown codes fall
            // through to return true.
            applyLevelFilter();
            for (RecyclerView.AdapterDataObserver adapterDataObserver : this.observers) {
                adapterDataObserver.onChanged();
            }
        }
        return true;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.visibleItems.size();
    }

    /**
     * Refills the same visibleItems Vector in logItems order, so callers holding it see the
     * change.
     */
    public final void applyLevelFilter() {
        Vector<LogItem> vector = this.visibleItems;
        vector.clear();
        for (LogItem logItem : this.logItems) {
            if (logItem.level.value <= this.levelFilter) {
                vector.add(logItem);
            }
        }
    }

    /**
     * Replaces logItems with a snapshot of VpnLogger.logBuffer and refilters. The zero-length
     * array lets toArray allocate one of the right size. The lock only excludes code that also
     * synchronizes on VpnLogger.class.
     */
    public final void reloadItems() {
        this.logItems.clear();
        Vector<LogItem> vector = this.logItems;
        LogItem[] logItemArr = new LogItem[0];
        synchronized (VpnLogger.class) {
            logItemArr = VpnLogger.logBuffer.toArray(logItemArr);
        }
        Collections.addAll(vector, logItemArr);
        applyLevelFilter();
    }

    /**
     * Style 0 returns a fixed string, which onBindViewHolder tests with isEmpty to decide whether
     * to add a prefix. Style 2 uses a fixed pattern with the default locale, style 1 a second
     * fixed pattern, and any other value the device time format from context. A new formatter is
     * built on every call.
     */
    public final String formatTime(LogItem logItem, int i) {
        if (i == 0) {
            return new ObfuscatedString(new long[]{6122656602847995949L}).toString();
        }
        Date date = new Date(logItem.timestamp);
        return (i == 2 ? new SimpleDateFormat(new ObfuscatedString(new long[]{-5667455262403053053L, 773678079476027709L, 6101953159882863372L, 1768052702894175346L}).toString(), Locale.getDefault()) : i == 1 ? new SimpleDateFormat(new ObfuscatedString(new long[]{3874190179442357337L, 8197471322013254710L}).toString()) : DateFormat.getTimeFormat(this.context)).format(date);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_log_drawer, viewGroup, false);
        // The touch listener returns false, so it never consumes touches on the row.
        inflate.setOnTouchListener(this);
        LogViewHolder logViewHolder = new LogViewHolder(inflate);
        logViewHolder.textView = inflate.findViewById(R.id.textLog);
        return logViewHolder;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        LogViewHolder logViewHolder = (LogViewHolder) viewHolder;
        String str;
        try {
            LogItem logItem = this.visibleItems.get(i);
            String string = logItem.getMessage(this.context);
            String time = formatTime(logItem, this.timeStyle);
            // A non-empty time is passed through a fixed format string; otherwise a fixed prefix
            // is used. The message is appended and the whole line is parsed as HTML.
            str = new StringBuilder().append(!time.isEmpty() ? String.format(new ObfuscatedString(new long[]{1160713528816176668L, -7243923607565118494L}).toString(), time) : new ObfuscatedString(new long[]{-2010881906813253636L}).toString()).append(string).toString();
            logViewHolder.textView.setText(Html.fromHtml(str));
        } catch (Exception e) {
            // Returns before the listeners are set, so a reused row keeps the listeners from its
            // previous binding.
            VpnLogger.logException(e);
            return;
        }
        // Each listener gets the adapter, the position and the built text for that row.
        LogClickListener logClickListener = new LogClickListener(this, i, str);
        TextView textView = logViewHolder.textView;
        textView.setOnClickListener(logClickListener);
        textView.setOnLongClickListener(new LogLongClickListener(this, i, str));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver adapterDataObserver) {
        // Registers with the superclass first, then records the observer for the direct
        // notifications in handleMessage.
        super.registerAdapterDataObserver(adapterDataObserver);
        this.observers.add(adapterDataObserver);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver adapterDataObserver) {
        super.unregisterAdapterDataObserver(adapterDataObserver);
        this.observers.remove(adapterDataObserver);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int i) {
        // Derived from the entry's hashCode, so entries with equal hash codes get the same id.
        return this.visibleItems.get(i).hashCode();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the touch go on to the click and long-click listeners.
        return false;
    }
}
