/*
 * Stand-in for com.google.android.gms.ads.AdError of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows; the app reads nothing of an error.
 */
package com.google.android.gms.ads;

/**
 * Carries no code, message or domain, unlike the Mobile Ads error, which has getters for all
 * three.
 */
public class AdError {
}
