/*
 * Drives the main screen of a VPN client that can start several tunnel kinds. It fills a server
 * spinner and a network spinner from JSON arrays supplied by OpenVPNClientBase and copies the
 * chosen entries into AppPreferences. On the connect button it picks a launch path from the
 * network entry's numeric type: 7, 9, 8, an SSH mode flag, 6, or the injector service by default.
 * Service events reach handleEvent through event, post_bind and the status listener, and
 * handleEvent rebuilds the OpenVPN profile form through updateUi before painting status text,
 * colours, progress and traffic stats. Auto-connect for a profile named in the launching intent
 * depends on call order: onStart and post_bind each set one bit of startFlags,
 * handlePendingProfile acts only once both are set, and currentState then carries the attempt
 * through the VPN consent result in onActivityResult.
 */
package romz.dev.vpn.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import config.ConfigEntry;
import config.ConfigFile;
import config.ConfigParser;
import app.tunnel.TunnelCallback;
import app.ui.drawer.CarrierSpinnerAdapter;
import app.ui.drawer.ServerListAdapter;
import flip.FlipEndListener;
import flip.RotationUpdateListener;
import flip.ShareItem;
import flip.TranslationUpdateListener;
import ssh.SshClient;
import app.vpn.status.AppPreferences;
import app.vpn.status.ConnectionRegistry;
import app.vpn.status.StatusListener;
import app.vpn.status.TrafficMonitorHolder;
import status.UncaughtHandler;
import app.vpn.status.VpnLogger;
import updater.ProfileSelectionListener;
import updater.UpdateCheckTask;
import vpn.ConfigList;
import vpn.ConnectionStats;
import vpn.DynamicChallenge;
import vpn.ProfileConfig;
import vpn.ServerEntry;
import vpn.StaticChallenge;
import vpn.VpnEventListener;
import vpn.VpnState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import me.wangyuwei.flipshare.FlipShareView;

import net.openvpn.openvpn.ClientAPI_ConnectionInfo;
import net.openvpn.openvpn.JellyBeanHack;
import net.openvpn.openvpn.PasswordUtil;
import net.openvpn.openvpn.PrefUtil;
import net.openvpn.openvpn.ProxyList;
import net.openvpn.openvpn.SpinUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import romz.dev.vpn.service.InjectorService;
import romz.dev.vpn.service.OpenVPNService;
import romz.dev.vpn.service.SocksHttpService;
import romz.dev.vpn.tunnel.main.ShanVpn;
import romz.dev.vpn.logger.LogActivity;
import romz.dev.vpn.utils.ConnectionStatus;
import romz.dev.vpn.view.CircleProgressBar;

/**
 * The activity registers itself directly as listener for buttons, spinners, the details box, text
 * fields, radio group and navigation. onCheckedChanged, onEditorAction, onNavigationItemSelected
 * and onNothingSelected have empty bodies, so radio changes are handled by the ServerTypeListener
 * attached in onCreate.
 */
