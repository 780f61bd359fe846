/*
 * Exercises the explorer's search view on a Work folder and three notes written before each test;
 * the word "milk" is in one note's name and in two notes' text. Each test sets the search
 * preferences first. openSearch() then starts MainActivity from the launch intent and expands the
 * search action. type() sets the query without submitting it, and waitFor() idles until the list
 * adapter holds the expected entries. Entries are compared as paths relative to the notes folder,
 * so a note in Work is told apart from one at the top.
 */
package eu.eltator.simpletext.dropbox.ui.activities.explorer

import android.content.DialogInterface
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.search.FileSearchAdapter
import eu.eltator.simpletext.dropbox.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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

/** The explorer's search, on notes made here: names, contents, hit lines, opening a hit, the toggles. */
@RunWith(RobolectricTestRunner::class)
class ExplorerSearchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notes = File(app.filesDir, "SimpleText")
    private lateinit var activity: MainActivity
    private lateinit var menu: Menu
    private val milk = setOf("milkshake.txt", "shopping.txt", "Work/todo.txt")
    private val list get() = activity.findViewById<ListView>(R.id.listView)

    @Before
    fun notes() {
        // Creating "Work" first also creates the notes folder, which the writes below need.
        File(notes, "Work").mkdirs()
        File(notes, "shopping.txt").writeText("first line\nbuy milk today\nend")
        File(notes, "Work/todo.txt").writeText("call Bob about milk")
        File(notes, "milkshake.txt").writeText("banana")
    }

    @After
    fun tearDown() = stopKoin()

    /** Starts the explorer as the launcher does and opens its search. */
    private fun openSearch() {
        // The package's launch intent, built from the manifest, so the explorer starts as it would
        // from the launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        idle()
        menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        menu.findItem(R.id.action_search).expandActionView()
        idle()
    }

    /**
     * Passing false leaves the query unsubmitted, so the search must start from the text change
     * alone.
     */
    private fun type(query: String) = (menu.findItem(R.id.action_search).actionView as SearchView).setQuery(query, false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The search runs on a background dispatcher: idles the main looper until [done] holds, for at most 10 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            // Fails with "timed out" once 10 s have passed. The sleep gives the search thread time
            // between idles.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * toSet keeps the adapter's order (Kotlin's set is a LinkedHashSet), which row() depends on
     * when it takes an index.
     */
    private fun shown() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as File).toRelativeString(notes) }.toSet()

    private fun row(path: String): View {
        val position = shown().indexOf(path)
        // A null convertView makes the adapter build a fresh row for that position.
        return list.adapter.getView(position, null, list)
    }

    @Test
    fun openingSearchListsTheFolder() {
        openSearch()
        assertTrue(list.adapter is FileSearchAdapter)
        assertEquals(setOf("Work", "shopping.txt", "milkshake.txt"), shown())
    }

    @Test
    fun aWordListsTheNotesWhoseNamesHoldIt() {
        AppPreferences.putBoolean("search_content", false)
        openSearch()
        // The uppercase query still finds "milkshake.txt", so names are matched without regard to
        // case. With content search off, nothing else matches.
        type("MILK")
        waitFor { shown() == setOf("milkshake.txt") }
    }

    @Test
    fun searchContentAddsTheNotesWhoseTextHoldsIt() {
        openSearch()
        type("milk")
        waitFor { shown() == milk }
        // The snippet is only the line that holds the hit, not the note's whole text.
        assertEquals("buy milk today", row("shopping.txt").findViewById<TextView>(R.id.snippetText).text.toString())
    }

    @Test
    fun showLinesListsTheHitLinesAndTappingOneOpensTheEditorThere() {
        AppPreferences.putBoolean("search_show_lines", true)
        openSearch()
        type("milk")
        waitFor { shown() == milk }
        val lines = row("shopping.txt").findViewById<LinearLayout>(R.id.snippetsView)
        assertEquals(1, lines.childCount)
        assertEquals("buy milk today", (lines.getChildAt(0) as TextView).text.toString())
        lines.getChildAt(0).performClick()
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("shopping.txt", editor.getStringExtra("RelFilePath"))
        // 25 is 11 characters for "first line\n" plus the 14 of "buy milk today", which is the
        // offset just past the hit line.
        assertEquals(25, editor.getIntExtra("cursorPosition", -1))
    }

    @Test
    fun tappingANoteOpensIt() {
        AppPreferences.putBoolean("search_content", false)
        openSearch()
        type("todo")
        waitFor { shown() == setOf("Work/todo.txt") }
        // The only result sits at position 0.
        list.performItemClick(row("Work/todo.txt"), 0, 0)
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("Work/todo.txt", editor.getStringExtra("RelFilePath"))
        // Opening a whole note sends no cursor position.
        assertFalse(editor.hasExtra("cursorPosition"))
    }

    @Test
    fun longPressingAHitInASubfolderDeletesThatNote() {
        File(notes, "todo.txt").writeText("mine")
        AppPreferences.putBoolean("search_content", false)
        openSearch()
        type("todo")
        waitFor { shown() == setOf("todo.txt", "Work/todo.txt") }
        val position = shown().indexOf("Work/todo.txt")
        shadowOf(list).populateItems()
        // Same long press as a person's, with rows laid out first so getChildAt returns the hit's
        // view.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(position), position, 0)
        idle()
        val popup = shadowOf(app).latestPopupWindow.contentView as ListView
        popup.performItemClick(null, (0 until popup.count).first { (popup.getItemAtPosition(it) as MenuItem).itemId == R.id.onMenuDelete }, 0)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(File(notes, "Work/todo.txt").exists())
        assertTrue(File(notes, "todo.txt").exists())
    }

    @Test
    fun aQueryThatFindsNothingSaysSo() {
        openSearch()
        type("zebra")
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_found_nothing) }
        // A query with no hits also leaves the list empty.
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun theTogglesAreKeptAndReRunTheSearch() {
        openSearch()
        type("milk")
        waitFor { shown() == milk }
        // Turning on show-lines reruns the search; the wait ends once the hit line appears under
        // the row.
        menu.performIdentifierAction(R.id.tg_search_show_lines, 0)
        waitFor { row("shopping.txt").findViewById<LinearLayout>(R.id.snippetsView).childCount == 1 }
        assertTrue(AppPreferences.getBoolean("search_show_lines"))
        // Turning content search off reruns the search on names alone. Both the stored preference
        // and the menu check mark must follow.
        menu.performIdentifierAction(R.id.tg_search_content, 0)
        waitFor { shown() == setOf("milkshake.txt") }
        assertFalse(AppPreferences.getBoolean("search_content"))
        assertFalse(menu.findItem(R.id.tg_search_content).isChecked)
    }

    @Test
    fun closingSearchRestoresTheFolderList() {
        openSearch()
        type("milk")
        waitFor { shown() == milk }
        // Collapsing the search puts back the plain folder adapter and the top-level listing.
        menu.findItem(R.id.action_search).collapseActionView()
        idle()
        assertFalse(list.adapter is FileSearchAdapter)
        assertEquals(setOf("Work", "shopping.txt", "milkshake.txt"), shown())
    }
}
