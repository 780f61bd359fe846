package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import w4.a_2;

import x4.l_2;
import x4.m_2;

// Supplies the hosting activity as the owner of the settings view model.
public final class ThemeActivityOwner extends m_2 implements a_2 {
    final Fragment fragment;

    public ThemeActivityOwner(Fragment $fragment) {
        super(0);
        this.fragment = $fragment;
    }

    @Override // w4.a_2
    public final FragmentActivity b() {
        FragmentActivity activity = this.fragment.v1();
        l_2.d(activity, "requireActivity(...)");
        return activity;
    }
}
