package watchers

import android.text.Editable
import android.text.TextWatcher

/**
 * Continues an unordered list: Enter typed in a line that starts with "- " or "* " starts the new line with
 * the same marker, while [mayContinue] says so.
 */
class UnorderedListWatcher(private val mayContinue: () -> Boolean) : TextWatcher {

    /** Where a typed line break went, or -1. */
    private var newLineAt = -1

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only a single inserted line break counts as Enter. A paste or a replacement does not.
        newLineAt = if (before == 0 && count == 1 && s[start] == '\n' && mayContinue()) start else -1
    }

    override fun afterTextChanged(s: Editable) {
        val at = newLineAt
        if (at < 0) return
        // Cleared before insert, which fires this watcher again.
        newLineAt = -1
        // lastIndexOf gives -1 on the first line, so lineStart is 0.
        val lineStart = s.lastIndexOf('\n', at - 1) + 1
        // minOf keeps the marker inside the line. For example, "- milk" then Enter starts the new
        // line with "- ", while a line of just "-" gives no marker.
        val marker = s.substring(lineStart, minOf(lineStart + 2, at))
        if (marker == "- " || marker == "* ") s.insert(at + 1, marker)
    }
}
