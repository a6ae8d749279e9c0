package com.talvara.balance

import android.view.View
import android.widget.Button
import androidx.navigation.Navigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Five sit-to-stand repetitions on the phone's sensors end the FTSS test, which is scored and saved. */
@RunWith(RobolectricTestRunner::class)
class FtssTestScreenTest {

    private val host = PhoneHost()

    /** Opens the FTSS test from the drawer, with the repetitions ending it, and starts it. */
    private fun startFtssTest(): MainActivity {
        Constants.setStopAfterRepsComplete(true)
        val activity = host.startAtHome()
        host.openFromDrawer(activity, R.id.ftss_module)
        assertEquals(R.id.ftssTestFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
        activity.findViewById<View>(R.id.id_btn_start_measure_ftss).performClick()
        return activity
    }

    @Test
    fun fiveRepetitionsStopTheTestAndAcceptSavesIt() {
        val activity = startFtssTest()
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // Recording starts at tick 5 and counting at tick 6; the repetitions start 2 s later.
        host.record(30.0, PhoneHost.sitToStand(8.0, 5))

        // Stopped by the repetitions, long before the 67 s time limit.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.acceptBtn).performClick()

        assertEquals(R.id.ftssResultsFragment, navController.currentDestination!!.id)
        assertEquals(1, host.reportCount())
        val reportId = activity.reportID.toString()
        val seconds = host.count("SELECT CAST(ftss_time AS INTEGER) FROM report WHERE id = ?", reportId)
        assertTrue("FTSS time $seconds", seconds in 10..30)
        val score = host.count("SELECT CAST(ftss_score AS INTEGER) FROM report WHERE id = ?", reportId)
        val fre = host.count("SELECT CAST(ftss_fallsriskestimate AS INTEGER) FROM report WHERE id = ?", reportId)
        assertTrue("score $score", score in 1..99)
        assertTrue("FRE $fre", fre in 1..99)
        assertEquals(1, host.count("SELECT COUNT(*) FROM fallshistoryjoinreport WHERE reportid = ?", reportId))
        val files = host.fileNames(activity.reportID, 3)
        assertTrue(files.toString(), files.any { it.contains("_BAL_FTSS_PHONE_") })
        assertTrue(files.toString(), files.any { it.contains("_FTSS_RESULTS_") })
    }

    @Test
    fun sidewaysPhoneWaitsForTheOrientationWarningBeforeSavingAndShowingResults() {
        val activity = startFtssTest()
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // The same repetitions with gravity on the phone's X axis instead of Y.
        val upright = PhoneHost.sitToStand(8.0, 5)
        host.record(30.0) { t -> upright(t).let { (a, g) -> Pair(doubleArrayOf(a[1], a[0], a[2]), g) } }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.acceptBtn).performClick()

        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        assertEquals(R.id.ftssTestFragment, navController.currentDestination!!.id)
        assertEquals(0, host.reportCount())

        warning.findViewById<Button>(R.id.id_btn_accept).performClick()
        assertEquals(R.id.ftssResultsFragment, navController.currentDestination!!.id)
        assertEquals(1, host.reportCount())
    }
}
