/*
 * Shows a participant's completed FTSS results as a trend: a line chart of FTSS and FRE scores
 * beside a scrollable list of the same tests. Each onStart reloads reports from DB into three
 * parallel lists (FTSS scores, FRE estimates and formatted dates). It then either builds the
 * chart, fills the list and wires the two toggle headers, or shows the no-data views when no
 * report is complete. Chart x position n and previousTestList index n refer to the same report,
 * which lets the axis formatter, list clicks and chart dragging map between chart and list. The
 * two toggle flags decide which data sets updateLineChart puts on the chart, and the drawer menu
 * routes to other screens through the NavController.
 */
package com.talvara.balance.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.PreviousTestItem
import com.talvara.balance.participant.Report
import com.talvara.balance.utils.CustomPreviousTestRecyclerAdapter
import com.talvara.balance.utils.CustomPreviousTestRecyclerAdapter.RecyclerViewClickListener
import com.talvara.balance.utils.CustomXAxisRenderer
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.Utils

import java.io.File
import java.text.SimpleDateFormat

class FtssPreviousTestsTrendFragment : Fragment(), OnChartGestureListener, OnChartValueSelectedListener, RecyclerViewClickListener {
    /**
     * Log tag used by the chart gesture and selection callbacks below.
     */
    val TAG = "FTSS: PreviousTestsTrendFragment"
    /**
     * Set in onAttach from the host activity; used for the participant ID, the drawer header and
     * the participant checks in performMenuAction.
     */
    private var datapasser: IDataPasser? = null

    /* Elements on page */
    var resultsLineChart: LineChart? = null
    var ftssScoreTextView: TextView? = null
    var freScoreTextView: TextView? = null
    /**
     * Assigned in populateList or showNoData, and scrolled by onChartTranslate while the chart is
     * dragged.
     */
    var scoreList: RecyclerView? = null
    /**
     * Assigned only in showNoData, so the ?. hides in setUpLineChart and populateList have an
     * effect only after an earlier no-data pass.
     */
    var noDataList: TextView? = null
    var noDataChart: TextView? = null
    /**
     * Found in onViewCreated; the home button and every navigating menu action use it.
     */
    lateinit var navController: NavController
    var backBtn: Button? = null
    var navDrawer: NavigationView? = null
    var navDrawerLayout: DrawerLayout? = null
    var openMenuBtn: Button? = null
    var navHomeBtn: ImageView? = null

    /* Recycler View */
    var previousTestList: ArrayList<PreviousTestItem> = arrayListOf()
    /**
     * One scroller is reused for every chart drag; populateList creates it with SNAP_TO_START so
     * the target row lands at the top of the list. onChartTranslate dereferences it, so
     * populateList must run before the chart can be dragged.
     */
    var smoothScroller: LinearSmoothScroller? = null

    /* Variables for controlling information */
    var numberDataPoints: Int = 0

    /* Score Arraylists*/
    var ftssScores: ArrayList<Float> = arrayListOf()
    /**
     * Parallel to ftssScores and datesResultsData: index i in all three is the same report, in the
     * order DB.getReports returned the reports.
     */
    var freScores: ArrayList<Float> = arrayListOf()
    /**
     * Dates as "dd/MM/yyyy" strings, which xAxisValFormatter parses back with the same pattern.
     */
    var datesResultsData: ArrayList<String> = arrayListOf()

    /* Graph variables */
    var lineChartData = arrayListOf<ILineDataSet>()
    /**
     * Points for the FTSS line, with x 0 holding the last element of ftssScores; rebuilt on every
     * setUpLineChart.
     */
    var ftssResultsEntries = ArrayList<Entry>()
    /**
     * FRE points, filled by updateLineChart the first time an FRE line is shown after
     * setUpLineChart.
     */
    var freResultsEntries = ArrayList<Entry>()
    /**
     * Built from lineChartData; updateLineChart changes what is drawn by refilling that list and
     * notifying the chart rather than building a new LineData.
     */
    var data2Plot: LineData? = null
    var ftssDataSet: LineDataSet? = null
    /**
     * Set back to null by setUpLineChart so the next FRE display rebuilds it from the freshly
     * loaded scores.
     */
    var freDataSet: LineDataSet? = null

