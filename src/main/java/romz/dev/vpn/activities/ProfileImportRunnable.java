/*
 * Posted to the UI thread with a downloaded profile. Unless the import was canceled, it submits an
 * import under the task's profile name, or a fixed default name when that is null. It then posts
 * the task's completion callback.
 */
package romz.dev.vpn.activities;

import com.panda912.muddy.ObfuscatedString;

public final class ProfileImportRunnable
        implements Runnable {

    public final String profile;
    public final ProfileImportTask owner;

    public ProfileImportRunnable(ProfileImportTask owner, String profile) {
        this.owner = owner;
        this.profile = profile;
    }

    @Override
    public void run() {
        if (!owner.cancelDetect.is_canceled()) {
            String targetProfileName = owner.profileName;
            if (targetProfileName != null)
                owner.base.submitImportProfileIntent(profile, targetProfileName, true);
            else
                owner.base.submitImportProfileIntent(profile,
                        new ObfuscatedString(new long[]{-6991576786844594504L, 1702403951503660919L, 5759301306066675310L}).toString(), true);
            // onDone is posted only on the non-canceled path, so a canceled import never runs it.
            owner.handler.post(owner.onDone);
        }
    }
}
