/*
 * Drives the Sync, Backup and About preference screens through the helpers open, tap, press,
 * dialog and pref, then checks what the taps leave behind: stored preferences, unique WorkManager
 * work, note files and the intents the activity starts. connect() produces a signed-in state
 * without a browser. It starts a DropboxServer on a free loopback port, puts its base URL in the
 * JVM-wide property named by DropboxAuthManager.SERVER_PROPERTY, and stores an access token that
 * the server issued. stopServer() runs after every test and undoes both the server and the
 * property. Tests that read work back install a test WorkManager with a synchronous executor
 * before they open their screen.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceCategory
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.dropbox.DropboxAuthManager
import app.sync.SyncScheduler
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.oauth.DbxCredential
import eu.eltator.simpletext.dropbox.R
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import settings.AppPreferences
import settings.TokenStore
import standin.dropbox.DropboxServer

/** The Sync, Backup and About screens, with the services they reach. */
class SettingsServicesTest : SettingsScreens() {
    /**
     * The notes folder inside the app's files directory; it is lazy, so app is read on first use
     * inside a test rather than when the instance is built.
     */
    private val notes by lazy { File(app.filesDir, "SimpleText") }
    /**
     * Null until connect() first runs in a test; it is kept so that repeated connect() calls in
     * one test share one server and the tokens it has issued.
     */
    private var server: DropboxServer? = null

    /**
     * Runs after every test, including ones that never connected, hence the safe call; the
     * property is JVM-wide and would otherwise carry the stopped server's port into the next test.
     */
    @After
    fun stopServer() {
        server?.stop()
        System.clearProperty(DropboxAuthManager.SERVER_PROPERTY)
    }

    /** What a finished sign-in leaves, with the stand-in server as Dropbox. */
    private fun connect() {
        val server = server ?: DropboxServer.start(folder.newFolder("dropbox"), 0).also { server = it }
        System.setProperty(DropboxAuthManager.SERVER_PROPERTY, "http://127.0.0.1:${server.port()}")
        // This token has no refresh token, and the server accepts it until the token is revoked or
        // the server stops.
        TokenStore.saveCredential(DbxCredential(server.issueToken()))
        AppPreferences.putBoolean("connected", true)
    }

    /**
     * Called before open() in the tests that query work, so the work the screen enqueues is
     * recorded in this test instance.
     */
    private fun testWorkManager() =
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

