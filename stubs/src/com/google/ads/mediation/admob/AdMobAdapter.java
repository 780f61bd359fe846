/*
 * Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK: the key under which a request carries
 * its AdMob extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
