package com.talvara.balance

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.talvara.balance.utils.RepCounterAudio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The test options are set by tapping their checkboxes, kept in prefs and Constants, and used by the FTSS test. */
@RunWith(RobolectricTestRunner::class)
class TestOptionsTest {

    /** Later tests of this JVM find the options at their defaults again. */
    @After
    fun restoreOptions() {
        // Constants keeps the options in static state; without this reset the flipped values would
        // reach later tests. The defaults match the defaults read from prefs below.
        Constants.setRepCounter(true)
        Constants.setStopAfterRepsComplete(true)
        Constants.setSavedFailedTests(false)
    }

    /** A finger tap on the row's checkbox, delivered to the row as the screen would. */
    private fun tapCheckbox(row: View) {
        val box = row.findViewById<CheckBox>(R.id.id_list_option_checkbox)
        // A zero width means the row is not laid out yet, so the tap would miss the box.
        assertTrue(box.width > 0)
        // left and top are in the parent's coordinates, which are the row's only while the box is
        // a direct child of the row.
        val x = box.left + box.width / 2f
        val y = box.top + box.height / 2f
        val now = SystemClock.uptimeMillis()
        // Down and up land at one point 50 ms apart: a plain tap, far shorter than a long press.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Lets click handlers posted to the main thread run before the next row or assertion.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun optionsAreKeptAndUsedByTheFtssTest() {
        val host = PhoneHost()
        var activity = host.startAtHome()
        host.openFromDrawer(activity, R.id.test_options)
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // single() throws unless exactly one dialog fragment is showing.
        val dialog = navHost.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.id_options_recyclerview)
        // Rep counter (on), stop FTSS after reps (on), save failed tests (off): all three flipped.
        for (i in 0 until 3) tapCheckbox(rows.findViewHolderForAdapterPosition(i)!!.itemView)
        dialog.requireView().findViewById<Button>(R.id.id_btn_confirm).performClick()
        // Confirm's effects on Constants and prefs are applied before they are read.
        ShadowLooper.idleMainLooper()

        assertFalse(Constants.repsCounterOn)
        assertFalse(Constants.stopAfterRepsComplete)
        assertTrue(Constants.saveFailedTests)
        // The prefs file name and keys must match the ones the app writes; the fallback defaults
        // are the options' defaults, so the assertions fail if a key is missing.
        val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("rep_counter_on", true))
        assertFalse(prefs.getBoolean("stop_ftss_automatically", true))
        assertTrue(prefs.getBoolean("save_failed_tests", false))

        // A new start of the app reads them back.
        Constants.setRepCounter(true)
        Constants.setStopAfterRepsComplete(true)
        Constants.setSavedFailedTests(false)
        // Constants was just set back to the defaults, so the flipped values asserted next can
        // only come from the saved prefs.
        activity = host.startAtHome()
        assertFalse(Constants.repsCounterOn)
        assertFalse(Constants.stopAfterRepsComplete)
        assertTrue(Constants.saveFailedTests)

        // Five repetitions neither speak their count nor end the test, which runs to its time limit.
        host.openFromDrawer(activity, R.id.ftss_module)
        activity.findViewById<View>(R.id.id_btn_start_measure_ftss).performClick()
        host.record(30.0, PhoneHost.sitToStand(8.0, 5))
        // With the rep counter off, no player was created to speak the count.
        assertNull(RepCounterAudio.mediaPlayer)
        // The measuring layout still shows: five reps did not end the test.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_layout_measure).visibility)
        // Forty seconds of looper time run past the FTSS time limit.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.str_ftss_time_limit_exceeded), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.acceptBtn) != null)
    }
}
