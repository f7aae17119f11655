/*
 * Copies a process's output stream to a TunnelCallback line by line on a thread of its own, so the
 * caller never blocks on the read. The thread ends when the stream ends or the read fails.
 */
package app.tunnel;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Daemon thread that hands each line of a process stream to the callback until the stream ends.
 */
public final class StreamPump extends Thread {

    public final InputStream in;
    public final TunnelCallback callback;

    public StreamPump(InputStream in, TunnelCallback callback) {
        this.in = in;
        this.callback = callback;
        // A daemon pump blocked in readLine cannot keep the process from exiting.
        setDaemon(true);
    }

    @Override
    public final void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine returns null at end of stream, which ends the loop and the thread.
            while ((line = reader.readLine()) != null) {
                callback.onLine(line);
            }
        } catch (IOException ignored) {
            // The process was destroyed and its stream closed.
        }
    }
}
