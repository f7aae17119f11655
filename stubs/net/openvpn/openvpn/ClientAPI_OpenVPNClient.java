/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_OpenVPNClient of the OpenVPN3 core's Java binding
 * (native libovpncli.so, served by no registry). eval_config_static really reads the profile text.
 * The session has no OpenVPN protocol: connect() resolves the first remote and, for tcp (or through
 * the given HTTP proxy), opens a TCP connection to it, then ends with an error saying so.
 *
 * Profile rules of this stand-in: `remote host [port] [proto]` lines, also inside <connection>
 * blocks (whose own `proto`/`port` apply to their remotes), default port/proto from `port`/`proto`
 * (else 1194/udp); meta values from `# OVPN_ACCESS_SERVER_KEY=value` or `setenv KEY value` lines
 * with KEY FRIENDLY_NAME, PROFILE, USERNAME (else empty); autologin = no auth-user-pass;
 * external PKI = a cert without a key; private key password = an inline key marked ENCRYPTED;
 * password save = no auth-nocache; `static-challenge "text" 0|1`. Empty content or no remote is
 * an error.
 */
package net.openvpn.openvpn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ClientAPI_OpenVPNClient {
    ClientAPI_Config config;
    ClientAPI_EvalConfig evalConfig;
    ClientAPI_ProvideCreds creds;
    volatile ClientAPI_ConnectionInfo info = new ClientAPI_ConnectionInfo();
    volatile boolean running;
    volatile boolean stopped;
    volatile Socket socket;

    public ClientAPI_OpenVPNClient() {
    }

    public static ClientAPI_EvalConfig eval_config_static(ClientAPI_Config config) {
        ClientAPI_EvalConfig eval = new ClientAPI_EvalConfig();
        String content = config == null ? null : config.content;
        if (content == null || content.trim().isEmpty()) {
            eval.error = true;
            eval.message = "profile is empty";
            return eval;
        }
        String defaultProto = "udp";
        String defaultPort = "1194";
        // each remote: host, port (null = default), proto (null = default)
        List<String[]> remotes = new ArrayList<>();
        HashMap<String, String> meta = new HashMap<>();
        boolean authUserPass = false;
        boolean authNocache = false;
        boolean hasCert = false;
        boolean hasKey = false;
        boolean keyEncrypted = false;
        String block = null;
        int blockStart = 0;
        String blockProto = null;
        String blockPort = null;
        for (String raw : content.split("\r?\n|\r")) {
            String line = raw.trim();
            if (block != null && !block.equals("connection")) {
                if (line.equalsIgnoreCase("</" + block + ">")) {
                    block = null;
                } else if (block.equals("key") && line.contains("ENCRYPTED")) {
                    keyEncrypted = true;
                }
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1).trim().toLowerCase(Locale.ROOT);
                if (tag.equals("/connection")) {
                    for (int i = blockStart; i < remotes.size(); i++) {
                        String[] r = remotes.get(i);
                        if (r[1] == null) r[1] = blockPort;
                        if (r[2] == null) r[2] = blockProto;
                    }
                    block = null;
                } else if (!tag.startsWith("/")) {
                    block = tag;
                    if (tag.equals("connection")) {
                        blockStart = remotes.size();
                        blockProto = null;
                        blockPort = null;
                    } else if (tag.equals("cert")) {
                        hasCert = true;
                    } else if (tag.equals("key")) {
                        hasKey = true;
                    } else if (tag.equals("pkcs12")) {
                        hasCert = true;
                        hasKey = true;
                    } else if (tag.equals("auth-user-pass")) {
                        authUserPass = true;
                    }
                }
                continue;
            }
            if (line.startsWith("#")) {
                String comment = line.substring(1).trim();
                int eq = comment.indexOf('=');
                if (comment.startsWith("OVPN_ACCESS_SERVER_") && eq > 0) {
                    meta.put(comment.substring("OVPN_ACCESS_SERVER_".length(), eq), comment.substring(eq + 1).trim());
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith(";")) {
                continue;
            }
            List<String> t = tokenize(line);
            String name = t.get(0).toLowerCase(Locale.ROOT);
            boolean inConnection = "connection".equals(block);
            switch (name) {
                case "remote":
                    if (t.size() >= 2) {
                        remotes.add(new String[]{t.get(1), t.size() > 2 ? t.get(2) : null, t.size() > 3 ? t.get(3) : null});
                    }
                    break;
                case "proto":
                    if (t.size() >= 2) {
                        if (inConnection) blockProto = t.get(1);
                        else defaultProto = t.get(1);
                    }
                    break;
                case "port":
                    if (t.size() >= 2) {
                        if (inConnection) blockPort = t.get(1);
                        else defaultPort = t.get(1);
                    }
                    break;
                case "auth-user-pass":
                    authUserPass = true;
                    break;
                case "auth-nocache":
                    authNocache = true;
                    break;
                case "cert":
                    hasCert = true;
                    break;
                case "key":
                    hasKey = true;
                    break;
                case "pkcs12":
                    hasCert = true;
                    hasKey = true;
                    break;
                case "static-challenge":
                    if (t.size() >= 2) {
                        eval.staticChallenge = t.get(1);
                        eval.staticChallengeEcho = t.size() > 2 && t.get(2).equals("1");
                    }
                    break;
                case "setenv":
                    if (t.size() >= 3) {
                        meta.put(t.get(1).toUpperCase(Locale.ROOT), String.join(" ", t.subList(2, t.size())));
                    }
                    break;
                default:
                    break;
            }
        }
        if (remotes.isEmpty()) {
            eval.error = true;
            eval.message = "profile has no remote";
            return eval;
        }
        for (String[] r : remotes) {
            if (r[1] == null) r[1] = defaultPort;
            if (r[2] == null) r[2] = defaultProto;
            r[2] = r[2].toLowerCase(Locale.ROOT).startsWith("tcp") ? "tcp" : "udp";
            ClientAPI_ServerEntry entry = new ClientAPI_ServerEntry();
            entry.server = r[0];
            eval.serverList.entries.add(entry);
        }
        eval.remoteHost = remotes.get(0)[0];
        eval.remotePort = remotes.get(0)[1];
        eval.remoteProto = remotes.get(0)[2];
        eval.friendlyName = meta.getOrDefault("FRIENDLY_NAME", "");
        eval.profileName = meta.getOrDefault("PROFILE", "");
        eval.userlockedUsername = meta.getOrDefault("USERNAME", "");
        eval.autologin = !authUserPass;
        eval.externalPki = hasCert && !hasKey;
        eval.privateKeyPasswordRequired = keyEncrypted;
        eval.allowPasswordSave = !authNocache;
        return eval;
    }

    // splits a directive into words; "double quoted" words may hold spaces
    static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        boolean inToken = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                inToken = true;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (inToken) {
                    tokens.add(sb.toString());
                    sb.setLength(0);
                    inToken = false;
                }
            } else {
                sb.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            tokens.add(sb.toString());
        }
        return tokens;
    }

    public ClientAPI_EvalConfig eval_config(ClientAPI_Config config) {
        this.config = config;
        this.evalConfig = eval_config_static(config);
        return evalConfig;
    }

    public void provide_creds(ClientAPI_ProvideCreds creds) {
        this.creds = creds;
    }

    /**
     * Runs one session in the calling thread and returns how it ended.
     */
    public ClientAPI_Status connect() {
        stopped = false;
        ClientAPI_EvalConfig eval = evalConfig;
        if (eval == null && config != null) {
            eval = evalConfig = eval_config_static(config);
        }
        if (eval == null || eval.error) {
            return new ClientAPI_Status(true, eval == null ? "no profile given" : eval.message);
        }
        ClientAPI_ConnectionInfo ci = new ClientAPI_ConnectionInfo();
        String override = config == null ? null : config.serverOverride;
        ci.serverHost = override != null && !override.isEmpty() ? override : eval.remoteHost;
        ci.serverPort = eval.remotePort;
        ci.serverProto = eval.remoteProto;
        if (creds != null && creds.username != null) {
            ci.user = creds.username;
        }
        info = ci;
        boolean viaProxy = config != null && config.proxyHost != null && !config.proxyHost.isEmpty();
        String host = viaProxy ? config.proxyHost : ci.serverHost;
        String portText = viaProxy ? config.proxyPort : ci.serverPort;
        running = true;
        try {
            int port;
            try {
                port = Integer.parseInt(portText == null ? "" : portText.trim());
            } catch (NumberFormatException e) {
                return fail("bad port: " + portText);
            }
            event(new ClientAPI_Event("RESOLVE", host, false, false));
            InetAddress address;
            try {
                address = InetAddress.getByName(host);
            } catch (IOException e) {
                return fail("cannot resolve " + host + ": " + e.getMessage());
            }
            if (!viaProxy) {
                ci.serverIp = address.getHostAddress();
            }
            if (stopped) {
                return end(new ClientAPI_Status(false, ""));
            }
            if (viaProxy || eval.remoteProto.equals("tcp")) {
                event(new ClientAPI_Event("WAIT", address.getHostAddress() + ":" + port, false, false));
                Socket s = new Socket();
                socket = s;
                try {
                    s.connect(new InetSocketAddress(address, port), 5000);
                    event(new ClientAPI_Event("TCP_CONNECT", address.getHostAddress() + ":" + port, false, false));
                } catch (IOException e) {
                    return fail("cannot connect to " + address.getHostAddress() + ":" + port + ": " + e.getMessage());
                } finally {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    socket = null;
                }
            } else {
                event(new ClientAPI_Event("WAIT", "udp " + address.getHostAddress() + ":" + port + " (the stand-in core sends no packets)", false, false));
            }
            if (stopped) {
                return end(new ClientAPI_Status(false, ""));
            }
            String message = "the OpenVPN core here is a stand-in without the OpenVPN protocol: no tunnel to "
                    + ci.serverHost + ":" + ci.serverPort + " (" + ci.serverProto + ") was made";
            log(new ClientAPI_LogInfo(message));
            return end(new ClientAPI_Status(true, message));
        } finally {
            running = false;
        }
    }

    ClientAPI_Status fail(String message) {
        if (stopped) {
            return end(new ClientAPI_Status(false, ""));
        }
        event(new ClientAPI_Event("TRANSPORT_ERROR", message, true, true));
        return end(new ClientAPI_Status(true, message));
    }

    ClientAPI_Status end(ClientAPI_Status status) {
        event(new ClientAPI_Event("DISCONNECTED", "", false, false));
        return status;
    }

    public void stop() {
        stopped = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void pause(String reason) {
        // Here pause only emits a PAUSE event while a session runs; the OpenVPN 3 client holds its
        // tunnel until resume.
        if (running) {
            event(new ClientAPI_Event("PAUSE", reason == null ? "" : reason, false, false));
        }
    }

    public void resume() {
        if (running) {
            event(new ClientAPI_Event("RESUME", "", false, false));
        }
    }

    public void reconnect(int seconds) {
        // Only emits RECONNECTING with the delay as text; no new connection is started, unlike the
        // OpenVPN 3 client.
        if (running) {
            event(new ClientAPI_Event("RECONNECTING", String.valueOf(seconds), false, false));
        }
    }

    public ClientAPI_ConnectionInfo connection_info() {
        ClientAPI_ConnectionInfo ci = info;
        ClientAPI_ConnectionInfo copy = new ClientAPI_ConnectionInfo();
        copy.vpnIp4 = ci.vpnIp4;
        copy.vpnIp6 = ci.vpnIp6;
        copy.user = ci.user;
        copy.clientIp = ci.clientIp;
        copy.serverHost = ci.serverHost;
        copy.serverIp = ci.serverIp;
        copy.serverPort = ci.serverPort;
        copy.serverProto = ci.serverProto;
        return copy;
    }

    public ClientAPI_TransportStats transport_stats() {
        // nothing is ever carried
        return new ClientAPI_TransportStats();
    }

    // called for each event and log line of a session; OpenVPNClientThread passes them on
    public void event(ClientAPI_Event event) {
    }

    public void log(ClientAPI_LogInfo logInfo) {
    }

    public static String platform() {
        return "Java stand-in core on " + System.getProperty("os.name", "") + " " + System.getProperty("os.arch", "");
    }
}
