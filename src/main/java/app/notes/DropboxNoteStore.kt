/*
 * Stores notes as plain files under one local root directory and mirrors edits to a remote store
 * through SyncActions. A call that changes something first checks the relative path, and most of
 * them also check for exact and case-only name clashes. It then changes the disk right away and
 * tells the registered FileChangeListener. If the user is connected and not in offline mode, it
 * launches an upload or delete on its own IO scope and passes the resulting SyncStatus to the
 * caller's listener. Listing and search read the same root and order entries folders first, then
 * by date or name as the preferences say. A new search cancels the one still running.
 */
package app.notes

import app.sync.SyncActions
import app.sync.SyncScheduler
import app.sync.SyncStatus
import app.ui.SyncResultListener
import android.content.Context
import settings.AnalyticsTracker
import settings.AppPreferences
import settings.FileUtils
import settings.SyncAnalytics
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Uses SyncActions for remote transfers, SyncScheduler for scheduled sync and AppDirectory for the
 * root and share folders; ioDispatcher serves both the internal scope and search jobs.
 */
@Suppress("TooManyFunctions")
class DropboxNoteStore(
    private val syncActions: SyncActions,
    private val syncScheduler: SyncScheduler,
    private val appDirectory: AppDirectory,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : FileOperations {

    /**
     * Fixed at construction; every relative path in this class is resolved against it.
     */
    private val rootDir: File = appDirectory.simpleTextDir

    /**
     * SupervisorJob keeps one failed sync coroutine from cancelling the others or blocking later
     * launches on this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(ioDispatcher + SupervisorJob())

    /**
     * Only one listener is held, and setting a new one replaces it; while null, change
     * notifications are skipped.
     */
    private var fileChangeListener: FileChangeListener? = null

    /**
     * Kept so that the next searchFiles call can cancel a search that is still running.
     */
    private var searchJob: Job? = null

    @Suppress("NestedBlockDepth")
    private fun containsPath(folder: File, path: String): Boolean {
        return if (path.contains('/')) {
            val seg = path.substringBefore('/')
            val rest = path.substringAfter('/')
            folder.listFiles()?.any {
                it.isDirectory && it.name.equals(seg, true) && containsPath(it, rest)
            } == true
        } else {
            folder.listFiles()?.any {
                it.name.equals(path, true)
            } == true
        }
    }

    /**
     * Checks whether a file or folder with the same path, compared case-insensitively,
     * already exists in the local root directory.
     */
    fun isLowercaseConflict(relPath: String): Boolean = containsPath(rootDir, relPath)

    /**
     * Returns the name unchanged if it is free, otherwise tries suffixes _2 to _100; with
     * "Note.txt" taken, "Note_2.txt" is tried next. If all 99 are taken, it logs an event and
     * throws IOException.
     */
    private fun uniqueFileName(folder: File, fileName: String): String {
        val targetFile = File(folder, fileName)
        if (!targetFile.exists()) return fileName
        for (count in 2..100) {
            val uniqueName = "${targetFile.nameWithoutExtension}_$count.${targetFile.extension}"
            if (!File(folder, uniqueName).exists()) return uniqueName
        }
        AnalyticsTracker.logEvent("conflict_recursions_error")
        throw IOException()
    }

    private fun isConnected() = AppPreferences.getBoolean("connected")

    private fun isSortByDate() = AppPreferences.getBoolean("sort_by_date")

    override fun isUseWithoutConnection() = AppPreferences.getBoolean("use_without_connection")

    override fun setUseWithoutConnection(value: Boolean) = AppPreferences.putBoolean("use_without_connection", value)

    private fun isSyncOnAppStart() = AppPreferences.getBoolean("sync_on_app_start")

    private fun isSwipeToSync() = AppPreferences.getBoolean("swipe_to_sync")

    /**
     * Sorts in place with folders first, because false sorts before true. Date order negates
     * lastModified so the newest comes first; name order ignores case.
     */
    private fun sortFiles(files: ArrayList<File>) {
        if (isSortByDate()) {
            files.sortWith(compareBy({ !it.isDirectory }, { -FileUtils.lastModified(it) }))
        } else {
            files.sortWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
        }
    }

    override fun resolveFile(relPath: String): File {
        // Strips leading and trailing slashes, so "/a/b/" resolves to root/a/b.
        val cleanRelPath = relPath.trim('/')
        return File(rootDir, cleanRelPath)
    }

    @Suppress("NestedBlockDepth", "ReturnCount")
    override fun searchFiles(
        relPath: String,
        searchStr: String,
        searchContent: Boolean,
        scope: CoroutineScope,
        onSearchResult: (ArrayList<String>, ArrayList<File>) -> Unit,
    ) {
        // Only the latest search should report back; cancellation takes effect at the ensureActive
        // checks.
        searchJob?.cancel()
        // Runs in the caller's scope but on ioDispatcher, so onSearchResult is called off the main
        // thread.
        searchJob = scope.launch(ioDispatcher) {
            val folder = File(rootDir, relPath)
            val results = ArrayList<File>()
            ensureActive()
            searchDirectory(this, searchStr, searchContent, results, folder)
            ensureActive()
            sortFiles(results)
            ensureActive()
            // Names are relative to the folder searched: searching "a" and matching a/b/c.txt
            // gives "b/c.txt". Both lists keep the same sorted order.
            val namesOnly = results.mapTo(ArrayList()) { it.toRelativeString(folder) }
            onSearchResult(namesOnly, results)
        }
    }

    /**
     * Offline mode is checked before the connection, so it wins even when connected. On refusal
     * the listener gets OFFLINE_MODE or NO_DBX_CONNECTION straight away, in the calling thread.
     */
    private fun ensureSyncAllowed(onSyncCompleted: SyncResultListener): Boolean {
        val status = when {
            isUseWithoutConnection() -> SyncStatus.OFFLINE_MODE
            isConnected() -> return true
            else -> SyncStatus.NO_DBX_CONNECTION
        }
        onSyncCompleted(status)
        return false
    }

    @Suppress("ReturnCount")
    private fun validatePath(relPath: String): FileOperations.Result? {
        if (relPath.startsWith('/')) return FileOperations.Result.CONTAINS_LEADING_SLASH
        if (relPath.endsWith('/') || relPath.isBlank()) return FileOperations.Result.BLANK_NAME
        return null
    }

    override fun newNoteName(relPath: String): String {
        val folder = resolveFile(relPath)
        // A timestamped name made unique in the target folder; no file is created here.
        val newName = "Note_${FileUtils.timestamp()}.txt"
        return uniqueFileName(folder, newName)
    }

    override fun createFile(
        relPath: String,
        content: String?,
        onSyncCompleted: SyncResultListener,
    ): FileOperations.Result {
        validatePath(relPath)?.let { return it }

        val target = File(rootDir, relPath)
        // An exact match is reported as NAME_CONFLICT before the case-insensitive check.
        if (target.exists()) return FileOperations.Result.NAME_CONFLICT
        if (isLowercaseConflict(relPath)) return FileOperations.Result.NAME_CONFLICT_LOWERCASE

        FileUtils.createFile(target)
        fileChangeListener?.onFileChanged()

        // With null content the file stays empty and no upload is launched, though the file exists
        // locally.
        if (content != null) target.writeText(content)
        if (content != null && ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                val status = syncActions.uploadAction(relPath)
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    override fun createNoteFile(name: String?, relPath: String): String {
        val folder = resolveFile(relPath)
        // A non-blank name keeps ASCII letters, digits, spaces and hyphens and turns every other
        // character into an underscore, so "my/note!" becomes "my_note_.txt". A null or blank name
        // falls back to the timestamp name. Only a free name is returned; nothing is written.
        val finalName = name?.takeIf { it.isNotBlank() }
            ?.let { "${it.replace(Regex("[^A-Za-z0-9 -]"), "_")}.txt" }
            ?: "Note_${FileUtils.timestamp()}.txt"

        return uniqueFileName(folder, finalName)
    }

    override fun appendToNote(
        notePath: String,
        content: String,
        onSyncCompleted: SyncResultListener,
    ): FileOperations.Result {
        validatePath(notePath)?.let { return it }
        val file = File(rootDir, notePath)
        // Rejects both a missing path and a path that is a folder.
        if (!file.exists() || !file.isFile) return FileOperations.Result.FILE_MISSING

        // Newlines around the content keep it on its own line, apart from the existing text.
        file.appendText("\n$content\n")
        fileChangeListener?.onFileChanged()

        if (ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                val status = syncActions.uploadAction(notePath)
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    override fun updateFile(
        relPath: String,
        content: String,
        onSyncCompleted: SyncResultListener,
    ): FileOperations.Result {
        validatePath(relPath)?.let { return it }
        val target = File(rootDir, relPath)
        // A missing file is created instead, and createFile's result, including any conflict, is
        // returned.
        if (!target.exists()) {
            AnalyticsTracker.logEvent("file_missing_update")
            // Will write a new file because it doesn't exist
            return createFile(relPath, content, onSyncCompleted)
        }
        target.writeText(content)
        fileChangeListener?.onFileChanged()

        if (ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                val status = syncActions.uploadAction(relPath)
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    override fun mergeFile(
        fromPath: String,
        toPath: String,
        onSyncCompleted: SyncResultListener,
    ): FileOperations.Result {
        validatePath(fromPath)?.let { return it }
        validatePath(toPath)?.let { return it }

        val fromFile = File(rootDir, fromPath)
        val toFile = File(rootDir, toPath)
        // File equality compares paths, so the same relative string on both sides gives SAME_NAME.
        if (fromFile == toFile) return FileOperations.Result.SAME_NAME
        if (!fromFile.exists() || !fromFile.isFile) return FileOperations.Result.FILE_MISSING
        if (!toFile.exists() || !toFile.isFile) return FileOperations.Result.FILE_MISSING

        // A blank line separates the old text from the appended source, and then the source file
        // is deleted.
        toFile.appendText("\n\n")
        toFile.appendText(fromFile.readText())
        fromFile.delete()
        fileChangeListener?.onFileChanged()

        if (ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                // The remote delete must succeed before the target is uploaded; otherwise its
                // status is reported and the upload is skipped.
                val deleteStatus = syncActions.deleteAction(fromPath)
                val status = when (deleteStatus) {
                    SyncStatus.OK -> syncActions.uploadAction(toPath)
                    else -> deleteStatus
                }
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    override fun deleteFile(relPath: String, onSyncCompleted: SyncResultListener): FileOperations.Result {
        validatePath(relPath)?.let { return it }

        val target = File(rootDir, relPath)
        if (!target.exists() || !target.isFile) {
            AnalyticsTracker.logEvent("file_missing_delete")
            return FileOperations.Result.FILE_MISSING
        }

        target.delete()
        fileChangeListener?.onFileChanged()

        if (ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                val status = syncActions.deleteAction(relPath)
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    override fun createFolder(relPath: String, onSyncCompleted: SyncResultListener): FileOperations.Result {
        validatePath(relPath)?.let { return it }
        val target = File(rootDir, relPath)
        if (target.exists()) return FileOperations.Result.NAME_CONFLICT
        if (isLowercaseConflict(relPath)) return FileOperations.Result.NAME_CONFLICT_LOWERCASE

        // mkdirs also creates any missing parent folders in the path.
        target.mkdirs()
        fileChangeListener?.onFileChanged()

        if (ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                val status = syncActions.uploadAction(relPath, true)
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    @Suppress("ReturnCount")
    override fun deleteFolder(relPath: String, onSyncCompleted: SyncResultListener): FileOperations.Result {
        validatePath(relPath)?.let { return it }

        val target = File(rootDir, relPath)
        if (!target.exists() || !target.isDirectory) {
            AnalyticsTracker.logEvent("folder_missing_delete")
            return FileOperations.Result.FOLDER_MISSING
        }
        // Only an empty folder is removed; any entry at all gives FOLDER_NOT_EMPTY.
        if (target.listFiles().isNotEmpty()) {
            return FileOperations.Result.FOLDER_NOT_EMPTY
        }

        target.delete()
        fileChangeListener?.onFileChanged()

        if (ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                val status = syncActions.deleteAction(relPath, true)
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    @Suppress("ReturnCount")
    override fun renameFile(
        oldPath: String,
        newPath: String,
        onSyncCompleted: SyncResultListener,
    ): FileOperations.Result {
        validatePath(oldPath)?.let { return it }
        validatePath(newPath)?.let { return it }
        val source = File(rootDir, oldPath)
        val target = File(rootDir, newPath)
        if (source == target) return FileOperations.Result.SAME_NAME
        if (target.exists()) return FileOperations.Result.NAME_CONFLICT
        if (isLowercaseConflict(newPath)) return FileOperations.Result.NAME_CONFLICT_LOWERCASE

        // A failed local rename returns IO_EXCEPTION, with no listener call or sync.
        if (!source.renameTo(target)) return FileOperations.Result.IO_EXCEPTION
        fileChangeListener?.onFileChanged()

        if (ensureSyncAllowed(onSyncCompleted)) {
            scope.launch {
                // Sync mirrors the rename as a remote delete of the old path, then an upload of
                // the new path only if the delete returned OK.
                val deleteStatus = syncActions.deleteAction(oldPath)
                val status = when (deleteStatus) {
                    SyncStatus.OK -> syncActions.uploadAction(newPath)
                    else -> deleteStatus
                }
                onSyncCompleted(status)
            }
        }
        return FileOperations.Result.OK
    }

    /**
     * Depth-first pre-order: each folder is added before its subfolders, which are visited in
     * case-insensitive name order. A root holding "b" and "A/x" yields "", "A", "A/x", "b".
     */
    private fun collectFolders(path: String, result: ArrayList<String>) {
        result.add(path)

        if (path.isBlank()) {
            rootDir.listFiles()
                ?.filter { it.isDirectory }
                ?.sortedBy { it.name.lowercase(Locale.getDefault()) }
                ?.forEach { collectFolders(it.name, result) }
        } else {
            val folder = File(rootDir, path)
            folder.listFiles()
                ?.filter { it.isDirectory }
                ?.sortedBy { it.name.lowercase(Locale.getDefault()) }
                ?.forEach { collectFolders("$path/${it.name}", result) }
        }
    }

    /**
     * The first entry is always "", which stands for the root itself.
     */
    override fun listAllFolders(): ArrayList<String> = ArrayList<String>().apply { collectFolders("", this) }

    /**
     * Keeps only files, as bare names, in the sorted order of listFolderEntries.
     */
    override fun listFolder(folderRelPath: String): ArrayList<String> =
        listFolderEntries(folderRelPath).filter { it.isFile }.mapTo(ArrayList(), File::getName)

    override fun listFolderEntries(folderRelPath: String): ArrayList<File> {
        // A blank path means the root folder.
        val folder = if (folderRelPath.isNotBlank()) {
            File(rootDir, folderRelPath)
        } else { rootDir }

        // A null listing, such as for a missing folder, gives an empty list.
        return folder.listFiles()?.toCollection(ArrayList())?.also { sortFiles(it) } ?: ArrayList()
    }

    override fun initScheduler(context: Context) = syncScheduler.schedule(context)

    override fun getShareDir(): File = appDirectory.shareDir

    override fun clearCache() {
        appDirectory.createDirectories()
        fileChangeListener?.onFileChanged()
    }

    override fun setFileChangeListener(onFileChanged: FileChangeListener) {
        fileChangeListener = onFileChanged
    }

    override fun syncNow(
        fromAppStart: Boolean,
        fromSwipe: Boolean,
        forceFull: Boolean,
        onSyncCompleted: SyncResultListener,
    ): Boolean {
        SyncAnalytics.step("Sync", 1)
        // From app start or a swipe, it returns false without syncing if the matching preference
        // is off. Otherwise it returns true at once, and the sync runs later on the scope.
        if (fromAppStart && !isSyncOnAppStart()) return false
        SyncAnalytics.step("Sync", 2)
        if (fromSwipe && !isSwipeToSync()) return false
        SyncAnalytics.step("Sync", 3)
        scope.launch {
            val status = syncActions.fullSync(forceFull)
            SyncAnalytics.step("Sync", 4)
            // Local files only change on success, so the listener is told only when the status is
            // OK; onSyncCompleted gets every status.
            if (status == SyncStatus.OK) {
                fileChangeListener?.onFileChanged()
            }
            SyncAnalytics.step("Sync", 5)
            onSyncCompleted(status)
            SyncAnalytics.info("Sync Result", status.toString())
            SyncAnalytics.step("Sync", 6)
        }
        SyncAnalytics.step("Sync", 4)
        return true
    }

    @Suppress("NestedBlockDepth")
    private fun searchDirectory(
        scope: CoroutineScope,
        searchStr: String,
        searchContent: Boolean,
        results: ArrayList<File>,
        dir: File,
    ) {
        // Subfolders are always searched; searchContent only decides whether file contents are
        // scanned. A null listing (unreadable or not a directory) adds
        // nothing.
        val files = dir.listFiles() ?: return
        for (f in files) {
            scope.ensureActive()
            // Folders are matched by name too. A matching folder is added after its matching
            // children have been collected, before sortFiles reorders them.
            var isMatch = f.name.contains(searchStr, ignoreCase = true)
            if (f.isDirectory) {
                searchDirectory(scope, searchStr, searchContent, results, f)
            } else {
                // Look inside the file's lines when its name doesn't match
                if (searchContent && !isMatch) {
                    // useLines closes the file when done, and any() stops at the first line that
                    // contains the text.
                    f.useLines { lines ->
                        isMatch = lines.any { it.contains(searchStr, ignoreCase = true) }
                    }
                }
            }
            scope.ensureActive()
            // Checking for cancellation before adding means a cancelled search adds nothing more.
            if (isMatch) results.add(f)
        }
    }
}