    // Var to monitor toggle settings of the lines
    var ftssScoreIsClicked: Boolean = true
    /**
     * Both flags start true, so both lines show on first display; as fields they keep the user's
     * choice across a later onStart of the same instance.
     */
    var freScoreIsClicked: Boolean = true

    /**
     * Assigns the chart styling fields that setUpLineChart dereferences with !!, so the chart can
     * only be set up after this has run; the fragment lifecycle calls it before onStart.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Chart styling values
        chartOffset = -0.35f
        dataLineWidth = 5f
        dataCircleRadius = 8f
        dataCircleHoleRadius = 4f
        dataValueTextSize = 14f
        xAxisTextSize = 12f
        xAxisLabelRotation = -65f
        xAxisLineWidth = 3f
        yAxisTextSize = 16f
        yAxisLineWidth = 3f

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.trend_view_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // navController is lateinit, so any navigation attempted before this assignment throws.
        navController = Navigation.findNavController(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement IDataPasser; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        datapasser = activity as IDataPasser
    }

    /**
     * Runs on every return to the screen, so data, chart and list are rebuilt from the database
     * each time. The order matters: getReportData fills the lists the chart reads, setUpLineChart
     * creates resultsLineChart and ftssDataSet that updateLineChart dereferences, and populateList
     * creates the scroller that the drag callback uses.
     */
    override fun onStart() {
        super.onStart()

        // If the music is playing, stop it
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }

