/*
 * Runs the explorer's Dropbox sign-in and sync against a local DropboxServer that serves a
 * temporary folder as the remote side. Each test therefore checks both the app's notes folder and
 * that folder. setUp starts the server, points DropboxAuthManager at it through a system property
 * and records ad consent; tearDown undoes each of these. Tests sign in either by storing a
 * server-issued token directly, or through the no-connection dialog, AuthActivity and an HTTP
 * request that plays the browser. Sync results come back on the main thread, so waitFor idles the
 * looper until the list, a toast or the server folder shows them.
 */
package eu.eltator.simpletext.dropbox.ui.activities.explorer

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import app.dropbox.DropboxAuthManager
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.oauth.DbxCredential
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.AppPreferences
import settings.TokenStore
import standin.dropbox.DropboxServer

/** Dropbox sign-in and sync from the explorer, as the manifest starts the app, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ExplorerSyncTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use builds the path afresh from the application's files folder.
     */
    private val local get() = File(app.filesDir, "SimpleText")
    private lateinit var remote: File
    private lateinit var server: DropboxServer

    @Before
    fun setUp() {
        remote = folder.newFolder("dropbox")
        // Port 0 lets the server take any free port; port() reads back the chosen one for the URL
        // below.
        server = DropboxServer.start(remote, 0)
        System.setProperty(DropboxAuthManager.SERVER_PROPERTY, "http://127.0.0.1:${server.port()}")
        // Consent given before, so that no consent form covers the explorer.
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(DropboxAuthManager.SERVER_PROPERTY)
        // AuthActivity.result is a static field, so it would otherwise carry one test's sign-in
        // into the next.
        AuthActivity.result = null
    }

    private fun signIn() {
        // Skips the OAuth flow by storing a token the server accepts and setting the connected
        // flag. This must happen before start() for the explorer to start signed in.
        TokenStore.saveCredential(DbxCredential(server.issueToken()))
        AppPreferences.putBoolean("connected", true)
    }

    /**
     * Writes the file on the server side, creating its folders, and sets its modification time one
     * minute before the write.
     */
    private fun onServer(path: String, text: String) =
        File(remote, path).apply { parentFile!!.mkdirs(); writeText(text); setLastModified(lastModified() - 60_000) }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun shown(explorer: MainActivity): List<String> = explorer.findViewById<ListView>(R.id.listView).adapter
        .let { adapter -> (0 until adapter.count).map { (adapter.getItem(it) as File).name } }

    /** Runs the main thread until [done], as the sync's callbacks arrive from the background. */
    private fun waitFor(done: () -> Boolean) {
        // Fails after 20 s. Each pass idles the looper before sleeping, so callbacks that have
        // already arrived run first.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** What the layout does when the list is pulled down and let go. */
    private fun pullToRefresh(explorer: MainActivity): SwipeRefreshLayout =
        explorer.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            // The layout shows its spinner before calling the listener. The listener is private
            // (mListener), so it is read by reflection. The layout is returned so a test can check
            // afterwards whether the spinner is still on.
            isRefreshing = true
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }

    /**
     * Goes through the activity's options-item handling, as a tap on the toolbar's Refresh item
     * would.
     */
    private fun refreshMenu(explorer: MainActivity) = shadowOf(explorer).clickMenuItem(R.id.action_refresh)

    /** Presses a button of the dialog shown last; the dialog hands the press on through the main thread. */
    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in from the dialog that Refresh shows when not connected; the server answers for the browser. */
    private fun signInFromTheNoConnectionDialog(controller: ActivityController<MainActivity>) {
        val explorer = controller.get()
        // When not signed in, Refresh opens a dialog; the wait lets it appear before its button is
        // pressed.
        refreshMenu(explorer)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        press(DialogInterface.BUTTON_POSITIVE)
        // The positive button makes the explorer start AuthActivity. The test builds that activity
        // from the very intent the explorer started.
        val authActivity = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(explorer).nextStartedActivity).setup()
        // The browser opens the sign-in page, which sends it back to the app with a code.
        val page = shadowOf(app).nextStartedActivity.dataString!!
            .replaceFirst(Regex("^https://[^/]+"), System.getProperty(DropboxAuthManager.SERVER_PROPERTY)!!)
        val browser = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, the address that leads back into the
        // app with the code, can be read here.
        browser.instanceFollowRedirects = false
        // Hands AuthActivity that address as a new VIEW intent, as the browser would on returning
        // to the app.
        authActivity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))))
        // The explorer is paused and resumed as on returning from the browser; the tests expect it
        // to be connected after this.
        controller.pause().resume()
    }

    @Test
    fun signInFromTheNoConnectionDialog() {
        onServer("from the web.txt", "hello")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val explorer = controller.get()
        signInFromTheNoConnectionDialog(controller)
        assertTrue(AppPreferences.getBoolean("connected"))
        // The first sync runs with its dialog, which closes when the sync ends.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        waitFor { "from the web.txt" in shown(explorer) && !progress.isShowing }
        // The periodic sync is scheduled from the sign-in on.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("dropbox_sync").get().isNotEmpty())
    }

    @Test
    fun signOutInTheSettingsLastsOnReturnToTheExplorer() {
        onServer("from the web.txt", "hello")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val explorer = controller.get()
        signInFromTheNoConnectionDialog(controller)
        waitFor { "from the web.txt" in shown(explorer) }
        shadowOf(explorer).clickMenuItem(R.id.action_settings)
        // The explorer is paused while the settings screen covers it.
        controller.pause()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(explorer).nextStartedActivity).setup().get()
        val screen = { settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat }
        screen().preferenceScreen.let { all -> (0 until all.preferenceCount).map(all::getPreference) }
            .first { it.title == app.getString(R.string.pref_screen_sync) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // "sing_out" is the preference key as the settings screen defines it.
        screen().findPreference<Preference>("sing_out")!!.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // Dialogs shown so far, so the check after resuming counts only new ones.
        val dialogs = ShadowDialog.getShownDialogs().size
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        // No "Connected to Dropbox" dialog, nor the sync with the revoked token that follows it.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertFalse(AppPreferences.getBoolean("connected"))
        assertFalse(TokenStore.hasCredential())
    }

    @Test
    fun firstSyncOfNotesInLocalFoldersEndsSynced() {
        File(local, "Work").mkdirs()
        File(local, "Work/meeting.txt").writeText("agenda")
        File(local, "todo.txt").writeText("milk")
        signIn()
        val explorer = start()
        refreshMenu(explorer)
        // Waits for either outcome, so a failed sync ends as a clear mismatch with the error toast
        // instead of a timeout.
        val results = listOf(R.string.sync_ok, R.string.sync_dropbox_error).map(explorer::getString)
        waitFor { ShadowToast.getTextOfLatestToast() in results }
        assertEquals(explorer.getString(R.string.sync_ok), ShadowToast.getTextOfLatestToast())
        assertEquals("agenda", File(remote, "Work/meeting.txt").readText())
    }

    @Test
    fun noteOnTheServerAppearsAfterPullToRefresh() {
        signIn()
        val explorer = start()
        // The note is added after start, so only the pull-to-refresh sync can bring it down.
        onServer("Ideas/b.txt", "from the web")
        val spinner = pullToRefresh(explorer)
        // Waits for the new folder to be listed and the spinner to stop.
        waitFor { "Ideas" in shown(explorer) && !spinner.isRefreshing }
        assertEquals("from the web", File(local, "Ideas/b.txt").readText())
    }

    @Test
    fun refreshMenuSyncs() {
        signIn()
        val explorer = start()
        onServer("b.txt", "from the web")
        refreshMenu(explorer)
        waitFor { "b.txt" in shown(explorer) && ShadowToast.getTextOfLatestToast() == explorer.getString(R.string.sync_ok) }
    }

    @Test
    fun noteMadeInTheExplorerReachesTheServer() {
        signIn()
        val explorer = start()
        explorer.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.input).setText("todo")
        press(DialogInterface.BUTTON_POSITIVE)
        // The new note is empty: the next sync sends it.
        refreshMenu(explorer)
        // Done once the note is a file in the server folder.
        waitFor { File(remote, "todo.txt").isFile }
    }

    @Test
    fun notConnectedAsksToConnectAndUseOfflineStopsTheSpinner() {
        // With sync on start and no sign-in, the explorer asks to connect as soon as it opens.
        AppPreferences.putBoolean("sync_on_app_start", true)
        val explorer = start()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The negative button chooses offline use and stores that choice.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(AppPreferences.getBoolean("use_without_connection"))
        // After choosing offline use, a pull turns the spinner off again instead of leaving it
        // running.
        assertFalse(pullToRefresh(explorer).isRefreshing)
    }

    @Test
    fun withSwipeToSyncOffOnlyTheRefreshMenuSyncs() {
        signIn()
        AppPreferences.putBoolean("swipe_to_sync", false)
        val explorer = start()
        onServer("b.txt", "from the web")
        // With swipe-to-sync off, the pull leaves the spinner off. The note arrives only after the
        // Refresh menu below.
        assertFalse(pullToRefresh(explorer).isRefreshing)
        refreshMenu(explorer)
        waitFor { "b.txt" in shown(explorer) }
    }
}
