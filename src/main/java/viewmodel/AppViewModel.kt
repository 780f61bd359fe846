package viewmodel

import androidx.lifecycle.ViewModel
import app.dropbox.DropboxLogin
import app.notes.FileOperations

/**
 * The share screen's view model: the notes store, and the Dropbox login that starts again when
 * the sync of a shared text finds the connection ended.
 */
class AppViewModel(val fileOperations: FileOperations, val dropboxLogin: DropboxLogin) : ViewModel()
