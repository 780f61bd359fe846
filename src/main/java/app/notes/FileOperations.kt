package app.notes

import android.content.Context
import app.ui.SyncResultListener
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * The notes store: notes and folders under the app's notes folder, each change handed to sync.
 * Paths are relative to the notes folder.
 */
interface FileOperations {
    fun isUseWithoutConnection(): Boolean

    fun initScheduler(context: Context)

    fun newNoteName(relPath: String): String

    fun setUseWithoutConnection(value: Boolean)

    fun clearCache()

    fun getShareDir(): File

    /** Every folder's relative path, the root as "". */
    fun listAllFolders(): ArrayList<String>

    fun syncNow(
        fromAppStart: Boolean,
        fromSwipe: Boolean,
        forceFull: Boolean,
        onSyncCompleted: SyncResultListener,
    ): Boolean

    fun resolveFile(relPath: String): File

    fun createNoteFile(name: String?, relPath: String): String

    /** The names of the notes in a folder. */
    fun listFolder(folderRelPath: String): ArrayList<String>

    /** The folders and notes of a folder, sorted. */
    fun listFolderEntries(folderRelPath: String): ArrayList<File>

    /**
     * The Result covers the local change; [onSyncCompleted] reports separately how syncing it
     * ended.
     */
    fun createFolder(relPath: String, onSyncCompleted: SyncResultListener): Result

    fun createFile(relPath: String, content: String? = null, onSyncCompleted: SyncResultListener): Result

    fun appendToNote(notePath: String, content: String, onSyncCompleted: SyncResultListener): Result

    fun updateFile(relPath: String, content: String, onSyncCompleted: SyncResultListener): Result

    fun mergeFile(fromPath: String, toPath: String, onSyncCompleted: SyncResultListener): Result

    fun renameFile(oldPath: String, newPath: String, onSyncCompleted: SyncResultListener): Result

    fun setFileChangeListener(onFileChanged: FileChangeListener)

    /** Delivers the hits' paths relative to the searched folder, and the same hits as files. */
    fun searchFiles(
        relPath: String,
        searchStr: String,
        searchContent: Boolean,
        scope: CoroutineScope,
        onSearchResult: (ArrayList<String>, ArrayList<File>) -> Unit,
    )

    fun deleteFile(relPath: String, onSyncCompleted: SyncResultListener): Result

    fun deleteFolder(relPath: String, onSyncCompleted: SyncResultListener): Result

    /**
     * The outcome of a store change; every value but OK names why it was not made.
     */
    enum class Result {
        OK,
        NAME_CONFLICT,
        NAME_CONFLICT_LOWERCASE,
        BLANK_NAME,
        SAME_NAME,
        FOLDER_NOT_EMPTY,
        IO_EXCEPTION,
        FILE_MISSING,
        FOLDER_MISSING,
        /**
         * Paths must be relative to the notes folder, so one starting with a slash is refused.
         */
        CONTAINS_LEADING_SLASH;
    }
}
