package worker

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import eu.eltator.simpletext.dropbox.periodic.backup.BackupSyncWorker
import settings.AppPreferences
import java.util.concurrent.TimeUnit

/**
 * Runs the backup worker every 6 hours, the throttle of BackupManagerImpl, while "backups_enabled" is
 * on, and cancels it when off. An existing schedule is kept, so calling this again does not delay it.
 */
class BackupWorkScheduler {
    /**
     * Reads "backups_enabled" on every call, so callers must call this again after the setting
     * changes for the work to follow it.
     */
    fun schedule(context: Context) {
        val workManager = WorkManager.getInstance(context)
        if (AppPreferences.getBoolean("backups_enabled")) {
            val request = PeriodicWorkRequestBuilder<BackupSyncWorker>(6, TimeUnit.HOURS).build()
            // KEEP leaves an already enqueued "backup" work and its next run time as they are.
            workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        } else {
            workManager.cancelUniqueWork(WORK_NAME)
        }
    }

    private companion object {
        /**
         * Enqueue and cancel must use this same unique name; BackupManagerImplTest also looks the
         * work up as "backup".
         */
        const val WORK_NAME = "backup"
    }
}
