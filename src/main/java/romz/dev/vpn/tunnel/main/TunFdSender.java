/*
 * Runnable for a background thread. Each try sleeps, connects to the filesystem socket at path,
 * sends fd as ancillary data with a one-byte write, and closes. It stops at the first success, on
 * interrupt, or after six failures, with no report in any of these cases.
 */
package romz.dev.vpn.tunnel.main;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;

/**
 * Hands the TUN descriptor to the native forwarder over the local socket it listens on
 * (path in the files directory). The forwarder may not have created the socket yet, so it tries
 * again with growing pauses, six times at most.
 */
public final class TunFdSender implements Runnable {
    public final String path;
    public final FileDescriptor fd;

    public TunFdSender(String path, FileDescriptor fd) {
        this.path = path;
        this.fd = fd;
    }

    @Override
    public void run() {
        for (int tries = 0; tries < 6; tries++) {
            try {
                // Pauses of 50, 100, 200, 400, 800 and 1600 ms, 3150 ms in all. The pause also
                // comes before the first try.
                Thread.sleep(50L << tries);
                LocalSocket socket = new LocalSocket();
                try {
                    socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                    socket.setFileDescriptorsForSend(new FileDescriptor[]{fd});
                    // A descriptor only travels along with written data, so one byte is written to
                    // carry it.
                    socket.getOutputStream().write(42);
                } finally {
                    socket.close();
                }
                return;
            } catch (InterruptedException e) {
                // An interrupt ends the retries at once.
                return;
            } catch (Exception e) {
                // not there yet: try again
            }
        }
    }
}
