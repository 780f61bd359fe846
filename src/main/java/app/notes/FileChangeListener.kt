package app.notes

/** Told when the store changed a note or folder. */
fun interface FileChangeListener {
    /**
     * Carries no path, so a listener cannot tell which note or folder changed.
     */
    fun onFileChanged()
}
