/*
 * Opens one note, named by a relative path in the launching intent, in an editable text view and
 * writes edits back through the view model's file operations. onCreate resolves and reads the file
 * and keeps the text read in fileContent as the saved baseline. It then sets up the editor from
 * AppPreferences: suggestions, undo/redo, list continuation, links, theme colours, font, padding
 * and line numbers. Every save path goes through saveNote: the save menu item, back navigation,
 * pause and reload. saveNote compares the editor with the baseline and, if the disk no longer
 * matches that baseline, first copies the disk text to a backup name. Selecting inside a linkified
 * URL or mail address starts a contextual action mode to open, copy or share it.
 */
package eu.eltator.simpletext.dropbox.ui.activities.editor

import databinding.ActivityTextEditorBinding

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
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.editor.MyEditText

import java.io.File
import java.util.UUID

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import app.sync.SyncStatus
import messages.ResultMessages
import logging.AppLog
import search.SearchFragment
import app.notes.FileOperations
import settings.AnalyticsTracker
import settings.AppPreferences
import settings.FileUtils
import viewmodel.FileViewModel
import watchers.UndoRedoHelper
import watchers.UnorderedListWatcher

/**
 * Activity to view, edit and modify the given File.
 */
class TextEditorActivity : AppCompatActivity()
{
    /**
     * Required extra: the !! throws on first access, which is in onCreate, when the launching
     * intent has no "RelFilePath" string.
     */
    private val fileRelPath: String by lazy { intent.getStringExtra("RelFilePath")!! }
    /**
     * -1 means no position was passed; onCreate then opens a non-blank note with the editing
     * toolbar hidden instead of placing the cursor.
     */
    private val cursorPosition: Int by lazy { intent.getIntExtra("cursorPosition", -1) }
    private val fileViewModel: FileViewModel by viewModel()

    /**
     * Baseline: the text last read from disk or saved with updateContent true. Editor text that
     * differs from it counts as unsaved. Because it is loaded through readFileFromDisk, it ends in
     * a line break unless the file is empty.
     */
    private lateinit var fileContent: String
    private lateinit var currentFile: File
    private lateinit var binding: ActivityTextEditorBinding
    /**
     * Null unless the "undo_redo" preference was on at creation; the undo and redo menu items are
     * shown only when that same preference is on.
     */
    private var undoRedoHelper: UndoRedoHelper? = null
    private var actionMode: ActionMode? = null
    /**
     * URL the current link action mode was started for, so further selection changes inside the
     * same link do not restart the mode; cleared when the mode is destroyed.
     */
    private var lastUrl: String? = null
    /**
     * When true, saving happens in onPause and disk changes are pulled in onResume; back
     * navigation then skips its own save because onPause runs as the activity finishes.
     */
    private var reloadOnResume: Boolean = false
    private var backgroundColor: Int? = null

    private fun getEditorView(): MyEditText {
        return binding.contentScrollingLayout.textBody
    }

