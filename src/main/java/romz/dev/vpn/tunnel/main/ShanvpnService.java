/*
 * Runs the VPN as an Android foreground service: the first start command registers a
 * default-network callback, a local broadcast receiver for ACTION_STATUS and ACTION_NOTIFY, and
 * this object as a VpnLogger status listener. It then posts a starting notification and launches
 * ShanvpnTask on a new thread. Status changes reported by VpnLogger repost the notification
 * through showNotification, which keys each notification by its channel id's hash, so moving to
 * another channel replaces the previous one. onDestroy stops the tunnel under the service lock,
 * interrupts the worker thread and releases the registrations. onCreate must run first, since the
 * network helpers and the callback registrations all use the connectivity manager it sets.
 */
package romz.dev.vpn.tunnel.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.control.ShanvpnTask;

import app.vpn.status.StatusListener;
import app.vpn.status.VpnLogger;

import app.tunnel3.ConnectRunnable;
import app.tunnel3.NetworkUtils;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import ssh.SshClient;

import network.VpnNetworkCallback;

import romz.dev.vpn.activities.OpenVPNClient;
import romz.dev.vpn.activities.ServiceActionReceiver;
import romz.dev.vpn.utils.ConnectionStatus;

public class ShanvpnService extends Service implements StatusListener {

    /**
     * Log tag for the service's own lifecycle lines in logcat.
     */
    public static final String TAG;

    /**
     * Local broadcast action made of this class's full name plus a fixed suffix; statusReceiver is
     * registered for it together with ACTION_STATUS.
     */
    public static final String ACTION_NOTIFY;

    public static final String ACTION_STATUS;

    static {
        new ObfuscatedString(new long[]{-4323321026032915411L, 6205660508671586777L, -2672835139528260634L, -9112792071383117270L, -7284526579979769137L}).toString();
        new ObfuscatedString(new long[]{-8727363584593906001L, 1548872335025219164L, -5417910992229377859L}).toString();
        new ObfuscatedString(new long[]{7784472674702690920L, -5025784298685756298L, 5570983453332081234L}).toString();
        new ObfuscatedString(new long[]{7511789131683702118L, -7404910753198657129L, -7396363393021696750L}).toString();
        TAG = "ShanvpnService";
        ACTION_NOTIFY = ShanvpnService.class.getName() + new ObfuscatedString(new long[]{6727449565635757274L, -4871652586181579208L, 2109286270650357728L, -8146166228113941501L, -7393205047592619163L});
        ACTION_STATUS = ShanvpnService.class.getName() + new ObfuscatedString(new long[]{8131112109251987170L, -5332761466101885996L, -226291963482113427L, -5075629183935916404L});
    }

    public NotificationManager notificationManager;
    public Handler handler;
    public String lastNotificationTag;
    /**
     * Created in onCreate; showNotification reads one value from it to finish the notification
     * title.
     */
    public SshClient settingsReader;
    /**
     * onStatusChanged drops every status update while this is null, and onDestroy interrupts it
     * when a tunnel is being stopped.
     */
    public Thread vpnThread;
    /**
     * onDestroy reads and clears this under the service lock, so a later pass through the stop
     * sequence finds it null and skips it.
     */
    public ConnectRunnable tunnel;
    /** Set by the first start command once the network callback, receiver and listener are registered. */
    public boolean registered;
    /**
     * Registered as the default network callback on API 24 and later at the first start command,
     * and unregistered in onDestroy under the same version check.
     */
    public final VpnNetworkCallback networkCallback = new VpnNetworkCallback(this, 2);
    public final ServiceActionReceiver statusReceiver = new ServiceActionReceiver(this, 3);

