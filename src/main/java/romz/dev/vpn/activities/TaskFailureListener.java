package romz.dev.vpn.activities;

/**
 * AppUpdateListener's ad side: it is handed to AppOpenAdManager as an AdDoneListener.
 */
public interface TaskFailureListener extends AdDoneListener {
}
