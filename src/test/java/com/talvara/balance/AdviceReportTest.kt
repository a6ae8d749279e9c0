/*
 * Robolectric tests that store a participant, reports and falls-history answers through
 * ResultsTestData, open the balance or FTSS advice screen through the navigation graph, and read
 * the tile percentages, the colour each tile icon draws, the advice texts and the clinical
 * risk-factor rows. Each screen is reached only after the data it must show is stored. Native
 * graphics mode makes views draw real pixels, which drawnColor samples and compares with colour
 * resources.
 */
package com.talvara.balance

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talvara.balance.ResultsTestData.addBalanceReport
import com.talvara.balance.ResultsTestData.addFallsHistory
import com.talvara.balance.ResultsTestData.addFtssReport
import com.talvara.balance.ResultsTestData.addParticipant
import com.talvara.balance.ResultsTestData.drawnColor
import com.talvara.balance.ResultsTestData.navigate
import com.talvara.balance.ResultsTestData.startAtHome
import com.talvara.balance.ResultsTestData.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The advice reports show the risk tiles in their band colour and the clinical risk factors. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdviceReportTest {

    /**
     * Resolves a colour resource with no theme to the ARGB int that drawnColor's pixel is compared
     * against.
     */
    private fun color(activity: MainActivity, id: Int) = activity.resources.getColor(id, null)

    @Test
    fun balanceAdviceShowsTilesAndRiskFactorsAnsweredYesFirst() {
        val activity = startAtHome()
        addParticipant(activity, 70)
        // Two balance reports, three days and zero days old: the tiles must show the newer one
        // (score 55, FRE 75), never the older 30 and 40.
        addBalanceReport(activity, 3, 30.0, 40.0)
        addBalanceReport(activity, 0, 55.0, 75.0)
        // Fallen, medicines and eyesight answered yes.
        addFallsHistory(activity, "Y", "N", "Y", "N", "N", "N", "Y", "N")
        navigate(activity, R.id.adviceReportFragment)

        // The FRE of 75.0 is shown as a whole percentage with a leading space, on a red tile with
        // the high-FRE advice.
        assertEquals(" 75%", text(activity, R.id.id_tvFreIcon))
        assertEquals(color(activity, R.color.color_progress_red), drawnColor(activity.findViewById(R.id.id_tvFreIcon)))
        assertEquals(activity.getString(R.string.str_report_advice_fre_high), text(activity, R.id.id_fre_advice_text))
        // A balance score of 55 gives an orange tile and the medium advice text.
        assertEquals(" 55%", text(activity, R.id.id_tvBalanceIcon))
        assertEquals(color(activity, R.color.color_progress_orange), drawnColor(activity.findViewById(R.id.id_tvBalanceIcon)))
        assertEquals(activity.getString(R.string.str_report_advice_balance_score_medium), text(activity, R.id.id_balance_advice_text))

        val rows = activity.findViewById<LinearLayout>(R.id.id_advice_text)
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.id_advice_name).text.toString() }
        // The three factors answered yes come first, in questionnaire order, followed by the four
        // others in that same order.
        val expected = listOf(R.string.str_report_clinical_risk_factors_falls_history,
            R.string.str_report_clinical_risk_factors_polypharmacy, R.string.str_report_clinical_risk_factors_vision,
            R.string.str_report_clinical_risk_factors_mobility, R.string.str_report_clinical_risk_factors_foot,
            R.string.str_report_clinical_risk_factors_orthostatic_hypotension,
            R.string.str_report_clinical_risk_factors_independent_living).map { activity.getString(it) }
        assertEquals(expected, names)
        val colors = (0 until rows.childCount).map { drawnColor(rows.getChildAt(it).findViewById(R.id.id_advice_icon)) }
        // Rows answered yes draw red icons and the rest grey, so 3 red then 4 grey.
        assertEquals(List(3) { color(activity, R.color.color_progress_red) } + List(4) { color(activity, R.color.color_grey) }, colors)
        // With rows answered yes, the no-risk-factors message stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.id_no_clinical_risk_factors).visibility)

        // Tapping the exercise title starts a chooser; the intent it wraps must open
        // Constants.adviceHighRiskUrl for this high-FRE report.
        activity.findViewById<View>(R.id.id_advice_exercise_title).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Constants.adviceHighRiskUrl, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString)
    }

    @Test
    fun ftssAdviceShowsFtssTilesAndNoRiskFactors() {
        val activity = startAtHome()
        addParticipant(activity, 70)
        // FTSS report made today with score 20 and FRE 45, and every falls-history answer no.
        addFtssReport(activity, 0, 20.0, 45.0)
        addFallsHistory(activity, "N", "N", "N", "N", "N", "N", "N", "N")
        navigate(activity, R.id.ftssAdviceReportFragment)

        // The FTSS screen shares the balance screen's view IDs but shows FTSS titles.
        assertEquals(activity.getString(R.string.str_report_advice_ftss_fre_assessment_title), text(activity, R.id.textview_advice_title))
        assertEquals(activity.getString(R.string.str_report_ftss_score_title), text(activity, R.id.id_balance_advice_title))
        assertEquals(" 45%", text(activity, R.id.id_tvFreIcon))
        assertEquals(color(activity, R.color.color_progress_green), drawnColor(activity.findViewById(R.id.id_tvFreIcon)))
        assertEquals(" 20%", text(activity, R.id.id_tvBalanceIcon))
        assertEquals(activity.getString(R.string.str_report_advice_ftss_score_low), text(activity, R.id.id_balance_advice_text))
        // All seven rows are still listed, yet the no-risk-factors message shows because none was
        // answered yes.
        assertEquals(7, activity.findViewById<LinearLayout>(R.id.id_advice_text).childCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_no_clinical_risk_factors).visibility)
    }

    @Test
    fun eachAdviceShowsNoRiskFactorsAnsweredByAnotherParticipant() {
        val activity = startAtHome()
        addParticipant(activity, 70)
        addBalanceReport(activity, 0, 55.0, 75.0)
        addFtssReport(activity, 0, 20.0, 45.0)
        // Every answer yes, but stored for another participant ID, so neither screen may count
        // them.
        addFallsHistory(activity, "Y", "Y", "Y", "Y", "Y", "Y", "Y", "Y", participant = "Other")
        for (advice in listOf(R.id.adviceReportFragment, R.id.ftssAdviceReportFragment)) {
            navigate(activity, advice)
            // No rows at all, unlike the seven rows listed when this participant answered all no.
            assertEquals(0, activity.findViewById<LinearLayout>(R.id.id_advice_text).childCount)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_no_clinical_risk_factors).visibility)
        }
    }

    @Test
    fun eachAdviceShowsTheLatestReportOfItsOwnTest() {
        val activity = startAtHome()
        addParticipant(activity, 70)
        // The FTSS report is a day newer than the balance report, yet the balance screen must
        // still show the balance values.
        addBalanceReport(activity, 2, 55.0, 75.0)
        addFtssReport(activity, 1, 20.0, 45.0)
        navigate(activity, R.id.adviceReportFragment)
        assertEquals(" 55%", text(activity, R.id.id_tvBalanceIcon))
        assertEquals(" 75%", text(activity, R.id.id_tvFreIcon))

        // A still newer balance report must not change what the FTSS screen shows.
        addBalanceReport(activity, 0, 80.0, 30.0)
        navigate(activity, R.id.ftssAdviceReportFragment)
        assertEquals(" 20%", text(activity, R.id.id_tvBalanceIcon))
        assertEquals(" 45%", text(activity, R.id.id_tvFreIcon))
    }

    @Test
    fun clinicalRiskRowsStandOnceAfterComingBack() {
        // Built directly rather than through startAtHome so the controller can drive the
        // lifecycle; the idle matches startAtHome's wait.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val activity = controller.get()
        addParticipant(activity, 70)
        addBalanceReport(activity, 0, 55.0, 75.0)
        addFallsHistory(activity, "Y", "N", "N", "N", "N", "N", "N", "N")
        navigate(activity, R.id.adviceReportFragment)
        // Takes the activity through stop and restart; afterwards the list must still hold seven
        // rows rather than a second set appended.
        controller.pause().stop().restart().start().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(7, activity.findViewById<LinearLayout>(R.id.id_advice_text).childCount)
    }
}
