package backup

import android.content.Context
import java.io.File

/** Local backups of the notes folder. */
interface BackupManager {
    fun clearAll()

    /**
     * date is the folder name without "backup_", as in BackupEntry.
     */
    fun deleteBackup(date: String)

    /** Returns the new backup's folder name, or null when none was taken. */
    suspend fun createBackup(force: Boolean = false): String?

    fun listBackups(): List<BackupEntry>

    fun scheduleBackups(context: Context)

    /**
     * The zip is built on first request and reused on later calls.
     */
    fun getZipFile(date: String): File

    /** A backup: its date as in its folder name, and its size as text. */
    data class BackupEntry(val date: String, val summary: String)
}
