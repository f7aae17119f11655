package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import romz.dev.vpn.activities.OpenVPNClient;

/**
 * Kind 2: error listener of the main screen's account check request. Drops the request and shows
 * the error.
 */
public final class f_2 implements Response.ErrorListener {
    public final Object owner;
    public final Object requestHolder;

    public f_2(Object owner, Object requestHolder, int kind) {
        this.owner = owner;
        this.requestHolder = requestHolder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        OpenVPNClient client = (OpenVPNClient) owner;
        ((StringRequest[]) requestHolder)[0] = null;
        client.activeRequest[0] = null;
        client.showErrorDialog(error.getMessage() != null ? error.getMessage() : "Account check failed: " + error);
    }
}
