package app.sync

/** How a sync, or the sync of one change, ended. */
enum class SyncStatus {
    OK,
    OFFLINE_MODE,
    NO_DBX_CONNECTION,
    SYNC_ON_CHANGE_DISABLED,
    NO_NETWORK,
    DBX_TOKEN_EXPIRED,
    DBX_EXCEPTION,
    CONFLICT_BETWEEN_FILE_AND_FOLDER,
    SYNC_ERROR,
}
