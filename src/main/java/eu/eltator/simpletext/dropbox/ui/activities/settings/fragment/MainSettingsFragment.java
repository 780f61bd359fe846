package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import android.os.Bundle;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

/** Fragment handling the `Main`-page of the settings screen. */
public final class MainSettingsFragment extends androidx.preference.PreferenceFragmentCompat {

    private final Lazy viewModel;

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) viewModel.getValue();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // Leaving MAIN sets MAIN again, which changes nothing visible.
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.MAIN);
        super.onDestroy();
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(eu.eltator.simpletext.dropbox.R.xml.settings_preferences_main, rootKey);
        // Switching to MAIN on inflation resets the tab when this page is shown again. Restored
        // under another page on the back stack, it is not added and leaves the tab to that page.
        if (isAdded()) getViewModel().showTab(SettingsViewModel.SettingsTab.MAIN);
    }

    public MainSettingsFragment() {
        MainActivityProvider activityProvider;
        activityProvider = new MainActivityProvider(this);
        // Built lazily, without synchronization, using the activity as the owner.
        this.viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE,new MainViewModelLazy(this, null, activityProvider, null, null));
    }
}
