/*
 * Keeps a single periodic WorkManager job for DropboxSyncWorker in step with the stored
 * preferences. While "connected" is true, it enqueues the job at "sync_frequency" minutes and
 * records that period. Otherwise it cancels the job and records -1. A preference change takes
 * effect only when schedule is called again.
 */
package app.sync

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import eu.eltator.simpletext.dropbox.features.dropbox.periodic.DropboxSyncWorker
import java.util.concurrent.TimeUnit
import settings.AppPreferences

/** Runs the Dropbox sync every "sync_frequency" minutes while connected, and stops it otherwise. */
class SyncScheduler {
    fun schedule(context: Context) {
        val workManager = WorkManager.getInstance(context)
        if (AppPreferences.getBoolean("connected")) {
            val frequency = AppPreferences.getInt("sync_frequency")
            val request = PeriodicWorkRequestBuilder<DropboxSyncWorker>(frequency.toLong(), TimeUnit.MINUTES).build()
            // UPDATE changes the existing unique job's period instead of adding a second job.
            workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
            AppPreferences.putInt("effective_sync_frequency", frequency)
        } else {
            workManager.cancelUniqueWork(WORK_NAME)
            AppPreferences.putInt("effective_sync_frequency", -1)
        }
    }

    companion object {
        const val WORK_NAME = "dropbox_sync"
    }
}
