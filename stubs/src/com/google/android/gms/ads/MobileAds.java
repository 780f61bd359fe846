/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), an ad service that is not
 * rebuilt here: only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Set at once; the SDK initialises asynchronously.
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
