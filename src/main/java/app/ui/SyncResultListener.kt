package app.ui

import app.sync.SyncStatus

/** Told how the sync of a change ended. */
typealias SyncResultListener = (SyncStatus) -> Unit
