/*
 * The tests store reports with known dates and values, open a trend screen and read both its line
 * chart and its list, then drive one from the other. A tap on a list row highlights the matching
 * chart point, and moving the chart scrolls the list. The chart runs oldest to newest along x
 * while the list runs newest first, so position p of n entries maps to x = n - 1 - p. With no
 * tests stored, the chart is hidden and the no-data texts are shown.
 */
package com.talvara.balance

import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.ResultsTestData.addBalanceReport
import com.talvara.balance.ResultsTestData.addFtssReport
import com.talvara.balance.ResultsTestData.dateOf
import com.talvara.balance.ResultsTestData.navigate
import com.talvara.balance.ResultsTestData.startAtHome
import com.talvara.balance.ResultsTestData.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The trend shows every previous test in the chart and the list; each follows the other. */
@RunWith(RobolectricTestRunner::class)
class TrendTest {

    /**
     * Reads a text from the row at that adapter position. Only rows the list has laid out have a
     * view holder, so a position off screen fails at the !! instead of returning text.
     */
    private fun row(list: RecyclerView, position: Int, id: Int) =
        text(list, list.findViewHolderForAdapterPosition(position)!!.itemView, id)

    private fun text(list: RecyclerView, row: View, id: Int) = row.findViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun balanceTrendShowsAllTestsAndTheListAndChartFollowEachOther() {
        val activity = startAtHome()
        // Eight reports, from seven days ago to today, are stored oldest first. Scores run from 65
        // - 35 = 30 up to 65, and FRE runs from 30 + 7 = 37 down to 30.
        for (days in 7 downTo 0) addBalanceReport(activity, days, 65.0 - 5 * days, 30.0 + days)
        // An FTSS report from today does not enter the balance trend, which still counts eight
        // entries.
        addFtssReport(activity, 0, 10.0, 20.0)
        navigate(activity, R.id.previousTestsTrendFragment)

        val chart = activity.findViewById<LineChart>(R.id.id_line_chart)
        val list = activity.findViewById<RecyclerView>(R.id.id_scores_list)
        val scores = chart.data.getDataSetByIndex(0)
        assertEquals(8, scores.entryCount)
        assertEquals(30f, scores.getEntryForIndex(0).y)   // x = 0 is the oldest test
        assertEquals(65f, scores.getEntryForIndex(7).y)
        assertEquals(37f, chart.data.getDataSetByIndex(1).getEntryForIndex(0).y)
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(dateOf(0), row(list, 0, R.id.id_previous_test_date))  // the list is newest first
        assertEquals("65%", row(list, 0, R.id.id_previous_test_score))
        assertEquals("30%", row(list, 0, R.id.id_previous_test_fre))

        // Position 1 is yesterday, so it highlights x = 8 - 1 - 1 = 6.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(6f, chart.highlighted!![0].x)

        val rows = list.layoutManager as LinearLayoutManager
        assertEquals(0, rows.findFirstVisibleItemPosition())
        chart.moveViewToX(0f)   // the chart now shows the oldest tests
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(7, rows.findLastVisibleItemPosition())
        assertTrue(rows.findFirstVisibleItemPosition() > 0)
    }

    @Test
    fun ftssTrendShowsItsTestsAndItsMenuOpensTheNotificationOptions() {
        val activity = startAtHome()
        addBalanceReport(activity, 0, 60.0, 50.0)
        // Six FTSS values run from 45.5 five days ago down to 40.5 today. The single balance
        // report is left out of this trend, and today's 40.5 shows as 41% in the list.
        for (days in 5 downTo 0) addFtssReport(activity, days, 40.5 + days, 70.0)
        navigate(activity, R.id.ftssPreviousTestsTrendFragment)

        val chart = activity.findViewById<LineChart>(R.id.id_line_chart)
        val list = activity.findViewById<RecyclerView>(R.id.id_scores_list)
        assertEquals(activity.getString(R.string.str_trend_ftss_list_header), text(activity, R.id.id_balance_score_text))
        assertEquals(listOf(45.5f, 40.5f), listOf(0, 5).map { chart.data.getDataSetByIndex(0).getEntryForIndex(it).y })
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(dateOf(0), row(list, 0, R.id.id_previous_test_date))
        assertEquals("41%", row(list, 0, R.id.id_previous_test_score))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // With six entries, position 1 maps to x = 6 - 1 - 1 = 4.
        assertEquals(4f, chart.highlighted!![0].x)

        // Moving to the first point brings the list's last row, the oldest test at position 5,
        // into view once the follow-up work has run.
        chart.moveViewToX(0f)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(5, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())

        activity.findViewById<NavigationView>(R.id.id_nav_view).menu.performIdentifierAction(R.id.notification_frequency, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.notificationOptionsDialogFragment,
            Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun trendWithoutTestsShowsItsNoDataTexts() {
        val activity = startAtHome()
        navigate(activity, R.id.previousTestsTrendFragment)

        // The chart is made invisible rather than gone, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.id_line_chart).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_chart_no_data).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_list_no_data).visibility)
        assertEquals(activity.getString(R.string.str_trend_no_previous_data), text(activity, R.id.id_list_no_data))
    }
}
