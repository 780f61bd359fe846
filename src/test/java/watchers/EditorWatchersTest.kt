/*
 * Drives an EditText that carries an UndoRedoHelper and an UnorderedListWatcher, inserting text
 * one character at a time and checking the text after undo and redo. The list watcher gets a
 * predicate that reads the helper's undo/redo flag, so it holds back while a change is being
 * replayed. Each test gets a new EditText and new watchers.
 */
package watchers

import android.app.Application
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The editor's undo/redo and list continuation, registered on its body as TextEditorActivity does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorWatchersTest {
    private val body = EditText(ApplicationProvider.getApplicationContext<Application>())
    private val undoRedo = UndoRedoHelper(body)

    init {
        // Added first, so the undo helper is notified of each edit before the list watcher.
        body.addTextChangedListener(undoRedo)
        body.addTextChangedListener(UnorderedListWatcher { !undoRedo.isUndoRedoInProgress() })
    }

    /** Types [text] key by key at the end. */
    private fun type(text: String) = text.forEach {
        body.setSelection(body.length())
        body.text.insert(body.selectionEnd, it.toString())
    }

    private fun text() = body.text.toString()

    @Test
    fun undoAndRedoStepThroughEditsAndANewEditDropsTheRedo() {
        // Three steps are recorded: "a", "b" and the replace. Two undos leave "a". Typing "c"
        // after the redo clears the redo step, and the fourth undo finds nothing left.
        type("ab")
        body.text.replace(0, 2, "xyz")
        undoRedo.undo()
        assertEquals("ab", text())
        undoRedo.undo()
        assertEquals("a", text())
        undoRedo.redo()
        assertEquals("ab", text())
        type("c")
        undoRedo.redo()
        assertEquals("abc", text())
        repeat(4) { undoRedo.undo() }
        assertEquals("", text())
    }

    @Test
    fun enterContinuesOnlyADashOrStarList() {
        // After each newline that follows a "- " line, the watcher inserts "- ", so "two" follows
        // it; "-x" has no space after the dash and is not continued.
        type("- one\ntwo\n")
        assertEquals("- one\n- two\n- ", text())
        body.setText("")
        type("* a\n")
        assertEquals("* a\n* ", text())
        body.setText("")
        type("plain\n-x\n")
        assertEquals("plain\n-x\n", text())
    }

    @Test
    fun undoAndRedoDoNotContinueTheList() {
        type("- a")
        // The newline and the "- " the watcher adds are recorded as separate steps: undo removes
        // "- " and then "\n", and redo puts each back without the watcher adding another.
        type("\n")
        undoRedo.undo()
        assertEquals("- a\n", text())
        undoRedo.undo()
        assertEquals("- a", text())
        undoRedo.redo()
        assertEquals("- a\n", text())
        undoRedo.redo()
        assertEquals("- a\n- ", text())
    }
}
