/*
 * Keeps a local notes tree in step with cloud storage by comparing four local directories with a
 * server listing, then uploading, downloading, renaming or deleting files and folders.
 * simpleTextDir holds file contents, dateValuesDir holds the server's lastChange marker from each
 * file's last sync, filesToSyncDir holds a mark for each pending local change, and folderStructDir
 * mirrors folders known on the server. Each public action runs under one mutex on the IO
 * dispatcher, checks the offline and connected preferences, and has its Dropbox exceptions turned
 * into SyncStatus values. File uploads and deletes set a pending mark before contacting the
 * server, and the full sync walks every known file name shallowest first, then every folder
 * deepest first.
 */
package app.sync

import app.notes.AppDirectory
import dropbox.CloudStorage
import dropbox.CloudStorage.FileInfo
import logging.AppLog
import settings.AnalyticsTracker
import settings.AppPreferences
import settings.FileUtils
import settings.SyncAnalytics
import settings.TokenStore
import androidx.core.os.bundleOf
import com.dropbox.core.DbxException
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.NetworkIOException
import com.dropbox.core.v2.files.GetMetadataErrorException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.util.UUID

/**
 * Implements the SyncActions operations on top of a CloudStorage wrapper; ioDispatcher is a
 * constructor parameter so callers choose where the blocking file and network work runs.
 */
