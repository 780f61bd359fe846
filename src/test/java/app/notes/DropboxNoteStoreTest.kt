/*
 * Tests the notes store that Koin builds on the app's notes folder. It covers creating, renaming,
 * deleting and merging notes and folders, listing and searching, and the Result each name rule
 * returns. onSync collects every sync status an operation reports: createFolder ends in
 * NO_DBX_CONNECTION, and nameRules expects no status from rejected calls. Helpers write files
 * straight into root, and assertions read the disk, so each test checks the files as well as the
 * returned Result.
 */
package app.notes

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.notes.FileOperations.Result
import app.sync.SyncStatus
import eu.eltator.simpletext.dropbox.SimpleTextApplication
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.AppPreferences

/** The notes store on a notes folder of its own, not connected to Dropbox. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DropboxNoteStoreTest {
    private lateinit var store: FileOperations
    private lateinit var root: File
    private val statuses = ArrayList<SyncStatus>()
    private val onSync: (SyncStatus) -> Unit = { statuses.add(it) }

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        AppPreferences.init(context.getSharedPreferences("test", Context.MODE_PRIVATE))
        val appDirectory = AppDirectory(context.filesDir)
        // The store comes from the app's own Koin module; AppPreferences is set up on the line
        // above, before Koin builds anything.
        store = startKoin { androidContext(context); modules(SimpleTextApplication.createKoinApp(context)) }.koin.get()
        root = appDirectory.simpleTextDir
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Writes a note straight to disk after making its parent folders, and returns the File so a
     * test can set its modification time.
     */
    private fun note(path: String, text: String) = File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    private fun names(folder: String) = store.listFolderEntries(folder).map { it.name }

    private fun search(text: String, content: Boolean): List<String> = runBlocking {
        val hits = CompletableDeferred<List<String>>()
        // The search runs in the runBlocking scope and reports through a callback. The deferred
        // turns that callback into a return value, and the callback's second argument is ignored.
        store.searchFiles("", text, content, this) { paths, _ -> hits.complete(paths) }
        hits.await()
    }

    @Test
    fun blankNameCreatesTheSuggestedNote() {
        // With a blank name the store suggests Note_ followed by digits, underscores and dashes,
        // then .txt. createNoteFile with a blank name returns the same suggestion.
        val hint = store.newNoteName("")
        assertTrue(hint.matches(Regex("Note_[0-9_-]+\\.txt")))
        assertEquals(hint, store.createNoteFile(" ", ""))
        assertEquals(Result.OK, store.createFile(hint, onSyncCompleted = onSync))
        assertTrue(File(root, hint).isFile)
    }

    @Test
    fun createFolderIsMadeAndItsSyncEndsNotConnected() {
        assertEquals(Result.OK, store.createFolder("work", onSync))
        assertTrue(File(root, "work").isDirectory)
        assertEquals(listOf(SyncStatus.NO_DBX_CONNECTION), statuses)
    }

    @Test
    fun renameMovesTheNote() {
        note("a.txt", "text")
        assertEquals(Result.OK, store.renameFile("a.txt", "b.txt", onSync))
        assertFalse(File(root, "a.txt").exists())
        assertEquals("text", File(root, "b.txt").readText())
    }

    @Test
    fun deleteNote() {
        note("a.txt", "text")
        assertEquals(Result.OK, store.deleteFile("a.txt", onSync))
        assertFalse(File(root, "a.txt").exists())
    }

    @Test
    fun deleteFolderOnlyWhenEmpty() {
        note("work/a.txt", "text")
        assertEquals(Result.FOLDER_NOT_EMPTY, store.deleteFolder("work", onSync))
        File(root, "work/a.txt").delete()
        assertEquals(Result.OK, store.deleteFolder("work", onSync))
        assertFalse(File(root, "work").exists())
    }

    @Test
    fun appendOneNoteToAnother() {
        note("a.txt", "one")
        note("b.txt", "two")
        assertEquals(Result.OK, store.mergeFile("a.txt", "b.txt", onSync))
        // The merge appends the source to the target after a blank line: b.txt "two" and a.txt
        // "one" give "two\n\none", and a.txt is removed.
        assertEquals("two\n\none", File(root, "b.txt").readText())
        assertFalse(File(root, "a.txt").exists())
    }

    @Test
    fun listFolderByNameAndByDate() {
        note("b.txt", "").setLastModified(1_000_000)
        note("A.txt", "").setLastModified(2_000_000)
        note("z/c.txt", "")
        // Sorted by name, folders come first and notes sort regardless of case, so A.txt comes
        // before b.txt. listFolder leaves folders out.
        assertEquals(listOf("z", "A.txt", "b.txt"), names(""))
        assertEquals(listOf("A.txt", "b.txt"), store.listFolder(""))
        note("c.txt", "").setLastModified(3_000_000)
        AppPreferences.putBoolean("sort_by_date", true)
        // With sort_by_date on, notes run newest first: c.txt at 3,000,000 ms, then A.txt at
        // 2,000,000 and b.txt at 1,000,000. The folder stays first.
        assertEquals(listOf("z", "c.txt", "A.txt", "b.txt"), names(""))
    }

    @Test
    fun listAllFolders() {
        note("b/n.txt", "")
        note("a/x/n.txt", "")
        // The root is listed as the empty string, and each nested folder follows its parent in
        // name order.
        assertEquals(listOf("", "a", "a/x", "b"), store.listAllFolders())
    }

    @Test
    fun searchNamesAndContents() {
        note("shopping.txt", "eggs")
        note("work/todo.txt", "buy milk")
        note("other.txt", "nothing")
        assertEquals(listOf("shopping.txt"), search("SHOP", false))
        assertEquals(listOf("work/todo.txt"), search("milk", true))
        assertEquals(emptyList<String>(), search("milk", false))
    }

    @Test
    fun nameRules() {
        note("a.txt", "")
        note("work/b.txt", "")
        assertEquals(Result.NAME_CONFLICT, store.createFile("a.txt", onSyncCompleted = onSync))
        // A clash that differs only in case is reported apart from an exact clash. This holds for
        // files, for folders, and for a rename target differing from work/b.txt only in case.
        assertEquals(Result.NAME_CONFLICT_LOWERCASE, store.createFile("A.TXT", onSyncCompleted = onSync))
        assertEquals(Result.NAME_CONFLICT_LOWERCASE, store.createFolder("WORK", onSync))
        assertEquals(Result.NAME_CONFLICT_LOWERCASE, store.renameFile("a.txt", "Work/B.txt", onSync))
        assertEquals(Result.BLANK_NAME, store.createFile(" ", onSyncCompleted = onSync))
        // A trailing slash leaves a blank last name, so "work/" counts as BLANK_NAME.
        assertEquals(Result.BLANK_NAME, store.createFolder("work/", onSync))
        assertEquals(Result.CONTAINS_LEADING_SLASH, store.createFile("/c.txt", onSyncCompleted = onSync))
        assertEquals(Result.SAME_NAME, store.renameFile("a.txt", "a.txt", onSync))
        assertEquals(Result.FILE_MISSING, store.deleteFile("c.txt", onSync))
        assertEquals(Result.FILE_MISSING, store.mergeFile("c.txt", "a.txt", onSync))
        // Appending to a folder path counts as a missing file. Deleting a note's path as a folder
        // counts as a missing folder.
        assertEquals(Result.FILE_MISSING, store.appendToNote("work", "x", onSync))
        assertEquals(Result.FOLDER_MISSING, store.deleteFolder("docs", onSync))
        assertEquals(Result.FOLDER_MISSING, store.deleteFolder("a.txt", onSync))
        // None of the rejected calls above reports a sync status.
        assertTrue(statuses.isEmpty())
    }
}
