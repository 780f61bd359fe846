/*
 * Hosts a plain-text note editor that loads one note file from the view model's storage, shows it
 * in a styled editor and writes edits back through that storage, reporting each storage status on
 * the UI thread. The field fileContent holds the last text loaded from disk or saved, and every
 * save, reload and discard compares both the editor text and the disk text against it. When the
 * disk copy changed since that baseline, saveNote first copies the disk text into a separate
 * conflict file and then overwrites the note. The switch_reload pref picks between saving on back
 * press and saving on pause with reload on resume. Detected web and email links are not opened on
 * tap; instead, placing the selection on one opens an action mode to copy, open or share it.
 */
package eu.eltator.simpletext.dropbox.ui.editor

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.Analytics
import common.DropboxStatus
import common.FileNaming
import common.Prefs
import databinding.ActivityTextEditorBinding
import editing.SearchContentDialog
import editing.UndoRedoHelper
import editing.UnorderedListHelper
import errors.ErrorHandler
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import logging.AppLog
import org.koin.androidx.viewmodel.ext.android.viewModel
import simple.text.dropbox.R
import viewmodel.DropboxViewModel

class TextEditorActivity : AppCompatActivity() {

    /**
     * Read from the switch_reload pref in onCreate; when true, onPause saves and onResume reloads,
     * otherwise onBackPressed saves.
     */
    private var reopenOnRefocus: Boolean = false
    private lateinit var currentFile: File
    /**
     * Baseline for change detection: the last text read from disk or written by saveNote(true).
     * Non-empty values always end with a newline.
     */
    private lateinit var fileContent: String
    /**
     * Requires the "RelFilePath" intent extra; the !! throws on first access if it is absent.
     */
    private val relFilePath: String by lazy { intent.getStringExtra("RelFilePath")!! }
    private var undoRedoHelper: UndoRedoHelper? = null
    private var backgroundColor: Int? = null
    private var actionMode: ActionMode? = null
    /**
     * URL of the link whose action mode is open, so repeated selection events inside the same link
     * don't restart it.
     */
    private var lastUrl: String? = null

    // Reads the current file; non-empty content always ends with a newline
    private fun readTextWithNewline(): String {
        // Example: "abc" becomes "abc\n", "abc\n" stays as is, and an empty file stays empty.
        var text = currentFile.readText()
        if (text.isEmpty()) {
            text = ""
        } else if (text.last() != '\n') {
            text += "\n"
        }
        return text
    }

    /**
     * Writes the editor text to the note when it differs from fileContent and returns true;
     * returns false when nothing changed or an exception was caught. With save = false the
     * baseline is left unchanged.
     */
    private fun saveNote(
        save: Boolean
    ): Boolean {
        try {
            val currentText = body.text.toString()
            if (currentText != fileContent) {
                // Test if the file from disk now has different content than our last save did
                if (currentFile.isFile && fileContent != readTextWithNewline()) {
                    // Tries up to 50 names, e.g. "a.txt.T~", "a.txt.T_1~" … "a.txt.T_49~" for tag
                    // T, taking the first for which getFile returns a non-null File that is not an
                    // existing file; if none qualifies, a random UUID suffix is used.
                    val conflictModifiedFile = (0 until 50).asSequence()
                        .map { "$relFilePath.${FileNaming.conflictTag()}${if (it == 0) "~" else "_" + it + "~"}" }
                        .firstOrNull {
                            val fm = noteRepository.storage().getFile(it)
                            fm != null && !fm.isFile
                        }
                        ?: (relFilePath + "." + FileNaming.conflictTag() + "_" + UUID.randomUUID() + "~")

                    // Write the content from disk to the 'conflictModifiedFile' file
                    noteRepository.storage().createNote(conflictModifiedFile, readTextWithNewline()) {
                        runOnUiThread { handleDropboxStatus(it) }
                    }
                    Analytics.logEvent("source_changed")
                    Toast.makeText(this, R.string.original_changed, Toast.LENGTH_LONG).show()
                }

                // Only an explicit save moves the baseline; the back-press save leaves it, as the
                // activity is being left.
                if (save)
                    fileContent = currentText

                noteRepository.storage().writeNote(relFilePath, currentText) {
                    runOnUiThread { handleDropboxStatus(it) }
                }
                return true
            }
        } catch (e: Throwable) {
            AppLog.error(e)
            Toast.makeText(this, "Exception: $e", Toast.LENGTH_LONG).show()
        }
        return false
    }

