/*
 * Stand-in for libv2ray.V2RayPoint of the libv2ray gomobile AAR (native libgojni.so, served by no
 * registry). It carries no traffic: runLoop checks the config, marks the point running and makes
 * the callbacks a core makes on start (prepare, setup, onEmitStatus); stopLoop undoes that and
 * calls shutdown. measureDelay times a TCP connect to the domain name (host:port).
 */
package libv2ray;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class V2RayPoint {
    final V2RayVPNServiceSupportsSet callback;
    volatile boolean running;
    String configureFileContent = "";
    String domainName = "";

    V2RayPoint(V2RayVPNServiceSupportsSet callback) {
        this.callback = callback;
    }

    public boolean getIsRunning() {
        return running;
    }

    public void setConfigureFileContent(String content) {
        this.configureFileContent = content;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * Throws on a config that is not a JSON object, or when setup() returns non-zero (the point
     * is then not running).
     */
    public void runLoop(boolean prefIPv6) throws Exception {
        Libv2ray.testConfig(configureFileContent);
        running = true;
        callback.prepare();
        long result = callback.setup(configureFileContent);
        if (result != 0) {
            running = false;
            throw new Exception("setup failed: " + result);
        }
        callback.onEmitStatus(0, "Running");
    }

    public void stopLoop() throws Exception {
        running = false;
        callback.shutdown();
    }

    /**
     * Bytes counted for tag/direct since the last query; the stand-in carries none.
     */
    public long queryStats(String tag, String direct) {
        return 0;
    }

    /**
     * Milliseconds a TCP connect to the domain name takes.
     */
    public long measureDelay() throws Exception {
        int colon = domainName == null ? -1 : domainName.lastIndexOf(':');
        if (colon <= 0) {
            throw new Exception("domain name is not host:port: " + domainName);
        }
        String host = domainName.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        int port = Integer.parseInt(domainName.substring(colon + 1));
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
        }
        return System.currentTimeMillis() - start;
    }
}
