/*
 * Stand-in for libv2ray.V2RayVPNServiceSupportsSet of the libv2ray gomobile AAR (native libgojni.so,
 * served by no registry): the callbacks the core makes into the app.
 */
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long setup(String conf);

    long prepare();

    long shutdown();

    boolean protect(long fd);

    long onEmitStatus(long code, String msg);
}
