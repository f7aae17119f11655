/*
 * Runs one tunnel connection on the thread that calls run, until stop() or a fatal error. run
 * registers the receiver, then starts either the UDP launcher or an SSH session with its local
 * SOCKS server, then the tun service, and then loops on keep-alive. close() releases all of these
 * and is reached from both stop() and run's finally. The SOCKS worker threads read the session
 * field for each request, so a new login is used by new connections only.
 */
package app.tunnel2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;

import app.tunnel.TunnelCallback;
import app.tunnel.VpnTask;
import app.vpn.status.AppPreferences;
import app.vpn.status.VpnLogger;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.panda912.muddy.ObfuscatedString;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import romz.dev.vpn.core.tunnelutils.TunnelVpnService;
import romz.dev.vpn.core.tunnelutils.TunnelVpnSettings;

/**
 * The connection SocksHttpService runs. It logs in to the SSH server of the settings (directly
 * or through the HTTP proxy of types 2 and 5), serves a SOCKS5 port on 127.0.0.1 whose CONNECT
 * requests become direct-tcpip channels of the session, starts the tun service, and keeps the
 * session up while active. Type 7 (UDP) opens no SSH session: the UDP launcher's process holds the
 * server connection. When it ends it calls callback.onStop().
 */
public final class VpnConnection implements Runnable {

    public final Context context;
    public final AppPreferences settings;
    /**
     * Set by the caller before run. run's finally calls its onStop, so with a null callback nobody
     * hears that the connection ended.
     */
    public TunnelCallback callback;
    /**
     * Cleared by stop() on another thread. The keep-alive loop, the SOCKS acceptor and run's error
     * path all check it.
     */
    public volatile boolean active;
    // Port of the local SOCKS5 server that TunnelVpnService is pointed at.
    public static int socksPort = 1080;
    /**
     * Volatile because run's thread replaces it on a new login while SOCKS worker threads open
     * channels on it.
     */
    public volatile Session session;
    public ServerSocket socksServer;
    public ActionReceiver actionReceiver;
    public TunnelLauncher launcher;
    /**
     * The thread executing run, kept so stop() can interrupt it.
     */
    public Thread thread;
    /**
     * Set by handleAction on the receiver's thread; the keep-alive loop reads it and clears it.
     */
    public volatile boolean reconnect;
    /**
     * True only after the tun service was really started, so close() stops the service once, and
     * never when consent was missing.
     */
    public boolean tunnelStarted;

    public VpnConnection(Context context) {
        this.context = context;
        this.settings = new AppPreferences(context);
    }

