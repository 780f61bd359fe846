/*
 * Holds the four load arguments so that one load call can run off the caller's thread; run() makes
 * the same Ok call that the loader otherwise makes inline.
 */
package ads.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.Co;
import com.google.android.gms.internal.ads.Ok;

import ads.AdRequest;

public final class AdLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final LoadCallback callback;


    public AdLoadTask(Context context, String adUnitId, AdRequest adRequest, LoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        try {
            new Ok(context, adUnitId).f(adRequest.a(), callback);
        } catch (IllegalStateException e) {
            // An IllegalStateException is passed to Co under the load tag instead of being thrown
            // on the executor thread.
            Co.c(context).b(e, "InterstitialAd.load");
        }
    }
}
