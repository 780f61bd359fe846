/*
 * On every invoke, builds the view-model owner from the fragment's host activity, for callers that
 * take a Function0 producer. It works only while the fragment is attached, because requireActivity
 * throws IllegalStateException otherwise.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import viewmodel.ViewModelOwner;

/**
 * Supplies the owner of the shared view model: the host activity, as store owner and state-registry
 * owner.
 */
public final class SyncActivityProvider extends Lambda<ViewModelOwner> implements Function0<ViewModelOwner> {

    final Fragment fragment;

    public SyncActivityProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelOwner invoke() {
        ViewModelOwner.Companion factory = ViewModelOwner.Companion;
        FragmentActivity requireActivity = fragment.requireActivity();
        // The null check names requireActivity() in its message. requireActivity throws rather
        // than returning null, so this check does not fail in practice.
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        return factory.from(requireActivity, fragment.requireActivity());
    }
}
