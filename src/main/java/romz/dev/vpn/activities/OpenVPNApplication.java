/*
 * Sets up process-wide state at app start. It stores the application context in a static field,
 * registers itself for activity callbacks, initializes the mobile ads SDK and observes the process
 * lifecycle. Each time the process comes to the foreground, it asks the shared AppOpenAdManager to
 * show an ad over the most recently started activity. The activity callbacks keep that activity
 * current.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;

public class OpenVPNApplication
        extends Application
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public static Context appContext = null;

    public AppOpenAdManager adManager;
    public Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // Static so code that holds no context can still reach the application context.
        appContext = getApplicationContext();

        registerActivityLifecycleCallbacks(this);

        InitializationListener listener = new InitializationListener();
        MobileAds.initialize(this, listener);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adManager = new AppOpenAdManager();
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        AdDoneListener callback = new AppUpdateListener(adManager, 3);
        // AppUpdateListener receives the manager and code 3; when no ad is ready, the manager
        // calls it right away.
        adManager.showAdIfAvailable(currentActivity, callback);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Track the current activity only while no ad is showing.
        if (!adManager.isShowing) {
            // Skipping updates while an ad shows keeps an activity started by the ad from becoming
            // the target of the next show.
            currentActivity = activity;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
