/*
 * Runs as a foreground service that shows the connection state in a notification and starts the
 * tunnel work. onCreate loads preferences, a main-looper handler and system services. The first
 * onStartCommand registers a default-network callback, a local broadcast receiver for ACTION_STOP
 * and ACTION_STATUS, and this object as a VpnLogger status listener. Unless the intent carries one
 * particular action, it then posts a STARTING notification and runs ServiceTask on a new thread.
 * onStatusChanged posts the notification again on each state change, and onDestroy stops the
 * process runner and connection, then undoes the registrations.
 */
package romz.dev.vpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tunnel2.ProcessRunner;
import app.tunnel2.VpnConnection;
import app.vpn.status.AppPreferences;
import app.vpn.status.ConnectionRegistry;
import app.vpn.status.StatusListener;
import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import network.VpnNetworkCallback;

import romz.dev.vpn.activities.OpenVPNClient;
import romz.dev.vpn.activities.ServiceActionReceiver;
import romz.dev.vpn.core.MainReceiver;
import romz.dev.vpn.utils.ConnectionStatus;

import vpn.ServiceTask;

public class SocksHttpService extends Service implements StatusListener {

    /**
     * Both action names are this class's name plus a suffix; onStartCommand registers
     * statusReceiver for exactly these two.
     */
    public static final String ACTION_STATUS;
    public static final String ACTION_STOP;
    public static final String TAG;
    public ConnectivityManager connectivityManager;
    public Handler mainHandler;
    /**
     * Created anew on every showNotification call, so no setting carries over between
     * notifications.
     */
    public NotificationCompat.Builder notificationBuilder = null;
    public NotificationManager notificationManager;
    /**
     * Channel id of the last notification shown; its hashCode is the id showNotification cancels
     * when the next call uses a different channel.
     */
    public String notificationTag;
    /** Set by the first start command once the network callback, receiver and listener are registered. */
    public boolean registered;

    /**
     * Registered as the default-network callback on API 24 and up by the first onStartCommand, and
     * unregistered under the same check in onDestroy.
     */
    public final VpnNetworkCallback networkCallback = new VpnNetworkCallback(this, 1);

    public AppPreferences settings;
    /**
     * Registered with LocalBroadcastManager for ACTION_STOP and ACTION_STATUS in onStartCommand
     * and unregistered in onDestroy.
     */
    public final ServiceActionReceiver statusReceiver = new ServiceActionReceiver(this, 2);

    /**
     * vpnConnection and vpnThread are not assigned in this class; onStatusChanged ignores states
     * while vpnThread is null, and onDestroy stops the connection and interrupts the thread.
     */
    public VpnConnection vpnConnection;
    /**
     * Created by startVpnProcess for tunnel type 8 and interrupted and cleared in onDestroy.
     */
    public ProcessRunner vpnProcess;
    public Thread vpnThread;

    static {
        new ObfuscatedString(new long[]{-8434066960315875380L, 8065719902789387575L, 7549752014766460855L,
                5274521616239240038L, 3077480584404027097L, -2026311466732172866L}).toString();
        new ObfuscatedString(new long[]{2975883737849102987L, 7396256071665234168L, -1751773587621951607L}).toString();
        new ObfuscatedString(new long[]{9105392541211063640L, 3771684981309654041L, 3962383777081497017L}).toString();
        new ObfuscatedString(new long[]{-5800162848090805943L, 7420729995812046400L, -2346986032536887800L}).toString();
        TAG = "SocksHttpService";
        ACTION_STATUS = SocksHttpService.class.getName() + new ObfuscatedString(new long[]{-8620252098157535262L, -5650225122671927790L,
                5634291485864389302L, -5751773167336851439L, 2479659347477761158L});
        ACTION_STOP = SocksHttpService.class.getName() + new ObfuscatedString(new long[]{3616327061278271260L, -7314993793106469416L,
                4614910565290729171L, 3754790230568360589L});
    }

