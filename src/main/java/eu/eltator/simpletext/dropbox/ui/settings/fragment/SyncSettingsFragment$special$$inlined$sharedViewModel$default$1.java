package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import j9.a_2;

import t8.i_2;
import t8.j_2;

/**
 * Supplies the parameters used by the $2 factory. Both values come from the host activity.
 */
public final class SyncSettingsFragment$special$$inlined$sharedViewModel$default$1 extends j_2<a_2> implements s8.a_2<a_2> {

    final Fragment fragment;

    public SyncSettingsFragment$special$$inlined$sharedViewModel$default$1(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final a_2 a() {
        a_2.a_3 factory = a_2.c;
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // must only run after attach.
        FragmentActivity requireActivity = fragment.requireActivity();
        i_2.c(requireActivity, "requireActivity()");
        return factory.a(requireActivity, fragment.requireActivity());
    }
}
