/*
 * Click handler for one log row: renders the row's stored HTML text with Html.fromHtml and shows
 * it in a short toast through the adapter's context.
 */
package app.ui.drawer;

import android.text.Html;
import android.view.View;
import android.widget.Toast;

/**
 * Shows the tapped log line, as rendered at bind time, in a toast.
 */
public final class LogClickListener implements View.OnClickListener {
    public final LogListAdapter adapter;
    public final String text;

    public LogClickListener(LogListAdapter adapter, int position, String text) {
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        Toast.makeText(this.adapter.context, Html.fromHtml(this.text), Toast.LENGTH_SHORT).show();
    }
}
