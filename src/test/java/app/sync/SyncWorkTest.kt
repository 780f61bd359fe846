package app.sync

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.dropbox.DropboxAuthManager
import app.notes.AppDirectory
import dropbox.DropboxStorage
import eu.eltator.simpletext.dropbox.features.dropbox.periodic.DropboxSyncWorker
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.AppPreferences
import settings.TokenStore

/** The periodic Dropbox sync: the worker, and its scheduling from the settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncWorkTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var workManager: WorkManager
    private val statuses = ArrayList<SyncStatus>()

    @Before
    fun setUp() {
        AppPreferences.init(context.getSharedPreferences("test", Context.MODE_PRIVATE))
        TokenStore.setPreferences(context.getSharedPreferences("tokens", Context.MODE_PRIVATE))
        val syncManager = SyncManager(DropboxStorage(DropboxAuthManager()), AppDirectory(context.filesDir))
        // Records what the worker's fullSync ends with.
        val recording = object : SyncActions by syncManager {
            override suspend fun fullSync(silent: Boolean) = syncManager.fullSync(silent).also { statuses.add(it) }
        }
        startKoin { modules(module { single<SyncActions> { recording } }) }
        val configuration = Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, configuration)
        workManager = WorkManager.getInstance(context)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun syncWork() = workManager.getWorkInfosForUniqueWork(SyncScheduler.WORK_NAME).get().single()

    @Test
    fun workerRunsFullSyncWhichEndsNotConnected() {
        val request = OneTimeWorkRequestBuilder<DropboxSyncWorker>().build()
        workManager.enqueue(request).result.get()
        val info = generateSequence { workManager.getWorkInfoById(request.id).get()!! }.first { it.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertEquals(listOf(SyncStatus.NO_DBX_CONNECTION), statuses)
    }

    @Test
    fun schedulingFollowsTheFrequencyAndTheConnection() {
        AppPreferences.putBoolean("connected", true)
        AppPreferences.putString("sync_frequency", "60")
        SyncScheduler().schedule(context)
        assertFalse(syncWork().state.isFinished)
        assertEquals(TimeUnit.MINUTES.toMillis(60), syncWork().periodicityInfo!!.repeatIntervalMillis)
        assertEquals(60, AppPreferences.getInt("effective_sync_frequency"))
        AppPreferences.putBoolean("connected", false)
        SyncScheduler().schedule(context)
        assertEquals(WorkInfo.State.CANCELLED, syncWork().state)
    }
}