    private val noteRepository by viewModel<DropboxViewModel>()

    private fun openSearch() {
        // Falls back to -1 in the analytics bundle when the editor has no text object.
        Analytics.logEvent("search_in_note", bundleOf("length" to (body.text?.length ?: -1L)))
        // The full note text is handed to the view model before the dialog is shown, as the dialog
        // is created without arguments.
        noteRepository.setSearchText(binding.contentTextEditor.textBody.text.toString())
        // Open the search dialog
        SearchContentDialog()
            .show(supportFragmentManager, "search_content_df")
    }

    private fun showWordCount() {

        lifecycleScope.launch {

            val text = binding.contentTextEditor.textBody.text.toString()

            // Example for "a b\n c": nChar = 5 (newlines excluded), nCharNoSpaces = 3, nWords = 2
            // + 1 = 3, nLines = 2.
            val nChar = text.filter { it !in "\n\r" }.length
            val nCharNoSpaces = text.filter { it !in "\n\r " }.length
            // Words are split on single spaces only, with blank pieces skipped, so runs of spaces
            // don't add words; tabs do not separate words.
            val nWords = text.lines().sumBy { line ->
                line.trim().split(' ').count { it.isNotBlank() }
            }
            // lines() returns a trailing empty line after a final newline, so "a\n" counts as 2
            // lines.
            val nLines = text.lines().size

            Analytics.logEvent(
                "word_count", bundleOf(
                    "n_char" to nChar,
                    "n_char_no_sp" to nCharNoSpaces,
                    "n_words" to nWords,
                    "n_lines" to nLines
                )
            )

            MaterialAlertDialogBuilder(this@TextEditorActivity)
                .setTitle(R.string.word_count)
                .setMessage(getString(R.string.note_stats, nLines, nWords, nCharNoSpaces, nChar))
                .setNegativeButton(R.string.back, null)
                .show()
        }
    }

    private lateinit var binding: ActivityTextEditorBinding

    /**
     * Focuses first so the caret placed by setSelection is shown.
     */
    fun setCursorPosition(position: Int) {
        body.requestFocus()
        body.setSelection(position)
    }

    override fun onBackPressed() {
        // With reopenOnRefocus on, onPause performs the save instead, so this one is skipped.
        if (!reopenOnRefocus)
            saveNote(false) // Doesn't matter whether changed or not as we're leaving anyway
        super.onBackPressed()
    }

    /**
     * Shortcut for the editor view; valid only after binding is assigned in onCreate.
     */
    private val body
        get() = binding.contentTextEditor.textBody


    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTextEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        // The !! requires storage to return a File for the path; currentFile must be set before
        // readTextWithNewline runs on the next line.
        currentFile = noteRepository.storage().getFile(relFilePath)!!
        fileContent = readTextWithNewline()
        binding.contentTextEditor.textTitle.text = currentFile.name
        body.setText(fileContent)

        reopenOnRefocus = Prefs.getBoolean("switch_reload")

