/*
 * Shows the results screen after a test. It loads every finished FTSS report for the current
 * participant and keeps the FTSS scores, the combinedfallsestimate (FRE) scores and formatted
 * dates in three parallel lists, where index 0 is read as today's test and index 1 as the test
 * before. It draws those two values as a two-bar chart over a coloured 1–100 scale. onAttach takes
 * the parameter data model from the host activity and onViewCreated gets the NavController.
 * onResume then runs in a fixed order: drawer, parameter texts, one-time data load, base chart,
 * radio switch, and finally the FTSS or FRE plot chosen by the saved "Switch Option" preference.
 * The radio group redraws the chart in place, and the advice, trend and home buttons write the
 * current choice back to preferences before navigating.
 */
package com.talvara.balance.fragments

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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.algorithm.EvaluatedParameter
import com.talvara.balance.algorithm.FtssParameters
import com.talvara.balance.datastore.FtssParamsDataModel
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
 * Fragment whose fields hold two kinds of state. The score and date lists live on the fragment
 * instance and survive when only the view is rebuilt. The view handles are looked up again from
 * requireView() on every onResume, so they only point at live views while the view exists.
 */
class FtssResultsFragment : Fragment() {

    val TAG = "FTSS:ResultsFragment"

    /**
     * Assigned in onViewCreated. Every navigate call in the click handlers and in
     * performMenuAction reads it. Those handlers are attached in onResume, after it is set;
     * reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    internal var report: Report? = null

    /**
     * The host activity cast to IDataPasser in onAttach. It supplies the participant ID for the
     * database query, the participant object the drawer checks before starting a test, and the
     * parameter data model.
     */
    private var datapasser: IDataPasser? = null
    /**
     * Source of the definition and description texts shown in the tap-for-info dialogs. It is
     * assigned in onAttach and dereferenced with !! in onResume, so it must be non-null by then.
     */
    var paramDataModel: FtssParamsDataModel? = null

    /**
     * One Float per completed FTSS report, appended by getReportData in the order the database
     * returns reports. All chart code reads index 0 as today's test and index 1 as the last test,
     * so the newest report has to come first for the labels to be right.
     */
    var ftssScores: ArrayList<Float> = arrayListOf();  //array to hold ftss scores
    private var ftssParams: FtssParameters? = null

    /**
     * Index-aligned with ftssScores and datesResultsData, because getReportData appends exactly
     * one entry to each of the three lists per kept report.
     */
    var freScores: ArrayList<Float> = arrayListOf()
    /**
     * FRE parameter info, rebuilt on every onResume. The click listeners read this field when
     * tapped rather than when set, so they always get the latest object.
     */
    var freEvalParam: EvaluatedParameter = EvaluatedParameter();
    /**
     * FTSS counterpart of freEvalParam, filled from the "ftss_score" key and shown when the number
     * or chart is tapped in FTSS mode.
     */
    var ftssScoreEvalParam: EvaluatedParameter = EvaluatedParameter();

    /**
     * Looked up in setUpBarGraph. The update methods only swap its data, so they rely on
     * setUpBarGraph having already set the axes, band lines and offsets.
     */
    var resultsBarchart: BarChart? = null
    /**
     * Working list of the two bar entries, cleared and refilled on every draw. x=0 always holds
     * the last test and x=2 today's test.
     */
    var resultsData: ArrayList<BarEntry> = arrayListOf()
    /**
     * Date strings built by getReportData. Index 0 labels today's bar and index 1 the last-test
     * bar.
     */
    var datesResultsData: ArrayList<String> = arrayListOf()
    /**
     * Captions under the two bars. They get the dates when any exist, otherwise fallback string
     * resources.
     */
    var lastDateTextView: TextView? = null
    var todayDateTextView: TextView? = null
    /**
     * Radio buttons for the two plots, found in initialiseScoreSwitch. onResume checks one of them
     * to restore the saved choice.
     */
    var freSwitchOption : RadioButton? = null
    var resultSwitchOption : RadioButton? = null
    /**
     * 1 selects the FTSS plot and 2 the FRE plot. It is null until onResume reads the preference,
     * and the listeners that save it use !!. A stored value other than 1 or 2 leaves neither radio
     * button checked by onResume.
     */
    var switchOption:Int? = null

    /**
     * Large figure showing today's rounded score with a "%" suffix, coloured by band. Tapping it
     * opens the dialog for whichever score is currently plotted.
     */
    var todayResultNumericTextView: TextView? = null
    /**
     * Heading above the figure, switched between the FTSS and FRE wording by the two update
     * methods.
     */
    var todayResultTextView: TextView? = null
    var scoreSwitch: RadioGroup? = null

    /**
     * Both buttons save switchOption to preferences before leaving this screen.
     */
    var viewAdviceBtn: ConstraintLayout? = null
    var viewTrendBtn: ConstraintLayout? = null

    // navigation drawer
    var navDrawer: NavigationView? = null
    /**
     * Looked up again on every onResume in setUpNavDrawer.
     */
    var navDrawerLayout: DrawerLayout? = null
    var openMenuBtn: Button? = null
    var navHomeBtn: ImageView? = null

    var moreInfoIcon: ImageView? = null

    /**
     * Private preferences file "pref". Its "Switch Option" key carries the FTSS/FRE choice from
     * one visit of this screen to the next.
     */
    var sharedPrefs: SharedPreferences? = null

