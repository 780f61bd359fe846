/*
 * Tests the backup manager under Robolectric against a real files folder, checking the backup
 * folders it leaves on disk. setUp starts Koin with the application's modules and writes two notes
 * that every backup copies: a.txt of 2048 bytes and sub/b.txt. backupAged plants older backup
 * folders, so pruning, listing and the six-hour gap can be checked against them. WorkManager runs
 * on a synchronous executor, so the test thread can wait for the scheduled worker's first run.
 * Koin is stopped after each test because the next setUp starts it again.
 */
package backup

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.notes.AppDirectory
import eu.eltator.simpletext.dropbox.SimpleTextApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.AppPreferences
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupManagerImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val appDir = AppDirectory(context.filesDir)
    /**
     * This is a getter, so the manager is looked up in Koin at each use. That only works between
     * setUp's startKoin and tearDown's stopKoin.
     */
    private val backups: BackupManager get() = GlobalContext.get().get()
    /**
     * The folder is listed again at each use, and the !! fails the test if the backup folder does
     * not exist.
     */
    private val names get() = appDir.simpleTextBackupDir.list()!!.toSet()

    @Before
    fun setUp() {
        // Preferences are set up before Koin starts, and the scheduling test later turns
        // backups_enabled off through this same store.
        AppPreferences.init(context.getSharedPreferences("prefs", Context.MODE_PRIVATE))
        startKoin { androidContext(context); modules(SimpleTextApplication.createKoinApp(context)) }
        // With SynchronousExecutor, work that WorkManager dispatches runs on the calling thread
        // instead of a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        File(appDir.simpleTextDir, "sub").mkdirs()
        // At 2048 bytes, a copy can be recognised by its length, and a listing shows it as 2 kB.
        File(appDir.simpleTextDir, "a.txt").writeText("x".repeat(2048))
        File(appDir.simpleTextDir, "sub/b.txt").writeText("b")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** An existing backup folder, [hours] old by its name and its time. */
    private fun backupAged(hours: Int): String {
        val time = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours.toLong())
        // The name carries the same time as the folder's modification date, so a check by either
        // one sees the backup as [hours] old.
        val dir = File(appDir.simpleTextBackupDir, "backup_" + DateFormatProvider.createFormat().format(time))
        dir.mkdirs()
        dir.setLastModified(time)
        return dir.name
    }

    /** Schedules the backups and waits while the run that scheduling starts at once copies the notes. */
    private fun scheduleAndAwaitTheRun(): WorkInfo {
        backups.scheduleBackups(context)
        while (true) {
            // single() fails if the unique work "backup" has no entry or more than one.
            val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("backup").get().single()
            // Any state other than RUNNING ends the wait. The scheduling test expects ENQUEUED
            // here, after the first run.
            if (work.state != WorkInfo.State.RUNNING) return work
            Thread.sleep(10)
        }
    }

    @Test
    fun backUpNowCopiesTheNotes() {
        val name = runBlocking { backups.createBackup(true) }!!
        assertEquals("b", File(appDir.simpleTextBackupDir, "$name/sub/b.txt").readText())
        assertEquals(2048, File(appDir.simpleTextBackupDir, "$name/a.txt").length())
    }

    @Test
    fun withoutForceABackupIsTakenOnlySixHoursAfterTheLast() {
        // A backup 5 hours old is expected to block an unforced backup. Once it is removed, one 7
        // hours old does not block it.
        val recent = backupAged(5)
        assertNull(runBlocking { backups.createBackup() })
        File(appDir.simpleTextBackupDir, recent).deleteRecursively()
        backupAged(7)
        assertNotNull(runBlocking { backups.createBackup() })
    }

    @Test
    fun aNameThatDoesNotParseNeitherStopsABackupNorThePruning() {
        // A folder named "notes" carries no backup date.
        File(appDir.simpleTextBackupDir, "notes").mkdirs()
        assertNotNull(runBlocking { backups.createBackup() })
    }

    @Test
    fun listShowsNewestFirstWithSizes() {
        // This folder is 30 hours old and empty, so it is expected to size as "< 1 kB". The new
        // backup holds 2048 + 1 = 2049 bytes of notes and shows as "2 kB". Entries carry the date
        // without the backup_ prefix.
        val old = backupAged(30).removePrefix("backup_")
        val new = runBlocking { backups.createBackup(true) }!!.removePrefix("backup_")
        assertEquals(
            listOf(BackupManager.BackupEntry(new, "2 kB"), BackupManager.BackupEntry(old, "< 1 kB")),
            backups.listBackups()
        )
    }

    @Test
    fun zipForSharingHoldsTheBackupRelativeToItsRoot() {
        val date = runBlocking { backups.createBackup(true) }!!.removePrefix("backup_")
        val zip = backups.getZipFile(date)
        // The zip is expected in the share folder, named after the backup folder.
        assertEquals(File(appDir.shareDir, "backup_$date.zip"), zip)
        ZipFile(zip).use {
            assertEquals(setOf("a.txt", "sub/", "sub/b.txt"), it.entries().toList().map { e -> e.name }.toSet())
            assertEquals("b", it.getInputStream(it.getEntry("sub/b.txt")).reader().readText())
        }
    }

    @Test
    fun deleteOneLeavesTheOthers() {
        val old = backupAged(30)
        val new = runBlocking { backups.createBackup(true) }!!
        // deleteBackup takes the date part, not the folder name.
        backups.deleteBackup(new.removePrefix("backup_"))
        assertEquals(setOf(old), names)
    }

    @Test
    fun deleteAllEmptiesTheBackupFolder() {
        backupAged(30)
        runBlocking { backups.createBackup(true) }
        backups.clearAll()
        assertEquals(emptySet<String>(), names)
    }

    @Test
    fun rotationKeepsOnePerDayWeekAndMonthAndTheNewestTwo() {
        // Maps each age in hours to its folder's name, for example 960 h is 40 days, 744 h is 31
        // days and 192 h is 8 days.
        val aged = listOf(960, 744, 480, 192, 144, 48, 30, 8).associateWith(::backupAged)
        val new = runBlocking { backups.createBackup(true) }!!
        // Only the folders aged 744, 192, 30 and 8 hours are expected to survive beside the new
        // one. Those aged 960, 480, 144 and 48 hours are expected to be pruned.
        assertEquals(setOf(744, 192, 30, 8).map(aged::getValue).toSet() + new, names)
    }

    @Test
    fun theBackupWorkerLeavesANewBackup() {
        scheduleAndAwaitTheRun()
        // With no older folders planted, names.single() is the backup the worker made.
        assertEquals(2048, File(appDir.simpleTextBackupDir, names.single() + "/a.txt").length())
    }

    @Test
    fun schedulingEnqueuesEverySixHoursAndCancelsWhenBackupsAreOff() {
        val workManager = WorkManager.getInstance(context)
        val work = scheduleAndAwaitTheRun()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(TimeUnit.HOURS.toMillis(6), work.periodicityInfo!!.repeatIntervalMillis)
        // With backups_enabled off, scheduling again is expected to cancel the work that the first
        // call enqueued.
        AppPreferences.putBoolean("backups_enabled", false)
        backups.scheduleBackups(context)
        // The work is looked up by id, so the check is on the very entry enqueued before.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(work.id).get()!!.state)
    }
}
