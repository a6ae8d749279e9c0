/*
 * Shows a participant's latest balance test results as a two-bar chart, with the previous test at
 * x=0 and today's test at x=2, switchable between the balance score and the combined falls
 * estimate. Scores are read once from DB into three parallel lists in which index 0 is today and
 * index 1 the previous test. onResume then binds the views and builds the chart in setUpBarGraph,
 * wires the radio switch and buttons, and redraws through updateBalanceBarData or updateFreBarData
 * according to the option stored in shared preferences. The selected option is held in
 * switchOption and written back under "Switch Option" before the advice, trend or home navigation,
 * so the next onResume restores it. Bar and text colours come from comparing scores with the
 * thresholds in Constants, and a navigation drawer routes to other screens, to the export and to
 * the privacy policy link.
 */
package com.talvara.balance.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.algorithm.BalanceParameters
import com.talvara.balance.algorithm.EvaluatedParameter
import com.talvara.balance.datastore.BalanceParamsDataModel
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.Report
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.DialogCaller
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.Utils
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

import java.io.File
import java.text.SimpleDateFormat

/**
 * Holds the score lists, chart entries and view references for the results screen. View fields
 * stay null until setUpBarGraph, initialiseScoreSwitch and the other initialisers run in onResume.
 * Most methods dereference them with !!, so the update methods must not run before that setup.
 */
class BalanceResultsFragment : androidx.fragment.app.Fragment() {

    val TAG: String = "Balance: ResultsFragment"

    /**
     * Host activity seen through IDataPasser, assigned in onAttach. It supplies the participant
     * ID, the participant and the parameter data model.
     */
    private var datapasser: IDataPasser? = null
    /**
     * Supplies the definition and description texts for the evaluated parameters in onResume. It
     * is set in onAttach, which the fragment lifecycle runs before onResume, so the !! reads there
     * hold.
     */
    var paramDataModel: BalanceParamsDataModel? = null
    private var balanceParams: BalanceParameters? = null
    /**
     * Selected score view: 1 for the balance score, 2 for the combined falls estimate. Loaded from
     * preferences in onResume, updated by the radio listener and saved before leaving through the
     * advice, trend or home buttons.
     */
    var switchOption: Int? = null
    /**
     * Private "pref" preferences file opened in onCreate; it holds the stored switch option.
     */
    var sharedPrefs: SharedPreferences? = null

    /**
     * Bound in onViewCreated from the inflated view; every navigation in this class goes through
     * it.
     */
    lateinit var navController: NavController

    /**
     * Balance and falls estimate scores, one per non-FTSS report, appended by getReportData in the
     * order DB returns them. The chart code reads index 0 as today's test and index 1 as the
     * previous one, so the lists must start with the newest report.
     */
    var balanceScores: ArrayList<Float> = ArrayList()
    var freScores: ArrayList<Float> = ArrayList()
    /**
     * Carry the definition and description texts shown by the parameter dialog. Both are rebuilt
     * on every onResume and handed to DialogCaller when the numeric text or the chart is tapped.
     */
    var freEvalParam = EvaluatedParameter()
    var balanceScoreEvalParam = EvaluatedParameter()

    var resultsBarchart: BarChart? = null
    var scoreSwitch: RadioGroup? = null
    var balanceSwitchOption: RadioButton? = null
    var freSwitchOption: RadioButton? = null
    var todayResultTextView: TextView? = null
    var todayDateTextView: TextView? = null
    var todayResultNumericTextView: TextView? = null
    var lastDateTextView: TextView? = null

    /**
     * Entry list reused for every chart build. It is cleared and refilled with exactly two
     * entries: x=0 for the last test and x=2 for today.
     */
    var resultsData: ArrayList<BarEntry> = ArrayList()
    /**
     * Formatted report dates parallel to the score lists; index 0 labels today's test and index 1
     * the last test.
     */
    var datesResultsData: ArrayList<String> = ArrayList()

    var viewAdviceBtn: ConstraintLayout? = null
    var viewTrendBtn: ConstraintLayout? = null
    var navDrawerLayout: DrawerLayout? = null
    var navDrawer: NavigationView? = null
    var openMenuBtn: Button? = null
    var navHomeBtn: ImageView? = null

    var moreInfoIcon: ImageView? = null

    // in-app review request
    private var reviewInfo: ReviewInfo? = null
    internal var report: Report? = null

