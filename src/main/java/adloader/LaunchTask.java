/*
 * Captures the arguments of a launch in public final fields so the work can run later on another
 * thread. run builds the same wo as AdLauncher's inline path, converting options with toParcel
 * only when they are non-null, and calls b with the callback. Because it copies that construction,
 * any change to the call in AdLauncher.startInternal has to be made here too.
 */
package adloader;

import adrequest.AdKind;
import adrequest.RequestOptions;

import android.content.Context;

import com.google.android.gms.internal.ads.wo;

public final class LaunchTask implements Runnable {
    public final AdKind adRequest;
    public final Context context;
    public final RequestOptions onAdInspectorClosedListener;
    public final AdLoaderCallback adLoaderCallback;
    public final String userAgent;

    public LaunchTask(
            Context context,
            AdKind adRequest,
            RequestOptions onAdInspectorClosedListener,
            String userAgent,
            AdLoaderCallback adLoaderCallback) {
        this.context = context;
        this.adRequest = adRequest;
        this.onAdInspectorClosedListener = onAdInspectorClosedListener;
        this.userAgent = userAgent;
        this.adLoaderCallback = adLoaderCallback;
    }

    @Override
    public final void run() {
        new wo(
                context,
                adRequest,
                onAdInspectorClosedListener == null ? null : onAdInspectorClosedListener.toParcel(),
                userAgent)
                .b(adLoaderCallback);
    }
}
