/*
 * Starts the real Application and its explorer under Robolectric, then checks what a start does to
 * stored state and to the screen. restart runs the Application's onCreate again from chosen
 * preferences and records each value the start writes under app_version, so the migration path can
 * be compared as a list. explorer builds MainActivity through setup and drains the main looper.
 * note writes files with chosen modification times, so the name order and the date order can be
 * told apart. Koin is stopped after every test so the next start finds none running.
 */
package eu.eltator.simpletext.dropbox

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import app.notes.AppDirectory
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdView
import eu.eltator.simpletext.dropbox.ui.activities.explorer.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import settings.AppPreferences

/** The app as the manifest starts it: the Application's start with its migrations, then the explorer. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * This is the Application that Robolectric built from the manifest; restart calls onCreate on
     * this same object.
     */
    private val app = ApplicationProvider.getApplicationContext<SimpleTextApplication>()
    private val appDir = AppDirectory(app.filesDir)

    @After
    fun tearDown() = stopKoin()

    /**
     * Runs every task posted to the main looper, so work that a start or a click posts is done
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Robolectric has built and started the app before the test body; to start it from given preferences, Koin
     * is stopped, the backups cleared, the preferences written (backups_enabled off, so that only a backup the
     * start launches is taken), and the same Application's onCreate run again. Gives the versions it wrote.
     */
    private fun restart(preferences: SharedPreferences.Editor.() -> Unit): List<Int> {
        idle()  // The first start's backup, launched on the main thread, runs before Koin stops.
        stopKoin()
        appDir.simpleTextBackupDir.listFiles()!!.forEach { it.deleteRecursively() }
        val defaults = PreferenceManager.getDefaultSharedPreferences(app)
        // apply(preferences) runs the caller's edits on the same editor after backups_enabled is
        // put, so the caller can override it. commit stores them before onCreate reads them.
        defaults.edit().putBoolean("backups_enabled", false).apply(preferences).commit()
        val versions = ArrayList<Int>()
        // Collects every value written to app_version, in order, while onCreate runs.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == "app_version") versions.add(prefs.getInt(key, 0))
        }
        defaults.registerOnSharedPreferenceChangeListener(listener)
        app.onCreate()
        idle()
        // The listener is removed so that later writes in the test do not add to the returned
        // list.
        defaults.unregisterOnSharedPreferenceChangeListener(listener)
        return versions
    }

    @Test
    fun startFromVersion1LaunchesABackupThenMigratesTo3() {
        // From version 1, the start is expected to write 2 and then 3, one step at a time.
        assertEquals(listOf(2, 3), restart { putInt("app_version", 1) })
        // Exactly one backup is expected, the one the start launched, since restart emptied the
        // folder and turned scheduled backups off.
        assertEquals(1, appDir.simpleTextBackupDir.list()!!.size)
    }

    @Test
    fun startFromVersion2KeepsConnectedOnlyWithALoginOrAToken() {
        // From version 2 only the step to 3 runs, and with neither a login nor a token the
        // connected flag is expected to be cleared.
        assertEquals(listOf(3), restart { putInt("app_version", 2); putBoolean("connected", true) })
        assertFalse(AppPreferences.getBoolean("connected"))
        // A stored access-token is what the second restart is expected to stay connected with.
        app.getSharedPreferences("com.example.sample.dropboxintegration", Context.MODE_PRIVATE)
            .edit().putString("access-token", "token").commit()
        // Offline, so that the sync the start schedules reaches for no server.
        restart { putInt("app_version", 2); putBoolean("connected", true); putBoolean("use_without_connection", true) }
        assertTrue(AppPreferences.getBoolean("connected"))
    }

    /**
     * Each file holds its own path as text and gets the given modification time.
     */
    private fun note(path: String, time: Long) =
        File(appDir.simpleTextDir, path).apply { parentFile!!.mkdirs(); writeText(path); setLastModified(time) }

    private fun explorer() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    @Test
    fun explorerListsFoldersThenNotesAndWalksTheFolders() {
        // The times make c.txt newer than b.txt, and a/d.txt newest of all.
        note("b.txt", 1_000_000)
        note("c.txt", 2_000_000)
        note("a/d.txt", 3_000_000)
        val activity = explorer().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        val path = activity.findViewById<TextView>(R.id.pathText)
        fun rows() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as File).name }
        assertEquals("~ ", path.text.toString())
        // At the root "~ ", folders are expected first, then notes by name.
        assertEquals(listOf("a", "b.txt", "c.txt"), rows())
        shadowOf(activity).clickMenuItem(R.id.tg_show_date)
        idle()
        // After tg_show_date, notes are expected newest first, so c.txt at 2,000,000 ms comes
        // before b.txt at 1,000,000 ms. The folder stays first.
        assertEquals(listOf("a", "c.txt", "b.txt"), rows())
        list.performItemClick(null, 0, 0)
        idle()
        assertEquals("~/a", path.text.toString())
        assertEquals(listOf("d.txt"), rows())
        // Back inside a folder goes up one level; back at the root finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(listOf("a", "c.txt", "b.txt"), rows())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bannerShowsAfterConsentAndGoesWithRemoveAdsAfterAPurchase() {
        val controller = explorer()
        val activity = controller.get()
        val banner = activity.findViewById<AdView>(R.id.adView)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Picks the first choice of the consent dialog that the explorer shows at start.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)  // Personalised ads.
        idle()
        assertNotNull(banner.loadedRequest)
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(toolbar.menu.findItem(R.id.action_disconnect).isVisible)
        BillingClient.recordPurchase(app, "pro_version")
        // The purchase is expected to take effect on the next resume: the banner goes and
        // action_disconnect is hidden.
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, banner.visibility)
        assertFalse(toolbar.menu.findItem(R.id.action_disconnect).isVisible)
    }
}