        if (Prefs.getBoolean("disable_suggestion")) {
            // The password variation flags are combined with NO_SUGGESTIONS to stop keyboard
            // predictions; setSingleLine(false) keeps the field multi-line after the input type
            // changes.
            body.inputType = body.inputType or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            body.setSingleLine(false)
        }
        if (Prefs.getBoolean("undo_redo"))
            undoRedoHelper = UndoRedoHelper(body)
        if (Prefs.getBoolean("retain_unordered_list")) {
            // The lambda tells the list helper whether undo/redo is currently restoring text, and
            // reports false when no undo helper exists.
            UnorderedListHelper(body) {
                undoRedoHelper?.isRestoring() ?: false
            }
        }
        // Example: show_url and show_email both on give WEB_URLS or EMAIL_ADDRESSES; both off give
        // 0, and no link handling is installed.
        val mask = (when (Prefs.getBoolean("show_url")) {
            true -> Linkify.WEB_URLS
            else -> 0
        }) or when (Prefs.getBoolean("show_email")) {
            true -> Linkify.EMAIL_ADDRESSES
            else -> 0
        }
        if (mask != 0) {
            // Taps don't follow links; instead, the selection listener opens the link action mode.
            binding.contentTextEditor.textBody.linksClickable = false
            binding.contentTextEditor.textBody.autoLinkMask = mask
            Linkify.addLinks(binding.contentTextEditor.textBody, mask)
            // Linkify.addLinks marks only the current text, so the watcher re-marks after every
            // edit.
            binding.contentTextEditor.textBody.addTextChangedListener(LinkifyWatcher(mask))
            binding.contentTextEditor.textBody.setOnSelectionChangedListener { selStart, selEnd ->
                handleSelectionChanged(selStart, selEnd)
            }
        }

        val showLineNumbers = Prefs.getBoolean("display_num")

        val bcTc = Prefs.getColors()
        // The color pref is split on "/" into background then text color; parseColor throws
        // IllegalArgumentException for a malformed value.
        val bcTcArr = bcTc.split("/".toRegex()).toTypedArray()
        backgroundColor = Color.parseColor(bcTcArr[0])
        binding.container.setBackgroundColor(backgroundColor!!)
        val textColor = Color.parseColor(bcTcArr[1])
        binding.contentTextEditor.textBody.setTextColor(textColor)
        binding.contentTextEditor.textTitle.setTextColor(textColor)
        binding.contentTextEditor.textBody.setNumTextColor(textColor)
        binding.contentTextEditor.textBody.setLinkTextColor(textColor)