    @Override
    public final void run() {
        // Recorded first, so a stop() that arrives during setup can already interrupt this thread.
        thread = Thread.currentThread();
        active = true;
        // Registered before connecting, so network events during login are caught; close()
        // unregisters it on every exit path.
        registerReceiver();
        try {
            // Type 7 uses the launcher process instead of SSH. session then stays null, so the
            // keep-alive loop never logs in again for this type.
            if (settings.getTunnelType() == 7) {
                launcher = new TunnelLauncher(context, callback);
                launcher.start();
            } else {
                openSession();
                startSocks();
            }
            startTunnelService();
            // Keep-alive: VpnTask 5 sleeps 2 s while active; a dropped session or a network
            // change (handleAction) gets a new login.
            while (active) {
                new VpnTask(this, 5).run();
                // A new login happens when one was asked for or the session dropped; active is
                // checked again because stop() may have run during the wait. Example: a network
                // change sets reconnect, and the next pass after the 2 s wait clears it,
                // disconnects and logs in.
                if (active && session != null && (reconnect || !session.isConnected())) {
                    reconnect = false;
                    session.disconnect();
                    // A failed new login throws out of the loop and ends the whole connection
                    // through the catch and finally below.
                    openSession();
                }
            }
        } catch (Exception e) {
            // Errors after stop() (closed sockets, interrupts) are expected and not reported.
            if (active) {
                VpnLogger.logException(e);
                // VpnLogger.updateFromText keyword errorStates[0]
                VpnLogger.updateFromText(new ObfuscatedString(new long[]{5486055138143810847L, -3315380544730386050L,
                        -5425785696521692990L}).toString(), String.valueOf(e.getMessage()));
            }
        } finally {
            // On every exit, clearing active stops the SOCKS acceptor's loop, close() releases
            // everything, and the callback learns that the connection ended.
            active = false;
            close();
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    public final void stop() {
        // active is cleared before close(), so run's catch treats the errors that close() causes
        // as a deliberate stop.
        active = false;
        close();
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * The network changed: log in again on the next keep-alive pass.
     */
    public final void handleAction() {
        // Ignored while inactive, so a broadcast arriving after stop cannot trigger a login.
        if (active) {
            reconnect = true;
        }
    }

    public final void openSession() throws Exception {
        int type = settings.getTunnelType();
        String host = settings.getSshHost();
        String port = settings.getSshPort();
        String user = settings.getSshUser();
        // Type 8 takes host, port and user from the tunnel_* keys instead of the ssh_* keys; the
        // password comes from the same key for every type.
        if (type == 8) {
            host = settings.getTunnelHost();
            port = settings.getTunnelPort();
            user = settings.getTunnelUser();
        }
        // OpenVPNClient also keeps the account under these two keys (user, then password).
        if (user.isEmpty()) {
            user = settings.prefs.getString(new ObfuscatedString(new long[]{-6026487329907242307L, 7721599684389811961L}).toString(), "");
        }
        String password = settings.getSshKey();
        // An empty password falls back to a second stored key, as the user does above.
        if (password.isEmpty()) {
            password = settings.prefs.getString(new ObfuscatedString(new long[]{6364284419658818683L, 5871293333406200991L,
                    -2906186334382386848L}).toString(), "");
        }
        // VpnLogger.updateFromText keyword connectingStates[0]
        VpnLogger.updateFromText(new ObfuscatedString(new long[]{-2790330209183786126L, -6827462790190615072L}).toString(),
                "Connecting to " + host + ":" + port);

        // port is trimmed but must be numeric; otherwise NumberFormatException propagates and run
        // treats it as a failed connection.
        Session s = new JSch().getSession(user, host, Integer.parseInt(port.trim()));
        s.setPassword(password);
        s.setConfig("StrictHostKeyChecking", "no");
        s.setConfig("PreferredAuthentications", "password");
        String proxyHost = settings.getHostName();
        // The HTTP proxy is used only for types 2 and 5 and only when a proxy host is set;
        // otherwise JSch connects straight to host.
        if ((type == 2 || type == 5) && !proxyHost.isEmpty()) {
            s.setProxy(new PayloadProxy(proxyHost, Integer.parseInt(settings.getPortNumber().trim())));
        }
        // The connect timeout is 20 s. session is assigned only after a successful connect, so
        // after a failed new login it still points to the old, disconnected session.
        s.connect(20000);
        session = s;
        VpnLogger.logInfo("SSH login to " + host + ":" + port + " as " + user + " (" + s.getServerVersion() + ")");
        // VpnLogger.updateFromText keyword successStates[0]
        VpnLogger.updateFromText(new ObfuscatedString(new long[]{4613073360558971205L, 3064267932621621613L,
                4494311910241085072L}).toString(), "SSH connected to " + host + ":" + port);
    }

    private void registerReceiver() {
        actionReceiver = new ActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(new ObfuscatedString(new long[]{6198822929516989019L, 6416626699076200536L, -7040968672179457050L, 190512824952611392L}).toString());
        filter.addAction(new ObfuscatedString(new long[]{-6375291312523942121L, -4589563875251180823L, -778328990690530445L, 8629821156679225399L, 8082830189422296999L}).toString());
        // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Starts TunnelVpnService on the SOCKS port once consent exists (without it the service could
     * build no interface).
     */
    private void startTunnelService() {
        // prepare returns an Intent while consent is missing and null once it is granted; this
        // method never asks for consent itself.
        if (VpnService.prepare(context) != null) {
            VpnLogger.logInfo("No VPN consent: the tun interface is not started");
            return;
        }
        TunnelVpnSettings tunnelSettings = new TunnelVpnSettings();
        // Points the tun service at the local SOCKS server that startSocks listens with on
        // socksPort.
        tunnelSettings.server = "127.0.0.1:" + socksPort;
        tunnelSettings.dnsServer = "8.8.8.8";
        // Empty routes and allowedApps mean, per TunnelEngine.start, an IPv4 default route and
        // every app except this one.
        tunnelSettings.routes = new String[0];
        tunnelSettings.allowedApps = new String[0];
        tunnelSettings.excludedRoutes = new String[0];
        tunnelSettings.allowIpv4 = true;
        tunnelSettings.allowDns = true;
        tunnelSettings.notifyOnError = true;
        Intent intent = new Intent(context, TunnelVpnService.class);
        intent.putExtra(new ObfuscatedString(new long[]{3367821595505347212L, 822882964412960339L, -7110015865824599587L}).toString(), tunnelSettings);
        context.startService(intent);
        tunnelStarted = true;
    }

    /**
     * synchronized because stop() and run's finally can both call it. Each resource except the
     * session has its field reset, so a second call skips it.
     */
    private synchronized void close() {
        if (actionReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the exception is ignored so repeated calls pass.
                context.unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            actionReceiver = null;
        }
        if (tunnelStarted) {
            context.stopService(new Intent(context, TunnelVpnService.class));
            tunnelStarted = false;
        }
        if (launcher != null) {
            launcher.interrupt();
            launcher = null;
        }
        if (socksServer != null) {
            try {
                // Closing the server socket makes the acceptor's accept throw, which ends that
                // thread.
                socksServer.close();
            } catch (IOException ignored) {
            }
            socksServer = null;
        }
        Session s = session;
        if (s != null) {
            // session is not set to null, so the keep-alive loop and SOCKS workers still holding
            // it see a disconnected session.
            s.disconnect();
        }
    }

    // ── Local SOCKS5 server ──────────────────────────────────────────────────

    public final void startSocks() throws IOException {
        // Bound to loopback only, with a backlog of 50; if socksPort is taken, the IOException
        // aborts run.
        final ServerSocket server = new ServerSocket(socksPort, 50, InetAddress.getByName("127.0.0.1"));
        socksServer = server;
        Thread acceptor = new Thread(() -> {
            try {
                // active is checked only between accepts; a blocked accept ends when close()
                // closes server.
                while (active) {
                    final Socket client = server.accept();
                    // Each client gets its own daemon thread, so one slow connection never holds
                    // up accepting the others.
                    Thread worker = new Thread(() -> serveSocks(client));
                    worker.setDaemon(true);
                    worker.start();
                }
            } catch (IOException ignored) {
                // The server socket was closed by stop().
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * One SOCKS5 client: no authentication, CONNECT only; the target is opened as a direct-tcpip
     * channel of the SSH session and both directions are copied until either side closes.
     */
    private void serveSocks(Socket client) {
        ChannelDirectTCPIP channel = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // Greeting: version 5, then a method count whose bytes are read and ignored; the reply
            // 5,0 picks no authentication whatever the client offered.
            if (in.readUnsignedByte() != 5) {
                return;
            }
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            // Request header: version, command, reserved byte, address type.
            byte[] head = new byte[4];
            in.readFully(head);
            String host;
            // Address type 1 is IPv4, 3 is a length-prefixed name and 4 is IPv6; anything else
            // gets reply 8 (address type not supported).
            if (head[3] == 1) {
                byte[] addr = new byte[4];
                in.readFully(addr);
                host = InetAddress.getByAddress(addr).getHostAddress();
            } else if (head[3] == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, "US-ASCII");
            } else if (head[3] == 4) {
                byte[] addr = new byte[16];
                in.readFully(addr);
                host = InetAddress.getByAddress(addr).getHostAddress();
            } else {
                socksReply(out, 8);
                return;
            }
            // The port is read before the command is checked, so the whole request is consumed;
            // only command 1 (CONNECT) is served, and any other gets reply 7.
            int port = in.readUnsignedShort();
            if (head[1] != 1) {
                socksReply(out, 7);
                return;
            }
            // Uses whatever session is current at this moment, so requests made after a new login
            // run over the new session.
            channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
            channel.setHost(host);
            channel.setPort(port);
            InputStream remoteIn = channel.getInputStream();
            final OutputStream remoteOut = channel.getOutputStream();
            try {
                // A failed channel open gets reply 5 (connection refused), and finally closes the
                // client.
                channel.connect(20000);
            } catch (Exception e) {
                VpnLogger.logInfo("SOCKS " + host + ":" + port + " refused: " + e.getMessage());
                socksReply(out, 5);
                return;
            }
            socksReply(out, 0);
            final ChannelDirectTCPIP open = channel;
            // The client-to-server copy runs on its own daemon thread. When the client stops
            // sending, it disconnects the channel, which also ends the server-to-client copy
            // below.
            Thread upstream = new Thread(() -> {
                copy(in, remoteOut);
                open.disconnect();
            });
            upstream.setDaemon(true);
            upstream.start();
            // This thread copies server to client; when that ends, finally disconnects the channel
            // and closes the client, which ends the other copy too.
            copy(remoteIn, out);
        } catch (Exception ignored) {
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Ten bytes: version 5, the reply code, reserved 0, address type 1, four zero address bytes
     * and a zero port.
     */
    private static void socksReply(OutputStream out, int code) throws IOException {
        out.write(new byte[]{5, (byte) code, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[16384];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                // Flushing after each chunk keeps interactive traffic from waiting in a buffer.
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    // ── HTTP proxy path ──────────────────────────────────────────────────────

    /**
     * Reaches the SSH server through the HTTP proxy: the payload (an HTTP CONNECT request) goes
     * to the proxy, and the proxy's replies reach the SSH client through SocketPipe, which passes a
     * 200 reply on (the SSH client skips lines before the server's version line) and answers any
     * other one with its fixed reply.
     */
    public static final class PayloadProxy implements Proxy {

        public final String proxyHost;
        public final int proxyPort;
        public Socket remote;
        public Socket local;

        public PayloadProxy(String proxyHost, int proxyPort) {
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
        }

        @Override
        public void connect(SocketFactory socketFactory, String host, int port, int timeout) throws Exception {
            // Dials the proxy and sends a CONNECT for the SSH host and port, then builds a
            // loopback socket pair. JSch talks to local, and two SocketPipes move bytes between
            // its peer, inner, and remote.
            remote = new Socket();
            remote.connect(new InetSocketAddress(proxyHost, proxyPort), timeout);
            String target = host + ":" + port;
            // Example: host h and port 22 send "CONNECT h:22 HTTP/1.1", then "Host: h:22", then a
            // blank line.
            remote.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes("US-ASCII"));
            remote.getOutputStream().flush();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            Socket inner;
            // Port 0 picks a free port. The backlog is 1 because only the single connection from
            // local is accepted, and the listening socket closes right after.
            try (ServerSocket pair = new ServerSocket(0, 1, loopback)) {
                local = new Socket(loopback, pair.getLocalPort());
                inner = pair.accept();
            }
            // One pipe per direction, each started on its own; connect returns without waiting for
            // the proxy's reply, which reaches JSch through the remote-to-inner pipe.
            new SocketPipe(inner, remote, true, "16384", "16384").start();
            new SocketPipe(remote, inner, false, "16384", "16384").start();
        }

        @Override
        public InputStream getInputStream() {
            try {
                // Returns null if the stream cannot be had; JSch asks for it only after connect
                // has set local.
                return local.getInputStream();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public OutputStream getOutputStream() {
            try {
                return local.getOutputStream();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public Socket getSocket() {
            return local;
        }

        @Override
        public void close() {
            try {
                if (local != null) local.close();
                if (remote != null) remote.close();
            } catch (IOException ignored) {
            }
        }
    }
}
