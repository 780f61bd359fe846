/*
 * A no-argument function that builds a ViewModelOwner from the fragment's host activity. That
 * activity is passed as both arguments of ViewModelOwner.from, one taken from each of the two
 * requireActivity calls.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import viewmodel.ViewModelOwner;

public final class AboutActivityProvider extends Lambda<ViewModelOwner> implements Function0<ViewModelOwner> {
    final Fragment fragment;

    public AboutActivityProvider(Fragment fragment) {
        // super(0) records the function's arity: invoke takes no arguments.
        super(0);
        this.fragment = fragment;
    }

    @Override // Function0
    public final ViewModelOwner invoke() {
        ViewModelOwner.Companion companion = ViewModelOwner.Companion;
        // Invoking this before the fragment is attached throws.
        FragmentActivity activity = this.fragment.requireActivity();
        return companion.from(activity, this.fragment.requireActivity());
    }
}
