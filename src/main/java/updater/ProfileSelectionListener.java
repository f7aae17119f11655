/*
 * Callback pair: one method receives the newer version, the other the current one.
 */
package updater;

/**
 * Told the outcome of UpdateCheckTask's version compare.
 */
public interface ProfileSelectionListener {

    void onUpdateAvailable(String latestVersion);

    void onNoUpdateAvailable(String currentVersion);
}
