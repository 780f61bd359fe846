package backup

import java.io.File

/**
 * Orders files by their last-modified timestamp in ascending order,
 * so older files appear earlier in the sorted sequence.
 */
internal class FileModifiedAscComparator : Comparator<File> {
    /**
     * Returns a negative integer when `o1` is older, zero when modification
     * times are equal, or a positive integer when `o1` is newer.
     */
    override fun compare(o1: File, o2: File): Int = compareValues(o1.lastModified(), o2.lastModified())
}
