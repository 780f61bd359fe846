/*
 * Settings screen that hosts preference fragments in settingsContainer. onCreate puts
 * MainSettingsFragment there on first creation only. When a preference names a fragment class,
 * onPreferenceStartFragment builds that fragment, passes it the preference's extras, sets the
 * title and pushes it onto the back stack. Back and the action-bar Up button both reset the title
 * to the settings string before popping.
 */
package eu.eltator.simpletext.dropbox.ui.settings;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import eu.eltator.simpletext.dropbox.ui.settings.fragment.MainSettingsFragment;

import kotlin.jvm.internal.Intrinsics;

import simple.text.dropbox.R;

public final class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private void setupToolbar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // A three-stop top-to-bottom gradient whose first and last colours are the same.
            supportActionBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-16764928, -16752640, -16764928}));
        }
    }

    @Override // PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Bundle args = pref.getExtras();

        FragmentFactory fm = getSupportFragmentManager().getFragmentFactory();
        ClassLoader classLoader = getClassLoader();
        String fragmentName = pref.getFragment();
        // Throws if the preference has no fragment class name, so only preferences that carry one
        // should reach here.
        Intrinsics.checkNotNull(fragmentName);
        // The FragmentFactory resolves the class by name through this activity's class loader.
        Fragment fragment = fm.instantiate(classLoader, fragmentName);
        fragment.setArguments(args);

        setTitle(pref.getTitle());
        // Adding to the back stack lets Back return to the screen that was showing before.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingsContainer, fragment)
                .addToBackStack(null)
                .commit();
        // True tells the preference framework that this switch has been handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The title is reset to the settings string on every back press, whatever screen is
        // revealed.
        setTitle(getString(R.string.settings));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();

        // Only on the first create: after recreation the restored screen stays.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingsContainer, new MainSettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up button is handled like Back.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        // True consumes the Up click so it is not handled again.
        return true;
    }
}
