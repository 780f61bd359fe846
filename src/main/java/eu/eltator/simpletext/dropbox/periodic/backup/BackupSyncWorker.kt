/*
 * WorkManager job that resolves a BackupManager through Koin and runs one backup per execution,
 * logging start and finish to both AppLog and standard output.
 */
package eu.eltator.simpletext.dropbox.periodic.backup

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import backup.BackupManager
import logging.AppLog
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BackupSyncWorker(context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams), KoinComponent {

    private val backupManager by inject<BackupManager>()

    override suspend fun doWork(): Result {
        AppLog.debug("BackupManager Backup Starting")
        println("BackupManager Backup Starting")
        backupManager.createBackup()
        println("BackupManager Backup Done")
        AppLog.debug("BackupManager Backup Done")
        // Success is reported whatever createBackup produced; this line is reached only if
        // createBackup returns without throwing.
        return Result.success()
    }
}
