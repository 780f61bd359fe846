package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import android.os.Bundle;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import j4.f_2;
import j4.j_2;

/** Fragment handling the `Main`-page of the settings screen. */
public final class MainSettingsFragment extends androidx.preference.h_2 {

    private final f_2 viewModel;

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) viewModel.getValue();
    }

    @Override // androidx.fragment.app.Fragment
    public void C0() {
        // Leaving MAIN sets MAIN again, which changes nothing visible.
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.MAIN);
        super.C0();
    }

    @Override // androidx.preference.h_2
    public void V1(Bundle savedInstanceState, String rootKey) {
        d2(eu.eltator.simpletext.dropbox.R.xml.settings_preferences_main, rootKey);
        // Switching to MAIN on inflation resets the tab when this page is shown again.
        getViewModel().showTab(SettingsViewModel.SettingsTab.MAIN);
    }

    public MainSettingsFragment() {
        MainActivityProvider activityProvider;
        activityProvider = new MainActivityProvider(this);
        // Built lazily, without synchronization, using the activity as the owner.
        this.viewModel = j4.g_2.a(j_2.NONE,new MainViewModelLazy(this, null, activityProvider, null, null));
    }
}
