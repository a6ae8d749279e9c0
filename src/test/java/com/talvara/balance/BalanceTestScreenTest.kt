/*
 * Drives the Balance test through MainActivity, with PhoneHost supplying the phone's motion, then
 * checks navigation, dialogs and what was saved. startBalanceTest opens the module from the drawer
 * and presses start. Each test then records seconds of motion with host.record, and the gravity
 * axis passed to standing decides the case: 1 for upright, 2 for lying flat. Saved data is read
 * back with SQL through host.count, and files through host.fileNames.
 */
package com.talvara.balance

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The Balance test on the phone's sensors, its orientation warning and hold-to-cancel. */
@RunWith(RobolectricTestRunner::class)
class BalanceTestScreenTest {

    private fun startBalanceTest(host: PhoneHost): MainActivity {
        val activity = host.startAtHome()
        host.openFromDrawer(activity, R.id.balance_module)
        // Fails early if the drawer item did not lead to the Balance screen.
        assertEquals(R.id.balanceTestFragment, destination(activity))
        activity.findViewById<View>(R.id.id_btn_start_measure).performClick()
        return activity
    }

    private fun destination(activity: MainActivity) =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    @Test
    fun uprightRecordingIsScoredSavedAndShown() {
        val host = PhoneHost()
        val activity = startBalanceTest(host)
        host.record(38.0, PhoneHost.standing(1))

        assertEquals(R.id.resultsFragment, destination(activity))
        assertEquals(1, host.reportCount())
        val reportId = activity.reportID
        // CAST AS INTEGER truncates the stored value so count can return it; for example, 63.9
        // reads as 63.
        val score = host.count("SELECT CAST(balancescore AS INTEGER) FROM report WHERE id = ?", reportId.toString())
        val fre = host.count("SELECT CAST(fallsriskestimate AS INTEGER) FROM report WHERE id = ?", reportId.toString())
        assertTrue("score $score", score in 1..99)
        assertTrue("FRE $fre", fre in 1..99)
        // Exactly one link row must tie this report to the activity's current falls history.
        assertEquals(1, host.count("SELECT COUNT(*) FROM fallshistoryjoinreport WHERE reportid = ? AND fallshistoryid = ?",
            reportId.toString(), activity.fallsHistoryID.toString()))
        val files = host.fileNames(reportId, 3)
        assertTrue(files.toString(), files.any { it.contains("_BAL_PHONE_") })
        assertTrue(files.toString(), files.any { it.contains("_BAL_RESULTS_") })
    }

    @Test
    fun phoneLyingFlatShowsTheOrientationWarning() {
        val host = PhoneHost()
        val activity = startBalanceTest(host)
        host.record(38.0, PhoneHost.standing(2))

        // Lying flat, the recording ends in the orientation warning dialog instead of the results
        // screen.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.str_orientation_warning_description),
            dialog.findViewById<TextView>(R.id.id_dialog_description).text.toString())
        assertEquals(0, host.reportCount())
        assertEquals(R.id.balanceTestFragment, destination(activity))
    }

    @Test
    fun acceptingTheWarningAfterAnFtssTestSavesABalanceReport() {
        // With this flag, five repetitions end the FTSS test before its time limit.
        Constants.setStopAfterRepsComplete(true)
        val host = PhoneHost()
        val activity = host.startAtHome()
        host.openFromDrawer(activity, R.id.ftss_module)
        activity.findViewById<View>(R.id.id_btn_start_measure_ftss).performClick()
        host.record(30.0, PhoneHost.sitToStand(8.0, 5))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.acceptBtn).performClick()
        // Idles two seconds so the work after accept runs before the Balance module is opened.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        host.openFromDrawer(activity, R.id.balance_module)
        activity.findViewById<View>(R.id.id_btn_start_measure).performClick()
        host.record(38.0, PhoneHost.standing(2))
        // Accepting the orientation warning saves the Balance report anyway.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.id_btn_accept).performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        assertEquals(R.id.resultsFragment, destination(activity))
        // ftss_complete stays 0 on the Balance report, though an FTSS test was completed earlier
        // in the same session.
        assertEquals(0, host.count("SELECT ftss_complete FROM report WHERE id = ?", activity.reportID.toString()))
        // The results screen shows the score as a percentage.
        assertTrue(activity.findViewById<TextView>(R.id.id_todays_balance_result_numeric).text.endsWith("%"))
    }

    @Test
    fun holdingCancelAndConfirmingSavesNothing() {
        val host = PhoneHost()
        val activity = startBalanceTest(host)
        host.record(10.0, PhoneHost.standing(1))

        val cancel = activity.findViewById<Button>(R.id.id_cancel_test_btn)
        val now = SystemClock.uptimeMillis()
        // A down event with no matching up keeps the button held.
        cancel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Idles half a second past the hold limit, so the cancel timer fires and shows the
        // confirmation.
        ShadowLooper.idleMainLooper(Constants.MAX_TIME_TILL_CANCELLATION + 500, TimeUnit.MILLISECONDS)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.id_btn_yes).performClick()
        // Motion recorded after the cancel must not finish the test: no report is saved and the
        // test layout is shown again.
        host.record(30.0, PhoneHost.standing(1))

        assertEquals(0, host.reportCount())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_layout_test).visibility)
        assertEquals(R.id.balanceTestFragment, destination(activity))
    }
}
