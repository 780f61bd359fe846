/*
 * Builds and immediately shows a Material dialog with one text field, prefilled from an optional
 * string, and passes the trimmed text to the callback when the positive button is pressed. All the
 * work happens in the constructor: it inflates the binding, sets up the field, creates and shows
 * the dialog, then requests focus and the keyboard after a short delay.
 */
package app.ui.textinput

import databinding.DialogInputBinding
import eu.eltator.simpletext.dropbox.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class InputDialog(
    view: View,
    string: String?,
    hint: String,
    title: Int,
    positiveButton: Int,
    negativeButton: Int = R.string.action_cancel,
    onNewTextRequest: (String) -> Unit
) {
    private val binding: DialogInputBinding = DialogInputBinding.inflate(
        LayoutInflater.from(view.context),
        view.findViewById(android.R.id.content) as ViewGroup?,
        false
    )

    private val dialog: AlertDialog

    init {
        binding.input.setText(string ?: "")
        binding.input.hint = hint
        // Place the cursor in front of the first '.', e.g. before a file extension
        if (string != null && string.contains('.')) {
            val end = binding.input.text.toString().indexOf('.')
            // A dot at index 0 sets no selection; for "notes.txt" the cursor goes to 5, before
            // ".txt".
            if (end > 0)
                binding.input.setSelection(end)
        }

        binding.input.maxLines = 10
        binding.input.setHorizontallyScrolling(false)

        dialog = MaterialAlertDialogBuilder(view.context)
            .setTitle(title)
            .setView(binding.root)
            .setNegativeButton(negativeButton, null)
            .setPositiveButton(positiveButton) { _, _ ->
                onNewTextRequest(
                    binding.input.text.toString()
                        .trim()
                )
            }.create()

        dialog.show()
        // The delay lets the dialog finish showing before the field asks for focus and the
        // keyboard.
        binding.input.postDelayed({
            binding.input.requestFocus()
            val imm =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.input, 0)
        }, 100)
    }
}
