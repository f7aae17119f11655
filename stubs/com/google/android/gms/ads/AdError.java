/*
 * Stand-in for com.google.android.gms.ads.AdError of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows.
 */
package com.google.android.gms.ads;

public class AdError {
    final int code;
    final String message;
    final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