        Prefs.getString("font_family")?.let { fontFamilyName ->
            var typeface: Typeface? = null
            // A font file that cannot be loaded is ignored and the default typeface is kept.
            try {
                typeface = Typeface.createFromFile(fontFamilyName)
            } catch (re: RuntimeException) {
            }
            typeface?.let {
                binding.contentTextEditor.textBody.typeface = it
                binding.contentTextEditor.textTitle.setTypeface(typeface, Typeface.BOLD)
            }
        }
        val font_size = Prefs.getInt("font_size").toFloat()
        binding.contentTextEditor.textBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size)
        // The title is set one sp larger than the body.
        binding.contentTextEditor.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size + 1)
        val hMargin = Prefs.getInt("horizontal_margin").toFloat()
        val start = if (showLineNumbers) {
            // With line numbers, the start padding scales with the number text size. Example: font
            // 16 sp, scaledDensity 2, hMargin 20 gives numTextSize 22 and start (2.0 + 0.8) × 22 =
            // 61 px.
            val numTextSize = (font_size * resources.displayMetrics.scaledDensity * 0.7f).toInt()
            body.setNumTextSize(numTextSize)
            ((2.0f + 1.6f * hMargin / 40) * numTextSize).toInt()
        } else {
            (hMargin * resources.displayMetrics.density + 0.5f).toInt()
        }
        binding.contentTextEditor.textBody.setPadding(
            start,
            binding.contentTextEditor.textBody.paddingTop,
            (hMargin * resources.displayMetrics.density + 0.5f).toInt(),
            binding.contentTextEditor.textBody.paddingBottom
        )

        // Swaps the focused and unfocused panels to follow the editor's focus.
        binding.contentTextEditor.textBody.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                binding.contentTextEditor.focusedPanel.visibility = View.VISIBLE
                binding.contentTextEditor.unfocusedPanel.visibility = View.GONE
            } else {
                binding.contentTextEditor.focusedPanel.visibility = View.GONE
                binding.contentTextEditor.unfocusedPanel.visibility = View.VISIBLE
            }
        }
        if (!fileContent.isBlank()) {
            // -1 means no cursorPosition extra was passed: the note opens unfocused with the
            // focused panel hidden; an empty or blank note is always focused.
            if (cursorPosition == -1) {
                binding.contentTextEditor.focusedPanel.visibility = View.GONE
            } else {
                body.setSelection(binding.contentTextEditor.textBody.selectionEnd)
                body.setSelection(cursorPosition)
                body.requestFocus()
            }
        } else {
            body.requestFocus()
        }

        Analytics.logEvent(
            "editor_on_create", bundleOf(
                "reopen_on_refocus" to reopenOnRefocus,
                "prediction" to !Prefs.getBoolean("disable_suggestion"),
                "undo_redo" to Prefs.getBoolean("undo_redo"),
                "web_clickable" to Prefs.getBoolean("show_url"),
                "email_clickable" to Prefs.getBoolean("show_email"),
                "line_numbers" to showLineNumbers,
                "font_family" to Prefs.getString("font_family"),
                "font_size" to Prefs.getInt("font_size"),
                "h_padding" to Prefs.getInt("horizontal_margin")
            )
        )
    }

    /**
     * Cursor offset from the "cursorPosition" intent extra, or -1 when absent.
     */
    private val cursorPosition: Int by lazy {
        intent.getIntExtra("cursorPosition", -1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.text_edit_menu, menu)
        // Undo/redo items appear only when the undo_redo pref is set, the same pref that makes
        // onCreate build undoRedoHelper.
        val showUndoRedo = Prefs.getBoolean("undo_redo")
        menu.findItem(R.id.undo).isVisible = showUndoRedo
        menu.findItem(R.id.redo).isVisible = showUndoRedo
        return true
    }

    override fun onDestroy() {
        // Detaches the selection listener, which captures this activity.
        binding.contentTextEditor.textBody.setOnSelectionChangedListener(null)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.undo -> undoRedoHelper!!.undo()
            R.id.redo -> undoRedoHelper!!.redo()
            R.id.cancel -> confirmDiscard()
            R.id.share -> showShareDialog()
            R.id.delete_note -> confirmDelete()
            R.id.search_text -> openSearch()
            R.id.word_count -> showWordCount()
            // The toast shows only when saveNote actually wrote, i.e. the text had changed and no
            // exception was caught.
            R.id.save_now -> if (saveNote(true))
                Toast.makeText(this, getString(R.string.note_saved), Toast.LENGTH_SHORT).show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun deleteNote(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {

        // Deletion status arrives through the callback, posted to the UI thread; finish() runs
        // right after the call, without waiting for that status.
        noteRepository.storage().deleteNote(relFilePath) {
            runOnUiThread { handleDropboxStatus(it) }
        }

        // Close the editor after deleting
        finish()
    }

    private fun confirmDelete() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.delete_note)
            .setMessage(currentFile.name)
            .setPositiveButton(R.string.delete) { dialog, which -> deleteNote(dialog, which) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Saving with save = true moves the baseline, so the reload check in onResume compares against
     * what was just written.
     */
    override fun onPause() {
        if (reopenOnRefocus)
            if (saveNote(true))
                Toast.makeText(this, getString(R.string.note_saved), Toast.LENGTH_SHORT).show()
        super.onPause()
    }

    override fun onResume() {
        // Reloads from disk only when the editor holds no unsaved edits (text equals the baseline)
        // and the disk text differs from it, replacing both baseline and editor text.
        if (currentFile.isFile && reopenOnRefocus) {
            val fcr = readTextWithNewline()
            val bdy = body.text.toString()
            // Don't interfere if user is currently editing
            if (bdy == fileContent) {
                if (fileContent != fcr) {
                    fileContent = fcr
                    body.setText(fcr)
                }
            }
        }
        super.onResume()
    }

    private fun shareAsText(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        // Text longer than 65535 characters is refused with a toast instead of being put into the
        // share intent.
        if (body.text.toString().length > 65535) {
            Analytics.logEvent("share_note", bundleOf("mode" to "as_text_too_big"))
            Toast.makeText(this, R.string.to_large_to_share, Toast.LENGTH_SHORT).show()

        } else {
            Analytics.logEvent("share_note", bundleOf("mode" to "as_text"))
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, body.text.toString())
                type = "text/plain"
            }
            startActivity(shareIntent)
        }
    }

    private fun shareAsFile(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        Analytics.logEvent("share_note", bundleOf("mode" to "as_file"))

        // Writes the current editor text, saved or not, into the share directory under the note's
        // name, replacing any earlier copy there.
        val shareDir = noteRepository.storage().shareDir()
        val fileToShare = File(shareDir, currentFile.name)
        AppLog.debug("Shared file URI ${fileToShare.toURI()}")
        fileToShare.writeText(body.text.toString())

        // FileProvider only returns a URI for files under paths configured for this authority; the
        // read-permission flag lets the receiving app open it.
        val contentUri =
            FileProvider.getUriForFile(this, "simple.text.dropbox.authority", fileToShare)

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "*/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(shareIntent, null))
    }

    private fun showShareDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.share_note)
            .setMessage(currentFile.name)
            .setPositiveButton(R.string.share_as_text) { dialog, which -> shareAsText(dialog, which) }
            .setNeutralButton(R.string.share_as_file) { dialog, which -> shareAsFile(dialog, which) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun confirmDiscard() {
        // No dialog only when neither the editor nor the disk differs from the baseline.
        if (body.text.toString() == fileContent && readTextWithNewline() == fileContent) {
            Toast.makeText(this, R.string.no_changes, Toast.LENGTH_SHORT).show()
        } else {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.discard_changes)
                .setMessage(R.string.discard_changes_msg)
                .setPositiveButton(R.string.discard) { dialog, which -> discardChanges(dialog, which) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun discardChanges(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        // Resets the editor to the last loaded or saved text.
        body.setText(fileContent)
        saveNote(true)
    }

    /**
     * Opens a link action mode when the selection overlaps a URLSpan, or closes it when it
     * doesn't; only the first span found is used.
     */
    private fun handleSelectionChanged(selStart: Int, selEnd: Int) {
        var linkPresent = false
        val arrayOf = binding.contentTextEditor.textBody.text?.getSpans(selStart, selEnd, URLSpan::class.java)
        if (arrayOf != null && arrayOf.isNotEmpty()) {
            val url = arrayOf[0].url
            // Same link as the open action mode: keep it as is.
            if (url == lastUrl)
                return
            linkPresent = true
            lastUrl = url
            val isMail = url.startsWith("mailto:")
            // The callback captures url and isMail, so each action mode acts on the link found
            // when it was started.
            actionMode = startSupportActionMode(object : ActionMode.Callback {
                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                    when (item?.itemId) {
                        R.id.action_link_copy -> {
                            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

                            // Email links are copied as plain text without the "mailto:" prefix;
                            // other links as a raw URI.
                            val clip = if (isMail) ClipData.newPlainText(
                                "from SimpleText",
                                url.removePrefix("mailto:")
                            )
                            else ClipData.newRawUri(
                                "from SimpleText", Uri.parse(url)
                            )
                            clipboard.setPrimaryClip(clip)
                            Toast.makeText(
                                this@TextEditorActivity, if (isMail)
                                    R.string.email_copied_to_clipboard
                                else
                                    R.string.link_copied_to_clipboard, Toast.LENGTH_SHORT
                            ).show()
                        }
                        R.id.action_link_open -> {
                            openUrl(url)
                        }
                        R.id.action_link_share -> {
                            val sendIntent = Intent().apply {
                                action = Intent.ACTION_SEND
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, url.removePrefix("mailto:"))
                            }
                            startActivity(sendIntent)
                        }
                        else -> return false
                    }
                    return true
                }

                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    menuInflater.inflate(R.menu.menu_link_action, menu)
                    menu?.findItem(R.id.action_link_open)?.setIcon(
                        if (isMail)
                            R.drawable.ic_outline_email_24
                        else
                            R.drawable.ic_outline_preview_24
                    )
                    menu?.findItem(android.R.id.home)?.setIcon(R.drawable.ic_outline_email_24)
                    return true
                }

                // Clearing lastUrl lets the same link open the action mode again after it has been
                // closed.
                override fun onDestroyActionMode(mode: ActionMode?) {
                    actionMode = null
                    lastUrl = null
                }

                // Returning false reports that the menu was not changed after creation.
                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return false
                }
            })?.apply {
                setTitle(if (isMail) R.string.email else R.string.link)
                subtitle = url.removePrefix("mailto:")

                actionBar?.apply {
                    setIcon(R.drawable.ic_baseline_content_copy_24)
                }
            }

        }
        // Runs only when no span was found; the early return above leaves an open action mode in
        // place.
        if (!linkPresent) {
            actionMode?.finish()
        }
    }

    private fun openUrl(url: String) {
        // mailto links go to an email composer with the address in EXTRA_EMAIL; anything else is
        // opened with ACTION_VIEW. Either way, a missing handler app produces a toast and an
        // analytics event.
        when (url.startsWith("mailto:")) {
            true -> try {
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(url.substringAfter("mailto:")))
                }
                startActivity(emailIntent)
                Analytics.logEvent(
                    "open_mail_link", bundleOf(
                        "open_mail_link" to true,
                        "open_mail_link_no_client" to false
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.no_mail_app_configured), Toast.LENGTH_LONG)
                    .show()
                Analytics.logEvent(
                    "open_mail_link", bundleOf(
                        "open_mail_link" to true,
                        "open_mail_link_no_client" to true
                    )
                )
            }
            else -> try {
                // substringAfter returns the whole string when "mailto:" is absent, so a normal
                // URL is parsed unchanged.
                val uri = Uri.parse(url.substringAfter("mailto:"))
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                Analytics.logEvent(
                    "open_other_link", bundleOf(
                        "open_other_link" to true,
                        "open_other_link_no_client" to false
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.no_url_app_configured), Toast.LENGTH_LONG)
                    .show()
                Analytics.logEvent(
                    "open_other_link", bundleOf(
                        "open_other_link" to true,
                        "open_other_link_no_client" to true
                    )
                )
            }
        }
    }

    /**
     * Adds a toast for a missing Dropbox connection, then passes every status to ErrorHandler with
     * a lambda that can start authentication.
     */
    private fun handleDropboxStatus(status: DropboxStatus) {
        if (status == DropboxStatus.NO_DBX_CONNECTION)
            Toast.makeText(this, R.string.dropbox_not_connected, Toast.LENGTH_LONG).show()

        ErrorHandler.handle(
            this@TextEditorActivity,
            status,
            false
        ) { noteRepository.auth().authenticate(this@TextEditorActivity) }
    }

    // Re-applies the link detection after every edit
    class LinkifyWatcher(private val lkMask: Int) : TextWatcher {

        /**
         * Runs over the whole Editable after each change, so newly typed links get spans without
         * reopening the note.
         */
        override fun afterTextChanged(s: Editable) {
            Linkify.addLinks(s, lkMask)
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {

        }
    }
}
