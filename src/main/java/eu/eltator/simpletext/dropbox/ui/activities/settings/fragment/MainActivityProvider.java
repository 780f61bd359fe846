package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;

import w4.a_2;

import x4.l_2;
import x4.m_2;

/**
 * Gives the hosting activity as the view-model owner, so every settings page shares one view
 * model.
 */
public final class MainActivityProvider extends m_2 implements a_2 {
    final Fragment $this_activityViewModels;

    @Override
    public final i_2 b() {
        // Throws if the fragment is not attached.
        i_2 activity = this.$this_activityViewModels.v1();
        l_2.d(activity, "requireActivity(...)");
        return activity;
    }

    public MainActivityProvider(Fragment fragment) {
        super(0);
        $this_activityViewModels = fragment;
    }
}
