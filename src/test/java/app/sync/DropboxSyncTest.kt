/*
 * Runs the Dropbox sign-in, sync and background-work paths of the app's Koin module against a
 * local DropboxServer. The server's files live in the temporary remote folder, and local is the
 * app's notes folder. setUp points DropboxAuthManager at the server through a system property and
 * initializes both preference stores before Koin builds anything. It then swaps the worker's
 * SyncActions for a recording wrapper and installs a synchronous test WorkManager; tearDown undoes
 * the Koin start, the server and the property. Most tests call signIn, change one side, sync, and
 * then read both folders from disk.
 */
package app.sync

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.dropbox.DropboxAuthManager
import app.dropbox.DropboxLogin
import app.notes.AppDirectory
import app.notes.DropboxNoteStore
import app.notes.FileOperations
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.oauth.DbxCredential
import eu.eltator.simpletext.dropbox.SimpleTextApplication
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.AppPreferences
import settings.TokenStore
import standin.dropbox.DropboxServer

/** The Dropbox jobs against the stand-in server: sign-in and sign-out, two-way sync, the periodic worker and its scheduling. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DropboxSyncTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: DropboxServer
    private lateinit var address: String
    private lateinit var remote: File
    private lateinit var local: File
    private lateinit var auth: DropboxAuthManager
    private lateinit var sync: SyncManager
    private lateinit var store: DropboxNoteStore
    private val workerSync = CompletableDeferred<SyncStatus>()

    @Before
    fun setUp() {
        remote = folder.newFolder("dropbox")
        // The port is read back from the server to build the address the app connects to.
        server = DropboxServer.start(remote, 0)
        address = "http://127.0.0.1:${server.port()}"
        // Set before Koin starts, so every object built below can see the server address; tearDown
        // clears it.
        System.setProperty(DropboxAuthManager.SERVER_PROPERTY, address)
        AppPreferences.init(context.getSharedPreferences("test", Context.MODE_PRIVATE))
        TokenStore.setPreferences(context.getSharedPreferences("tokens", Context.MODE_PRIVATE))
        val appDirectory = AppDirectory(context.filesDir)
        local = appDirectory.simpleTextDir
        val koin = startKoin { androidContext(context); modules(SimpleTextApplication.createKoinApp(context)) }.koin
        // The casts fail at once if the module binds other implementations, and the tests then
        // work with the concrete types.
        auth = koin.get<DropboxLogin>() as DropboxAuthManager
        sync = koin.get<SyncActions>() as SyncManager
        store = koin.get<FileOperations>() as DropboxNoteStore
        // The worker's sync, as Koin gives it to the worker, tells when it ends.
        val recording = object : SyncActions by sync {
            override suspend fun fullSync(silent: Boolean) = sync.fullSync(silent).also { workerSync.complete(it) }
        }
        // Loading SyncActions again with the wrapper replaces the earlier definition for objects
        // resolved from now on, such as the worker. The sync field keeps the original object, to
        // which the wrapper delegates.
        koin.loadModules(listOf(module { single<SyncActions> { recording } }))
        // The synchronous executor runs enqueued work on the calling thread, so
        // periodicWorkerSyncs can await the result right away.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(DropboxAuthManager.SERVER_PROPERTY)
    }

    /** What a finished sign-in leaves. */
    private fun signIn() {
        // Stores a credential for a token the server issued and marks the app connected, skipping
        // the browser.
        TokenStore.saveCredential(DbxCredential(server.issueToken()))
        AppPreferences.putBoolean("connected", true)
    }

    /** A note put on the server, a minute older than now so that it never shares a time with an upload. */
    private fun onServer(path: String, text: String) =
        File(remote, path).apply { parentFile!!.mkdirs(); writeText(text); setLastModified(lastModified() - 60_000) }

    /**
     * Turns a call that reports through a callback into a blocking result, failing after 20
     * seconds if no status arrives.
     */
    private fun await(action: ((SyncStatus) -> Unit) -> Any): SyncStatus = runBlocking {
        val done = CompletableDeferred<SyncStatus>()
        action { done.complete(it) }
        withTimeout(20_000) { done.await() }
    }

    /**
     * single() requires exactly one work entry under the scheduler's unique name.
     */
    private fun syncWork() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(SyncScheduler.WORK_NAME).get().single()

    /** Pull-to-refresh. */
    private fun sync() = await { store.syncNow(false, true, false, it) }

    @Test
    fun signInThroughTheBrowserRedirect() {
        auth.startLogin(context)
        // Robolectric records the activities startLogin launches. The first is built here so the
        // redirect can be fed to it, and the next one holds the sign-in page.
        val authActivity = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        // The browser opens the sign-in page, which sends it back to the app with a code.
        val page = shadowOf(context).nextStartedActivity.dataString!!.replaceFirst(Regex("^https://[^/]+"), address)
        val browser = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header that carries the code back to the app
        // can be read and handed to AuthActivity as a new intent.
        browser.instanceFollowRedirects = false
        authActivity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))))
        var gotCredential = false
        // The callback sets gotCredential, and the assertion needs both that flag and the
        // connected preference to be true.
        auth.applyStoredToken { gotCredential = true }
        assertTrue(gotCredential && AppPreferences.getBoolean("connected"))
        assertEquals(SyncStatus.OK, sync())
    }

    @Test
    fun noteMadeInTheAppReachesTheServer() {
        signIn()
        assertEquals(SyncStatus.OK, await { store.createFile("work/a.txt", "hello", it) })
        // The remote folder holds the server's files, so reading it checks the upload, including
        // its folder.
        assertEquals("hello", File(remote, "work/a.txt").readText())
    }

    @Test
    fun noteOnTheServerAppearsAfterPullToRefresh() {
        signIn()
        onServer("Ideas/b.txt", "from the web")
        assertEquals(SyncStatus.OK, sync())
        assertEquals(listOf("b.txt"), store.listFolder("Ideas"))
        assertEquals("from the web", File(local, "Ideas/b.txt").readText())
    }

    @Test
    fun noteDeletedOnEitherSideIsGoneOnTheOther() {
        signIn()
        onServer("a.txt", "a")
        onServer("b.txt", "b")
        assertEquals(SyncStatus.OK, sync())
        // With "sync local changes" off, the delete waits for the next sync.
        AppPreferences.putBoolean("sync_local_changes", false)
        // With sync_local_changes off, the delete reports SYNC_ON_CHANGE_DISABLED and the server
        // keeps a.txt until the next full sync.
        assertEquals(SyncStatus.SYNC_ON_CHANGE_DISABLED, await { store.deleteFile("a.txt", it) })
        File(remote, "b.txt").delete()
        // This single sync pushes the local delete of a.txt and pulls the server delete of b.txt.
        assertEquals(SyncStatus.OK, sync())
        assertFalse(File(remote, "a.txt").exists())
        assertFalse(File(local, "b.txt").exists())
    }

    @Test
    fun noteChangedOnBothSidesLeavesAConflictCopy() {
        signIn()
        assertEquals(SyncStatus.OK, await { store.createFile("a.txt", "first", it) })
        // From here both sides change a.txt since the last sync: the server to "server" now, and
        // the app to "local" below with uploads off.
        onServer("a.txt", "server")
        AppPreferences.putBoolean("sync_local_changes", false)
        await { store.updateFile("a.txt", "local", it) }
        assertEquals(SyncStatus.OK, sync())
        for (side in listOf(local, remote)) {
            assertEquals("local", File(side, "a.txt").readText())
            // A conflict copy is a.txt. followed by digits and underscores, then a tilde, matching
            // the FileUtils.suffix form. On both sides the local text keeps the original name, and
            // exactly one copy holds the server text.
            val copies = side.listFiles { file -> file.name.matches(Regex("a\\.txt\\.[0-9_]+~")) }!!
            assertEquals(listOf("server"), copies.map { it.readText() })
        }
    }

    @Test
    fun syncWithoutACredentialKeepsTheNotes() {
        signIn()
        onServer("a.txt", "a")
        assertEquals(SyncStatus.OK, sync())
        TokenStore.clearCredential()
        // Without a credential the sync ends in DBX_EXCEPTION, and the note already synced stays
        // on the device.
        assertEquals(SyncStatus.DBX_EXCEPTION, sync())
        assertTrue(File(local, "a.txt").exists())
    }

    @Test
    fun revokedTokenEndsTheConnection() {
        signIn()
        // Revoked elsewhere, as from the Dropbox account's settings.
        auth.getClient()!!.auth().tokenRevoke()
        assertEquals(SyncStatus.DBX_TOKEN_EXPIRED, sync())
        assertFalse(AppPreferences.getBoolean("connected"))
        assertFalse(TokenStore.hasCredential())
        // Handling the expired token disconnected the store, so another sync reports
        // NO_DBX_CONNECTION.
        assertEquals(SyncStatus.NO_DBX_CONNECTION, sync())
    }

    @Test
    fun periodicWorkerSyncs() {
        signIn()
        onServer("a.txt", "from the web")
        // The test WorkManager runs the first period at once.
        store.initScheduler(context)
        // Only the recording wrapper loaded in setUp completes workerSync, so this shows the
        // worker ran its full sync.
        assertEquals(SyncStatus.OK, runBlocking { withTimeout(20_000) { workerSync.await() } })
        assertEquals("from the web", File(local, "a.txt").readText())
    }

    @Test
    fun schedulingFollowsTheFrequencyAndTheConnection() {
        AppPreferences.putBoolean("connected", true)
        // sync_frequency is a string of minutes: "60" gives a 60-minute repeat interval and is
        // stored as the int effective_sync_frequency.
        AppPreferences.putString("sync_frequency", "60")
        SyncScheduler().schedule(context)
        assertFalse(syncWork().state.isFinished)
        assertEquals(TimeUnit.MINUTES.toMillis(60), syncWork().periodicityInfo!!.repeatIntervalMillis)
        assertEquals(60, AppPreferences.getInt("effective_sync_frequency"))
        AppPreferences.putBoolean("connected", false)
        SyncScheduler().schedule(context)
        // With connected off, scheduling again cancels the same unique work, and its entry remains
        // with state CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, syncWork().state)
    }

    @Test
    fun signOutRevokesTheTokenAndClearsTheStore() {
        signIn()
        // The client is taken before logout so its now-revoked token can still be used afterwards.
        val client = auth.getClient()!!
        auth.logout()
        assertFalse(AppPreferences.getBoolean("connected"))
        assertFalse(TokenStore.hasCredential())
        // The revoke runs in the background.
        val end = System.currentTimeMillis() + 20_000
        // Polls every 50 ms until listing the root fails with InvalidAccessTokenException, and
        // fails the test after 20 seconds.
        while (runCatching { client.files().listFolder("") }.exceptionOrNull() !is InvalidAccessTokenException) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }
}
