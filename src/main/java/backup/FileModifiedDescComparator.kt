package backup

import java.io.File

/**
 * Orders files by last modified timestamp in descending order.
 * Used for listing the newest backups first.
 */
internal class FileModifiedDescComparator : Comparator<File> {
    /**
     * Positive when `o1` is older than `o2`, negative when `o1` is newer,
     * zero when the timestamps are equal.
     */
    override fun compare(o1: File, o2: File): Int = compareValues(o2.lastModified(), o1.lastModified())
}
