package explorer

import ads.AdsManager
import androidx.lifecycle.ViewModel
import app.dropbox.DropboxLogin
import app.notes.FileOperations
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The explorer's state: the folder shown (relative to the notes folder, "" at the root) and its entries. */
class ExplorerViewModel(
    val fileOperations: FileOperations,
    val adsManager: AdsManager,
    val dropboxLogin: DropboxLogin,
) : ViewModel() {

    var currentFolder = ""
        private set

    private val _files = MutableStateFlow<List<File>>(emptyList())
    val files: StateFlow<List<File>> = _files

    init {
        // Runs with currentFolder "" during construction, so the notes root is listed at once.
        // fileOperations must therefore be usable by then.
        refresh()
    }

    fun refresh() {
        _files.value = fileOperations.listFolderEntries(currentFolder)
    }

    /** The path of [name] in the current folder. */
    fun relPath(name: String): String = if (currentFolder.isBlank()) name else "$currentFolder/$name"

    /**
     * A missing entry is not a directory, so this is false for it.
     */
    fun isFolder(name: String): Boolean = fileOperations.resolveFile(relPath(name)).isDirectory

    /** Enters [name] when it is a folder of the current folder. */
    fun openFolder(name: String): Boolean {
        // A note or a missing name leaves the folder as it is.
        if (!isFolder(name)) return false
        currentFolder = relPath(name)
        refresh()
        return true
    }

    /** Goes up one folder; false at the root. */
    fun navigateUp(): Boolean {
        if (currentFolder.isBlank()) return false
        // Drops the last segment, for example "a/b" becomes "a" and "a" becomes "", the root.
        currentFolder = currentFolder.substringBeforeLast('/', "")
        refresh()
        return true
    }

    /** The notes of [folder], for the move dialog. */
    fun noteNames(folder: String): List<String> = fileOperations.listFolder(folder)
}
