/*
 * A reader thread that feeds each line to the callback. The reader is never closed, and a read
 * error ends the loop quietly.
 */
package stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.tunnel.TunnelCallback;

/**
 * Reads a process stream line by line into the callback until stopped is set, the stream ends or
 * a read fails.
 */
public final class KeepAliveThread extends Thread {

    public final InputStream in;
    public final TunnelCallback callback;
    public volatile boolean stopped;

    public KeepAliveThread(InputStream in, TunnelCallback callback) {
        this.in = in;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // stopped is checked only before each read, so a thread blocked in readLine keeps
            // waiting until a line arrives or the stream closes.
            while (!stopped && (line = reader.readLine()) != null) {
                // onLine runs on this reader thread.
                callback.onLine(line);
            }
        } catch (IOException ignored) {
        }
    }
}
