package backup

import java.io.File

/**
 * Filter used to include only regular files in directory traversals.
 */
internal object IsFileFilter {
    /**
     * Accepts regular files; used in listBackups so that directories
     * are not counted when summing backup sizes.
     */
    fun isFileCheck(file: File): Boolean = file.isFile
}
