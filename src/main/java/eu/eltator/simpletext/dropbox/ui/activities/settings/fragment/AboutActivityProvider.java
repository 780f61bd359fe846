/*
 * Supplies a fragment's host activity on demand. It serves as the owner producer, so the settings
 * view model is looked up in the activity's store.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AboutActivityProvider extends Lambda implements Function0 {
    final Fragment fragment;

    @Override
    public final FragmentActivity invoke() {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must run after attachment.
        FragmentActivity activity = this.fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
        return activity;
    }

    public AboutActivityProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
