/*
 * Root settings screen, placed by SettingsActivity.onCreate on first creation; it inflates
 * pref_main under the given rootKey.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import simple.text.dropbox.R;

public final class MainSettingsFragment extends PreferenceFragmentCompat {
    @Override // PreferenceFragmentCompat
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.pref_main, rootKey);
    }
}
