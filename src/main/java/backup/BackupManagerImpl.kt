package backup

import android.content.Context
import app.notes.AppDirectory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import worker.BackupWorkScheduler
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * BackupManagerImpl creates timestamped copies of the app's data directory,
 * zips them on request and deletes old backups according to a retention policy.
 */
class BackupManagerImpl(
    private val appDir: AppDirectory,
    private val backupWorkScheduler: BackupWorkScheduler,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BackupManager {

    // Retention buckets of one day, seven days and thirty days,
    // while also preserving the newest and second-newest backups.
    private companion object {
        private const val MILLIS_PER_DAY = 1000L * 60 * 60 * 24
        private const val WEEKLY_INTERVAL = MILLIS_PER_DAY * 7
        /**
         * Thirty days, not a calendar month: 2,592,000,000 ms.
         */
        private const val MONTHLY_INTERVAL = MILLIS_PER_DAY * 30
        // Half a day added to each bucket boundary.
        private const val INTERVAL_OFFSET: Long = 1000L * 60 * 60 * 12
    }

    // Single date format used both for naming backup folders
    // and for parsing folder names back into timestamps.
    // Format example: 2026-03-18_21h45m
    private val dateFormatter: Lazy<SimpleDateFormat> =
        lazy { DateFormatProvider.createFormat() }

    // Deletes all backups and recreates the empty backup directory.
    override fun clearAll() {
        // The backup directory holds every backup folder, so deleting it removes all backups at
        // once.
        val backupRoot = appDir.simpleTextBackupDir
        // Recreating the empty root keeps listBackups working, since it asserts that listFiles is
        // not null.
        backupRoot.deleteRecursively()
        backupRoot.mkdir()
    }

    /**
     * The date is the folder name without its "backup_" prefix, as returned by listBackups.
     */
    override fun deleteBackup(date: String) {
        // An unknown date names a missing folder; deleting it removes nothing and raises nothing.
        val backupName = "backup_$date"

        val backupDir = File(appDir.simpleTextBackupDir, backupName)
        backupDir.deleteRecursively()
    }

    /**
     * Returns the new folder name, or null when throttled or when a folder for this minute already
     * exists.
     */
    override suspend fun createBackup(force: Boolean): String? {
        // force skips only the six-hour check; the same-minute check below still applies.
        if (!force && !isBackupDue()) {
            return null
        }

        val date = currentDateName()
        // Folder names have minute resolution, so a second backup within the same minute is
        // skipped.
        val outputDir = createBackupDir(date) ?: return null
        // Pruning runs after the copy, so the new folder is among those it ranks.
        writeBackupFile(outputDir)
        pruneOldBackups()

        // The full folder name with its "backup_" prefix, not the bare date that deleteBackup and
        // getZipFile take.
        return outputDir.name
    }

    /**
     * Newest first by modification time; listFiles!! throws if the backup root is missing.
     */
    override fun listBackups(): List<BackupManager.BackupEntry> {
        return appDir.simpleTextBackupDir
            .listFiles()!!
            .sortedWith(FileModifiedDescComparator())
            .map { backup ->
                val date = backup.name.removePrefix("backup_")
                val size = backup.walk()
                    .filter(IsFileFilter::isFileCheck)
                    .map(FileLengthMapper::lengthOf)
                    .sum()
                // Example: 5,000 bytes in all shows as "4 kB".
                BackupManager.BackupEntry(date, formatSize(size))
            }
    }

    override fun scheduleBackups(context: Context) {
        backupWorkScheduler.schedule(context)
    }

    override fun getZipFile(date: String): File {
        val backupName = "backup_$date"

        val backupDir = File(appDir.simpleTextBackupDir, backupName)
        // The zip lives in the share folder, so pruning or clearing backups leaves it in place.
        val zipFile = File(appDir.shareDir, "backup_$date.zip")

        // An existing zip is returned as is, so later changes to the backup folder are not
        // re-zipped.
        if (!zipFile.exists()) {
            // Zip should be created if it doesn't exist
            zipDirectory(backupDir, zipFile)
        }

        return zipFile
    }

    // Copies the data directory into the backup directory on the IO dispatcher.
    private suspend fun writeBackupFile(backupDir: File) {
        // Copying is blocking file I/O, hence the dispatcher switch. With overwrite false a file
        // already in the target makes the copy fail rather than be skipped.
        withContext(ioDispatcher) {
            // overwrite = false: existing files in the target are not replaced.
            appDir.simpleTextDir.copyRecursively(backupDir, overwrite = false)
        }
    }

    // Creates a brand-new dated backup directory.
    // Returns null if a backup with the same timestamp already exists.
    private fun createBackupDir(date: String): File? {
        val outputDir = File(appDir.simpleTextBackupDir, "backup_$date")
        if (!outputDir.exists()) {
            outputDir.mkdir()
            return outputDir
        }
        return null
    }

    // Packs a backup folder into the given zip file.
    private fun zipDirectory(dir: File, zipFile: File) {
        // The nested use blocks close in reverse order, so ZipOutputStream writes its central
        // directory before the file closes.
        FileOutputStream(zipFile).use { fos ->
            BufferedOutputStream(fos).use { bos ->
                ZipOutputStream(bos).use { zos ->
                    // The root itself gets no entry: its relative name is empty.
                    dir.walk().filter { it != dir }.forEach { file ->
                        // Keep paths relative to the backup root.
                        // Directory entries are written with a trailing slash.
                        var entryName = file.toRelativeString(dir)
                        // The trailing slash is what marks a zip entry as a directory.
                        if (file.isDirectory) {
                            entryName += "/"
                        }
                        // On Android the path separator is '/', the one zip entry names require.
                        val entry = ZipEntry(entryName)
                        // putNextEntry closes the previous entry, so no closeEntry is needed
                        // between files.
                        zos.putNextEntry(entry)
                        // Directory entries carry no data, so only regular files are streamed.
                        if (file.isFile) {
                            // 1024 is the copy buffer in bytes; the data goes into the entry just
                            // opened.
                            FileInputStream(file).use { fis ->
                                BufferedInputStream(fis).use { input -> input.copyTo(zos, 1024) }
                            }
                        }
                    }
                }
            }
        }
    }

    // Prunes backups: for each of the day, week and month buckets keeps the newest backup
    // older than the bucket boundary and the newest backup within one bucket after it,
    // plus the newest and second-newest backups.
    // Everything else is deleted.
    private fun pruneOldBackups() {
        // A null result means the backup directory could not be listed, and nothing is pruned.
        val names = listBackupNames() ?: return
        // names.last() below would throw on an empty list.
        if (names.isEmpty()) {
            return
        }

        // Parse timestamps once and then work with the sorted list.
        val times = names.map(::parseBackupDate)
        // Milliseconds since the epoch, the scale of the parsed folder times. times follows names,
        // ordered by modification time, and indexOfLast below relies on that order matching the
        // dates in the names.
        val now = Calendar.getInstance().time.time

        // Rules only add to this set; nothing is deleted until all of them have run.
        val namesToKeep = mutableSetOf<String>()

        // Keeps one backup for the day-, week-, and month-sized buckets.
        fun retainBackupIndex(interval: Long): Int {
            // The boundary is now minus the interval plus half a day.
            val calcIndex = times.indexOfLast { backup -> backup < (now - interval + INTERVAL_OFFSET) }

            // Falls back to the oldest backup when none lies before the boundary.
            val index = calcIndex.coerceAtLeast(0)

            // names is not empty past the check above, so index 0 always exists.
            namesToKeep += names[index]

            // Also keeps the newest backup before times[index] plus the interval plus half a day.
            val otherBackupIndexLatest =
                times.indexOfLast { backup -> backup < (times[index] + interval + INTERVAL_OFFSET) }
            if (otherBackupIndexLatest >= 0) {
                namesToKeep += names[otherBackupIndexLatest]
            }

            return index
        }

        // Day: the boundary is now minus 12 hours; the second pick is the newest backup before
        // times[index] plus 36 hours.
        retainBackupIndex(MILLIS_PER_DAY)

        // Week: boundary now minus 6.5 days. With backups 10 days, 8 days, 3 days and 1 hour old,
        // this keeps the 8-day one and, below its bound of now minus 12 hours, the 3-day one.
        retainBackupIndex(WEEKLY_INTERVAL)

        // Month: boundary now minus 29.5 days.
        retainBackupIndex(MONTHLY_INTERVAL)

        // Always preserve the newest backup and also the second newest backup
        namesToKeep.add(names.last())
        // The second newest by modification time, only when two or more folders exist.
        if (names.size > 1) {
            namesToKeep.add(names[names.size - 2])
        }

        // Only folders that no rule selected are deleted.
        names.forEach {
            if (it !in namesToKeep) {
                val backupDir = File(appDir.simpleTextBackupDir, it)
                backupDir.deleteRecursively()
            }
        }
    }

    // Converts raw byte counts into a concise user-friendly size string.
    private fun formatSize(bytes: Long): String = when {
        // Integer division truncates: 1,536 bytes shows "1 kB", and 10,240,000 bytes (10,000 kB)
        // shows "9 MB".
        bytes < 1024L -> "< 1 kB"
        // Up to 10,000 kB the size is shown in kB.
        bytes < 1024L * 10_000L -> "${bytes / 1024} kB"
        else -> "${bytes / 1024 / 1024} MB"
    }

    // Lists backup folder names (oldest first by modification time).
    // Returns null if the backup directory cannot be listed.
    private fun listBackupNames(): List<String>? {
        // Oldest first, the reverse of listBackups, so names.last() is the most recently modified
        // folder.
        val files = appDir.simpleTextBackupDir.listFiles() ?: return null
        return files
            .sortedWith(FileModifiedAscComparator())
            .map { it.name }
    }

    // Extracts millisecond timestamp from backup folder name.
    // Returns -1 if no date is parsed.
    private fun parseBackupDate(name: String): Long {
        // Only the prefix is stripped; parsing from position 0 returns null instead of throwing
        // and ignores text after the date.
        val dateString = name.removePrefix("backup_")
        // A name that fails to parse gives -1, which sorts it before every real timestamp.
        return getDateFormat().parse(dateString, ParsePosition(0))?.time ?: -1
    }

    // Returns the current date-time string to be used as the folder name.
    private fun currentDateName(): String {
        // The name is both the folder name and the key createBackupDir checks. The formatter is
        // one shared SimpleDateFormat, which is not thread-safe, so calls must not overlap.
        return getDateFormat().format(Calendar.getInstance().time)
    }

    // Shared SimpleDateFormat ensuring consistent formatting everywhere
    private fun getDateFormat(): SimpleDateFormat = dateFormatter.value

    // Automatic backup throttling logic.
    // A backup is due when there is none yet or the most recently modified one
    // is older than 6 hours.
    private fun isBackupDue(): Boolean {
        // A missing or unlistable backup directory makes a backup due.
        val latestBackupTime = appDir.simpleTextBackupDir
            .listFiles()
            ?.maxByOrNull {
                // The newest is chosen by modification time, but its age is read from its name.
                it.lastModified()
            }?.let { parseBackupDate(it.name) }
            ?: return true

        // Example: a last backup named for 08:00 is due again just after 14:00.
        val now = Calendar.getInstance().time.time
        // A quarter of a day is six hours; a parse result of -1 always counts as due.
        return latestBackupTime + (MILLIS_PER_DAY / 4) < now
    }
}
