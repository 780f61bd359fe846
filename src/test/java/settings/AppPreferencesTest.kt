/*
 * init is pointed at a SharedPreferences file that starts empty in each test, since Robolectric
 * gives every test a fresh application. The tests then check four things: the defaults init seeds,
 * how it converts values stored with another type, how the getters fall back to defaults for blank
 * or null text, and which keys resetToDefaults restores.
 */
package settings

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application replaces the app's own, so nothing but AppPreferences touches the
 * preferences here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppPreferencesTest {
    private val prefs: SharedPreferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("test", Context.MODE_PRIVATE)

    @Test
    fun initSeedsDefaultsAndTrueByDefaultKeys() {
        AppPreferences.init(prefs)
        assertEquals(16, AppPreferences.getInt("font_size"))
        assertEquals(1, AppPreferences.getInt("app_version"))
        // Read as an int here, although init keeps this key as text, as the conversion test shows.
        assertEquals(180, AppPreferences.getInt("sync_frequency"))
        // init writes backups_enabled as true into the file itself, not only as a default for
        // reads.
        assertTrue(prefs.getBoolean("backups_enabled", false))
        assertTrue(AppPreferences.getBoolean("swipe_to_sync"))
        assertFalse(AppPreferences.getBoolean("night_mode_on"))
        assertEquals("#ecf1eb/#000000", AppPreferences.selectedTheme)
        AppPreferences.putBoolean("night_mode_on", true)
        // The selected theme follows night_mode_on.
        assertEquals("#141516/#1ea927", AppPreferences.selectedTheme)
    }

    @Test
    fun blankOrNullTextFallsBackToItsDefault() {
        AppPreferences.init(prefs)
        AppPreferences.putString("sync_frequency", "  ")
        assertEquals("180", AppPreferences.getString("sync_frequency"))
        AppPreferences.putString("selected_normal_theme", null)
        assertEquals("#ecf1eb/#000000", AppPreferences.getString("selected_normal_theme"))
        // font_family has no default, so it reads as null.
        assertEquals(null, AppPreferences.getString("font_family"))
    }

    @Test
    fun initNormalisesValuesStoredWithAnotherType() {
        // Each value is stored with another type than init keeps: int 60 becomes "60", "20"
        // becomes 20, true becomes 1, "true" and 1 become true, and "yes" becomes false.
        prefs.edit().putInt("sync_frequency", 60).putString("font_size", "20").putBoolean("app_version", true)
            .putString("display_num", "true").putInt("show_url", 1).putString("show_email", "yes").commit()
        AppPreferences.init(prefs)
        assertEquals("60", prefs.getString("sync_frequency", null))
        assertEquals(20, prefs.getInt("font_size", 0))
        assertEquals(1, prefs.getInt("app_version", 0))
        assertTrue(prefs.getBoolean("display_num", false))
        assertTrue(prefs.getBoolean("show_url", false))
        assertFalse(prefs.getBoolean("show_email", true))
    }

    @Test
    fun resetToDefaultsResetsOnlyAppearance() {
        AppPreferences.init(prefs)
        AppPreferences.putInt("font_size", 30)
        AppPreferences.putBoolean("undo_redo", false)
        AppPreferences.putBoolean("display_num", true)
        AppPreferences.putBoolean("sort_by_date", true)
        // font_size, undo_redo and display_num go back to their defaults, while sort_by_date keeps
        // its value.
        AppPreferences.resetToDefaults()
        assertEquals(16, AppPreferences.getInt("font_size"))
        assertTrue(AppPreferences.getBoolean("undo_redo"))
        assertFalse(AppPreferences.getBoolean("display_num"))
        assertTrue(AppPreferences.getBoolean("sort_by_date"))
    }
}
