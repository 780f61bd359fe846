/*
 * Turns a notes-store Result or a SyncStatus into feedback for the person. Most values show a long
 * toast with a string resource, and successes that need no notice show nothing. An expired Dropbox
 * token shows a dialog whose reconnect button runs the caller's callback. Both when blocks are
 * expressions without an else, so they must name every enum value, and a value added to either
 * enum will not compile until it is handled here.
 */
package messages

import android.app.Activity
import android.widget.Toast
import app.notes.FileOperations
import app.sync.SyncStatus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import eu.eltator.simpletext.dropbox.R

/** Tells the person how a change to a note or folder, or a sync, ended. */
object ResultMessages {
    /** A message for every result other than OK. */
    @JvmStatic
    fun showFileResult(activity: Activity, result: FileOperations.Result) {
        val message = when (result) {
            // OK returns out of the method, so no toast is built for it.
            FileOperations.Result.OK -> return
            FileOperations.Result.NAME_CONFLICT -> R.string.result_name_conflict
            FileOperations.Result.NAME_CONFLICT_LOWERCASE -> R.string.result_name_conflict_lowercase
            FileOperations.Result.BLANK_NAME -> R.string.result_blank_name
            FileOperations.Result.SAME_NAME -> R.string.result_same_name
            FileOperations.Result.FOLDER_NOT_EMPTY -> R.string.result_folder_not_empty
            FileOperations.Result.IO_EXCEPTION -> R.string.result_io_exception
            FileOperations.Result.FILE_MISSING -> R.string.result_file_missing
            FileOperations.Result.FOLDER_MISSING -> R.string.result_folder_missing
            FileOperations.Result.CONTAINS_LEADING_SLASH -> R.string.result_leading_slash
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * A full sync ([isFullSync]) reports every outcome; the sync of a single change only what went wrong. A lost
     * connection offers [onReconnect].
     */
    @JvmStatic
    fun showSyncResult(activity: Activity, status: SyncStatus, isFullSync: Boolean, onReconnect: () -> Unit) {
        val message = when (status) {
            // OK and OFFLINE_MODE are shown only after a full sync. For example, isFullSync false
            // with OK returns at once and shows nothing.
            SyncStatus.OK -> if (isFullSync) R.string.sync_ok else return
            SyncStatus.OFFLINE_MODE -> if (isFullSync) R.string.sync_offline_mode else return
            // This status returns even for a full sync, so it is never announced.
            SyncStatus.SYNC_ON_CHANGE_DISABLED -> return
            SyncStatus.NO_DBX_CONNECTION -> R.string.sync_no_connection
            SyncStatus.NO_NETWORK -> R.string.sync_no_network
            SyncStatus.DBX_EXCEPTION -> R.string.sync_dropbox_error
            SyncStatus.CONFLICT_BETWEEN_FILE_AND_FOLDER -> R.string.sync_file_folder_conflict
            SyncStatus.SYNC_ERROR -> R.string.sync_error
            // This case shows a dialog instead of a toast and then returns, so the shared toast
            // below runs only for values that picked a string. Cancel has a null listener and only
            // closes the dialog.
            SyncStatus.DBX_TOKEN_EXPIRED -> {
                MaterialAlertDialogBuilder(activity)
                    .setMessage(R.string.sync_token_expired)
                    .setPositiveButton(R.string.action_reconnect) { _, _ -> onReconnect() }
                    .setNegativeButton(R.string.action_cancel, null)
                    .show()
                return
            }
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
