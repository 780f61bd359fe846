package model

import androidx.lifecycle.ViewModel

/**
 * The text the find-in-note dialog searches. One instance: the editor's FileViewModel sets the text that
 * the dialog reads.
 */
class SearchViewModel : ViewModel() {
    /**
     * Stays empty until the editor sets it, and the dialog then searches an empty text.
     */
    var text: String = ""
}
