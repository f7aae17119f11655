/*
 * Copies bytes from one socket to another on a daemon thread, with one pipe per direction.
 * Upstream data passes through unchanged. On the downstream side the start of each read is checked
 * for a status line: a code of 200 is forwarded as read, any other code is replaced by a fixed
 * payload, and data without a status line is forwarded. Buffer sizes arrive as decimal strings and
 * are parsed in run(). Both sockets are closed at end of stream or when handling a chunk fails.
 */
package app.tunnel2;

import com.panda912.muddy.ObfuscatedString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import romz.dev.vpn.service.OpenVPNService;
import romz.dev.vpn.utils.AppUtils;

// ─── Binary pump ─────────────────────────────────────────────────────────────

public final class SocketPipe extends Thread {

    public final Socket inSocket;
    public final Socket outSocket;
    /**
     * True selects the upstream buffer size and plain forwarding; false selects the downstream
     * size and the status-line check.
     */
    public final boolean forwardRaw;
    public String bufferSizeUp;
    public final String bufferSizeDown;

    public SocketPipe(Socket in, Socket out, boolean isUpstream, String upBuf, String downBuf) {
        new ObfuscatedString(new long[]{-3516869124287738272L, 6074589080763761833L, -8246931703883854325L}).toString();
        bufferSizeUp = new ObfuscatedString(new long[]{-2746326258192437848L, 1274983781569642659L}).toString();
        new ObfuscatedString(new long[]{1466884432146180168L, -86712532340632494L}).toString();
        inSocket = in;
        outSocket = out;
        forwardRaw = isUpstream;
        bufferSizeUp = upBuf;
        bufferSizeDown = downBuf;
        // As a daemon thread, a blocked pipe does not keep the runtime alive once the other
        // threads have finished.
        setDaemon(true);
    }

    /**
     * Does nothing when AppUtils.openVpnService is null, so messages logged before a service is
     * set are dropped.
     */
    public static void log(String state) {
        OpenVPNService svc = AppUtils.openVpnService;
        if (svc != null) {
            String prefix = new ObfuscatedString(new long[]{-7596970253641748042L, -4809697050282209877L}).toString();
            svc.logMessage(prefix + state + new ObfuscatedString(new long[]{-7172312225442447049L, 8129529260654498142L}).toString());
        }
    }

    @Override
    public final void run() {
        Socket dst = outSocket;
        Socket src = inSocket;
        boolean upstream = forwardRaw;
        // A non-numeric size string throws NumberFormatException here, outside the try, and run()
        // ends at once.
        int bufSize = upstream ? Integer.parseInt(bufferSizeUp) : Integer.parseInt(bufferSizeDown);
        byte[] buffer = new byte[bufSize];
        try {
            InputStream is = src.getInputStream();
            OutputStream os = dst.getOutputStream();
            while (true) {
                int numbytes = is.read(buffer);
                if (numbytes != -1) {
                    try {
                        // The chunk is decoded with the default charset only so its text can be
                        // inspected; the bytes written onward are always taken from the original
                        // buffer.
                        String received = new String(buffer, 0, numbytes);
                        if (upstream) {
                            os.write(buffer, 0, numbytes);
                            os.flush();
                        } else {
                            // Only the first line of this one read is examined, so a status line
                            // split across two reads is forwarded without being checked.
                            String[] lines = received.split(new ObfuscatedString(new long[]{3772917390195976378L, 1037504560398581531L}).toString());
                            if (lines[0].startsWith(new ObfuscatedString(new long[]{4619335638854839437L, 3427513514857562899L}).toString())) {
                                String statusLine = lines[0];
                                String successMessage = new ObfuscatedString(new long[]{2653167911069857001L, 9196330838246554783L, -7312640245025363704L, 7498461441504634132L, -6530121643055329553L, 1841996178925136666L, 5442595578914925025L, 6506407789475927880L, 4417844056540693194L}).toString();
                                // Characters 9 to 11 hold the code, and the reason starts at index
                                // 13. Math.min lets a line of exactly 12 characters give an empty
                                // reason. A shorter line throws StringIndexOutOfBoundsException,
                                // which the catch below turns into closing both sockets.
                                int code = Integer.parseInt(statusLine.substring(9, 12));
                                String reason = statusLine.substring(Math.min(13, statusLine.length()));
                                log(String.format(new ObfuscatedString(new long[]{-6588574088415895816L, 148852113204247325L, -2874819454059204281L, 4760792028066212252L}).toString(), String.valueOf(code), reason));
                                if (code == 200) {
                                    log(successMessage);
                                    // On 200 the whole original read is forwarded, including any
                                    // bytes that follow the status line.
                                    os.write(buffer, 0, numbytes);
                                    os.flush();
                                } else {
                                    // Any other code is answered with a fixed reply instead of the received data
                                    String payload = new ObfuscatedString(new long[]{-4765934954677447218L, -3277797998371750220L, -1934744499199762073L, -8341337549347099592L}).toString();
                                    // The payload is encoded with the default charset, and all of
                                    // the received bytes are dropped.
                                    os.write(payload.getBytes());
                                    os.flush();
                                }
                            } else {
                                os.write(buffer, 0, numbytes);
                                os.flush();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling a chunk, such as a failed write or a
                        // non-numeric code, closes both sockets and leaves the loop; if closing
                        // fails, the method returns instead.
                        try {
                            src.close();
                            dst.close();
                            break;
                        } catch (IOException ignored) {
                            return;
                        }
                    } catch (Throwable e) {
                        // This branch does not break, so the next read on the closed socket throws
                        // and the outer catch ends the thread.
                        try {
                            src.close();
                            dst.close();
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    // End of stream: both sockets are closed, so the other side sees the end too.
                    src.close();
                    dst.close();
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
