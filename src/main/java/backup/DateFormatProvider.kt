package backup

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Locale.US keeps digits and separators fixed, so names written on any device parse back the same
 * way.
 */
internal object DateFormatProvider {
    /**
     * Returns the timestamp format used for backup directory and file naming.
     *
     * Allocates a new `SimpleDateFormat` instance with pattern
     * `yyyy-MM-dd_HH'h'mm'm'` and `Locale.US`.
     */
    fun createFormat(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'", Locale.US)
}
