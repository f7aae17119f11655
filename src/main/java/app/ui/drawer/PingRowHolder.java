/*
 * Plain data holder that links a ping row's TextView with its adapter.
 */
package app.ui.drawer;

import android.widget.TextView;

/**
 * Holder of a ping row: the TextView that shows the result and the adapter whose activity posts it.
 */
public final class PingRowHolder {
    public TextView textView;
    public CarrierSpinnerAdapter adapter;
}
