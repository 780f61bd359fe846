/*
 * Runs the app's full sync as a WorkManager coroutine job, with SyncActions injected through Koin.
 */
package eu.eltator.simpletext.dropbox.features.dropbox.periodic

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.sync.SyncActions

class DropboxSyncWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams),
    KoinComponent {
    private val syncActions by inject<SyncActions>()

    override suspend fun doWork(): Result {
        syncActions.fullSync()
        // Success is reported whenever fullSync returns, so WorkManager never retries from here.
        return Result.success()
    }
}
