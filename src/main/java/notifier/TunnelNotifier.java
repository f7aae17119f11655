/*
 * Builds Intents for LifeV2Service and starts the service with them. start fills ConnectionParams
 * from preferences and then overrides them from the V2Ray config JSON. stop and refresh send only
 * an action. All three go through send, which puts the action and the optional params under fixed
 * extra keys. The constructor keeps the application context and stores itself in the static
 * instance, because refresh is the only instance method.
 */
package notifier;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.panda912.muddy.ObfuscatedString;

import org.json.JSONException;
import org.json.JSONObject;

import app.vpn.status.AppPreferences;
import control.ServiceAction;
import core.ConnectionParams;
import romz.dev.vpn.tunnel.main.LifeV2Service;

/**
 * Starts, stops and restarts the V2Ray VPN service (LifeV2Service) with the action and parameter
 * extras it reads.
 */
public class TunnelNotifier {
    /**
     * Holds the most recently constructed notifier; each constructor call replaces it.
     */
    public static TunnelNotifier instance;
    public final Context context;

    public TunnelNotifier(Context context) {
        // instance is static, so the application context is kept instead of the caller's context;
        // this way an Activity passed in is not held after it closes.
        this.context = context.getApplicationContext();
        instance = this;
    }

    /**
     * Starts a connection with the given V2Ray JSON config. The server address and port and the
     * local SOCKS port come from the config (first outbound server, first inbound); where the
     * config does not name them, the server settings and port 10808 are used.
     */
    public static void start(Context context, String remark, String config) {
        AppPreferences settings = new AppPreferences(context);
        ConnectionParams params = new ConnectionParams();
        params.sessionName = remark;
        params.config = config;
        params.reportTraffic = true;
        params.address = settings.getServer();
        params.port = settings.getPort();
        params.localPort = 10808;
        try {
            JSONObject json = new JSONObject(config);
            // Only the first outbound and its first vnext or servers entry are read. For example,
            // settings.vnext[0] = {address:"a", port:443} gives address a and port 443.
            JSONObject outbound = json.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
            JSONObject server = (outbound.has("vnext") ? outbound.getJSONArray("vnext")
                    : outbound.getJSONArray("servers")).getJSONObject(0);
            params.address = server.getString("address");
            params.port = server.getInt("port");
            // If a later lookup throws, the fields already assigned keep the config's values and
            // the rest keep the defaults above.
            params.localPort = json.getJSONArray("inbounds").getJSONObject(0).getInt("port");
        } catch (JSONException e) {
            // Keeps the values above; a config that is not JSON is reported by the service's
            // config test.
        }
        send(context, ServiceAction.START, params);
    }

    public static void stop(Context context) {
        send(context, ServiceAction.STOP, null);
    }

    /**
     * Stops the connection and removes its notification (V2RayManager posts it with id 1).
     */
    public static void cancel(Context context) {
        stop(context);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    public void refresh() {
        send(context, ServiceAction.RESTART, null);
    }

    public static void send(Context context, ServiceAction action, ConnectionParams params) {
        Intent intent = new Intent(context, LifeV2Service.class);
        intent.putExtra(new ObfuscatedString(new long[]{-5859445219975226998L,
                -3678491110469226338L}).toString(), action);
        // stop and restart pass null, so the service gets no params extra for them.
        if (params != null) {
            intent.putExtra(new ObfuscatedString(new long[]{7234859250948440592L,
                    -2640859018767927727L, -9066637463741245521L}).toString(), params);
        }
        context.startService(intent);
    }
}
