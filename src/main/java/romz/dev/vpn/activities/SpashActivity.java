/*
 * Shows the splash layout and schedules a one-shot action on a Handler, and that action does the
 * rest.
 */
package romz.dev.vpn.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.tpv.plus.R;

/**
 * Launcher screen: after a short pause ActivityActionRunnable kind 2 shows the app-open ad, if
 * one is ready, and then opens OpenVPNClient.
 */
public class SpashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Handler binds to the looper of the thread running onCreate, which is the main
        // thread; the action runs after 1000 ms.
        new Handler().postDelayed(new ActivityActionRunnable(this, 2), 1000L);
    }
}
