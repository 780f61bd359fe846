/*
 * Preference screen that only inflates pref_text_editor_advaced under the given rootKey;
 * SettingsActivity can build it by class name from a preference.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import simple.text.dropbox.R;

public final class EditorAdvancedSettingsFragment extends PreferenceFragmentCompat {
    @Override // PreferenceFragmentCompat
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.pref_text_editor_advaced, rootKey);
    }
}
