package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import viewmodel.ViewModelOwner;

/**
 * Supplies the owner for the shared view model: the host activity, used both as store owner and
 * state-registry owner.
 */
public final class AboutSettingsFragment$special$$inlined$sharedViewModel$default$1 extends Lambda<ViewModelOwner> implements Function0<ViewModelOwner> {
    final Fragment $this_sharedViewModel;

    public AboutSettingsFragment$special$$inlined$sharedViewModel$default$1(Fragment $receiver) {
        super(0);
        this.$this_sharedViewModel = $receiver;
    }

    @Override // Function0
    public final ViewModelOwner invoke() {
        ViewModelOwner.Companion companion = ViewModelOwner.Companion;
        // requireActivity-style access, so invoking this before the fragment is attached throws.
        FragmentActivity activity = this.$this_sharedViewModel.o1();
        return companion.from(activity, this.$this_sharedViewModel.o1());
    }
}
