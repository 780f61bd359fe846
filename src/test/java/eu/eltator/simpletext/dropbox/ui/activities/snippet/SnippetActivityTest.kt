/*
 * Each test builds a share or process-text intent and lets the package manager resolve it within
 * this app. It starts the resolved activity with Robolectric and idles the main looper. Spinners
 * and buttons are then driven through choose() and click(), each of which idles again so the
 * activity's reaction runs before the next step. Results are read from the notes folder, from
 * started intents and from toasts. The notes folder already holds a work subfolder when a test
 * begins. stopKoin clears the global Koin context between tests.
 */
package eu.eltator.simpletext.dropbox.ui.activities.snippet

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.activities.editor.TextEditorActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import settings.AppPreferences

/** Text shared from another app, sent to whichever activity the manifest names for the intent. */
@RunWith(RobolectricTestRunner::class)
class SnippetActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The work subfolder is the /work entry the tests choose; the empty-share and cancel tests
     * check that it stays the only entry.
     */
    private val notes = File(app.filesDir, "SimpleText").apply { File(this, "work").mkdirs() }

    @After
    fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A null text or subject is put as a null extra, which the empty-share test relies on.
     */
    private fun send(text: String?, subject: String? = null) = share(
        Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, subject),
    )

    private fun share(intent: Intent): SnippetActivity {
        // setPackage keeps resolution inside this app, and the !! fails the test if no activity
        // here accepts the intent.
        val target = app.packageManager.resolveActivity(intent.setPackage(app.packageName), 0)!!.activityInfo
        // The intent is aimed at the resolved class name, so the activity built is the one the
        // manifest routes the intent to.
        val activity = Robolectric.buildActivity(SnippetActivity::class.java, intent.setClassName(app, target.name)).setup().get()
        idle()
        return activity
    }

    /**
     * first() throws NoSuchElementException when the item is missing, which fails the test instead
     * of leaving the old selection.
     */
    private fun SnippetActivity.choose(id: Int, item: String) =
        findViewById<Spinner>(id).run { setSelection((0 until count).first { getItemAtPosition(it) == item }) }
            .also { idle() }

    private fun SnippetActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test
    fun sharedTextWithSubjectMakesANoteInTheChosenFolderNamedFromTheSubject() {
        val activity = send("milk", "Shopping list")
        activity.choose(R.id.folder_spinner, "/work")
        activity.click(R.id.save_button)
        // The subject becomes the file name with .txt added; while include_snippet_subject is off,
        // the subject is not written into the text.
        assertEquals("milk", File(notes, "work/Shopping list.txt").readText())
        assertTrue(activity.isFinishing)
        // A plain save starts no other activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        AppPreferences.putBoolean("include_snippet_subject", true)
        send("eggs", "Shopping list").apply {
            findViewById<EditText>(R.id.file_name_input).setText("list.txt")
            click(R.id.save_button)
        }
        // With include_snippet_subject on, the subject goes on its own line before the text, and
        // the typed name is used as given; the file lands in /work without that folder being
        // chosen, because the last folder is remembered.
        assertEquals("Shopping list\neggs", File(notes, "work/list.txt").readText())
    }

    @Test
    fun appendAddsTheTextToTheChosenNoteAndSaveAndOpenOpensIt() {
        File(notes, "work/a.txt").writeText("first")
        File(notes, "work/b.txt").writeText("second")
        val activity = send("more")
        activity.click(R.id.append_radio)
        activity.choose(R.id.folder_spinner, "/work")
        activity.choose(R.id.file_name_spinner, "b.txt")
        activity.click(R.id.save_and_open_button)
        // Append puts the text on a new line and ends it with a newline, so "second" becomes
        // "second\nmore\n".
        assertEquals("second\nmore\n", File(notes, "work/b.txt").readText())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TextEditorActivity::class.java.name, started.component!!.className)
        // The editor receives the path relative to the notes folder.
        assertEquals("work/b.txt", started.getStringExtra("RelFilePath"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theLastFolderAndModeAreRemembered() {
        File(notes, "work/a.txt").writeText("first")
        File(notes, "work/b.txt").writeText("second")
        send("more").apply {
            click(R.id.append_radio)
            choose(R.id.folder_spinner, "/work")
            choose(R.id.file_name_spinner, "b.txt")
            click(R.id.save_button)
        }
        val again = send("again")
        // The second share opens with the first share's folder, append mode and file already
        // selected.
        assertEquals("/work", again.findViewById<Spinner>(R.id.folder_spinner).selectedItem)
        assertTrue(again.findViewById<RadioButton>(R.id.append_radio).isChecked)
        assertEquals("b.txt", again.findViewById<Spinner>(R.id.file_name_spinner).selectedItem)
    }

    @Test
    fun anEmptyShareGivesItsMessageAndWritesNothing() {
        val activity = send(null)
        assertEquals(app.getString(R.string.no_text), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // Only the work folder exists, so no note was written.
        assertEquals(listOf("work"), notes.list()!!.toList())
    }

    @Test
    fun cancelWritesNothing() {
        val activity = send("milk", "Shopping list")
        activity.click(R.id.cancel_button)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("work"), notes.list()!!.toList())
    }

    @Test
    fun selectedTextFromProcessTextAndASharedFileAreTakenToo() {
        val activity = share(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "selected"))
        // With no name typed, the name shown as the hint is the one used; since no folder was
        // chosen, the file lands in the notes folder itself.
        val name = activity.findViewById<EditText>(R.id.file_name_input).hint.toString()
        activity.click(R.id.save_button)
        assertEquals("selected", File(notes, name).readText())

        val shared = File.createTempFile("shared", ".txt").apply { writeText("from a file\n") }
        share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))).apply {
            findViewById<EditText>(R.id.file_name_input).setText("file.txt")
            click(R.id.save_button)
        }
        // The shared file's trailing newline is dropped.
        assertEquals("from a file", File(notes, "file.txt").readText())
    }
}
