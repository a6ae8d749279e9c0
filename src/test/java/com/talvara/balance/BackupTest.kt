/*
 * Checks that a saved report reaches a local BackupServer exactly once, with each post landing as
 * one file in a temporary folder. Before each test the server is started and its URL is published
 * as the system property backupServerURL, and after each test both are undone. runBackup starts
 * DelayedBackupIntentService, then runs it and RemoteBackupIntentService by hand, in that order,
 * because Robolectric only queues started services. Results are read back from the folder's files
 * and from DB.
 */
package com.talvara.balance

import android.app.Application
import android.app.IntentService
import android.content.Intent
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import backupservice.BackupServer
import com.talvara.balance.DB.DB
import com.talvara.balance.utils.DelayedBackupIntentService
import com.talvara.balance.utils.RemoteBackupIntentService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** Each saved test is posted to the backup service (its stand-in here) once. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own empty folder.
     */
    private val folder: File = Files.createTempDirectory("backups").toFile()
    private var server: BackupServer? = null

    @Before
    fun startServer() {
        server = BackupServer(0, folder)
        System.setProperty("backupServerURL", server!!.url())
    }

    @After
    fun stopServer() {
        // The second test replaces the server, so this stops whichever server is current.
        server?.stop()
        System.clearProperty("backupServerURL")
    }

    /** Starts the backup as the test screens do and runs the started services, the host's part. */
    private fun runBackup() {
        context.startService(Intent(context, DelayedBackupIntentService::class.java))
        runStartedService(DelayedBackupIntentService::class.java)
        runStartedService(RemoteBackupIntentService::class.java)
    }

    private fun <T : IntentService> runStartedService(type: Class<T>) {
        // Pops the next queued start. The class check fails unless running
        // DelayedBackupIntentService queued RemoteBackupIntentService next.
        val intent = shadowOf(context).nextStartedService
        assertEquals(type.name, intent.component!!.className)
        val service = Robolectric.buildIntentService(type, intent).create().get()
        // onHandleIntent is protected, so it is called through reflection, on this thread, and
        // runs to completion.
        IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
    }

    private fun assessments() = folder.listFiles()!!.map { it.readText() }

    @Test
    fun savedTestIsPostedOnceWithItsParticipantParametersFallsHistoryAndFiles() {
        val report = SavedTests.save(context)
        runBackup()

        val assessment = assessments().single()
        assertTrue(assessment.contains("<sqlite_participant_id>${SavedTests.PARTICIPANT}</sqlite_participant_id>"))
        assertTrue(assessment.contains("<gender>Female</gender>"))
        assertTrue(assessment.contains("<name>balancescore</name><value>64.0</value>"))
        assertTrue(assessment.contains("<name>falls_yn</name><value>Y</value>"))
        // NO_WRAP gives one line without breaks, so the contains check matches only an unbroken
        // encoding.
        val bytes = Base64.encodeToString(SavedTests.FILE_TEXT.toByteArray(), Base64.NO_WRAP)
        assertTrue(assessment.contains("<bytes>$bytes</bytes>"))
        assertTrue(DB.isPosted(context, report))

        runBackup()
        // A second run still leaves one file, so a posted report is not sent again.
        assertEquals(1, assessments().size)
    }

    @Test
    fun reportStaysUnsentWhileTheServiceIsDownAndIsSentOnTheNextRun() {
        val report = SavedTests.save(context)
        server!!.stop()
        runBackup()
        assertFalse(DB.isPosted(context, report))
        // The failed post leaves the report among the unsaved ones.
        assertEquals(1, DB.getUnsavedReports(context).size)

        // A fresh server writes into the same folder, and its URL is published again before the
        // retry.
        server = BackupServer(0, folder)
        System.setProperty("backupServerURL", server!!.url())
        runBackup()
        assertTrue(DB.isPosted(context, report))
        assertEquals(1, assessments().size)
    }
}
