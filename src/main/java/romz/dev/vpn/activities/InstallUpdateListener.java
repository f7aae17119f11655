/*
 * Reacts to in-app update progress from Play Core: only when a download has finished does it show
 * an indefinite Snackbar over the activity's root content view, with a coloured action button
 * whose clicks go to ClientClickListener kind 2. Every other install status is ignored.
 */
package romz.dev.vpn.activities;

import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.panda912.muddy.ObfuscatedString;

public final class InstallUpdateListener implements InstallStateUpdatedListener {

    public final OpenVPNClient activity;

    public InstallUpdateListener(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(InstallState state) {
        // Each DOWNLOADED callback builds and shows a new Snackbar rather than reusing an earlier
        // one.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            OpenVPNClient activity = this.activity;
            // The bar stays until the user acts on it or dismisses it.
            Snackbar snackbar = Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    new ObfuscatedString(
                                    new long[] {
                                        181475597838404805L,
                                        3413885487017094135L,
                                        5036203716718629630L,
                                        -8854519070386469195L
                                    })
                            .toString(),
                    Snackbar.LENGTH_INDEFINITE);
            // Click handling lives in ClientClickListener, chosen by kind 2 and given the same
            // activity.
            snackbar.setAction(
                    new ObfuscatedString(new long[] {-7885303391678982816L, -3426249933358498536L})
                            .toString(),
                    new ClientClickListener(activity, 2));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // that would escape this callback.
            snackbar.setActionTextColor(
                    Color.parseColor(
                            new ObfuscatedString(
                                            new long[] {
                                                -3338095948693820960L, 3077719368513252250L
                                            })
                                    .toString()));
            snackbar.show();
        }
    }
}
