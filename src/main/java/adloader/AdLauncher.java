/*
 * Serves two roles. An instance wraps an AdService and forwards getAdInfo to it. The static start
 * path builds a wo from a context, a request, optional options and a user agent, then calls b with
 * the callback. startInternal calls cg.a first and then reads two boolean flags. Only when both
 * flags are true is the work handed to AppExecutors.background as a LaunchTask; otherwise it runs
 * inline on the caller's thread.
 */
package adloader;

import adclient.AdFlags;
import adclient.AdService;

import adrequest.AdKind;
import adrequest.RequestOptions;

import android.content.Context;

import com.google.android.gms.internal.ads.Wg;
import com.google.android.gms.internal.ads.cg;
import com.google.android.gms.internal.ads.wo;

import executors.AppExecutors;

public class AdLauncher {
    private final AdService service;

    public AdLauncher(AdService service) {
        this.service = service;
    }
    public String getAdInfo()
    {
        return service.getInfo();
    }

    public static void start(final Context context, final AdKind adRequest, final RequestOptions onAdInspectorClosedListener,
                             final AdLoaderCallback adLoaderCallback) {
        // The public entry always passes a null user agent.
        startInternal(context, adRequest, onAdInspectorClosedListener, null, adLoaderCallback);
    }

    private static void startInternal(
            final Context context,
            final AdKind adRequest,
            final RequestOptions onAdInspectorClosedListener,
            final String userAgent,
            final AdLoaderCallback adLoaderCallback) {
        cg.a(context);
        if (((Boolean) Wg.k.e()).booleanValue()) {
            if (((Boolean) AdFlags.getInstance().a(cg.Qa)).booleanValue()) {
                AppExecutors.background.execute(
                        new LaunchTask(context,adRequest,onAdInspectorClosedListener,userAgent,adLoaderCallback));
                return;
            }
        }
        // Options may be null and are converted with toParcel only when present; this construction
        // is repeated in LaunchTask.run, so the two must stay in step.
        new wo(
                context,
                adRequest,
                onAdInspectorClosedListener == null ? null : onAdInspectorClosedListener.toParcel(),
                userAgent)
                .b(adLoaderCallback);
    }
}
