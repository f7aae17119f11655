/*
 * Runs each ping on its own thread, away from the UI thread, and hands the outcome to the row
 * through runOnUiThread.
 */
package ping;

import app.ui.drawer.PingRowHolder;

import app.ui.drawer.HtmlTextTask;

/**
 * Sends one ping to the host and posts the result to the row on the UI thread: HtmlTextTask mode 0
 * when the host answered, mode 1 when it did not or ping could not run.
 */
public final class PingThread extends Thread {
    public final PingRequest request;
    public final String host;

    public PingThread(PingRequest request, String host) {
        this.request = request;
        this.host = host;
    }

    @Override
    public final void run() {
        int mode;
        try {
            // -c 1 sends a single packet and -W 2 waits up to two seconds for the reply; ping
            // exits with 0 only when a reply arrived.
            Process process = this.request.runtime.exec(new String[]{"ping", "-c", "1", "-W", "2", this.host});
            mode = process.waitFor() == 0 ? 0 : 1;
        } catch (Exception e) {
            mode = 1;
        }
        PingRowHolder holder = this.request.target;
        holder.adapter.activity.runOnUiThread(new HtmlTextTask(holder, mode));
    }
}
