/*
 * Long-press handler for one log row: strips the row's HTML down to plain text, puts it on the
 * system clipboard under the label "Log entry", and confirms with a toast.
 */
package app.ui.drawer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

/**
 * Copies the pressed log line, as plain text, to the clipboard.
 */
public final class LogLongClickListener implements View.OnLongClickListener {
    public final LogListAdapter adapter;
    public final String text;

    public LogLongClickListener(LogListAdapter adapter, int position, String text) {
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public final boolean onLongClick(View view) {
        Context context = this.adapter.context;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Log entry", Html.fromHtml(this.text).toString()));
        Toast.makeText(context, "Log entry copied to clipboard", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
