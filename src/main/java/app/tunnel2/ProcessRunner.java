/*
 * Runs an external binary on its own thread and passes it protocol, server, password, user and
 * port from AppPreferences as arguments. Its stdout and stderr are fed through two StreamPump
 * threads into one TunnelCallback. The caller sets context and settings before start(). run()
 * resolves the binary through TunnelFiles, builds the argument array, starts the process and
 * blocks until it exits. interrupt() destroys the process, deletes the resolved file and clears
 * both fields, and it shares the object lock with the start step so an interrupt never leaves a
 * process running.
 */
package app.tunnel2;

import android.content.Context;
import android.util.Log;

import app.tunnel.StreamPump;
import app.tunnel.TunnelCallback;
import app.tunnel.TunnelFiles;
import app.vpn.status.AppPreferences;
import app.vpn.status.AdCompletionAction;
import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// ─── Process runner — starts the resolved binary and pumps its output ────────

public final class ProcessRunner extends Thread {

    public Process process;
    public Context context;
    public File tempFile;
    public AppPreferences settings;

    static { new ObfuscatedString(new long[]{-1222895578294444692L, -4382581486980716489L}).toString(); }

    // Parts at even indices are fixed text split on whitespace; parts at odd
    // indices are setting values that stay inside the argument they fall in.
    private static String[] commandLine(String... parts) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // Example: parts ("", "/x/bin", " -p ", "a b") give "/x/bin", "-p", "a b". The odd value
        // "a b" is appended whole, and only whitespace inside even parts ends a token.
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Odd parts are appended verbatim, so an empty setting adds nothing, and a value
            // placed right after non-space fixed text joins that text in one token.
            if (i % 2 == 1) {
                current.append(part);
                continue;
            }
            for (int j = 0; j < part.length(); j++) {
                char c = part.charAt(j);
                if (" \t\n\r\f".indexOf(c) >= 0) {
                    if (current.length() > 0) {
                        tokens.add(current.toString());
                        current.setLength(0);
                    }
                } else {
                    current.append(c);
                }
            }
        }
        // The last token has no trailing whitespace to flush it, so it is added here; input that
        // is only whitespace yields an empty array.
        if (current.length() > 0) tokens.add(current.toString());
        return tokens.toArray(new String[0]);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public final synchronized void interrupt() {
        // This ends a process that run() has already started, even though run() keeps its own
        // reference to it in started.
        if (process != null) process.destroy();
        try {
            // Any exception from deleting the file is swallowed, so the fields are still cleared
            // and the thread is still interrupted.
            if (tempFile != null) AdCompletionAction.delete(tempFile);
        } catch (Exception ignored) {}
        process = null;
        tempFile = null;
        // Sets the flag that run() checks inside the lock, and wakes a waitFor() in progress with
        // InterruptedException.
        super.interrupt();
    }

    @Override
    public final void run() {
        // Fields are read once into locals; if settings was not set, the getters throw
        // NullPointerException, which neither catch below handles.
        Context ctx = context;
        AppPreferences cfg = settings;
        try {
            VpnLogger.logInfo(new ObfuscatedString(new long[]{7072305606724930144L, 5692950930457317976L, 3802491865308970243L, -106437719360056043L}).toString());

            String user = cfg.getUser();
            int localPort = cfg.getPort();
            String remoteHost = cfg.getServer();
            String authKey = cfg.getPassword();
            String protocol = cfg.getProtocol();

            File binary = TunnelFiles.resolve(ctx, new ObfuscatedString(new long[]{5153535599305695573L, 3789657971481279993L}).toString(), new File(ctx.getFilesDir(), new ObfuscatedString(new long[]{-1575470877370950546L, -2942418197881453491L}).toString()));
            // The resolved file is recorded before the null check so that interrupt() can delete
            // it as soon as it exists.
            tempFile = binary;
            if (binary == null) throw new IOException(new ObfuscatedString(new long[]{4769545712108903559L, 1568112418650557342L, -7577927161399807131L, 7817772311345861481L}).toString());
            String binaryPath = binary.getCanonicalPath();

            String protocolOption = new ObfuscatedString(new long[]{1061880878633421257L, 8908484742387521589L}).toString();
            String serverOption = new ObfuscatedString(new long[]{-2810099386552906663L, -790788367878047991L, 6355331611228567820L}).toString();
            String passwordOption = new ObfuscatedString(new long[]{-6099009017225648169L, 2205852511161560900L}).toString();
            String userOption = new ObfuscatedString(new long[]{-1336266620442305179L, -3861843659845197158L}).toString();
            String portOption = new ObfuscatedString(new long[]{4150483941102453122L, -1932282067132284526L}).toString();
            // Logged without the password.
            String args = protocolOption + protocol + serverOption + remoteHost + userOption + user + portOption + localPort;
            Log.i(new ObfuscatedString(new long[]{1064156022114362934L, -6476088717964412976L}).toString(), args);
            // The leading empty fixed part puts the binary path at an odd index, so a path that
            // contains spaces stays one argument; option texts are split on whitespace, while each
            // setting value, including the port as text, stays whole.
            String[] cmd = commandLine("", binaryPath, protocolOption, protocol, serverOption, remoteHost, passwordOption, authKey, userOption, user, portOption, String.valueOf(localPort));

            Process started;
            // interrupt() takes the same lock, so it runs either before the start, and then no
            // process is started, or after it, and then it destroys the process.
            synchronized (this) {
                if (isInterrupted()) throw new InterruptedException();
                process = Runtime.getRuntime().exec(cmd);
                // Both pumps share one callback, created with this thread and the value 6.
                TunnelCallback monitor = new TunnelCallback(this, 6);
                Thread out = new StreamPump(process.getInputStream(), monitor);
                Thread err = new StreamPump(process.getErrorStream(), monitor);
                out.start();
                err.start();
                started = process;
            }
            // Waiting happens outside the lock, so interrupt() can take the lock and destroy the
            // process while this thread waits.
            started.waitFor();
        } catch (IOException ioe) {
            VpnLogger.logInfo(new ObfuscatedString(new long[]{-8733187685227990153L, 4107339646423190745L, 4670819832672422588L, -5135093855584112884L}).toString() + ioe);
        } catch (InterruptedException ie) {
            VpnLogger.logInfo(new ObfuscatedString(new long[]{-6431905219014245530L, -7381920990695020725L, 4891936155225585092L, -6959425614954973L}).toString() + ie);
        }
    }
}