    private fun getTitleView(): TextView {
        return binding.contentScrollingLayout.textTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTextEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set support ActionBar
        setSupportActionBar(binding.toolBar)
        binding.toolBar.setNavigationOnClickListener(this::onNavigationClick)

        // Back saves with updateContent false, so the baseline stays as it was, because the
        // activity finishes right after.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed()
            {
                if (!reloadOnResume)
                    saveNote(false)
                finish()
            }
        })

        // currentFile must be set before readFileFromDisk, which reads it; a file holding "abc" is
        // shown as "abc\n".
        currentFile = fileViewModel.fileOperations.resolveFile(fileRelPath)
        fileContent = readFileFromDisk()
        getTitleView().text = currentFile.name
        getEditorView().setText(fileContent)

        reloadOnResume = AppPreferences.getBoolean("switch_reload")
        // No-suggestions and the visible-password variation are ORed into the existing type;
        // setSingleLine(false) afterwards keeps the view multi-line after the type change.
        if (AppPreferences.getBoolean("disable_suggestion")) {
            getEditorView().inputType = getEditorView().inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            getEditorView().setSingleLine(false)
        }

        if (AppPreferences.getBoolean("undo_redo")) {
            // The helper is added as a listener before any list or link watcher, so it is
            // registered first.
            undoRedoHelper = UndoRedoHelper(getEditorView())
            getEditorView().addTextChangedListener(undoRedoHelper)
        }

        if (AppPreferences.getBoolean("retain_unordered_list")) {
            // The list watcher acts only while no undo or redo is being replayed; with no helper
            // the null != true check gives true, so it always acts.
            getEditorView().addTextChangedListener(UnorderedListWatcher({ undoRedoHelper?.isUndoRedoInProgress() != true }))
        }

        // Both preferences on give WEB_URLS or EMAIL_ADDRESSES; a mask of 0 skips linkification
        // and the selection listener entirely.
        var linkMask = 0
        if (AppPreferences.getBoolean("show_url")) linkMask = linkMask or Linkify.WEB_URLS
        if (AppPreferences.getBoolean("show_email")) linkMask = linkMask or Linkify.EMAIL_ADDRESSES

        if (linkMask != 0) {
            // Links are not clickable, so a tap places the cursor for editing; links are offered
            // instead through the action mode started on selection change.
            getEditorView().setLinksClickable(false)
            getEditorView().autoLinkMask = linkMask
            Linkify.addLinks(getEditorView(), linkMask)
            getEditorView().addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

                // Linkify runs again after every edit so link spans follow the typed text.
                override fun afterTextChanged(s: Editable) {
                    Linkify.addLinks(s, linkMask)
                }
            })
            // Registered only when links are shown; onDestroy removes it.
            getEditorView().setOnSelectionChangedListener { selStart, selEnd ->
                updateLinkActionMode(selStart, selEnd)
            }
        }

        val showNumbers = AppPreferences.getBoolean("display_num")
        // selectedTheme is split on "/" into background (index 0) and text colour (index 1); a
        // value without "/" makes theme[1] throw, and parseColor throws on text it cannot parse.
        val theme = AppPreferences.selectedTheme.split("/".toRegex()).toTypedArray()
        backgroundColor = Color.parseColor(theme[0])
        binding.scheming.setBackgroundColor(backgroundColor!!)
        getEditorView().setTextColor(Color.parseColor(theme[1]))
        getTitleView().setTextColor(Color.parseColor(theme[1]))
        getEditorView().setNumTextColor(Color.parseColor(theme[1]))
        getEditorView().setLinkTextColor(Color.parseColor(theme[1]))

        // A font path that cannot be loaded leaves the default typeface; when loading succeeds,
        // the title uses the same face in bold.
        AppPreferences.getString("font_family")?.let { fontPath ->
            var typeface: Typeface? = null
            try {
                typeface = Typeface.createFromFile(fontPath)
            } catch (e: RuntimeException) {
                // ignore
            }
            if (typeface != null) {
                getEditorView().setTypeface(typeface)
                getTitleView().setTypeface(typeface, Typeface.BOLD)
            }
        }
        // The title is one sp larger than the body, e.g. 16 sp body gives 17 sp title.
        val fontSize = AppPreferences.getInt("font_size")
        getEditorView().setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
        getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 1.0f)

        val horizontalMargin = AppPreferences.getInt("horizontal_margin")
        val density = resources.displayMetrics.density
        // The margin preference is in dp; the 0.5 rounds to the nearest pixel.
        val padding = (horizontalMargin * density + 0.5f).toInt()
        getEditorView().setLineNumbersEnabled(showNumbers)
        var leftPadding = padding
        if (showNumbers) {
            // Line numbers are drawn at 70% of the text size.
            val sizeNum = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                fontSize * 0.7f,
                resources.displayMetrics
            ).toInt()
            getEditorView().setNumTextSize(sizeNum)
            // leave room for the line numbers on the left
            leftPadding = (sizeNum * (horizontalMargin * 1.6f / 40 + 2.0f)).toInt()
        }
        // Only the left side widens for line numbers; the right keeps the plain margin. Example at
        // density 1 and font scale 1: font size 20 gives sizeNum 14, and margin 10 gives padding
        // 10 and leftPadding 14 × (0.4 + 2.0) = 33 px.
        getEditorView().setPadding(leftPadding, getEditorView().paddingTop, padding, getEditorView().paddingBottom)

        getEditorView().setOnFocusChangeListener { _, hasFocus -> onEditFocusChanged(hasFocus) }
        // A blank note gets focus at once for typing; a non-blank note without a position opens
        // with the toolbar hidden, and with a position it gets the cursor there and focus.
        if (!fileContent.isBlank()) {
            if (cursorPosition == -1) {
                binding.contentScrollingLayout.toolbar.visibility = View.GONE
            } else {
                getEditorView().setSelection(getEditorView().selectionEnd)
                getEditorView().setSelection(cursorPosition)
                getEditorView().requestFocus()
            }
        } else {
            getEditorView().requestFocus()
        }

        // Logs the settings in effect at creation; font_family may be null when no font was
        // chosen.
        AnalyticsTracker.logEvent("editor_on_create", Bundle().apply {
            putBoolean("reopen_on_refocus", reloadOnResume)
            putBoolean("prediction", !AppPreferences.getBoolean("disable_suggestion"))
            putBoolean("undo_redo", AppPreferences.getBoolean("undo_redo"))
            putBoolean("web_clickable", AppPreferences.getBoolean("show_url"))
            putBoolean("email_clickable", AppPreferences.getBoolean("show_email"))
            putBoolean("line_numbers", showNumbers)
            putString("font_family", AppPreferences.getString("font_family"))
            putInt("font_size", AppPreferences.getInt("font_size"))
            putInt("h_padding", AppPreferences.getInt("horizontal_margin"))
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        // Uses the same preference that decided whether onCreate built undoRedoHelper.
        val hasUndoRedo = AppPreferences.getBoolean("undo_redo")
        menu.findItem(R.id.action_undo).isVisible = hasUndoRedo
        menu.findItem(R.id.action_redo).isVisible = hasUndoRedo
        return true
    }


    /**
     * Removes the selection listener so it no longer calls back into this activity after
     * destruction.
     */
    override fun onDestroy() {
        // reset listeners
        getEditorView().setOnSelectionChangedListener(null)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                // saveNote(true) moves the baseline; the toast shows only when something was
                // written, i.e. the editor differed from the baseline.
                if (saveNote(true))
                    Toast.makeText(this, getString(R.string.file_saved), Toast.LENGTH_SHORT).show()
            }
            R.id.action_reload -> confirmReload()
            R.id.action_search -> showSearch()
            R.id.action_statistics -> showWordCount()
            R.id.action_share -> showShareDialog()
            R.id.action_delete -> showDeleteDialog()
            R.id.action_undo -> undoRedoHelper!!.undo()
            R.id.action_redo -> undoRedoHelper!!.redo()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        // In reload mode, leaving the screen saves and moves the baseline, so the onResume check
        // compares against what was just written.
        if (reloadOnResume && saveNote(true))
            Toast.makeText(this, getString(R.string.file_saved), Toast.LENGTH_SHORT).show()
        super.onPause()
    }

    override fun onResume() {
        // The disk text replaces the editor only when there are no unsaved edits and the disk
        // differs from the normalised baseline; baseline "a" against disk "a\n" counts as equal,
        // so nothing reloads. A missing file is skipped.
        if (currentFile.isFile && reloadOnResume) {
            val diskContent = readFileFromDisk()
            if (getEditorView().text.toString() == fileContent && withFinalLineBreak(fileContent) != diskContent) {
                fileContent = diskContent
                getEditorView().setText(diskContent)
            }
        }
        super.onResume()
    }

    private fun confirmReload() {
        // Asks only when a reload would change something, meaning unsaved edits or a disk copy
        // that differs from the baseline; otherwise it just reports that no reload is needed.
        if (getEditorView().text.toString() != fileContent || readFileFromDisk() != withFinalLineBreak(fileContent)) {
            MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.warning_will_reload)
                    .setMessage(R.string.ask_reload)
                    .setPositiveButton(R.string.btn_reload) { _, _ -> reloadFileContent() }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        } else {
            Toast.makeText(this, R.string.no_need_reload, Toast.LENGTH_SHORT).show()
        }
    }

    private fun reloadFileContent() {
        // Takes the disk text, when the note is still there, as the new baseline and puts it into
        // the editor.
        if (currentFile.isFile) fileContent = readFileFromDisk()
        getEditorView().setText(fileContent)
        saveNote(true)
    }

    private fun showSearch() {
        // Logs the text length, or -1 when the editor has no text.
        AnalyticsTracker.logEvent("search_in_note", bundleOf("length" to (getEditorView().text?.length ?: -1L)))
        // The search fragment gets the text through the shared view model rather than fragment
        // arguments.
        fileViewModel.setSearchText(getEditorView().text.toString())
        val searchDialogFragment = SearchFragment()
        searchDialogFragment.show(supportFragmentManager, "search_content_df")
    }

    private fun showDeleteDialog() {
        MaterialAlertDialogBuilder(this)
                .setTitle(R.string.delete_this_notes)
                .setMessage(currentFile.name)
                .setPositiveButton(R.string.delete) { _, _ -> deleteFileAndFinish() }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun deleteFileAndFinish() {
        // Errors from the delete are reported later through the callback, switched onto the UI
        // thread; the returned result is shown right away.
        val result = fileViewModel.fileOperations.deleteFile(fileRelPath) {
            runOnUiThread { showFileError(it) }
        }
        ResultMessages.showFileResult(this, result)
        // The unsaved text goes with the note: onPause must not write it back.
        fileContent = getEditorView().text.toString()
        finish()
    }

    /**
     * Example: "ab c\n\nd" gives nChar 5, nCharNoSpace 4, nWords 3 (2 + 0 + 1) and nLines 3. Only
     * spaces separate words, so tabs do not split them, and a trailing line break counts one more
     * empty line.
     */
    private fun showWordCount() {
        lifecycleScope.launch {
            val text: CharSequence = getEditorView().text.toString()
            val nChar = text.count { it !in "\n\r" }
            val nCharNoSpace = text.count { it !in "\n\r " }
            var nWords = 0
            for (line in text.lineSequence()) {
                nWords += line.trim().split(' ').count { !it.isBlank() }
            }
            val nLines = text.lineSequence().count()
            AnalyticsTracker.logEvent(
                    "word_count",
                    bundleOf(
                            "n_char" to nChar,
                            "n_char_no_sp" to nCharNoSpace,
                            "n_words" to nWords,
                            "n_lines" to nLines
                    )
            )
            MaterialAlertDialogBuilder(this@TextEditorActivity)
                    .setTitle(R.string.word_count_title)
                    .setMessage(getString(R.string.word_count_summary, nLines, nWords, nCharNoSpace, nChar))
                    .setNegativeButton(R.string.ok, null)
                    .show()
        }
    }

    private fun showShareDialog() {
        MaterialAlertDialogBuilder(this@TextEditorActivity)
                .setTitle(R.string.share_type)
                .setMessage(currentFile.name)
                .setPositiveButton(R.string.as_text, this::shareAsText)
                .setNeutralButton(R.string.as_file, this::shareAsFile)
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun shareAsText(dialog: DialogInterface, which: Int) {
        // Text longer than this is refused as an intent extra, leaving sharing as a file. dialog
        // and which are unused and exist only to match the dialog listener signature.
        if (getEditorView().text.toString().length > 65535) {
            AnalyticsTracker.logEvent("share_note", bundleOf("mode" to "as_text_too_big"))
            Toast.makeText(this@TextEditorActivity, R.string.file_too_big, Toast.LENGTH_SHORT).show()
            return
        }
        AnalyticsTracker.logEvent("share_note", bundleOf("mode" to "as_text"))

        val output = Intent()
        output.action = Intent.ACTION_SEND
        output.putExtra(Intent.EXTRA_TEXT, getEditorView().text.toString())
        output.type = "text/plain"
        startActivity(output)
    }

    private fun shareAsFile(dialog: DialogInterface, which: Int) {
        AnalyticsTracker.logEvent("share_note", bundleOf("mode" to "as_file"))
        // Writes the current editor text, including unsaved edits, to a file with the note's name
        // in the share directory, overwriting any earlier share of the same name.
        val tmpFile = File(fileViewModel.fileOperations.getShareDir(), currentFile.name)
        AppLog.debug("Shared file URI ${tmpFile.toURI()}")
        tmpFile.writeText(getEditorView().text.toString())

        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        val contentUri = FileProvider.getUriForFile(
                this@TextEditorActivity,
                "simple.text.dropbox.authority",
                tmpFile
        )
        val target = Intent(Intent.ACTION_SEND)
        target.type = "*/*"
        target.putExtra(Intent.EXTRA_STREAM, contentUri)
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A chooser with no title; the read grant lets the receiving app open the content URI.
        startActivity(Intent.createChooser(target, null))
    }

    /**
     * Returns true only when the editor differed from the baseline and a write was started; no
     * change, or any exception (logged and shown as a toast), gives false. updateFile and
     * createFile report their errors later through callbacks.
     */
    private fun saveNote(updateContent: Boolean): Boolean {
        try {
            val currentContent = getEditorView().text.toString()
            if (currentContent != fileContent) {
                // the file changed on disk since it was loaded: keep that version as a backup
                if (currentFile.isFile && withFinalLineBreak(fileContent) != readFileFromDisk()) {
                    // Tries up to 50 backup names in order, path.suffix~ then path.suffix_1~ up to
                    // path.suffix_49~, and takes the first one with no existing file; if all are
                    // taken, a random UUID name is used.
                    val prev = (0 until 50).asSequence()
                        .map { "${fileRelPath}.${FileUtils.suffix()}${if (it == 0) "~" else "_$it~"}" }
                        .find { equivName -> fileViewModel.fileOperations.resolveFile(equivName).isFile == false }
                    fileViewModel.fileOperations.createFile(
                            prev ?: "${fileRelPath}.${FileUtils.suffix()}_${UUID.randomUUID()}~",
                            readFileFromDisk()
                    ) {
                        runOnUiThread { showFileError(it) }
                    }
                    AnalyticsTracker.logEvent("source_changed")
                    Toast.makeText(this, R.string.safe_prev_version, Toast.LENGTH_LONG).show()
                }
                // With false, used by back navigation, the baseline keeps the old text while the
                // new text is still written.
                if (updateContent) {
                    fileContent = currentContent
                }
                fileViewModel.fileOperations.updateFile(fileRelPath, currentContent) {
                    runOnUiThread { showFileError(it) }
                }
                return true
            }
        } catch (ex: Throwable) {
            AppLog.error(ex)
            Toast.makeText(this, "Exception: $ex", Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Reads the whole file; File.readText throws if the file is missing, which saveNote catches.
     */
    private fun readFileFromDisk(): String = withFinalLineBreak(currentFile.readText())

    private fun withFinalLineBreak(text: String): String {
        var ret = text
        // A file without a final newline gets one, so "abc" is read as "abc\n". An empty file
        // stays empty. fileContent, as saved, is compared with the disk through this same normalisation.
        if (ret.isEmpty()) {
            ret = ""
        } else if (ret.last() != '\n') {
            ret += "\n"
        }
        return ret
    }

    private fun showFileError(error: SyncStatus) {
        // A missing connection gets its own toast before the general sync message; the callback
        // handed to showSyncResult starts the login flow.
        if (error == SyncStatus.NO_DBX_CONNECTION) {
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show()
        }
        ResultMessages.showSyncResult(this, error, false) {
            fileViewModel.authManager.startLogin(this)
        }
    }

    private fun onEditFocusChanged(hasFocus: Boolean) {
        // While the editor has focus the editing toolbar shows and the unfocused bar hides; losing
        // focus swaps them.
        if (hasFocus) {
            binding.contentScrollingLayout.toolbar.visibility = View.VISIBLE
            binding.contentScrollingLayout.unfocusedBar.visibility = View.GONE
        } else {
            binding.contentScrollingLayout.toolbar.visibility = View.GONE
            binding.contentScrollingLayout.unfocusedBar.visibility = View.VISIBLE
        }
    }

    private fun onNavigationClick(view: View)
    {
        // The navigation icon goes through the back dispatcher so the same save rules apply as for
        // the back key.
        onBackPressedDispatcher.onBackPressed()
    }

    fun moveCursor(pos: Int) {
        getEditorView().requestFocus()
        getEditorView().setSelection(pos)
    }

    private fun openUrl(url: String) {
        // For a mail link, content is the address after the prefix and is sent as EXTRA_EMAIL with
        // a bare "mailto:" data URI. Any other link has no such prefix, so substringAfter returns
        // the whole URL.
        val toMail = url.startsWith("mailto:")
        val content = url.substringAfter("mailto:")
        if (toMail) {
            try {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(content))
                }
                // No installed handler raises ActivityNotFoundException, which becomes a toast and
                // a logged "no client" event.
                startActivity(intent)
                AnalyticsTracker.logEvent(
                        "open_mail_link",
                        bundleOf("open_mail_link" to true, "open_mail_link_no_client" to false)
                )
            } catch (e: ActivityNotFoundException) {
                val text = getString(R.string.no_mail_activity_found)
                Toast.makeText(this, text, Toast.LENGTH_LONG).show()
                AnalyticsTracker.logEvent(
                        "open_mail_link",
                        bundleOf("open_mail_link" to true, "open_mail_link_no_client" to true)
                )
            }
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content))
                startActivity(intent)
                AnalyticsTracker.logEvent(
                        "open_other_link",
                        bundleOf("open_other_link" to true, "open_other_link_no_client" to false)
                )
            } catch (e: ActivityNotFoundException) {
                val text = getString(R.string.no_web_activity_found)
                Toast.makeText(this, text, Toast.LENGTH_LONG).show()
                AnalyticsTracker.logEvent(
                        "open_other_link",
                        bundleOf("open_other_link" to true, "open_other_link_no_client" to true)
                )
            }
        }
    }

    private fun updateLinkActionMode(selStart: Int, selEnd: Int) {
        // Takes the URL spans that overlap the selection and uses the first; a selection outside
        // any link finishes the mode, and onDestroyActionMode then clears lastUrl.
        val urls = getEditorView().text?.getSpans(selStart, selEnd, URLSpan::class.java)
        if (!urls.isNullOrEmpty()) {
            val url = urls[0].url
            if (url == lastUrl) {
                return
            }
            lastUrl = url
            val toMail = url.startsWith("mailto:")
            actionMode = startSupportActionMode(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu?): Boolean {
                    menuInflater.inflate(R.menu.web_link_context_menu, menu)
                    menu?.findItem(R.id.linkOpen)?.setIcon(
                            if (toMail) R.drawable.baseline_outgoing_mail_24
                            else R.drawable.baseline_open_in_browser_24
                    )
                    menu?.findItem(android.R.id.home)?.setIcon(R.drawable.baseline_outgoing_mail_24)
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Returning false tells the framework the menu was not changed.
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem?): Boolean {
                    when (item?.itemId) {
                        R.id.linkOpen -> openUrl(url)
                        R.id.linkCopy -> {
                            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                            // A mail address is copied as plain text without the prefix; any other
                            // link is copied as a raw URI.
                            val clip = if (toMail) ClipData.newPlainText(
                                    "from SimpleText",
                                    url.removePrefix("mailto:")
                            )
                            else ClipData.newRawUri("from SimpleText", Uri.parse(url))
                            clipboard.setPrimaryClip(clip)
                            val toastText = if (toMail) R.string.mail_copied else R.string.link_copied
                            Toast.makeText(this@TextEditorActivity, toastText, Toast.LENGTH_SHORT).show()
                        }
                        R.id.linkShare -> {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            // The mail prefix is stripped, so a mail link is shared as the bare
                            // address.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, url.removePrefix("mailto:"))
                            startActivity(shareIntent)
                        }
                        else -> return false
                    }
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    actionMode = null
                    lastUrl = null
                }
            })?.apply {
                // Applied only when an action mode was started, since startSupportActionMode can
                // return null.
                setTitle(if (toMail) R.string.create_mail else R.string.open_link)
                setSubtitle(url.removePrefix("mailto:"))
                actionBar?.setIcon(R.drawable.baseline_link_24)
            }
        } else {
            actionMode?.finish()
        }
    }
}