        // If the screen is dark turn it on
        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }

        /* Set up back button */
        backBtn = requireView().findViewById(R.id.id_back_to_results_btn)
        backBtn!!.setOnClickListener {
            // Goes through the activity's back handling rather than the NavController.
            requireActivity().onBackPressed()
        }

        /* Set up nav drawer */
        setUpNavDrawer()

        /* Get the data */
        getReportData()

        /* Check if there are any scores */
        if (previousTestList.size != 0) {
            setUpLineChart()
            updateLineChart()
            populateList()
            setUpTrendButtons()
        } else {
            showNoData()
        }
    }

    /**
     * Builds the FTSS data set and configures axes, gestures and risk bands; the FRE set is left
     * for updateLineChart to build on demand.
     */
    fun setUpLineChart() {
        // Establish local pointer to the chart element
        resultsLineChart = requireView().findViewById(R.id.id_line_chart)
        resultsLineChart!!.visibility = View.VISIBLE
        noDataChart?.visibility = View.INVISIBLE

        // Count the data points
        numberDataPoints = ftssScores.size

        // Clear previous data from datasets
        ftssResultsEntries.clear()
        freResultsEntries.clear()
        freDataSet = null

        // Monitor index
        var ndx = 0

        // Reverses the list order onto x: with 3 scores, ftssScores[2] goes to x 0, [1] to x 1 and
        // [0] to x 2, matching the item order of previousTestList built in getReportData.
        for (i in numberDataPoints - 1 downTo  0) {  // For each score
            ftssResultsEntries.add(Entry(ndx++.toFloat(), ftssScores.get(i)))
        }

        /* Set up first chart data set */
        ftssDataSet = LineDataSet(ftssResultsEntries, getString(R.string.str_trend_ftss_list_header))
        ftssDataSet!!.axisDependency = YAxis.AxisDependency.LEFT
        ftssDataSet!!.lineWidth = dataLineWidth!!
        ftssDataSet!!.color = resources.getColor(R.color.color_balance_score_trend_line)
        ftssDataSet!!.circleColor = resources.getColor(R.color.color_balance_score_trend_line)
        ftssDataSet!!.circleRadius = dataCircleRadius!!
        ftssDataSet!!.circleHoleRadius = dataCircleHoleRadius!!
        ftssDataSet!!.valueTextSize = dataValueTextSize!!
        // Point labels go through dataValueFormatter, so a score of 45.5 shows as "45.50%".
        ftssDataSet?.valueFormatter = dataValueFormatter

        // Load the data set into the array list
        lineChartData.add(ftssDataSet!!)

        /* Plot data values */
        data2Plot = LineData(lineChartData )
        // Highlighting has to stay on for list clicks, which call highlightValue.
        data2Plot!!.isHighlightEnabled = true

        // Set data
        resultsLineChart!!.data = data2Plot

        // Scroll to the latest entry
        resultsLineChart!!.moveViewToX((numberDataPoints - 1).toFloat())

        // Deactivate the default description (label) in bottom-left corner
        val description = Description()
        description.text = ""
        resultsLineChart!!.description = description

        // Allow for chart gesture listeners
        resultsLineChart!!.onChartGestureListener = this

        // Allow for touch highlights
        resultsLineChart!!.setOnChartValueSelectedListener(this)

        // Enable dragging of the chart
        resultsLineChart!!.isDragEnabled = true

        // Introduce decayed momentum into the drag motion
        resultsLineChart!!.dragDecelerationFrictionCoef = 0.3f

        // Limit the visible x range of the chart
        resultsLineChart!!.setVisibleXRangeMaximum(4.1f)

        // Disable two-finger pinch zooming
        resultsLineChart!!.setScaleXEnabled(false)
        resultsLineChart!!.setScaleYEnabled(false)

        // Add extra space so the axis labels within the graph area
        resultsLineChart!!.setExtraOffsets(0f,20f,20f,0f)

        // Remove legends
        resultsLineChart!!.legend.isEnabled = false

        // Set No data string
        resultsLineChart!!.setNoDataText(getString(R.string.str_trend_no_previous_data))

        // Use a custom renderer for the x axis labels
        val renderer = CustomXAxisRenderer(
                resultsLineChart!!.viewPortHandler,
                resultsLineChart!!.xAxis,
                resultsLineChart!!.getTransformer(YAxis.AxisDependency.LEFT))
        resultsLineChart!!.setXAxisRenderer(renderer)

        // Get a pointer to the X and Y axes
        val xAxis = resultsLineChart!!.xAxis
        val yAxisLeft = resultsLineChart!!.axisLeft
        val yAxisRight = resultsLineChart!!.axisRight

        /* X axis properties */
        xAxis.valueFormatter = xAxisValFormatter
        xAxis.axisMinimum = chartOffset!!

        // Label rotation
        xAxis.labelRotationAngle = xAxisLabelRotation!!

        // Granularity of the graph
        xAxis.isGranularityEnabled = true
        xAxis.textSize = xAxisTextSize!!

        // View axis
        xAxis.setDrawLabels(true)
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawAxisLine(true)
        xAxis.isEnabled = true
        xAxis.axisLineWidth = xAxisLineWidth!!
        xAxis.axisLineColor = R.color.color_black

        /* Y axis properties */
        yAxisLeft.axisMaximum = 100f
        yAxisLeft.axisMinimum = 0f
        yAxisLeft.setDrawTopYLabelEntry(true)
        yAxisLeft.isEnabled = true
        yAxisLeft.setDrawGridLines(false)
        yAxisLeft.axisLineWidth = yAxisLineWidth!!
        yAxisLeft.axisLineColor = R.color.color_black
        yAxisLeft.textSize = yAxisTextSize!!


        // Set up the background for the risk limits
        yAxisLeft.removeAllLimitLines()
        // Twenty wide limit lines, 5 units apart from 2 to 97, form coloured background bands: i
        // 0-9 (2 to 47) green, 10-13 (52 to 67) orange, 14-17 (72 to 87) red, 18-19 (92 and 97)
        // dark red.
        var ll1: LimitLine
        var riskValue = 2f
        val riskDelta = 100f / 20

        for (i in 0 until 20) {
            // Only four lines carry text, each inside its own band: i 7 at 37 for low, 11 at 57
            // for medium, 15 at 77 for high and 17 at 87 for very high; every other line gets an
            // empty label.
            ll1 = when (i) {
                7 -> {
                    LimitLine(riskValue, getString(R.string.str_report_balance_risk_level_low_percentage))
                }
                11 -> {
                    LimitLine(riskValue, getString(R.string.str_report_balance_risk_level_medium_percentage))
                }
                15 -> {
                    LimitLine(riskValue, getString(R.string.str_report_balance_risk_level_high_percentage))
                }
                17 -> {
                    LimitLine(riskValue, getString(R.string.str_report_balance_risk_level_very_high_percentage))
                }
                else -> {
                    LimitLine(riskValue, "")
                }
            }
            // The four labelled lines also get a text colour matching their band and a 12f size;
            // the others keep the library defaults.
            when (i) {
                7 -> {
                    ll1.textColor = resources.getColor(R.color.color_progress_green)
                    ll1.textSize = 12f
                }
                11 -> {
                    ll1.textColor = resources.getColor(R.color.color_progress_orange)
                    ll1.textSize = 12f
                }
                15 -> {
                    ll1.textColor = resources.getColor(R.color.color_progress_red)
                    ll1.textSize = 12f
                }
                17 -> {
                    ll1.textColor = resources.getColor(R.color.color_progress_darkred)
                    ll1.textSize = 12f
                }
            }

            when (i) {
                in 0..9 -> {
                    ll1.lineColor = resources.getColor(R.color.color_progress_green_alpha)
                }
                in 10..13 -> {
                    ll1.lineColor = resources.getColor(R.color.color_progress_orange_alpha)
                }
                in 14..17 -> {
                    ll1.lineColor = resources.getColor(R.color.color_progress_red_alpha)
                }
                else -> {
                    ll1.lineColor = resources.getColor(R.color.color_progress_darkred_alpha)
                }
            }
            ll1.lineWidth = 11f
            // riskValue grows by 5 after each line, so the twentieth line sits at 2 + 19 × 5 = 97.
            riskValue += riskDelta
            yAxisLeft.addLimitLine(ll1)
        }
        // Draws the bands underneath the score lines so the points stay visible.
        yAxisLeft.setDrawLimitLinesBehindData(true)

        yAxisRight.isEnabled = false

        // Framework of graph set up
        resultsLineChart!!.invalidate()
    }

    /* Loads the participant's completed FTSS reports */
    fun getReportData() {
        // Reads every report for the current participant and keeps those with ftss_complete set.
        // It then replaces the contents of the three parallel lists and of previousTestList, in
        // that order.
        val participantID = datapasser!!.getParticipantID()
        DB.getUniqueParticipant(activity, participantID)
        val reportlist = DB.getReports(activity, participantID)
        val ftssOnlyReports: ArrayList<Report> = arrayListOf()
        for (report in reportlist) {
            if (report.ftss_complete) {
                ftssOnlyReports.add(report)
            }
        }

        // Same pattern that xAxisValFormatter uses to parse these strings back, so the two must
        // match.
        val formatter = SimpleDateFormat("dd/MM/yyyy")

        ftssScores.clear()
        freScores.clear()
        datesResultsData.clear()
        for (report in ftssOnlyReports) {
            // combinedfallsestimate feeds the FRE series and ftss_score the FTSS series.
            freScores.add(report.ftssParams.combinedfallsestimate.toFloat())
            ftssScores.add(report.ftssParams.ftss_score.toFloat())
            datesResultsData.add(formatter.format(report.timestamp))
        }

        // Rebuild the previous test list, newest first
        previousTestList.clear()
        // Monitor index
        var ndx = 0
        // Populate test list with data
        for (i in ftssScores.size - 1 downTo 0) {
            // Walking backwards makes item ndx match chart x ndx, and that index is stored as the
            // item's first field. A NaN score shows as "-" in its column; others are rounded, so
            // 72.6 gives "73%". If both are NaN this first branch runs and Math.round(NaN) gives
            // 0, so the FRE column reads "0%".
            if (ftssScores[i].isNaN()) {
                previousTestList.add(PreviousTestItem( ndx.toString(), datesResultsData[i], "-", "${Math.round(freScores[i])}" + "%" ))
            } else if (freScores[i].isNaN()) {
                previousTestList.add(PreviousTestItem( ndx.toString(), datesResultsData[i], "${Math.round(ftssScores[i])}" + "%", "-" ))
            } else {
                previousTestList.add(PreviousTestItem( ndx.toString(), datesResultsData[i], "${Math.round(ftssScores[i])}" + "%", "${Math.round(freScores[i])}" + "%" ))
            }
            ndx++
        }
    }

    /* Creates a set of dummy data for testing */
    fun initialiseDummyData() {
        // Initialise the score to dummy data
        ftssScores.addAll(arrayListOf(32f, 40f, 55f, 67f, 70f, 78f, 85f, 86f, 88f, 95f, 91f, 88f))
        freScores.addAll(arrayListOf(92f, 82f, 79f, 63f, 54f, 49f, 42f, 40f, 38f, 25f, 29f, 34f))
        datesResultsData.addAll(arrayListOf("28/06/2022", "29/06/2022", "30/06/2022", "01/07/2022", "02/07/2022", "03/07/2022",
                "04/07/2022", "05/07/2022", "06/07/2022", "07/07/2022", "08/07/2022", "09/07/2022"))

        // Initialise the previous test data list the dummy data
        // Populate test list with data
        for (i in ftssScores.indices) {
            previousTestList.add(PreviousTestItem( (i + 1).toString(), datesResultsData[i], "${ftssScores[i]}" + "%", "${freScores[i]}" + "%" ))
        }
    }

    /**
     * Shows the list and links row clicks to the chart; the adapter receives
     * Utils.reverseTestArrayList applied to previousTestList.
     */
    fun populateList() {
        // Update element status
        scoreList = requireView().findViewById(R.id.id_scores_list)
        scoreList!!.visibility = View.VISIBLE
        noDataList?.visibility = View.INVISIBLE

        // Highlight and centre the chart on the clicked entry
        val recyclerViewListClickListener: RecyclerViewClickListener = object : RecyclerViewClickListener {
            override fun recyclerViewListClicked(v: View, position: Int) {
                // Row position maps back to chart x as size - 1 - position: with 6 tests, row 0 is
                // x 5 and row 5 is x 0.
                val x = (previousTestList.size - 1 - position).toFloat()
                // 50 is the middle of the fixed 0..100 axis, so centring on it changes only the x
                // position in practice.
                val y = 50f
                // Data set index 0 is the first set in lineChartData: FTSS unless only the FRE
                // line is shown.
                resultsLineChart!!.highlightValue(x, 0)
                // Animates over 300 ms so the chosen point ends up in the middle of the visible
                // range.
                resultsLineChart!!.centerViewToAnimated(x, y, YAxis.AxisDependency.LEFT, 300)
            }
        }

        // Set up recycler view
        val layoutManager = LinearLayoutManager(scoreList!!.context)
        scoreList!!.layoutManager = layoutManager
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        // Set up the adapter for the list
        val listAdapter = CustomPreviousTestRecyclerAdapter(requireContext(), Utils.reverseTestArrayList(previousTestList), recyclerViewListClickListener)
        scoreList!!.adapter = listAdapter
    }

    /**
     * Applies the current toggle state to the two headers and installs their click handlers. Each
     * click flips one flag, restyles its header and calls updateLineChart.
     */
    fun setUpTrendButtons() {
        // Set up pointer to FTSS button
        ftssScoreTextView = requireView().findViewById(R.id.id_balance_score_text)
        ftssScoreTextView!!.setText(R.string.str_trend_ftss_list_header)
        freScoreTextView = requireView().findViewById(R.id.id_fre_score_text)

        // Only the selected style is applied here; an unselected header keeps the styling it has
        // from the layout.
        if (ftssScoreIsClicked) {
            ftssScoreTextView!!.setBackgroundResource(R.drawable.button_highlight_checked_center)
            ftssScoreTextView!!.setTextColor(resources.getColor(R.color.color_white))
        }

        if (freScoreIsClicked) {
            freScoreTextView!!.setBackgroundResource(R.drawable.button_hightlight_checked_right)
            freScoreTextView!!.setTextColor(resources.getColor(R.color.color_white))
        }

        // Set up listener to select the FTSS score on click
        ftssScoreTextView!!.setOnClickListener {
            // Both lines may be switched off; updateLineChart handles that case by clearing the
            // chart and hiding the x labels.
            if (ftssScoreIsClicked) {
                ftssScoreTextView!!.setBackgroundResource(R.drawable.trend_list_header_border_center_unchecked)
                ftssScoreTextView!!.setTextColor(resources.getColor(R.color.color_darkgray_nav))
                ftssScoreIsClicked = false
                updateLineChart()
            } else {
                ftssScoreTextView!!.setBackgroundResource(R.drawable.button_highlight_checked_center)
                ftssScoreTextView!!.setTextColor(resources.getColor(R.color.color_white))
                ftssScoreIsClicked = true
                updateLineChart()
            }
        }

        // Set up listener to select the FRE score on click
        freScoreTextView!!.setOnClickListener {
            if (freScoreIsClicked) {
                freScoreTextView!!.setBackgroundResource(R.drawable.trend_list_header_border_right_unchecked)
                freScoreTextView!!.setTextColor(resources.getColor(R.color.color_darkgray_nav))
                freScoreIsClicked = false
                updateLineChart()
            } else {
                freScoreTextView!!.setBackgroundResource(R.drawable.button_hightlight_checked_right)
                freScoreTextView!!.setTextColor(resources.getColor(R.color.color_white))
                freScoreIsClicked = true
                updateLineChart()
            }
        }
    }

    /**
     * Picks the data sets from the two flags and refills lineChartData, which data2Plot draws
     * from. notifyDataSetChanged makes the chart recompute its ranges before invalidate redraws
     * it. setUpLineChart must have run first, since resultsLineChart and ftssDataSet are
     * dereferenced with !!.
     */
    fun updateLineChart() {
        if (ftssScoreIsClicked && !freScoreIsClicked) { // Only the FTSS line is active
            resultsLineChart!!.xAxis.setDrawLabels(true)
            lineChartData.clear()
            lineChartData.add(ftssDataSet!!)
            resultsLineChart!!.isDragEnabled = true
            resultsLineChart!!.notifyDataSetChanged()
            resultsLineChart!!.invalidate()
        } else if (!ftssScoreIsClicked && freScoreIsClicked) { // Only the FRE line is active
            resultsLineChart!!.xAxis.setDrawLabels(true)

            // The FRE data set is built on first use after setUpLineChart, and reused on later
            // toggles. Its legend label depends on which branch built it first.
            if (freDataSet == null) {
                // Monitor index
                var ndx = 0

                for (i in numberDataPoints - 1 downTo  0) {  // For each score
                    // Same reversed mapping as the FTSS line, so both lines share x positions and
                    // therefore date labels.
                    freResultsEntries.add(Entry(ndx++.toFloat(), freScores[i]))
                }

                // Set up data set
                freDataSet = LineDataSet(freResultsEntries, getString(R.string.str_trend_fre_list_header))
                freDataSet!!.axisDependency = YAxis.AxisDependency.LEFT
                freDataSet!!.lineWidth = dataLineWidth!!
                freDataSet!!.color = resources.getColor(R.color.color_fre_score_trend_line)
                freDataSet!!.circleColor = resources.getColor(R.color.color_fre_score_trend_line)
                freDataSet!!.circleRadius = dataCircleRadius!!
                freDataSet!!.circleHoleRadius = dataCircleHoleRadius!!
                freDataSet!!.valueTextSize = dataValueTextSize!!
                freDataSet?.valueFormatter = dataValueFormatter
            }
            lineChartData.clear()
            lineChartData.add(freDataSet!!)
            resultsLineChart!!.isDragEnabled = true
            resultsLineChart!!.notifyDataSetChanged()
            resultsLineChart!!.invalidate()
        } else if (ftssScoreIsClicked && freScoreIsClicked) { // Both lines are active
            resultsLineChart!!.xAxis.setDrawLabels(true)

            if (freDataSet == null) {
                // Monitor index
                var ndx = 0

                for (i in numberDataPoints - 1 downTo  0) {  // For each score
                    freResultsEntries.add(Entry(ndx++.toFloat(), freScores[i]))
                }

                // Set up data set
                freDataSet = LineDataSet(freResultsEntries, getString(R.string.str_trend_fre_label))
                freDataSet!!.axisDependency = YAxis.AxisDependency.LEFT
                freDataSet!!.lineWidth = dataLineWidth!!
                freDataSet!!.color = resources.getColor(R.color.color_fre_score_trend_line)
                freDataSet!!.circleColor = resources.getColor(R.color.color_fre_score_trend_line)
                freDataSet!!.circleRadius = dataCircleRadius!!
                freDataSet!!.circleHoleRadius = dataCircleHoleRadius!!
                freDataSet!!.valueTextSize = dataValueTextSize!!
                freDataSet?.valueFormatter = dataValueFormatter
            }
            lineChartData.clear()
            // FTSS goes in first, so it stays data set index 0 for the list-click highlight.
            lineChartData.add(ftssDataSet!!)
            lineChartData.add(freDataSet!!)
            resultsLineChart!!.isDragEnabled = true
            resultsLineChart!!.notifyDataSetChanged()
            resultsLineChart!!.invalidate()
        } else { // Both lines are disabled, hide graph axis
            // With no data sets left, dragging is turned off and the x labels hidden.
            resultsLineChart!!.isDragEnabled = false
            lineChartData.clear()
            resultsLineChart!!.notifyDataSetChanged()
            resultsLineChart!!.invalidate()
            resultsLineChart!!.xAxis.setDrawLabels(false)
        }
    }

    override fun recyclerViewListClicked(v: View, position: Int) {
        TODO("not implemented")
    }

    /**
     * This and the other gesture and selection callbacks only log, except onChartTranslate.
     */
    override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
        Log.i(TAG, "onChartGestureEnd: $lastPerformedGesture")
    }

    override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
        Log.i(TAG, "onChartFling: veloX: $velocityX, veloY: $velocityY")
    }

    override fun onChartSingleTapped(me: MotionEvent?) {
        Log.i(TAG, "onChartSingleTapped:")
    }

    override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
        Log.i(TAG, "onChartGestureStart: $lastPerformedGesture")
    }

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
        Log.i(TAG, "onChartScale: ScaleX: $scaleX, ScaleY: $scaleY")
    }

    override fun onChartLongPressed(me: MotionEvent?) {
        Log.i(TAG, "onChartLongPressed:")
    }

    override fun onChartDoubleTapped(me: MotionEvent?) {
        Log.i(TAG, "onChartDoubleTapped:")
    }

    /* Scrolls the list to follow the leftmost visible chart entry */
    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
        // Visible x values are floats. toInt() truncates, so 2.7 gives point 2. The list is newest
        // first, so point x is row size - 1 - x.
        val lowestXValue: Float = resultsLineChart!!.lowestVisibleX
        val highestXValue: Float = resultsLineChart!!.highestVisibleX
        Log.i(TAG, "onChartTranslate: dX: $dX, dY: $dY \nLowestVisibleX: $lowestXValue, HighestVisibleX: $highestXValue\n As Int -> LowX = ${lowestXValue.toInt()}")
        // The same scroller is re-targeted before each start; for example with 10 tests and lowest
        // visible x 3.4, row 9 - 3 = 6 snaps to the top.
        smoothScroller!!.targetPosition = (previousTestList.size - 1) - lowestXValue.toInt()
        scoreList!!.layoutManager?.startSmoothScroll(smoothScroller)
    }

    override fun onNothingSelected() {
        Log.i(TAG, "onNothingSelected:")
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        Log.i(TAG, "onValueSelected: $e")
    }

    /**
     * Used when no FTSS report is complete. It looks up all four views itself, because
     * setUpLineChart and populateList do not run on this path.
     */
    private fun showNoData() {
        // Update element status
        resultsLineChart = requireView().findViewById(R.id.id_line_chart)
        scoreList = requireView().findViewById(R.id.id_scores_list)
        noDataChart = requireView().findViewById(R.id.id_chart_no_data)
        noDataList = requireView().findViewById(R.id.id_list_no_data)
        resultsLineChart!!.visibility = View.INVISIBLE
        // These assignments let the ?. hides in setUpLineChart and populateList reset the
        // placeholders if data appears on a later onStart.
        noDataChart!!.visibility = View.VISIBLE
        scoreList!!.visibility = View.INVISIBLE
        noDataList!!.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Takes no arguments; the fragment gets its data from the host activity and DB in onStart.
         */
        fun newInstance(): Fragment {
            return FtssPreviousTestsTrendFragment()
        }
    }

    /* Formatter for plotting data points */
    var dataCircleRadius: Float? = null
    var dataCircleHoleRadius: Float? = null
    var dataValueTextSize: Float? = null
    /**
     * Labels each chart point with its value, given at least two decimals, followed by a percent
     * sign.
     */
    val dataValueFormatter: IValueFormatter = object: IValueFormatter {
        override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
            return value.pad(2) + "%"
        }

        /**
         * Returns the String representation of the Float n with m or more decimal places (padding with 0's as necessary).
         *
         * @param m the number of decimal places
         * @return a String representing the Float n with m or more decimal places
         */
        private fun Float.pad(m: Int): String {
            // Float.toString gives forms like "7.5", so decimals are counted after the dot: 7.5
            // has 1 and becomes "7.50", while 33.333 has 3 and is returned unchanged. With no dot,
            // indexOf gives -1 and the count becomes the full length, so "NaN" counts 3 and is
            // left as is.
            val string = this.toString()

            val indexOfDot = string.indexOf('.')
            val currentNumberOfDecimalPlace = string.length - indexOfDot - 1

            // if there are less than m decimal places, we need to pad the string with enough 0s to get m decimal places
            return if (currentNumberOfDecimalPlace < m) {
                string + "0".repeat(m - currentNumberOfDecimalPlace)
            } else {
                string
            }
        }
    }
    /**
     * Like the other styling fields here, assigned only in onCreateView.
     */
    var dataLineWidth: Float? = null
    var chartOffset: Float? = null
    var xAxisTextSize: Float? = null
    var xAxisLabelRotation: Float? = null
    var xAxisLineWidth: Float? = null
    var yAxisTextSize: Float? = null
    var yAxisLineWidth: Float? = null

    /**
     * Turns an x position into a two-line date label by looking up previousTestList at that index,
     * which works because list index and x position refer to the same report.
     */
    val xAxisValFormatter: IAxisValueFormatter = object: IAxisValueFormatter {
        val formatter1 = SimpleDateFormat("dd/MM/yyyy")
        val formatter2 = SimpleDateFormat("dd-MMM-yyyy")
        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            // value.toInt() truncates toward zero, so positions just right of the -0.35 axis
            // minimum still read item 0.
            val date = formatter1.parse(previousTestList.get(value.toInt()).datetime)
            val dreturn = formatter2.format(date)
            // With a three-letter month, "dd-MMM-yyyy" gives 11 characters: characters 0 to 5 are
            // day and month, and from 9 on are the last two year digits. The label is therefore
            // day-month, a line break, then an apostrophe and the two-digit year.
            val month = dreturn.subSequence(0, 6)
            val year = dreturn.subSequence(9, dreturn.length)
            return month.toString() + "\r\n\'" + year.toString()
        }
    }

    /* Functions necessary for the generating the navigation drawer */
    private fun setUpNavDrawer() {
        // Wires the side drawer for this screen. It relies on navController from onViewCreated and
        // datapasser from onAttach, both of which the lifecycle sets before onStart calls this.
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)
        // When participant IDs are entered, the first header view shows the current ID.
        if (Constants.ENTERUSERID) {
            val headerView = navDrawer!!.getHeaderView(0) // get 'view' container object of the navigationView
            headerView.findViewById<TextView>(R.id.tvCurrentUser).text = datapasser!!.getParticipantID()
        }

        // Uncheck all menu items
        Utils.unCheckAllMenuItems(navDrawer!!.menu)
        navDrawer!!.setNavigationItemSelectedListener { item ->
            performMenuAction(item)
            // Returning true tells NavigationView that the item was handled.
            true
        }

        // Link drawer to the menu button
        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)
        openMenuBtn!!.setOnClickListener {
            // Items are unchecked again on every open, so no earlier choice is shown as selected.
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }

        // Set up navigation shortcut
        navHomeBtn!!.setOnClickListener {
            navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_homeFragment)
        }

        // Initialise buttons in header section of nav drawer
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
    }

    private fun performMenuAction(item: MenuItem) {
        // Maps a drawer item to an action; ids not listed do nothing. Items that open a dialog or
        // start a test close the drawer here, while the others do not close it.
        when (item.itemId) {
            R.id.nav_about -> {
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_enterUserFragment)
            }

            R.id.nav_user_info -> {
                navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_demographicsFragment)
            }

            R.id.test_options -> {
                navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            R.id.add_sensor -> {
                navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            R.id.notification_frequency -> {
                navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_homeFragment)
            }

            R.id.nav_privacy_policy -> {
                // Opens Constants.privacyPolicyURL in whichever app handles ACTION_VIEW for it.
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants.privacyPolicyURL)))
            }

            R.id.ftss_module -> {
                // Starting a test needs a participant from the host activity; without one the
                // drawer closes and a toast explains why.
                if (datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }

            R.id.balance_module -> {
                if (datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_ftssPreviousTestsTrendFragment_to_balanceTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }

            R.id.export_excel -> {
                val dir = Constants.EXPORTFOLDER
                val sd = File(dir)
                // mkdirs returns false when the folder already exists, so existence is checked
                // separately. The toast only warns; createReport is called with the same path in
                // either case.
                sd.mkdirs()

                if (!sd.exists()) {
                    Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
                }
                ExcelCreator.createReport(context, dir)
                navDrawerLayout!!.closeDrawers()
            }
        }
    }
}
