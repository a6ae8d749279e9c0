/*
 * Seeds balance and FTSS reports for the default participant a given number of days back, opens a
 * results screen, and checks its labels, its bar chart and the switch to the combined falls
 * estimate. The chart is read through its own value formatter, so the values compared are the
 * strings the screen draws, including "nan" where there is no result. Each test shows that a
 * results screen uses only reports of its own kind. It compares the newest report with the one
 * before it.
 */
package com.talvara.balance

import android.widget.RadioButton
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.talvara.balance.ResultsTestData.addBalanceReport
import com.talvara.balance.ResultsTestData.addFtssReport
import com.talvara.balance.ResultsTestData.dateOf
import com.talvara.balance.ResultsTestData.navigate
import com.talvara.balance.ResultsTestData.startAtHome
import com.talvara.balance.ResultsTestData.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The results screens show today's score against the last test and switch to the FRE. */
@RunWith(RobolectricTestRunner::class)
class ResultsTest {

    /**
     * Formats every entry of the chart's first data set with that set's formatter, giving the bar
     * labels in entry order, oldest first.
     */
    private fun bars(chart: BarChart): List<String> {
        val set = chart.data.getDataSetByIndex(0)
        return (0 until set.entryCount).map {
            val e = set.getEntryForIndex(it)
            set.valueFormatter.getFormattedValue(e.y, e, 0, chart.viewPortHandler)
        }
    }

    @Test
    fun balanceResultsShowTodayAgainstLastTestAndSwitchToFre() {
        val activity = startAtHome()
        // The balance screen ignores the FTSS report from one day ago. It pairs today's 75 with
        // the balance report from 7 days ago, as the dates and bars show.
        addBalanceReport(activity, 7, 40.0, 55.0)
        addBalanceReport(activity, 0, 75.0, 92.0)
        addFtssReport(activity, 1, 10.0, 20.0)
        navigate(activity, R.id.resultsFragment)

        val chart = activity.findViewById<BarChart>(R.id.id_balance_results_barchart)
        assertEquals(activity.getString(R.string.str_todays_balance_score), text(activity, R.id.id_todays_balance_result_text))
        assertEquals("75%", text(activity, R.id.id_todays_balance_result_numeric))
        assertEquals("Today (" + dateOf(0) + ")", text(activity, R.id.id_today_test_text))
        assertEquals("Last Test (" + dateOf(7) + ")", text(activity, R.id.id_last_test_text))
        assertEquals(listOf("40%", "75%"), bars(chart))
        // The hint appears as the application's latest popup window.
        assertEquals("Tap graph for more info",
            (shadowOf(activity.application).latestPopupWindow.contentView as TextView).text.toString())

        // Choosing FRE swaps every shown value to the combined falls estimate of the same two
        // reports: 55 and 92.
        activity.findViewById<RadioButton>(R.id.freScoresChecked).performClick()
        assertEquals(activity.getString(R.string.str_todays_fre_score), text(activity, R.id.id_todays_balance_result_text))
        assertEquals("92%", text(activity, R.id.id_todays_balance_result_numeric))
        assertEquals(listOf("55%", "92%"), bars(chart))

        // Tapping today's number opens a details dialog. With FRE selected, it shows the
        // definition of the combinedfallsestimate parameter.
        activity.findViewById<TextView>(R.id.id_todays_balance_result_numeric).performClick()
        ShadowLooper.idleMainLooper()
        val definition = activity.balanceParamsDataModel.getParameterDefinition("combinedfallsestimate")
        assertEquals(definition, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.id_details_dialog_definition).text.toString())
    }

    @Test
    fun ftssResultsShowTheFtssScoreOfASingleTest() {
        val activity = startAtHome()
        addBalanceReport(activity, 0, 75.0, 92.0)
        addFtssReport(activity, 2, 35.0, 62.0)
        // Only one FTSS report exists, from 2 days ago. It becomes "Today" with its own date, and
        // the balance report from today is not used.
        navigate(activity, R.id.ftssResultsFragment)

        val chart = activity.findViewById<BarChart>(R.id.id_balance_results_barchart)
        assertEquals(activity.getString(R.string.str_results_ftss_score_label), text(activity, R.id.balanceScoresChecked))
        assertEquals(activity.getString(R.string.str_todays_ftss_score), text(activity, R.id.id_todays_balance_result_text))
        assertEquals("35%", text(activity, R.id.id_todays_balance_result_numeric))
        assertEquals("Today (" + dateOf(2) + ")", text(activity, R.id.id_today_test_text))
        assertEquals(activity.getString(R.string.str_results_last_test_no_result), text(activity, R.id.id_last_test_nan_text))
        // With no earlier FTSS test, the last-test bar is formatted as "nan" and a no-result label
        // is shown.
        assertEquals(listOf("nan", "35%"), bars(chart))

        activity.findViewById<RadioButton>(R.id.freScoresChecked).performClick()
        assertEquals("62%", text(activity, R.id.id_todays_balance_result_numeric))
        assertEquals(listOf("nan", "62%"), bars(chart))
    }
}
