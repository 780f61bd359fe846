package backup

import java.io.File

/**
 * Maps a [File] to its size in bytes.
 */
internal object FileLengthMapper {
    /**
     * Returns the file size as a raw `Long` byte count via `File.length()`.
     */
    fun lengthOf(file: File): Long = file.length()
}
