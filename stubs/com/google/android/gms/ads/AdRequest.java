/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows.
 */
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    /**
     * Offers no options such as keywords or a content URL, so every request is the same.
     */
    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
