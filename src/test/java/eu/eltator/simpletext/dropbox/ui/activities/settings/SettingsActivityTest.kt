/*
 * Drives SettingsActivity and its preference screens under Robolectric through taps on rows,
 * dialog buttons and the up and back actions. It checks the activity title, row summaries and the
 * values stored in AppPreferences. The abstract SettingsScreens holds the shared helpers. activity
 * launches the screen on first use and keeps it in started; a test may replace started, for
 * example with a recreated instance, and every later helper then acts on that one. screen() looks
 * up the fragment in the settings container on each call, so it follows every change of screen.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.activities.explorer.MainActivity
import eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.SyncSettingsFragment
import fonts.FontRepository
import java.io.File
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings.AppPreferences

/** The settings screens as a person uses them, in the app as the manifest starts it. */
@RunWith(RobolectricTestRunner::class)
abstract class SettingsScreens {
    @get:Rule
    val folder = TemporaryFolder()
    protected val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Null until the first use of activity or an explicit assignment.
     */
    protected var started: SettingsActivity? = null
    protected val activity get() = started ?: launch()

    protected fun launch(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { started = it }

    @After
    fun tearDown() {
        stopKoin()
        // FileProvider keeps the first test's files folder for its authority, and each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun screen() = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

    /**
     * The key must be on the screen shown now; !! fails otherwise.
     */
    protected fun pref(key: String): Preference = screen().findPreference(key)!!

    protected fun tap(preference: Preference) {
        preference.performClick()
        idle()
    }

    protected fun tap(key: String) = tap(pref(key))

    /** Taps the row of the screen that has this title. */
    protected fun open(title: Int) = screen().preferenceScreen.let { screen ->
        tap((0 until screen.preferenceCount).map(screen::getPreference).first { it.title == app.getString(title) })
    }

    protected fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    protected fun press(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    /**
     * Looks inside the latest dialog; !! fails if that dialog has no such view.
     */
    protected fun <T : View> view(id: Int): T = dialog().findViewById(id)!!
}

class SettingsActivityTest : SettingsScreens() {
    @Test
    fun explorerSettingsItemOpensSettings() {
        val explorer = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(explorer).clickMenuItem(R.id.action_settings)
        // The settings menu item must start SettingsActivity from the explorer.
        assertEquals(SettingsActivity::class.java.name, shadowOf(explorer).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachScreenOpensWithItsTitleAndBackRestoresIt() {
        // The top-level screens, each opened from the root and closed again with the up button.
        val screens = listOf(R.string.pref_screen_editor, R.string.pref_screen_theme, R.string.pref_screen_sync, R.string.pref_screen_backup, R.string.pref_screen_about)
        assertEquals(app.getString(R.string.pref_settings), activity.title)
        for (title in screens) {
            open(title)
            assertEquals(app.getString(title), activity.title)
            shadowOf(activity).clickMenuItem(android.R.id.home)
            idle()
            assertEquals(app.getString(R.string.pref_settings), activity.title)
        }
        // Advanced sits inside the editor screen, so back from it must return to the editor, not
        // to the root.
        open(R.string.pref_screen_editor)
        open(R.string.pref_screen_advanced)
        assertEquals(app.getString(R.string.pref_screen_advanced), activity.title)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(app.getString(R.string.pref_screen_editor), activity.title)
    }

    @Test
    fun aScreenStaysWithItsTitleWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        started = controller.get()
        open(R.string.pref_screen_sync)
        // recreate() returns the new instance. Storing it in started makes the helpers act on that
        // instance.
        started = controller.recreate().get()
        idle()
        // The screen that was open comes back as the same fragment type with its title.
        assertTrue(screen() is SyncSettingsFragment)
        assertEquals(app.getString(R.string.pref_screen_sync), activity.title)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(app.getString(R.string.pref_settings), activity.title)

        open(R.string.pref_screen_editor)
        open(R.string.pref_screen_advanced)
        // A nested screen survives recreation together with the screen under it, which back then
        // returns to.
        started = controller.recreate().get()
        idle()
        assertEquals(app.getString(R.string.pref_screen_advanced), activity.title)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(app.getString(R.string.pref_screen_editor), activity.title)
    }

    @Test
    fun editorFontSizeMarginResetAndSwitches() {
        // Android's fonts, as Robolectric ships them, stand in the device's fonts folder.
        val fonts = folder.newFolder("fonts")
        for (name in listOf("Arvo-Regular.ttf", "ComingSoon.ttf")) {
            // Copies each font from the test resources into the temporary folder.
            javaClass.classLoader!!.getResourceAsStream("fonts/$name")!!.use { File(fonts, name).outputStream().use(it::copyTo) }
        }
        // Adds a FontRepository over that folder to the running Koin context, so the font list
        // shows exactly these two files.
        loadKoinModules(module { single { FontRepository(fonts) } })
        open(R.string.pref_screen_editor)

        tap("font_family")
        val list = view<ListView>(R.id.font_list)
        assertEquals(listOf("Arvo-Regular", "ComingSoon"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Row 1 is ComingSoon. The choice is stored as the file's absolute path, and the summary
        // shows the name without its extension.
        list.adapter.getView(1, null, list).performClick()
        assertEquals(File(fonts, "ComingSoon.ttf").absolutePath, AppPreferences.getString("font_family"))
        assertEquals("ComingSoon", pref("font_family").summary)

        // Each picker must offer its range; the chosen value is stored only when OK is pressed.
        for ((key, range, value) in listOf(Triple("font_size", 1..60, 30), Triple("horizontal_margin", 0..50, 40))) {
            tap(key)
            val picker = view<NumberPicker>(R.id.pref_num_picker)
            assertEquals(range, picker.minValue..picker.maxValue)
            picker.value = value
            view<Button>(R.id.okbutton).performClick()
            assertEquals(value, AppPreferences.getInt(key))
        }
        assertEquals("30 sp", pref("font_size").summary)
        tap("font_size")
        view<NumberPicker>(R.id.pref_num_picker).value = 50
        // Cancel discards the 50 and keeps 30.
        view<Button>(R.id.cancelbutton).performClick()
        assertEquals(30, AppPreferences.getInt("font_size"))
        assertEquals("40 dp", pref("horizontal_margin").summary)

        // switch_reload starts on, so one tap turns it off.
        tap("switch_reload")
        assertFalse(AppPreferences.getBoolean("switch_reload"))

        tap("font_to_default")
        // Confirming the reset restores a font size of 16 and a margin of 15, turns switch_reload
        // back on, and refreshes both the summaries and the switch itself.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(16, AppPreferences.getInt("font_size"))
        assertEquals(15, AppPreferences.getInt("horizontal_margin"))
        assertEquals("16 sp", pref("font_size").summary)
        assertTrue((pref("switch_reload") as SwitchPreference).isChecked)
        assertTrue(AppPreferences.getBoolean("switch_reload"))
    }

    @Test
    fun editorAdvancedSwitchesAreKept() {
        open(R.string.pref_screen_editor)
        open(R.string.pref_screen_advanced)
        // Each switch must start matching its stored value, and each tap must flip the stored
        // value. The key is the failure message.
        for (key in listOf("undo_redo", "display_num", "show_url", "show_email", "disable_suggestion", "retain_unordered_list")) {
            val before = AppPreferences.getBoolean(key)
            assertEquals(before, (pref(key) as SwitchPreference).isChecked)
            tap(key)
            assertEquals(key, !before, AppPreferences.getBoolean(key))
        }
    }

    @Test
    fun themePairsAreChosenFromThePicker() {
        open(R.string.pref_screen_theme)
        tap("selected_normal_theme")
        // The normal-theme picker hides button 7.
        assertEquals(View.GONE, view<Button>(R.id.theme_button_7).visibility)
        view<Button>(R.id.theme_button_3).performClick()
        // A theme button stores its pair of colours joined by "/", and the row summary shows the
        // theme's name.
        assertEquals("#fdf6e3/#4e3b1f", AppPreferences.getString("selected_normal_theme"))
        assertEquals("Sepia", pref("selected_normal_theme").summary)

        tap("selected_night_theme")
        // The night-theme picker has its own buttons, and a pick is stored under its own key.
        view<Button>(R.id.theme_button_8).performClick()
        assertEquals("#0d1b0d/#a5d6a7", AppPreferences.getString("selected_night_theme"))
        assertEquals("Moss", pref("selected_night_theme").summary)
    }
}
