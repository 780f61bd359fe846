/*
 * Function0 whose invoke returns the fragment's host activity. ThemeSettingsFragment passes it to
 * ThemeViewModelLazy as the store owner, so the settings view model is shared through the
 * activity's store.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Supplies the hosting activity as the owner of the settings view model.
public final class ThemeActivityProvider extends Lambda implements Function0 {
    final Fragment fragment;

    public ThemeActivityProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override // Function0
    public final FragmentActivity invoke() {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must not run before attachment.
        FragmentActivity activity = this.fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
        return activity;
    }
}
