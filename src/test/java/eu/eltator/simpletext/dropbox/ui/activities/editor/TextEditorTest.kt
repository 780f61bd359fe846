/*
 * Drives TextEditorActivity under Robolectric on a.txt in the notes folder. It checks saving,
 * reloading, outside changes, deletion, sharing, statistics, editing aids, links and find. open
 * sets the preference switches, writes the note and builds the activity as the explorer's intent
 * would, so every switch must be given to it. type, menu and clickDialog then act on that
 * activity, and menu and clickDialog drain the main looper. A test may call open again, which
 * replaces controller, so later helpers act on the newest activity.
 */
package eu.eltator.simpletext.dropbox.ui.activities.editor

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import eu.eltator.simpletext.dropbox.R
import java.io.File
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.AppPreferences

/** The editor and its find-in-note, tried on notes in the app's notes folder. */
@RunWith(RobolectricTestRunner::class)
class TextEditorTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notes = File(app.filesDir, "SimpleText")
    /**
     * Set by open; anything that reads activity before the first open throws.
     */
    private lateinit var controller: ActivityController<TextEditorActivity>
    /**
     * This is a getter, so after a second open it points to the newest activity.
     */
    private val activity get() = controller.get()
    private val body get() = activity.findViewById<EditText>(R.id.text_body)

    @After
    fun tearDown() {
        // Stopped so that the next test's application start finds no Koin running.
        stopKoin()
        // FileProvider keeps the first test's files folder for its authority, and each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** Opens a.txt holding [text] as the explorer does, the switches [on] set first. */
    private fun open(text: String, cursor: Int? = null, vararg on: Pair<String, Boolean>) {
        // The switches are written before the activity is built, since setup runs its creation at
        // once.
        on.forEach { (key, value) -> AppPreferences.putBoolean(key, value) }
        // The editor is expected to show this text with a newline appended, so "one" is loaded as
        // "one\n".
        File(notes, "a.txt").writeText(text)
        val intent = Intent(app, TextEditorActivity::class.java).putExtra("RelFilePath", "a.txt")
        // Without a cursor the extra is left out, and typing then lands at offset 0: "x" typed
        // into "one" gives "xone".
        cursor?.let { intent.putExtra("cursorPosition", it) }
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(TextEditorActivity::class.java, intent).setup()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Inserts one character at a time at the selection end. The selection moves past each inserted
     * character, so the text reads as if typed at the cursor.
     */
    private fun type(text: String) = text.forEach { body.text.insert(body.selectionEnd, it.toString()) }

    /**
     * Clicks the item as the options menu would, then runs the work the click posted.
     */
    private fun menu(id: Int) = shadowOf(activity).clickMenuItem(id).also { idle() }

    /**
     * Reads the message view of the most recent dialog, which is the one the last menu action
     * opened.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE.
     */
    private fun clickDialog(which: Int) = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(which).performClick().also { idle() }

    private fun note() = File(notes, "a.txt").readText()

    @Test
    fun opensTheNoteAtTheCursorWithTheLookOfTheSettings() {
        // Two colours separated by a slash: the first is expected as the background of
        // R.id.scheming, the second as the text colour.
        AppPreferences.putString("selected_normal_theme", "#112233/#445566")
        AppPreferences.putString("font_family", "/fonts/Mono.ttf")
        AppPreferences.putInt("font_size", 20)
        AppPreferences.putInt("horizontal_margin", 10)
        open("first line\nsecond", 6)
        assertEquals("a.txt", activity.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("first line\nsecond\n", body.text.toString())
        assertEquals(6, body.selectionStart)
        assertTrue(body.hasFocus())
        assertEquals(0xFF112233.toInt(), (activity.findViewById<View>(R.id.scheming).background as ColorDrawable).color)
        assertEquals(0xFF445566.toInt(), body.currentTextColor)
        assertEquals("Mono.ttf", shadowOf(body.typeface).fontDescription.familyName)
        // The size is in sp, so 20 becomes 20 × scaledDensity pixels.
        assertEquals(20f * app.resources.displayMetrics.scaledDensity, body.textSize)
        // The margin is in dp, rounded to the nearest pixel: 10 × density + 0.5, then truncated.
        assertEquals((10 * app.resources.displayMetrics.density + 0.5f).toInt(), body.paddingRight)
    }

    @Test
    fun saveWritesTheNoteAndHandsItToSyncAndBackSavesAndCloses() {
        AppPreferences.putBoolean("connected", true)
        // connected is on and the two switches are off. The save is then expected to leave a copy
        // of the note under FilesToSync.
        open("one", null, "switch_reload" to false, "sync_local_changes" to false)
        // The loaded "one\n" is 4 characters long, so typing at its end gives "one\ntwo".
        body.setSelection(body.length())
        type("two")
        menu(R.id.action_save)
        assertEquals("one\ntwo", note())
        assertEquals(app.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast())
        val pending = File(app.filesDir, "FilesToSync/a.txt")
        // Polls up to 50 times at 100 ms, about 5 s, because the file may appear after the save
        // returns.
        for (i in 0 until 50) if (!pending.exists()) Thread.sleep(100)
        assertTrue(pending.exists())
        type("!")
        // Back is expected to save the unsaved "!" before closing.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("one\ntwo!", note())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun outsideChangesAreShownOnReturnOrKeptAsACopyWhenSaving() {
        open("one", null, "switch_reload" to true)
        type("x")
        // With switch_reload on, pausing writes the typed text: "x" typed at 0 into "one\n" gives
        // "xone\n".
        controller.pause()
        assertEquals("xone\n", note())
        File(notes, "a.txt").writeText("changed outside")
        // On resume, the outside text is expected to replace the body.
        controller.resume()
        idle()
        assertEquals("changed outside\n", body.text.toString())

        AppPreferences.putBoolean("switch_reload", false)
        // A second activity opens on a fresh "mine", and the outside write below lands after it
        // has loaded.
        open("mine")
        File(notes, "a.txt").writeText("theirs")
        type("2")
        menu(R.id.action_save)
        // The edited text is expected to win on disk. The outside text is kept in a file whose
        // name starts with "a.txt." and ends with "~".
        assertEquals("2mine\n", note())
        val copy = notes.listFiles()!!.single { it.name.startsWith("a.txt.") && it.name.endsWith("~") }
        assertEquals("theirs\n", copy.readText())
        assertTrue(ShadowToast.showedToast(app.getString(R.string.safe_prev_version)))
    }

    @Test
    fun reloadBringsBackTheFileText() {
        open("kept")
        type("lost ")
        menu(R.id.action_reload)
        // Confirming the reload drops the typed "lost " and brings back the text on disk.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("kept\n", body.text.toString())
        // Changed outside, the disk text comes in, and no copy is made.
        File(notes, "a.txt").writeText("theirs")
        type("lost ")
        menu(R.id.action_reload)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("theirs\n", body.text.toString())
        // Only a.txt starts with that name, so the reload made no copy of the unsaved text.
        assertEquals(listOf("a.txt"), notes.list()!!.filter { it.startsWith("a.txt") })
    }

    @Test
    fun afterASaveReloadAndTheNextSaveSeeNoOutsideChange_untilTheDiskChanges() {
        open("one")
        body.setSelection(body.length())
        type("two")
        menu(R.id.action_save)
        // Right after a save, reload is expected to find nothing new on disk.
        menu(R.id.action_reload)
        assertEquals(app.getString(R.string.no_need_reload), ShadowToast.getTextOfLatestToast())
        type("!")
        menu(R.id.action_save)
        assertEquals("one\ntwo!", note())
        // The second save sees its own earlier write, not an outside change, so there is no copy
        // and no safe_prev_version toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.safe_prev_version)))
        assertEquals(listOf("a.txt"), notes.list()!!.filter { it.startsWith("a.txt") })

        // This is a real outside write, so the next save is expected to keep the previous version
        // again.
        File(notes, "a.txt").writeText("theirs")
        type("?")
        menu(R.id.action_save)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.safe_prev_version)))
    }

    @Test
    fun deleteWithUnsavedTextLeavesTheNoteDeleted() {
        // With switch_reload on, leaving the editor writes the note, as the test above shows. This
        // test checks that the note stays deleted after pause, stop and destroy.
        open("gone", null, "switch_reload" to true)
        type("unsaved ")
        menu(R.id.action_delete)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        controller.pause().stop().destroy()
        idle()
        assertFalse(File(notes, "a.txt").exists())
    }

    @Test
    fun deleteAsksThenDeletesAndCloses_andAMissingNoteGivesItsMessage() {
        open("gone")
        menu(R.id.action_delete)
        // The confirmation shows the note's name as its message.
        assertEquals("a.txt", dialogText())
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertFalse(File(notes, "a.txt").exists())
        assertTrue(activity.isFinishing)

        open("deleted elsewhere")
        // The file is removed behind the editor, so the delete finds no file.
        File(notes, "a.txt").delete()
        menu(R.id.action_delete)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.result_file_missing), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun statisticsCountAndShareOffersTextOrFile() {
        open("")
        type("one  two\nthree")
        menu(R.id.action_statistics)
        assertEquals(app.getString(R.string.word_count_summary, 2, 3, 11, 13), dialogText())

        menu(R.id.action_share)
        // BUTTON_POSITIVE shares the text itself.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val asText = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, asText.action)
        assertEquals("one  two\nthree", asText.getStringExtra(Intent.EXTRA_TEXT))
        menu(R.id.action_share)
        // BUTTON_NEUTRAL shares the note as a file. The started intent wraps a send intent whose
        // stream is a content URI under share/, backed by a copy written to filesDir/share.
        clickDialog(DialogInterface.BUTTON_NEUTRAL)
        val asFile = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("content://simple.text.dropbox.authority/share/a.txt"), asFile.getParcelableExtra(Intent.EXTRA_STREAM))
        assertEquals("one  two\nthree", File(app.filesDir, "share/a.txt").readText())
    }

    @Test
    fun undoRedoAndListContinuationWhenOn() {
        open("", null, "undo_redo" to true, "retain_unordered_list" to true)
        // Typed one character at a time, so undo is expected to take back only the last one, "a".
        type("- a")
        menu(R.id.action_undo)
        assertEquals("- ", body.text.toString())
        menu(R.id.action_redo)
        // After redo restores "a", a newline is expected to continue the list with a new "- "
        // item.
        type("\n")
        assertEquals("- a\n- ", body.text.toString())
    }

    @Test
    fun lineNumbersShowWhenOn() {
        for (on in listOf(true, false)) {
            open("one\ntwo", null, "display_num" to on)
            val canvas = Canvas()
            body.draw(canvas)
            val drawn = (0 until shadowOf(canvas).textHistoryCount).map { shadowOf(canvas).getDrawnTextEvent(it).text }
            assertEquals(on, drawn.contains("     2"))
        }
    }

    @Test
    @Config(qualifiers = "w820dp")
    fun linksOfferOpenCopyAndShare() {
        open("see https://example.com now\nmail a@b.co", null, "show_url" to true, "show_email" to true)
        // The web address is expected as typed, and the mail address with a mailto: prefix.
        val spans = body.text.getSpans(0, body.length(), android.text.style.URLSpan::class.java).map { it.url }
        assertEquals(listOf("https://example.com", "mailto:a@b.co"), spans)
        // "see " is 4 characters long, so offset 8 lies inside the URL, which spans 4 to 23.
        body.setSelection(8)
        idle()
        actionItem(R.id.linkOpen)!!.performClick()
        assertEquals(Uri.parse("https://example.com"), shadowOf(activity).nextStartedActivity.data)
        actionItem(R.id.linkCopy)!!.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The link is expected on the clipboard as a URI, not as plain text.
        assertEquals(Uri.parse("https://example.com"), clipboard.primaryClip!!.getItemAt(0).uri)
        actionItem(R.id.linkShare)!!.performClick()
        assertEquals("https://example.com", shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** An item of the link's action bar, the screen wide enough to show them all. */
    private fun actionItem(id: Int, v: View = activity.window.decorView): View? = when {
        v is ActionMenuItemView && v.itemData.itemId == id -> v
        // Searches depth-first, so the first match in child order wins.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { actionItem(id, v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun findListsTheHitLinesAndATapPutsTheCursorThere() {
        open("alpha\nbeta word\ngamma word")
        menu(R.id.action_search)
        // The find dialog is found by its fragment tag.
        val find = activity.supportFragmentManager.findFragmentByTag("search_content_df") as DialogFragment
        val toolbar = find.requireView().findViewById<Toolbar>(R.id.toolbar)
        val query = toolbar.menu.findItem(R.id.search_view).actionView as SearchView
        val hits = find.requireView().findViewById<ViewGroup>(R.id.results_container)
        // A blank query shows the whole text alone.
        query.setQuery(" ", false)
        assertEquals(1, hits.childCount)
        // The query is expected to match regardless of case, with one button for each line that
        // holds a hit.
        query.setQuery("WORD", false)
        assertEquals(listOf("beta word", "gamma word"), (0 until hits.childCount).map { (hits.getChildAt(it) as Button).text.toString() })
        hits.getChildAt(1).performClick()
        idle()
        // "alpha\n" and "beta word\n" take 16 characters, so "gamma word" spans 16 to 26. The
        // cursor lands at 26, where both the line and its hit "word" end.
        assertEquals(26, body.selectionStart)
        // The tap is also expected to close the find dialog.
        assertFalse(find.isAdded)
    }
}
