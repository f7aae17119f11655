package app.ui.drawer;

import android.text.Html;

import com.panda912.muddy.ObfuscatedString;

/**
 * Sets one of two fixed HTML texts on holder.textView. A mode of 0 picks the first text, and
 * every other value the second.
 */
public final class HtmlTextTask implements Runnable {
    public final int mode;
    public final PingRowHolder holder;

    @Override // java.lang.Runnable
    public final void run() {
        PingRowHolder textHolder = this.holder;
        switch (this.mode) {
            case 0:
                textHolder.textView.setText(Html.fromHtml(new ObfuscatedString(new long[]{5293774016611495826L, 2099612833283486414L, 9219832609776719445L, 7029782457601804307L, 2094461218669998061L, -700495808072900629L}).toString()));
                return;
            default:
                textHolder.textView.setText(Html.fromHtml(new ObfuscatedString(new long[]{4260781755475314444L, 5761665398721826551L, -3581355615175205680L, 2423683569411639205L, 4392960869152632648L}).toString()));
                return;
        }
    }

    public HtmlTextTask(PingRowHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }
}
