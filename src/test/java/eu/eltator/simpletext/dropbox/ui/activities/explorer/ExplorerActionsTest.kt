/*
 * Drives MainActivity under Robolectric the way a person would, through its list rows, toolbar
 * menu, floating button, long-press popups and dialogs. After each action it checks the notes
 * folder on disk, the listed names, the latest toast and the editor intent. Each test writes its
 * files under the app's SimpleText folder before start(), because the explorer lists that folder
 * when it starts. Every helper that clicks something then idles the main looper, so that work the
 * click posted has run before the next assertion. stopKoin after each test clears the global Koin
 * context between tests.
 */
package eu.eltator.simpletext.dropbox.ui.activities.explorer

import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.shape.MaterialShapeDrawable
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.activities.editor.TextEditorActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.AppPreferences

/** The explorer's actions on notes and folders, tried on its screen as a person would. */
@RunWith(RobolectricTestRunner::class)
class ExplorerActionsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder is created at once, so the explorer has a root to list even in tests that seed
     * nothing; newFolderFromTheMenu relies on this and expects exactly one entry.
     */
    private val notes = File(app.filesDir, "SimpleText").apply { mkdirs() }
    private lateinit var activity: MainActivity

    @After
    fun tearDown() = stopKoin()

    /**
     * Creates missing parent folders, so a path such as "full/b.txt" also makes the folder "full".
     * The default text keeps the note non-empty.
     */
    private fun note(path: String, text: String = "x") =
        File(notes, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Runs whatever is queued on the main looper. Without it, a dialog or a list refresh posted by
     * a click may not have happened yet.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private val list get() = activity.findViewById<ListView>(R.id.listView)
    /**
     * Reads the adapter's File items in adapter order, so the assertions also check the explorer's
     * sort order.
     */
    private fun names() = (0 until list.count).map { (list.getItemAtPosition(it) as File).name }
    /**
     * Always the dialog opened last, so input(), ok() and pick() act on whichever dialog the
     * previous step showed.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun input() = dialog().findViewById<EditText>(R.id.input)!!
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /** The note that the editor was asked to open, if any. */
    private fun started() = shadowOf(activity).nextStartedActivity?.let {
        assertEquals(TextEditorActivity::class.java.name, it.component!!.className)
        it.getStringExtra("RelFilePath")
    }

    private fun ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun type(text: String) {
        input().setText(text)
        ok()
    }

    private fun menu(id: Int) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun tap(name: String) {
        // The row is found by its name. indexOf gives -1 for a name that is not listed.
        list.performItemClick(null, names().indexOf(name), 0)
        idle()
    }

    /** Long press on a row; for a note, then the popup's item [item]. */
    private fun longPress(name: String, item: Int? = null) {
        val position = names().indexOf(name)
        // Lays out the rows so that getChildAt(position) returns a real view. The long-click
        // listener is then called directly with that view, as a touch would.
        shadowOf(list).populateItems()
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(position), position, 0)
        idle()
        // A folder goes straight to its dialog, as the delete test shows, so there is no popup
        // item to pick.
        if (item == null) return
        val popup = shadowOf(app).latestPopupWindow.contentView as ListView
        // Picks the popup entry whose MenuItem id matches. first() throws if the popup has no such
        // item.
        popup.performItemClick(null, (0 until popup.count).first { (popup.getItemAtPosition(it) as MenuItem).itemId == item }, 0)
        idle()
    }

    private fun pick(spinnerId: Int, entry: String) {
        val spinner = dialog().findViewById<Spinner>(spinnerId)!!
        // Selects the spinner entry by its shown value. first() throws if that value is missing.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == entry })
        idle()
    }

    @Test
    fun newNoteFromThePlusButtonOpensTheEditor() {
        start()
        for ((typed, made) in listOf("todo" to "todo.txt", "list.md" to "list.md", "" to null)) {
            activity.findViewById<View>(R.id.fab).performClick()
            idle()
            // The hint is read before typing, while the new-note dialog is still the latest one.
            val name = made ?: input().hint.toString()
            type(typed)
            assertTrue(name, File(notes, name).isFile)
            assertEquals(name, started())
        }
        // The note made from the empty input carries the default name, which starts with "Note_"
        // and ends with ".txt".
        assertTrue(names().any { it.startsWith("Note_") && it.endsWith(".txt") })
    }

    @Test
    fun newFolderFromTheMenu() {
        start()
        menu(R.id.ic_explorer_new_folder)
        type("Work")
        assertTrue(File(notes, "Work").isDirectory)
        assertEquals(listOf("Work"), names())
    }

    @Test
    fun renameANote() {
        note("a.txt", "hello")
        start()
        longPress("a.txt", R.id.onMenuRename)
        // The rename dialog opens already filled with the current name.
        assertEquals("a.txt", input().text.toString())
        type("b.txt")
        assertEquals("hello", File(notes, "b.txt").readText())
        assertEquals(listOf("b.txt"), names())
    }

    @Test
    fun deleteANoteAndAFolderAfterTheConfirmDialog() {
        note("a.txt")
        note("full/b.txt")
        File(notes, "empty").mkdirs()
        start()
        longPress("a.txt", R.id.onMenuDelete)
        // Picking Delete alone removes nothing; only the confirm button does.
        assertTrue(File(notes, "a.txt").exists())
        ok()
        longPress("empty")
        ok()
        // Both "a.txt" and the empty folder are gone by now.
        assertEquals(listOf("full"), names())
        longPress("full")
        ok()
        // A folder that still holds a note is refused with a toast, and its contents stay on disk.
        assertEquals(app.getString(R.string.result_folder_not_empty), toast())
        assertTrue(File(notes, "full/b.txt").exists())
    }

    @Test
    fun moveANoteIntoAFolderAndAppendANoteToAnother() {
        note("a.txt", "A")
        note("b.txt", "B")
        note("docs/c.txt", "C")
        start()
        longPress("a.txt", R.id.onMenuMove)
        pick(R.id.folderSpinner, "docs")
        ok()
        assertEquals("A", File(notes, "docs/a.txt").readText())

        longPress("b.txt", R.id.onMenuMove)
        // Checking the append option makes the move join b.txt onto an existing note instead of
        // copying it as a file.
        dialog().findViewById<RadioButton>(R.id.appendCheckBox)!!.isChecked = true
        pick(R.id.folderSpinner, "docs")
        pick(R.id.fileSpinner, "c.txt")
        ok()
        // The result is the target's text, a blank line, then the moved text: "C" + "\n\n" + "B".
        assertEquals("C\n\nB", File(notes, "docs/c.txt").readText())
        // "b.txt" has left the top folder after the append.
        assertEquals(listOf("docs"), names())
    }

    @Test
    fun nightModeAndSortByDateFromTheMenu() {
        // Modification times of 1,000,000 ms and 2,000,000 ms make b.txt the newer note. Name
        // order lists a first, date order lists b first.
        note("a.txt").setLastModified(1_000_000)
        note("b.txt").setLastModified(2_000_000)
        start()
        assertEquals(listOf("a.txt", "b.txt"), names())
        menu(R.id.tg_show_date)
        assertTrue(AppPreferences.getBoolean("sort_by_date"))
        assertEquals(listOf("b.txt", "a.txt"), names())

        menu(R.id.tg_night_mode)
        assertTrue(AppPreferences.getBoolean("night_mode_on"))
        // The stored night theme is two colours joined by "/". The first colour is expected on the
        // app bar, the second on the path text.
        val (bar, path) = AppPreferences.getString("selected_night_theme")!!.split("/").map(Color::parseColor)
        assertEquals(bar, (activity.findViewById<View>(R.id.appBar).background as MaterialShapeDrawable).fillColor!!.defaultColor)
        assertEquals(path, activity.findViewById<TextView>(R.id.pathText).currentTextColor)
    }

    @Test
    fun aNoteOver200KbOpensOnlyOnTheSecondTap() {
        // 201 × 1024 = 205,824 bytes, just over 200 KB.
        note("big.txt", "x".repeat(201 * 1024))
        start()
        tap("big.txt")
        assertEquals(app.getString(R.string.confirm_open_large_file), toast())
        assertNull(started())
        tap("big.txt")
        assertEquals("big.txt", started())
    }

    @Test
    fun anEmptyOrClashingNameGivesItsMessageAndChangesNothing() {
        note("a.txt")
        note("b.txt")
        File(notes, "Work").mkdirs()
        start()
        // A snapshot of every file and folder, used to prove that each rejected action changed
        // nothing.
        val before = notes.walk().toSet()
        fun expect(message: Int) {
            assertEquals(app.getString(message), toast())
            assertEquals(before, notes.walk().toSet())
            assertNull(started())
        }
        menu(R.id.ic_explorer_new_folder)
        type("")
        expect(R.string.result_blank_name)
        menu(R.id.ic_explorer_new_folder)
        // "work" differs from the existing "Work" only in case, and gives its own
        // lowercase-conflict message.
        type("work")
        expect(R.string.result_name_conflict_lowercase)
        activity.findViewById<View>(R.id.fab).performClick()
        // "b" clashes with the existing "b.txt" because new notes gain ".txt", as the first test
        // shows.
        type("b")
        expect(R.string.result_name_conflict)
        longPress("a.txt", R.id.onMenuRename)
        type("")
        expect(R.string.result_blank_name)
        longPress("a.txt", R.id.onMenuRename)
        type("b.txt")
        expect(R.string.result_name_conflict)
    }
}