class SyncManager(
    private val dropboxCalls: CloudStorage,
    private val appDir: AppDirectory,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SyncActions {

    /**
     * One lock for all three public actions, so a full sync never interleaves with a single upload
     * or delete on the same directories; the blocks run under it are plain functions and cannot
     * try to take this non-reentrant lock again.
     */
    private val mutex = Mutex()

    override suspend fun fullSync(silent: Boolean): SyncStatus = withSyncMutex {
        when {
            // The offline preference is checked before the connected one, so offline mode reports
            // OFFLINE_MODE even when no account is connected.
            AppPreferences.getBoolean("use_without_connection") -> SyncStatus.OFFLINE_MODE
            !AppPreferences.getBoolean("connected") -> SyncStatus.NO_DBX_CONNECTION
            else -> {
                SyncAnalytics.step("Sync Full", 1)
                // silent only suppresses the analytics events for the 1000 and 1002 cases inside
                // the full sync.
                performFullSync(silent)
            }
        }
    }

    override suspend fun deleteAction(filename: String, isFolder: Boolean): SyncStatus = withSyncMutex {
        when {
            AppPreferences.getBoolean("use_without_connection") -> SyncStatus.OFFLINE_MODE
            !AppPreferences.getBoolean("connected") -> SyncStatus.NO_DBX_CONNECTION
            else -> {
                SyncAnalytics.step("Sync Delete", 1)
                // The delete is marked pending before the setting is checked, so when change sync
                // is disabled or the delete fails, the next full sync carries it out.
                if (!isFolder) FileUtils.createFile(File(appDir.filesToSyncDir, filename))
                // With sync_local_changes off nothing reaches the server now; for a file the
                // pending mark left above is what the next full sync acts on, while a folder
                // delete leaves no mark.
                if (!AppPreferences.getBoolean("sync_local_changes")) {
                    SyncAnalytics.step("Sync Delete", 2)
                    SyncStatus.SYNC_ON_CHANGE_DISABLED
                } else {
                    SyncAnalytics.step("Sync Delete", 3)
                    // A folder goes straight to the server delete call, a file through
                    // performDeleteFile, which compares dates before deleting on the server.
                    if (isFolder) performDeleteFolder(filename) else performDeleteFile(filename)
                }
            }
        }
    }

    override suspend fun uploadAction(filename: String, isFolder: Boolean): SyncStatus = withSyncMutex {
        when {
            AppPreferences.getBoolean("use_without_connection") -> SyncStatus.OFFLINE_MODE
            !AppPreferences.getBoolean("connected") -> SyncStatus.NO_DBX_CONNECTION
            // Folders get no pending mark and ignore sync_local_changes: the folder is created on
            // the server at once.
            isFolder -> {
                SyncAnalytics.step("Sync Upload", 1)
                performCreateFolder(filename)
            }
            else -> {
                SyncAnalytics.step("Sync Upload", 2)
                // The change is marked pending before upload, and uploadFile removes the mark only
                // on success. If the upload fails or is disabled, the next full sync sends it.
                FileUtils.createFile(File(appDir.filesToSyncDir, filename))
                if (!AppPreferences.getBoolean("sync_local_changes")) {
                    SyncAnalytics.step("Sync Upload", 3)
                    SyncStatus.SYNC_ON_CHANGE_DISABLED
                } else {
                    SyncAnalytics.step("Sync Upload", 4)
                    // Passing null means any conflict name is checked against the local tree and
                    // server metadata rather than against a name list.
                    uploadFile(filename, null)
                }
            }
        }
    }

    /**
     * Deletes parent/filename, then each enclosing directory that has become empty, stopping at
     * parent, at a directory with entries, or when listFiles returns null. For parent P and
     * "a/b/c.txt", P/a/b/c.txt goes first, then P/a/b if empty, then P/a if empty; P itself is
     * never removed.
     */
    private fun deleteEmptyParents(parent: File, filename: String) {
        var parentFolderPath = File(parent, filename)
        do {
            parentFolderPath.delete()
            // parentFile is null only for a root path, where the walk stops.
            parentFolderPath = parentFolderPath.parentFile ?: break
            if (parentFolderPath == parent) break
            val children = parentFolderPath.listFiles()
        } while (children != null && children.isEmpty())
    }

    /**
     * Downloads filename into simpleTextDir, stores the returned lastChange marker in
     * dateValuesDir and clears its pending mark; currentServerFiles is used only to choose a
     * conflict name when a local folder sits at the same path.
     */
    private fun downloadFile(filename: String, currentServerFiles: List<String>?) {
        // If it already exists as a folder, which implies that it has files inside, move this folder, if its empty delete it.
        if (File(appDir.simpleTextDir, filename).isDirectory) {
            val existsAsServerFolder = File(appDir.folderStructDir, filename).isDirectory
            val list = File(appDir.simpleTextDir, filename).list()
            // The empty local folder is only removed when folderStructDir also holds it as a folder.
            // Otherwise the server file is downloaded under a conflict name and this path is left
            // as it is.
            if ((list == null || list.isEmpty()) && existsAsServerFolder) {
                listOf(appDir.simpleTextDir, appDir.folderStructDir).forEach {
                    File(it, filename).delete()
                }
            } else {
                // The server file is moved to a conflict name and that name is downloaded instead;
                // the recursive call passes null, so a second clash is checked against the local
                // tree and server metadata.
                downloadFile(resolveConflictName(filename, currentServerFiles, true), null)
                return
            }
        }
        SyncAnalytics.step("Sync Upload", 14)
        val downloadedFile = dropboxCalls.downloadFile(File(appDir.simpleTextDir, filename), filename)
        // The throw reaches withSyncMutex as DBX_EXCEPTION, so during a full sync the remaining
        // names are not processed.
        if (downloadedFile == null) {
            throw DbxException("Could not fetch file")
        }
        // The value stored under dateValuesDir is the server's lastChange marker, which the full
        // sync later compares against serverDate.
        FileUtils.writeFile(File(appDir.dateValuesDir, filename), downloadedFile)
        // The pending mark is cleared only after the marker is written, so a failed download
        // leaves it for the next sync.
        deleteEmptyParents(appDir.filesToSyncDir, filename)
    }

    /**
     * Used on an invalid token: marks the account as not connected and drops stored credentials,
     * so later actions return NO_DBX_CONNECTION until connected is set again.
     */
    private fun clearConnectionState() {
        AppPreferences.putBoolean("connected", false)
        TokenStore.clearCredential()
        TokenStore.clearAccessToken()
    }

    /**
     * Appends a unique conflict suffix to [baseName] so the resolved name does not collide
     * with any entry in [existingNames]. Tries `name.<suffix>~`, then `name.<suffix>_1~` and so on
     * up to 49, falling back to a random UUID.
     */
    private fun generateUniqueName(baseName: String, existingNames: List<String>): String {
        // The sequence is lazy, so it stops at the first candidate absent from existingNames and
        // never asks the server; FileUtils.suffix() is called again for each candidate.
        return (0 until 50).asSequence()
            .map { count -> baseName + "." + FileUtils.suffix() + if (count != 0) "_$count~" else "~" }
            .firstOrNull { candidate -> !existingNames.contains(candidate) }
            ?: baseName + "." + FileUtils.suffix() + "_${UUID.randomUUID()}" + "~"
    }

    /**
     * Like [generateUniqueName] but checks both [existingNames] **and** the remote Dropbox
     * metadata to ensure the resolved name is not already taken on the server either. A
     * metadata exception at a candidate name signals that the name is free.
     */
    private fun findAvailableName(baseName: String, existingNames: List<String>): String {
        // Laziness matters here: each candidate costs one getFileMetadata call, and the search
        // stops at the first free name.
        return (0 until 50).asSequence()
            .map { count -> baseName + "." + FileUtils.suffix() + if (count != 0) "_$count~" else "~" }
            .firstOrNull { candidate ->
                !existingNames.contains(candidate) &&
                    try {
                        // A null metadata result also counts as a free name.
                        dropboxCalls.getFileMetadata(candidate) == null
                    } catch (e: GetMetadataErrorException) {
                        // A metadata error at the candidate path is treated as "name is free". A
                        // ClassCastException, which getFileMetadata throws for a folder at that
                        // path, rejects the candidate.
                        true
                    } catch (e: ClassCastException) {
                        false
                    }
            }
            ?: baseName + "." + FileUtils.suffix() + "_${UUID.randomUUID()}" + "~"
    }

    /**
     * Picks a free conflict name for [filename]. On the server side the server file is moved
     * to it, otherwise the local copies are renamed.
     */
    private fun resolveConflictName(
        filename: String,
        sourceFiles: List<String>?,
        isServerSide: Boolean,
    ): String {
        // On the server side a given list, such as sortedFiles from the full sync, is the only
        // check; without one, local file names plus server metadata are checked.
        return if (isServerSide) {
            val newName = sourceFiles?.let { list ->
                generateUniqueName(filename, list)
            } ?: findAvailableName(
                filename,
                appDir.simpleTextDir.walk()
                    .filter { it.isFile }
                    .map { it.toRelativeString(appDir.simpleTextDir) }
                    .toList(),
            )
            // The server copy is renamed before anything is downloaded, so the caller fetches it
            // under newName and filename stays free for the local version.
            dropboxCalls.moveFile(filename, newName)
            newName
        } else {
            val existingNames = sourceFiles ?: appDir.simpleTextDir.walk()
                .filter { it.isFile }
                .map { it.toRelativeString(appDir.simpleTextDir) }
                .toList()
            val newName = findAvailableName(filename, existingNames)
            // The content, date marker and pending mark move to newName together; renameTo's
            // result is unused, so a directory with no entry for filename is skipped.
            for (dir in listOf(appDir.simpleTextDir, appDir.dateValuesDir, appDir.filesToSyncDir)) {
                File(dir, filename).renameTo(File(dir, newName))
            }
            newName
        }
    }

    /**
     * Holds mutex while block runs on ioDispatcher and maps Dropbox exceptions to statuses.
     * NetworkIOException and InvalidAccessTokenException are subclasses of DbxException, so they
     * must be caught before it or the general branch would take them. Exceptions outside
     * DbxException reach the caller.
     */
    private suspend fun withSyncMutex(block: () -> SyncStatus): SyncStatus =
        mutex.withLock {
            withContext(ioDispatcher) {
                try {
                    block()
                } catch (e: NetworkIOException) {
                    AppLog.error(e)
                    SyncStatus.NO_NETWORK
                } catch (e: InvalidAccessTokenException) {
                    AppLog.error(e)
                    clearConnectionState()
                    SyncStatus.DBX_TOKEN_EXPIRED
                } catch (e: DbxException) {
                    AppLog.error(e)
                    SyncStatus.DBX_EXCEPTION
                }
            }
        }

    /**
     * Runs two passes: each file name is classified and acted on, then each folder is reconciled.
     * A server change since the last sync beats a local delete, and a pending local edit is always
     * uploaded, with a changed server copy first saved under a conflict name.
     */
    private fun performFullSync(silent: Boolean): SyncStatus {
        SyncAnalytics.step("Sync Full", 10)
        // listFiles gives the server files with their lastChange values and, separately, the
        // server folder paths.
        val filesTuple = dropboxCalls.listFiles()
        val serverFiles = filesTuple.first.toList()
        val serverFilesFolderPath = filesTuple.second.toList()
        SyncAnalytics.step("Sync Full", 11)

        // Prunes empty directories in dateValuesDir and filesToSyncDir before they are listed.
        cleanEmptyFolders()
        // These three are lazy sequences, not lists: every contains, firstOrNull or joinToString
        // walks the directory again, so each loop step sees files that earlier steps downloaded,
        // renamed or deleted.
        val localFiles = appDir.simpleTextDir.walk()
            .filter { it.isFile }
            .map { it.toRelativeString(appDir.simpleTextDir) }
        val localChangelistFilePath = appDir.filesToSyncDir.walk()
            .filter { it.isFile }
            .map { it.toRelativeString(appDir.filesToSyncDir) }
        val localLastsyncDate = appDir.dateValuesDir.walk()
            .filter { it.isFile }
            .map {
                FileInfo(
                    it.toRelativeString(appDir.dateValuesDir),
                    it.readText(),
                )
            }
        AppLog.debug("localFiles ${localFiles.joinToString(", ")}")
        AppLog.debug("localChangelist ${localChangelistFilePath.joinToString(", ")}")
        AppLog.debug("localLastSync ${localLastsyncDate.joinToString(", ")}")
        AppLog.debug("serverFiles ${serverFiles.joinToString(", ")}")
        AppLog.debug("serverFolders ${serverFilesFolderPath.joinToString(", ")}")
        SyncAnalytics.step("Sync Full", 12)

        // The union of names from all four sources, so each name seen anywhere is visited once.
        val filesSet = mutableSetOf<String>()
        filesSet.addAll(localFiles)
        filesSet.addAll(localChangelistFilePath)
        filesSet.addAll(localLastsyncDate.map { it.relPath })
        filesSet.addAll(serverFiles.map { it.relPath })
        // Orders by number of '/' so top-level names come first, e.g. "a.txt" (0) before "x/b.txt"
        // (1); the sort is stable, so names of equal depth keep insertion order.
        val sortedFiles = filesSet.sortedWith { o1, o2 ->
            o1.count { it == '/' }.compareTo(o2.count { it == '/' })
        }
        for (relPath in sortedFiles) {
            val isFileOnDevice = localFiles.contains(relPath)
            val isFileForUpload = localChangelistFilePath.contains(relPath)
            val localDate = localLastsyncDate.firstOrNull { it.relPath == relPath }?.lastChange
            val serverDate = serverFiles.firstOrNull { it.relPath == relPath }?.lastChange
            // 0 means the file is absent on the server, 1 means the server's lastChange equals the
            // value stored under dateValuesDir, and 2 means it differs. A local copy without a
            // server entry is 0 even when localDate is null, so the localDate null checks come
            // first.
            val listStatus = if (serverDate == null) 0 else if (localDate == serverDate) 1 else 2

            AppLog.debug("relPath $relPath")
            AppLog.debug("isFileOnDevice $isFileOnDevice")
            AppLog.debug("isFileForUpload $isFileForUpload")
            AppLog.debug("localDate $localDate")
            AppLog.debug("serverDate $serverDate")

            // The log codes read as four digits: on device, pending upload, stored date present,
            // then listStatus; Sync_1012 is a local copy with no pending change, a stored date and
            // a changed server file.
            if (isFileOnDevice) {
                if (isFileForUpload) {
                    if (localDate == null) {
                        if (serverDate == null) {
                            AppLog.debug("Sync_1100 $relPath")
                        } else {
                            AppLog.debug("Sync_1102 $relPath")
                        }
                    } else if (listStatus == 0) {
                        AppLog.debug("Sync_1110 $relPath")
                    } else if (listStatus == 1) {
                        AppLog.debug("Sync_1111 $relPath")
                    } else if (listStatus == 2) {
                        AppLog.debug("Sync_1112 $relPath")
                    }
                    // Every pending local file is uploaded whatever the dates; uploadFile moves a
                    // changed server copy aside first.
                    uploadFile(relPath, sortedFiles)
                } else {
                    if (localDate == null) {
                        if (serverDate == null) {
                            AppLog.debug("Sync_1000_W $relPath")
                            if (!silent) AnalyticsTracker.logEvent("sync_error", bundleOf("sync_code" to "1000"))
                        } else {
                            AppLog.debug("Sync_1002_W $relPath")
                            if (!silent) AnalyticsTracker.logEvent("sync_error", bundleOf("sync_code" to "1002"))
                        }
                        // A local file without a stored date was never synced, so it is uploaded;
                        // if a server file exists, uploadFile sees no marker, treats it as changed
                        // and keeps both versions.
                        uploadFile(relPath, sortedFiles)
                    } else if (listStatus == 0) {
                        AppLog.debug("Sync_1010 $relPath")
                        // The server lost the file after the last sync and nothing local is
                        // pending, so the local copy and its marker are removed.
                        File(appDir.simpleTextDir, relPath).delete()
                        deleteEmptyParents(appDir.dateValuesDir, relPath)
                    } else if (listStatus == 1) {
                        AppLog.debug("Sync_1011_ok $relPath")
                    } else if (listStatus == 2) {
                        AppLog.debug("Sync_1012 $relPath")
                        // The server changed and nothing local is pending, so the server version
                        // is downloaded over the local file.
                        downloadFile(relPath, sortedFiles)
                    }
                }
            } else {
                if (isFileForUpload) {
                    if (localDate == null) {
                        if (serverDate == null) {
                            AppLog.debug("Sync_0100 $relPath")
                            // Created and deleted locally without reaching the server: only the
                            // pending mark is dropped.
                            deleteEmptyParents(appDir.filesToSyncDir, relPath)
                        } else {
                            AppLog.debug("Sync_0102 $relPath")
                            // A server file with no stored date wins over the pending mark;
                            // downloadFile clears the mark afterwards.
                            downloadFile(relPath, sortedFiles)
                        }
                    } else if (listStatus == 0) {
                        AppLog.debug("Sync_0110 $relPath")
                        // Gone on both sides, so both marks are removed.
                        deleteEmptyParents(appDir.filesToSyncDir, relPath)
                        deleteEmptyParents(appDir.dateValuesDir, relPath)
                    } else if (listStatus == 1) {
                        AppLog.debug("Sync_0111 $relPath")
                        // Deleted locally after an unchanged sync, so the delete is sent to the
                        // server.
                        performDeleteFile(relPath)
                    } else if (listStatus == 2) {
                        AppLog.debug("Sync_0112 $relPath")
                        // The server changed after the last sync, so the local delete is dropped
                        // and the newer server file restored.
                        downloadFile(relPath, sortedFiles)
                    }
                } else {
                    if (localDate == null) {
                        if (serverDate == null) {
                            // Each name entered the set from one of the four sources, so this
                            // combination is reached only when that entry has gone by the time it
                            // is checked; only a warning is recorded.
                            AppLog.debug("WARNING Sync Warning 0000 $relPath")
                            AnalyticsTracker.logEvent(
                                "sync_error",
                                bundleOf("sync_code" to "0000"),
                            )
                        } else {
                            AppLog.debug("Sync_0002 $relPath")
                            // A new server file is downloaded.
                            downloadFile(relPath, sortedFiles)
                        }
                    } else if (listStatus == 0) {
                        AppLog.debug("WARNING Sync Warning 0011 $relPath")
                        // Only a stale marker remained, so it is removed.
                        deleteEmptyParents(appDir.dateValuesDir, relPath)
                        AnalyticsTracker.logEvent(
                            "sync_error",
                            bundleOf("sync_code" to "0010"),
                        )
                    } else if (listStatus == 1) {
                        AppLog.debug("WARNING Sync Warning 0011")
                        // The local copy is missing with no pending delete, so the server version
                        // is downloaded again whether or not it changed.
                        downloadFile(relPath, sortedFiles)
                        AnalyticsTracker.logEvent(
                            "sync_error",
                            bundleOf("sync_code" to "0011"),
                        )
                    } else if (listStatus == 2) {
                        AppLog.debug("WARNING Sync Warning 0012")
                        downloadFile(relPath, sortedFiles)
                        AnalyticsTracker.logEvent(
                            "sync_error",
                            bundleOf("sync_code" to "0012"),
                        )
                    }
                }
            }
        }

        SyncAnalytics.step("Sync Full", 13)
        cleanEmptyFolders()
        // localFolders leaves out the root; localServerFolders lists every entry under
        // folderStructDir apart from its root.
        val localFolders = appDir.simpleTextDir.walk()
            .filter { it.isDirectory && it != appDir.simpleTextDir }
            .map { it.toRelativeString(appDir.simpleTextDir) }
        val localServerFolders = appDir.folderStructDir.walk()
            .filter { it != appDir.folderStructDir }
            .map { it.toRelativeString(appDir.folderStructDir) }
        SyncAnalytics.step("Sync Full", 14)

        val allFolders = mutableSetOf<String>()
        allFolders.addAll(serverFilesFolderPath)
        allFolders.addAll(localFolders)
        allFolders.addAll(localServerFolders)
        // Deepest first, the reverse of the file pass, so "a/b" is handled before "a"; since
        // localFolders is walked again for each check, a parent emptied by its child's removal can
        // be deleted in the same pass.
        val sortedAll = allFolders.sortedWith { o1, o2 ->
            o2.count { it == '/' }.compareTo(o1.count { it == '/' })
        }
        for (relFolderPath in sortedAll) {
            AppLog.debug("relFolderPath $relFolderPath")
            val localFolderExists = localFolders.contains(relFolderPath)
            val serverFolderExists = localServerFolders.contains(relFolderPath)
            val isFolderOnServer = serverFilesFolderPath.contains(relFolderPath)
            // list() returns null when the path is missing or not a directory.
            val lastSyncFolder = File(appDir.dateValuesDir, relFolderPath).list()
            // A folder counts as tracked only when its dateValuesDir copy still has entries.
            // cleanEmptyFolders ran just before, so an empty tracked folder reads as untracked
            // here.
            val wasTracked = lastSyncFolder != null && lastSyncFolder.isNotEmpty()
            AppLog.debug("Folder state $localFolderExists, $serverFolderExists, $isFolderOnServer, $wasTracked")
            // Present locally, in folderStructDir and on the server: nothing to do.
            if (localFolderExists && serverFolderExists && isFolderOnServer) {
                continue
            }
            // For a tracked folder, any copy that is missing locally, in folderStructDir or on the
            // server is recreated, never deleted.
            if (wasTracked) {
                if (!localFolderExists) File(appDir.simpleTextDir, relFolderPath).mkdirs()
                if (!serverFolderExists) File(appDir.folderStructDir, relFolderPath).mkdirs()
                if (!isFolderOnServer) {
                    dropboxCalls.createFolder(relFolderPath)
                }
                continue
            }
            // The folder is untracked but has a folderStructDir copy, so it was synced before and has
            // since gone empty. It is deleted locally, in folderStructDir and on the server.
            if (serverFolderExists) {
                if (localFolderExists) {
                    // File.delete removes only an empty directory, so a local folder that still
                    // holds files stays.
                    File(appDir.simpleTextDir, relFolderPath).delete()
                }
                File(appDir.folderStructDir, relFolderPath).delete()
                if (isFolderOnServer) {
                    // The server call is made only when the server listing still has the folder.
                    dropboxCalls.deleteEmptyFolder(relFolderPath)
                }
                continue
            }
            // A folder that exists only in serverFilesFolderPath reaches the code below, so it is
            // created locally and in folderStructDir. A folder that exists nowhere but is listed is
            // skipped.
            if (!localFolderExists && !isFolderOnServer) {
                continue
            }
            // A local-only folder also lands here: it gets a folderStructDir copy and is created
            // on the server.
            if (!localFolderExists) File(appDir.simpleTextDir, relFolderPath).mkdirs()
            File(appDir.folderStructDir, relFolderPath).mkdirs()
            if (!isFolderOnServer) {
                dropboxCalls.createFolder(relFolderPath)
            }
            AppLog.debug("Creating $relFolderPath")
        }
        SyncAnalytics.step("Sync Full", 15)
        // OK is returned only when no exception left either pass.
        return SyncStatus.OK
    }

    /**
     * Removes empty subdirectories of dateValuesDir and filesToSyncDir, keeping both roots.
     */
    private fun cleanEmptyFolders() {
        removeEmptyDirs(appDir.dateValuesDir)
        removeEmptyDirs(appDir.filesToSyncDir)
    }

    private fun removeEmptyDirs(dir: File) {
        // walkBottomUp visits children before their parent, so for an empty chain a/b, b is
        // deleted first and a then lists as empty and goes too.
        dir.walkBottomUp().forEach { file ->
            if (file.isDirectory) {
                val children = file.listFiles()
                if (children != null && children.isEmpty() && file != dir) file.delete()
            }
        }
    }

    /**
     * Only a true result from the server delete clears the pending mark chain and the
     * folderStructDir copy; on false both remain and OK is still returned.
     */
    private fun performDeleteFolder(folder: String): SyncStatus {
        SyncAnalytics.step("Sync Delete", 11)
        val result = dropboxCalls.deleteEmptyFolder(folder)
        SyncAnalytics.step("Sync Delete", 12)
        if (result) {
            deleteEmptyParents(appDir.filesToSyncDir, folder)
            File(appDir.folderStructDir, folder).delete()
        }
        SyncAnalytics.step("Sync Delete", 13)
        return SyncStatus.OK
    }

    /**
     * Deletes on the server only when the server's lastChange equals the stored marker, meaning
     * the server copy is unchanged since the last sync. Every path reaching the end removes the
     * local copy and both marks, so a changed server file is later downloaded by the full sync as
     * a new server file.
     */
    private fun performDeleteFile(filename: String): SyncStatus {
        SyncAnalytics.step("Sync Delete", 21)
        val file = File(appDir.dateValuesDir, filename)
        // A blank marker counts as none, and then a server file is never deleted.
        val localDate = if (file.isFile) file.readText().takeIf { it.isNotBlank() } else null

        val serverDate = try {
            dropboxCalls.getFileMetadata(filename)
        } catch (e: GetMetadataErrorException) {
            null
        } catch (e: ClassCastException) {
            // A folder sits on the server at this path: the local file and both marks are dropped
            // and the server folder is left alone.
            SyncAnalytics.step("Sync Delete", 21)
            listOf(appDir.simpleTextDir, appDir.dateValuesDir, appDir.filesToSyncDir).forEach {
                File(it, filename).delete()
            }
            AnalyticsTracker.logEvent(
                "sync_error",
                bundleOf(
                    "sync_code" to "folder_in_delete_file",
                ),
            )
            return SyncStatus.CONFLICT_BETWEEN_FILE_AND_FOLDER
        }
        SyncAnalytics.step("Sync Delete", 22)
        // With no stored marker or a changed server copy the server file is kept.
        if (serverDate != null && localDate == serverDate) {
            dropboxCalls.deleteFileOrFolder(filename)
        }
        SyncAnalytics.step("Sync Delete", 23)
        File(appDir.simpleTextDir, filename).delete()
        deleteEmptyParents(appDir.dateValuesDir, filename)
        deleteEmptyParents(appDir.filesToSyncDir, filename)
        SyncAnalytics.step("Sync Delete", 24)
        return SyncStatus.OK
    }

    /**
     * Uploads simpleTextDir/fileToUpload and records the returned marker; serverFiles is the name
     * list used for conflict names, and null makes them be checked against the local tree and
     * server metadata.
     */
    internal fun uploadFile(fileToUpload: String, serverFiles: List<String>?): SyncStatus {
        var filename = fileToUpload
        var localFile = File(appDir.simpleTextDir, filename)
        SyncAnalytics.step("Sync Upload", 21)
        val file = File(appDir.dateValuesDir, filename)
        // A blank or missing dateValuesDir value counts as never synced, so any existing server file
        // counts as changed.
        val localDate = if (file.isFile) file.readText().takeIf { it.isNotBlank() } else null

        val serverDate = try {
            dropboxCalls.getFileMetadata(filename)
        } catch (e: GetMetadataErrorException) {
            SyncAnalytics.step("Sync Upload", 22)
            null
        } catch (e: ClassCastException) {
            SyncAnalytics.step("Sync Upload", 23)
            // A server folder holds this path, so the local file, its marker and pending mark move
            // to a free conflict name and the upload continues under it; serverDate stays null, so
            // no server-side conflict follows.
            filename = resolveConflictName(filename, serverFiles, false)
            localFile = File(appDir.simpleTextDir, filename)
            AnalyticsTracker.logEvent(
                "sync_error",
                bundleOf(
                    "sync_code" to "folder_in_file_conflict",
                ),
            )
            null
        }
        SyncAnalytics.step("Sync Upload", 24)
        // A date mismatch means the server copy changed since the last sync: it moves to a conflict name
        // and is downloaded first.
        if (serverDate != null && localDate != serverDate) {
            // With stored marker m1 and server marker m2, the server file moves to a conflict name
            // and is downloaded with its own marker, then the local version is uploaded under the
            // original name, so both edits survive.
            downloadFile(
                resolveConflictName(filename, serverFiles, true),
                serverFiles,
            )
        }
        SyncAnalytics.step("Sync Upload", 25)
        AppLog.debug("file: $localFile $filename")
        // A null result returns SYNC_ERROR and leaves the pending mark, so the next full sync
        // uploads again.
        val uploadedFile = dropboxCalls.uploadFile(localFile, filename)
        return if (uploadedFile == null) {
            SyncStatus.SYNC_ERROR
        } else {
            // The new marker is what later full syncs compare with the server's lastChange.
            FileUtils.writeFile(file, uploadedFile)
            deleteEmptyParents(appDir.filesToSyncDir, filename)
            // For "a/b.txt" this creates folderStructDir/a. A top-level name gives "" and creates
            // nothing.
            filename.substringBeforeLast('/', "")
                .takeIf { it.isNotBlank() }
                .also { parent -> if (parent != null) File(appDir.folderStructDir, parent).mkdirs() }
            SyncAnalytics.step("Sync Upload", 0)
            SyncStatus.OK
        }
    }

    /**
     * Only the server folder is created here; the folderStructDir copy is left to the full sync's
     * folder pass.
     */
    private fun performCreateFolder(folder: String): SyncStatus {
        SyncAnalytics.step("Sync Upload", 11)
        dropboxCalls.createFolder(folder)
        return SyncStatus.OK
    }
}
