/*
 * Stand-in for libv2ray.Libv2ray of the libv2ray gomobile AAR (native libgojni.so, served by no
 * registry). It has no V2Ray core: initV2Env has nothing to set up, testConfig checks that the config
 * is a JSON object.
 */
package libv2ray;

import org.json.JSONObject;

public abstract class Libv2ray {
    public static V2RayPoint newV2RayPoint(V2RayVPNServiceSupportsSet callback, boolean adns) {
        return new V2RayPoint(callback);
    }

    public static void initV2Env(String envPath) {
    }

    public static void testConfig(String json) throws Exception {
        if (json == null || json.trim().isEmpty()) {
            throw new Exception("config is empty");
        }
        // throws org.json.JSONException (an Exception) on text that is not a JSON object
        new JSONObject(json);
    }
}
