/*
 * Runs a full backup sync as a WorkManager coroutine job, getting the BackupManager from Koin when
 * the job first uses it and logging before and after the sync.
 */
package eu.eltator.simpletext.dropbox.features.backup.periodic

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import backup.BackupManager
import log.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BackupSyncWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams),
    KoinComponent {
    private val backupManager by inject<BackupManager>()

    override suspend fun doWork(): Result {
        Logger.info("BackupManager Backup Starting")
        backupManager.fullSync()
        Logger.info("BackupManager Backup Done")
        // Success is reported whenever fullSync returns normally, so this path never asks
        // WorkManager for a retry; an exception from fullSync skips the second log line and this
        // return.
        return Result.success()
    }
}
