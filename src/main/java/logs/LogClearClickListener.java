/*
 * Click handler for the log screen. It empties the shared VpnLogger buffer, writes device info and
 * one fixed log line back in, and tells each registered receiver to refresh. It then shows a short
 * toast.
 */
package logs;

import android.view.View;
import android.widget.Toast;

import app.ui.drawer.LogListAdapter;
import app.vpn.status.LogListener;
import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.logger.LogActivity;

public final class LogClearClickListener implements View.OnClickListener {
    public final LogActivity logActivity;

    public LogClearClickListener(LogActivity logActivity) {
        this.logActivity = logActivity;
    }

    @Override
    public final void onClick(View view) {
        this.logActivity.logAdapter.getClass();
        // The clear, the re-seeding and the notifications all run under the VpnLogger class lock,
        // so code that synchronizes on the same lock sees them as one step.
        synchronized (VpnLogger.class) {
            VpnLogger.logBuffer.clear();
            VpnLogger.logDeviceInfo();
            VpnLogger.logInfo(new ObfuscatedString(new long[]{-3874009414400736074L, -6617320773053292417L, -8054821770279231918L}).toString());
            // Each registered receiver must be a LogListAdapter, because the cast would otherwise
            // throw. Each adapter's handler gets message 1.
            for (LogListener listener : VpnLogger.logReceivers) {
                ((LogListAdapter) listener).handler.sendEmptyMessage(1);
            }
        }
        Toast.makeText(this.logActivity.getApplicationContext(), new ObfuscatedString(new long[]{-7653393105356245654L, 7402466560683204395L, 7191968068496518161L}).toString(), Toast.LENGTH_SHORT).show();
    }
}
