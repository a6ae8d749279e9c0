/*
 * Each test starts the app at home, stores balance reports through ResultsTestData, opens the
 * results screen and reads colours and texts from the bar chart and today's number. The first test
 * checks the colour bands for the balance score and then, after the FRE radio button is clicked,
 * for the FRE. The second test stores a NaN score for today and follows it through the results,
 * advice and trend screens. Each of those screens must show the score as missing while still
 * showing the FRE.
 */
package com.talvara.balance

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.talvara.balance.ResultsTestData.addBalanceReport
import com.talvara.balance.ResultsTestData.addParticipant
import com.talvara.balance.ResultsTestData.drawnColor
import com.talvara.balance.ResultsTestData.navigate
import com.talvara.balance.ResultsTestData.startAtHome
import com.talvara.balance.ResultsTestData.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The colour bands of the scores (below 50 green, below 70 orange, below 90 red, else dark red, on
 * the rounded score for today) and the handling of a score that could not be calculated (NaN).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScoreBandsTest {

    /**
     * Resolves a colour resource, with no theme, to the ARGB int that views and chart data sets
     * report, so the two can be compared directly.
     */
    private fun color(activity: MainActivity, id: Int) = activity.resources.getColor(id, null)

    @Test
    fun barsAndTodaysScoreTakeTheColourOfTheirBand() {
        val activity = startAtHome()
        // Yesterday scores 49.6 and today scores 69.6. Yesterday's bar stays green because 49.6 is
        // below 50. Today's 69.6 is rounded to 70, so it lands in the red band rather than orange,
        // and the second bar and today's number agree.
        addBalanceReport(activity, 1, 49.6, 30.0)
        addBalanceReport(activity, 0, 69.6, 89.6)
        navigate(activity, R.id.resultsFragment)

        val chart = activity.findViewById<BarChart>(R.id.id_balance_results_barchart)
        val numeric = activity.findViewById<TextView>(R.id.id_todays_balance_result_numeric)
        assertEquals(color(activity, R.color.color_progress_green), chart.data.getDataSetByIndex(0).getColor(0))
        assertEquals(color(activity, R.color.color_progress_red), chart.data.getDataSetByIndex(0).getColor(1))
        assertEquals(color(activity, R.color.color_progress_red), numeric.currentTextColor)

        // The FRE values are 30 and 89.6. The 30 is green, and 89.6 rounds to 90, which is not
        // below 90, so today turns dark red.
        activity.findViewById<RadioButton>(R.id.freScoresChecked).performClick()
        assertEquals(color(activity, R.color.color_progress_green), chart.data.getDataSetByIndex(0).getColor(0))
        assertEquals(color(activity, R.color.color_progress_darkred), chart.data.getDataSetByIndex(0).getColor(1))
        assertEquals(color(activity, R.color.color_progress_darkred), numeric.currentTextColor)
    }

    @Test
    fun aScoreThatCouldNotBeCalculatedShowsAsMissing() {
        val activity = startAtHome()
        addParticipant(activity, 70)
        addBalanceReport(activity, 1, 45.0, 50.0)
        // Yesterday's score of 45 can be calculated, so only today's missing-test text appears and
        // the previous test's text stays hidden.
        addBalanceReport(activity, 0, Double.NaN, 60.0)
        navigate(activity, R.id.resultsFragment)

        assertEquals("-", text(activity, R.id.id_todays_balance_result_numeric))
        assertEquals(activity.getString(R.string.str_report_advice_balance_score_nan), text(activity, R.id.id_fre_warning))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_today_test_nan_text).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.id_last_test_nan_text).visibility)
        val bars = activity.findViewById<BarChart>(R.id.id_balance_results_barchart).data.getDataSetByIndex(0)
        assertEquals("nan", bars.valueFormatter.getFormattedValue(Float.NaN, bars.getEntryForIndex(1), 0, null))

        navigate(activity, R.id.adviceReportFragment)
        assertEquals("-", text(activity, R.id.id_tvBalanceIcon))
        assertEquals(color(activity, R.color.color_light_grey),
            drawnColor(activity.findViewById(R.id.id_tvBalanceIcon)))
        assertEquals(" 60%", text(activity, R.id.id_tvFreIcon))

        navigate(activity, R.id.previousTestsTrendFragment)
        val list = activity.findViewById<RecyclerView>(R.id.id_scores_list)
        val newest = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("-", newest.findViewById<TextView>(R.id.id_previous_test_score).text.toString())
        assertEquals("60%", newest.findViewById<TextView>(R.id.id_previous_test_fre).text.toString())
    }
}
