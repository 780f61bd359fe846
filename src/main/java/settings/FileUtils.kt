package settings

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** File helpers of the notes store, the sync and the search. */
object FileUtils {
    @JvmStatic
    fun lastModified(file: File): Long = file.lastModified()

    @JvmStatic
    fun fileSize(file: File): Long = file.length()

    /** The time now for a new note's name, e.g. 2026-03-18_21-45-07. */
    @JvmStatic
    fun timestamp(): String = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())

    /** The time now for the name of a conflict copy, e.g. 20260318_214507. */
    @JvmStatic
    fun suffix(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    @JvmStatic
    fun createParentDirs(file: File) {
        // The result of mkdirs is ignored, so a failure shows only when the file is created or
        // written.
        file.parentFile?.mkdirs()
    }

    @JvmStatic
    fun createFile(file: File) {
        createParentDirs(file)
        // Returns false and leaves the file untouched when it already exists.
        file.createNewFile()
    }

    @JvmStatic
    fun writeFile(file: File, text: String) {
        createParentDirs(file)
        // Replaces any existing content, encoded as UTF-8.
        file.writeText(text)
    }

    /** The start of every occurrence of [search] in [text]; occurrences may overlap. */
    @JvmStatic
    fun indexesOf(text: String, search: String, ignoreCase: Boolean): List<Int> {
        val indexes = ArrayList<Int>()
        // An empty search would match at every index, so it returns no indexes.
        if (search.isEmpty()) return indexes
        var index = text.indexOf(search, 0, ignoreCase)
        while (index >= 0) {
            indexes.add(index)
            // Searching again from index + 1 finds overlaps, for example "aaa" and "aa" give [0,
            // 1].
            index = text.indexOf(search, index + 1, ignoreCase)
        }
        return indexes
    }
}