public class OpenVPNClient extends OpenVPNClientBase implements StatusListener, ProfileSelectionListener,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener, BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Preference key for the saved account username. Together with passwordPrefKey it is read by
     * fetchServerConfig and onClick, written in onClick and overwritten by clearSavedCredentials.
     * All four keys get their values in the static initializer.
     */
    public static final String usernamePrefKey;
    public static final String passwordPrefKey;
    /**
     * Key for the label of the server spinner entry last chosen. onItemSelected writes it, and
     * findSelectedProfileIndex matches it against serverNames to restore the spinner position.
     */
    public static final String profilePrefKey;
    /**
     * Key for the name of the chosen network entry. findSelectedServer compares each networkList
     * entry's name with the value stored here.
     */
    public static final String serverPrefKey;
    public static final String TAG = "OpenVPNClient";
    /**
     * prefUtil, passwordUtil, prefs and prefsEditor all sit on the default shared preferences set
     * up in onCreate. prefUtil keeps per-profile form values and flags, and passwordUtil keeps
     * saved secrets per profile.
     */
    public PrefUtil prefUtil;
    public SharedPreferences prefs;
    public ImageButton profileEditButton;
    public SharedPreferences.Editor prefsEditor;
    public View profileGroup;
    public LinearLayout sshModLayout;
    public Spinner profileSpinner;
    public LinearLayout v2rayModLayout;
    public ProgressBar progressBar;
    public ImageButton proxyEditButton;
    public View proxyGroup;
    /**
     * A separate private preferences file opened in onCreate, distinct from the default
     * preferences behind prefs.
     */
    public SharedPreferences sharedPrefs;
    public Spinner proxySpinner;
    public PasswordUtil passwordUtil;
    public EditText responseEdit;
    public View serverGroup;
    public Spinner serverSpinner;
    public View stats_expansion_group;
    public ImageView statusIcon;
    public TextView statusText;
    /**
     * Built in onCreate as parallel arrays in the same order: challenge group with response field,
     * password, private-key password, username. Index i of one array belongs with index i of the
     * other.
     */
    public View[] groupViews;
    public TextView[] editTexts;
    public EditText usernameEdit;
    public View usernameGroup;
    public AppPreferences settings;
    /**
     * Gates showMessageDialog. It is false during the automatic update check in onCreate, so an
     * up-to-date result stays silent. The manual update actions set it true so the user sees the
     * answer.
     */
    public boolean showMessages;
    /**
     * Name of a profile waiting to be connected, set by handlePendingProfile. updateUi takes it
     * once while the connection is inactive and clears it. onClick clears it too, so a manual
     * action cancels the wait.
     */
    public String pendingProfile;
    /**
     * Network entries from getNetworksArray followed by getSSLNetworks, in that order, backing
     * networkAdapter. Spinner positions saved in preferences index into this merged order.
     */
    public ArrayList<JSONObject> networkList;
    public View buttonGroup;
    public CarrierSpinnerAdapter networkAdapter;
    public TextView bytesInText;
    public ServerListAdapter serverAdapter;
    public TextView bytesOutText;
    /**
     * Labels for the server spinner. Position 0 always holds a fixed first entry, so server i of
     * the JSON array sits at position i + 1 and onItemSelected subtracts one.
     */
    public ArrayList<String> serverNames;
    public TextView challengeText;
    /**
     * Index into the server array, picked at random when the first spinner entry is chosen.
     * updateUi and getSelectedProfileName use it to resolve the profile when the spinner label
     * contains the marker text.
     */
    public int selectedServerIndex;
    public View connDetailsGroup;
    public Button addTimeButton;
    public Button connectButton;
    public Spinner networkSpinner;
    public Button disconnectButton;
    public TextView selectedTunnelText;
    public Button startButton;
    public Handler handler;
    public View crGroup;
    public Chronometer udpChronometer;
    public TextView detailsMoreLessText;
    public ActivityResultLauncher<String> launcher;
    public SshClient tunnelHelper;
    public AdView bannerAdView;
    public TextView durationText;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public View infoGroup;
    public long elapsedOffset;
    public AlertDialog activeDialog;
    public TextView lastPacketText;
    public TextView timeCountText;
    public ScrollView scrollView;
    /**
     * Countdown state. remainingTime is in milliseconds and grows in onResume by the saved amount,
     * and totalTime records the total at that moment. countdownStarted stops a second timer from
     * being started.
     */
    public CountDownTimer countdownTimer;
    public EditText passwordEdit;
    public boolean countdownStarted;
    public View passwordGroup;
    public long remainingTime;
    public CheckBox passwordSaveCheckBox;
    public long totalTime;
    public EditText pkPasswordEdit;
    /**
     * Becomes true after the first onResume, so the saved remaining time is added only once per
     * activity instance; without it every resume would add it again.
     */
    public boolean resumedOnce;
    public boolean updateCheckDone;
    public Timer trafficTimer;
    public View pkPasswordGroup;
    public RequestQueue requestQueue;
    public CheckBox pkPasswordSaveCheckBox;
    public View postImportHelpGroup;
    public AppUpdateManager appUpdateManager;
    /**
     * Auto-connect state machine. currentState moves from IDLE to AUTO_CONNECT in updateUi, to
     * AUTO_CONNECT_RETRY in onStart, and back to IDLE on any click or after a connection.
     * pendingState becomes WARNING_SHOWN while a warning dialog from handleEvent is open.
     */
    public ConnectionState pendingState;
    /**
     * The chained assignment sets pendingState first and then copies the same IDLE value into
     * currentState, so both start equal.
     */
    public ConnectionState currentState = pendingState = ConnectionState.IDLE;
    /**
     * The active flag seen by the previous updateUi call. A change in it forces the form to be
     * rebuilt even without the reset flag bit.
     */
    public boolean previousActive = false;
    /**
     * Bit 1 is set in post_bind and bit 2 in onStart. handlePendingProfile does nothing until both
     * bits, mask 3, are present, whichever of the two calls comes first.
     */
    public int startFlags = 0;
    /**
     * refreshTask is posted one second after the form turns active. It is removed when the form
     * turns inactive, in onStop and in onDestroy, so it only runs while a connection is shown.
     */
    public final Handler uiHandler = new Handler();
    public final PeriodicStatusRunnable refreshTask = new PeriodicStatusRunnable(this, 0);
    /**
     * updateUi schedules timerTask for the moment a dynamic challenge expires. onClick,
     * onItemSelected, updateUi and requestVpnPermission cancel it before they change the form.
     */
    public final Handler timerHandler = new Handler();
    public final PeriodicStatusRunnable timerTask = new PeriodicStatusRunnable(this, 1);
    public boolean isAnimationRunning = false;
    /**
     * One-slot holder for the last account-check request queued by fetchServerConfig; each new
     * call replaces it.
     */
    public final StringRequest[] activeRequest = new StringRequest[1];
    /**
     * Registered with LocalBroadcastManager for two actions near the end of onCreate and
     * unregistered in onDestroy, so it only hears broadcasts sent inside this app while the
     * activity exists.
     */
    public final ServiceActionReceiver vpnReceiver = new ServiceActionReceiver(this, 0);
    /**
     * Registered on appUpdateManager in onCreate and again in onResume, and unregistered in
     * onStop.
     */
    public final InstallUpdateListener updateListener = new InstallUpdateListener(this);

    static {
        new ObfuscatedString(new long[]{5105634546022756018L, -2998647806439481316L, -8440606780089916426L}).toString();
        new ObfuscatedString(new long[]{-4055092675595700575L, 6272960134487373537L, -8108886967231253187L,
                -5988807829434594193L, 558570647910426930L, -5078041425094128849L}).toString();
        new ObfuscatedString(new long[]{2995282888162176849L, 1548524797854675229L, 5608254286967281204L}).toString();
        new ObfuscatedString(new long[]{8918406644263440850L, 4144631783659532661L, 1667357698587347042L}).toString();
        new ObfuscatedString(new long[]{7532844668789477132L, 5519600792316572746L, 3399468968022604032L,
                -215601113937157362L, 6332483121962372383L}).toString();
        new ObfuscatedString(new long[]{-412011604230683188L, 6560018713460818957L, -727125195288842195L}).toString();
        new ObfuscatedString(new long[]{-5911905841588682887L, 4524955978013649381L}).toString();
        new ObfuscatedString(new long[]{-3906160099835794605L, 3396083526170225357L}).toString();
        // The key values are computed once, when the class loads. Stored preferences are found
        // only by these exact strings, so changing one orphans whatever earlier runs saved under
        // it.
        usernamePrefKey = new ObfuscatedString(new long[]{8530537844194887860L, -5416281528818994649L, -7240433751784931117L})
                .toString();
        passwordPrefKey = new ObfuscatedString(new long[]{2178185070862883854L, -6806240349240250301L, 7649980905194232765L})
                .toString();
        profilePrefKey = new ObfuscatedString(new long[]{-379593561082698245L, -2065081408778644055L, -629268630354077313L})
                .toString();
        serverPrefKey = new ObfuscatedString(new long[]{6586335071825117922L, 788263480881109900L, -2466296984803624862L})
                .toString();
    }

    /**
     * Returns true only when current is newer than candidate. Both strings are split on the same
     * separator and equal leading parts are skipped. If one runs out, the longer one counts as
     * newer; otherwise the first differing parts are compared as integers. Example: [1, 2, 10]
     * against [1, 2, 9] stops at index 2, and 10 > 9 gives true. [1, 2] against [1, 2, 0] gives
     * false because current is shorter.
     */
    public static boolean isVersionNewer(String current, String candidate) {
        String[] currentParts = current.split(new ObfuscatedString(new long[]{-8674946507425604622L, 3827537068479598562L}).toString());
        String[] candidateParts = candidate.split(new ObfuscatedString(new long[]{1418672689083705539L, -2595038039316954489L}).toString());
        int current_pos = 0;
        // Parts are compared as text here, so "01" and "1" count as different and reach the
        // numeric comparison, which finds them equal and returns false.
        while (current_pos < currentParts.length && current_pos < candidateParts.length && currentParts[current_pos].equals(candidateParts[current_pos])) {
            current_pos++;
        }
        // One list is a prefix of the other. Equal length means equal versions, and the signum of
        // 0 returns false.
        if (current_pos >= currentParts.length || current_pos >= candidateParts.length) {
            return Integer.signum(currentParts.length - candidateParts.length) > 0;
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric part, and nothing in this
        // method catches it.
        return Integer.signum(Integer.valueOf(currentParts[current_pos]).compareTo(Integer.valueOf(candidateParts[current_pos]))) > 0;
    }

    /**
     * Returns the string extra on the item's intent, where addMenuItem stores the profile or proxy
     * name. It is null when the item, its intent or the extra is missing, and the context handlers
     * then return early.
     */
    public static String getProfileNameFromItem(MenuItem item) {
        if (item != null) {
            Intent intent = item.getIntent();
            if (intent != null) {
                return intent.getStringExtra(new ObfuscatedString(new long[]{-6565114282365611596L,
                        -3324548067491868039L, 2033776987443094881L, 554600095960311259L, -7975510345332147061L})
                        .toString());
            }
        }
        return null;
    }

    /**
     * The same string resource id serves as item id and title, which is why onContextItemSelected
     * switches on R.string values. A null profileName attaches no intent, so
     * getProfileNameFromItem later returns null for that item.
     */
    public static void addMenuItem(ContextMenu contextMenu, int itemId, boolean enabled, String profileName) {
        MenuItem menuItem = contextMenu.add(0, itemId, 0, itemId).setEnabled(enabled);
        if (profileName != null) {
            Intent intent = new Intent()
                    .putExtra(new ObfuscatedString(new long[]{-7434622294124364067L, 3377440889547232613L,
                            4624721173927684822L, 6230953292913206681L, -8118648529707421692L}).toString(), profileName);
            menuItem.setIntent(intent);
        }
    }

    /**
     * Thresholds are decimal powers (1e12, 1e9, 1e6, 1000), while divisors are powers of 1024.
     * Example: 1,500,000 bytes passes 1e6 and is divided by 1,048,576, giving about 1.43 with the
     * mega unit. Exactly 1,000 bytes becomes 1000 / 1024 ≈ 0.98 with the kilo unit. Counts under
     * 1000 are formatted without any divisor.
     */
    public static String formatByteCount(long bytes) {
        String unit;
        float divisor;
        // Converting to float keeps about seven significant digits, which is enough for a rounded
        // display value.
        float value = bytes;
        if (value >= 1e12f) {
            unit = new ObfuscatedString(new long[]{8548564792351964056L, 1441259967242763796L}).toString();
            divisor = 1099511627776.0f;
        } else if (value >= 1e9f) {
            unit = new ObfuscatedString(new long[]{-76683923462157010L, 4736128471384834518L}).toString();
            divisor = 1073741824.0f;
        } else if (value >= 1e6f) {
            unit = new ObfuscatedString(new long[]{-4320274511952935223L, 8833882242582921206L}).toString();
            divisor = 1048576.0f;
        } else if (value >= 1000.0f) {
            unit = new ObfuscatedString(new long[]{-1753647593064747870L, -2732138150523764678L}).toString();
            divisor = 1024.0f;
        } else {
            return String.format(new ObfuscatedString(new long[]{415253149697898783L, -7464337449291000898L}).toString(), value);
        }
        return String.format(new ObfuscatedString(new long[]{4587022257743704795L, -7622429376970199505L}).toString(), value / divisor, unit);
    }

    /**
     * Returns without a dialog once the activity is finishing, since a dialog needs a live window
     * to attach to.
     */
    public final void showErrorDialog(String errorMessage) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(new ObfuscatedString(new long[]{-5894831442530821963L, 7819003848436473730L}).toString());
        builder.setMessage(errorMessage);
        builder.setPositiveButton(new ObfuscatedString(new long[]{2977737793548645550L, 8898697708028478410L}).toString(), null);
        builder.show();
    }

    /**
     * Sends an account check only when the user is not logged in and both saved credentials are
     * non-empty. The GET URL carries the username, password, the secure device id and Build.MODEL,
     * each passed through Uri.encode so reserved characters are escaped. The response goes to
     * ControlCallback and failures go to AccountCheckErrorListener. setStatusText calls this
     * method on its two success paths.
     */
    public final void fetchServerConfig() {
        if (settings.isLoggedIn()) {
            return;
        }

        String username = this.prefs.getString(usernamePrefKey, new ObfuscatedString(new long[]{6427124529376306728L}).toString());
        String password = this.prefs.getString(passwordPrefKey, new ObfuscatedString(new long[]{6177077609118469726L}).toString());
        if (username.isEmpty() || password.isEmpty()) {
            return;
        }

        // Get device info
        String deviceModel = Build.MODEL;
        String deviceId = Settings.Secure.getString(getContentResolver(),
                new ObfuscatedString(new long[]{3333055781896574418L, -1999080917975428868L, -8477582541414039196L})
                        .toString());
        String urlString = String.format(
                new ObfuscatedString(new long[]{393227936925081677L, 287767880996875262L,
                        1643417790651145279L, -848539183318691019L, 6764425927655182746L, 2412867336277276023L,
                        -8893850621786844768L, -8512494406200379878L, 7454240074914260141L, -1086999054188421571L,
                        3640010403184852730L, -4624975147608702273L}).toString(),
                Uri.encode(username), Uri.encode(password), Uri.encode(deviceId), Uri.encode(deviceModel));

        // The Volley queue is created on first use and reused by later calls.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this);
        }
        // A one-element array lets the error listener be built before the request exists and still
        // reach the request once it is stored into slot 0.
        StringRequest[] requests = {null};
        StringRequest request = requests[0] = new StringRequest(urlString, new ControlCallback(this),
                new AccountCheckErrorListener(this, requests));
        this.activeRequest[0] = request;

        this.requestQueue.add(requests[0]);
    }

    /**
     * Each row is hidden when its value is empty, and the group is shown when at least one row has
     * text. The |= operator does not short-circuit, so every row is refreshed even after an
     * earlier row has already made the group visible.
     */
    public final void showConnectionInfo(ClientAPI_ConnectionInfo connectionInfo) {
        boolean visible = this.setDetailRow(connectionInfo.getVpnIp4(),
                R.id.ipv4_addr,
                R.id.ipv4_addr_row);
        visible |= this.setDetailRow(connectionInfo.getVpnIp6(),
                R.id.ipv6_addr,
                R.id.ipv6_addr_row);
        visible |= this.setDetailRow(connectionInfo.getUser(),
                R.id.user,
                R.id.user_row);
        visible |= this.setDetailRow(connectionInfo.getClientIp(),
                R.id.client_ip,
                R.id.client_ip_row);
        visible |= this.setDetailRow(connectionInfo.getServerHost(),
                R.id.server_host,
                R.id.server_host_row);
        visible |= this.setDetailRow(connectionInfo.getServerIp(),
                R.id.server_ip,
                R.id.server_ip_row);
        visible |= this.setDetailRow(connectionInfo.getServerPort(),
                R.id.server_port,
                R.id.server_port_row);
        visible |= this.setDetailRow(connectionInfo.getServerProto(),
                R.id.server_proto,
                R.id.server_proto_row);
        this.infoGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.updateDetailsToggle();
    }

    /**
     * Sets the text even on a row it hides, and reports whether the value was non-empty. value
     * must not be null, since isEmpty is called on it.
     */
    public final boolean setDetailRow(String value, int valueId, int rowId) {
        boolean notEmpty = !(value.isEmpty());
        final TextView tv_value = (TextView) this.findViewById(valueId);
        final View tr = this.findViewById(rowId);
        tv_value.setText(value);
        tr.setVisibility(notEmpty ? View.VISIBLE : View.GONE);
        return notEmpty;
    }

    /**
     * The circular bar always animates to the given value. The linear bar is shown only strictly
     * between 0 and 99, so the 50 sent while connecting shows it, while 0 and 100 hide it.
     */
    public final void updateProgress(int progress) {
        CircleProgressBar circleProgressBar = (CircleProgressBar) findViewById(R.id.circle_progress);
        circleProgressBar.setProgressWithAnimation(progress);
        if (progress > 0 && progress < 99) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(progress);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only runs while a connection is active. lastPacketReceived is in seconds. 3600 or more uses
     * the over-an-hour text, and 120 or more uses whole minutes by integer division, so 150
     * seconds shows 2. 2 to 119 shows seconds, so 90 shows 90. 1 and 0 have their own strings, and
     * a negative value falls through to a fixed string.
     */
    public final void updateStats() {
        if (this.is_active()) {
            ConnectionStats stats = this.get_connection_stats();
            int seconds = stats.lastPacketReceived;

            this.lastPacketText.setText(seconds >= 3600 ? this.resString(R.string.lpr_gt_1_hour_ago) : (seconds >= 120 ? String.format(this.resString(R.string.lpr_gt_n_min_ago), seconds / 60) : (seconds >= 2 ? String.format(this.resString(R.string.lpr_n_sec_ago), seconds) : (seconds == 1 ? this.resString(R.string.lpr_1_sec_ago) : (seconds == 0 ? this.resString(R.string.lpr_lt_1_sec_ago) : new ObfuscatedString(new long[]{5638939539391621291L}).toString())))));
            // Duration comes from OpenVPNClientBase.render_duration, and both byte counters go
            // through formatByteCount.
            this.durationText.setText(OpenVPNClientBase.render_duration(stats.duration));
            this.bytesInText.setText(formatByteCount(stats.bytesIn));
            this.bytesOutText.setText(formatByteCount(stats.bytesOut));
        }
    }

    /**
     * Paints the status from a string resource. A resolved string containing the first marker
     * short-circuits to green text and full progress. Otherwise the resource text is shown unless
     * it contains the second marker. Then auth_failed, disconnected and connected each set their
     * own colour, fixed text and progress, and every other resource gets the accent colour.
     */
    public final void setStatusFromResource(int resourceId) {
        statusText.setVisibility(View.VISIBLE);

        // The check runs on the resolved text, not the id, so any resource whose text contains the
        // marker takes this path.
        if (getString(resourceId).contains(new ObfuscatedString(new long[]{6531070991822451247L, -5522269237912163853L,
                -2020844035216081225L, -931605851301742976L}).toString())) {
            this.statusText.setTextColor(Color.GREEN);
            this.statusText.setText(new ObfuscatedString(new long[]{7100992590390462950L, 7973449813381643289L, 5351736747237618603L}).toString());
            this.updateProgress(100);
            return;
        }
        if (!getString(resourceId).contains(new ObfuscatedString(new long[]{-3308196710987272768L, -383505816645979482L,
                -3616728219281601961L}).toString())) {
            this.statusText.setText(resourceId);
        }

        if (resourceId == R.string.auth_failed) {
            this.statusText.setTextColor(Color.RED);
            this.statusText.setText(new ObfuscatedString(new long[]{-4327551376438343662L, -2036871144211842863L,
                    -5939964038220400675L}).toString());
            this.updateProgress(0);
        } else if (resourceId == R.string.disconnected || resourceId == R.string.auth_failed) {
            this.statusText.setTextColor(getResources().getColor(R.color.accent_color));
            this.statusText.setText(new ObfuscatedString(new long[]{489024850448407651L, -5017231699673532766L, 4718940501090976084L}).toString());
            this.updateProgress(0);
        } else if (resourceId == R.string.connected) {
            this.statusText.setTextColor(Color.GREEN);
            this.statusText.setText(new ObfuscatedString(new long[]{-2818037828225755649L, -8425224727075277351L,
                    2935419881361968012L}).toString());
            this.updateProgress(100);

            // On connect, an interstitial already delivered to AdHolder is shown. If none is held
            // yet, a new load starts and AdHolder receives the result.
            if (this.interstitialAd != null) {
                this.interstitialAd.show(this);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this, this.getString(R.string.shandevz_fiverr_intersid), adRequest, new AdHolder(this));
            }
        } else {
            this.statusText.setTextColor(getResources().getColor(R.color.accent_color));
        }
    }

    /**
     * Same colour and progress rules as setStatusFromResource, but for a ready-made string
     * compared against the resolved auth_failed, disconnected and connected texts. It also
     * vibrates on disconnect and connect, and calls fetchServerConfig on the two success paths.
     */
    public final void setStatusText(String status) {
        statusText.setVisibility(View.VISIBLE);

        if (status.contains(new ObfuscatedString(new long[]{-1863247748036250284L, 351687991894226623L,
                -6706046828564442611L, 5632777282494023036L}).toString())) {
            this.statusText.setTextColor(Color.GREEN);
            this.statusText.setText(new ObfuscatedString(new long[]{5698406266588564588L, 2039056579399085247L, -5216843796188372643L}).toString());
            this.updateProgress(100);
            this.fetchServerConfig();
            return;
        }
        if (!status.contains(new ObfuscatedString(new long[]{7486564964584629459L, -1065924441092019734L,
                1007154774411457909L}).toString())) {
            this.statusText.setText(status);
        }

        if (status.equals(this.getString(R.string.auth_failed))) {
            this.statusText.setTextColor(Color.RED);
            this.statusText.setText(new ObfuscatedString(new long[]{-1008583260822096094L, -4225415245055785850L,
                    -4918116343092125333L}).toString());
            this.updateProgress(0);
        } else if (status.equals(this.getString(R.string.disconnected)) || status.equals(this.getString(R.string.auth_failed))) {
            this.statusText.setTextColor(getResources().getColor(R.color.accent_color));
            this.statusText.setText(new ObfuscatedString(new long[]{-966862973084131140L, -1341061239083573530L, -5999417468432697973L}).toString());
            this.updateProgress(0);
            this.vibrate();
        } else if (status.equals(this.getString(R.string.connected))) {
            this.statusText.setTextColor(Color.GREEN);
            this.statusText.setText(new ObfuscatedString(new long[]{-6050613685352130596L, -8979203635130330794L,
                    -5352873877460655711L}).toString());
            this.updateProgress(100);
            this.fetchServerConfig();
            this.vibrate();
        } else {
            this.statusText.setTextColor(getResources().getColor(R.color.accent_color));
        }
    }

    /**
     * Reads the chosen network entry and stores its numeric type with setStatus, then takes one
     * launch path. Type 7, type 8 and SSH mode fill AppPreferences and start LaunchVpn, type 9
     * starts ShanVpn, type 6 asks for VPN permission, and anything else starts InjectorService.
     * JSON reads throw on a missing key and array reads on a bad index; the single catch turns any
     * such failure into a toast and nothing is launched.
     */
    public final void connect() {
        try {
            // Traffic counters restart at zero before every attempt.
            TrafficMonitorHolder.getInstance().getMonitor().reset();
            AppPreferences settingsNew = AppPreferences.get(this);
            JSONObject jsonObject = this.findSelectedServer();
            // The type value chooses the path below. It also persists as the status that
            // disconnect, onClick, kaldag4 and onCreate read back.
            int type = jsonObject.getInt(new ObfuscatedString(new long[]{2862379536232955841L, -2310633971296827046L,
                    56912652873300217L}).toString());
            settingsNew.setStatus(type);
            // Type 7 reads every field from the network entry itself, and shows the chronometer in
            // place of the duration text.
            if (type == 7) {
                this.udpChronometer.setVisibility(View.VISIBLE);
                this.durationText.setVisibility(View.GONE);
                settingsNew.setFlagEnabled(jsonObject.getBoolean(new ObfuscatedString(new long[]{-1367328280095060399L, -325821133188594531L,
                        3658233511315208324L}).toString()));
                settingsNew.setServerHost(jsonObject.getString(new ObfuscatedString(new long[]{-948681000635242235L, -7031648761497149238L,
                        -5686466982533553090L}).toString()));
                settingsNew.setServerPort(jsonObject.getString(new ObfuscatedString(new long[]{1428679213528597449L, -2776363209918836948L}).toString()));
                settingsNew.setServerIp(jsonObject.getString(new ObfuscatedString(new long[]{473835796229157608L, 7207734784857771L}).toString()));
                settingsNew.setServerName(jsonObject.getString(new ObfuscatedString(new long[]{9090704236269546598L, -2583163225055937216L}).toString()));
                Intent startConnect = new Intent(this, LaunchVpn.class);
                startConnect.setAction(new ObfuscatedString(new long[]{8482344763727602481L, -7759220216716931024L,
                        -4153392606122527049L, 2941223173827376695L, 1885025835046502414L}).toString());
                this.startActivity(startConnect);
                return;
            }
            // Type 9 hides both time views and needs only one host field, read through a second
            // findSelectedServer lookup.
            if (type == 9) {
                this.udpChronometer.setVisibility(View.GONE);
                this.durationText.setVisibility(View.GONE);
                settingsNew.setSshHost(this.findSelectedServer().getString(new ObfuscatedString(new long[]{-7055923957817284372L, 705044359200480111L,
                        -3745512274813619786L}).toString()));
                Intent startConnect = new Intent(this, ShanVpn.class);
                startConnect.setAction(new ObfuscatedString(new long[]{-3446416722001241839L, 8022044277602588208L,
                        4897159334034056435L, 8735043030346021505L, 8701084637253608926L}).toString());
                this.startActivity(startConnect);
                return;
            }
            // SSH mode is checked before type 8, so an entry of type 8 takes this path while SSH
            // mode is on.
            if (settingsNew.isSshMode()) {
                udpChronometer.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.GONE);
                JSONArray sshServersArray = this.getSSHServersArray();
                // The saved position defaults to 0. A stored position beyond the SSH server array
                // makes getJSONObject throw, which ends in the catch toast.
                int position = settingsNew.prefs.getInt(new ObfuscatedString(new long[]{5450653138982875799L, -1748523899768265425L,
                        3035445310467441797L, -5564300719539541259L}).toString(), 0);
                JSONObject selectServer = sshServersArray.getJSONObject(position);
                String serverhost = selectServer.getString(new ObfuscatedString(new long[]{2795763158256196151L,
                        3620182258777391504L}).toString());
                String serverport = selectServer.getString(new ObfuscatedString(new long[]{-984330997530502997L,
                        8026963404368593016L, 3668758515545552101L}).toString());
                String sshhost = selectServer.getString(new ObfuscatedString(new long[]{-6500134585494958211L,
                        264979643912349557L}).toString());
                String sshport = selectServer.getString(new ObfuscatedString(new long[]{-7704466843969265158L,
                        -4687118375671387516L, 6994495565049021007L}).toString());
                String sshusername = selectServer.getString(new ObfuscatedString(new long[]{681879692081693912L,
                        7560037996775389749L}).toString());
                settingsNew.setFlagEnabled(selectServer.getBoolean(new ObfuscatedString(new long[]{7047346200744412698L,
                        -2585486952698320371L, 3037809096562917363L}).toString()));
                settingsNew.setSshHost(sshhost);
                settingsNew.setSshPort(sshport);
                // Types 2 and 5 may carry a proxy object that overrides where the tunnel connects.
                // Without one, the server's own host and port are used.
                if (type == 2 || type == 5) {
                    if (jsonObject.has(new ObfuscatedString(new long[]{-1592684136116489349L, 8049591068757578425L,
                            -6342269185794795967L}).toString())) {
                        JSONObject jsonProxy = jsonObject.getJSONObject(new ObfuscatedString(new long[]{-9057047592156615306L,
                                -1298359417622575431L, 6538778009511162878L}).toString());

                        String host = jsonProxy.getString(new ObfuscatedString(new long[]{-7792195231381642805L,
                                -8359491517465374318L}).toString());
                        String port = jsonProxy.getString(new ObfuscatedString(new long[]{7800298840700206442L,
                                4434781425907213832L}).toString());
                        // Three cases. When both the proxy host and port contain their marker, the
                        // server's host and port are used. When only the host does, the server
                        // host is paired with the proxy port. Otherwise both come from the proxy
                        // entry.
                        if (host.contains(new ObfuscatedString(new long[]{4641150017594781831L,
                                3859698266033660196L}).toString())
                                && port.contains(new ObfuscatedString(new long[]{746432179101997382L,
                                -7253039227513361220L}).toString())) {
                            settingsNew.setHostName(serverhost);
                            settingsNew.setPortNumber(serverport);
                        } else if (host.contains(new ObfuscatedString(new long[]{5331613329642786334L,
                                -7417753355812231195L}).toString())
                                && !port.contains(new ObfuscatedString(new long[]{-8971961363448450906L,
                                381596650649148145L}).toString())) {
                            settingsNew.setHostName(serverhost);
                            settingsNew.setPortNumber(port);
                        } else {
                            settingsNew.setHostName(host);
                            settingsNew.setPortNumber(port);
                        }
                    } else {
                        settingsNew.setHostName(serverhost);
                        settingsNew.setPortNumber(serverport);
                    }
                }

                // Type 5 prefers a user name from the network entry and falls back to the server's
                // own user field.
                if (type == 5) {
                    if (jsonObject.has(new ObfuscatedString(new long[]{-1587161281138322761L, -1938836344774641298L,
                            -1762006341609018720L}).toString())) {
                        settingsNew.setSshUser(jsonObject.getString(new ObfuscatedString(new long[]{6993230401334399494L,
                                358193983881874553L, -2688255049821395538L}).toString()));
                    } else {
                        settingsNew.setSshUser(sshusername);
                    }
                }

                // Optional credentials in the network entry are written straight into the
                // preferences, replacing any earlier value under those keys.
                if (jsonObject.has(new ObfuscatedString(new long[]{8892324377573892381L, -5710672834322404212L}).toString())) {
                    String username = jsonObject.getString(new ObfuscatedString(new long[]{6501512071969637089L,
                            -7630630511857453316L}).toString());
                    settingsNew.editor.putString(new ObfuscatedString(new long[]{-6026487329907242307L, 7721599684389811961L})
                            .toString(), username).apply();
                }
                if (jsonObject.has(new ObfuscatedString(new long[]{6197777331913038568L, -6807258373600724461L}).toString())) {
                    String password = jsonObject.getString(new ObfuscatedString(new long[]{3649989752305113106L,
                            -1483632670622772634L}).toString());
                    settingsNew.editor.putString(new ObfuscatedString(new long[]{6364284419658818683L, 5871293333406200991L,
                            -2906186334382386848L}).toString(), password).apply();
                }
                settingsNew.setDisplayName(selectServer.getString(new ObfuscatedString(new long[]{-4319107162738825099L,
                        7063569829337884439L, -3803161173097334667L}).toString()));
                settingsNew.setAltServer(selectServer.getString(new ObfuscatedString(new long[]{-8815083821589873980L,
                        -3657424048608923946L, 236446479405987415L}).toString()));
                Intent startConnect = new Intent(this, LaunchVpn.class);
                startConnect.setAction(new ObfuscatedString(new long[]{6393575217849681984L, 3803569339667753580L,
                        2973183689543806260L, 4522216999820051963L, -8512437148349528385L}).toString());
                this.startActivity(startConnect);
                return;
            }
            // Type 8 takes the SSH and tunnel endpoints, the tunnel user, the display name and the
            // alternate server all from the network entry.
            if (type == 8) {
                udpChronometer.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.GONE);
                settingsNew.setFlagEnabled(jsonObject.getBoolean(new ObfuscatedString(new long[]{-3150803285019501881L, 1446910176983282645L,
                        -9106947156777298176L}).toString()));
                settingsNew.setSshHost(jsonObject.getString(new ObfuscatedString(new long[]{-1260724090268718089L, 8385801401783067767L}).toString()));
                settingsNew.setSshPort(jsonObject.getString(new ObfuscatedString(new long[]{-8429996191461412930L, -8950147997476847328L,
                        -1236831373732277897L}).toString()));
                settingsNew.setTunnelHost(jsonObject.getString(new ObfuscatedString(new long[]{6209119514003596195L, -590966657359297353L,
                        -2939040642873291479L}).toString()));
                settingsNew.setTunnelPort(jsonObject.getString(new ObfuscatedString(new long[]{5577488367467284421L, 8470286378609005614L,
                        -7883115407554981793L}).toString()));
                settingsNew.setTunnelUser(jsonObject.getString(new ObfuscatedString(new long[]{3591023957339819845L, -4432328453096565962L,
                        3798561350409949755L}).toString()));
                settingsNew.setDisplayName(jsonObject.getString(new ObfuscatedString(new long[]{-1993324776359072842L, 3853568126092108454L}).toString()));
                settingsNew.setAltServer(jsonObject.getString(new ObfuscatedString(new long[]{3643464659224727627L, -4919381220185935474L}).toString()));
                Intent startConnect = new Intent(this, LaunchVpn.class);
                startConnect.setAction(new ObfuscatedString(new long[]{2002061623504690443L, -3330183989642861207L,
                        -159046566385719767L, 2147990137055723340L, 6454316313999425464L}).toString());
                this.startActivity(startConnect);
                return;
            }
            // Default path: the server comes from getServersArray at the saved position, while
            // proxy, auth and credential fields still come from the network entry.
            JSONArray serversArray = getServersArray();
            int position = settingsNew.prefs.getInt(new ObfuscatedString(new long[]{5450653138982875799L, -1748523899768265425L,
                    3035445310467441797L, -5564300719539541259L}).toString(), 0);
            JSONObject selectServer = serversArray.getJSONObject(position);
            String serverhost = selectServer.getString(new ObfuscatedString(new long[]{-2566043899033585159L,
                    2532309523067877806L, 6851061687500470716L}).toString());
            String serverport = selectServer.getString(new ObfuscatedString(new long[]{4483462295057974709L,
                    289293952834126996L, -1220474254253820197L}).toString());
            String sshusername = selectServer.getString(new ObfuscatedString(new long[]{-4712821773106457041L,
                    615900608562705296L, 8654166385679337852L}).toString());
            settingsNew.setFlagEnabled(selectServer.getBoolean(new ObfuscatedString(new long[]{-5793352392024426615L, -6736755274723016944L,
                    7336349950235650208L}).toString()));
            // Stored before the type 6 check, so type 6 also keeps this key and the flag set just
            // above.
            settingsNew.setSshKey(jsonObject.getString(new ObfuscatedString(new long[]{-7403238344052419243L, 4605025072240428865L}).toString()));
            // Type 6 skips the injector and goes through VPN consent and the OpenVPN profile path
            // in requestVpnPermission.
            if (type == 6) {
                requestVpnPermission();
                return;
            }
            // Auth settings apply only when both keys are present; otherwise auth is switched off.
            if (jsonObject.has(new ObfuscatedString(new long[]{5093788602172419676L, -3213613186799828070L,
                    98183242028775300L}).toString())
                    && jsonObject.has(new ObfuscatedString(new long[]{3254678543258790006L, -3890509185367261898L,
                    -7845208078377590131L}).toString())) {
                final String authConfigValue = jsonObject.getString(new ObfuscatedString(new long[]{8017369119350016142L,
                        853461255108375919L, 551448926150684259L}).toString());
                final String authPasswordValue = jsonObject.getString(new ObfuscatedString(new long[]{-2022918379233598974L,
                        6695033727101631432L, -1111539925799833614L}).toString());

                // Both values empty turns auth off. A non-empty config value wins even when the
                // password is also set, and the paired key is written with a fixed companion
                // value. Only when the config value is empty does the password value get stored.
                if (authConfigValue.isEmpty() && authPasswordValue.isEmpty()) {
                    settingsNew.setAuthRequired(false);
                } else if (!authConfigValue.isEmpty()) {
                    settingsNew.setAuthRequired(true);
                    settingsNew.editor.putString(new ObfuscatedString(new long[]{7099580796770567925L, 5629446186329197536L,
                            -6657613230356021410L}).toString(), authConfigValue).apply();
                    settingsNew.editor.putString(new ObfuscatedString(new long[]{-5434850869731031901L, 5099276178751790961L,
                            -7022296602891604097L}).toString(), new ObfuscatedString(new long[]{3251813413387339958L}).toString()).apply();
                } else if (!authPasswordValue.isEmpty()) {
                    settingsNew.setAuthRequired(true);
                    settingsNew.editor.putString(new ObfuscatedString(new long[]{-5434850869731031901L, 5099276178751790961L,
                            -7022296602891604097L}).toString(), authPasswordValue).apply();
                    settingsNew.editor.putString(new ObfuscatedString(new long[]{7099580796770567925L, 5629446186329197536L,
                            -6657613230356021410L}).toString(), new ObfuscatedString(new long[]{-588818750270163046L}).toString()).apply();
                }
            } else {
                settingsNew.setAuthRequired(false);
            }

            if (type == 2 || type == 5) {
                if (jsonObject.has(new ObfuscatedString(new long[]{-1111528534813332393L, -6112829739631996805L,
                        8383235944251778266L}).toString())) {
                    JSONObject jsonProxy = jsonObject.getJSONObject(new ObfuscatedString(new long[]{7863035188654386261L,
                            -8284525778740418753L, 3693889805167941297L}).toString());

                    final String host = jsonProxy.getString(new ObfuscatedString(new long[]{6750430166615627951L,
                            -4979925091344424962L}).toString());
                    final String port = jsonProxy.getString(new ObfuscatedString(new long[]{4117103752689016924L,
                            4096478467828736630L}).toString());

                    if (host.contains(new ObfuscatedString(new long[]{-425921280469114214L, 3845444491023602260L})
                            .toString()) && port.contains(new ObfuscatedString(new long[]{5161912672039347290L,
                            -7794721761763719727L}).toString())) {
                        settingsNew.setHostName(serverhost);
                        settingsNew.setPortNumber(serverport);
                    } else if (host.contains(new ObfuscatedString(new long[]{3199175835618582890L,
                            1622611202174851396L}).toString())
                            && !port.contains(new ObfuscatedString(new long[]{6498912456919486450L,
                            -2187274658543783575L}).toString())) {
                        settingsNew.setHostName(serverhost);
                        settingsNew.setPortNumber(port);
                    } else {
                        settingsNew.setHostName(host);
                        settingsNew.setPortNumber(port);
                    }
                } else {
                    settingsNew.setHostName(serverhost);
                    settingsNew.setPortNumber(serverport);
                }
            }
            // Extra config is enabled by the mere presence of its key; its value is not read here.
            settingsNew.setExtraConfigEnabled(jsonObject.has(new ObfuscatedString(new long[]{-4005325955956270568L, 9049725359741057578L,
                    -4253451028250795709L}).toString()));
            if (type == 5) {
                if (jsonObject.has(new ObfuscatedString(new long[]{8054169828196440812L, -6806482202395865346L,
                        -2523822677689720270L}).toString())) {
                    settingsNew.setSshUser(jsonObject.getString(new ObfuscatedString(new long[]{-3082809690851539741L,
                            -531851841265765633L, -7044869889804186089L}).toString()));
                } else {
                    settingsNew.setSshUser(sshusername);
                }
            }

            if (jsonObject.has(new ObfuscatedString(new long[]{6586409261034805894L, -2708460429161354237L}).toString())) {
                String username = jsonObject.getString(new ObfuscatedString(new long[]{-6212071607727894308L,
                        2879994482092941570L}).toString());
                settingsNew.editor.putString(new ObfuscatedString(new long[]{-6026487329907242307L, 7721599684389811961L}).toString(), username).apply();
            }

            if (jsonObject.has(new ObfuscatedString(new long[]{3253464307852592842L, 8396331913787356985L}).toString())) {
                String password = jsonObject.getString(new ObfuscatedString(new long[]{1156585389625455252L,
                        8359712520010651626L}).toString());
                settingsNew.editor.putString(new ObfuscatedString(new long[]{6364284419658818683L, 5871293333406200991L,
                        -2906186334382386848L}).toString(), password).apply();
            }
            // Any type not handled above ends by starting InjectorService with an action string.
            this.startService(new Intent(this, InjectorService.class)
                    .setAction(new ObfuscatedString(new long[]{1678582116263347705L, 5807251853092829080L}).toString()));
        } catch (Exception e) {
            // Any failure above, including a JSONException or an index out of range, is reported
            // only as a toast with the exception message.
            showToast(new ObfuscatedString(new long[]{1032306172466251116L, 4291510276983526116L, 5160335556601207215L,
                    -6451410992470595738L}).toString() + e.getMessage());
        }
    }

    /**
     * Cancels the challenge timer, then asks VpnService.prepare. A returned intent means the user
     * has not yet granted consent, so the system screen is launched with request code 1, which
     * onActivityResult answers. null means consent is already held, and the selected profile goes
     * straight to resolveExternalPkiAlias.
     */
    public final void requestVpnPermission() {
        timerHandler.removeCallbacks(timerTask);
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            try {
                Log.d(new ObfuscatedString(new long[]{-8112470600761894103L, -2903738298985862211L,
                                4348879833155686914L}).toString(),
                        new ObfuscatedString(new long[]{-4217204167988168814L, -8887413193064416568L,
                                8238301857717214662L, 1336740799228633986L, 2130379681118145255L}).toString());
                startActivityForResult(intent, 1);
                return;
            } catch (ActivityNotFoundException e) {
                Log.e(new ObfuscatedString(new long[]{-8814773459717307292L, -3046947738535233651L,
                                -2509575799885763802L}).toString(),
                        new ObfuscatedString(new long[]{-3739078660186086757L, 592337640306262572L,
                                -4749873395451570344L, 2702233001978801570L, -511596030887543571L, 106291742952407395L})
                                .toString(), e);
                ok_dialog(resString(R.string.vpn_permission_dialog_missing_title),
                        resString(R.string.vpn_permission_dialog_missing_text));
                return;
            }
        }
        Log.d(new ObfuscatedString(new long[]{8360473307220474986L, 251672030519405109L, -4795580790577151203L})
                        .toString(),
                new ObfuscatedString(new long[]{8602473211467244795L, 3109951664064965611L, -5748253844160255501L,
                        1932950226465846226L, -6402579570340286874L, -1242662814187108440L, 2515656321895227762L}).toString());
        // With no profile list, resolveExternalPkiAlias receives null instead of a profile.
        ConfigList plist = profile_list();
        resolveExternalPkiAlias(plist != null ? plist.findByName(getSelectedProfileName()) : null, new ControlCallback(this));
    }

    /**
     * Status 7 stops its tunnel by sending an action to InjectorService and stopping the
     * chronometer. Every other mode stops traffic monitoring, stops a bound injector if it is
     * running, stops the service and submits a disconnect intent. Both paths broadcast
     * SocksHttpService.ACTION_STOP locally and re-enable the selection controls.
     */
    public final void disconnect() {
        if (settings.getStatus() != 7) {
            TrafficMonitorHolder.getInstance().getMonitor().stop();
            InjectorService injector = this.mInjector;
            // mInjector stays null until the injector binding completes, and the isRunning check
            // keeps stopVpn from being called on an idle service.
            if (injector != null && InjectorService.isRunning) {
                injector.stopVpn();
            }
            this.stopService(new Intent(this, InjectorService.class));
            submitDisconnectIntent(true);
        } else {
            this.startService(new Intent(this, InjectorService.class)
                    .setAction(new ObfuscatedString(new long[]{-5623324785768350490L, 5797330084792194171L}).toString()));
            udpChronometer.stop();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SocksHttpService.ACTION_STOP));
        this.statusText.setTextColor(Color.RED);
        setStatusText(new ObfuscatedString(new long[]{-1808849130622052893L, 1193015676898442415L, 2771088240573862202L}).toString());
        setControlsEnabled(true);
    }

    /**
     * Rebuilds the profile form only when flags carries the reset bit 0x10000 or the active state
     * changed since the last call; otherwise it just records the state and may start an
     * auto-connect. Bit 0x20000 keeps the chosen profile from being saved, and bit 0x20 shows the
     * post-import help. Example: onItemSelected passes 327680, which is 0x50000, so the reset bit
     * is set, 0x20000 is not, and the selection is saved.
     */
    public final void updateUi(int flags, String profileName, boolean active) {
        timerHandler.removeCallbacks(timerTask);
        // The 65536 passed by onStart, post_bind and onContextItemSelected is exactly this bit.
        int reset = flags & 0x10000;
        boolean autoConnect = false;
        if (reset != 0 || active != previousActive) {
            // Fields are emptied first so values from a previous profile never survive; the code
            // below refills only what it has saved.
            clearInputFields();
            String name;
            boolean pending;
            // A waiting profile is used only while disconnected. Taking it marks this rebuild as a
            // candidate for auto-connect.
            if (!active && (name = pendingProfile) != null) {
                pendingProfile = null;
                pending = true;
            } else {
                name = profileName;
                pending = false;
            }
            ConfigList plist = profile_list();
            ProfileConfig prof;
            if (plist != null && plist.size() > 0) {
                ProfileSource source = ProfileSource.DEFAULT;
                // Lookup order: the running profile when active, then the requested name. The
                // spinner lookup below runs regardless, and only when it finds nothing does the
                // first profile step in.
                if (active) {
                    source = ProfileSource.ACTIVE;
                    prof = current_profile();
                } else {
                    prof = null;
                }
                if (prof == null && name != null) {
                    source = ProfileSource.REQUESTED;
                    prof = plist.findByName(name);
                    if (prof == null) {
                        // A requested name that matches no profile cancels the auto-connect but
                        // lets the rest of the form build.
                        Log.d(new ObfuscatedString(new long[]{9052749447274199193L, 3973908511147929763L,
                                        -6307960517695278673L}).toString(),
                                new ObfuscatedString(new long[]{-8033563716498694686L, 8075568670762227238L,
                                        8962324075833332452L, -9102079427317722019L, 2128143660762687331L}).toString());
                        pending = false;
                    }
                }
                // When the spinner label contains the marker, the profile name comes from the
                // server entry at selectedServerIndex. A JSON failure leaves prof as it was.
                if (SpinUtil.get_spinner_selected_item(profileSpinner)
                        .contains(new ObfuscatedString(new long[]{-3077649156642179972L, -5713562056608173531L})
                                .toString())) {
                    try {
                        prof = plist.findByName(getServersArray().getJSONObject(selectedServerIndex)
                                .getString(new ObfuscatedString(new long[]{5507148808380411835L, -7237041882237506732L})
                                        .toString()));
                    } catch (JSONException e) {
                    }
                } else {
                    prof = plist.findByName(SpinUtil.get_spinner_selected_item(profileSpinner));
                }
                if (prof == null) {
                    source = ProfileSource.FIRST;
                    prof = (ProfileConfig) plist.get(0);
                }
                // Unless the event carried 0x20000, the resolved profile is saved as the last one
                // and a UI reset event is generated.
                if (source != ProfileSource.SAVED && (flags & 0x20000) == 0) {
                    prefUtil.set_string(new ObfuscatedString(new long[]{-5891232002049862033L, 4849397895757346830L})
                            .toString(), prof.name);
                    gen_ui_reset_event(true);
                }
                profileGroup.setVisibility(View.VISIBLE);
                // A connected profile can't be changed or edited.
                profileSpinner.setEnabled(!active);
                profileEditButton.setVisibility(active ? View.GONE : View.VISIBLE);
            } else {
                profileGroup.setVisibility(View.GONE);
                prof = null;
            }
            if (prof != null) {
                // A forced reset drops any stored dynamic challenge, so the user must answer a new
                // one.
                if (reset != 0) {
                    prof.dynamicChallenge = null;
                }
                if (!active && (flags & 0x20) != 0) {
                    this.postImportHelpGroup.setVisibility(View.VISIBLE);
                } else if (active) {
                    this.postImportHelpGroup.setVisibility(View.GONE);
                }
                // The proxy row appears only when disconnected and at least one proxy exists, with
                // the enabled proxy preselected.
                ProxyList pl = get_proxy_list();
                if (!active && pl.size() > 0) {
                    SpinUtil.show_spinner(this, proxySpinner, pl.get_name_list(true));
                    String enabledProxy = pl.get_enabled(true);
                    if (enabledProxy != null) {
                        SpinUtil.set_spinner_selected_item(proxySpinner, enabledProxy);
                    }
                    proxyGroup.setVisibility(View.VISIBLE);
                } else {
                    proxyGroup.setVisibility(View.GONE);
                }
                String profName = prof.name;
                TunnelCallback serverList;
                // Server entries fall back to the raw server address when the friendly name is
                // empty. The server saved for this profile is preselected if one exists.
                if (!active && (serverList = prof.serverList).servers.size() > 0) {
                    int size = serverList.servers.size();
                    String[] serverNamesList = new String[size];
                    for (int i = 0; i < size; i++) {
                        ServerEntry entry = serverList.servers.get(i);
                        serverNamesList[i] = entry.friendlyName.length() > 0 ? entry.friendlyName : entry.server;
                    }
                    SpinUtil.show_spinner(this, serverSpinner, serverNamesList);
                    String savedServer = prefUtil.get_string_by_profile(profName,
                            new ObfuscatedString(new long[]{2395531202770729857L, 1108186304948251859L}).toString());
                    if (savedServer != null) {
                        SpinUtil.set_spinner_selected_item(serverSpinner, savedServer);
                    }
                    serverGroup.setVisibility(View.VISIBLE);
                } else {
                    serverGroup.setVisibility(View.GONE);
                }
                // focus tracks the first field still needing input, checked in the order username,
                // private-key password, password, challenge response. Auto-connect only proceeds
                // when it stays null.
                boolean autologin = prof.autologin;
                // first input field that still needs user input, if any
                EditText focus;
                if (active) {
                    usernameGroup.setVisibility(View.GONE);
                    pkPasswordGroup.setVisibility(View.GONE);
                    passwordGroup.setVisibility(View.GONE);
                    focus = null;
                } else {
                    String lockedUsername = prof.username;
                    boolean hasLockedUsername = lockedUsername.length() > 0;
                    // Expired challenges are purged before every read of dynamicChallenge, so a
                    // stale one is never shown or answered.
                    prof.purgeExpiredChallenge();
                    boolean hasDynamicChallenge = prof.dynamicChallenge != null;
                    boolean savePassword;
                    // The username row is hidden when the profile uses autologin without a locked
                    // username, or when a dynamic challenge is pending. A locked username is shown
                    // read-only. Otherwise the field is editable and filled from the per-profile
                    // saved value, or becomes the focus when nothing was saved.
                    if ((autologin && !hasLockedUsername) || hasDynamicChallenge) {
                        savePassword = true;
                        usernameGroup.setVisibility(View.GONE);
                        focus = null;
                    } else {
                        if (hasLockedUsername) {
                            usernameEdit.setText(lockedUsername);
                            View view = usernameEdit;
                            view.setEnabled(false);
                            view.setFocusable(false);
                            view.setFocusableInTouchMode(false);
                            savePassword = true;
                            focus = null;
                        } else {
                            View view = usernameEdit;
                            savePassword = true;
                            view.setEnabled(true);
                            view.setFocusable(true);
                            view.setFocusableInTouchMode(true);
                            String savedUsername = prefUtil.get_string_by_profile(profName,
                                    new ObfuscatedString(new long[]{-1306963876381990110L, -5204411810492642559L})
                                            .toString());
                            if (savedUsername == null) {
                                focus = usernameEdit;
                            } else {
                                usernameEdit.setText(savedUsername);
                                focus = null;
                            }
                        }
                        usernameGroup.setVisibility(View.VISIBLE);
                    }
                    // The private-key password is refilled only when its save box was ticked for
                    // this profile. Otherwise the field becomes the focus if no earlier field
                    // claimed it.
                    if (prof.privateKeyPasswordRequired) {
                        boolean savePkPassword = prefUtil.get_boolean_by_profile(profName,
                                new ObfuscatedString(new long[]{5058602424954620144L, 8699249395548925882L,
                                        5429357719045527734L}).toString(), false);
                        pkPasswordGroup.setVisibility(View.VISIBLE);
                        pkPasswordSaveCheckBox.setChecked(savePkPassword);
                        String pkPassword;
                        if (savePkPassword) {
                            pkPassword = passwordUtil.get(new ObfuscatedString(new long[]{2005072460785731936L, 6060729476605321477L})
                                    .toString(), profName);
                        } else {
                            pkPassword = null;
                        }
                        if (pkPassword != null) {
                            pkPasswordEdit.setText(pkPassword);
                        } else if (focus == null) {
                            focus = pkPasswordEdit;
                        }
                    } else {
                        pkPasswordGroup.setVisibility(View.GONE);
                    }
                    // Password handling applies only without autologin and without a pending
                    // dynamic challenge. savePassword stays true only if the profile allows saving
                    // and the per-profile save flag is on. The checkbox is disabled when saving is
                    // not allowed.
                    if (!autologin && !hasDynamicChallenge) {
                        boolean allowSave = prof.allowPasswordSave;
                        if (!allowSave || !prefUtil.get_boolean_by_profile(profName,
                                new ObfuscatedString(new long[]{-3137495247497682404L, 3673019863543714487L,
                                        4623786876733061480L, -1142567977203424897L}).toString(), false)) {
                            savePassword = false;
                        }
                        passwordGroup.setVisibility(View.VISIBLE);
                        passwordSaveCheckBox.setEnabled(allowSave);
                        passwordSaveCheckBox.setChecked(savePassword);
                        String password;
                        if (savePassword) {
                            password = passwordUtil.get(new ObfuscatedString(new long[]{-1867991045327808884L, -4166612952854517788L})
                                    .toString(), profName);
                        } else {
                            password = null;
                        }
                        if (password != null) {
                            passwordEdit.setText(password);
                        } else if (focus == null) {
                            focus = passwordEdit;
                        }
                    } else {
                        passwordGroup.setVisibility(View.GONE);
                    }
                }
                // The challenge area shows the static challenge, or the dynamic one when present,
                // which replaces it. echo chooses plain versus masked input, and the response
                // field appears only when a response is required.
                if (!active && !autologin) {
                    prof.purgeExpiredChallenge();
                    StaticChallenge challenge = prof.staticChallenge;
                    if (challenge != null || prof.dynamicChallenge != null) {
                        crGroup.setVisibility(View.VISIBLE);
                        prof.purgeExpiredChallenge();
                        DynamicChallenge dynamicChallenge = prof.dynamicChallenge;
                        if (dynamicChallenge != null) {
                            challenge = dynamicChallenge.challenge;
                        }
                        challengeText.setText(challenge.text);
                        challengeText.setVisibility(View.VISIBLE);
                        if (challenge.responseRequired) {
                            if (challenge.echo) {
                                responseEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            } else {
                                responseEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            }
                            responseEdit.setVisibility(View.VISIBLE);
                            if (focus == null) {
                                focus = responseEdit;
                            }
                        } else {
                            responseEdit.setVisibility(View.GONE);
                        }
                        prof.purgeExpiredChallenge();
                        if (prof.dynamicChallenge != null) {
                            prof.purgeExpiredChallenge();
                            DynamicChallenge current = prof.dynamicChallenge;
                            // refresh the form when the dynamic challenge expires
                            long delay = current != null ? current.expireTime - SystemClock.elapsedRealtime() : 0L;
                            // The delay is the time left until expiry: a challenge expiring 30,000
                            // ms from now reschedules timerTask 30 seconds later. A challenge
                            // purged between the two checks gives a delay of 0, so the form
                            // redraws at once.
                            timerHandler.removeCallbacks(timerTask);
                            timerHandler.postDelayed(timerTask, delay);
                        }
                    } else {
                        crGroup.setVisibility(View.GONE);
                    }
                } else {
                    crGroup.setVisibility(View.GONE);
                }
                buttonGroup.setVisibility(View.VISIBLE);
                // In SSH mode the connect and disconnect buttons are left to setControlsEnabled
                // rather than toggled here.
                if (!settings.isSshMode()) {
                    if (active) {
                        this.connDetailsGroup.setVisibility(View.VISIBLE);
                        connectButton.setVisibility(View.GONE);
                        disconnectButton.setVisibility(View.VISIBLE);
                    } else {
                        this.connDetailsGroup.setVisibility(View.GONE);
                        connectButton.setVisibility(View.VISIBLE);
                        disconnectButton.setVisibility(View.GONE);
                    }
                }
                // Auto-connect is allowed only when no field needs the user, so a profile still
                // missing a password never starts on its own.
                if (focus == null) {
                    autoConnect = pending;
                }
            } else {
                // No profiles: every group is hidden and the status shows the no-profiles text. If
                // the logger's current message matches the marker, a connected look with full
                // progress and locked controls is shown instead.
                this.postImportHelpGroup.setVisibility(View.GONE);
                proxyGroup.setVisibility(View.GONE);
                serverGroup.setVisibility(View.GONE);
                usernameGroup.setVisibility(View.GONE);
                pkPasswordGroup.setVisibility(View.GONE);
                passwordGroup.setVisibility(View.GONE);
                crGroup.setVisibility(View.GONE);
                this.connDetailsGroup.setVisibility(View.GONE);
                buttonGroup.setVisibility(View.GONE);
                statusIcon.setImageResource(R.drawable.info);
                setStatusFromResource(R.string.no_profiles_loaded);
                disconnectButton.setVisibility(View.GONE);
                String statusMessage = VpnLogger.currentMessage;
                if (new ObfuscatedString(new long[]{-8762314961966370221L, -985427399783121477L, -1837480291230917520L})
                        .toString().equals(statusMessage)) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setTextColor(Color.GREEN);
                    statusText.setText(new ObfuscatedString(new long[]{-5898236932719265824L, -8721659428913151804L,
                            -4431834582341876866L}).toString());
                    updateProgress(100);
                    setControlsEnabled(false);
                }
                // Without profiles there is no focus check, so autoConnect follows pending
                // directly.
                autoConnect = pending;
            }
            // refreshTask runs one second later while active. Any earlier post is removed first,
            // so only one copy is ever queued.
            if (active) {
                uiHandler.removeCallbacks(refreshTask);
                uiHandler.postDelayed(refreshTask, 1000L);
            } else {
                uiHandler.removeCallbacks(refreshTask);
            }
        }
        // Recorded even when the form was not rebuilt, so the next call compares against the
        // latest state.
        previousActive = active;
        // An auto-connect enters the consent flow with currentState set to AUTO_CONNECT;
        // onActivityResult uses that state to finish the activity if the user refuses.
        if (autoConnect && !active) {
            currentState = ConnectionState.AUTO_CONNECT;
            requestVpnPermission();
        }
    }

    /**
     * Breaks remainingTime milliseconds into days, hours, minutes and seconds, subtracting each
     * larger unit before converting the next. Example: 90,061,000 ms is 1 day (86,400,000 ms),
     * leaving 3,661,000 ms, which is 1 hour, then 61,000 ms, which is 1 minute and 1 second. A
     * different format string is used when days is 0, though all four values are passed to both.
     */
    public final void updateTimeDisplay() {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        long days = unit.toDays(remainingTime);
        long daysMillis = TimeUnit.DAYS.toMillis(days);
        long hours = unit.toHours(remainingTime - daysMillis);
        long hoursMillis = TimeUnit.HOURS.toMillis(hours);
        long minutes = unit.toMinutes(remainingTime - daysMillis - hoursMillis);
        long seconds = unit.toSeconds(remainingTime - daysMillis - hoursMillis - TimeUnit.MINUTES.toMillis(minutes));

        String formattedTime;
        if (days > 0L) {
            formattedTime = String.format(Locale.getDefault(), new ObfuscatedString(new long[]{-6620858791009032042L, 7310844360797522169L, -9036828975129690997L,
                    -4075627353933158823L}).toString(), days, hours, minutes, seconds);
        } else {
            formattedTime = String.format(Locale.getDefault(), new ObfuscatedString(new long[]{-5897010187983704403L, 7170479226365361639L, 2328975274827092048L,
                    -9205743758746068277L}).toString(), days, hours, minutes, seconds);
        }
        this.timeCountText.setText(formattedTime);
    }

    /**
     * Status callbacks may arrive off the main thread. Posting to handler, which onCreate creates
     * on the main thread, moves the view updates onto it.
     */
    @Override
    public final void onStatusUpdate(String message, String detail, ConnectionStatus status) {
        handler.post(new StatusUpdateTask(this, detail, message));
    }

    /**
     * Called by UpdateCheckTask when a newer version exists. The dialog appears regardless of
     * showMessages.
     */
    @Override
    public final void onUpdateAvailable(String latestVersion) {
        showHtmlDialog(latestVersion);
    }

    /**
     * Called when the installed version is current. showMessageDialog only displays this after a
     * manual check.
     */
    @Override
    public final void onNoUpdateAvailable(String installedVersion) {
        showMessageDialog(installedVersion);
    }

    public void account(View view) {
        this.startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * VpnCountdownTimer counts down from remainingTime. countdownStarted keeps onResume from
     * starting a second timer.
     */
    public final void startCountdown() {
        System.currentTimeMillis();
        this.countdownTimer = new VpnCountdownTimer(this, this.remainingTime, 1).start();
        this.countdownStarted = true;
    }

    /**
     * Builds a fresh task on every check. The current version comes from the config JSON; if its
     * key is missing the field stays unset. Any exception from execute is swallowed, so a failed
     * check shows nothing.
     */
    public final void checkForUpdate() {
        UpdateCheckTask updateCheckTask = new UpdateCheckTask();
        updateCheckTask.context = this;
        updateCheckTask.url = new ObfuscatedString(new long[]{-3480745035401262582L, 2887547084845836906L, 7074279618983973096L,
                9174402801958987657L, 3217238866091296806L, -2379391241699046014L, 3482040888703852076L,
                -5661886690927718110L, -6730276872246692887L, 3024695592208260156L}).toString();
        try {
            updateCheckTask.currentVersion = this.getJSONObject().getString(new ObfuscatedString(new long[]{-3273961460551005756L, -3364178082693549891L}).toString());
        } catch (JSONException e) {
        }
        updateCheckTask.listener = this;
        try {
            updateCheckTask.execute(new String[]{updateCheckTask.url});
        } catch (Exception e) {
        }
    }

    /**
     * Empties the four input fields. updateUi calls this before refilling them from the saved
     * values of the selected profile.
     */
    public final void clearInputFields() {
        this.usernameEdit.setText(new ObfuscatedString(new long[]{-7995884603677703110L}).toString());
        this.pkPasswordEdit.setText(new ObfuscatedString(new long[]{-379566747047389773L}).toString());
        this.passwordEdit.setText(new ObfuscatedString(new long[]{-6921174394488324955L}).toString());
        this.responseEdit.setText(new ObfuscatedString(new long[]{-4530828174520585665L}).toString());
    }

    /**
     * A 150 ms buzz used on connect and disconnect status changes.
     */
    public final void vibrate() {
        Vibrator v = (Vibrator) getSystemService(new ObfuscatedString(new long[]{-5159831080421383396L, 2010930213289376252L}).toString());
        v.vibrate(150L);
    }

    /**
     * Live events are never treated as initial and may raise dialogs, unlike the replays from
     * post_bind.
     */
    @Override
    public final void event(VpnState vpnState) {
        handleEvent(vpnState, false, this.is_active(), false);
    }

    /**
     * Chooses the start button's label from VpnLogger's static state. The connected message keeps
     * the start label and enables the button. The exiting message disables it with the stopping
     * label. Otherwise the stop label appears whenever the status is neither DISCONNECTED nor
     * IDLE.
     */
    public final void updateStartButton() {
        Button button = startButton;
        String msg = VpnLogger.currentMessage;
        boolean isStopEnabled = VpnLogger.currentStatus != ConnectionStatus.DISCONNECTED && VpnLogger.currentStatus != ConnectionStatus.IDLE;
        if (button != null) {
            int textId = R.string.start;
            if (new ObfuscatedString(new long[]{-1589861072996556128L, 9128059423027152027L,
                    2957352361040478681L}).toString().equals(msg)) {
                // Connected state
                button.setEnabled(true);
            } else if (new ObfuscatedString(new long[]{4902405997892539094L, -5067002968700868347L}).toString().equals(msg)) {
                // Exiting state
                button.setEnabled(false);
                textId = R.string.state_stopping;
            } else {
                // Other states
                if (isStopEnabled) {
                    textId = R.string.stop;
                }
                button.setEnabled(true);
            }
            button.setText(textId);
        }
    }

    /**
     * true means idle: the graph is hidden, connect is shown, and the network spinner, profile
     * spinner and all five tunnel-type radios are editable. false locks them while a tunnel runs.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (enabled) {
            findViewById(R.id.graph_layout).setVisibility(View.GONE);
            disconnectButton.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.graph_layout).setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
        }
        this.networkSpinner.setEnabled(enabled);
        this.profileSpinner.setEnabled(enabled);
        this.findViewById(R.id.radiobtn_ovpn).setEnabled(enabled);
        this.findViewById(R.id.radiobtn_ssh).setEnabled(enabled);
        this.findViewById(R.id.radiobtn_udp).setEnabled(enabled);
        this.findViewById(R.id.radiobtn_dnstt).setEnabled(enabled);
        this.findViewById(R.id.radiobtn_v2ray).setEnabled(enabled);
    }

    /**
     * The five network getters only forward to OpenVPNClientBase; final keeps subclasses from
     * changing where the arrays come from.
     */
    @Override
    public final JSONArray getDNSTTNetworks() {
        return super.getDNSTTNetworks();
    }

    @Override
    public final JSONArray getNetworksArray() {
        return super.getNetworksArray();
    }

    @Override
    public final JSONArray getSSLNetworks() {
        return super.getSSLNetworks();
    }

    @Override
    public final JSONArray getUDPCustom() {
        return super.getUDPCustom();
    }

    @Override
    public final JSONArray getV2RAYNetworks() {
        return super.getV2RAYNetworks();
    }

    /**
     * Returns a PendingIntent that reopens this activity with its current intent. From Android 12
     * (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE replaces
     * FLAG_CANCEL_CURRENT there.
     */
    @Override
    public final PendingIntent get_configure_intent(int configureId) {
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(this, configureId, this.getIntent(), flags);
    }

    /**
     * Linear search of networkList for the entry whose name equals the saved server name. With no
     * match it returns the first entry. An empty list throws IndexOutOfBoundsException, which
     * connect catches.
     */
    public final JSONObject findSelectedServer() throws JSONException {
        for (int i = 0; i < this.networkList.size(); ++i) {
            String serverName = this.networkList.get(i).getString(new ObfuscatedString(new long[]{-4245778017476512327L, 370924101459953348L}).toString());
            if (serverName.equals(this.prefs.getString(serverPrefKey, new ObfuscatedString(new long[]{6041646585478487683L}).toString()))) {
                return this.networkList.get(i);
            }
        }
        return this.networkList.get(0);
    }

    /**
     * Position in serverNames of the saved label. It is 0, the fixed first entry, when nothing
     * matches or anything throws.
     */
    public final int findSelectedProfileIndex() {
        try {
            for (int i = 0; i < this.serverNames.size(); ++i) {
                if (this.prefs.getString(profilePrefKey, new ObfuscatedString(new long[]{8033904077662338852L}).toString()).equals(this.serverNames.get(i))) {
                    return i;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Networks come first and SSL networks after, so positions saved by the network spinner refer
     * to this merged order. A JSON failure stops the fill partway and shows the message as a
     * toast.
     */
    public final void loadNetworks() {
        try {
            if (this.networkList.size() > 0) {
                this.networkList.clear();
            }
            JSONArray internetArray = getNetworksArray();
            for (int i = 0; i < internetArray.length(); ++i) {
                networkList.add(internetArray.getJSONObject(i));
            }
            internetArray = getSSLNetworks();
            for (int i = 0; i < internetArray.length(); ++i) {
                networkList.add(internetArray.getJSONObject(i));
            }
            this.networkAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Manual update check. showMessages is set first, so even an up-to-date answer is shown.
     */
    public void kaldag1(View view) {
        this.showMessages = true;
        showToast(new ObfuscatedString(new long[]{-1504641218854571084L, -3039656105381969724L, 2432166127933794745L}).toString());
        this.checkForUpdate();
    }

    public void kaldag3(View view) {
        this.startActivity(new Intent(this, LogActivity.class));
    }

    /**
     * In the UDP, V2Ray, DNSTT and SSH modes the LaunchVpn screen opens; OpenVPN mode opens the
     * log screen.
     */
    public void kaldag4(View view) {
        if ((settings.getStatus() == 7) || (settings.getStatus() == 9) || (settings.getStatus() == 8) || (settings.isSshMode())) {
            this.startActivity(new Intent(this, LaunchVpn.class));
        } else {
            this.startActivity(new Intent(this, LogActivity.class));
        }
    }

    /**
     * Opens a fixed URL through an app chooser, with FLAG_ACTIVITY_NEW_TASK set on the wrapped
     * intent.
     */
    public void kaldag5(View view) {
        String url = new ObfuscatedString(new long[]{5233695526708284259L, -6925339567326106432L, -1308730846142970977L,
                -3014021034363456504L, 8250948515805861294L, 2278996921701954478L, -312222089911249622L,
                604088559964060712L, 6366642915966922068L}).toString();
        Intent intent = new Intent(new ObfuscatedString(new long[]{-6658421873774460086L, 7216727745145464376L,
                4831463695211746278L, 2297230971956461095L, -6266213158249608624L}).toString(), Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getText(R.string.open_with)));
    }

    public void kaldag6(View view) {
        this.showUpdateOptionsDialog();
    }

    /**
     * SSH mode only lists names: the fixed first entry, then each SSH server's name. Otherwise
     * every file in the app's files directory ending in the config suffix is deleted and
     * regenerated. Each server's config comes from its inline text when active, or from the
     * bundled raw config when not, with the first entry's host and port replaced by the server's
     * values. Any failure stops the loop, leaves list and files partly rebuilt, and shows a toast.
     */
    public final void loadServers() {
        if (settings.isSshMode()) {
            try {
                if (this.serverNames.size() > 0) {
                    this.serverNames.clear();
                }
                this.serverNames.add(new ObfuscatedString(new long[]{2486283915541368668L, -6223295159512001506L,
                        -300055372733111280L, -6084377314423347407L}).toString());
                JSONArray sshServersArray = this.getSSHServersArray();
                for (int pos = 0; pos < sshServersArray.length(); ++pos) {
                    this.serverNames.add(sshServersArray.getJSONObject(pos)
                            .getString(new ObfuscatedString(new long[]{-2859790286789894812L, -1452776003617169530L})
                                    .toString()));
                    this.serverAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                showToast(new ObfuscatedString(new long[]{-5918101154223593961L, -1995569355255328460L,
                        2107695828810942400L}).toString() + e.getMessage());
            }
            return;
        }
        try {
            // listFiles returns null if the directory can't be read; the loop then throws, and the
            // catch below reports it.
            File[] files = getFilesDir().listFiles();
            for (File f : files) {
                if (f.getAbsolutePath().toLowerCase().endsWith(new ObfuscatedString(new long[]{-9093027303485469408L, 3566911666837321507L}).toString())) {
                    f.delete();
                }
            }
            if (this.serverNames.size() > 0) {
                this.serverNames.clear();
            }
            this.serverNames.add(new ObfuscatedString(new long[]{1722671871709939171L, 3287400894302055911L, -8966004848868232704L,
                    7318871676929135560L}).toString());
            this.serverAdapter.notifyDataSetChanged();
            JSONArray serversArray = this.getServersArray();
            for (int pos = 0; pos < serversArray.length(); ++pos) {
                JSONObject profile = serversArray.getJSONObject(pos);
                String displayname = profile.getString(new ObfuscatedString(new long[]{3660873392001663488L,
                        -6416040230228298889L}).toString());
                String remote = profile.getString(new ObfuscatedString(new long[]{-6308407245220339249L,
                        -3580695590066163129L, 4179346430211340879L}).toString());
                String port = profile.getString(new ObfuscatedString(new long[]{-7359096763764747349L,
                        -2388421959182183898L, -1284983351341123713L}).toString());
                String ovpn = profile.getString(new ObfuscatedString(new long[]{3782000359906788138L,
                        4547366781064245142L, 602815804553470967L}).toString());
                boolean active = profile.getBoolean(new ObfuscatedString(new long[]{2621203190377098560L,
                        6399068954576008153L, 6956727061476576016L}).toString());
                ConfigParser cp = new ConfigParser();
                if (active) {
                    cp.load(new StringReader(ovpn));
                } else {
                    cp.load(new InputStreamReader(this.getResources().openRawResource(R.raw.config)));
                }
                ConfigFile configFile = cp.parse();
                // Only the first entry of the parsed config is rewritten, and it is marked
                // embedded before rendering.
                ConfigEntry entry = configFile.entries[0];
                entry.host = remote;
                entry.port = port;
                entry.embedded = true;
                // The file name is built from the URL-encoded display name, so names with slashes
                // or spaces still form a single valid file name.
                String fname = String.format(new ObfuscatedString(new long[]{876539932519434922L, -2328451797278775437L}).toString(),
                        URLEncoder.encode(displayname, new ObfuscatedString(new long[]{8231752991822994811L, -7149633393295376546L}).toString()));
                String configContent = configFile.render(this, true);
                File file = new File(getFilesDir(), fname);
                OutputStream outputStream = new FileOutputStream(file);
                outputStream.write(configContent.getBytes());
                outputStream.flush();
                outputStream.close();
                // A label is added only after its file is written, so every listed server past the
                // first entry has a config file.
                this.serverNames.add(serversArray.getJSONObject(pos).getString(new ObfuscatedString(new long[]{-6829691143779941539L, 7856564394170174122L}).toString()));
                this.serverAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            showToast(new ObfuscatedString(new long[]{3070695436655346757L, 6635285602574195433L, 1326000019026389035L}).toString() + e.getMessage());
        }
    }

    /**
     * A fixed marker value shows fixed text. Otherwise anything after the first separator is
     * dropped, the rest is split into year, month and day, and the number of days to that date is
     * appended. Calendar months are zero-based, so a month part of 3 becomes index 2. Dividing the
     * millisecond difference by 86,400,000 truncates toward zero: 2.5 days left shows 2, and a
     * past date gives a negative count.
     */
    public final void updateExpireDate(String expireDateString) {
        TextView dateTextView = (TextView) this.findViewById(R.id.expire_date);
        // A missing view skips the update entirely.
        if (dateTextView == null) {
            return;
        }
        if (expireDateString.equals(new ObfuscatedString(new long[]{626483436794760818L, 2422908974219734471L}).toString())) {
            dateTextView.setText(new ObfuscatedString(new long[]{5905383395730456845L, -563231594981001330L,
                    -2704065883188798333L}).toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(new ObfuscatedString(new long[]{-6653849382525209374L, 6052447724102511457L}).toString());
            if (expireDateString.contains(new ObfuscatedString(new long[]{-3914382124983763986L, 4097766716727268807L}).toString())) {
                expireDateString = expireDateString.split(new ObfuscatedString(new long[]{7743740147984154323L, -6305796863208190557L}).toString())[0];
            }
            String[] dateParts = expireDateString.split(new ObfuscatedString(new long[]{-7457426319800818278L, 531962242013859729L}).toString());
            Calendar expireCal = Calendar.getInstance();
            // Integer.valueOf throws on non-numeric parts, and fewer than three parts throws
            // ArrayIndexOutOfBoundsException; neither is caught here.
            expireCal.set(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]) - 1, Integer.valueOf(dateParts[2]));
            long diffMillis = expireCal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            long days = diffMillis / 86400000L;
            builder.append(String.format(new ObfuscatedString(new long[]{3902537757579126688L,
                    2935933969940858918L, -1209078011470263251L}).toString(), days));
            dateTextView.setText(builder.toString());
        }
    }

    /**
     * Shows the config's notice text only when its key exists. JSON errors are printed and
     * otherwise ignored.
     */
    public void notice(View view) {
        try {
            if (this.getJSONObject().has(new ObfuscatedString(new long[]{-4179848039587728188L, 5898393056988006918L}).toString())) {
                String notice = this.getJSONObject().getString(new ObfuscatedString(new long[]{-6627103329781996866L, 8049598144270932469L}).toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(new ObfuscatedString(new long[]{-6975947604727182887L, -1412523886330357848L,
                        4723479547954938947L}).toString());
                builder.setMessage(notice);
                builder.setPositiveButton(new ObfuscatedString(new long[]{740896005359885841L, -5018764633100774702L}).toString(), null);
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built on every call but shown only when a manual check has set showMessages.
     */
    public final void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(new ObfuscatedString(new long[]{1010913943781847473L, -9075931143381445110L,
                7578269433966292417L}).toString());
        builder.setMessage(new ObfuscatedString(new long[]{-1802120498144627323L, 6545467969921060013L,
                435101776049550953L, -4953229204083710123L, 2217182414642226488L, 7624293098072845150L,
                7134912969567398813L, -4866449854904198935L, -7637975784940567928L, -7422910458714720078L}).toString() + message);
        builder.setPositiveButton(new ObfuscatedString(new long[]{6954530438001187222L, 2618763388415762577L}).toString(), null);

        if (showMessages) {
            builder.show();
        }
    }

    /**
     * Request code 1 is the VPN consent screen, 2 a picked profile file and 3 a picked PKCS#12
     * file. Code 60 is ignored. Any other code, including 100, goes to the base class after the
     * toast check.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(new ObfuscatedString(new long[]{-6597145545543922904L, -8322501760012340319L, 7585811001938445389L}).toString(),
                String.format(new ObfuscatedString(new long[]{-7578544513382809093L, 5791806830007976698L,
                                295761489162216374L, -246205964985644938L, 3821608759957359716L, -7018472221145833803L,
                                8032460867261399383L}).toString(),
                        requestCode, resultCode
                ));
        // A refused request 100 gets a toast and then falls through to the default case.
        if (requestCode == 100 && resultCode != RESULT_OK) {
            Toast.makeText(this,
                    new ObfuscatedString(new long[]{-3178822313361225017L, -3683260778857020507L}).toString(),
                    Toast.LENGTH_SHORT).show();
        }

        switch (requestCode) {
            case 1: // VPN permission request
                // On consent the connection continues where requestVpnPermission would have gone
                // without a dialog. On cancel, a first auto-connect finishes the activity. A retry
                // state switches back to AUTO_CONNECT and asks again, so a further refusal
                // finishes it unless onStart has run in between.
                if (resultCode == RESULT_OK) {
                    ConfigList plist = profile_list();
                    resolveExternalPkiAlias(plist != null ? plist.findByName(this.getSelectedProfileName()) : null, new ControlCallback(this));
                } else if (resultCode == RESULT_CANCELED) {
                    ConnectionState state = currentState;
                    if (state == ConnectionState.AUTO_CONNECT) {
                        this.finish();
                    } else if (state == ConnectionState.AUTO_CONNECT_RETRY) {
                        currentState = ConnectionState.AUTO_CONNECT;
                        this.requestVpnPermission();
                    }
                }
                break;

            case 2: // profile file selection
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra(
                            new ObfuscatedString(new long[]{-6454781030627009634L,
                                    -5157299748519479213L, 8981248363482277751L}).toString());
                    Log.d(new ObfuscatedString(new long[]{-3664784079585463942L, 6977377152087329881L,
                                    -1295790142058860123L}).toString(),
                            String.format(new ObfuscatedString(new long[]{9164113162990431471L, 8580063354960689708L,
                                    -6370028571462212194L, 5622342211459370814L}).toString(), path));
                    try {
                        File file = new File(path);
                        // Only paths ending in the profile suffix are imported; any other path is
                        // ignored.
                        if (file.getPath().endsWith(new ObfuscatedString(new long[]{1235800535149572235L, 5731482642688467997L}).toString())) {
                            ConfigParser cp = new ConfigParser();
                            cp.load(new InputStreamReader(new FileInputStream(path)));
                            ConfigFile configFile = cp.parse();
                            // The profile is named after its file. An embedded first entry also
                            // gets a fixed tag before rendering.
                            configFile.name = file.getName();

                            if (configFile.entries[0].embedded) {
                                configFile.entries[0].tag = new ObfuscatedString(new long[]{2521335972833358902L, -7489346432149695782L,
                                        4692613421348088931L, -2893214697103806525L, -7615942549533729580L,
                                        3154332281122632638L, -474523404011221903L}).toString();
                            }
                            String name = configFile.name;
                            String content = String.format(new ObfuscatedString(new long[]{8619270714282440123L,
                                    1658527604606407798L, 3665733031119238192L}).toString(), configFile.render(this, false));

                            // The import goes through the bound service; without a bound service
                            // the profile is not imported.
                            if (this.getOpenVPNService() != null) {
                                this.getOpenVPNService().importProfile(name, content);
                            }
                            showToast(new ObfuscatedString(new long[]{-2364241838748238717L, 1061151333610154864L,
                                    -5896720672633305287L}).toString());
                        }
                    } catch (Exception e) {
                        // Read and parse errors, including a missing file, end as a toast with the
                        // exception message.
                        showToast(new ObfuscatedString(new long[]{-7585003704309081879L, -6511278482860621415L,
                                -1091609720644524564L, 1451215288578020767L}).toString() + e.getMessage());
                    }
                }
                break;

            case 3: // PKCS#12 file selection
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra(
                            new ObfuscatedString(new long[]{-8370465182507941820L,
                                    -7334345525332461385L, 8494204769072180887L}).toString());
                    Log.d(new ObfuscatedString(new long[]{-6988756380669687582L, 2787041010278196908L,
                                    -7722240536656156693L}).toString(),
                            String.format(new ObfuscatedString(new long[]{4833255639362223889L, 6099462331678335064L,
                                    -6192962161202480026L, -4980545326683386156L}).toString(), path));
                    import_pkcs12(path);
                }
                break;

            case 60:
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Back sends the user to the home screen and then shows an exit dialog on this activity. super
     * is not called, so the back key does not finish the activity.
     */
    @Override
    public final void onBackPressed() {
        // Launch home screen
        Intent homeIntent = new Intent(new ObfuscatedString(new long[]{-8325691591279938468L, 2488570992395363561L,
                4658576943779153730L, -8980912044506931835L, 4031004915244695321L}).toString());
        homeIntent.addCategory(new ObfuscatedString(new long[]{2174401274097972006L, 2371728258154771971L,
                -7312162415433428756L, 5765442314865134279L, 2715305590748943718L}).toString());
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

        // Show exit confirmation dialog
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        exitDialog.setTitle(new ObfuscatedString(new long[]{2650819025604641774L, -4825239288216442901L,
                -5833126061157751537L}).toString());
        exitDialog.setMessage(Html.fromHtml(new ObfuscatedString(new long[]{-5895517005693167412L, 5898562192313069261L,
                -8238441237732220966L, -4612147580472196957L, 6110616312435269772L}).toString()));
        exitDialog.setPositiveButton(new ObfuscatedString(new long[]{-7663188781791087842L, 5411655552330593607L}).toString(), new ExitDialogListener());
        exitDialog.setNegativeButton(new ObfuscatedString(new long[]{4184135266327212098L, -7741061297147820794L}).toString(), null);
        exitDialog.show();
    }

    /**
     * Any click cancels the challenge timer, drops a waiting profile and resets currentState to
     * IDLE, so a manual action always overrides an auto-connect in progress.
     */
    @Override
    public void onClick(View view) {
        timerHandler.removeCallbacks(timerTask);
        pendingProfile = null;
        currentState = ConnectionState.IDLE;
        int id = view.getId();

        if (id == R.id.connect) {
            String username = prefs.getString(usernamePrefKey, new ObfuscatedString(new long[]{-4637512924244845652L}).toString());
            String password = prefs.getString(passwordPrefKey, new ObfuscatedString(new long[]{-5802238135334018363L}).toString());
            // Without a login session both saved credentials must be present. With a session, its
            // credentials replace the saved ones and are written back before connecting.
            if (!settings.isLoggedIn()) {
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, new ObfuscatedString(new long[]{-2414765538808326915L, -5702842199035355485L,
                            4984061390681374874L, 2771609474052337378L, 7393368482223367845L}).toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                username = settings.getUsername();
                password = settings.getPassword();
            }

            prefsEditor.putString(usernamePrefKey, username);
            prefsEditor.putString(passwordPrefKey, password);
            prefsEditor.apply();

            // Status values 7, 9 and 8, and SSH mode, are timed with the chronometer, which starts
            // right after connect returns.
            boolean isUDP = settings.getStatus() == 7;
            boolean isV2RAY = settings.getStatus() == 9;
            boolean isDNSTT = settings.getStatus() == 8;
            connect();
            if (isUDP || isDNSTT || isV2RAY || settings.isSshMode()) {
                udpChronometer.start();
            }
        } else if (id == R.id.disconnect) {
            // disconnect does not change the stored status, so the same modes that started the
            // chronometer stop it here.
            disconnect();
            boolean isUDP = settings.getStatus() == 7;
            boolean isV2RAY = settings.getStatus() == 9;
            boolean isDNSTT = settings.getStatus() == 8;
            if (isUDP || isDNSTT || isV2RAY || settings.isSshMode()) {
                udpChronometer.stop();
            }
        } else if (id == R.id.profile_edit || id == R.id.proxy_edit) {
            // The edit buttons are registered for context menus in onCreate, so a click opens the
            // same menu a long press would.
            this.openContextMenu(view);
        }
    }

    /**
     * Item ids are string resources set by addMenuItem. The proxy options change the proxy, delete
     * it after a confirmation dialog, or forget its credentials. The profile options change the
     * profile, create a shortcut, delete, rename or forget credentials. Every recognised item
     * returns true; only unknown ids return false.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        Log.d(new ObfuscatedString(new long[]{1383738490096808107L, 2343925353975396299L, -8551488787858720469L}).toString(),
                new ObfuscatedString(new long[]{4234973902724314980L, 788500702318452200L, 7333396410122478821L,
                        -2298693240204434829L, 4161528010225624301L}).toString());
        switch (item.getItemId()) {
            case R.string.proxy_context_change_proxy:
                this.proxySpinner.performClick();
                return true;
            case R.string.proxy_context_delete: {
                String selection = getProfileNameFromItem(item);
                ProxyList pl = get_proxy_list();
                ProfileDialogListener listener = new ProfileDialogListener(this, pl, selection);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.proxy_delete_confirm_title)
                        .setMessage(selection)
                        .setPositiveButton(R.string.proxy_delete_confirm_yes, listener)
                        .setNegativeButton(R.string.proxy_delete_confirm_cancel, listener)
                        .show();
                return true;
            }
            case R.string.proxy_context_forget_creds: {
                String name = getProfileNameFromItem(item);
                ProxyList pl = this.get_proxy_list();
                // Without a proxy list there is nothing to forget, but the item still counts as
                // handled.
                if (pl == null) {
                    return true;
                }
                pl.forget_creds(name);
                pl.save();
                return true;
            }
            case R.string.proxy_context_cancel:
                return true;

            case R.string.profile_context_menu_change_profile:
                this.profileSpinner.performClick();
                return true;
            case R.string.profile_context_menu_create_shortcut: {
                String name = getProfileNameFromItem(item);
                if (name == null) {
                    return true;
                }
                View view = this.getLayoutInflater().inflate(R.layout.create_shortcut_dialog, null);
                EditText editText = (EditText) view.findViewById(R.id.shortcut_name);
                editText.setText(name);
                editText.selectAll();
                // ProfileDialogListener mode 0 backs the shortcut dialog and mode 1 the rename
                // dialog; each gets the old name and the edit field.
                ProfileDialogListener createShortcutListener =
                        new ProfileDialogListener(this, name, editText, 0);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.create_shortcut_title)
                        .setView(view)
                        .setPositiveButton(R.string.create_shortcut_yes, createShortcutListener)
                        .setNegativeButton(R.string.create_shortcut_cancel, createShortcutListener)
                        .show();
                return true;
            }
            case R.string.profile_context_menu_delete: {
                String name = getProfileNameFromItem(item);
                if (name == null) {
                    return true;
                }
                submitDeleteProfileIntentWithConfirm(name);
                return true;
            }
            case R.string.profile_context_menu_rename: {
                String name = getProfileNameFromItem(item);
                if (name == null) {
                    return true;
                }
                View view = this.getLayoutInflater().inflate(R.layout.rename_profile_dialog, null);
                EditText editText = (EditText) view.findViewById(R.id.rename_profile_name);
                editText.setText(name);
                editText.selectAll();
                ProfileDialogListener renameProfileListener =
                        new ProfileDialogListener(this, name, editText, 1);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.rename_profile_title)
                        .setView(view)
                        .setPositiveButton(R.string.rename_profile_yes, renameProfileListener)
                        .setNegativeButton(R.string.rename_profile_cancel, renameProfileListener)
                        .show();
                return true;
            }
            case R.string.profile_context_forget_creds: {
                ConfigList plist = this.profile_list();
                if (plist == null) {
                    return true;
                }
                ProfileConfig prof = plist.findByName(getProfileNameFromItem(item));
                if (prof == null) {
                    return true;
                }
                // Both saved secrets for the profile are removed. If the profile holds
                // connectionInfo, that is cleared too, its key is deleted from the service key
                // store, and the cached private key is reset when jellyBeanHack exists. The form
                // is then rebuilt with the reset flag so the emptied fields show.
                String profName = prof.name;
                passwordUtil.remove(
                        new ObfuscatedString(new long[]{-5741243943280283531L, 8765369124272411086L}).toString(),
                        profName);
                passwordUtil.remove(
                        new ObfuscatedString(new long[]{6256744528753160790L, -8935801078061831123L}).toString(),
                        profName);

                if (prof.connectionInfo != null) {
                    prof.connectionInfo = null;
                    OpenVPNService service = prof.service;
                    service.keyStore.delete_key_by_profile(profName,
                            new ObfuscatedString(new long[]{1637580633408065318L, -3313296174892786006L,
                                    4833666668433933459L}).toString());
                    JellyBeanHack jellyBeanHack = service.jellyBeanHack;
                    if (jellyBeanHack != null) {
                        jellyBeanHack.resetPrivateKey();
                    }
                }
                this.updateUi(65536, null, this.is_active());
                return true;
            }
            case R.string.profile_context_cancel:
                return true;
        }
        return false;
    }

    /**
     * Order matters here. handler must exist before onStatusUpdate can post to it, and the layout
     * must be set before any findViewById. loadServers and loadNetworks fill the adapters before
     * saved positions are restored. The radio listener is attached before a button is checked, so
     * restoring the mode runs it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        VpnLogger.init(this);

        // Set default uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(this));

        Intent intent = this.getIntent();
        Log.d(new ObfuscatedString(new long[]{6281686393927377606L, -6328945364989776044L, -6696621042809523005L}).toString(),
                String.format(new ObfuscatedString(new long[]{-8835688954040328327L, 3931299063072634006L,
                        -6033437301749339766L, -7440837383737763511L}).toString(), intent.toString()));
        this.setContentView(R.layout.form);

        // Initialize preferences
        this.prefsEditor = (this.prefs = PreferenceManager.getDefaultSharedPreferences(this)).edit();
        // prefs, prefUtil and passwordUtil share the default preferences, and
        // init_default_preferences runs before any of them is read.
        this.prefUtil = new PrefUtil(PreferenceManager.getDefaultSharedPreferences(this));
        this.passwordUtil = new PasswordUtil(PreferenceManager.getDefaultSharedPreferences(this));
        this.init_default_preferences(this.prefUtil);

        this.sharedPrefs = getSharedPreferences(new ObfuscatedString(new long[]{-4677357471442658671L, -8100895634188088181L,
                -8577559650230856914L}).toString(), MODE_PRIVATE);

        // Initialize views
        this.scrollView = (ScrollView) findViewById(R.id.main_scroll_view);
        this.postImportHelpGroup = findViewById(R.id.post_import_help_blurb);
        this.profileGroup = findViewById(R.id.profile_group);
        this.proxyGroup = findViewById(R.id.proxy_group);
        this.serverGroup = findViewById(R.id.server_group);
        this.usernameGroup = findViewById(R.id.username_group);
        this.passwordGroup = findViewById(R.id.password_group);
        this.pkPasswordGroup = findViewById(R.id.pk_password_group);
        this.crGroup = findViewById(R.id.cr_group);
        this.connDetailsGroup = findViewById(R.id.conn_details_group);
        this.stats_expansion_group = findViewById(R.id.stats_expansion_group);
        this.infoGroup = findViewById(R.id.info_group);
        this.buttonGroup = findViewById(R.id.button_group);
        this.profileSpinner = (Spinner) findViewById(R.id.profile);
        this.profileEditButton = (ImageButton) findViewById(R.id.profile_edit);
        this.proxySpinner = (Spinner) findViewById(R.id.proxy);
        this.proxyEditButton = (ImageButton) findViewById(R.id.proxy_edit);
        this.serverSpinner = (Spinner) findViewById(R.id.server);
        this.challengeText = (TextView) findViewById(R.id.challenge);
        this.usernameEdit = (EditText) findViewById(R.id.username);
        this.passwordEdit = (EditText) findViewById(R.id.password);
        this.pkPasswordEdit = (EditText) findViewById(R.id.pk_password);
        this.responseEdit = (EditText) findViewById(R.id.response);
        this.passwordSaveCheckBox = (CheckBox) findViewById(R.id.password_save);
        this.pkPasswordSaveCheckBox = (CheckBox) findViewById(R.id.pk_password_save);
        this.statusText = (TextView) findViewById(R.id.status);
        this.statusIcon = (ImageView) findViewById(R.id.status_icon);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.connectButton = (Button) findViewById(R.id.connect);
        this.disconnectButton = (Button) findViewById(R.id.disconnect);
        this.detailsMoreLessText = (TextView) findViewById(R.id.details_more_less);
        this.lastPacketText = (TextView) findViewById(R.id.last_pkt_recv);
        this.durationText = (TextView) findViewById(R.id.duration);
        this.bytesInText = (TextView) findViewById(R.id.bytes_in);
        this.bytesOutText = (TextView) findViewById(R.id.bytes_out);

        this.connectButton.setOnClickListener(this);
        this.disconnectButton.setOnClickListener(this);
        this.profileSpinner.setOnItemSelectedListener(this);
        this.proxySpinner.setOnItemSelectedListener(this);
        this.serverSpinner.setOnItemSelectedListener(this);
        this.registerForContextMenu(this.profileSpinner);
        this.registerForContextMenu(this.proxySpinner);
        this.findViewById(R.id.conn_details_boxed).setOnTouchListener(this);
        this.profileEditButton.setOnClickListener(this);
        this.registerForContextMenu(this.profileEditButton);
        this.proxyEditButton.setOnClickListener(this);
        this.registerForContextMenu(this.proxyEditButton);
        this.usernameEdit.setOnEditorActionListener(this);
        this.passwordEdit.setOnEditorActionListener(this);
        this.pkPasswordEdit.setOnEditorActionListener(this);
        this.responseEdit.setOnEditorActionListener(this);

        // Both arrays are built after all views are found, in matching order.
        this.groupViews = new View[]{this.crGroup, this.passwordGroup, this.pkPasswordGroup, this.usernameGroup};
        this.editTexts = new EditText[]{this.responseEdit, this.passwordEdit, this.pkPasswordEdit, this.usernameEdit};

        showMessages = false;

        this.udpChronometer = (Chronometer) findViewById(R.id.udpDuration);

        settings = AppPreferences.get(this);

        this.bannerAdView = (AdView) findViewById(R.id.adBannerMainView);
        // The banner ad loads only when ConnectionRegistry.isEnabled is true; AdVisibilityListener
        // receives its load events.
        if (ConnectionRegistry.isEnabled(this)) {
            bannerAdView.setAdListener(new AdVisibilityListener(this));
            bannerAdView.loadAd(new AdRequest.Builder().build());
        }

        this.selectedTunnelText = (TextView) findViewById(R.id.selected_tunnel);

        this.serverNames = new ArrayList<>();
        ServerListAdapter serverListAdapter = new ServerListAdapter(this, R.layout.server_item, this.serverNames);
        (serverListAdapter.prefs = PreferenceManager.getDefaultSharedPreferences(this)).edit();
        this.serverAdapter = serverListAdapter;
        this.profileSpinner.setAdapter(serverListAdapter);
        // loadServers needs serverNames and serverAdapter, which is why both are set up just
        // before it.
        this.loadServers();
        this.networkList = new ArrayList<>();
        this.networkSpinner = (Spinner) findViewById(R.id.network_spin);
        this.networkAdapter = new CarrierSpinnerAdapter(this, this.networkList);
        this.networkSpinner.setAdapter(this.networkAdapter);
        this.networkSpinner.setOnItemSelectedListener(new NetworkSpinnerListener(this));
        this.loadNetworks();
        // The profile spinner is restored after both lists are filled. The network position is
        // restored only when it is below the list size, so a shorter list is never indexed past
        // its end.
        this.profileSpinner.setSelection(this.findSelectedProfileIndex());
        if (this.prefs.getInt(new ObfuscatedString(new long[]{4076913274981548408L, -8165852570484270062L,
                -3391899664990149667L}).toString(), 0) < this.networkList.size()) {
            this.networkSpinner.setSelection(this.prefs.getInt(new ObfuscatedString(new long[]{1048879752001475250L, 2500906068293279499L,
                    315801409221291108L}).toString(), 0));
        }
        showMessages = false;
        // showMessages is false here, so this startup check only speaks up when a newer version
        // exists.
        checkForUpdate();

        // Bind services
        this.doBindService();
        // Both services are bound here and unbound in onDestroy.
        this.dobindInjector();

        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));

        this.sshModLayout = (LinearLayout) this.findViewById(R.id.sshmod);
        this.v2rayModLayout = (LinearLayout) this.findViewById(R.id.v2raymod);

        this.startButton = (Button) this.findViewById(R.id.btnstart);
        this.startButton.setOnClickListener(new ClientClickListener(this, 0));
        this.timeCountText = (TextView) this.findViewById(R.id.time_count);

        this.addTimeButton = (Button) this.findViewById(R.id.time_add);
        this.addTimeButton.setOnClickListener(new ClientClickListener(this, 1));

        // The permission launcher must be registered during onCreate, before the activity starts.
        // The request is made only on Android 13 (TIRAMISU) and later, and only when the
        // permission is not yet granted.
        this.launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ControlCallback(this));
        if (ContextCompat.checkSelfPermission(this, new ObfuscatedString(new long[]{-4246460033320772336L, 7405960647317660357L, 5349609670413729509L,
                4865947863595696859L, -228440691678314951L, 1915373273764723660L}).toString()) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcher.launch(new ObfuscatedString(new long[]{-4449775466897115555L, -4997349110213583578L,
                    -7000418353874387227L, -1361251972708698705L, 9219953651297162702L, -4854216701480629347L}).toString());
        }

        this.tunnelHelper = new SshClient(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        MaterialRadioButton ovpnBtn = (MaterialRadioButton) findViewById(R.id.radiobtn_ovpn);
        MaterialRadioButton udpBtn = (MaterialRadioButton) findViewById(R.id.radiobtn_udp);
        MaterialRadioButton dnsttBtn = (MaterialRadioButton) findViewById(R.id.radiobtn_dnstt);
        MaterialRadioButton sshBtn = (MaterialRadioButton) findViewById(R.id.radiobtn_ssh);
        MaterialRadioButton v2rayBtn = (MaterialRadioButton) findViewById(R.id.radiobtn_v2ray);

        // Set check listener
        radioGroup.setOnCheckedChangeListener(new ServerTypeListener(this, udpBtn, dnsttBtn, sshBtn, v2rayBtn, ovpnBtn));
        // Restores the tunnel-type radio from the stored status: 7, 9, 8, SSH mode, or else
        // OpenVPN. Checking a button fires ServerTypeListener, which was attached just before.
        if (settings.getStatus() == 7) {
            udpBtn.setChecked(true);
        } else if (settings.getStatus() == 9) {
            v2rayBtn.setChecked(true);
        } else if (settings.getStatus() == 8) {
            dnsttBtn.setChecked(true);
        } else if (settings.isSshMode()) {
            sshBtn.setChecked(true);
        } else {
            ovpnBtn.setChecked(true);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // An interstitial is loaded in advance so setStatusFromResource can show it on connect.
        InterstitialAd.load(this, this.getString(R.string.shandevz_fiverr_intersid), adRequest, new AdHolder(this));

        IntentFilter filter = new IntentFilter();
        filter.addAction(new ObfuscatedString(new long[]{6008338928539163628L, 5663157023706698693L,
                6724566674282896242L}).toString());
        filter.addAction(new ObfuscatedString(new long[]{-5572437881404293346L, 3452263946281292269L,
                659927621519676944L, -6224386723291782825L, 7252286126657505656L}).toString());
        // The receiver is registered only with the local broadcast manager, matching the
        // unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.vpnReceiver, filter);
        // The start button reflects VpnLogger's state right away, so a tunnel that is already
        // running shows the stop label.
        updateStartButton();

        // AppUpdateListener mode 2 handles this one-off info request; updateListener stays
        // registered until onStop.
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateListener(this, 2));
        this.appUpdateManager.registerListener(updateListener);
        // ActivityActionRunnable mode 1 runs one second later on a handler bound to the main
        // thread.
        new Handler().postDelayed(new ActivityActionRunnable(this, 1), 1000L);
    }

    /**
     * Menus are built only while no connection is active. The profile menu enables change only
     * with more than one spinner entry, and delete and rename only for custom profiles. The proxy
     * menu disables edit and delete for the none entry, and forget only has effect when
     * credentials are saved. Both end with a cancel item that carries no name.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(new ObfuscatedString(new long[]{-6689726344577767670L, 6053160389961420215L, -1632125387615313544L}).toString(),
                new ObfuscatedString(new long[]{6198688892499417649L, -8252404950982832093L, 2068420549812635347L,
                        6459991321702256273L}).toString());
        super.onCreateContextMenu(menu, v, menuInfo);

        int id = v.getId();

        if (!this.is_active() && (id == R.id.profile || id == R.id.profile_edit)) {
            // Profile Spinner
            ConfigList plist = profile_list();
            ProfileConfig prof = plist != null ? plist.findByName(this.getSelectedProfileName()) : null;
            if (prof != null) {
                String name = prof.name;
                menu.setHeaderTitle(name);
                addMenuItem(menu, R.string.profile_context_menu_change_profile, SpinUtil.get_spinner_count(this.profileSpinner) > 1, null);
                addMenuItem(menu, R.string.profile_context_menu_create_shortcut,
                        true,
                        name);
                addMenuItem(menu, R.string.profile_context_menu_delete, prof.isCustomProfile(), name);
                addMenuItem(menu, R.string.profile_context_menu_rename, prof.isCustomProfile(), name);
                addMenuItem(menu, R.string.profile_context_forget_creds, true, name);
            } else {
                menu.setHeaderTitle(R.string.profile_context_none_selected);
            }
            addMenuItem(menu, R.string.profile_context_cancel, true, null);
        } else if (!this.is_active() && (id == R.id.proxy || id == R.id.proxy_edit)) {
            // Proxy Spinner
            ProxyList pl = this.get_proxy_list();
            if (pl != null) {
                String name = pl.get_enabled(true);
                boolean is_none = pl.is_none(name);
                menu.setHeaderTitle(name);
                addMenuItem(menu, R.string.proxy_context_change_proxy, SpinUtil.get_spinner_count(this.proxySpinner) > 1, null);
                addMenuItem(menu, R.string.proxy_context_edit, !is_none, name);
                addMenuItem(menu, R.string.proxy_context_delete, !is_none, name);
                addMenuItem(menu, R.string.proxy_context_forget_creds, pl.has_saved_creds(name), name);
            } else {
                menu.setHeaderTitle(R.string.proxy_context_none_selected);
            }
            addMenuItem(menu, R.string.proxy_context_cancel, true, null);
        }
    }

    /**
     * The refresh loop is stopped before the services are unbound, and the local receiver is
     * removed after super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        // Remove callbacks
        this.uiHandler.removeCallbacks(this.refreshTask);

        // Unbind services
        this.doUnbindService();
        this.unbindInjector();

        Log.d(new ObfuscatedString(new long[]{9048387688776577448L, 6962975285294920337L, 1181742143169133411L}).toString(),
                new ObfuscatedString(new long[]{-1953419253995215182L, -2923749354277148115L, 7052955917277282470L,
                        -5418017445210754360L}).toString());
        super.onDestroy();

        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.vpnReceiver);
    }

    /**
     * The profile spinner rebuilds the form with 0x50000, then copies the chosen server into the
     * settings. Position 0 picks a random server, so reselecting it can land on a different one;
     * any other position maps to array index pos - 1. An empty server array makes Random.nextInt
     * throw IllegalArgumentException, which the empty catch swallows along with any JSON error.
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        timerHandler.removeCallbacks(timerTask);
        int viewId = parent.getId();

        if (viewId == R.id.profile) {
            updateUi(327680, null, this.is_active());
            new ObfuscatedString(new long[]{-566725133984655595L}).toString();
            new ObfuscatedString(new long[]{6941466160857684655L}).toString();

            try {
                if (settings.isSshMode()) {
                    JSONObject sshjo;
                    String network_selected;
                    if (pos == 0) {
                        // Select a random server if the first (automatic) entry is chosen
                        int randomIndex = selectedServerIndex = new Random().nextInt(getSSHServersArray().length());
                        settings.setSelectedIndex(randomIndex);
                        sshjo = getSSHServersArray().getJSONObject(selectedServerIndex);
                        network_selected = sshjo.getString(new ObfuscatedString(new long[]{-8248435026473716972L,
                                -8566715074133855941L}).toString());
                    } else {
                        int index = pos - 1;
                        settings.setSelectedIndex(index);
                        sshjo = getSSHServersArray().getJSONObject(index);
                        network_selected = sshjo.getString(new ObfuscatedString(new long[]{-3721197751668254933L,
                                1643297886893288488L}).toString());
                    }
                    settings.setFlagEnabled(sshjo.getBoolean(new ObfuscatedString(new long[]{-8790862968587646048L,
                            -9140172944723849733L, 2953823300566539490L}).toString()));
                    settings.editor.putString(new ObfuscatedString(new long[]{841978810817562935L, 4495443282425256838L,
                            -1995004172151001728L, 7837407102072388480L}).toString(), network_selected).apply();
                    // The spinner label is saved under profilePrefKey so findSelectedProfileIndex
                    // can restore this position later.
                    String name = this.serverNames.get(pos);
                    this.prefsEditor.putString(profilePrefKey, name).apply();
                } else {
                    JSONObject selectedServerObject;
                    String network_selected;
                    String sshHost;
                    if (pos == 0) {
                        // Randomly select a server if the first (automatic) entry is chosen
                        int randomIndex = selectedServerIndex = new Random().nextInt(getServersArray().length());
                        settings.setSelectedIndex(randomIndex);
                        selectedServerObject = getServersArray().getJSONObject(selectedServerIndex);
                        network_selected = selectedServerObject.getString(new ObfuscatedString(new long[]{651453976951857183L,
                                1510438435394747616L}).toString());
                        sshHost = selectedServerObject.getString(new ObfuscatedString(new long[]{2219452857179737080L,
                                -1557545514192341807L, 288593570919413082L}).toString());
                    } else {
                        int index = pos - 1;
                        settings.setSelectedIndex(index);
                        selectedServerObject = getServersArray().getJSONObject(index);
                        network_selected = selectedServerObject.getString(new ObfuscatedString(new long[]{-1392785785135002808L,
                                6993283064885173332L}).toString());
                        sshHost = selectedServerObject.getString(new ObfuscatedString(new long[]{8451199695922532302L,
                                3800239188591671591L, -5205797366877279255L}).toString());
                    }
                    settings.editor.putString(new ObfuscatedString(new long[]{841978810817562935L, 4495443282425256838L,
                            -1995004172151001728L, 7837407102072388480L}).toString(), network_selected).apply();
                    settings.setSshHost(sshHost);
                    settings.setSshPort(selectedServerObject.getString(new ObfuscatedString(new long[]{6648801717159174822L,
                            -8820972186005903758L, -4940809925410215732L}).toString()));
                    settings.setSshUser(selectedServerObject.getString(new ObfuscatedString(new long[]{7199545047918140376L,
                            7328900823047221802L, 1137216920630148623L}).toString()));
                    settings.setDisplayName(selectedServerObject.getString(new ObfuscatedString(new long[]{-8596703540586236585L,
                            -4486134705479277052L, 2042955827342217190L}).toString()));
                    settings.setAltServer(selectedServerObject.getString(new ObfuscatedString(new long[]{-7209055180247768974L,
                            1813441117092083993L, -1091386263718846116L}).toString()));
                    settings.setFlagEnabled(selectedServerObject.getBoolean(new ObfuscatedString(new long[]{-5308166468442509407L,
                            -7339398845151566753L, -6845384466196327585L}).toString()));
                    String name = this.serverNames.get(pos);
                    this.prefsEditor.putString(profilePrefKey, name).apply();
                }
            } catch (Exception e) {
            }
        } else if (viewId == R.id.proxy) {
            // The proxy spinner enables the chosen proxy by name and saves the list. The server
            // spinner saves the chosen server for the profile named in the profile spinner. Both
            // then raise a UI reset event.
            ProxyList pl = this.get_proxy_list();
            if (pl != null) {
                pl.set_enabled(SpinUtil.get_spinner_list_item(this.proxySpinner, pos));
                pl.save();
                this.gen_ui_reset_event(true);
            }
        } else if (viewId == R.id.server) {
            String srv = SpinUtil.get_spinner_list_item(this.serverSpinner, pos);
            this.prefUtil.set_string_by_profile(SpinUtil.get_spinner_selected_item(this.profileSpinner),
                    new ObfuscatedString(new long[]{4594758542599153018L, -6015958787140428723L}).toString(), srv);
            this.gen_ui_reset_event(true);
        }
    }

    /**
     * setIntent makes the new intent the one handlePendingProfile reads, so a profile named in it
     * can be picked up.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(new ObfuscatedString(new long[]{-8006485027214026190L, -4753145526853545965L, -7620736666454480988L}).toString(),
                String.format(new ObfuscatedString(new long[]{-2306842574331742364L, 8374758085625739831L,
                        7358353964464130800L, 249938137082873364L, 1436836989723337261L}).toString(), intent.toString()));
        setIntent(intent);
    }

    /**
     * Menu routing. Clear data opens the options dialog, and update runs a manual check that shows
     * its result. The two import items open file selection with request codes 2 and 3, which both
     * onActivityResult and onRequestPermissionsResult recognise.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_clear_data) {
            showUpdateOptionsDialog();
            return true;
        } else if (itemId == R.id.menu_update) {
            showMessages = true;
            showToast(new ObfuscatedString(new long[]{-894891664634270659L, 1697061878093775059L, 95008286951925293L}).toString());
            checkForUpdate();
            return true;
        } else if (itemId == R.id.menu_import_profile) {
            raise_file_selection_dialog(2, R.string.select_profile);
            return true;
        } else if (itemId == R.id.menu_import_pkcs12) {
            raise_file_selection_dialog(3, R.string.select_pkcs12);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        // Codes 2 and 3 reopen the matching file selection once the named permission is granted.
        if (requestCode == 2 || requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (permissions[i].equals(new ObfuscatedString(new long[]{-1468205575445428210L, 2844039898800296422L,
                        -4170185154797383231L, 6604502557110578102L, -1203148953269991397L, -4459973631976281615L}).toString())
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case 2:
                            this.raise_file_selection_dialog(2, R.string.select_profile);
                            break;
                        case 3:
                            this.raise_file_selection_dialog(3, R.string.select_pkcs12);
                            break;
                    }
                }
            }
        } else if (requestCode == 99) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        DialogProperties properties = new DialogProperties();
                        properties.selection_mode = DialogConfigs.SINGLE_MODE;
                        properties.selection_type = DialogConfigs.FILE_SELECT;
                        properties.root = Environment.getExternalStorageDirectory();
                        FilePickerDialog dialog = new FilePickerDialog(this, properties);
                        dialog.setTitle(new ObfuscatedString(new long[]{-6724983318174469038L,
                                255333447415423191L, 1671760148911604280L}).toString());
                        dialog.setDialogSelectionListener(new ControlCallback(this));
                        dialog.setPositiveBtnName(new ObfuscatedString(new long[]{5548963859905492129L,
                                -215876703028290001L}).toString());
                        dialog.setNegativeBtnName(new ObfuscatedString(new long[]{-4397621954080470987L,
                                6206197643075896757L}).toString());
                        dialog.show();
                    } else {
                        showToast(new ObfuscatedString(new long[]{-8424490314516118465L, -4262334907092177730L,
                                5161027719452473764L, -1375405113853424673L, 2765634937796243912L,
                                7263579191807899183L, -4059936877454949509L, 7240805983231097712L}).toString());
                    }
                }
            }
        }
    }

    /**
     * On the first resume only, the remaining time saved in a named preferences file (0 if absent)
     * is added to remainingTime and the display is refreshed. The countdown then starts when the
     * logger's message matches the marker and none is running. Every resume shows the config
     * version, or a fixed fallback when its key is missing, restores both spinners, checks for app
     * updates and re-initialises the logger before super.onResume.
     */
    @Override
    public final void onResume() {
        if (!this.resumedOnce) {
            // add the saved remaining time to the countdown
            long savedTimeLeftInMillis = getSharedPreferences(new ObfuscatedString(new long[]{4327686966044148606L, -5424737366511307350L})
                    .toString(), 0)
                    .getLong(new ObfuscatedString(new long[]{8565241783004219485L, 6130398236927978223L,
                            -7694321027220521825L}).toString(), 0L);
            remainingTime = totalTime = remainingTime + savedTimeLeftInMillis;
            updateTimeDisplay();
            String statusMessage = VpnLogger.currentMessage;
            if (new ObfuscatedString(new long[]{6681492774169703509L, 4518125448346182078L, 2438402266110920466L})
                    .toString().equals(statusMessage) && !this.countdownStarted) {
                startCountdown();
            }
            resumedOnce = true;
        }

        new ObfuscatedString(new long[]{8417990090450212783L, -3890941133875530046L, -100793774483770017L,
                7897865638316348716L}).toString();
        String configVersion;
        try {
            configVersion = this.getJSONObject().getString(new ObfuscatedString(new long[]{-2665830634497401794L, -557116072554366618L}).toString());
        } catch (JSONException e) {
            configVersion = new ObfuscatedString(new long[]{-317557793992131328L, 4168956485248514414L}).toString();
        }

        this.profileSpinner.setSelection(this.findSelectedProfileIndex());
        // Same bound check as in onCreate before restoring the network position.
        if (this.prefs.getInt(new ObfuscatedString(new long[]{4009574206655913371L, 2784202580452146687L, -8608917531754578816L})
                .toString(), 0) < this.networkList.size()) {
            this.networkSpinner.setSelection(this.prefs.getInt(new ObfuscatedString(new long[]{-1099066634209874937L, -7701127779490235711L,
                    6447228642082913570L}).toString(), 0));
        }
        ((TextView) this.findViewById(R.id.config_version)).setText(configVersion);
        // The update listener is registered again here because onStop unregisters it.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateListener(this, 1));
        appUpdateManager.registerListener(updateListener);
        VpnLogger.init(this);
        super.onResume();
    }

    /**
     * Sets bit 2 of startFlags. An auto-connect still waiting when onStart runs becomes
     * AUTO_CONNECT_RETRY, so a later refusal on the consent screen asks again once instead of
     * finishing the activity.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Log.d(new ObfuscatedString(new long[]{-3933156022310922964L, -3248456296969619479L, -2069875091322789898L}).toString(),
                new ObfuscatedString(new long[]{8992119420065739260L, -1760522943484597916L, -3627546249723868735L}).toString());
        this.startFlags |= 2;
        if (this.currentState == ConnectionState.AUTO_CONNECT) {
            this.currentState = ConnectionState.AUTO_CONNECT_RETRY;
        }
        boolean is_act = this.is_active();

        // An active connection restarts the refresh loop that onStop removed.
        if (is_act) {
            this.uiHandler.removeCallbacks(this.refreshTask);
            this.uiHandler.postDelayed(this.refreshTask, 1000L);
        }

        // A profile named in the intent triggers a rebuild with the reset bit, where updateUi
        // takes the waiting profile and may auto-connect.
        if (this.handlePendingProfile(is_act)) {
            this.updateUi(65536, null, is_act);
        }
    }

    @Override
    public final void onStop() {
        Log.d(new ObfuscatedString(new long[]{9042246030534142114L, 3125036107675302035L, -1201065635999216179L}).toString(),
                new ObfuscatedString(new long[]{-3086235631042586759L, -5045944022162039213L, 3709825408105693655L}).toString());
        // The refresh loop and the update listener are removed while the activity is stopped;
        // onStart and onResume put them back.
        this.uiHandler.removeCallbacks(this.refreshTask);
        if (this.appUpdateManager != null) {
            appUpdateManager.unregisterListener(updateListener);
        }
        super.onStop();
    }

    /**
     * A press on the details box flips the persisted expand flag and redraws the toggle. Returning
     * true consumes the event; every other touch is left to the view.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.conn_details_boxed && event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean visible =
                    !this.prefUtil.get_boolean(new ObfuscatedString(new long[]{-4040308422756038813L, 8007668969859994698L,
                            -7250883843891324822L}).toString(), false);
            this.prefUtil.set_boolean(new ObfuscatedString(new long[]{6869073974977068369L, 2066687699900477889L,
                    -7797805695326719155L}).toString(), visible);
            this.updateDetailsToggle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shown only when the config JSON has the link key. The message is HTML text wrapped around
     * the version, followed by the raw link. The dialog can't be cancelled, so the user must pick
     * one of the two OptionsDialogListener buttons. Any exception means no dialog.
     */
    public final void showHtmlDialog(String htmlString) {
        try {
            if (this.getJSONObject().has(new ObfuscatedString(new long[]{7064060370217397443L, -871391876388518113L}).toString())) {
                String signInUrl = this.getJSONObject().getString(new ObfuscatedString(new long[]{320381700895937384L, 5413126508752492366L}).toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(new ObfuscatedString(new long[]{8472795886131448562L, 177248377223989880L,
                        -1136853054115346790L}).toString());
                builder.setMessage(TextUtils.concat(Html.fromHtml(new ObfuscatedString(new long[]{1757588360590773440L,
                        -7720789030509953157L, 5800564961101326169L, -2514052291700912451L, -6759522025601059497L,
                        -8314022160868225334L}).toString() + htmlString + new ObfuscatedString(new long[]{-3205899692036927001L,
                        6353277296739549878L, 4422336838295884421L, 8671708350870804108L, -3123114547617788896L,
                        -6030379679033333947L}).toString()), signInUrl));
                builder.setPositiveButton(new ObfuscatedString(new long[]{8688608166164127281L, 7259465331061255851L}).toString(), new OptionsDialogListener(this, 0));
                builder.setNegativeButton(new ObfuscatedString(new long[]{-2254164445384930821L, -3739985156283397993L}).toString(), new OptionsDialogListener(this, 1));
                builder.setCancelable(false);
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets bit 1 of startFlags and checks for a waiting profile. It then replays the last event as
     * initial with notifications off, so dialogs are not raised again. With no last event but some
     * profiles, it feeds a synthetic disconnected event. With no profiles, it hides the status
     * text in OpenVPN mode and resets the form. A pending profile-management event is replayed
     * last.
     */
    @Override
    public final void post_bind() {
        Log.d(new ObfuscatedString(new long[]{6128010214544079644L, -359375473006670270L, -7797452639440151419L}).toString(),
                new ObfuscatedString(new long[]{3241672525267111349L, -2675640120518795505L, -1162871221146426503L}).toString());
        this.startFlags |= 1;
        // The return value is not needed here. Every branch below rebuilds the form with the reset
        // bit, which consumes any waiting profile.
        this.handlePendingProfile(this.is_active());
        boolean is_act = this.is_active();
        VpnState vpnState = this.get_last_event();
        if (vpnState != null) {
            handleEvent(vpnState, true, is_act, true);
        } else {
            ConfigList configList = profile_list();
            if (configList != null && configList.size() > 0) {
                VpnState disconnectedState = new VpnState();
                // Flags 2 together with the disconnected text and icon make the replay paint an
                // idle state.
                disconnectedState.flags = 2;
                disconnectedState.messageResId = R.string.disconnected;
                disconnectedState.iconResId = R.drawable.disconnected;
                disconnectedState.name = new ObfuscatedString(new long[]{33950521822875613L, -5671006233363049961L,
                        -7184969842334099142L}).toString();
                disconnectedState.detail = new ObfuscatedString(new long[]{4490211368156178987L}).toString();
                handleEvent(disconnectedState, true, is_act, true);
            } else {
                if (!settings.isSshMode() && settings.getStatus() != 7 && settings.getStatus() != 9 && settings.getStatus() != 8) {
                    this.statusText.setVisibility(View.GONE);
                }
                this.updateUi(65536, null, is_act);
                this.updateProgress(0);
            }
        }
        VpnState profManageState = this.get_last_event_prof_manage();
        if (profManageState != null) {
            handleEvent(profManageState, true, is_act, true);
        }
    }

    // true:  User asked us to auto-connect the selected profile.
    // false: No user action is pending.
    public final boolean handlePendingProfile(boolean is_act) {
        // Acts only once bit 1 (post_bind) and bit 2 (onStart) are both set. The profile-name
        // extra is removed after reading, so the same intent can't trigger twice. When
        // disconnected, a known profile becomes pendingProfile and true is returned, while an
        // unknown one gets a not-found dialog. When connected to another profile, the name is kept
        // and a disconnect is submitted without returning true.
        if ((this.startFlags & 3) == 3) {
            Intent intent = this.getIntent();
            String extraKey = new ObfuscatedString(new long[]{4397550220893778223L, 8269503258872313182L, 1098069516663957938L,
                    -5555351224017494237L, -3141521235043787467L, 524237463667975325L, 3740351626098989596L}).toString();
            String name = intent.getStringExtra(extraKey);
            if (name != null) {
                this.pendingProfile = null;
                Log.d(new ObfuscatedString(new long[]{7745645614263989713L, -2835911488331656744L,
                                48371389005937525L}).toString(),
                        String.format(new ObfuscatedString(new long[]{-3736496148291591508L, 5402312828929381802L,
                                8879852799215259777L, -1049034524224205956L}).toString(), name));
                intent.removeExtra(extraKey);

                if (!is_act) {
                    ConfigList plist = this.profile_list();
                    if (plist != null && plist.findByName(name) != null) {
                        pendingProfile = name;
                        return true;
                    }
                    ok_dialog(this.resString(R.string.profile_not_found), name);
                } else if (!this.current_profile().name.equals(name)) {
                    this.pendingProfile = name;
                    // Will start from post_disconnect event.
                    submitDisconnectIntent(false);
                }
            }
        }
        return false;
    }

    public final void handleEvent(VpnState vpnState, boolean isInitial, boolean is_act, boolean disable_notifications) {
        int flags = vpnState.flags;
        VpnEventListener cb = vpnState.callback;
        // An event raised for another listener, or flagged 0x10, gets 0x20000, so updateUi won't
        // save its profile as the last one.
        if (cb != null && ((flags & 0x10) != 0 || cb != this)) {
            flags |= 0x20000;
        }
        // A live event without flag 8 and without a message only matters when the core thread
        // turns active or inactive, which toggles the form and the controls. All other cases
        // rebuild with the reset bit and pass the event message as the requested profile name.
        if (!isInitial && (flags & 8) == 0 && vpnState.message == null) {
            if (vpnState.messageResId == R.string.core_thread_active) {
                updateUi(flags, null, true);
                this.setControlsEnabled(false);
            } else if (vpnState.messageResId == R.string.core_thread_inactive) {
                updateUi(flags, null, false);
                this.setControlsEnabled(true);
                this.statusText.setText(
                        new ObfuscatedString(new long[]{-5790141716868445672L, 5245732295246894814L,
                                3894309585130312242L}).toString());
                this.updateProgress(0);
            }
        } else {
            updateUi(0x10000 | flags, vpnState.message, is_act);
        }

        // auth_failed disconnects and shows the info dialog. connected scrolls to the top, locks
        // the controls and vibrates. connecting shows 50 percent.
        switch (vpnState.messageResId) {
            case R.string.auth_failed:
                this.disconnect();
                this.showInfoDialog();
                this.statusText.setTextColor(Color.RED);
                this.statusText.setText(new ObfuscatedString(new long[]{-7942862841169339329L, -2932181971369580713L,
                        -2360845405439151719L}).toString());
                this.updateProgress(0);
                break;
            case R.string.connected:
                this.scrollView.fullScroll(View.FOCUS_UP);
                this.setControlsEnabled(false);
                vibrate();
                break;
            case R.string.connecting:
                this.updateProgress(50);
                break;
            case R.string.info_msg:
                // An info message that starts with the prefix opens the rest of the detail, after
                // its first nine characters, as a URI with the app's package name attached.
                // resolveActivity guards against having no handler, which would otherwise throw
                // ActivityNotFoundException.
                if (vpnState.detail.startsWith(new ObfuscatedString(new long[]{6216318890725853267L, -8303414958096562855L,
                        4464771459773106189L}).toString())) {
                    Intent myIntent = new Intent(new ObfuscatedString(new long[]{-4036302686702064903L,
                            6579630556908983551L, -780430514079081459L, 1945621855651655429L, 4751242662548811157L})
                            .toString(), Uri.parse(vpnState.detail.substring(9)));
                    myIntent.putExtra(new ObfuscatedString(new long[]{-1838076553054239918L, -6496688149283531217L,
                            -8542511104877858493L, -3251137795141065854L, 6251427215297347690L, 1768867038628544542L})
                            .toString(), this.getPackageName());
                    if (myIntent.resolveActivity(this.getPackageManager()) != null) {
                        this.startActivity(myIntent);
                    }
                }
                break;
            case R.string.tap_not_supported:
                // These two error dialogs are suppressed on replays from post_bind, so returning
                // to the screen doesn't repeat them.
                if (!disable_notifications) {
                    ok_dialog(this.resString(R.string.tap_unsupported_title),
                            this.resString(R.string.tap_unsupported_error));
                }
                break;
            case R.string.tun_iface_create:
                if (!disable_notifications) {
                    ok_dialog(this.resString(R.string.tun_ko_title),
                            this.resString(R.string.tun_ko_error));
                }
                break;
            case R.string.warn_msg:
                // pendingState marks the open warning, and WarningClosedRunnable is handed to the
                // dialog.
                this.pendingState = ConnectionState.WARNING_SHOWN;
                ok_dialog(resString(R.string.warning_title), vpnState.detail,
                        new WarningClosedRunnable(this));
                break;
            default:
                break;
        }

        // Only events with priority 1 or more change the status line, and a negative icon id
        // leaves the icon unchanged. With a non-empty detail, the text joins the resource text and
        // the detail through a format string; an empty detail shows just the resource.
        if (vpnState.priority >= 1) {
            final int iconResId = vpnState.iconResId;
            if (iconResId >= 0) {
                this.statusIcon.setImageResource(iconResId);
            }
            if (vpnState.messageResId == R.string.connected) {
                this.setStatusFromResource(vpnState.messageResId);
                final ClientAPI_ConnectionInfo ci = vpnState.connectionInfo;
                if (ci != null) {
                    this.showConnectionInfo(ci);
                }
            } else if (vpnState.detail.length() > 0) {
                final Object[] args = {this.resString(vpnState.messageResId), vpnState.detail};
                this.setStatusText(
                        String.format(new ObfuscatedString(new long[]{-3123879469080715228L, 2824993703505868644L}).toString(), args));
            } else {
                this.setStatusFromResource(vpnState.messageResId);
            }
        }
        updateStats();

        // After a connection while the state is not idle, with the preference on, an open warning
        // defers by storing currentState in pendingState and returning; otherwise
        // PeriodicStatusRunnable mode 2 is posted one second later. With the preference off, the
        // state simply returns to IDLE.
        if (vpnState.messageResId == R.string.connected) {
            if (currentState != ConnectionState.IDLE) {
                if (prefUtil.get_boolean(new ObfuscatedString(new long[]{8953393473607500423L, 5338213738522403460L,
                        4048188655056170811L, 6751903869530406865L, -2833445238344937603L}).toString(), false)) {
                    if (pendingState == ConnectionState.WARNING_SHOWN) {
                        pendingState = currentState;
                        return;
                    }
                    new Handler().postDelayed(new PeriodicStatusRunnable(this, 2), 1000L);
                    return;
                }
                currentState = ConnectionState.IDLE;
            }
        }
    }

    /**
     * Builds the share menu's animators here. Each item gets a rotation from -90 through 8 to 0
     * degrees and a translation that depends on animType (type 1 runs 0, 3, 0), played together
     * linearly over itemDuration, here 200 ms. Only the first set is started, and FlipEndListener
     * is attached to each set with its index. At least one item is required.
     */
    public void showFlipShareView(View view) {
        ArrayList<ShareItem> shareItems = new ArrayList<>();
        shareItems.add(new ShareItem(new ObfuscatedString(new long[]{2947743508281946995L, -5989143506185514805L,
                -8339802131669709985L}).toString(), -12364644));
        shareItems.add(new ShareItem(new ObfuscatedString(new long[]{4747739929969269982L, 1585365976265559951L,
                -9158786649527715773L}).toString(), -16738048));
        shareItems.add(new ShareItem(new ObfuscatedString(new long[]{-3559118142917280762L, 2394462398664594856L,
                -3761129053195698105L}).toString(), -12364644));

        FlipShareView flipShareView = new FlipShareView(getBaseContext(), getWindow(), view);
        flipShareView.setShareItemList(shareItems);
        flipShareView.setItemDuration(200);
        flipShareView.setBackgroundColor(0x60000000);
        flipShareView.setAnimType(1);
        flipShareView.setSeparateLineColor(Color.TRANSPARENT);
        ArrayList items = flipShareView.items;
        if (items.size() == 0) {
            throw new RuntimeException("At least set one shareItem");
        }

        ArrayList animatorSets = flipShareView.animatorSets;
        animatorSets.clear();

        for (int index = 0; index < items.size(); index++) {
            ArrayList<Animator> list = new ArrayList<>();
            ValueAnimator translationAnimator;
            switch (flipShareView.animType) {
                case 1:
                    translationAnimator = ValueAnimator.ofFloat(0f, 3f, 0f);
                    break;
                case 2:
                    translationAnimator = ValueAnimator.ofFloat(0f, -3f, 0f);
                    break;
                default:
                    translationAnimator = ValueAnimator.ofFloat(0f);
            }
            translationAnimator.addUpdateListener(new TranslationUpdateListener(flipShareView, 0));

            ValueAnimator rotationAnimator = ValueAnimator.ofFloat(-90f, 8f, 0f);
            rotationAnimator.addUpdateListener(new RotationUpdateListener(flipShareView, index));

            list.add(rotationAnimator);
            list.add(translationAnimator);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(flipShareView.itemDuration);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(list);
            animatorSets.add(animatorSet);

            animatorSet.addListener(new FlipEndListener(flipShareView, index));
        }
        // start
        ((AnimatorSet) animatorSets.get(0)).start();
        // AppUpdateListener mode 0 receives clicks on the menu items.
        flipShareView.setOnFlipClickListener(new AppUpdateListener(this, 0));
    }

    @Override
    public final void showToast(String message) {
        super.showToast(message);
    }

    /**
     * Consent is requested before the base class start runs.
     */
    @Override
    public final void startOpenVPN() {
        requestVpnPermission();
        super.startOpenVPN();
    }

    /**
     * Writes fixed values over both saved credentials, applying each change separately.
     */
    public final void clearSavedCredentials() {
        prefsEditor.putString(usernamePrefKey, new ObfuscatedString(new long[]{-764722783738552969L}).toString()).apply();
        prefsEditor.putString(passwordPrefKey, new ObfuscatedString(new long[]{-3279751833048612901L}).toString()).apply();
    }

    /**
     * Finishes this screen and opens the splash activity, with a toast before and after.
     */
    public final void restartToSplash() {
        showToast(new ObfuscatedString(new long[]{4064547100502074066L, -7478403657529696691L, -2773296949069069425L}).toString());
        this.finish();
        this.startActivity(new Intent(this, SpashActivity.class));
        showToast(new ObfuscatedString(new long[]{2611705226722733056L, -637562931344547055L, 841856360136285772L}).toString());
    }

    /**
     * When the spinner label contains the marker, the name of the server at selectedServerIndex
     * wins. On a JSON failure the normal rules apply: the only profile when there is one, the
     * spinner label when there are several, and a fixed fallback name when there are none.
     */
    public final String getSelectedProfileName() {
        ConfigList plist = this.profile_list();
        if (SpinUtil.get_spinner_selected_item(this.profileSpinner)
                .contains(new ObfuscatedString(new long[]{4996283559848694225L, -8921761528319283404L}).toString())) {
            try {
                return this.getServersArray().getJSONObject(this.selectedServerIndex)
                        .getString(new ObfuscatedString(new long[]{-9209075764891821639L, 2591321261257898174L}).toString());
            } catch (JSONException e) {
            }
        }

        String name = null;
        if (plist != null && plist.size() > 0) {
            if (plist.size() == 1) {
                name = ((ProfileConfig) plist.get(0)).name;
            } else {
                name = SpinUtil.get_spinner_selected_item(this.profileSpinner);
            }
        }
        if (name == null) {
            name = new ObfuscatedString(new long[]{-7945245269614210891L, 3508653122344092203L, -6590016334004400116L,
                    -2609303265998085833L}).toString();
        }
        return name;
    }

    /**
     * Reads the persisted flag that onTouch toggles and shows or hides the extended stats to
     * match.
     */
    public final void updateDetailsToggle() {
        boolean is_extended = this.prefUtil.get_boolean(new ObfuscatedString(new long[]{-3047683893365189138L, 6512291989607418742L,
                -9139157511918930134L}).toString(), false);
        this.stats_expansion_group.setVisibility(is_extended ? View.VISIBLE : View.GONE);
        this.detailsMoreLessText.setText(is_extended ? R.string.touch_less : R.string.touch_more);
    }

    /**
     * Shown after an auth failure and skipped once the activity is finishing.
     * OptionsDialogListener mode 4 handles its button.
     */
    public final void showInfoDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(new ObfuscatedString(new long[]{-4007841912303587080L, 6638132772208301997L,
                5722820795749901492L, 7941721319511169419L}).toString());
        builder.setMessage(new ObfuscatedString(new long[]{-2742997330338272499L, -4270372717771188399L,
                -3959704391766817010L, -188792996156537342L, -7371399048392715300L, 5321770116771569615L,
                -8032691559234692103L, 3062780977683336497L}).toString());
        builder.setPositiveButton(new ObfuscatedString(new long[]{-3118179369293458102L, 3651240692528606191L,
                -335379542668046295L}).toString(), new OptionsDialogListener(this, 4));
        builder.show();
    }

    /**
     * OptionsDialogListener mode 2 runs on confirm; the negative button just closes the dialog.
     */
    public final void showUpdateOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(new ObfuscatedString(new long[]{6872168966305444261L, -1579525157198285163L,
                -5733518869745242701L}).toString());
        builder.setMessage(new ObfuscatedString(new long[]{3652358278384043968L, 8317087150304238744L,
                4177195826539995844L, -5769183415972172750L, -2309977899895889745L, 2724053590118838931L}).toString());
        builder.setPositiveButton(new ObfuscatedString(new long[]{-5660387191643632917L, -6827460824607068330L}).toString(), new OptionsDialogListener(this, 2))
                .setNegativeButton(new ObfuscatedString(new long[]{-489128014023395664L, 2838680214973851157L}).toString(), null).show();
    }

    /**
     * disconnect runs before the finishing check, so the tunnel stops even when no dialog can be
     * shown. Mode 3 handles the button.
     */
    public final void disconnectAndShowDialog() {
        disconnect();
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(new ObfuscatedString(new long[]{-7732559735035385713L, -7480497374210843702L}).toString());
        builder.setMessage(new ObfuscatedString(new long[]{-7861744055423771242L, 1460156875776111770L,
                705258312375446305L, 2081340166988047778L, 3047627668944361017L, 366766316025725227L,
                -3148086834753204930L, -3791863297374773038L, -306142564844934074L}).toString());
        builder.setPositiveButton(new ObfuscatedString(new long[]{-3003621100189342306L, 3259736026250203575L,
                -7943303891047584805L}).toString(), new OptionsDialogListener(this, 3));
        builder.show();
    }

    // tunnel type handler
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int typeId) {
    }

    /**
     * Inflates main_menu, whose items onOptionsItemSelected routes.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Returning true consumes every editor action from the four fields, so the keyboard action key
     * has no default effect.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return true;
    }

    /**
     * Every navigation item is accepted without further action.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
