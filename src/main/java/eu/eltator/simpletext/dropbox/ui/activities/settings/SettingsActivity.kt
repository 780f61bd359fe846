/*
 * Hosts the settings screens in a single container, starting with the main settings fragment. It
 * swaps in sub-screens when a preference that names a fragment is clicked, and keeps each on the
 * back stack. A view-model flow sets the action-bar title per tab, collected only while the
 * activity is resumed. The up arrow goes through the back dispatcher, so it behaves like the
 * system back action.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel.SettingsTab
import eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.MainSettingsFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsActivity : AppCompatActivity(), OnPreferenceStartFragmentCallback {
    private val viewModel by viewModel<SettingsViewModel>()

    // Collects the flow only while the activity is resumed
    private fun <T> collectWhenResumed(
        flow: Flow<T>,
        collector: FlowCollector<T>,
    ): Job =
        lifecycleScope.launch {
            // flowWithLifecycle stops collecting when the activity drops below RESUMED and starts
            // again on resume, so the collector may run again after each resume.
            flow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collect(collector)
        }

    private fun setupToolbar() {
        val actionBar: ActionBar? = supportActionBar
        actionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            // The edge colour is used at both ends of the three-stop gradient below, so the centre
            // colour shows only in the middle band of the bar.
            val edgeColor = -0xffd000
            val centerColor = -0xffa000
            val backgroundGradient =
                GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(edgeColor, centerColor, edgeColor),
                )
            setBackgroundDrawable(backgroundGradient)
        }
    }

    /**
     * The preference library calls this when a preference that declares a fragment is clicked; the
     * non-null assertion on pref.fragment relies on that.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference,
    ): Boolean {
        // Instantiate the new Fragment
        val args = pref.extras
        // The fragment factory builds the fragment from its class name, and the preference's
        // extras become its arguments.
        val fragment =
            supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                pref.fragment!!,
            )
        fragment.arguments = args
        // The title is taken from the clicked preference, and the tab-state collector also writes
        // the title.
        title = pref.title
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, fragment)
            .addToBackStack(null)
            .commit()
        // Returning true tells the preference library that the navigation was handled here.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar()

        // Only on the first create: after recreation the restored settings stack stays.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, MainSettingsFragment())
            .commit()

        // Automatically set title of action bar
        collectWhenResumed(viewModel.getTabState()) {
            // Each SettingsTab maps to its own string resource; adding a tab makes this when
            // non-exhaustive, so it needs a new branch.
            title =
                getString(
                    when (it) {
                        SettingsTab.MAIN -> R.string.pref_settings
                        SettingsTab.EDITOR -> R.string.pref_screen_editor
                        SettingsTab.EDITOR_ADVANCED -> R.string.pref_screen_advanced
                        SettingsTab.ABOUT -> R.string.pref_screen_about
                        SettingsTab.BACKUP -> R.string.pref_screen_backup
                        SettingsTab.SYNC -> R.string.pref_screen_sync
                        SettingsTab.THEME -> R.string.pref_screen_theme
                    },
                )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            // Routing up through the back dispatcher pops the settings back stack the same way
            // system back does.
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
}
