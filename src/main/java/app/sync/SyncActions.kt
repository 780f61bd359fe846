package app.sync

/** The sync engine: a full two-way sync, and the upload or delete of one changed note or folder. */
interface SyncActions {
    /**
     * Suspends until done; the result, not an exception, tells the caller how the sync ended.
     */
    suspend fun fullSync(silent: Boolean = false): SyncStatus

    suspend fun uploadAction(filename: String, isFolder: Boolean = false): SyncStatus

    suspend fun deleteAction(filename: String, isFolder: Boolean = false): SyncStatus
}