    /**
     * Polls for up to ten seconds, calling idle() between checks; on timeout it returns quietly
     * and leaves the assertion that follows to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) idle()
    }

    /**
     * single() throws unless exactly one WorkInfo is stored under the name, so each use also
     * checks that the unique work was not duplicated.
     */
    private fun work(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()

    @Test
    fun syncFrequencyReschedulesAndSwitchesAndResetAreKept() {
        connect()
        testWorkManager()
        open(R.string.pref_screen_sync)
        // Signed in, so the sing_in item is not on the screen.
        assertNull(screen().findPreference("sing_in"))
        tap("sync_frequency")
        // Item at position 2 of the frequency list; the assertions show that it stores "60" and
        // reschedules the periodic sync at 60 minutes, which is 3,600,000 ms.
        dialog().listView.performItemClick(null, 2, 0)
        idle()
        assertEquals("60", AppPreferences.getString("sync_frequency"))
        assertEquals(TimeUnit.MINUTES.toMillis(60), work(SyncScheduler.WORK_NAME).periodicityInfo!!.repeatIntervalMillis)

        // Each tap flips a switch: sync_on_app_start goes from false to true and swipe_to_sync
        // from true to false, which gives the reset below two values to undo.
        tap("sync_on_app_start")
        tap("swipe_to_sync")
        assertTrue(AppPreferences.getBoolean("sync_on_app_start"))
        assertFalse(AppPreferences.getBoolean("swipe_to_sync"))
        tap("sync_to_default")
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("180", AppPreferences.getString("sync_frequency"))
        assertFalse(AppPreferences.getBoolean("sync_on_app_start"))
        assertTrue(AppPreferences.getBoolean("swipe_to_sync"))
    }

    @Test
    fun signInAsksToKeepOrDeleteTheNotesThenStartsTheLogin() {
        // Written once before the loop: the first round keeps it and the second deletes it, so the
        // third round has no note and no dialog to answer.
        val note = File(notes, "a.txt").apply { writeText("a") }
        // With no notes left, the login starts without asking.
        for ((button, kept) in listOf(AlertDialog.BUTTON_POSITIVE to true, AlertDialog.BUTTON_NEUTRAL to false, null to false)) {
            // Each round launches a new activity, because the previous round ends with the
            // activity finishing.
            launch()
            open(R.string.pref_screen_sync)
            assertFalse(pref("sync_frequency").isEnabled)
            assertNull(screen().findPreference("sing_out"))
            tap("sing_in")
            button?.let(::press)
            // Whatever the answer, the Dropbox SDK's AuthActivity is started next.
            assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertEquals(kept, note.exists())
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun signOutKeepsOrDeletesTheNotes() {
        val note = File(notes, "a.txt").apply { writeText("a") }
        for ((button, kept) in listOf(AlertDialog.BUTTON_POSITIVE to true, AlertDialog.BUTTON_NEUTRAL to false)) {
            // Signs in again each round, because sign-out clears both the connected flag and the
            // stored credential; the server from the first round is reused.
            connect()
            launch()
            open(R.string.pref_screen_sync)
            tap("sing_out")
            press(button)
            assertFalse(AppPreferences.getBoolean("connected"))
            assertFalse(TokenStore.hasCredential())
            assertEquals(kept, note.exists())
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun backupNowShareDeleteDeleteAllAndAutomaticBackups() {
        // The backups that the start took, itself and through the worker it scheduled, are done.
        waitFor { ShadowLog.getLogs().any { it.msg == "BackupManager Backup Done" } }
        testWorkManager()
        open(R.string.pref_screen_backup)
        // The category holds one preference per backup.
        val backups = screen().findPreference<PreferenceCategory>("k_backups")!!
        // Automatic backups off, so that only the taps below take backups.
        tap("k_backup_on")
        assertFalse(AppPreferences.getBoolean("backups_enabled"))
        assertTrue(backups.preferenceCount > 0)
        tap("k_backup_delete_all")
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, backups.preferenceCount)
        // With no backups left, the delete-all item is hidden.
        assertFalse(pref("k_backup_delete_all").isVisible)

        tap("k_backup_now")
        waitFor { backups.preferenceCount > 0 }
        // Exactly one backup, because automatic backups were switched off above.
        assertEquals(1, backups.preferenceCount)
        tap(backups.getPreference(0))
        // The positive button shares the backup: a chooser wrapping an intent whose stream is a
        // zip served under the app's content authority.
        press(AlertDialog.BUTTON_POSITIVE)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://simple.text.dropbox.authority", "${uri.scheme}://${uri.authority}")

        tap(backups.getPreference(0))
        // The neutral button leads to a second dialog, whose positive button deletes the backup.
        press(AlertDialog.BUTTON_NEUTRAL)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, backups.preferenceCount)

        tap("k_backup_on")
        assertTrue(AppPreferences.getBoolean("backups_enabled"))
        // Switching automatic backups on enqueues unique work named backup that has not finished;
        // switching them off again cancels it.
        assertFalse(work("backup").state.isFinished)
        tap("k_backup_on")
        assertEquals(WorkInfo.State.CANCELLED, work("backup").state)
    }

    @Test
    fun aboutShowsTheVersionStartsItsLinksAndOffersRemoveAds() {
        open(R.string.pref_screen_about)
        assertEquals("2.4.9", pref("k_version").summary)
        // Each tap is followed by reading the next started intent, so started keeps the taps'
        // order.
        val started = listOf("k_mail", "k_review", "k_share", "k_privacy_policy").map {
            tap(it)
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(listOf(Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_VIEW), started.map { it.action })
        assertEquals("mailto:", started[0].dataString)
        assertEquals("market://details?id=simple.text.dropbox", started[1].dataString)
        assertEquals("text/plain", started[2].type)
        assertEquals("https", started[3].data!!.scheme)

        tap("k_adds")
        press(AlertDialog.BUTTON_POSITIVE)
        // The billing stand-in answers unpaid.
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // With no purchase made, k_adds stays on the screen.
        assertTrue(pref("k_adds").isVisible)
    }
}
