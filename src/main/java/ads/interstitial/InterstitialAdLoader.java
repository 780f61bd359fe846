/*
 * Static entry point for an interstitial load, plus abstract show and callback methods that
 * subclasses supply. load rejects null arguments and calls made off the main thread, and calls
 * cg.a on the context. It then either queues an AdLoadTask on the background executor or makes the
 * same Ok call inline.
 */
package ads.interstitial;

import config.FlagConfig;

import common.Checks;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.Ok;
import com.google.android.gms.internal.ads.Wg;
import com.google.android.gms.internal.ads.cg;

import ads.AdRequest;
import ads.FullScreenCallback;
import ads.FullScreenContentCallback;

import threading.AdExecutors;

public abstract class InterstitialAdLoader {
    public static void load(Context context, String unitId, AdRequest request, LoadCallback callback) {
        Checks.checkNotNull(context, "Context cannot be null.");
        Checks.checkNotNull(unitId, "AdUnitId cannot be null.");
        Checks.checkNotNull(request, "AdRequest cannot be null.");
        Checks.checkNotNull(callback, "LoadCallback cannot be null.");
        Checks.checkMainThread("#008 Must be called on the main UI thread.");
        cg.a(context);
        // When both flags allow it, the load runs on the background executor instead of inline.
        if (((Boolean) Wg.i.e()).booleanValue()) {
            if (((Boolean) FlagConfig.current().a(cg.Qa)).booleanValue()) {
                AdExecutors.background.execute(new AdLoadTask(context, unitId, request, callback));
                // Returning here stops the inline call below from also running, so each load call
                // is made once.
                return;
            }
        }
        // This inline path runs on the main thread, and an IllegalStateException here reaches the
        // caller, unlike in AdLoadTask.
        new Ok(context, unitId).f(request.a(), callback);
    }

    public abstract FullScreenCallback getFullScreenCallback();

    public abstract void setFullScreenCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract void setImmersiveMode(boolean immersiveModeEnabled);

    public abstract void show(Activity activity);
}