    /**
     * Written from the review-request listener in onCreate: the ReviewInfo when the request
     * succeeds, null when it fails.
     */
    private var reviewInfo: ReviewInfo? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Opened here, once per fragment instance, because the restore in onResume and the three
        // saving listeners all read this field with !!.
        sharedPrefs = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)

        /** Prompt the user to review app */
        val manager = ReviewManagerFactory.create(requireContext())
        // requestReviewFlow returns a Play task that completes later. reviewInfo is therefore
        // filled in by the listener, not by this statement.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
            } else {
                reviewInfo = null
            }
        }

        // The review dialog is launched only when a ReviewInfo is held at this point. The
        // completion listener is empty, so the screen carries on the same way whatever the user
        // does in the dialog.
        reviewInfo?.let {
            val flow = manager.launchReviewFlow(requireActivity(),it)
            flow.addOnCompleteListener {  }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, as Fragment requires. Every findViewById in
        // this class looks up IDs in this results_screen layout, including the drawer views.
        val view = inflater.inflate(R.layout.results_screen, container, false);
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The NavController can only be found once the view is in the hierarchy, which is why it
        // is taken here and not in onCreate.
        navController = Navigation.findNavController(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // onAttach runs before onCreate. The host activity must implement IDataPasser, or this
        // cast throws ClassCastException and the fragment cannot attach.
        datapasser = (activity as IDataPasser)
        // Taken now so that onResume can build both EvaluatedParameter objects from it.
        paramDataModel = datapasser!!.getFtssParamsDataModel()
    }

    override fun onStart() {
        super.onStart()
        // Check we need to turn screen off
        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }
    }


    /**
     * Rebuilds the whole screen on every resume. The steps depend on each other. setUpBarGraph
     * finds the text views and chart that both update methods use without looking them up.
     * initialiseScoreSwitch finds the radio buttons that the preference restore checks; calling it
     * later would leave them null and the !! would throw.
     */
    override fun onResume() {
        super.onResume()

        // Check we need to turn screen off
        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }
        // set up navigation drawer
        setUpNavDrawer()

        // Fresh objects each resume, filled from the data model with the keys
        // "combinedfallsestimate" and "ftss_score". These are the same keys getReportData reads
        // from each report's ftssParams.
        freEvalParam = EvaluatedParameter()
        freEvalParam.definition = paramDataModel!!.getParameterDefinition("combinedfallsestimate");
        freEvalParam.description = paramDataModel!!.getParameterDescription("combinedfallsestimate");

        ftssScoreEvalParam = EvaluatedParameter()
        ftssScoreEvalParam.definition = paramDataModel!!.getParameterDefinition("ftss_score");
        ftssScoreEvalParam.description = paramDataModel!!.getParameterDescription("ftss_score");


        // Loads reports only while the list is empty. A second resume therefore does not append
        // the same reports again, and a report saved after the first load is not picked up while
        // this fragment instance is alive.
        if (ftssScores.isNullOrEmpty()){
            getReportData()
        }

        // Draws the base FTSS chart with all axis styling and fills in the date captions. The
        // update call below then redraws only the data for the chosen score.
        setUpBarGraph()

        initialiseScoreSwitch()
        initialiseAdviceButton()
        initialiseTrendButton()
        // Restores the last plot choice, defaulting to 1 (FTSS) when the key was never saved. The
        // matching radio button is checked and the matching update method is then called directly,
        // so the chart and heading show the chosen score.
        switchOption = sharedPrefs!!.getInt("Switch Option",1)
        if(switchOption!! == 1){
            resultSwitchOption!!.isChecked = true
            updateFtssBarData()
        }else if(switchOption!! == 2){
            freSwitchOption!!.isChecked = true
            updateFreBarData()
        }

        // Advise user that they can access parameter descriptions directly
        moreInfoIcon = requireView().findViewById(R.id.id_results_more_info_icon)
        // Tooltip pointing at the info icon. It is rebuilt and shown on every resume to tell the
        // user that the graph can be tapped.
        val moreInfoBalloon = Balloon.Builder(requireContext())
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
        // Placed to the left of the icon, matching the arrow set to point right.
        moreInfoBalloon.showAlignLeft(moreInfoIcon!!)

        // Removed automatically after 3000 ms.
        moreInfoBalloon.dismissWithDelay(3000L)
    }


    /**
     * Finds the chart and text views and draws the first FTSS chart with full styling: bars at x=0
     * (last test) and x=2 (today) against a right axis of 0–100 painted with colour bands. It
     * branches on ftssScores.size. Exactly one score gives a placeholder last bar; every other
     * size, zero included, takes the two-score branch.
     */
    fun setUpBarGraph() {
        /*Graphing code */
        resultsBarchart = requireView().findViewById(R.id.id_balance_results_barchart)
        todayResultTextView = requireView().findViewById(R.id.id_todays_balance_result_text)
        todayResultNumericTextView = requireView().findViewById(R.id.id_todays_balance_result_numeric)
        todayDateTextView = requireView().findViewById(R.id.id_today_test_text)
        lastDateTextView = requireView().findViewById(R.id.id_last_test_text)

        val fse_warning_text = requireView().findViewById<TextView>(R.id.id_fre_warning)
        val todays_test_nan_text = requireView().findViewById<TextView>(R.id.id_today_test_nan_text)
        val last_test_nan_text = requireView().findViewById<TextView>(R.id.id_last_test_nan_text)

        // All three notes start hidden, and only the branches below reveal the ones that apply.
        // This also clears notes left over from an earlier resume.
        fse_warning_text.visibility = View.GONE
        todays_test_nan_text.visibility = View.GONE
        last_test_nan_text.visibility = View.GONE


        // Populate data
        if (ftssScores.size == 1) // handle scenario where the participant has had only one previous test and that was earlier today!
        {
            // NaN stands for "no score". A report whose stored score is itself NaN also takes the
            // "-" path.
            var todaysScrFloat = Float.NaN
            if (!ftssScores.isNullOrEmpty()) {
                todaysScrFloat = ftssScores[0]
            }

            // A missing score shows "-" and keeps whatever text colour the view already had.
            if (todaysScrFloat.isNaN() ) {
                todayResultNumericTextView!!.setText("-")

            } else {
                // Math.round works to the nearest whole number and rounds halves up, so 49.5
                // displays as 50% and is compared against the thresholds as 50.
                todayResultNumericTextView!!.setText((Math.round(todaysScrFloat)).toString() + "%")

                // Four colour bands: below lowScoreTh green, below highScoreTh orange, below
                // veryHighScoreTh red, otherwise dark red. The comparisons are strict, so a score
                // equal to a threshold falls into the higher band.
                if (Math.round(todaysScrFloat) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_green
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_orange
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_red
                        )
                    )
                } else {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_darkred
                        )
                    )
                }
            }

            // Only index 0 is read here, matching the single score. Without dates the caption
            // falls back to the plain string resource.
            if (!datesResultsData.isNullOrEmpty()) {
                todayDateTextView!!.setText("Today (" + datesResultsData[0] + ")")
            } else {
                todayDateTextView!!.setText(getString(R.string.str_results_todays_test_date))
            }

            lastDateTextView!!.setText(getString(R.string.str_results_last_test_date))

            // Cleared because the same list object is reused on every draw. Without this the bars
            // would pile up past x=2.
            resultsData.clear()      // clear out array first

            // A value-less entry at x=0 keeps the left slot, so today's bar sits at x=2 in both
            // branches and the axis range below works out the same.
            resultsData.add(BarEntry(0f, null)) // Empty bar
            // Explains the empty left slot: no earlier result exists.
            last_test_nan_text.setText(R.string.str_results_last_test_no_result)
            last_test_nan_text.visibility = View.VISIBLE
            // An empty right entry plus the visible note stands in for a missing score.
            if (todaysScrFloat.isNaN()) {
                todays_test_nan_text.setText(R.string.str_results_test_nan)
                todays_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null));      //if no valid FTSS score, create empty bar and overwrite value with string
            } else {
                resultsData.add(
                    BarEntry(
                        2f,
                        todaysScrFloat
                    )
                );                   // if have valid FTSS score add to graph
            }

            //formatting of data

            var ftssScrBarDataSet: BarDataSet = BarDataSet(
                resultsData,
                getString(R.string.str_results_ftss_score_label)
            );
            // Values are plotted against the right axis, the one given the 0–100 range and the
            // colour bands below. The left axis is switched off at the end.
            ftssScrBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)
            // Value text is 24 here and 18 in the two-score branch, where two values share the
            // space.
            ftssScrBarDataSet.setValueTextSize(24f);
            // Colours map to entries by position: blue for the placeholder at x=0, then a band
            // colour for today. Math.round(NaN) returns 0, so a missing score still picks the
            // lowest band colour for its empty bar.
            var colorArray: ArrayList<Int> = arrayListOf()
            colorArray.add(resources.getColor(R.color.color_blue))
            if(Math.round(todaysScrFloat) < Constants.lowScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_green))
            }else if(Math.round(todaysScrFloat) < Constants.highScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_orange))
            }else if(Math.round(todaysScrFloat) < Constants.veryHighScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_red))
            }else{
                colorArray.add(resources.getColor(R.color.color_progress_darkred))
            }
            ftssScrBarDataSet.setColors(colorArray)
            // Value text for the bars is produced by this formatter instead of the default number.
            ftssScrBarDataSet.setValueFormatter(SetUpBarGraphValFormatter1())

            var ftssScrBarData: BarData = BarData(ftssScrBarDataSet as IBarDataSet);
            // Highlighting is off so tapping a bar does not mark it.
            ftssScrBarData.setHighlightEnabled(false)

            // add data to chart
            resultsBarchart!!.setData(ftssScrBarData);

            // get rid of description
            var description: Description = Description();
            // Empty text so the chart draws no description label in its corner.
            description.setText("");
            resultsBarchart!!.setDescription(description);

            // Pads the x range by half a bar width so the outer bars are not cut at the edges.
            resultsBarchart!!.setFitBars(true);

            // No legend: the captions and the heading already say what is plotted.
            resultsBarchart!!.getLegend().setEnabled(false)

            // Extra space below and to the right of the plot area, outside the bars.
            resultsBarchart!!.setExtraBottomOffset(20f)
            resultsBarchart!!.setExtraRightOffset(30f)

            // The bars grow upward over 1200 ms every time this runs.
            resultsBarchart!!.animateY(1200)

            // get handles for axis
            var xAxis: XAxis? = resultsBarchart!!.getXAxis();
            var yAxis: YAxis? = resultsBarchart!!.getAxisLeft();
            var rightAxis: YAxis? = resultsBarchart!!.getAxisRight();

            // format X Axis
            xAxis?.setDrawGridLines(false);
            // With bars at x=0 and x=2 the range runs from -0.6 to 3.5. That leaves an empty gap
            // at x=1 between the bars and more room on the right side.
            xAxis?.setAxisMaximum(ftssScrBarDataSet.xMax + 1.5f)
            xAxis?.setAxisMinimum(ftssScrBarDataSet.xMin - 0.6f)
            xAxis?.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis?.setDrawAxisLine(true)
            xAxis?.setEnabled(true)
            xAxis?.setAxisLineWidth(3f)
            xAxis?.setAxisLineColor(R.color.color_black)
            // Labels are off because the bars are named by the caption views, not by x values.
            xAxis?.setDrawLabels(false)

            // format Right Axis - used for FTSS
            rightAxis?.removeAllLimitLines();
            // Old lines are removed first so repeated calls do not stack bands. The loop then adds
            // 100 limit lines from 1 to 100 in steps of 100/100 = 1, each 3 wide and drawn behind
            // the bars, which together paint the axis as a colour scale.
            val anglesMin: Float = 1f;
            val anglesMax: Float = 100f
            val numLines: Int = 100
            val increment: Float = anglesMax / numLines


            var i: Int = 0
            var indexValue: Float = anglesMin;
            while (i < 100) {

                var ll: LimitLine = LimitLine(indexValue, "")

                // Bands by loop index: i 0–48 draws values 1–49 green, i 49–68 draws 50–69 orange,
                // i 69–88 draws 70–89 red, and i 89–99 draws 90–100 dark red. These edges are
                // fixed here and are separate from the Constants thresholds used for bar colours.
                if(i < 49){
                    ll.setLineColor(resources.getColor(R.color.color_progress_green_alpha))
                } else if(i >= 49 && i < 69){
                    ll.setLineColor(resources.getColor(R.color.color_progress_orange_alpha))
                }else if(i >= 69 && i < 89){
                    ll.setLineColor(resources.getColor(R.color.color_progress_red_alpha))
                }else{
                    ll.setLineColor(resources.getColor(R.color.color_progress_darkred_alpha))
                }

                ll.lineWidth = 3f

                rightAxis?.addLimitLine(ll)
                indexValue += increment
                i += 1
            }

            rightAxis?.setDrawLimitLinesBehindData(true)
            // The fixed 0–100 range keeps the bars on the same scale as the bands whatever values
            // are present.
            rightAxis?.axisMaximum = 100f
            rightAxis?.axisMinimum = 0.0f
            rightAxis?.setEnabled(true)
            rightAxis?.setDrawGridLines(false)
            rightAxis?.setAxisLineWidth(3f)
            rightAxis?.setAxisLineColor(R.color.color_black)
            rightAxis?.textSize = 24f
            rightAxis?.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

            // deactivate left axis
            yAxis?.setEnabled(false)
        }
        else // we have at least two saved tests
        {

            // Two-score branch. It is also reached when ftssScores is empty: both values then stay
            // NaN, both bars are empty, both NaN notes show and the captions fall back to the
            // string resources.
            var todaysScrFloat = Float.NaN
            var lastScrFloat = Float.NaN

            if (!ftssScores.isNullOrEmpty()) {
                // Index 1 is the previous test and index 0 today's, as everywhere else in this
                // class.
                lastScrFloat = ftssScores[1]
                todaysScrFloat = ftssScores[0]
            }

            if (todaysScrFloat.isNaN() ) {
                todayResultNumericTextView!!.setText("-")

            } else {
                todayResultNumericTextView!!.setText((Math.round(todaysScrFloat)).toString() + "%")

                if (Math.round(todaysScrFloat) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_green
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_orange
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_red
                        )
                    )
                } else {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_darkred
                        )
                    )
                }
            }

            // datesResultsData[1] exists here whenever the list is non-empty. The three lists grow
            // together, and this branch only has scores when there are at least two of them.
            if (!datesResultsData.isNullOrEmpty()) {
                todayDateTextView!!.setText("Today (" + datesResultsData[0] + ")")
                lastDateTextView!!.setText("Last Test (" + datesResultsData[1] + ")")
            } else {
                todayDateTextView!!.setText(getString(R.string.str_results_todays_test_date))
                lastDateTextView!!.setText(getString(R.string.str_results_last_test_date))
            }

            //plot last 2 scores
            resultsData.clear();      // clear out array first

            // A NaN last score shows the not-a-number note under the left slot and an empty entry
            // at x=0.
            if (lastScrFloat.isNaN()) {
                last_test_nan_text.setText(R.string.str_results_test_nan)
                last_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(0f, null)); //if no valid FTSS score, create empty bar and overwrite value with string
            } else {
                resultsData.add(
                    BarEntry(
                        0f,
                        lastScrFloat
                    )
                ); // if have valid FTSS score add to graph
            }

            if(todaysScrFloat.isNaN()) {
                todays_test_nan_text.setText(R.string.str_results_test_nan)
                todays_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null));      // if no valid FTSS score, create empty bar and overwrite value with string
            } else{
                resultsData.add(
                    BarEntry(
                        2f,
                        todaysScrFloat
                    )
                );                   // if have valid FTSS score add to graph
            }

            //formatting of data
            var ftssScrBarDataSet: BarDataSet = BarDataSet(
                resultsData,
                getString(R.string.str_results_ftss_score_label)
            );
            ftssScrBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)
            ftssScrBarDataSet.setValueTextSize(18f);

            // format bar colours
            var lColor: Int
            var rColor: Int

            // The last bar's colour compares the raw float, while today's bar uses the rounded
            // value. For example, lowScoreTh minus 0.4 stays green here but would round up into
            // orange on the right bar. A NaN fails every comparison and lands on dark red.
            if (lastScrFloat < Constants.lowScoreTh.toDouble()) lColor =
                resources.getColor(R.color.color_progress_green)
            else if (lastScrFloat < Constants.highScoreTh.toDouble()) lColor =
                resources.getColor(R.color.color_progress_orange)
            else if (lastScrFloat < Constants.veryHighScoreTh.toDouble()) lColor =
                resources.getColor(R.color.color_progress_red)
            else lColor = resources.getColor(R.color.color_progress_darkred)

            // Rounded comparison, as for the figure text. A NaN today rounds to 0 and gets the
            // green band colour on its empty bar.
            if(Math.round(todaysScrFloat) < Constants.lowScoreTh){
                rColor = resources.getColor(R.color.color_progress_green)
            }else if(Math.round(todaysScrFloat) < Constants.highScoreTh){
                rColor = resources.getColor(R.color.color_progress_orange)
            }else if(Math.round(todaysScrFloat) < Constants.veryHighScoreTh){
                rColor = resources.getColor(R.color.color_progress_red)
            }else{
                rColor = resources.getColor(R.color.color_progress_darkred)
            }

            // Colour list in entry order: last bar first, then today's bar.
            var colorArray = arrayListOf(lColor, rColor)
            ftssScrBarDataSet.setColors(colorArray)
            ftssScrBarDataSet.setValueFormatter(SetUpBarGraphValFormatter2())

            var ftssScrBarData: BarData = BarData(ftssScrBarDataSet as IBarDataSet?);
            ftssScrBarData.setHighlightEnabled(false)

            // add data to chart
            resultsBarchart!!.setData(ftssScrBarData);

            // get rid of description
            var description: Description = Description();
            description.setText("");
            resultsBarchart!!.setDescription(description);

            // run settings
            resultsBarchart!!.setFitBars(true);
            // Pinch zoom is off on both axes so the fixed 0–100 scale and the two-bar layout stay
            // in place.
            resultsBarchart!!.setScaleXEnabled(false);
            resultsBarchart!!.setScaleYEnabled(false);
            resultsBarchart!!.getLegend().setEnabled(false)
            resultsBarchart!!.setExtraBottomOffset(20f)
            resultsBarchart!!.setExtraRightOffset(30f)


            resultsBarchart!!.animateY(1200)

            // get handles for axis
            var xAxis: XAxis? = resultsBarchart!!.getXAxis();
            var yAxis: YAxis? = resultsBarchart!!.getAxisLeft();
            var rightAxis: YAxis? = resultsBarchart!!.getAxisRight();

            // format X Axis
            xAxis?.setDrawGridLines(false);
            // Same range as the one-score branch: -0.6 to 3.5 around the bars at 0 and 2.
            xAxis?.setAxisMaximum(ftssScrBarDataSet.xMax + 1.5f)
            xAxis?.setAxisMinimum(ftssScrBarDataSet.xMin - 0.6f)
            xAxis?.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis?.setDrawAxisLine(true)
            xAxis?.setEnabled(true)
            xAxis?.setAxisLineWidth(3f)
            xAxis?.setAxisLineColor(R.color.color_black)
            xAxis?.setDrawLabels(false)

            // format Right Axis - used for FTSS
            rightAxis?.removeAllLimitLines();
            // Same 100-line band scale as the one-score branch, with axis text at 18 instead of
            // 24.
            val anglesMin: Float = 1f;
            val anglesMax: Float = 100f
            val numLines: Int = 100
            val increment: Float = anglesMax / numLines

            var i: Int = 0
            var indexValue: Float = anglesMin;
            while (i < 100) {

                var ll: LimitLine = LimitLine(indexValue, "")

                if(i < 49){
                    ll.setLineColor(resources.getColor(R.color.color_progress_green_alpha))
                } else if(i >= 49 && i < 69){
                    ll.setLineColor(resources.getColor(R.color.color_progress_orange_alpha))
                }else if(i >= 69 && i < 89){
                    ll.setLineColor(resources.getColor(R.color.color_progress_red_alpha))
                }else{
                    ll.setLineColor(resources.getColor(R.color.color_progress_darkred_alpha))
                }
                ll.lineWidth = 3f

                rightAxis?.addLimitLine(ll)
                indexValue += increment
                i += 1
            }

            rightAxis?.setDrawLimitLinesBehindData(true)
            rightAxis?.axisMaximum = 100f
            rightAxis?.axisMinimum = 0.0f
            rightAxis?.setEnabled(true)
            rightAxis?.setDrawGridLines(false)
            rightAxis?.setAxisLineWidth(3f)
            rightAxis?.setAxisLineColor(R.color.color_black)
            rightAxis?.textSize = 18f
            rightAxis?.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

            // deactivate left axis
            yAxis?.setEnabled(false)
        }
    }


    /**
     * Initialise dummy FTSS + FRE scores and dates for
     * graph
     */
    fun initialiseDummyData() {
        // Appends seven FTSS scores, seven FRE scores and seven date strings, so the three lists
        // stay the same length. It adds to whatever the lists already hold rather than replacing
        // it.
        ftssScores.addAll(arrayListOf(32f, 40f, 55f, 67f, 70f, 78f, 85f))
        freScores.addAll(arrayListOf(92f, 82f, 79f, 63f, 54f, 49f, 42f))
        datesResultsData.addAll(arrayListOf(
            "28/06/2022", "29/06/2022", "30/06/2022", "01/07/2022", "02/07/2022",
            "03/07/2022", "04/07/2022"
        ))
    }

    /**
     * Retrieves complete FTSS reports from the database for participant
     * and saves fre + FTSS scores and the dates to arrays
     */
    fun getReportData(){
        // The participant ID from the host activity selects which reports are read.
        // DB.getUniqueParticipant is called with the same ID before the reports are fetched.
        val UUID = datapasser!!.getParticipantID()
        DB.getUniqueParticipant(activity, UUID)
        val allReports = DB.getReports(activity, UUID)

        // Only reports with ftss_complete true are kept, so unfinished FTSS runs never reach the
        // score lists or the dates.
        var ftssReports = arrayListOf<Report>()

        for(report in allReports){
            if(report.ftss_complete)
                ftssReports.add(report)
        }

        // Day/month/year caption text, one string per kept report.
        val sdf = SimpleDateFormat("dd/MM/yyy")

        // Appends in the order DB.getReports returned, so index 0 is whichever report came first.
        // The "Today" and "Last Test" captions assume that is the newest. Values are appended, not
        // replaced, which is why onResume calls this only while ftssScores is empty.
        for(report in ftssReports){
            freScores.add(report.ftssParams.combinedfallsestimate.toFloat())
            ftssScores.add(report.ftssParams.ftss_score.toFloat())
            datesResultsData.add(sdf.format(report.timestamp))
        }
    }


    /**
     * update  bar graph with ftss score info
     * todays and last test
     */
    fun updateFtssBarData() {

        // Redraws the chart with FTSS values without redoing the axis setup from setUpBarGraph. It
        // also points both the figure and the chart at the FTSS dialog, replacing any FRE
        // listeners set before.
        todayResultNumericTextView!!.setOnClickListener{
            DialogCaller.showParameterDialog(requireView().context, ftssScoreEvalParam)
        }
        // A count of 1 takes the first-test layout; every other count, zero included, goes to the
        // two-bar branch.
        val numOfTestsComplete = ftssScores.size

        // The warning view doubles as the message area when today's score in this plot is missing.
        val toast_text = requireView().findViewById<TextView>(R.id.id_fre_warning)
        val todays_test_nan_text = requireView().findViewById<TextView>(R.id.id_today_test_nan_text)
        val last_test_nan_text = requireView().findViewById<TextView>(R.id.id_last_test_nan_text)

        // Reset before drawing so notes shown for the other plot do not stay visible after
        // switching.
        toast_text.visibility = View.GONE
        todays_test_nan_text.visibility = View.GONE
        last_test_nan_text.visibility = View.GONE


        if(numOfTestsComplete == 1){ //first test
            var todaysScrFloat = Float.NaN
            if (!ftssScores.isNullOrEmpty()) {
                todaysScrFloat = ftssScores[0]
            }

            // FTSS heading; updateFreBarData sets the FRE one.
            todayResultTextView!!.setText(getString(R.string.str_todays_ftss_score))

            if (todaysScrFloat.isNaN() ) {
                todayResultNumericTextView!!.setText("-")
                // With no score for today, the warning text explains why the figure shows "-".
                toast_text.setText(R.string.str_report_advice_ftss_score_nan)
                toast_text.visibility = View.VISIBLE
            } else {

                todayResultNumericTextView!!.setText((Math.round(todaysScrFloat)).toString() + "%")

                // Only three text colours here: at or above highScoreTh the figure is red. The bar
                // colour below still uses veryHighScoreTh to pick dark red.
                if (Math.round(todaysScrFloat) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_green
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_orange
                        )
                    )
                } else {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_red
                        )
                    )
                }
            }

            // Same placeholder layout as setUpBarGraph's one-score branch: an empty entry at x=0
            // and today at x=2.
            resultsData.clear();      // clear out array first

            resultsData.add(BarEntry(0f, null)); // empty bar for last test
            last_test_nan_text.setText(R.string.str_results_last_test_no_result)
            last_test_nan_text.visibility = View.VISIBLE
            if (todaysScrFloat.isNaN()) {
                todays_test_nan_text.setText(R.string.str_results_test_nan)
                todays_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null));      //if no valid FTSS score, create empty bar and overwrite value with string
            } else {
                resultsData.add(
                    BarEntry(
                        2f,
                        todaysScrFloat
                    )
                );                   // if have valid FTSS score add to graph
            }

            var ftssScrBarDataSet: BarDataSet = BarDataSet(
                resultsData,
                getString(R.string.str_results_ftss_score_label)
            );
            ftssScrBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)
            ftssScrBarDataSet.setValueTextSize(24f);
            var colorArray: ArrayList<Int> = arrayListOf()
            colorArray.add(resources.getColor(R.color.color_blue))
            // Position-based colours as in setUpBarGraph: blue for the placeholder, then today's
            // band. A NaN rounds to 0 and picks green.
            if(Math.round(todaysScrFloat) < Constants.lowScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_green))
            }else if(Math.round(todaysScrFloat) < Constants.highScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_orange))
            }else if(Math.round(todaysScrFloat) < Constants.veryHighScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_red))
            }else{
                colorArray.add(resources.getColor(R.color.color_progress_darkred))
            }
            ftssScrBarDataSet.setColors(colorArray)
            ftssScrBarDataSet.setValueFormatter(UpdateFtssBarDataValFormatter1())

            var ftssScrBarData: BarData = BarData(ftssScrBarDataSet as IBarDataSet?)
            ftssScrBarData.setHighlightEnabled(false)

            // add data to chart
            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(requireView().context, ftssScoreEvalParam)
            }
            // setData swaps the data but keeps the axis and band settings. notifyDataSetChanged
            // and invalidate make the chart recompute its extents and redraw at once, without the
            // entry animation.
            resultsBarchart!!.setData(ftssScrBarData)
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()

        } else { //2+

            var todaysScrFloat = Float.NaN
            var lastScrFloat = Float.NaN
            // An empty list leaves both values NaN, so both slots become empty bars with notes.
            if (!ftssScores.isNullOrEmpty()) {
                lastScrFloat = ftssScores[1]
                todaysScrFloat = ftssScores[0]
            }

            todayResultTextView!!.setText(getString(R.string.str_todays_ftss_score))

            if (todaysScrFloat.isNaN() ) {
                todayResultNumericTextView!!.setText("-")
                toast_text.setText(R.string.str_report_advice_ftss_score_nan)
                toast_text.visibility = View.VISIBLE
            } else {
                todayResultNumericTextView!!.setText((Math.round(todaysScrFloat)).toString() + "%")
                if (Math.round(todaysScrFloat) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_green
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_orange
                        )
                    )
                } else {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_red
                        )
                    )
                }
            }

            //Add results data to graph
            resultsData.clear();      // clear out array first

            // A missing last score is shown the same way as a missing today score: empty entry
            // plus note.
            if (lastScrFloat.isNaN()) {
                last_test_nan_text.setText(R.string.str_results_test_nan)
                last_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(0f, null)); //if no valid FTSS score, create empty bar and overwrite value with string
            } else {
                resultsData.add(
                    BarEntry(
                        0f,
                        lastScrFloat
                    )
                ); // if have valid FTSS score add to graph
            }

            if(todaysScrFloat.isNaN()) {
                todays_test_nan_text.setText(R.string.str_results_test_nan)
                todays_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null));      //if no valid FTSS score, create empty bar and overwrite value with string
            } else{
                resultsData.add(
                    BarEntry(
                        2f,
                        todaysScrFloat
                    )
                );                   // if have valid FTSS score add to graph
            }

            var ftssScrBarDataSet: BarDataSet = BarDataSet(
                resultsData,
                getString(R.string.str_results_ftss_score_label)
            );
            ftssScrBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)
            ftssScrBarDataSet.setValueTextSize(18f);

            //formatting of data

            var colorArray: ArrayList<Int> = arrayListOf();
            var lColor: Int
            var rColor: Int

            // Here the last bar's colour uses the rounded value, the same as today's. A NaN last
            // score rounds to 0 and is coloured green.
            if (Math.round(lastScrFloat) < Constants.lowScoreTh) lColor =
                resources.getColor(R.color.color_progress_green)
            else if (Math.round(lastScrFloat) < Constants.highScoreTh) lColor =
                resources.getColor(R.color.color_progress_orange)
            else if (Math.round(lastScrFloat) < Constants.veryHighScoreTh) lColor =
                resources.getColor(R.color.color_progress_red)
            else lColor = resources.getColor(R.color.color_progress_darkred)

            if(Math.round(todaysScrFloat) < Constants.lowScoreTh){
                rColor = resources.getColor(R.color.color_progress_green)
            }else if(Math.round(todaysScrFloat) < Constants.highScoreTh){
                rColor = resources.getColor(R.color.color_progress_orange)
            }else if(Math.round(todaysScrFloat) < Constants.veryHighScoreTh){
                rColor = resources.getColor(R.color.color_progress_red)
            }else{
                rColor = resources.getColor(R.color.color_progress_darkred)
            }

            // Last bar first, then today's, matching the entry order at x=0 and x=2.
            colorArray = arrayListOf(lColor, rColor);
            ftssScrBarDataSet.setColors(colorArray)
            ftssScrBarDataSet.setValueFormatter(UpdateFtssBarDataValFormatter2())

            var ftssScrBarData: BarData = BarData(ftssScrBarDataSet as IBarDataSet?);
            ftssScrBarData.setHighlightEnabled(false)

            // add data to chart
            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(requireView().context, ftssScoreEvalParam)
            }
            resultsBarchart!!.setData(ftssScrBarData);
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()

        }

    }



    /**
     * update existing bar graph with FRE info
     * todays and last test
     *
     */
    fun updateFreBarData() {

        // Counterpart of updateFtssBarData for freScores. It uses the same layout and bands but
        // the FRE heading, the FRE warning string and freEvalParam for the dialogs. The data set
        // keeps the FTSS label string, which is not shown because the legend is off.
        todayResultNumericTextView!!.setOnClickListener{
            DialogCaller.showParameterDialog(requireView().context, freEvalParam)
        }
        // Chooses the layout from the FRE count. That count equals the FTSS count because
        // getReportData fills both lists together.
        val numOfTestsComplete = freScores.size

        val toast_text = requireView().findViewById<TextView>(R.id.id_fre_warning)
        val todays_test_nan_text = requireView().findViewById<TextView>(R.id.id_today_test_nan_text)
        val last_test_nan_text = requireView().findViewById<TextView>(R.id.id_last_test_nan_text)

        // Clears notes left over from the FTSS plot before any are shown again.
        toast_text.visibility = View.GONE
        todays_test_nan_text.visibility = View.GONE
        last_test_nan_text.visibility = View.GONE


        if(numOfTestsComplete == 1){ //first test
            var todaysScrFloat = Float.NaN
            if (!freScores.isNullOrEmpty()) {
                todaysScrFloat = freScores[0]
            }

            todayResultTextView!!.setText(getString(R.string.str_todays_fre_score))

            if (todaysScrFloat.isNaN() ) {
                todayResultNumericTextView!!.setText("-")
                // The FRE-specific explanation reuses the warning view.
                toast_text.setText(R.string.str_report_advice_fre_nan)
                toast_text.visibility = View.VISIBLE
            } else {


                todayResultNumericTextView!!.setText((Math.round(todaysScrFloat)).toString() + "%")

                // Unlike the FTSS figure, the FRE figure uses all four bands, including dark red
                // at or above veryHighScoreTh.
                if (Math.round(todaysScrFloat) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_green
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_orange
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_red
                        )
                    )
                } else {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_darkred
                        )
                    )
                }
            }


            resultsData.clear();      // clear out array first

            // Placeholder left slot, so today's FRE bar lands at x=2 like the FTSS one.
            resultsData.add(BarEntry(0f, null)); // empty bar for last test
            last_test_nan_text.setText(R.string.str_results_last_test_no_result)
            last_test_nan_text.visibility = View.VISIBLE
            if (todaysScrFloat.isNaN()) {
                todays_test_nan_text.setText(R.string.str_results_test_nan)
                todays_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null));      //if no valid FRE score, create empty bar and overwrite value with string
            } else {
                resultsData.add(
                    BarEntry(
                        2f,
                        todaysScrFloat
                    )
                );                   // if have valid FRE score add to graph
            }

            var ftssScrBarDataSet: BarDataSet = BarDataSet(
                resultsData,
                getString(R.string.str_results_ftss_score_label)
            );
            ftssScrBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)
            ftssScrBarDataSet.setValueTextSize(24f);
            var colorArray: ArrayList<Int> = arrayListOf()
            // Blue for the placeholder, then today's band. A NaN rounds to 0 and picks green.
            colorArray.add(resources.getColor(R.color.color_blue))
            if(Math.round(todaysScrFloat) < Constants.lowScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_green))
            }else if(Math.round(todaysScrFloat) < Constants.highScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_orange))
            }else if(Math.round(todaysScrFloat) < Constants.veryHighScoreTh){
                colorArray.add(resources.getColor(R.color.color_progress_red))
            }else{
                colorArray.add(resources.getColor(R.color.color_progress_darkred))
            }
            ftssScrBarDataSet.setColors(colorArray)
            ftssScrBarDataSet.setValueFormatter(UpdateFreBarDataValFormatter1())

            // Set before the data here. The order does not matter, since the listener only reads
            // freEvalParam when the chart is tapped.
            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(requireView().context, freEvalParam)
            }

            var ftssScrBarData: BarData = BarData(ftssScrBarDataSet as IBarDataSet?)
            ftssScrBarData.setHighlightEnabled(false)

            // add data to chart
            resultsBarchart!!.setData(ftssScrBarData)
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()

        } else { //2+

            var todaysScrFloat = Float.NaN
            var lastScrFloat = Float.NaN

            if (!freScores.isNullOrEmpty()) {
                // Index 1 is the previous FRE value and index 0 today's. An empty list leaves both
                // NaN.
                lastScrFloat = freScores[1]
                todaysScrFloat = freScores[0]
            }

            todayResultTextView!!.setText(getString(R.string.str_todays_fre_score))

            if (todaysScrFloat.isNaN() ) {
                todayResultNumericTextView!!.setText("-")
                toast_text.setText(R.string.str_report_advice_fre_nan)
                toast_text.visibility = View.VISIBLE
            } else {

                todayResultNumericTextView!!.setText((Math.round(todaysScrFloat)).toString() + "%")

                if (Math.round(todaysScrFloat) < Constants.lowScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_green
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.highScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_orange
                        )
                    )
                } else if (Math.round(todaysScrFloat) < Constants.veryHighScoreTh) {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_red
                        )
                    )
                } else {
                    todayResultNumericTextView!!.setTextColor(
                        resources.getColor(
                            R.color.color_progress_darkred
                        )
                    )
                }
            }

            resultsData.clear();      // clear out array first

            // An empty left entry plus a note when the previous FRE value is missing.
            if (lastScrFloat.isNaN()) {
                last_test_nan_text.setText(R.string.str_results_test_nan)
                last_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(0f, null)); //if no valid FRE score, create empty bar and overwrite value with string
            } else {
                resultsData.add(
                    BarEntry(
                        0f,
                        lastScrFloat
                    )
                ); // if have valid FRE score add to graph
            }

            if(todaysScrFloat.isNaN()) {
                todays_test_nan_text.setText(R.string.str_results_test_nan)
                todays_test_nan_text.visibility = View.VISIBLE
                resultsData.add(BarEntry(2f, null));      //if no valid FRE score, create empty bar and overwrite value with string
            } else{
                resultsData.add(
                    BarEntry(
                        2f,
                        todaysScrFloat
                    )
                );                   // if have valid FRE score add to graph
            }

            var ftssScrBarDataSet: BarDataSet = BarDataSet(
                resultsData,
                getString(R.string.str_results_ftss_score_label)
            );
            ftssScrBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)

            //formatting of data
            ftssScrBarDataSet.setValueTextSize(18f);

            var colorArray: ArrayList<Int> = arrayListOf();
            var lColor: Int
            var rColor: Int

            // Rounded comparisons for both bars, matching updateFtssBarData's two-bar branch. A
            // NaN rounds to 0 and is coloured green.
            if (Math.round(lastScrFloat) < Constants.lowScoreTh) lColor =
                resources.getColor(R.color.color_progress_green)
            else if (Math.round(lastScrFloat) < Constants.highScoreTh) lColor =
                resources.getColor(R.color.color_progress_orange)
            else if (Math.round(lastScrFloat) < Constants.veryHighScoreTh) lColor =
                resources.getColor(R.color.color_progress_red)
            else lColor = resources.getColor(R.color.color_progress_darkred)

            if(Math.round(todaysScrFloat) < Constants.lowScoreTh){
                rColor = resources.getColor(R.color.color_progress_green)
            }else if(Math.round(todaysScrFloat) < Constants.highScoreTh){
                rColor = resources.getColor(R.color.color_progress_orange)
            }else if(Math.round(todaysScrFloat) < Constants.veryHighScoreTh){
                rColor = resources.getColor(R.color.color_progress_red)
            }else{
                rColor = resources.getColor(R.color.color_progress_darkred)
            }

            // Last bar first, then today's bar.
            colorArray = arrayListOf(lColor, rColor);
            ftssScrBarDataSet.setColors(colorArray)
            ftssScrBarDataSet.setValueFormatter(UpdateFreBarDataValFormatter2())

            var ftssScrBarData: BarData = BarData(ftssScrBarDataSet as IBarDataSet?);
            ftssScrBarData.setHighlightEnabled(false)

            // add data to chart
            resultsBarchart!!.setOnClickListener{
                DialogCaller.showParameterDialog(requireView().context, freEvalParam)
            }
            // Same in-place data swap and redraw as in updateFtssBarData.
            resultsBarchart!!.setData(ftssScrBarData);
            resultsBarchart!!.notifyDataSetChanged()
            resultsBarchart!!.invalidate()

        }

    }


    /**
     * interacting with the radio buttons,
     * select which data to plot (FTSS vs FRE)
     */
    fun initialiseScoreSwitch() {

        // Looks up the radio group and its two buttons and wires the group listener. The FTSS
        // button text is set from the same string resource used as the data-set label.
        scoreSwitch  = requireView().findViewById(R.id.scoreSwitch);
        resultSwitchOption = requireView().findViewById(R.id.balanceScoresChecked)
        resultSwitchOption!!.setText(R.string.str_results_ftss_score_label)
        freSwitchOption = requireView().findViewById(R.id.freScoresChecked)
        scoreSwitch!!.setOnCheckedChangeListener(
            RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById(checkedId)
                if (radio.id == R.id.balanceScoresChecked) {
                   updateFtssBarData()
                    switchOption = 1
                } else if (radio.id == R.id.freScoresChecked) {
                    updateFreBarData()
                    switchOption = 2
                }
            })
    }

    /**
     * set up view advice/my advice button
     */
    fun initialiseAdviceButton() {
        // Saves the current plot choice with commit(), which writes synchronously, so the value is
        // stored before navigation starts. switchOption!! depends on onResume having read the
        // preference first.
        viewAdviceBtn = requireView().findViewById(R.id.id_view_advice_btn)
        viewAdviceBtn!!.setOnClickListener {
            val editor = sharedPrefs!!.edit()
            editor.putInt("Switch Option", switchOption!!)
            editor.commit()
            navController.navigate(R.id.action_ftssResultsFragment_to_ftssAdviceReportFragment)
        }
    }

    /**
     * set up view trend button
     */
    fun initialiseTrendButton() {
        // Same save-then-navigate pattern as the advice button, leading to the trend screen.
        viewTrendBtn = requireView().findViewById(R.id.id_view_trend_btn)
        viewTrendBtn!!.setOnClickListener {
            val editor = sharedPrefs!!.edit()
            editor.putInt("Switch Option", switchOption!!)
            editor.commit()
            navController.navigate(R.id.action_ftssResultsFragment_to_ftssPreviousTestsTrendFragment)
        }
    }

    /**
     * Set up nav drawer
     * Displays current participant ID when enabled
     */
    private fun setUpNavDrawer() {
        // Finds the drawer views, shows the participant ID in the header when
        // Constants.ENTERUSERID is set, and routes menu selections to performMenuAction.
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)
        if (Constants.ENTERUSERID) {
            val userTextView = navDrawer!!.getHeaderView(0).findViewById<TextView>(R.id.tvCurrentUser)
            userTextView.setText(datapasser!!.getParticipantID())
        }
        // No item is shown as selected when the screen opens.
        Utils.unCheckAllMenuItems(navDrawer!!.menu)
        // Returning true marks the selection as handled, so NavigationView shows the item as
        // selected until the next uncheck.
        navDrawer!!.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener {

            performMenuAction(it)
            return@OnNavigationItemSelectedListener true
        })

        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)
        // Unchecks every item before opening, so a choice made on an earlier visit does not appear
        // selected.
        openMenuBtn!!.setOnClickListener {
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }
        // Home saves the plot choice, like the advice and trend buttons. The drawer's own home
        // entry in performMenuAction navigates without saving it.
        navHomeBtn!!.setOnClickListener {
            val editor = sharedPrefs!!.edit()
            editor.putInt("Switch Option", switchOption!!)
            editor.commit()
            navController.navigate(R.id.action_ftssResultsFragment_to_homeFragment)
        }

        /** Add functionality to user icon and about icon in header **/
        Utils.initialiseNavDrawerHeaderButtons(navDrawer,navDrawerLayout)
    }

    /**
     * Handle menu selection in nav drawer
     * @param item
     */
    private fun performMenuAction(item: MenuItem) {
        // ftss_module and balance_module need a participant. With one, they navigate to the test
        // and set the global assessment type; without one, they close the drawer and show a toast.
        // The remaining entries act directly. Only the test, dialog and export entries close the
        // drawer, so the others rely on the destination screen replacing it.
        when (item.itemId) {
            R.id.ftss_module -> {
                if (datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_ftssResultsFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context,
                        getString(R.string.str_no_user_ftss))
                }
            }
            R.id.balance_module -> {
                if (datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_ftssResultsFragment_to_balanceTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context,
                        getString(R.string.str_no_user_balance))
                }
            }
            R.id.test_options -> {
                navController.navigate(R.id.action_ftssResultsFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.add_sensor -> {
                navController.navigate(R.id.action_ftssResultsFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.notification_frequency -> {
                navController.navigate(R.id.action_ftssResultsFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.export_excel -> {
                // mkdirs returns false when the folder already exists, so exists() is checked
                // instead. The warning toast shows only when the folder is still missing, and
                // createReport is called either way with the same path.
                val filePath: String = Constants.EXPORTFOLDER
                val exportDir = File(filePath)
                exportDir.mkdirs()
                if(!exportDir.exists()){
                    Toast.makeText(getActivity(),getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
                }
                ExcelCreator.createReport(this.context, filePath)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_ftssResultsFragment_to_homeFragment)
            }
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_ftssResultsFragment_to_enterUserFragment)
            }
            R.id.nav_user_info -> {
                navController.navigate(R.id.action_ftssResultsFragment_to_demographicsFragment)
            }
            R.id.nav_about -> {
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }
            R.id.nav_privacy_policy -> {
                // Opens the policy URL in whichever installed app handles ACTION_VIEW for it.
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolicyURL))
                startActivity(i)
            }
        }
    }

    companion object {

        /**
         * Returns a new instance with no arguments. All data comes in through the lifecycle
         * callbacks and the host activity.
         */
        fun newInstance() : Fragment {
            return FtssResultsFragment()
        }

        fun getReportData() {
            getReportData()
        }
    }

}
