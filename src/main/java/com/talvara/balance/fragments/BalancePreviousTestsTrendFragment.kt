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
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.CustomPreviousTestRecyclerAdapter
import com.talvara.balance.utils.CustomXAxisRenderer
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * Hosts the trend chart and the matching results list. It rebuilds both in onStart, so both follow
 * the stored reports each time the screen becomes visible.
 */
class BalancePreviousTestsTrendFragment : Fragment(), OnChartGestureListener,
    OnChartValueSelectedListener, CustomPreviousTestRecyclerAdapter.RecyclerViewClickListener {


  /*
   *************************************************************
   *  Global Variables
   **************************************************************
   */
  val TAG = "Balance: PreviousTestsTrendFragment"
  /**
   * Set in onAttach. getReportData, the nav drawer header and the menu all read the participant
   * through it.
   */
  private var datapasser: IDataPasser? = null
  var resultsLineChart: LineChart? = null
  /**
   * Ordered newest-first by getReportData, so index i matches chart x value i. The x-axis
   * formatter relies on that match.
   */
  var previousTestList = ArrayList<PreviousTestItem>()
  /**
   * Set in setUpLineChart. updateLineChart uses it to size the FRE series, so setUpLineChart has
   * to run first.
   */
  var numberDataPoints = 0
  var smoothScroller: LinearSmoothScroller? = null
  var noDataChart: TextView? = null
  var noDataList: TextView? = null

  //toggle button variables
  var backBtn: Button? = null
  var balanceScoreTextView: TextView? = null
  /**
   * Both toggles start on, so the first draw shows both series.
   */
  var balanceScoreIsClicked = true
  var freScoreTextView: TextView? = null
  var freScoreIsClicked = true

  //nav drawer variables
  var openMenuBtn: Button? = null
  var navHomeBtn: ImageView? = null
  var navDrawerLayout: DrawerLayout? = null
  var navDrawer: NavigationView? = null
  var scoreList: RecyclerView? = null
  lateinit var navController: NavController

  //Results arrays
  var balanceScores = ArrayList<Float>()
  var freScores = ArrayList<Float>()
  var datesResultsData = ArrayList<String>()
  /**
   * The list handed to the chart's LineData. updateLineChart edits it in place and then calls
   * notifyDataSetChanged to change which series are drawn.
   */
  var lineChartData = ArrayList<ILineDataSet>()
  var balanceResultsEntries = ArrayList<Entry>()
  var freResultsEntries = ArrayList<Entry>()
  var balanceDataSet: LineDataSet? = null
  var freDataSet: LineDataSet? = null
  var data2Plot: LineData? = null

  //formatters
  val dataValueFormatter: IValueFormatter = object : IValueFormatter {
    // Point labels show whole numbers. For example, 67.5 is shown as 68.
    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
      return Math.round(value).toString()
    }
  }
  /**
   * Maps an x value straight to an index in previousTestList. Every x the chart labels must
   * therefore be a valid index.
   */
  val xAxisValFormatter = object : IAxisValueFormatter {
    val formatter1 = SimpleDateFormat("dd/MM/yyyy")
    val formatter2 = SimpleDateFormat("dd-MMM-yyyy")

    override fun getFormattedValue(value: Float, axis: AxisBase): String {
      // The x value is truncated toward zero, so a fractional tick such as 2.7 labels entry 2.
      val testItem = previousTestList[value.toInt()]
      val date = formatter1.parse(testItem.getDatetime())
      val dateFormatted = formatter2.format(date)
      // For "05/07/2019" the dd-MMM-yyyy form is "05-Jul-2019". Characters 0-5 give "05-Jul" and
      // characters from 9 give "19", so the label is "05-Jul" and "'19" on two lines.
      val labelDate = dateFormatted.substring(0, 6)
      val labelYear = dateFormatted.substring(9)

      return "$labelDate\r\n'$labelYear"
    }
  }

  //bespoke settings for this fragment
  var dataLineWidth: Float? = null
  var dataCircleRadius: Float? = null
  var dataCircleHoleRadius: Float? = null
  var dataValueTextSize: Float? = null
  var xAxisTextSize: Float? = null
  var chartOffset: Float? = null
  var xAxisLabelRotation: Float? = null
  var xAxisLineWidth: Float? = null
  var yAxisTextSize: Float? = null
  var yAxisLineWidth: Float? = null


  /*
   *************************************************************
   *  Overridden Methods
   **************************************************************
   */

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

    // Sets the left edge of the x axis a little before x = 0, so the first point and its label are
    // not drawn on the axis line.
    chartOffset = -0.35f
    dataLineWidth = 5f
    dataCircleRadius = 8f
    dataCircleHoleRadius = 4f
    dataValueTextSize = 14f
    xAxisTextSize = 12f
    // The x-axis labels are rotated steeply so the two-line date labels fit between close points.
    xAxisLabelRotation = -65f
    xAxisLineWidth = 3f
    yAxisTextSize = 16f
    // Both axes share one line width.
    yAxisLineWidth = xAxisLineWidth

    return inflater.inflate(R.layout.trend_view_screen, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    navController = Navigation.findNavController(view)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Throws ClassCastException if the host activity does not implement IDataPasser.
    datapasser = activity as IDataPasser
  }

  override fun onStart() {
    super.onStart()

    // Any audio that is still playing and a dimmed screen from an earlier step are reset on entry.
    if(PlayAudioInstructions.isAudioPlaying() == true) PlayAudioInstructions.stop()
    if(AdjustScreenBrightness.isScreenDark() == true) AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)

    backBtn = requireView().findViewById(R.id.id_back_to_results_btn)
    backBtn!!.setOnClickListener {
      requireActivity().onBackPressed()
    }

    setUpNavDrawer()
    // Must run before the size check below, because it rebuilds previousTestList from the
    // database.
    getReportData()

    // The order matters. setUpLineChart creates balanceDataSet and numberDataPoints, which
    // updateLineChart needs. populateList creates smoothScroller and scoreList, which
    // onChartTranslate needs once the user drags the chart.
    if(previousTestList.size != 0) {
      setUpLineChart()
      updateLineChart()
      populateList()
      setUpTrendButtons()

    } else showNoData()
  }

  override fun recyclerViewListClicked(v: View, position: Int) {
    TODO("not implemented")
  }

  /**
   *  Listener for checking actions on the chart e.g. StartGesture, EndGesture,
   *  ChartTranslate, FlingGesture, ChartSelection etc.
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

  /**
   * Event handler for when user scrolls the chart's view port, which updates the results list
   */
  override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
    val lowX = resultsLineChart!!.lowestVisibleX
    val highX = resultsLineChart!!.highestVisibleX
    Log.i(TAG, "onChartTranslate: dX: $dX, dY: $dY \nLowestVisibleX: $lowX, HighestVisibleX: $highX\n As Int -> LowX = ${lowX.toInt()}")

    // The list is newest first, so chart x maps to row size - 1 - x. For example, with 12 tests a
    // lowest visible x of 3.8 targets row 8.
    val targetScrollPos = (previousTestList.size - 1) - lowX.toInt()
    smoothScroller!!.targetPosition = targetScrollPos
    val layoutManager = scoreList!!.layoutManager
    layoutManager?.startSmoothScroll(smoothScroller)
  }

  override fun onNothingSelected() {
    Log.i(TAG, "onNothingSelected:")
  }

  override fun onValueSelected(e: Entry?, h: Highlight?) {
    Log.i(TAG, "onValueSelected: $e")
  }


  /*
   *************************************************************
   *  Local Methods
   **************************************************************
   */

  /**
   * Method to instantiate the line chart and apply basic setup settings for the line chart
   * including the styling and data values, scrollability, scalability, the legend visibility etc.
   */
  fun setUpLineChart() {

    resultsLineChart = requireView().findViewById(R.id.id_line_chart)
    resultsLineChart!!.visibility = View.VISIBLE
    noDataChart?.visibility = View.INVISIBLE

    // The chart has one point per balance score, and the same count is used for the FRE series.
    numberDataPoints = balanceScores.size

    /**
     * The balance entries are cleared before being rebuilt, and the scores are added in reverse order
     * so that the first chart position holds the last score
     */
    balanceResultsEntries.clear()
    freResultsEntries.clear()
    freDataSet = null
    var entryIndex = 0
    // Reverses the order so that x = 0 holds the last stored score. This matches the newest-first
    // order of previousTestList that the x-axis formatter indexes.
    for (index in numberDataPoints - 1 downTo 0) {
      balanceResultsEntries.add(Entry(entryIndex.toFloat(), balanceScores[index]))
      entryIndex++
    }

    /*
     * Set up the balance data set - so the width, colour, etc.
     */
    balanceDataSet = LineDataSet(balanceResultsEntries, getString(R.string.str_trend_balance_list_header))
    balanceDataSet!!.axisDependency = YAxis.AxisDependency.LEFT
    balanceDataSet!!.lineWidth = dataLineWidth!!
    balanceDataSet!!.color = resources.getColor(R.color.color_balance_score_trend_line)
    balanceDataSet!!.setCircleColor(resources.getColor(R.color.color_balance_score_trend_line))
    balanceDataSet!!.circleRadius = dataCircleRadius!!
    balanceDataSet!!.circleHoleRadius = dataCircleHoleRadius!!
    balanceDataSet!!.valueTextSize = dataValueTextSize!!
    balanceDataSet!!.valueFormatter = dataValueFormatter
    lineChartData.add(balanceDataSet!!)

    // The chart keeps this list, so the later changes made by updateLineChart take effect after
    // notifyDataSetChanged.
    data2Plot = LineData(lineChartData as List<ILineDataSet>?)
    data2Plot!!.isHighlightEnabled = true
    resultsLineChart!!.data = data2Plot

    // Scrolls to the highest x index, which is the point built from balanceScores[0].
    resultsLineChart!!.moveViewToX((numberDataPoints - 1).toFloat())  // use this to make x-axis scroll to most-recent result on graph

    val chartDescription = Description()
    // An empty description hides the chart's default corner text.
    chartDescription.text = ""
    resultsLineChart!!.description = chartDescription

    //Event Listeners
    resultsLineChart!!.onChartGestureListener = this
    resultsLineChart!!.onChartValueSelectedListener = this

    // scaling and drag
    resultsLineChart!!.isDragEnabled = true
    resultsLineChart!!.dragDecelerationFrictionCoef = 0.3f
    // A range of 4.1 shows about five points (x 0 to 4 plus a margin), and the user drags to see
    // the rest. Scaling is turned off below, so this window stays fixed.
    resultsLineChart!!.setVisibleXRangeMaximum(4.1f)
    resultsLineChart!!.setScaleXEnabled(false)
    resultsLineChart!!.setScaleYEnabled(false)

    // customizing the data
    resultsLineChart!!.setExtraOffsets(0f, 20f, 20f, 0f)

    // legend
    resultsLineChart!!.legend.isEnabled = false     //disables the legend on the chart

    /**
     * Custom text rendered by the chart when it has no data source
     */
    resultsLineChart!!.setNoDataText(getString(R.string.str_trend_no_previous_data))


    // ********* Configure X and Y Axes for the chart ***********
    var customXAxisRenderer: CustomXAxisRenderer

    val xAxis = resultsLineChart!!.xAxis
    val yAxisLeft = resultsLineChart!!.axisLeft
    val yAxisRight = resultsLineChart!!.axisRight

    // Installs the custom renderer for the x-axis labels, built on the chart's own viewport
    // handler and left-axis transformer.
    run {

      val viewPortHandler = resultsLineChart!!.viewPortHandler
      val xAxis2 = resultsLineChart!!.xAxis
      val leftAxisTransformer = resultsLineChart!!.getTransformer(YAxis.AxisDependency.LEFT)
      customXAxisRenderer = CustomXAxisRenderer(viewPortHandler, xAxis2, leftAxisTransformer)
      resultsLineChart!!.setXAxisRenderer(customXAxisRenderer)

    }

    xAxis.valueFormatter = xAxisValFormatter
    xAxis.axisMinimum = chartOffset!!
    xAxis.labelRotationAngle = xAxisLabelRotation!!
    xAxis.isGranularityEnabled = true
    xAxis.textSize = xAxisTextSize!!
    xAxis.setDrawLabels(true)
    xAxis.setDrawGridLines(false)
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    xAxis.setDrawAxisLine(true)
    xAxis.isEnabled = true
    xAxis.axisLineWidth = xAxisLineWidth!!
    xAxis.setAxisLineColor(R.color.color_black)

    // The y axis is fixed at 0-100, so the limit-line bands below always cover the full scale.
    yAxisLeft.axisMaximum = 100f
    yAxisLeft.axisMinimum = 0f
    yAxisLeft.setDrawTopYLabelEntry(true)
    yAxisLeft.isEnabled = true
    yAxisLeft.setDrawGridLines(false)
    yAxisLeft.axisLineWidth = yAxisLineWidth!!
    yAxisLeft.setAxisLineColor(R.color.color_black)
    yAxisLeft.textSize = yAxisTextSize!!


    // *********** create limit lines which provide "coloured" values for balance risk levels *********
    yAxisLeft.removeAllLimitLines()
    // This is 5, so 20 lines of width 11 give evenly spaced, thick bands across 0-100.
    val intervalPercentValue = 100f / 20 // (20*5=100)

    // The lines sit at 2, 7, 12, and so on up to 97. That is one line every 5, starting at 2.
    var currentPositionValue = 2f
    var counter = 0
    do {

      val percentPositionLine = LimitLine(currentPositionValue, "")

      // Only four lines carry a text label: counter 7 at 37, 11 at 57, 15 at 77 and 17 at 87. Each
      // label is placed inside the band it names.
      when(counter) {
        11 -> {
          percentPositionLine.textColor = this.resources.getColor(R.color.color_progress_orange)
          percentPositionLine.label = getString(R.string.str_report_balance_risk_level_medium_percentage)
          percentPositionLine.textSize = 12f
        }
        15 -> {
          percentPositionLine.textColor = this.resources.getColor(R.color.color_progress_red)
          percentPositionLine.label = getString(R.string.str_report_balance_risk_level_high_percentage)
          percentPositionLine.textSize = 12f
        }
        17 -> {
          percentPositionLine.textColor = this.resources.getColor(R.color.color_progress_darkred)
          percentPositionLine.label = getString(R.string.str_report_balance_risk_level_very_high_percentage)
          percentPositionLine.textSize = 12f
        }
        7 -> {
          percentPositionLine.textColor = this.resources.getColor(R.color.color_progress_green)
          percentPositionLine.label = getString(R.string.str_report_balance_risk_level_low_percentage)
          percentPositionLine.textSize = 12f
        }
      }

      when {
        counter < 10 -> percentPositionLine.lineColor = this.resources.getColor(R.color.color_progress_green_alpha)
        counter >= 10 && counter < 14 -> percentPositionLine.lineColor = this.resources.getColor(R.color.color_progress_orange_alpha)
        counter >= 14 && counter < 18 -> percentPositionLine.lineColor = this.resources.getColor(R.color.color_progress_red_alpha)
        else -> percentPositionLine.lineColor = this.resources.getColor(R.color.color_progress_darkred_alpha)
      }

      percentPositionLine.lineWidth = 11f
      currentPositionValue += intervalPercentValue
      yAxisLeft.addLimitLine(percentPositionLine)

    } while (++counter < 20)

    yAxisLeft.setDrawLimitLinesBehindData(true)  // put the lines behind the dataset being plotted
    // ******************************************************************************************

    yAxisRight.isEnabled = false   // so only the left axis is showing

    resultsLineChart!!.invalidate()

  }

  /**
   * Method to initiate the balance data array, fre data array and the results dates string array.
   * This is just a testing method to instantiate the arrays with some numbers and dates so the
   * chart and list have something to work with.
   */
  fun initialiseDummyData() {
    // The two score lists and the date list must be the same length. The item loop below indexes
    // all three by the same position.
    balanceScores.addAll(arrayListOf(32f, 40f, 55f, 67f, 70f, 78f, 85f, 86f, 88f, 95f, 91f, 88f))
    freScores.addAll(arrayListOf(92f, 82f, 79f, 63f, 54f, 49f, 42f, 40f, 38f, 25f, 29f, 34f))
    datesResultsData.addAll(arrayListOf(
        "28/06/2019",
        "29/06/2019",
        "30/06/2019",
        "01/07/2019",
        "02/07/2019",
        "03/07/2019",
        "04/07/2019",
        "05/07/2019",
        "06/07/2019",
        "07/07/2019",
        "08/07/2019",
        "09/07/2019"))

    val initialListSize = balanceScores.size
    for (index in 0 until initialListSize) {
      // Dummy items are numbered from 1 and keep oldest-first order.
      previousTestList.add(PreviousTestItem((index + 1).toString(), datesResultsData[index], balanceScores[index].toString() + "%", freScores[index].toString() + "%"))
    }
  }

  /**
   * Method to get report data from the DB and populate the variable data. It is called when the
   * trend fragment starts.
   */
  fun getReportData() {

    val participantID = datapasser!!.participantID
    DB.getUniqueParticipant(activity, participantID)
    val userReports = DB.getReports(activity, participantID)
    val filteredReports = ArrayList<Report>()
    for (report in userReports)
      // Reports with ftss_complete set are left out of this trend.
      if (!report.ftss_complete) filteredReports.add(report)


    val formatter = SimpleDateFormat("dd/MM/yyyy")

    //Reset all array lists
    balanceScores.clear()
    freScores.clear()
    datesResultsData.clear()
    // The three lists are filled in the same pass, so index i in each refers to the same report.
    for (tempReport in filteredReports) {
      freScores.add(tempReport.balanceParams.combinedfallsestimate.toFloat())
      balanceScores.add(tempReport.balanceParams.balancescore.toFloat())
      datesResultsData.add(formatter.format(tempReport.timestamp))
    }

    // Reset the previous test list
    previousTestList.clear()

    // Build the list items from the scores in reverse order
    var listIndex = 0
    // Newest-first, so list item k matches chart x value k. A NaN score is shown as "-" in place
    // of a percentage.
    for (score in balanceScores.indices.reversed()) {

      if (balanceScores[score].isNaN()) previousTestList.add(PreviousTestItem(listIndex.toString(), datesResultsData[score], "-", Math.round(freScores[score]).toString() + "%"))
      else if (freScores[score].isNaN()) previousTestList.add(PreviousTestItem(listIndex.toString(), datesResultsData[score], Math.round(balanceScores[score]).toString() + "%", "-"))
      else previousTestList.add(PreviousTestItem(listIndex.toString(), datesResultsData[score], Math.round(balanceScores[score]).toString() + "%", Math.round(freScores[score]).toString() + "%"))

      ++listIndex
    }
  }

  /**
   * Method to set up the results list by getting the previousTestList available and populating
   * it with the test data. Once this is set-up the results are ready to be navigated through
   * the Line Chart by scrolling left and right. Also the chart moves when the list is scrolled.
   */
  fun populateList() {

    scoreList = requireView().findViewById(R.id.id_scores_list)
    scoreList!!.visibility = View.VISIBLE
    noDataList?.visibility = View.INVISIBLE

    // create listener
    val testScoreTouchListener = object : CustomPreviousTestRecyclerAdapter.RecyclerViewClickListener {
      override fun recyclerViewListClicked(v: View, position: Int) {

        // *** Note: The chart position needs to be correlated with the list position as the list is desc order and the chart is ascending order
        val chartIndex = (previousTestList.size - 1) - position  // get index in underlying array (which is in descending order)
        resultsLineChart!!.highlightValue(chartIndex.toFloat(), 0)  //marks a specific non-touch based value on the chart as being selected
        // Animates the view so the selected point is centred at y = 50, the middle of the fixed
        // 0-100 axis, over 300 ms.
        resultsLineChart!!.centerViewToAnimated(chartIndex.toFloat(), 50f, YAxis.AxisDependency.LEFT, 300)      //centres the chart on the selected data point
      }
    }

    //set up the recycler view - basic recycler view set-up stuff
    scoreList!!.layoutManager = LinearLayoutManager(scoreList!!.context)

    // scroller used to move the list when the line chart is translated on the x-axis
    smoothScroller = object : LinearSmoothScroller(context) {
      override fun getVerticalSnapPreference(): Int {
        // SNAP_TO_START puts the target row at the top of the list rather than just bringing it
        // into view.
        return SNAP_TO_START
      }
    }

    //let's build the ArrayList + Adapter
    val adapter = CustomPreviousTestRecyclerAdapter(requireContext(), Utils.reverseTestArrayList(previousTestList), testScoreTouchListener)
    scoreList!!.adapter = adapter
  }

  /**
   * Method to set up the balance and fre toggle buttons which can be toggled on and off
   */
  fun setUpTrendButtons() {

    balanceScoreTextView = requireView().findViewById(R.id.id_balance_score_text)
    freScoreTextView = requireView().findViewById(R.id.id_fre_score_text)

    // set state of the buttons depending on whether clicked or not
    if (balanceScoreIsClicked) {
      balanceScoreTextView!!.setBackgroundResource(R.drawable.button_highlight_checked_center)
      balanceScoreTextView!!.setTextColor(resources.getColor(R.color.color_white))
    }
    if (freScoreIsClicked) {
      freScoreTextView!!.setBackgroundResource(R.drawable.button_hightlight_checked_right)
      freScoreTextView!!.setTextColor(resources.getColor(R.color.color_white))
    }

    // Each tap flips the flag before redrawing, so updateLineChart always sees the new state.
    balanceScoreTextView!!.setOnClickListener {
      if (balanceScoreIsClicked) {
        balanceScoreTextView!!.setBackgroundResource(R.drawable.trend_list_header_border_center_unchecked)
        balanceScoreTextView!!.setTextColor(resources.getColor(R.color.color_darkgray_nav))
        balanceScoreIsClicked = false
        updateLineChart()
      } else {
        balanceScoreTextView!!.setBackgroundResource(R.drawable.button_highlight_checked_center)
        balanceScoreTextView!!.setTextColor(resources.getColor(R.color.color_white))
        balanceScoreIsClicked = true
        updateLineChart()
      }
    }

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
   * Method to update the Line Chart if toggle buttons pressed or off
   */
  fun updateLineChart() {

    // There are four toggle states: balance only, FRE only, both, or neither. In each one the
    // shared data list is rebuilt before notifyDataSetChanged.
    if (balanceScoreIsClicked && !freScoreIsClicked) {
      resultsLineChart!!.xAxis.setDrawLabels(true)
      lineChartData.clear()
      lineChartData.add(balanceDataSet!!)
      resultsLineChart!!.isDragEnabled = true
      resultsLineChart!!.notifyDataSetChanged()
      resultsLineChart!!.invalidate()

    } else if (!balanceScoreIsClicked && freScoreIsClicked) {
      resultsLineChart!!.xAxis.setDrawLabels(true)

      // The FRE series is built on first use after setUpLineChart, and then reused on later toggles.
      if (freDataSet == null) {
        var entryIndex = 0
        // Uses the same reversed order as the balance series, so x values line up between the two
        // lines.
        for (index in numberDataPoints - 1 downTo 0) {
          freResultsEntries.add(Entry(entryIndex.toFloat(), freScores[index]))
          entryIndex++
        }
        freDataSet = LineDataSet(freResultsEntries, getString(R.string.str_trend_fre_list_header))
        freDataSet!!.axisDependency = YAxis.AxisDependency.LEFT
        freDataSet!!.lineWidth = dataLineWidth!!
        freDataSet!!.color = resources.getColor(R.color.color_fre_score_trend_line)
        freDataSet!!.setCircleColor(resources.getColor(R.color.color_fre_score_trend_line))
        freDataSet!!.circleRadius = dataCircleRadius!!
        freDataSet!!.circleHoleRadius = dataCircleHoleRadius!!
        freDataSet!!.valueTextSize = dataValueTextSize!!
        freDataSet!!.valueFormatter = dataValueFormatter
      }

      lineChartData.clear()
      lineChartData.add(freDataSet!!)
      resultsLineChart!!.isDragEnabled = true
      resultsLineChart!!.notifyDataSetChanged()
      resultsLineChart!!.invalidate()

    } else if (balanceScoreIsClicked && freScoreIsClicked) {
      resultsLineChart!!.xAxis.setDrawLabels(true)

      if (freDataSet == null) {
        var entryIndex = 0
        for (index in numberDataPoints - 1 downTo 0) {
          freResultsEntries.add(Entry(entryIndex.toFloat(), freScores[index]))
          entryIndex++
        }
        freDataSet = LineDataSet(freResultsEntries, "FRE Scores")
        freDataSet!!.axisDependency = YAxis.AxisDependency.LEFT
        freDataSet!!.lineWidth = dataLineWidth!!
        freDataSet!!.color = resources.getColor(R.color.color_fre_score_trend_line)
        freDataSet!!.setCircleColor(resources.getColor(R.color.color_fre_score_trend_line))
        freDataSet!!.circleRadius = dataCircleRadius!!
        freDataSet!!.circleHoleRadius = dataCircleHoleRadius!!
        freDataSet!!.valueTextSize = dataValueTextSize!!
        freDataSet!!.valueFormatter = dataValueFormatter
      }

      lineChartData.clear()
      lineChartData.add(balanceDataSet!!)
      lineChartData.add(freDataSet!!)
      resultsLineChart!!.isDragEnabled = true
      resultsLineChart!!.notifyDataSetChanged()
      resultsLineChart!!.invalidate()

    } else {

      resultsLineChart!!.isDragEnabled = false
      lineChartData.clear()  // pass empty dataset
      resultsLineChart!!.notifyDataSetChanged()
      resultsLineChart!!.invalidate()
      resultsLineChart!!.xAxis.setDrawLabels(false)
    }
  }

  /**
   * Method to instantiate the no data textView's and make the line chart and list
   * invisible to show that there is no data available from the user yet. This method
   * is called if there are no previous tests existing for the user as the size of the
   * previousTestList.size == 0
   */
  private fun showNoData() {
    resultsLineChart = requireView().findViewById(R.id.id_line_chart)
    scoreList = requireView().findViewById(R.id.id_scores_list)
    noDataChart = requireView().findViewById(R.id.id_chart_no_data)
    noDataList = requireView().findViewById(R.id.id_list_no_data)

    resultsLineChart!!.visibility = View.INVISIBLE;
    noDataChart!!.visibility = View.VISIBLE;
    scoreList!!.visibility = View.INVISIBLE;
    noDataList!!.visibility = View.VISIBLE;
  }

  /**
   * Method to initialise the side drawer menu which is comprised of menu items and action
   * buttons in the header. This is initialised every time a new fragment is loaded.
   */
  private fun setUpNavDrawer() {
    // Access and utilise the navigation Drawer
    navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
    navDrawer = requireView().findViewById(R.id.id_nav_view)
    // The participant ID is shown in the drawer header only when Constants.ENTERUSERID is set.
    if (Constants.ENTERUSERID) {
      navDrawer!!.getHeaderView(0).findViewById<TextView>(R.id.tvCurrentUser).text = datapasser!!.participantID
    }

    // Menu items are unchecked so no entry appears selected on this screen.
    Utils.unCheckAllMenuItems(navDrawer!!.menu)
    navDrawer!!.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener { item ->
      performMenuAction(item)
      true
    })

    openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
    navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)
    openMenuBtn!!.setOnClickListener {
      Utils.unCheckAllMenuItems(navDrawer!!.menu)
      navDrawerLayout!!.openDrawer(GravityCompat.START)
    }
    navHomeBtn!!.setOnClickListener { navController.navigate(R.id.action_previousTestsTrendFragment_to_homeFragment) }

    Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
  }

  /**
   * Defines the functionally for each option on the side drawer menu and identifies each menu option
   */
  private fun performMenuAction(item: MenuItem) {
    // choose the action based on the selected menu item
    when (item.getItemId()) {

      // Each action that opens a dialog or screen also closes the drawer.
      R.id.add_sensor -> {
        navController.navigate(R.id.action_previousTestsTrendFragment_to_sensorDialogFragment)
        navDrawerLayout!!.closeDrawers()
      }
      R.id.balance_module -> {
        // The balance and FTSS tests need a loaded participant. Without one, only a toast is
        // shown.
        if (datapasser!!.participant != null) {
          navController.navigate(R.id.action_previousTestsTrendFragment_to_balanceTestFragment)
          Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
          navDrawerLayout!!.closeDrawers()
        } else {
          navDrawerLayout!!.closeDrawers()
          Utils.toastMessage(context, getString(R.string.str_no_user_balance))
        }
      }

      R.id.nav_home_screen -> navController.navigate(R.id.action_previousTestsTrendFragment_to_homeFragment)

      R.id.export_excel -> {
          // Ensure export directory exists
          val exportFolder = Constants.EXPORTFOLDER
          val exportDirectory = File(exportFolder)
          // mkdirs returns false if the folder already exists, so exists() is checked instead. A
          // warning is shown if the folder is still missing, but the export is still attempted.
          exportDirectory.mkdirs()
          if (!exportDirectory.exists()) Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
          ExcelCreator.createReport(context, exportFolder)
          navDrawerLayout!!.closeDrawers()
      }

      R.id.ftss_module -> {
        if (datapasser!!.participant != null) {
          navController.navigate(R.id.action_previousTestsTrendFragment_to_ftssTestFragment)
          Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
          navDrawerLayout!!.closeDrawers()
        } else {
          navDrawerLayout!!.closeDrawers()
          Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
        }
      }

      R.id.notification_frequency -> {
        navController.navigate(R.id.action_previousTestsTrendFragment_to_notificationOptionsDialogFragment)
        navDrawerLayout!!.closeDrawers()
      }

      R.id.test_options -> {
        navController.navigate(R.id.action_previousTestsTrendFragment_to_testOptionsDialogFragment)
        navDrawerLayout!!.closeDrawers()
      }

      R.id.nav_about -> Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))

      R.id.nav_user_info -> navController.navigate(R.id.action_previousTestsTrendFragment_to_demographicsFragment)

      R.id.nav_privacy_policy -> {
        val myIntent = Intent(Intent.ACTION_VIEW)
        myIntent.data = Uri.parse(Constants.privacyPolicyURL)
        startActivity(myIntent)
      }
      R.id.nav_add_user -> navController.navigate(R.id.action_previousTestsTrendFragment_to_enterUserFragment)
    }
  }

  companion object {

    fun newInstance(): Fragment {
      return BalancePreviousTestsTrendFragment()
    }
  }

}
