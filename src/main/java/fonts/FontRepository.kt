package fonts

import java.io.File

/** The font files in the device's fonts folder. */
class FontRepository(private val folder: File = File("/system/fonts")) {
    data class FontEntry(val name: String, val path: String)

    fun loadFonts(): List<FontEntry> =
        folder.listFiles().orEmpty()
            .filter { it.isFile }
            .sortedBy { it.name }
            .map { FontEntry(it.nameWithoutExtension, it.absolutePath) }
}
