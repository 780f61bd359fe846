/*
 * WorkManager job that runs one SyncManager sync per execution; the manager is resolved lazily
 * through Koin on first use inside doWork.
 */
package eu.eltator.simpletext.dropbox.periodic.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import sync.SyncManager

class DropboxSyncWorker(context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams), KoinComponent {

    private val syncManager by inject<SyncManager>()

    override suspend fun doWork(): Result {
        syncManager.sync()
        // Success is returned whatever sync did, so no retry is ever requested.
        return Result.success()
    }
}
