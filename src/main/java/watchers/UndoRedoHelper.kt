package watchers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Undo and redo of the edits made in [editText]; it records them as the TextWatcher that the editor registers.
 * A new edit after an undo drops the edits that could have been redone.
 */
class UndoRedoHelper(private val editText: EditText) : TextWatcher {

    private class Edit(val start: Int, val before: String, val after: String)

    private val edits = ArrayList<Edit>()
    private var position = 0
    private var replaced = ""
    private var inProgress = false

    /** True while an undo or redo changes the text. */
    fun isUndoRedoInProgress() = inProgress

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Keeps the text about to be replaced, since onTextChanged sees only the new text.
        if (!inProgress) replaced = s.subSequence(start, start + count).toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Changes made by undo or redo are not recorded, or undo would record itself.
        if (inProgress) return
        // Drops the redo tail, meaning every edit after position.
        while (edits.size > position) edits.removeAt(edits.size - 1)
        edits.add(Edit(start, replaced, s.subSequence(start, start + count).toString()))
        position = edits.size
    }

    override fun afterTextChanged(s: Editable) {}

    fun undo() {
        if (position == 0) return
        // For example, typing "x" at 3 stores Edit(3, "", "x"). Undo then replaces the range 3 to
        // 4 with "".
        val edit = edits[--position]
        replace(edit.start, edit.after, edit.before)
    }

    fun redo() {
        if (position == edits.size) return
        val edit = edits[position++]
        replace(edit.start, edit.before, edit.after)
    }

    private fun replace(start: Int, old: String, new: String) {
        inProgress = true
        try {
            // This fires the watchers synchronously, so inProgress must already be true. finally
            // resets it even if replace throws.
            editText.text.replace(start, start + old.length, new)
        } finally {
            inProgress = false
        }
        // Places the caret after the restored text.
        editText.setSelection(start + new.length)
    }
}
