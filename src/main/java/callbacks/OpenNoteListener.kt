package callbacks

import java.io.File

/** Opens a note with the cursor at a position. */
fun interface OpenNoteListener {
    fun openAt(file: File, position: Int)
}
