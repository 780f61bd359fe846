/*
 * Stand-in for the Google Mobile Ads SDK's banner view: a plain view that, once a request is loaded on an
 * initialised SDK, shows a solid banner with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void loadAd(AdRequest adRequest) {
        // A load before initialize is dropped here; the real SDK loads anyway.
        if (!MobileAds.isInitialized()) return;
        request = adRequest;
        setBackgroundColor(Color.rgb(0x42, 0x85, 0xf4));
        setText("Ad");
    }

    /** The request the banner shows, or null before one was loaded. */
    public AdRequest getLoadedRequest() {
        return request;
    }
}