    /**
     * Opens the preferences and starts an in-app review request; nothing here touches views, which
     * do not exist yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened here rather than in onResume because onResume and the button handlers read it
        // with !!.
        sharedPrefs = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)

        // request in-app review flow
        val reviewManager = ReviewManagerFactory.create(requireContext())
        // The request completes asynchronously. The listener below stores the ReviewInfo on
        // success and clears it on failure.
        val manager = reviewManager.requestReviewFlow()
        manager.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We got the ReviewInfo object
                reviewInfo = request.result
            } else {
                reviewInfo = null
            }
        }

        if (reviewInfo!=null){
            // launch in-app review UI flow
            val flow = reviewManager.launchReviewFlow(requireActivity(), reviewInfo!!)
            flow.addOnCompleteListener { _ ->
                // The flow has finished; the result is not used.
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.results_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the view to sit inside a navigation host; all button and menu handlers navigate
        // through this controller.
        navController = Navigation.findNavController(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity does not implement IDataPasser,
        // so only such an activity can host this fragment.
        datapasser = activity as IDataPasser
        paramDataModel = datapasser!!.getBalanceParamsDataModel()
    }

    override fun onStart() {
        super.onStart()
        // When AdjustScreenBrightness reports the screen as dark, calls screenTurnOff with false
        // for the host activity. The same check repeats in onResume, so it also runs when the user
        // returns to this screen without a new start.
        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }
    }

    override fun onResume(){
        super.onResume()

        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }

        // Order matters from here on. setUpNavDrawer and setUpBarGraph bind the view fields, and
        // initialiseScoreSwitch binds the radio buttons. Only after these steps can the stored
        // option be applied, because each later step dereferences those fields with !!.
        setUpNavDrawer()

        // Recreated on each resume so the dialog receives fresh texts for the key
        // "combinedfallsestimate"; the balance score below uses "balancescore".
        freEvalParam = EvaluatedParameter()
        freEvalParam.definition = paramDataModel!!.getParameterDefinition("combinedfallsestimate")
        freEvalParam.description = paramDataModel!!.getParameterDescription("combinedfallsestimate")

        balanceScoreEvalParam = EvaluatedParameter()
        balanceScoreEvalParam.definition = paramDataModel!!.getParameterDefinition("balancescore")
        balanceScoreEvalParam.description = paramDataModel!!.getParameterDescription("balancescore")

        // getReportData appends to the lists without clearing them, so it runs only while the
        // balance list is empty. When the fragment instance is kept and resumed again, the loaded
        // scores are reused and not appended a second time.
        if (balanceScores.isEmpty()){
            getReportData()
        }
        // Builds the full chart setup from the balance scores first. The calls below then only
        // swap the data and colours, while the axes, bands and offsets set here stay in place.
        setUpBarGraph()
        initialiseScoreSwitch()
        initialiseAdviceButton()
        initialiseTrendButton()

        // get last selected option
        switchOption = sharedPrefs!!.getInt("Switch Option", 1)
        // getInt falls back to 1, the balance score, when nothing has been saved. Example: a
        // stored 2 checks the falls estimate button and draws its bars. Any value other than 1 or
        // 2 matches neither branch and leaves the chart as setUpBarGraph drew it.
        if (switchOption!! == 1) {
            // Checking the button can also fire the group listener from initialiseScoreSwitch,
            // which runs the same update and sets switchOption. The explicit call then draws the
            // same data again.
            balanceSwitchOption!!.isChecked = true
            updateBalanceBarData()
        } else if (switchOption!! == 2) {
            freSwitchOption!!.isChecked = true
            updateFreBarData()
        }

        // show hint balloon next to the more info icon
        moreInfoIcon = requireView().findViewById(R.id.id_results_more_info_icon)
        // The icon is looked up only to anchor this hint. The balloon spans half the screen width,
        // with its arrow pointing right at the icon, and is not focusable, so touches still reach
        // the screen underneath.
        val balloon = Balloon.Builder(requireContext())
            .setArrowSize(10)
            .setWidthRatio(0.5f)
            .setHeight(40)
            .setArrowPosition(0.5f)
            .setArrowOrientation(ArrowOrientation.RIGHT)
            .setCornerRadius(4f)
            .setAlpha(0.9f)
            .setText("Tap graph for more info")
            .setTextColorResource(R.color.color_white)
            .setBackgroundColorResource(R.color.color_blue)
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setFocusable(false)
            .build()

        // Shown on every resume to the left of the icon and dismissed after 3000 milliseconds.
        balloon.showAlignLeft(moreInfoIcon!!)
        balloon.dismissWithDelay(3000)

    }

    /**
     * Binds the result views and configures the whole chart from the balance scores: data, bar
     * colours, offsets, both axes and the background bands. One branch handles exactly one test.
     * The other handles every other count, including zero, where both scores become NaN.
     */
    fun setUpBarGraph() {

        resultsBarchart = requireView().findViewById(R.id.id_balance_results_barchart)
        todayResultTextView = requireView().findViewById(R.id.id_todays_balance_result_text)
        todayResultNumericTextView = requireView().findViewById(R.id.id_todays_balance_result_numeric)
        todayDateTextView = requireView().findViewById(R.id.id_today_test_text)
        lastDateTextView = requireView().findViewById(R.id.id_last_test_text)
        // The three note views are hidden first and then shown only in the cases below, so notes
        // from an earlier draw do not linger.
        var freWarning = requireView().findViewById<TextView>(R.id.id_fre_warning)!!
        var todayNaN = requireView().findViewById<TextView>(R.id.id_today_test_nan_text)!!
        var lastNaN = requireView().findViewById<TextView>(R.id.id_last_test_nan_text)!!

        freWarning!!.visibility = View.GONE
        todayNaN!!.visibility = View.GONE
        lastNaN!!.visibility = View.GONE


        // handle 1 test vs more than 1 test
        if (balanceScores.size == 1) {
            // With a single test there is no previous score. The left slot therefore gets an empty
            // entry and a "no result" note, and its colour is plain blue.
            val balanceScore2: Float = if (balanceScores.isNotEmpty()) balanceScores[0] else Float.NaN

            // todays balance report text
            if (balanceScore2.isNaN()) {
                todayResultNumericTextView!!.text = "-"
            } else {
                // Example: 47.6 rounds to 48 and shows "48%". The colour is green below
                // lowScoreTh, orange below highScoreTh, red below veryHighScoreTh and dark red
                // otherwise.
                var output =  "" + Math.round(balanceScore2) + "%"
                todayResultNumericTextView!!.text = output
                if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_green))
                } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_orange))
                } else if (Math.round(balanceScore2) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_red))
                } else {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_darkred))
                }
            }

            // set dates
            if (datesResultsData.isNotEmpty()){
                // The date list runs parallel to the scores, so index 0 is the date of today's
                // test.
                todayDateTextView!!.text = "Today (" + datesResultsData[0] + ")"
            } else {
                todayDateTextView!!.text = getString(R.string.str_results_todays_test_date)
            }

            lastDateTextView!!.text = getString(R.string.str_results_last_test_date)

            // setup for report data
            resultsData.clear()
            // The empty entry at x=0 keeps the last-test slot in place, so today's bar always sits
            // at x=2.
            resultsData.add(BarEntry(0f, null))

            lastNaN!!.setText(R.string.str_results_last_test_no_result)
            lastNaN!!.visibility = View.VISIBLE

            // A NaN score gets an empty entry plus a note, not a bar, because there is no score
            // height to draw.
            if (balanceScore2.isNaN()){
                todayNaN!!.setText(R.string.str_results_test_nan)
                todayNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null))
            } else {
                resultsData.add(BarEntry(2f, balanceScore2))
            }

            // set the data
            val set = BarDataSet(resultsData, getString(R.string.str_results_balance_score_label))
            // Values are plotted against the right axis, the only axis enabled below, with a fixed
            // range of 0 to 100.
            set.axisDependency = YAxis.AxisDependency.RIGHT
            set.valueTextSize = 24f
            val lastBar = this.resources.getColor(R.color.color_blue)
            // Colours are matched to entries by index: the first colour goes to x=0 and the second
            // to x=2.
            val todayBar: Int = if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (Math.round(balanceScore2) < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val barColors= arrayListOf(lastBar, todayBar)
            set.colors = barColors
            val valFormatter = SetUpBarGraphValFormatter1()
            set.valueFormatter = valFormatter
            val data = BarData(set)
            // Highlighting is off, so a tap does not mark a bar. Taps instead reach the chart
            // click listener set in the update methods.
            data.isHighlightEnabled= false
            resultsBarchart!!.data = data

            //create description text
            val description = Description()
            description.text = ""
            resultsBarchart!!.description = description

            //configure chart
            resultsBarchart!!.setFitBars(true)
            resultsBarchart!!.legend.isEnabled = false
            resultsBarchart!!.setExtraBottomOffset(20f)
            resultsBarchart!!.setExtraRightOffset(30f)
            // The animation redraws the chart itself, so this path needs no explicit invalidate,
            // unlike the update methods.
            resultsBarchart!!.animateY(1200)

            //configure x-axis
            val xAxis: XAxis = resultsBarchart!!.xAxis
            val leftyAxis: YAxis = resultsBarchart!!.axisLeft
            val rightyAxis: YAxis = resultsBarchart!!.axisRight
            xAxis.setDrawGridLines(false)
            // With entries at x=0 and x=2, the x axis runs from -0.6 to 3.5, leaving a small
            // margin on the left and a wider one on the right.
            xAxis.axisMaximum = set.getXMax() + 1.5f
            xAxis.axisMinimum = set.getXMin() - 0.6f
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(true)
            xAxis.isEnabled = true
            xAxis.axisLineWidth= 3f
            xAxis.axisLineColor = this.resources.getColor(R.color.color_black)
            xAxis.setDrawLabels(false)

            //configure y-axis
            rightyAxis.removeAllLimitLines()
            // Limit lines are cleared first because this method runs on every resume and would
            // otherwise add more lines to the same axis. The loop then draws 100 lines one unit
            // apart, at y=1 to 100, as coloured bands: i 0..48 gives y 1..49 green, 49..68 gives y
            // 50..69 orange, 69..88 gives y 70..89 red, and 89..99 gives y 90..100 dark red. These
            // bands are fixed and do not follow the Constants thresholds used for the bar colours.
            var c = 1f
            val interval = 100f/100
            for (i in 0..99) {
                val ll1 = LimitLine(c, "")
                when (i) {
                    in 0..48 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_green_alpha)
                    }
                    in 49..68 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_orange_alpha)
                    }
                    in 69..88 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_red_alpha)
                    }
                    in 89..100 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_darkred_alpha)
                    }
                }
                ll1.lineWidth = 3f
                rightyAxis.addLimitLine(ll1)
                c += interval
            }

            // Keeps the band lines behind the bars so the bars and their value labels stay
            // visible.
            rightyAxis.setDrawLimitLinesBehindData(true)
            rightyAxis.axisMaximum = 100f
            rightyAxis.axisMinimum = 0f
            rightyAxis.isEnabled = true
            rightyAxis.setDrawGridLines(false)
            rightyAxis.axisLineWidth= 3f
            rightyAxis.axisLineColor = this.resources.getColor(R.color.color_black)
            rightyAxis.textSize = 24f
            rightyAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART

            //disable left axis
            leftyAxis.isEnabled = false

        } else {

            // With two or more tests only the two newest scores are charted; older entries are
            // ignored here. With no tests both scores become NaN, so both slots show notes.
            val balanceScore2: Float
            val balanceScore1: Float

            if (balanceScores.isNotEmpty()){
                balanceScore2 = balanceScores[0]       // today's score
                balanceScore1 = balanceScores[1]       // previous score
            } else {
                balanceScore2 = Float.NaN       // today's score
                balanceScore1 = Float.NaN       // previous score
            }

            // todays balance report text
            if (balanceScore2.isNaN()) {
                todayResultNumericTextView!!.text = "-"
            } else {
                var output =  "" + Math.round(balanceScore2) + "%"
                todayResultNumericTextView!!.text = output
                if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_green))
                } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_orange))
                } else if (Math.round(balanceScore2) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_red))
                } else {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_darkred))
                }
            }

            // set dates
            if (datesResultsData.isNotEmpty()){
                // With two or more reports the date list has at least two entries, so index 1
                // exists.
                todayDateTextView!!.text = "Today (" + datesResultsData[0] + ")"
                lastDateTextView!!.text = "Last Test (" + datesResultsData[1] + ")"
            } else {
                todayDateTextView!!.text = getString(R.string.str_results_todays_test_date)
                lastDateTextView!!.text = getString(R.string.str_results_last_test_date)
            }

            // setup for report data
            resultsData.clear()
            // The previous test gets a NaN note of its own here, unlike the single-test case,
            // where the left slot always shows "no result".
            if (balanceScore1.isNaN()){
                lastNaN!!.setText(R.string.str_results_test_nan)
                lastNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(0f, null))
            } else {
                resultsData.add(BarEntry(0f, balanceScore1))
            }
            if (balanceScore2.isNaN()){
                todayNaN!!.setText(R.string.str_results_test_nan)
                todayNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null))
            } else {
                resultsData.add(BarEntry(2f, balanceScore2))
            }

            // set the data
            val set = BarDataSet(resultsData, getString(R.string.str_results_balance_score_label))
            set.axisDependency = YAxis.AxisDependency.RIGHT
            set.valueTextSize = 18f
            // The previous-test colour compares the raw score, while today's colour compares the
            // rounded one. A score 0.4 below a threshold therefore counts as below it here, but
            // reaches the threshold after rounding for today's bar. A NaN score fails every
            // comparison and takes dark red, although its entry is empty.
            val lastBar: Int = if (balanceScore1 < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (balanceScore1 < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (balanceScore1 < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val todayBar: Int = if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (Math.round(balanceScore2) < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val barColors= arrayListOf(lastBar, todayBar)
            set.colors = barColors
            val valFormatter = SetUpBarGraphValFormatter2()
            set.valueFormatter = valFormatter
            val data = BarData(set)
            data.isHighlightEnabled= false
            resultsBarchart!!.data = data

            //create description text
            val description = Description()
            description.text = ""
            resultsBarchart!!.description = description

            //configure chart
            resultsBarchart!!.setFitBars(true)
            // Zooming on both axes is turned off in this branch, so the two bars keep their fixed
            // layout.
            resultsBarchart!!.setScaleXEnabled(false);
            resultsBarchart!!.setScaleYEnabled(false);
            resultsBarchart!!.legend.isEnabled = false
            resultsBarchart!!.setExtraBottomOffset(20f)
            resultsBarchart!!.setExtraRightOffset(30f)
            resultsBarchart!!.animateY(1200)

            //configure x-axis
            val xAxis: XAxis = resultsBarchart!!.xAxis
            val leftyAxis: YAxis = resultsBarchart!!.axisLeft
            val rightyAxis: YAxis = resultsBarchart!!.axisRight
            xAxis.setDrawGridLines(false)
            // Same x range as the single-test case: -0.6 to 3.5 around the entries at 0 and 2.
            xAxis.axisMaximum = set.getXMax() + 1.5f
            xAxis.axisMinimum = set.getXMin() - 0.6f
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(true)
            xAxis.isEnabled = true
            xAxis.axisLineWidth= 3f
            xAxis.axisLineColor = this.resources.getColor(R.color.color_black)
            xAxis.setDrawLabels(false)

            //configure y-axis
            rightyAxis.removeAllLimitLines()
            // Same 100 band lines as above, rebuilt after clearing, with green, orange, red and
            // dark red from the bottom.
            var c = 1f
            val interval = 100f/100
            for (i in 0..99) {
                val ll1 = LimitLine(c, "")
                when (i) {
                    in 0..48 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_green_alpha)
                    }
                    in 49..68 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_orange_alpha)
                    }
                    in 69..88 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_red_alpha)
                    }
                    in 89..100 -> {
                        ll1.lineColor = this.resources.getColor(R.color.color_progress_darkred_alpha)
                    }
                }
                ll1.lineWidth = 3f
                rightyAxis.addLimitLine(ll1)
                c += interval
            }

            rightyAxis.setDrawLimitLinesBehindData(true)
            rightyAxis.axisMaximum = 100f
            rightyAxis.axisMinimum = 0f
            rightyAxis.isEnabled = true
            rightyAxis.setDrawGridLines(false)
            rightyAxis.axisLineWidth= 3f
            rightyAxis.axisLineColor = this.resources.getColor(R.color.color_black)
            rightyAxis.textSize = 18f
            rightyAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART

            //disable left axis
            leftyAxis.isEnabled = false
        }
    }

    fun initialiseDummyData() {
        balanceScores.addAll(arrayListOf(32f, 40f, 55f, 67f, 70f, 78f, 85f))
        freScores.addAll(arrayListOf(92f, 82f, 79f, 63f, 54f, 49f, 42f))
        datesResultsData.addAll(arrayListOf("28/06/2019", "29/06/2019", "30/06/2019", "01/07/2019", "02/07/2019", "03/07/2019", "04/07/2019"))
    }

    /**
     * Loads this participant's reports from DB and appends one value per report to each of the
     * three lists, keeping them parallel. Reports with ftss_complete set are skipped, so only the
     * remaining reports feed the chart.
     */
    fun getReportData() {
        val participantID = datapasser!!.getParticipantID()
        DB.getUniqueParticipant(activity, participantID)
        val tempReports = DB.getReports(activity, participantID)

        val reports = ArrayList<Report>()

        for (report: Report in tempReports){
            if (!report.ftss_complete){
                reports.add(report)
            }
        }

        // SimpleDateFormat prints the full year for any count of 'y' letters other than two, so
        // this pattern prints a four-digit year.
        val dateFormat = SimpleDateFormat("dd/MM/yyy")
        for(report: Report in reports) {
            // Each stored value is converted to Float. A NaN stays NaN and later shows as "-" with
            // a note.
            freScores.add(report.balanceParams.combinedfallsestimate.toFloat())
            balanceScores.add(report.balanceParams.balancescore.toFloat())
            datesResultsData.add(dateFormat.format(report.timestamp))
        }
    }

    /**
     * Replaces the chart data with balance scores and points both the numeric text and chart taps
     * at the balance score dialog. It uses the same split as setUpBarGraph: exactly one test, or
     * any other count. Axes and bands from setUpBarGraph are left untouched.
     */
    fun updateBalanceBarData() {

        // The listener is replaced on each switch, so a tap always opens the dialog for the score
        // currently shown.
        todayResultNumericTextView!!.setOnClickListener{
            DialogCaller.showParameterDialog(this.requireView().context, balanceScoreEvalParam)
        }
        // handle 1 test vs more than 1 test
        val numberOfTests = balanceScores.size
        var freWarning = requireView().findViewById<TextView>(R.id.id_fre_warning)!!
        var todayNaN = requireView().findViewById<TextView>(R.id.id_today_test_nan_text)!!
        var lastNaN = requireView().findViewById<TextView>(R.id.id_last_test_nan_text)!!
        freWarning!!.visibility = View.GONE
        todayNaN!!.visibility = View.GONE
        lastNaN!!.visibility = View.GONE


        if (numberOfTests == 1) {
            val balanceScore2: Float = if (balanceScores.isNotEmpty()) balanceScores[0] else Float.NaN

            // todays balance report text
            todayResultTextView!!.text = getString(R.string.str_todays_balance_score)
            // A NaN score shows "-" and the balance advice note. Here the text colour has only
            // three bands: every rounded score at or above highScoreTh is red, while the bar
            // colour below still separates dark red at veryHighScoreTh.
            if (balanceScore2.isNaN()){
                todayResultNumericTextView!!.text = "-"
                freWarning!!.setText(R.string.str_report_advice_balance_score_nan)
                freWarning!!.visibility = View.VISIBLE
            } else {
                todayResultNumericTextView!!.text = "" + Math.round(balanceScore2) + "%"
                if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_green))
                } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_orange))
                } else  {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_red))
                }
            }

            // setup for report data
            resultsData.clear()

            // Same empty x=0 entry as in setUpBarGraph, keeping today's bar at x=2.
            resultsData.add(BarEntry(0f, null))

            lastNaN!!.setText(R.string.str_results_last_test_no_result)
            lastNaN!!.visibility = View.VISIBLE

            if (balanceScore2.isNaN()){
                todayNaN!!.setText(R.string.str_results_test_nan)
                todayNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null))
            } else {
                resultsData.add(BarEntry(2f, balanceScore2))
            }

            // set the data
            val set = BarDataSet(resultsData, getString(R.string.str_results_balance_score_label))
            set.axisDependency = YAxis.AxisDependency.RIGHT
            set.valueTextSize = 24f
            val lastBar = this.resources.getColor(R.color.color_blue)
            val todayBar: Int = if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (Math.round(balanceScore2) < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val barColors= arrayListOf(lastBar, todayBar)
            set.colors = barColors
            val valFormatter = UpdateFtssBarDataValFormatter1()
            set.valueFormatter = valFormatter
            val data = BarData(set)
            data.isHighlightEnabled= false

            // A tap anywhere on the chart opens the same dialog as the numeric text.
            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(this.requireView().context, balanceScoreEvalParam)
            }

            resultsBarchart!!.data = data
            // Without the animation used in setUpBarGraph, the chart must be told that its data
            // changed and then redrawn explicitly, or it keeps showing the previous score type.
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()


        } else {

            val balanceScore2: Float
            val balanceScore1: Float

            if (balanceScores.isNotEmpty()){
                balanceScore2 = balanceScores[0]       // today's score
                balanceScore1 = balanceScores[1]       // previous score
            } else {
                balanceScore2 = Float.NaN       // today's score
                balanceScore1 = Float.NaN       // previous score
            }

            // todays balance report text
            todayResultTextView!!.text = getString(R.string.str_todays_balance_score)
            // Same NaN handling and three-band text colour as the single-test branch.
            if (balanceScore2.isNaN()){
                todayResultNumericTextView!!.text = "-"
                freWarning!!.setText(R.string.str_report_advice_balance_score_nan)
                freWarning!!.visibility = View.VISIBLE
            } else {
                todayResultNumericTextView!!.text = "" + Math.round(balanceScore2) + "%"
                if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_green))
                } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_orange))
                } else {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_red))
                }
            }

            // setup for report data
            resultsData.clear()
            // Each missing score gets its own note and an empty entry, so the two slots can show a
            // bar and a note side by side.
            if (balanceScore1.isNaN()){
                lastNaN!!.setText(R.string.str_results_test_nan)
                lastNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(0f, null))
            } else {
                resultsData.add(BarEntry(0f, balanceScore1))
            }
            if (balanceScore2.isNaN()){
                todayNaN!!.setText(R.string.str_results_test_nan)
                todayNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null))
            } else {
                resultsData.add(BarEntry(2f, balanceScore2))
            }

            // set the data
            val set = BarDataSet(resultsData, getString(R.string.str_results_balance_score_label))
            set.axisDependency = YAxis.AxisDependency.RIGHT
            set.valueTextSize = 18f
            val lastBar: Int = if (balanceScore1 < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (balanceScore1 < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (balanceScore1 < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val todayBar: Int = if (Math.round(balanceScore2) < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (Math.round(balanceScore2) < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (Math.round(balanceScore2) < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }

            val barColors= arrayListOf(lastBar, todayBar)
            set.colors = barColors
            val valFormatter = UpdateFtssBarDataValFormatter2()
            set.valueFormatter = valFormatter
            val data = BarData(set)
            data.isHighlightEnabled= false

            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(this.requireView().context, balanceScoreEvalParam)
            }

            resultsBarchart!!.data = data
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()
        }
    }

    /**
     * Mirrors updateBalanceBarData for freScores, with the falls estimate heading, the falls
     * estimate advice note and the freEvalParam dialog. Unlike the balance version, its text
     * colour uses all four bands, including dark red at veryHighScoreTh.
     */
    fun updateFreBarData() {

        // Re-targets the numeric text so a tap explains the falls estimate rather than the balance
        // score.
        todayResultNumericTextView!!.setOnClickListener{
            DialogCaller.showParameterDialog(this.requireView().context, freEvalParam)
        }
        // handle 1 test vs more than 1 test
        val numberOfTests = freScores.size
        var freWarning = requireView().findViewById<TextView>(R.id.id_fre_warning)!!
        var todayNaN = requireView().findViewById<TextView>(R.id.id_today_test_nan_text)!!
        var lastNaN = requireView().findViewById<TextView>(R.id.id_last_test_nan_text)!!
        freWarning!!.visibility = View.GONE
        todayNaN!!.visibility = View.GONE
        lastNaN!!.visibility = View.GONE

        if (numberOfTests == 1) {
            val fre2: Float = if (freScores.isNotEmpty()) freScores[0] else Float.NaN

            // todays fre report text
            todayResultTextView!!.text = getString(R.string.str_todays_fre_score)
            // A NaN estimate shows "-" and the falls estimate advice note in place of a
            // percentage.
            if (fre2.isNaN()){
                todayResultNumericTextView!!.text = "-"
                freWarning!!.setText(R.string.str_report_advice_fre_nan)
                freWarning!!.visibility = View.VISIBLE
            } else {
                todayResultNumericTextView!!.text = "" + Math.round(fre2) + "%"
                if (Math.round(fre2) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_green))
                } else if (Math.round(fre2) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_orange))
                } else if (Math.round(fre2) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_red))
                } else {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_darkred))
                }
            }

            // setup for report data
            resultsData.clear()
            // Empty entry at x=0, since a single report has no previous estimate.
            resultsData.add(BarEntry(0f, null))

            lastNaN!!.setText(R.string.str_results_last_test_no_result)
            lastNaN!!.visibility = View.VISIBLE

            if (fre2.isNaN()){
                todayNaN!!.setText(R.string.str_results_test_nan)
                todayNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null))
            } else {
                resultsData.add(BarEntry(2f, fre2))
            }

            // set the data
            val set = BarDataSet(resultsData, getString(R.string.str_results_balance_score_label))
            set.axisDependency = YAxis.AxisDependency.RIGHT
            set.valueTextSize = 24f
            val lastBar = this.resources.getColor(R.color.color_blue)
            val todayBar: Int = if (Math.round(fre2) < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (Math.round(fre2) < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (Math.round(fre2) < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val barColors= arrayListOf(lastBar, todayBar)
            set.colors = barColors
            val valFormatter = UpdateFreBarDataValFormatter1()
            set.valueFormatter = valFormatter
            // Chart taps open the falls estimate dialog while this view is selected.
            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(this.requireView().context, freEvalParam)
            }

            val data = BarData(set)
            data.isHighlightEnabled= false
            resultsBarchart!!.data = data
            // Explicit notify and redraw, as in updateBalanceBarData, because no animation runs on
            // this path.
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()


        } else {

            val fre2: Float     // todays score
            val fre1: Float     // previous score

            if (freScores.isNotEmpty()){
                fre2 = freScores[0]       // today's score
                fre1 = freScores[1]       // previous score
            } else {
                fre2 = Float.NaN       // today's score
                fre1 = Float.NaN       // previous score
            }

            // todays fre report text
            todayResultTextView!!.text = getString(R.string.str_todays_fre_score)
            if (fre2.isNaN()){
                todayResultNumericTextView!!.text = "-"
                freWarning!!.setText(R.string.str_report_advice_fre_nan)
                freWarning!!.visibility = View.VISIBLE
            } else {
                todayResultNumericTextView!!.text = "" + Math.round(fre2) + "%"
                if (Math.round(fre2) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_green))
                } else if (Math.round(fre2) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_orange))
                } else if (Math.round(fre2) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_red))
                } else {
                    todayResultNumericTextView!!.setTextColor(this.resources.getColor(R.color.color_progress_darkred))
                }
            }


            // setup for report data
            resultsData.clear()
            // A missing previous estimate shows its note and leaves the x=0 slot empty.
            if (fre1.isNaN()){
                lastNaN!!.setText(R.string.str_results_test_nan)
                lastNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(0f, null))
            } else {
                resultsData.add(BarEntry(0f, fre1))
            }
            if (fre2.isNaN()){
                todayNaN!!.setText(R.string.str_results_test_nan)
                todayNaN!!.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null))
            } else {
                resultsData.add(BarEntry(2f, fre2))
            }


            // set the data
            val set = BarDataSet(resultsData, getString(R.string.str_results_balance_score_label))
            set.axisDependency = YAxis.AxisDependency.RIGHT
            set.valueTextSize = 18f
            // As in the balance chart, the previous bar compares the raw value and today's bar the
            // rounded one.
            val lastBar: Int = if (fre1 < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (fre1 < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (fre1 < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val todayBar: Int = if (Math.round(fre2) < Constants.lowScoreTh) {
                this.resources.getColor(R.color.color_progress_green)
            } else if (Math.round(fre2) < Constants.highScoreTh) {
                this.resources.getColor(R.color.color_progress_orange)
            } else if (Math.round(fre2) < Constants.veryHighScoreTh) {
                this.resources.getColor(R.color.color_progress_red)
            } else {
                this.resources.getColor(R.color.color_progress_darkred)
            }
            val barColors= arrayListOf(lastBar, todayBar)
            set.colors = barColors
            val valFormatter = UpdateFreBarDataValFormatter2()
            set.valueFormatter = valFormatter
            val data = BarData(set)
            data.isHighlightEnabled= false
            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(this.requireView().context, freEvalParam)
            }
            resultsBarchart!!.data = data
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()
        }
    }

    /**
     * Binds the radio group and its two buttons. A change redraws the chart and records the choice
     * in switchOption. The choice is only kept in memory here; it is saved when the user leaves
     * through the advice, trend or home buttons.
     */
    fun initialiseScoreSwitch() {
        scoreSwitch = requireView().findViewById(R.id.scoreSwitch)
        balanceSwitchOption = requireView().findViewById(R.id.balanceScoresChecked)
        freSwitchOption = requireView().findViewById(R.id.freScoresChecked)
        // The chart is redrawn before switchOption changes. Both take effect within the same
        // callback.
        scoreSwitch!!.setOnCheckedChangeListener { group, checkedId ->
            val radio: RadioButton = group.findViewById(checkedId)
            if (radio.id == R.id.balanceScoresChecked){
                updateBalanceBarData()
                switchOption = 1
            } else if (radio.id == R.id.freScoresChecked){
                updateFreBarData()
                switchOption = 2
            }
        }
    }

    /**
     * Saves the selected option, then opens the advice report.
     */
    fun initialiseAdviceButton(){
        viewAdviceBtn = requireView().findViewById(R.id.id_view_advice_btn)
        viewAdviceBtn!!.setOnClickListener {
            // save selected option
            val editor = sharedPrefs!!.edit()
            // commit writes synchronously, so the saved option is in place before navigation.
            // switchOption!! relies on onResume having loaded it.
            editor.putInt("Switch Option", switchOption!!)
            editor.commit()

            navController.navigate(R.id.action_resultsFragment_to_adviceReportFragment)
        }
    }

    /**
     * Same save-then-navigate pattern as the advice button, leading to the trend screen.
     */
    fun initialiseTrendButton(){
        viewTrendBtn = requireView().findViewById(R.id.id_view_trend_btn)
        viewTrendBtn!!.setOnClickListener {
            // save selected option
            val editor = sharedPrefs!!.edit()
            editor.putInt("Switch Option", switchOption!!)
            editor.commit()

            navController.navigate(R.id.action_resultsFragment_to_previousTestsTrendFragment)
        }
    }

    // Navigation drawer set up
    @SuppressLint("CutPasteId")
    private fun setUpNavDrawer() {

        // Runs on each resume, rebinding the drawer views and reattaching all listeners to the
        // freshly found views.
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)

        // The participant ID is written into the first header view only when Constants.ENTERUSERID
        // is set.
        if (Constants.ENTERUSERID) {
            val tvMenu = navDrawer!!.getHeaderView(0)
            val tvCurrentUser = tvMenu.findViewById<TextView>(R.id.tvCurrentUser)
            tvCurrentUser.text = datapasser!!.getParticipantID()
        }

        // Items are unchecked here and again each time the menu button opens the drawer, so no
        // item appears selected.
        Utils.unCheckAllMenuItems(navDrawer!!.menu)
        // Returning true marks the selection as handled.
        navDrawer!!.setNavigationItemSelectedListener { menuItem ->
            performMenuAction(menuItem)
            true
        }

        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)

        openMenuBtn!!.setOnClickListener {
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }

        // Saves switchOption like the advice and trend buttons before going home.
        navHomeBtn!!.setOnClickListener {
            // save selected option
            val editor = sharedPrefs!!.edit()
            editor.putInt("Switch Option", switchOption!!)
            editor.commit()
            navController.navigate(R.id.action_resultsFragment_to_homeFragment)
        }

        // Header buttons are wired by Utils with both the drawer and its layout.
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
    }

    /**
     * Dispatches drawer selections by item ID. Only the dialog items, the export and the FTSS item
     * close the drawer explicitly; the other items navigate away, show a toast or open the browser
     * without closing it. An unknown ID does nothing.
     */
    private fun performMenuAction(menuItem: MenuItem) {
        when (menuItem.itemId){
            R.id.test_options -> {
                navController.navigate(R.id.action_resultsFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.add_sensor -> {
                navController.navigate(R.id.action_resultsFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.notification_frequency -> {
                navController.navigate(R.id.action_resultsFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_resultsFragment_to_homeFragment)
            }
            R.id.nav_user_info -> {
                navController.navigate(R.id.action_resultsFragment_to_demographicsFragment)
            }
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_resultsFragment_to_enterUserFragment)
            }
            R.id.export_excel -> {
                //get the filepath from the constants file
                val path = Constants.EXPORTFOLDER
                // mkdirs creates any missing folders in the export path and does nothing when they
                // already exist.
                val fileHandle = File(path)
                fileHandle.mkdirs() //create folders where write files

                // Shows a warning toast when the folder is still missing after mkdirs; the export
                // call below runs either way.
                if (!fileHandle.exists()){
                    Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
                }

                // Writes the report into the export folder and then closes the drawer.
                ExcelCreator.createReport(context, path)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.nav_about -> {
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }
            R.id.ftss_module -> {
                // The FTSS screen needs a current participant. Without one the drawer closes and a
                // toast explains why. When a participant exists, the assessment type is set to
                // FTSS after the navigate call.
                if (datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_resultsFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }

            R.id.nav_privacy_policy -> {
                // An ACTION_VIEW intent for the policy URL lets the system choose an app to open
                // it. startActivity throws ActivityNotFoundException when no installed app can
                // handle it.
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(Constants.privacyPolicyURL)
                )
                startActivity(browserIntent)
            }
        }
    }

    companion object {
        /**
         * Plain factory with no arguments; the fragment gets everything else from its host
         * activity and from DB.
         */
        fun newInstance(): Fragment {
            return BalanceResultsFragment()
        }

        fun getReportData() {
            getReportData()
        }
    }

}