    @Override
    public final void onCreate() {
        Log.i(TAG, new ObfuscatedString(new long[]{6024996910994504619L, 5093988374986424410L}).toString());
        super.onCreate();
        settingsReader = new SshClient(this);
        handler = new Handler();
        // Every network helper and both callback registrations dereference this manager, so it
        // must be set before any of them runs.
        connectivityManager = (ConnectivityManager) getSystemService(new ObfuscatedString(new long[]{8849499960399307884L, -4629661707064152497L, -939356727199990567L}).toString());

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(new ObfuscatedString(new long[]{7487449185643258376L, 8854767063800010218L, -7041213411692866361L}).toString());
        }
    }

    @Override
    public final void onDestroy() {
        Log.i(TAG, new ObfuscatedString(new long[]{6645465699082340843L, 3412022625081006117L, -7915104937164634157L}).toString());
        super.onDestroy();

        // Locking on the service instance serialises teardown with other code that synchronises on
        // it; the null check runs the stop, log and interrupt sequence once per tunnel.
        synchronized (this) {
            if (tunnel != null) {
                tunnel.stopService();
                // Records the network state at the moment the tunnel is stopped.
                logNetworkInfo();
                if (vpnThread != null) {
                    vpnThread.interrupt();
                    VpnLogger.logInfo(new ObfuscatedString(new long[]{-5498561159403407514L, -5172748147716405090L, 8291807681006566440L, -7164476215523946405L}).toString());
                }
                tunnel = null;
            }
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);

        // Same API 24 gate as the registration, so the callback is only unregistered on versions
        // where it could have been registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }

        VpnLogger.removeStatusListener(this);
    }

    @Override
    public final int onStartCommand(Intent intent, int startFlags, int startId) {
        Log.i(TAG, new ObfuscatedString(new long[]{6869560801348761514L, 7008553771216812391L, -5210256756472046043L}).toString());

        // Registrations run on the first start command only; onDestroy releases them.
        if (!registered) {
            // A started service can receive several start commands on one live instance; without
            // this flag the callback, receiver and listener would be added again on each one.
            registered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_STATUS);
            filter.addAction(ACTION_NOTIFY);
            LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);

            VpnLogger.addStatusListener(this);
        }

        // An intent with exactly this action returns right after the registrations, without
        // posting a notification or starting a task; a null intent falls through to the normal
        // start path.
        if (intent != null && new ObfuscatedString(new long[]{-2013252737506118432L, -1934514067640039313L, 716766574670246084L, 5689854932897027612L, -7188924135391943920L}).toString().equals(intent.getAction())) {
            return START_NOT_STICKY;
        }

        // The text comes from the resource id VpnLogger maps its current message to, so the first
        // notification reflects whatever state the logger already holds.
        String initialMessage = getString(VpnLogger.getStateResId(VpnLogger.currentMessage));
        showNotification(initialMessage, initialMessage, new ObfuscatedString(new long[]{111478079939780309L, 803291524681056560L, -3334056664448766396L}).toString(), ConnectionStatus.STARTING);
        // ShanvpnTask runs off the main thread with this service as its argument; START_NOT_STICKY
        // means the system does not recreate the service after killing it.
        new Thread(new ShanvpnTask(this, 0)).start();
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null lets clients start the service but not bind to it.
        return null;
    }

    @Override
    public final void onStatusChanged(String msg, String localizedMessage, ConnectionStatus connStatus) {
        if (vpnThread == null) return;

        String channelId = new ObfuscatedString(new long[]{-2859951683186460084L, -4664053104395057226L, -5945994349337978993L}).toString();
        // CONNECTED switches to a different channel id; because showNotification keys
        // notifications by the channel hash, this replaces the earlier notification rather than
        // adding a second one.
        if (connStatus == ConnectionStatus.CONNECTED) {
            channelId = new ObfuscatedString(new long[]{-1412090228017183999L, 8512959377519294168L, -3466826396828857113L}).toString();
        }

        // The msg and localizedMessage arguments are not used; the text is re-derived from
        // VpnLogger.currentMessage every time.
        String rawMessage = getString(VpnLogger.getStateResId(VpnLogger.currentMessage));
        showNotification(rawMessage, rawMessage, channelId, connStatus);
    }

    /**
     * Uses NotificationChannel, which exists only from API 26, and is called from showNotification
     * on that branch; creating a channel whose id already exists keeps that channel's original
     * importance, so repeating the call on every notification adds no channels.
     */
    public final void createNotificationChannels() {
        NotificationManager nm = (NotificationManager) getSystemService(new ObfuscatedString(new long[]{-2412660042851855743L, -6261997393421620072L, -4083090913518979891L}).toString());

        String name = getString(R.string.channel_name_background);
        // Minimum importance with lights off, then a low-importance channel with lights, then a
        // high-importance channel with vibration.
        NotificationChannel channel = new NotificationChannel(new ObfuscatedString(new long[]{-3912330366130877126L, 5154709635568983877L, -6229306487985223602L}).toString(), name, NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(getString(R.string.channel_description_background));
        channel.enableLights(false);
        nm.createNotificationChannel(channel);

        name = getString(R.string.channel_name_status);
        channel = new NotificationChannel(new ObfuscatedString(new long[]{-558089678620200803L, 973123325129423888L, -1178094819319641014L}).toString(), name, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.channel_description_status));
        channel.enableLights(true);
        nm.createNotificationChannel(channel);

        name = getString(R.string.channel_name_userreq);
        channel = new NotificationChannel(new ObfuscatedString(new long[]{-1701084427995897094L, 4482898453598877620L, 7713446628371923349L}).toString(), name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(getString(R.string.channel_description_userreq));
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
    }

    public ConnectivityManager connectivityManager;

    public final String getLocalIpAddress() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Checking connectivity first skips interface enumeration whenever there is no connected
        // or connecting network.
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            return new ObfuscatedString(new long[]{4551357813436567579L, -133423393172589300L, 6919296284839975974L}).toString();
        }

        ArrayMap sshIpsCache = NetworkUtils.cache;

        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = interfaces.nextElement();
                for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        return address.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            return new ObfuscatedString(new long[]{4737945922982422371L, 97048683892681018L, 5797920232409792213L, -8116223750942061304L}).toString();
        }
        return new ObfuscatedString(new long[]{-6532600681760832909L, -1766241509023024694L, 5050744716066500076L}).toString();
    }

    /**
     * Writes one line about the active network to VpnLogger: fixed text when there is none,
     * otherwise type name, detailed state, extra info and subtype name passed in that order to the
     * format string.
     */
    public final void logNetworkInfo() {

        String info = null;

        try {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null) {
                info = new ObfuscatedString(new long[]{-3044771754266254160L, -5231207523980992367L, 4904464728584572239L}).toString();
            } else {

                String subtypeName = netInfo.getSubtypeName();
                // Subtype and extra info get fixed fallback text instead of null before
                // formatting.
                if (subtypeName == null) {
                    subtypeName = new ObfuscatedString(new long[]{-2258425342548520513L}).toString();
                }

                String extraInfo = netInfo.getExtraInfo();
                if (extraInfo == null) {
                    extraInfo = new ObfuscatedString(new long[]{6069678670039813167L}).toString();
                }
                info = String.format(new ObfuscatedString(new long[]{-2473628318712779771L, 6508336421073231662L, 5361545716897878746L, 6436054215260374722L}).toString(), netInfo.getTypeName(),
                        netInfo.getDetailedState(), extraInfo, subtypeName);
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException from getActiveNetworkInfo, logs its
            // message instead; that message may be null.
            info = e.getMessage();
        }
        VpnLogger.logInfo(info);
    }

    /**
     * Builds and posts the ongoing service notification and makes it the foreground notification.
     * status picks the icon and the tap target, channel picks the priority and the notification
     * id, and tickerText is applied unless it is null or equals a fixed string.
     */
    public final void showNotification(String msg, String tickerText, String channel, ConnectionStatus status) {

        int icon;
        // Any status other than the first ConnectionStatus constant gets the connecting icon; only
        // that first constant can vibrate and gets the connected icon.
        if (status.ordinal() != 0) {
            icon = R.drawable.ic_connecting;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The preference defaults to true, so vibration is on when nothing has been stored.
            boolean vibrate_pref = prefs.getBoolean(new ObfuscatedString(new long[]{3135290267138704654L, -5440195609047657502L}).toString(), true);
            if (vibrate_pref) {
                Vibrator vibrator = (Vibrator) getSystemService(new ObfuscatedString(new long[]{5010334317801178860L, 1413033919971830366L}).toString());
                // Vibration is attempted only below API 26; on later versions the preference has
                // no effect here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    vibrator.vibrate(100);
                }
            }
            icon = R.drawable.ic_connected;
        }

        NotificationManager nm = (NotificationManager) getSystemService(new ObfuscatedString(new long[]{-7690680110056176758L, 4133552330392979712L, 5698553730085750104L}).toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
            new Notification.Builder(this, new ObfuscatedString(new long[]{-7262712399867395742L, -817660893930292162L, -4851292774231583052L}).toString());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            createNotificationChannels();
            new Notification.Builder(this, new ObfuscatedString(new long[]{-2803790254045943841L, -4376641297221668433L, -5520395904721850449L}).toString());
        } else {
            new Notification.Builder(this);
        }

        // The channel id for this builder is attached further down with setChannelId on API 26 and
        // later.
        Notification.Builder nbuilder = new Notification.Builder(this);

        // The title is a fixed prefix followed by a value read from settingsReader;
        // setOnlyAlertOnce stops sound and vibration when the same id is reposted, and setOngoing
        // keeps the user from swiping it away.
        nbuilder.setContentTitle(new ObfuscatedString(new long[]{2492585479128171515L, 2121178075830250139L, 2855772310329510069L, 5538406803680118355L}).toString() + settingsReader.getValue(new ObfuscatedString(new long[]{463890408232659969L, 5901085883767820315L, 1555314735059533594L}).toString()))

                .setOnlyAlertOnce(true)
                .setOngoing(true);

        {
            int actionFlags;
            // API 31 and later require a pending intent to declare its mutability, so
            // FLAG_IMMUTABLE is added there; FLAG_CANCEL_CURRENT replaces any earlier pending
            // intent matching the same request code and intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                actionFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                actionFlags = PendingIntent.FLAG_CANCEL_CURRENT;
            }

            {
                // Both buttons use request code 0; their different actions keep the two pending
                // intents distinct so neither cancels the other.
                Intent reconnectIntent = new Intent(this, MainReceiver.class);
                reconnectIntent.setAction(new ObfuscatedString(new long[]{7849081406660110918L, 5231519668902010893L, -369983881436408553L, -6218150217371365470L}).toString());
                nbuilder.addAction(R.drawable.ic_autorenew_black_24dp, getString(R.string.reconnect), PendingIntent.getBroadcast(this, 0, reconnectIntent, actionFlags));
            }

            {
                Intent stopIntent = new Intent(this, MainReceiver.class);
                stopIntent.setAction(new ObfuscatedString(new long[]{6808140970790004829L, -8506910394659233092L, -3909803065782533171L, 9010581450108110954L}).toString());
                nbuilder.addAction(R.drawable.ic_power_settings_new_black_24dp, getString(R.string.stop), PendingIntent.getBroadcast(this, 0, stopIntent, actionFlags));
            }
        }

        nbuilder.setCategory(new ObfuscatedString(new long[]{-8132600317856477812L, 6459837132675615320L}).toString());
        // Local-only notifications are not bridged to other connected devices.
        nbuilder.setLocalOnly(true);

        // Zero means default priority, and the reflective calls below are skipped. Two channels get
        // the minimum and maximum notification priorities.
        int priority = 0;

        // Channel ids are compared by exact string equality; any other id leaves priority at 0,
        // the default.
        if (channel.equals(new ObfuscatedString(new long[]{8471418095607959643L, 5850997453647733718L, 2121615520668149683L}).toString())) {
            priority = Notification.PRIORITY_MIN;
        } else if (channel.equals(new ObfuscatedString(new long[]{-1974045383933948833L, 8507112334309303770L, 5402098804699139603L}).toString())) {
            priority = Notification.PRIORITY_MAX;
        }
        nbuilder.setSmallIcon(icon);

        nbuilder.setContentText(msg);

        if (status == ConnectionStatus.WAITING_FOR_INPUT) {
            // Waiting for input: the tap opens the main screen.
            nbuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, OpenVPNClient.class), PendingIntent.FLAG_IMMUTABLE));
        } else {
            // Below API 31 the flag is 0, giving a mutable pending intent; REORDER_TO_FRONT brings
            // an existing OpenVPNClient instance forward instead of stacking a new one.
            int flag = PendingIntent.FLAG_IMMUTABLE;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                flag = 0;
            }
            Intent intent = new Intent(this, OpenVPNClient.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            nbuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, flag));
        }

        // Only a nonzero priority reaches the setters; if either lookup or call fails, the
        // exception is logged and the notification is still built and posted without that setting.
        if (priority != 0) {
            // Builder methods are looked up and invoked reflectively
            try {
                Method intSetter = nbuilder.getClass().getMethod(new ObfuscatedString(new long[]{6317495442779507695L, -3466557923063092095L, 6995573754813468201L}).toString(), int.class);
                intSetter.invoke(nbuilder, priority);

                Method booleanSetter = nbuilder.getClass().getMethod(new ObfuscatedString(new long[]{3924769418487607077L, -7250288583271191587L, 7557895787040815988L, 3909987726327831559L}).toString(), boolean.class);
                booleanSetter.invoke(nbuilder, true);
            } catch (NoSuchMethodException |
                     IllegalArgumentException |
                     InvocationTargetException |
                     IllegalAccessException e) {
                VpnLogger.logException(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the channel's importance, not the builder priority, governs how the
            // notification alerts.
            nbuilder.setChannelId(channel);
        }

        if (tickerText != null && !new ObfuscatedString(new long[]{7914086998114982283L}).toString().equals(tickerText)) {
            nbuilder.setTicker(tickerText);
        }

        Notification notification = nbuilder.build();

        // The channel id's hash serves as both the posted id and the foreground id, so reposting
        // on the same channel updates one notification; moving from channel A to B posts hash(B)
        // and then cancels hash(A).
        int notificationId = channel.hashCode();
        nm.notify(notificationId, notification);

        // Calling startForeground with the new id moves the foreground notification to the current
        // channel before the old notification is cancelled below.
        startForeground(notificationId, notification);
        String oldchannel = lastNotificationTag;
        if (oldchannel != null && !channel.equals(oldchannel)) {
            nm.cancel(oldchannel.hashCode());
        }

        // Remembered so the next call can cancel this channel's notification if it posts on a
        // different channel.
        lastNotificationTag = channel;
    }
}
