/*
 * Shows the advanced editor preferences from XML and reports them to the shared settings view
 * model. It marks EDITOR_ADVANCED current when the preferences are built and steps back to EDITOR
 * on destroy, subject to leaveTab's check.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import android.os.Bundle;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

/** Fragment handling the `Advanced Editor`-page of the settings screen. */
public final class EditorAdvancedSettingsFragment extends androidx.preference.PreferenceFragmentCompat {

    private final Lazy viewModel;

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) viewModel.getValue();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // Runs before super.onDestroy. If another page is already current, leaveTab leaves the tab
        // alone.
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.EDITOR_ADVANCED);
        super.onDestroy();
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(eu.eltator.simpletext.dropbox.R.xml.settings_preferences_editor_advanced, rootKey);
        // Runs on every build of the preferences, so a recreated fragment claims the tab again.
        getViewModel().showTab(SettingsViewModel.SettingsTab.EDITOR_ADVANCED);
    }

    public EditorAdvancedSettingsFragment() {
        EditorAdvancedActivityProvider activityProvider;
        activityProvider = new EditorAdvancedActivityProvider(this);
        // NONE mode: the view model is resolved once on first read, without locking. The activity
        // provider makes the activity its owner.
        this.viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE,new EditorAdvancedViewModelLazy(this, null, activityProvider, null, null));
    }
}
