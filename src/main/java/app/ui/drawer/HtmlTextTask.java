package app.ui.drawer;

import android.support.v4.media.n_2;
import android.text.Html;
import android.widget.TextView;

import com.panda912.muddy.ObfuscatedString;

/**
 * Sets one of two fixed HTML texts on the TextView in holder.a. A mode of 0 picks the first text,
 * and every other value the second.
 */
public final class HtmlTextTask implements Runnable {
    public final int mode;
    public final n_2 holder;

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        n_2 textHolder = this.holder;
        switch (i) {
            case 0:
                ((TextView) textHolder.a).setText(Html.fromHtml(new ObfuscatedString(new long[]{5293774016611495826L, 2099612833283486414L, 9219832609776719445L, 7029782457601804307L, 2094461218669998061L, -700495808072900629L}).toString()));
                return;
            default:
                ((TextView) textHolder.a).setText(Html.fromHtml(new ObfuscatedString(new long[]{4260781755475314444L, 5761665398721826551L, -3581355615175205680L, 2423683569411639205L, 4392960869152632648L}).toString()));
                return;
        }
    }

    public HtmlTextTask(n_2 holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }
}
