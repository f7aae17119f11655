/*
 * Robolectric tests of the app's screens (splash, main, login, about, preferences, disconnect,
 * network picker, reseller web panel) and of its app-open ad and Play Core update flows. The
 * helpers share state through the Robolectric application: config writes the JSON config into its
 * files dir before an activity reads it, main builds the main screen, and next takes the intents
 * an activity started. ad returns an AppOpenAd subclass that stores its callback and show count in
 * arrays the test reads. reset clears VpnLogger's static status listeners after each test, so
 * listeners from one test's activities do not remain in the next.
 */
package romz.dev.vpn.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.vpn.status.AppPreferences;
import net.openvpn.openvpn.OpenVPNClientThread;
import romz.dev.vpn.service.OpenVPNService;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * Turns the given longs into the string that the assertions compare against; the values are
     * used as they stand.
     */
    static String h(long... a) {
        return new ObfuscatedString(a).toString();
    }

    /**
     * Runs only the tasks already due on the main looper without moving the clock, so delayed
     * posts need idleMainLooper with a duration.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() {
        app.vpn.status.VpnLogger.statusListeners.clear();
    }

    static OpenVPNApplication app() {
        return (OpenVPNApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Each call removes the intent it returns, so two calls in a row give two different starts,
     * and null once none are left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Writes the JSON into the app's files dir under this name; call it before building the
     * activity that should read it.
     */
    public static void config(String json) throws Exception {
        Files.write(new File(app().getFilesDir(), h(-3318871520359746682L, -8951245536318068894L, 2282583827566977161L)).toPath(), json.getBytes());
    }

    /**
     * Idles first so that pending work has run before the toolbar's menu is read.
     */
    static android.view.Menu menu(OpenVPNClient c) {
        idle();
        return ((androidx.appcompat.widget.Toolbar) c.findViewById(R.id.toolbar_main)).getMenu();
    }

    public static OpenVPNClient main() {
        return Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    /**
     * Arrays let the anonymous ad write back: cb[0] receives the content callback the manager
     * sets, and n[0] counts show calls. show never calls back, so each test fires dismissal
     * itself.
     */
    static AppOpenAd ad(final FullScreenContentCallback[] cb, final int[] n) {
        return new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                cb[0] = c;
            }

            public void show(Activity activity) {
                n[0]++;
            }
        };
    }

    // foreground shows a loaded ad over the splash; dismissal reloads, the load fails; splash opens main
    @Test
    public void processStartSplashToMain() {
        OpenVPNApplication app = app();
        assertSame(app, OpenVPNApplication.appContext);
        FullScreenContentCallback[] cb = new FullScreenContentCallback[1];
        int[] n = new int[1];
        AppOpenAdManager m = app.adManager;
        // Hands the ad to the manager through the same load callback a real load uses, before the
        // splash exists.
        new OpenAdLoadCallback(m).onAdLoaded(ad(cb, n));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<SpashActivity> ctl = Robolectric.buildActivity(SpashActivity.class).setup();
        SpashActivity s = ctl.get();
        try {
            // The splash became the current activity, and coming to the foreground showed the
            // cached ad once and marked the manager as showing.
            assertSame(s, app.currentActivity);
            assertEquals(1, n[0]);
            assertTrue(m.isShowing);
            // Dismissal clears the ad and starts a new load; after idling, that load has ended
            // with no ad.
            cb[0].onAdDismissedFullScreenContent();
            assertFalse(m.isShowing);
            assertNull(m.loadedAd);
            assertTrue(m.isLoading);
            idle();
            assertFalse(m.isLoading);
            assertNull(m.loadedAd);
            // The splash posts its hand-off with a delay, so nothing has started before the clock
            // moves. One second later it has started main with FLAG_ACTIVITY_NO_ANIMATION and is
            // finishing.
            assertNull(next(s));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent i = next(s);
            assertEquals(OpenVPNClient.class.getName(), i.getComponent().getClassName());
            assertNotEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
            assertTrue(s.isFinishing());
        } finally {
            // Tears the splash down and drains its timers so that nothing it posted runs during a
            // later test.
            ctl.pause().stop().destroy();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    // the splash shows a loaded ad, which blocks other shows and screen tracking; its dismissal opens main
    @Test
    public void appOpenAdShowDismiss() {
        FullScreenContentCallback[] cb = new FullScreenContentCallback[1];
        // n[0] counts shows, and n[1] counts the completion callbacks passed to showAdIfAvailable.
        int[] n = new int[2];
        AppOpenAdManager m = app().adManager;
        AppOpenAd ad = ad(cb, n);
        new OpenAdLoadCallback(m).onAdLoaded(ad);
        SpashActivity s = Robolectric.buildActivity(SpashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, n[0]);
        assertNull(next(s));
        // While the first ad is showing, a second show request and a new activity's start are both
        // ignored: the show count stays 1 and currentActivity stays the splash.
        m.showAdIfAvailable(s, () -> n[1]++);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(1, n[0]);
        assertSame(s, app().currentActivity);
        cb[0].onAdDismissedFullScreenContent();
        // The dismissal opens main through the splash, and the callback given to the ignored
        // request never runs, so n[1] stays 0.
        assertEquals(0, n[1]);
        assertTrue(m.isLoading);
        assertEquals(OpenVPNClient.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
        new OpenAdLoadCallback(m).onAdLoaded(ad);
        // With loadTime moved back four hours, showAdIfAvailable does not show the reloaded ad:
        // n[0] stays 1, the completion callback runs at once (n[1] becomes 1), and a new load
        // starts.
        m.loadTime -= 4 * 3600 * 1000L;
        m.showAdIfAvailable(s, () -> n[1]++);
        assertEquals(1, n[0]);
        assertEquals(1, n[1]);
        assertTrue(m.isLoading);
    }

    // main screen launch binds both services, restores the saved tunnel radio, asks its permission, has its menu
    @Test
    public void mainScreenLaunch() {
        // A saved status of 8 must bring the main screen up with the radiobtn_dnstt radio checked.
        AppPreferences.get(app()).setStatus(8);
        OpenVPNClient c = main();
        assertTrue(((android.widget.RadioButton) c.findViewById(R.id.radiobtn_dnstt)).isChecked());
        // Launching binds two services and installs status.UncaughtHandler as the default uncaught
        // exception handler; the first permission requested must equal this string.
        assertEquals(2, shadowOf(app()).getBoundServiceConnections().size());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof status.UncaughtHandler);
        assertEquals(h(-4449775466897115555L, -4997349110213583578L, -7000418353874387227L, -1361251972708698705L,
                9219953651297162702L, -4854216701480629347L), shadowOf(c).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(menu(c).findItem(R.id.menu_update));
    }

    // Play update: flexible flow only when allowed, resume of a developer-triggered one, install, result toast
    @Test
    public void playUpdate() throws Exception {
        ActivityController<OpenVPNClient> ctl = Robolectric.buildActivity(OpenVPNClient.class).setup();
        OpenVPNClient c = ctl.get();
        // flow keeps the last update type and request code passed to startUpdateFlowForResult; -1
        // means no flow has started.
        final int[] flow = {-1, 0};
        FakeAppUpdateManager f = new FakeAppUpdateManager(c) {
            public boolean startUpdateFlowForResult(AppUpdateInfo i, int type, Activity a, int code) {
                flow[0] = type;
                flow[1] = code;
                return super.startUpdateFlowForResult(i, type, a, code);
            }
        };
        c.appUpdateManager = f;
        // While only IMMEDIATE is offered, the listener built with 2 starts nothing, and a later
        // resume starts nothing either, so flow[0] is still -1.
        f.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        f.getAppUpdateInfo().addOnSuccessListener(new AppUpdateListener(c, 2));
        idle();
        f.setUpdateAvailable(2);
        ctl.pause().resume();
        idle();
        assertEquals(-1, flow[0]);
        // Once the update is offered again, this listener starts a FLEXIBLE flow with request code
        // 100, which shows the confirmation dialog.
        f.getAppUpdateInfo().addOnSuccessListener(new AppUpdateListener(c, 2));
        idle();
        assertEquals(AppUpdateType.FLEXIBLE, flow[0]);
        assertEquals(100, flow[1]);
        assertTrue(f.isConfirmationDialogVisible());
        // After the user accepts and the download starts, the next resume starts the update again
        // as IMMEDIATE.
        f.userAcceptsUpdate();
        f.downloadStarts();
        ctl.pause().resume();
        idle();
        assertEquals(AppUpdateType.IMMEDIATE, flow[0]);
        ctl.pause().stop();
        // With the download complete, the click listener built with 2 asks the manager to install,
        // which the install splash shows.
        f.downloadCompletes();
        new ClientClickListener(c, 2).onClick(null);
        assertTrue(f.isInstallSplashScreenVisible());
        // A cancelled result for request code 100 must show a toast with this text.
        c.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(h(-3178822313361225017L, -3683260778857020507L), ShadowToast.getTextOfLatestToast());
    }

    // clear-data menu opens its dialog; back starts home and shows the exit dialog
    @Test
    public void clearDataAndBack() {
        OpenVPNClient c = main();
        // onOptionsItemSelected returns true for the clear-data item, and the positive button
        // closes its dialog once due work has run.
        assertTrue(c.onOptionsItemSelected(menu(c).findItem(R.id.menu_clear_data)));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        // Back does not finish the activity: it starts an intent with this action and category,
        // then shows a second dialog.
        c.onBackPressed();
        Intent home = next(c);
        assertEquals(h(-8325691591279938468L, 2488570992395363561L, 4658576943779153730L, -8980912044506931835L, 4031004915244695321L), home.getAction());
        assertTrue(home.hasCategory(h(2174401274097972006L, 2371728258154771971L, -7312162415433428756L, 5765442314865134279L, 2715305590748943718L)));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotSame(d, exit);
        assertTrue(exit.isShowing());
        assertFalse(c.isFinishing());
    }

    // logs routing by tunnel mode, share chooser, account opens login
    @Test
    public void menuRouting() {
        OpenVPNClient c = main();
        AppPreferences p = AppPreferences.get(c);
        // kaldag3 opens LogActivity. With status 6, kaldag4 opens LogActivity when ssh mode is off
        // and LaunchVpn when it is on.
        c.kaldag3(null);
        assertEquals(romz.dev.vpn.logger.LogActivity.class.getName(), next(c).getComponent().getClassName());
        p.setStatus(6);
        p.setSshMode(false);
        c.kaldag4(null);
        assertEquals(romz.dev.vpn.logger.LogActivity.class.getName(), next(c).getComponent().getClassName());
        p.setSshMode(true);
        c.kaldag4(null);
        assertEquals(LaunchVpn.class.getName(), next(c).getComponent().getClassName());
        // kaldag5 wraps a view intent in a chooser; the inner intent's action and data string are
        // compared.
        c.kaldag5(null);
        Intent chooser = next(c);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(h(-6658421873774460086L, 7216727745145464376L, 4831463695211746278L, 2297230971956461095L, -6266213158249608624L), view.getAction());
        assertEquals(h(5233695526708284259L, -6925339567326106432L, -1308730846142970977L, -3014021034363456504L, 8250948515805861294L,
                2278996921701954478L, -312222089911249622L, 604088559964060712L, 6366642915966922068L), view.getDataString());
        c.account(null);
        assertEquals(LoginActivity.class.getName(), next(c).getComponent().getClassName());
    }

    // notice shows the config's notice text
    @Test
    public void notice() throws Exception {
        // The config carries one key set to 1 and another holding the text that the notice dialog
        // must show.
        config("{\"" + h(-4179848039587728188L, 5898393056988006918L) + "\":1,\"" + h(-6627103329781996866L, 8049598144270932469L) + "\":\"Hello\"}");
        main().notice(null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Hello", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    // share button opens a three-item FlipShareView over the window
    @Test
    public void flipShare() {
        OpenVPNClient c = main();
        View anchor = c.findViewById(R.id.btnstart);
        c.showFlipShareView(anchor);
        android.view.ViewGroup decor = (android.view.ViewGroup) c.getWindow().getDecorView();
        // The share view is added as the decor view's last child, so it is read from there. Each
        // of its three items has an animator set, and the first has already started.
        me.wangyuwei.flipshare.FlipShareView v = (me.wangyuwei.flipshare.FlipShareView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(3, v.items.size());
        assertEquals(3, v.animatorSets.size());
        assertTrue(v.animatorSets.get(0).isStarted());
    }

    // login stores the credentials connect and the account check read; it never logs the user in
    @Test
    public void login() {
        AppPreferences p = AppPreferences.get(app());
        // Tries a blank name, a padded one and a plain one, each with pw plus the trimmed name as
        // password. None of them marks the user logged in, and only the non-empty names finish the
        // screen, leaving ann as the stored name.
        for (String user : new String[]{"", " joe ", "ann"}) {
            LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((TextView) l.findViewById(R.id.login_username)).setText(user);
            ((TextView) l.findViewById(R.id.login_password)).setText("pw" + user.trim());
            l.findViewById(R.id.login_button).performClick();
            assertFalse(p.isLoggedIn());
            assertEquals(!user.isEmpty(), l.isFinishing());
        }
        assertEquals("ann", p.getUsername());
        OpenVPNClient c = main();
        // Connect copies the stored login into the main screen's prefs under its username and
        // password keys; setStatusText with this text must then leave a request in
        // activeRequest[0].
        c.findViewById(R.id.connect).performClick();
        assertEquals("ann", c.prefs.getString(OpenVPNClient.usernamePrefKey, null));
        assertEquals("pwann", c.prefs.getString(OpenVPNClient.passwordPrefKey, null));
        c.setStatusText(h(-1863247748036250284L, 351687991894226623L, -6706046828564442611L, 5632777282494023036L));
        assertNotNull(c.activeRequest[0]);
    }

    // about shows version and core platform; prefs inflate; disconnect submits and finishes
    @Test
    public void aboutPrefsDisconnect() {
        OpenVPNAbout a = Robolectric.buildActivity(OpenVPNAbout.class).setup().get();
        // The about screen must show this version text and the core's platform string, with the
        // expiry group gone.
        assertEquals("Version 1.0 (build 1)", ((TextView) a.findViewById(R.id.about_text)).getText().toString());
        assertEquals(OpenVPNClientThread.platform(), ((TextView) a.findViewById(R.id.core_text)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.about_expire_group).getVisibility());
        PreferenceActivity p = Robolectric.buildActivity(OpenVPNPrefs.class).setup().get();
        assertNotNull(p.getPreferenceScreen());
        OpenVPNDisconnect d = Robolectric.buildActivity(OpenVPNDisconnect.class).setup().get();
        // The disconnect activity sends ACTION_DISCONNECT with EXTRA_STOP_SERVICE false and
        // finishes at once.
        Intent s = shadowOf(app()).getNextStartedService();
        assertEquals(OpenVPNService.ACTION_DISCONNECT, s.getAction());
        assertFalse(s.getBooleanExtra(OpenVPNService.EXTRA_STOP_SERVICE, true));
        assertTrue(d.isFinishing());
    }

    // network list shows all four sources; a pick saves its position for the main screen
    @Test
    public void selectNetwork() throws Exception {
        // The four lists hold one, one, one and two entries, giving five rows in the list.
        config("{\"networks\":[{}],\"ssl_networks\":[{}],\"udp_custom\":[{}],\"v2ray_networks\":[{},{}]}");
        SelectNetworkActivity s = Robolectric.buildActivity(SelectNetworkActivity.class).setup().get();
        ListView lv = s.findViewById(R.id.network_list);
        assertEquals(5, lv.getAdapter().getCount());
        // Picking row 3 saves 3 under this key in default prefs, sets RESULT_OK and finishes; on a
        // second instance, the home button sets RESULT_CANCELED instead.
        lv.performItemClick(null, 3, 3);
        assertEquals(3, android.preference.PreferenceManager.getDefaultSharedPreferences(s)
                .getInt(h(-1099066634209874937L, -7701127779490235711L, 6447228642082913570L), 0));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
        SelectNetworkActivity s2 = Robolectric.buildActivity(SelectNetworkActivity.class).setup().get();
        s2.findViewById(R.id.select_network_home_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s2).getResultCode());
        assertTrue(s2.isFinishing());
    }

    // reseller panel loads its page, saves the finished URL, shows progress, back walks web history
    @Test
    public void resellerPanel() {
        ResellerPanelActivity r = Robolectric.buildActivity(ResellerPanelActivity.class).setup().get();
        WebView w = r.webView;
        // The panel must load this URL first, and onPageFinished must save it under this key.
        String url = h(3269859528805987562L, 762217566396160617L, -6591593794773256692L, 6994644403521228227L);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        assertEquals(url, android.preference.PreferenceManager.getDefaultSharedPreferences(r)
                .getString(h(-7587426972466695326L, -5959041782114183757L), null));
        // Progress below 100 shows the bar with that value, and 100 hides it.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
        assertEquals(40, r.progressBar.getProgress());
        assertEquals(View.VISIBLE, r.progressBar.getVisibility());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        assertEquals(View.GONE, r.progressBar.getVisibility());
        // With two history entries the first back goes back inside the WebView; with one entry
        // left, the second back finishes the activity.
        shadowOf(w).pushEntryToHistory(url);
        shadowOf(w).pushEntryToHistory(url + "/q");
        r.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(r.isFinishing());
        r.onBackPressed();
        assertTrue(r.isFinishing());
    }
}
