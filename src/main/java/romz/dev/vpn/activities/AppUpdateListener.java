/*
 * Starts a Play in-app update flow once the update-info task succeeds, choosing the update type by
 * the action code. Kind 1 only resumes an immediate update that Play already reports as in
 * progress. Any other kind starts a flexible update when one is available and allowed. Both launch
 * against the OpenVPNClient's appUpdateManager with request code 100, and the downloaded flexible
 * update is installed later by ClientClickListener kind 2.
 */
package romz.dev.vpn.activities;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import callbacks.UpdateFlowCallback;

public final class AppUpdateListener implements UpdateFlowCallback, OnSuccessListener, TaskFailureListener {

    public final int action;
    public final Object client;

    public AppUpdateListener(Object client, int action) {
        this.action = action;
        this.client = client;
    }

    @Override
    public final void onAdDone() {
    }

    public final void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        int action = this.action;
        Object client = this.client;
        switch (action) {
            case 1:
                // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS means a flow is already running, so this
                // branch never starts an immediate update from a merely available one.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    {
                        try {
                            ((OpenVPNClient)client).appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, ((OpenVPNClient)client), 100);
                        } catch (IntentSender.SendIntentException e) {
                        }
                    }
                }
                break;

            default:
                // Both conditions must hold: an available update that Play reports as not allowing
                // FLEXIBLE is skipped rather than started another way.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    // The result returns to OpenVPNClient with request code 100; a
                    // SendIntentException is caught and dropped, so a failed launch leaves no
                    // message or log.
                    try {
                        ((OpenVPNClient)client).appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, ((OpenVPNClient)client), 100);
                    } catch (IntentSender.SendIntentException e) {
                    }
                }
                break;
        }

    }

    @Override
    public final void onSuccess(Object appUpdateInfo) {
        // Both branches delegate to startUpdateIfAvailable, which makes the per-kind choice; the
        // cast throws if the task result is not an AppUpdateInfo.
        switch (action) {

            case 1:
                startUpdateIfAvailable((AppUpdateInfo) appUpdateInfo);
                break;
            default:
                startUpdateIfAvailable((AppUpdateInfo) appUpdateInfo);

        }
    }
}
