package viewmodel

import androidx.lifecycle.ViewModel
import app.dropbox.DropboxLogin
import app.notes.FileOperations
import model.SearchViewModel

/**
 * The editor's view model: the notes store, the Dropbox login, and the text handed to the find-in-note dialog.
 */
class FileViewModel(
    val fileOperations: FileOperations,
    val authManager: DropboxLogin,
    private val searchViewModel: SearchViewModel,
) : ViewModel() {

    fun setSearchText(text: String) {
        // The last text set wins, and the dialog reads whatever is there when it searches.
        searchViewModel.text = text
    }
}
