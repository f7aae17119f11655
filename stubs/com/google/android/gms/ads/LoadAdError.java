/*
 * Stand-in for com.google.android.gms.ads.LoadAdError of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows; every load reports one of these.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
