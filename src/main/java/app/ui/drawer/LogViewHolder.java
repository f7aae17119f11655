/*
 * RecyclerView holder for one log row; textView stays null until the adapter assigns it.
 */
package app.ui.drawer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One log row; LogListAdapter sets textView after creating it.
 */
public final class LogViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public LogViewHolder(View view) {
        super(view);
    }
}