    /**
     * Builds the tap action that opens the activity named by the component string. From API 31
     * FLAG_IMMUTABLE is set, because PendingIntents there must state their mutability; below that
     * the flags are 0. Request code 0 with an equal intent gives back the same PendingIntent on
     * repeated calls.
     */
    public static PendingIntent createMainActivityIntent(Context ctx) {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(ctx, new ObfuscatedString(
                new long[]{2438010995192310158L, -1024241780175191153L, 1720719369066219520L, 2577204818451605532L, -7497925403098874806L, -1453510177408376302L}).toString());
        intent.setComponent(componentName);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(ctx, 0, intent, flag);
    }

    @Override
    public final void onStatusChanged(String message, String detail, ConnectionStatus connectionStatus) {
        // States reported before vpnThread exists are dropped, so no notification is posted for
        // them.
        if (this.vpnThread == null) {
            return;
        }
        // One channel id is used for CONNECTED and another for every other state. The shown text
        // comes from VpnLogger.currentMessage, not from the message or detail arguments.
        String channelId = new ObfuscatedString(new long[]{-6004855559515198580L, 5648633809785547613L, 7353800806716664671L}).toString();
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            channelId = new ObfuscatedString(new long[]{-4727638073621271237L, 5953542188687076920L, 2526339440179470793L}).toString();
        }
        String text = getString(VpnLogger.getStateResId(VpnLogger.currentMessage));
        showNotification(text, text, channelId, connectionStatus);
    }

    /**
     * Walks interfaces and their addresses in the order NetworkInterface gives them and returns
     * the first address that is not loopback and is IPv4. Otherwise it returns one of three fixed
     * strings: one when no network is active or connecting, one when listing interfaces throws
     * SocketException, and one when no address qualifies.
     */
    public final String getLocalIpAddress() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return new ObfuscatedString(new long[]{3878981043425246935L, -6875016898004991207L, -448035738336737059L}).toString();
        }
        ArrayMap entries = ConnectionRegistry.entries;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        return address.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            return new ObfuscatedString(new long[]{-6198522508769314850L, -3536163908415339469L,
                    -3862413545087107631L, -5326151495563534579L}).toString();
        }

        return new ObfuscatedString(new long[]{-2271145450049415968L, -7319586857091534939L, -3769446490612923520L}).toString();
    }

    /**
     * Logs one line about the active network. Type name, detailed state, extra info and subtype
     * fill the format string in that order, and a fixed fallback replaces a null extra info or
     * subtype. A null active network logs a fixed message instead, and any exception logs its own
     * message.
     */
    public final void logNetworkInfo() {
        String msg;

        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                msg = new ObfuscatedString(new long[]{2703334653615754991L, 1732498942781784823L, 7927541226587952140L}).toString();
            } else {
                String subtypeName = activeNetworkInfo.getSubtypeName();
                if (subtypeName == null) {
                    subtypeName = new ObfuscatedString(new long[]{-8516037627784394559L}).toString();
                }
                String extraInfo = activeNetworkInfo.getExtraInfo();
                if (extraInfo == null) {
                    extraInfo = new ObfuscatedString(new long[]{-1240323802253552317L}).toString();
                }
                String format = new ObfuscatedString(new long[]{-3064951320613417801L, -2032064150819466702L, -6324138821603235669L, -4108752669750235292L}).toString();
                msg = String.format(format,
                        activeNetworkInfo.getTypeName(),
                        activeNetworkInfo.getDetailedState(),
                        extraInfo,
                        subtypeName
                );
            }
        } catch (Exception e) {
            msg = e.getMessage();
        }
        VpnLogger.logInfo(msg);
    }


    /**
     * Posts the status notification and makes it the foreground notification. On API 26 and up it
     * first creates three channels at min, low and high importance; creating a channel that
     * already exists only updates its name and description. The builder starts on one fixed
     * channel id and is switched to channelId on API 26 and up. The notification id is
     * channelId.hashCode(), so each channel holds one notification.
     */
    public final void showNotification(String content, String ticker, String channelId, ConnectionStatus state) {
        // The first ConnectionStatus constant (ordinal 0) gets the cloud icon; every other state
        // gets the connecting icon.
        int icon = state.ordinal() != 0 ? R.drawable.ic_connecting : R.drawable.ic_cloud_black_24dp;

        NotificationManager nm = (NotificationManager) getSystemService(new ObfuscatedString(new long[]{-3341691108013044858L, -3991677246782784531L, -4133249335909779257L}).toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager channelManager = (NotificationManager) getSystemService(new ObfuscatedString(new long[]{2860561134334723676L, -7357655127496855934L, 6580108210971422708L}).toString());
            String backgroundName = getString(R.string.channel_name_background);
            NotificationChannel backgroundChannel = new NotificationChannel(new ObfuscatedString(new long[]{48147074006440035L, 6404049301862194416L, -2609572360506651994L}).toString(), backgroundName, NotificationManager.IMPORTANCE_MIN);
            backgroundChannel.setDescription(getString(R.string.channel_description_background));
            backgroundChannel.enableLights(false);
            backgroundChannel.setShowBadge(false);
            channelManager.createNotificationChannel(backgroundChannel);
            String statusName = getString(R.string.channel_name_status);
            NotificationChannel statusChannel = new NotificationChannel(new ObfuscatedString(new long[]{-499919980646661677L, -6018162355695750641L, 4141774970701951176L}).toString(), statusName, NotificationManager.IMPORTANCE_LOW);
            statusChannel.setDescription(getString(R.string.channel_description_status));
            statusChannel.enableLights(true);
            statusChannel.setShowBadge(false);
            channelManager.createNotificationChannel(statusChannel);
            String userRequestName = getString(R.string.channel_name_userreq);
            NotificationChannel userRequestChannel = new NotificationChannel(new ObfuscatedString(new long[]{-1355546349252262968L, -6288185557960018655L, 3929158679985091721L}).toString(), userRequestName, NotificationManager.IMPORTANCE_HIGH);
            userRequestChannel.setDescription(getString(R.string.channel_description_userreq));
            userRequestChannel.enableVibration(true);
            userRequestChannel.setShowBadge(false);
            channelManager.createNotificationChannel(userRequestChannel);
        }
        String initialChannelId = new ObfuscatedString(new long[]{6673211999343882579L, -6917576739968869895L, 2379901793807823213L}).toString();
        this.notificationBuilder = new NotificationCompat.Builder(this, initialChannelId)
                .setContentTitle(getString(R.string.app))
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent before making a new one, so
        // each rebuild hands out fresh action intents.
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        // Both action intents use request code 0, but their actions differ; since the action takes
        // part in intent matching, they yield two separate PendingIntents for MainReceiver.
        Intent broadcastIntent1 = new Intent(this, MainReceiver.class);
        broadcastIntent1.setAction(new ObfuscatedString(new long[]{-5981269410670118855L, -2201068439492932978L, -2066209871659655737L, 3800970163938872516L}).toString());
        this.notificationBuilder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_launcher,
                        new ObfuscatedString(new long[]{3628101830403830200L, 6756000327770920792L, 2069986177163942617L}).toString(),
                        PendingIntent.getBroadcast(this, 0, broadcastIntent1, flag)
                ).build()
        );
        Intent broadcastIntent2 = new Intent(this, MainReceiver.class);
        broadcastIntent2.setAction(new ObfuscatedString(new long[]{-3092315905130358057L, -5964577305602066087L, 5866682844021403152L, 7709459203111145960L}).toString());
        this.notificationBuilder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_launcher,
                        new ObfuscatedString(new long[]{8687311314567699679L, -5548555941289907663L, 4100708334363695832L}).toString(),
                        PendingIntent.getBroadcast(this, 0, broadcastIntent2, flag)
                ).build()
        );

        this.notificationBuilder.setCategory(new ObfuscatedString(new long[]{-8547713586382624427L, 360064154362623786L}).toString());
        this.notificationBuilder.setLocalOnly(true);
        // Two channels get NotificationCompat.PRIORITY_MIN and PRIORITY_MAX. Any other channel keeps
        // the default 0.
        int priority;
        if (channelId.equals(new ObfuscatedString(new long[]{-3348548917290026330L, 7475649009993743064L, -1622885362347283456L}).toString())) {
            priority = NotificationCompat.PRIORITY_MIN;
        } else if (channelId.equals(new ObfuscatedString(new long[]{3376093366333316194L, -6407905147949118226L, -4174977226235163068L}).toString())) {
            priority = NotificationCompat.PRIORITY_MAX;
        } else {
            priority = 0;
        }
        this.notificationBuilder.setSmallIcon(icon);
        this.notificationBuilder.setContentText(content);
        if (state == ConnectionStatus.WAITING) {
            // In the waiting state the tap opens the main screen.
            this.notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, OpenVPNClient.class),
                    PendingIntent.FLAG_IMMUTABLE));

        } else {
            this.notificationBuilder.setContentIntent(createMainActivityIntent(this));
        }

        // Only a non-zero priority leads to these calls. A missing method or a failing call is
        // logged, and the notification is still built and shown.
        if (priority != 0) {
            // Priority is applied through reflection on the builder
            try {
                this.notificationBuilder.getClass()
                        .getMethod(new ObfuscatedString(new long[]{4157233450549111502L, 6381030877861230973L, -8245966282360883690L}).toString(), Integer.TYPE)
                        .invoke(this.notificationBuilder, priority);
                this.notificationBuilder.getClass()
                        .getMethod(new ObfuscatedString(new long[]{8862940529901138964L, -7079766996052216238L, 4857543588017843780L, -4730077281588382218L}).toString(), Boolean.TYPE)
                        .invoke(this.notificationBuilder, Boolean.TRUE);
            } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
                VpnLogger.logException(e);
            }
        }
        // Channels exist only from API 26, so older releases keep the builder without a channel
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.notificationBuilder.setChannelId(channelId);
        }
        // The ticker is set only when it is non-null and differs from a fixed string.
        if (!(ticker == null || ticker.equals(new ObfuscatedString(new long[]{2598706994417329410L}).toString()))) {
            this.notificationBuilder.setTicker(ticker);
        }
        Notification notification = this.notificationBuilder.build();
        // Example: moving from channel A to channel B posts under B.hashCode(), promotes that
        // notification with startForeground, and then cancels A.hashCode(). A repeat call on B
        // reuses the same id and replaces the notification in place.
        int notificationId = channelId.hashCode();
        nm.notify(notificationId, notification);
        // The same id and notification are used for notify and startForeground, so one
        // notification serves both roles.
        startForeground(notificationId, notification);
        String previousChannelId = this.notificationTag;
        if (!(previousChannelId == null || channelId.equals(previousChannelId))) {
            nm.cancel(this.notificationTag.hashCode());
        }
        this.notificationTag = channelId;
    }

    /**
     * Works only for tunnel type 8. It logs a line and stores true under a boolean preference key,
     * the same key onDestroy sets to false; apply() writes it asynchronously. It then gives a new
     * ProcessRunner this service as context and its own AppPreferences, keeps it in vpnProcess and
     * starts it.
     */
    public final void startVpnProcess() {
        if (this.settings.getTunnelType() != 8) {
            return;
        }
        VpnLogger.logInfo(new ObfuscatedString(new long[]{9177930376389854868L, -4136859998312429289L, 1983380532821242197L, -1089814217002273342L}).toString());
        String key = new ObfuscatedString(new long[]{-2127021606484909433L, 951895909301091229L, -8330421132199103752L}).toString();
        this.settings.editor.putBoolean(key, true).apply();
        ProcessRunner processRunner = new ProcessRunner();
        processRunner.context = this;
        processRunner.settings = new AppPreferences(this);
        this.vpnProcess = processRunner;
        processRunner.start();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public final void onCreate() {
        Log.i(TAG, new ObfuscatedString(new long[]{-8737236477941241951L, 7611777679478494394L}).toString());
        super.onCreate();
        // onCreate runs once per instance before any onStartCommand, so these fields are in place
        // before the registrations and notifications that read them.
        this.settings = new AppPreferences(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.connectivityManager = (ConnectivityManager) getSystemService(new ObfuscatedString(new long[]{-3558401421673386721L, -7871126367755485329L, -6147927776149066816L}).toString());
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) getSystemService(new ObfuscatedString(new long[]{-3977703607314669011L, 3613033207389431410L, -292741131990384947L}).toString());
        }
    }

    @Override
    public final void onDestroy() {
        Log.i(TAG, new ObfuscatedString(new long[]{-4687550831527518133L, -7426894471800958432L, 2249909624784374548L}).toString());
        super.onDestroy();
        // Teardown runs while holding this object's monitor. For tunnel type 8 the preference flag
        // is reset and the process runner is interrupted and cleared. Then, if a connection
        // exists, it is stopped and cleared, and its thread is interrupted.
        synchronized (this) {
            if (this.settings.getTunnelType() == 8) {
                String key = new ObfuscatedString(new long[]{-2127021606484909433L, 951895909301091229L, -8330421132199103752L}).toString();
                this.settings.editor.putBoolean(key, false).apply();
                ProcessRunner processRunner = this.vpnProcess;
                if (processRunner != null) {
                    processRunner.interrupt();
                    this.vpnProcess = null;
                    VpnLogger.logInfo(new ObfuscatedString(new long[]{-5794945904640824383L, -3801394641983524905L, 7974013366189855806L, -8506207770121290036L}).toString());
                }
            }
            VpnConnection connection = this.vpnConnection;
            if (connection != null) {
                // The connection is stopped before its thread is interrupted, and the network
                // state is logged between the two steps.
                connection.stop();
                logNetworkInfo();
                Thread thread = this.vpnThread;
                if (thread != null) {
                    thread.interrupt();
                    VpnLogger.logInfo(new ObfuscatedString(new long[]{8011979824238666130L, -2826500179942978019L, 8248953668798879892L, -7803505364497284265L}).toString());
                }
                this.vpnConnection = null;
            }
        }
        // These three calls undo the registrations made by the first onStartCommand.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.statusReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        }
        VpnLogger.removeStatusListener(this);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, new ObfuscatedString(new long[]{-6170847045563547501L, 192830197557790587L, -3815271308727680898L}).toString());
        // These registrations run on the first start command only (onDestroy releases them), before
        // the action check, so they happen even when the early return below is taken.
        if (!this.registered) {
            this.registered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // registerDefaultNetworkCallback exists only from API 24, hence the check; older
                // releases run without the callback.
                this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_STOP);
            intentFilter.addAction(ACTION_STATUS);
            LocalBroadcastManager.getInstance(this).registerReceiver(this.statusReceiver, intentFilter);
            VpnLogger.addStatusListener(this);
        }
        // A null intent skips this action check and takes the normal start path below.
        if (intent != null && new ObfuscatedString(new long[]{-4898096602639858384L, 7040440797200037533L, -5674634088466670697L, 2739244372967327766L, -7695264304851312143L, -5756044442031806454L}).toString().equals(intent.getAction())) {
            // START_NOT_STICKY: if the process is killed, the system does not recreate the
            // service until it is started again.
            return START_NOT_STICKY;
        }
        String text = getString(VpnLogger.getStateResId(VpnLogger.currentMessage));
        // showNotification calls startForeground here on the main thread, so the service is in the
        // foreground before the ServiceTask thread starts.
        showNotification(text, text, new ObfuscatedString(new long[]{-3635431270082068908L, -6091678446742410870L, -379951907523864865L}).toString(), ConnectionStatus.STARTING);
        // Each start command that passes the action check starts another ServiceTask thread.
        new Thread(new ServiceTask(this, 0)).start();
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Removing the app's task only logs; nothing is stopped here.
        Log.d(TAG, new ObfuscatedString(new long[]{8305891272457810316L, 799461352747197095L, -4131768503945167497L}).toString());
    }
}
