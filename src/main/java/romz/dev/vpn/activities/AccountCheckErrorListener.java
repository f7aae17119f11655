/*
 * Handles a failed account check. It clears both one-element request slots so that neither still
 * holds the failed request, then shows the error.
 */
package romz.dev.vpn.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Error listener of the main screen's account check request. Drops the request and shows
 * the error.
 */
public final class AccountCheckErrorListener implements Response.ErrorListener {
    public final OpenVPNClient client;
    public final StringRequest[] requests;

    public AccountCheckErrorListener(OpenVPNClient client, StringRequest[] requests) {
        this.client = client;
        this.requests = requests;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        requests[0] = null;
        client.activeRequest[0] = null;
        // When the error carries no message, the dialog shows the fallback text followed by the
        // error's toString.
        client.showErrorDialog(error.getMessage() != null ? error.getMessage() : "Account check failed: " + error);
    }
}
