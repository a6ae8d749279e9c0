/*
 * Runs one timed test screen from instructions to saved results. Instruction pages follow the
 * playing audio, set by thresholds on the time left. The start button runs a countdown timer that
 * starts the on-board sensor service, and the external sensor service when one is chosen. The test
 * stops on the service's reps-completed broadcast, on the time limit or on a held cancel. The
 * sensor data then goes through FtssProcessorImpl, and an accepted result becomes a database
 * report plus data files before the results screen opens. Views, the two bound services and the
 * interfaces cast from the host activity are shared through mutable fields, so onAttach and
 * onResume must run before any button handler.
 */
package com.talvara.balance.fragments

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.algorithm.FtssData
import com.talvara.balance.algorithm.FtssParameters
import com.talvara.balance.algorithm.FtssProcessorImpl
import com.talvara.balance.entities.FTSS
import com.talvara.balance.entities.SensorData
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.interfaces.IFallsHistoryInterface
import com.talvara.balance.interfaces.IParticipant
import com.talvara.balance.interfaces.ISensorInterface
import com.talvara.balance.participant.FallsHistory
import com.talvara.balance.participant.Participant
import com.talvara.balance.sensor.OnBoardSensorService
import com.talvara.balance.sensor.SensorService
import com.talvara.balance.sensor.SensorServiceMessageHandler
import com.talvara.balance.sensor.ShimmerData
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.DelayedBackupIntentService
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.FTSSInstructionsImageAdapter
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils

import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The host activity must implement IFallsHistoryInterface, IDataPasser and ISensorInterface. Views
 * are looked up with requireView(), so the set-up methods are called from onResume, after the
 * layout exists.
 */
class FtssTestFragment : Fragment(), DialogInterface.OnDismissListener {
    /**
     * Tag for Logcat and for the lines written with Utils.appendErrorLog.
     */
    val TAG: String = "FTSS:TestFragment"

    /**
     * The layout is inflated without attaching it to the container, which is the usual Fragment
     * contract.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.ftss_module_screen, container, false)
    }
    // get the navigation controller --------
    lateinit var navController: NavController
    /**
     * Falls-history fields are copied from the activity at the start of saveTest and used later
     * when the report and files are written.
     */
    private  var activityListeningforFallsHistoryEvents: IFallsHistoryInterface?=null
    private  var fallsHistory: FallsHistory?=null
    /**
     * Unwrapped with !! in saveTest and saveTestData, so the activity must give a non-null id by
     * the time a test is accepted.
     */
    private var currentfallshistoryid:Int?=null
    /**
     * Decides in writeFtssDataFiles whether the questionnaire file is written; unwrapped with !!,
     * so it must be set before files are written.
     */
    private var fallshistoryquestionnairecompleted:Boolean?=null
    private var datapasser:IDataPasser?=null
    /**
     * Chooses whether the external sensor service is bound, started and stopped next to the
     * on-board one.
     */
    private var sensorinterface: ISensorInterface? = null
    private var  participant:Participant?=null
    var sharedPref : SharedPreferences? = null
    /**
     * Test duration in milliseconds, from startTime to stopTime; saveTest passes it to FtssData as
     * a Float.
     */
    var FTSS_time:Double=0.0
    private var shimmerSensorData: SensorData?=null
    /**
     * Result of FtssProcessorImpl.process. Null means processing failed; otherwise
     * orientation_error picks between the orientation dialog and a normal save.
     */
    private var ftssParams:FtssParameters?=null
    /**
     * Set to false at the start of each saveTestData and to true only after the report and join
     * record are stored; the accept handlers read it to decide whether to navigate.
     */
    private var testDataSaved = false
    var filenameEnteredByUser:String?=null
    lateinit var playInstructionsBtn:ConstraintLayout
    var playPauseInstructionsBtn: Button?=null
    var restartInstructionsBtn: Button?=null
    /**
     * Step boundaries in seconds, compared against milliseconds after multiplying by 1E3. The
     * play/pause branch and the instruction timers read them as remaining-time thresholds. For
     * example, 45000 ms remaining lies between 51000 and 41000, so page 2 is shown.
     */
    val instructionStepsAudioEndTimes = arrayListOf(56, 51, 41, 30, 4)
    /**
     * ViewPager whose page indexes 0 to 5 match the six step tabs held in
     * testInstructionButtonArray.
     */
    var instructionsImageViewPager: ViewPager?=null
    private var instructionsImageAdapter: FTSSInstructionsImageAdapter?=null
    var instructionsViewPagerListener: ViewPager.OnPageChangeListener? =null
    /**
     * Length of the instruction audio in milliseconds, rounded to two significant digits; the
     * instruction timers take the time left from it.
     */
    var instructionsAudioLength: Double? = null
    var instructionsAudioElapsed: Double = 0.0
    var instructionsAudioRemaining: Double? = null
    /**
     * Six step tabs in page order, so list index equals pager page index for highlighting and
     * clicks.
     */
    private var testInstructionButtonArray = ArrayList<TextView>()
    private var instructionsBtnClicked = false
    private var instructionsCountDownTimer: CountDownTimer? = null
    var acceptRejectDialog: Dialog? = null
    private var cancelTestDialog: Dialog? = null
    private var orientationDialog: Dialog? = null
    var navDrawerLayout: DrawerLayout? = null
    var navDrawer: NavigationView? = null
    var openMenuBtn:Button? = null
    var navHomeBtn:ImageView? = null
    /**
     * Created in onResume and unregistered in onPause, so reps-completed broadcasts stop the test
     * only while the fragment is resumed.
     */
    private var finishSensorServiceReceiver: BroadcastReceiver? = null




    // fragment layout references
    private var inactiveTestScreenLayout: ConstraintLayout?=null
    private var activeTestScreenLayout: ConstraintLayout?=null
    var startStreamingBtn:ConstraintLayout?=null
    var stopStreamingBtn:Button?=null
    /**
     * Counts countdown-timer ticks since the start press; startBtnClicked's onTick chooses each
     * countdown and progress step by this count.
     */
    private var testSecondCounter:Int=0
    private var testGetReadyText:TextView?=null
    private var testStartInText:TextView?=null
    private var testCountdownText:TextView?=null
    private var testProgressBar: ProgressBar?=null
    var cancelTestProgressBar: ProgressBar?=null
    private var testCountDownTimer: CountDownTimer?=null
    private var cancelTestCountDownTimer: CountDownTimer?=null
    /**
     * True while a test runs; the back callback reads it to choose between the cancel dialog and
     * popping the back stack.
     */
    private var isActive:Boolean=false
    private var backButtonCallback: OnBackPressedCallback?=null
    /**
     * elapsedRealtime-based times whose difference becomes FTSS_time; startTime is pushed forward
     * by Constants.TIMERSTART when the start button is pressed.
     */
    var startTime:Long = 0
    var stopTime:Long = 0

    companion object {
        /**
         * Returns a fresh fragment; all state is set up again by onAttach and onResume.
         */
        fun newInstance(): Fragment = FtssTestFragment()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The controller is taken from the fragment's own view; menu, home, back and accept
        // handlers all navigate through it.
        navController = Navigation.findNavController(view)
    }

    /**
     * Asks for external-storage write permission with request code 1. When Android says a
     * rationale should be shown, a custom dialog appears first and its OK button sends the
     * request. When no rationale is needed and the permission is missing, the request is sent at
     * once. When it is already granted nothing happens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val permDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null)
            val permDialog = AlertDialog.Builder(requireContext()).create()
            permDialog.setView((permDialogView))
            permDialogView.findViewById<Button>(R.id.id_btn_ok)
                .setOnClickListener {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                    permDialog.dismiss()
                }
            permDialogView.findViewById<Button>(R.id.id_btn_cancel)
                .setOnClickListener {
                    permDialog.dismiss()
                }
            permDialog.show()
        } else if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        }
    }

    /**
     * Each cast uses Kotlin's unsafe as, so a host activity missing any of the three interfaces
     * throws ClassCastException here, before any view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activityListeningforFallsHistoryEvents = activity as IFallsHistoryInterface
        datapasser = activity as IDataPasser
        sensorinterface = activity as ISensorInterface
    }

    /**
     * Runs on every resume. The nav drawer is set up before the buttons because
     * showActiveTestScreen and showInactiveTestScreen use openMenuBtn and navHomeBtn. Both service
     * bindings return early once a connection object exists, so a second resume does not bind
     * twice.
     */
    override fun onResume() {
        super.onResume()

        setUpNavDrawer()
        initialiseButtons()
        initialiseOnBoardSensor()
        if (sensorinterface!!.isExternalSensorChosen()) {
            initialiseBluetooth()
        }
        setupInstructionsViewPager()
        initialiseInstructionsAudio()

        // The callback's enabled state is set from isActive by showActiveTestScreen and
        // showInactiveTestScreen. While the test runs, back opens the cancel dialog rather than
        // leaving.
        backButtonCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                if (isActive) {
                    cancelTest()
                }else{
                    navController.popBackStack()
                }
            }

        // stop the test once the sensor service reports the repetitions are completed
        finishSensorServiceReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent!!.action == OnBoardSensorService.FTSS_REPS_COMPLETED) {
                    stopBtnClicked()
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(OnBoardSensorService.FTSS_REPS_COMPLETED)
        // Registered here and unregistered in onPause so each register has a matching unregister;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        context!!.registerReceiver(finishSensorServiceReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        context!!.unregisterReceiver(finishSensorServiceReceiver)
    }

    /**
     * Unbinds whichever of the two service connections was created; connections still null are
     * skipped through the safe calls.
     */
    override fun onDestroy() {
        mOnBoardSensorServiceConnection?.let { requireContext().unbindService(it) }
        mConnection?.let { requireContext().unbindService(it) }
        super.onDestroy()
    }
        /**
         * Builds the six-page instruction pager and its tabs. onPageSelected highlights the tab
         * whose index equals the selected page and resets the other five. Tab clicks and the two
         * arrows only change the current item, and the listener then updates the highlighting.
         */
        private fun setupInstructionsViewPager(){
            instructionsImageViewPager = requireView().findViewById<ViewPager>(R.id.id_ftss_instructions_viewpager)
            val testInstructionButton1 = requireView().findViewById<TextView>(R.id.id_ftss_instruction_button_step_1)
            val testInstructionButton2 = requireView().findViewById<TextView>(R.id.id_ftss_instruction_button_step_2)
            val testInstructionButton3 = requireView().findViewById<TextView>(R.id.id_ftss_instruction_button_step_3)
            val testInstructionButton4 = requireView().findViewById<TextView>(R.id.id_ftss_instruction_button_step_4)
            val testInstructionButton5 = requireView().findViewById<TextView>(R.id.id_ftss_instruction_button_step_5)
            val testInstructionButton6 = requireView().findViewById<TextView>(R.id.id_ftss_instruction_button_step_6)
            val instructionBackArrowBtn = requireView().findViewById<Button>(R.id.id_ftss_instructions_viewpager_back_arrow)
            val instructionNextArrowBtn = requireView().findViewById<Button>(R.id.id_ftss_instructions_viewpager_next_arrow)
            // Cleared before adding so that repeated onResume calls keep exactly six entries
            // rather than piling up duplicates.
            testInstructionButtonArray.clear()
            testInstructionButtonArray.addAll(arrayListOf(testInstructionButton1,testInstructionButton2,testInstructionButton3,testInstructionButton4,testInstructionButton5,testInstructionButton6))
            instructionsImageAdapter = FTSSInstructionsImageAdapter(context)
            instructionsImageViewPager!!.adapter = instructionsImageAdapter
            instructionsViewPagerListener = object :  ViewPager.OnPageChangeListener {

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }
                    override fun onPageSelected(position: Int) {
                        testInstructionButtonArray.forEach {
                            if (testInstructionButtonArray[position] == it) {
                                it.setBackgroundResource(R.drawable.button_highlight_checked_center)
                                it.setTextColor(resources.getColor(R.color.color_white))
                            } else {
                                it.setBackgroundResource(R.drawable.trend_switch_background_selector_center)
                                it.setTextColor(resources.getColor(R.color.color_darkgray_nav))
                            }
                        }
                    }
                    override fun onPageScrollStateChanged(state: Int) {
                    }
            }

            instructionsImageViewPager!!.addOnPageChangeListener(instructionsViewPagerListener!!)

            // Opens on page 4. onPageSelected is also called by hand because ViewPager fires no
            // selection callback when the requested page is already current, and the tabs still
            // need their first highlight.
            instructionsImageViewPager!!.setCurrentItem(4)
            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)

            testInstructionButton1.setOnClickListener {
                instructionsImageViewPager!!.setCurrentItem(0)
            }

            testInstructionButton2.setOnClickListener {
                instructionsImageViewPager!!.setCurrentItem(1)
            }

            testInstructionButton3.setOnClickListener {
                instructionsImageViewPager!!.setCurrentItem(2)
            }

            testInstructionButton4.setOnClickListener {
                instructionsImageViewPager!!.setCurrentItem(3)
            }

            testInstructionButton5.setOnClickListener {
                instructionsImageViewPager!!.setCurrentItem(4)
            }

            testInstructionButton6.setOnClickListener {
                instructionsImageViewPager!!.setCurrentItem(5)
            }

            // The back arrow does nothing on page 0.
            instructionBackArrowBtn.setOnClickListener {
                if (instructionsImageViewPager!!.currentItem != 0){
                    instructionsImageViewPager!!.setCurrentItem(instructionsImageViewPager!!.currentItem-1)
                }
            }

            // The next arrow stops at the last tab index, 5 with six tabs.
            instructionNextArrowBtn.setOnClickListener {
                if (instructionsImageViewPager!!.currentItem != testInstructionButtonArray.size-1){
                    instructionsImageViewPager!!.setCurrentItem(instructionsImageViewPager!!.currentItem+1)
                }
            }
        }

        /**
         * The audio controls have two states. At first only the play button shows. After it is
         * pressed, only play/pause and restart show. The clip length is captured once, and a
         * countdown timer of that length follows the player's position to turn the pages.
         */
        private fun initialiseInstructionsAudio(){
            playInstructionsBtn = requireView().findViewById<ConstraintLayout>(R.id.id_btn_play_ftss_instructions)
            playPauseInstructionsBtn = requireView().findViewById(R.id.id_play_pause_ftss_instructions_btn)
            restartInstructionsBtn = requireView().findViewById(R.id.id_restart_ftss_instructions_btn)
            playInstructionsBtn.visibility = ConstraintLayout.VISIBLE
            playInstructionsBtn.isClickable = true
            playPauseInstructionsBtn!!.visibility = Button.INVISIBLE
            playPauseInstructionsBtn!!.isClickable = false
            restartInstructionsBtn!!.visibility = Button.INVISIBLE
            restartInstructionsBtn!!.isClickable = false

            playInstructionsBtn.setOnClickListener {
                instructionsBtnClicked = true
                playInstructionsBtn.visibility = ConstraintLayout.INVISIBLE
                playInstructionsBtn.isClickable = false
                playPauseInstructionsBtn!!.visibility = Button.VISIBLE
                playPauseInstructionsBtn!!.isClickable = true
                restartInstructionsBtn!!.visibility = Button.VISIBLE
                restartInstructionsBtn!!.isClickable = true

                // Loads the instruction clip into PlayAudioInstructions' shared mediaPlayer, which
                // the next line reads.
                PlayAudioInstructions.create(requireContext(),9)
                // Rounds the duration to two significant digits. For example, a clip of 61234 ms
                // becomes 61000.0 ms.
                instructionsAudioLength = PlayAudioInstructions.mediaPlayer!!.duration.toBigDecimal().round(MathContext(2)).toDouble()
                instructionsAudioElapsed = 0.0
                instructionsAudioRemaining = instructionsAudioLength
                instructionsImageViewPager!!.setCurrentItem(0)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)

                // The timer runs for the rounded clip length, and its onTick moves the pages as
                // the audio plays.
                instructionsCountDownTimer = InstructionsCountdownTimer(instructionsAudioLength!!.toLong())
                instructionsCountDownTimer!!.start()
                PlayAudioInstructions.start()
                PlayAudioInstructions.isPlaying = true
            }

            // Pausing cancels the timer and keeps instructionsAudioRemaining, so a later resume
            // starts from the same point.
            playPauseInstructionsBtn!!.setOnClickListener {
                if (PlayAudioInstructions.isPlaying!!){
                    PlayAudioInstructions.pause()
                    PlayAudioInstructions.isPlaying = false
                    instructionsCountDownTimer!!.cancel()
                    playPauseInstructionsBtn!!.text = "PLAY"
                    playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_play_arrow), null)
                }
                else {
                    playPauseInstructionsBtn!!.text = "PAUSE"
                    playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_pause), null)
                    // On resume, the page matching the time left is shown at once, before the
                    // first timer tick. For example, 35000 ms left is at most 41000 and above
                    // 30000, so page 3; 3000 ms left is at most 4000, so page 5.
                    when {
                        instructionsAudioRemaining!! > instructionStepsAudioEndTimes[0] * 1E3 -> {
                            instructionsImageViewPager!!.setCurrentItem(0)
                            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                        }
                        ((instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[0] * 1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[1] * 1E3)) -> {
                            instructionsImageViewPager!!.setCurrentItem(1)
                            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                        }
                        ((instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[1] * 1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[2] * 1E3)) -> {
                            instructionsImageViewPager!!.setCurrentItem(2)
                            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                        }
                        ((instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[2] * 1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[3] * 1E3)) -> {
                            instructionsImageViewPager!!.setCurrentItem(3)
                            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                        }
                        ((instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[3] * 1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[4] * 1E3)) -> {
                            instructionsImageViewPager!!.setCurrentItem(4)
                            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                        }
                        instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[4] * 1E3 -> {
                            instructionsImageViewPager!!.setCurrentItem(5)
                            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                        }
                    }
                    // The replay timer covers only the time left, so its onFinish fires about when
                    // the rest of the clip ends.
                    instructionsCountDownTimer = ReplayInstructionsCountdownTimer(instructionsAudioRemaining!!.toLong())
                    // A player already released by a completion handler, such as the one
                    // playStopSound sets, must be created again before start().
                    if(PlayAudioInstructions.isReleased!!){
                        PlayAudioInstructions.create(requireContext(), 9)
                    }
                    instructionsCountDownTimer!!.start()
                    PlayAudioInstructions.start()
                    PlayAudioInstructions.isPlaying = true
                }
            }

            // Restart stops the audio and the timer, goes back to page 0 and loads a fresh player.
            // It does not start playback; the next PLAY press takes the play/pause branch with the
            // full clip length remaining.
            restartInstructionsBtn!!.setOnClickListener {
                if (PlayAudioInstructions.isPlaying!!) {
                    PlayAudioInstructions.stop()
                    PlayAudioInstructions.isPlaying = false
                }
                instructionsCountDownTimer!!.cancel()
                playPauseInstructionsBtn!!.text = "PLAY"
                playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_play_arrow), null)
                instructionsImageViewPager!!.setCurrentItem(0)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)

                PlayAudioInstructions.create(requireContext(),9)
                instructionsAudioElapsed = 0.0
                instructionsAudioRemaining = instructionsAudioLength
            }


        }
    /**
     * Binds the start and stop controls. The stop button cancels only when held: pressing starts
     * CancelTestCountdownTimer and releasing early discards it.
     */
    private fun initialiseButtons(){

        //Start button:
        startStreamingBtn = requireView().findViewById<ConstraintLayout>(R.id.id_btn_start_measure_ftss)
        // These countdown views are reused by showActiveTestScreen, onTick and
        // showTestProgressBar, so they must be found before a test can start.
        stopStreamingBtn =  requireView().findViewById<Button>(R.id.id_stop_streaming_btn)
        testGetReadyText = requireView().findViewById<TextView>(R.id.id_get_ready_text)
        testStartInText = requireView().findViewById<TextView>(R.id.id_test_starts_text)
        testCountdownText = requireView().findViewById<TextView>(R.id.id_test_start_countdown)
        testProgressBar = requireView().findViewById<ProgressBar>(R.id.id_test_progress_bar)
        startStreamingBtn!!.setOnClickListener {
            startBtnClicked()
        }
        //End button:

        cancelTestProgressBar = requireView().findViewById<ProgressBar>(R.id.id_cancel_test_progress_bar)
        // Returning true takes every touch event for the stop button, so no click is delivered.
        // The progress bar is shown on each event and hidden again on release or cancel.
        stopStreamingBtn!!.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(view: View?, event: MotionEvent?): Boolean {

                cancelTestProgressBar!!.visibility = View.VISIBLE

                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        cancelTestCountDownTimer = CancelTestCountdownTimer()
                        cancelTestCountDownTimer!!.start()
                    }
                    // Releasing early cancels the hold timer and resets its progress to 0, so the
                    // next hold starts from empty.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        cancelTestProgressBar!!.visibility = View.INVISIBLE
                        cancelTestCountDownTimer!!.cancel()
                        cancelTestProgressBar!!.setProgress(0)
                    }
                }
                return true
            }
        })
    }

    /**
     * Starts the countdown timer and turns the screen to its active state. Each tick first acts on
     * the current value of testSecondCounter and then adds one.
     */
    private fun startBtnClicked() {
            stopStreamingBtn!!.isEnabled = true
            testSecondCounter = 0
            // Pushing startTime forward by Constants.TIMERSTART means FTSS_time is counted from
            // that later point, not from the press. For example, a press at 100000 ms and a stop
            // at 100000 + TIMERSTART + 12000 ms give 12000 ms.
            startTime = SystemClock.elapsedRealtime() + Constants.TIMERSTART

            testCountDownTimer = object : CountDownTimer(Constants.FTSS_TIMERLIMIT, Constants.TIMERINTERVAL) {
                override fun onTick(millisUntilFinished: Long) {
                    // By tick count: 2 plays the measure sound and fades in the countdown, 3 to 6
                    // show 4 down to 1, 5 starts recording, 6 turns on rep checking and 7 brings
                    // in the progress bar.
                    when (testSecondCounter) {
                        2 -> {
                            //play measure sound
                            playMeasureSound()
                            val fadeInAnimation: Animation = AnimationUtils.loadAnimation(context!!, R.anim.fade_in)
                            testStartInText!!.visibility = (View.VISIBLE)
                            testCountdownText!!.visibility = (View.VISIBLE)
                            testStartInText!!.startAnimation(fadeInAnimation)
                            testCountdownText!!.startAnimation(fadeInAnimation)
                        }

                        3 -> {
                            testCountdownText!!.text = "4"
                        }
                        4 -> testCountdownText!!.text = "3"
                        5 -> {
                            testCountdownText!!.text = "2"
                            // The on-board service gets its wall-clock start time just before
                            // sendStart, and the external service starts reading right after.
                            mOnBoardSensorService!!.startTime = System.currentTimeMillis()
                            mOnBoardSensorService!!.sendStart()
                            if (sensorinterface!!.isExternalSensorChosen()) {
                                serviceStartReading()
                            }
                        }
                        6 -> {
                            testCountdownText!!.text = "1"
                            // Rep checking starts one tick after recording starts; only after that
                            // can the service send FTSS_REPS_COMPLETED.
                            mOnBoardSensorService!!.checkReps = true
                        }
                        7 -> {
                            showTestProgressBar()
                        }

                        // Progress rises in twelve equal steps of about 8.33 percent every five
                        // ticks from tick 13 to tick 63, with onFinish setting 100. For example,
                        // tick 23 sets 25.
                        10.plus(3) -> { testProgressBar!!.progress = 8 }
                        15.plus(3) -> { testProgressBar!!.progress = 17 }
                        20.plus(3) -> { testProgressBar!!.progress = 25 }
                        25.plus(3) -> { testProgressBar!!.progress =33 }
                        30.plus(3) -> { testProgressBar!!.progress =42 }
                        35.plus(3) -> { testProgressBar!!.progress = 50 }
                        40.plus(3) -> { testProgressBar!!.progress = 58 }
                        45.plus(3) -> { testProgressBar!!.progress = 67 }
                        50.plus(3) -> { testProgressBar!!.progress = 75 }
                        55.plus(3) -> { testProgressBar!!.progress = 83 }
                        60.plus(3) -> { testProgressBar!!.progress = 92 }
                    }
                    testSecondCounter = testSecondCounter + 1
                }

                // Runs when Constants.FTSS_TIMERLIMIT runs out before the reps-completed
                // broadcast. The test is still stopped and sent to the accept/reject dialog, and
                // the limit toast is shown.
                override fun onFinish() {
                    testProgressBar!!.progress = 100
                    stopBtnClicked()
                    println("FTSS timer limit exceeded")
                    Utils.toastMessage(context, resources.getString(R.string.str_ftss_time_limit_exceeded))
                }
            }.start()

            // Runs after the timer starts, so the active layout, the back-button state and the
            // disabled menu appear together with the countdown.
            showActiveTestScreen()
        }


        /**
         * Public because the broadcast receiver calls it as well as the timer's onFinish. Sensors
         * stop first, the elapsed time is recorded, and then the accept/reject dialog asks whether
         * to keep the result.
         */
        fun stopBtnClicked() {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
            isActive = false
            mOnBoardSensorService!!.sendStop()
            if (sensorinterface!!.isExternalSensorChosen()) {
                serviceStopReading()
            }
            mOnBoardSensorService!!.checkReps = false
            stopTime = SystemClock.elapsedRealtime()
            FTSS_time = (stopTime - startTime).toDouble()
            // Only used for the console line. For example, 12500 ms prints as 12.500.
            val ftssTimeForPrint = BigDecimal(FTSS_time/1000).setScale(3, RoundingMode.HALF_EVEN)

            println("FTSS recording time:$ftssTimeForPrint")

            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)

            // Needed when the reps broadcast ends the test early; on the time-limit path the timer
            // has already finished.
            testCountDownTimer!!.cancel()
            stopAllSounds()
            createAcceptRejectDialog()
        }

    /**
     * Only shows a toast; closing the dialogs below does not depend on it.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        Utils.toastMessage(context, "Dialog Dismissed")
    }

        /**
         * Builds a new dialog on each stop. It cannot be cancelled by back or by touching outside,
         * so only Accept or Reject close it.
         */
        private fun createAcceptRejectDialog() {
            acceptRejectDialog = Dialog(requireContext())
            acceptRejectDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            acceptRejectDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
            acceptRejectDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val size = Point()
            acceptRejectDialog!!.window!!.windowManager.defaultDisplay.getSize(size)
            // For example, a 1080 x 2340 display gives a 1026 x 1872 dialog.
            val width = (size.x * 0.95).toInt()
            val height = (size.y * 0.80).toInt()
            acceptRejectDialog!!.window!!.setLayout(width, height)
            acceptRejectDialog!!.window!!.setGravity(Gravity.CENTER)
            acceptRejectDialog!!.setCanceledOnTouchOutside(false)
            acceptRejectDialog!!.setCancelable(false)
            acceptRejectDialog!!.setContentView(R.layout.ftss_accept_reject_dialog)
            val acceptBtn = acceptRejectDialog!!.findViewById<Button>(R.id.acceptBtn)
            val rejectBtn = acceptRejectDialog!!.findViewById<Button>(R.id.rejectBtn)
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val participantIDText = acceptRejectDialog!!.findViewById<ConstraintLayout>(R.id.id_constraint_accept_reject)
            imm.hideSoftInputFromWindow(participantIDText.windowToken, 0)

            participantIDText.setOnClickListener {
                imm.hideSoftInputFromWindow(participantIDText.windowToken, 0)
            }

            // Reject discards the run: nothing is processed or saved, and the screen goes back to
            // the start layout.
            rejectBtn.setOnClickListener {
                showInactiveTestScreen()
                acceptRejectDialog!!.dismiss()
            }

            acceptBtn.setOnClickListener {
                showInactiveTestScreen()
                // The test is saved and its toast shown before navigating to the results screen.
                // On an orientation error the orientation dialog decides what happens next.
                val toastMsg = saveTest()
                Utils.toastMessage(context, toastMsg)
                // The dialog stays open under the orientation dialog, and both of that dialog's
                // buttons close it.
                if (ftssParams?.orientation_error == true) return@setOnClickListener
                acceptRejectDialog!!.dismiss()
                // Navigation is skipped only when parameters exist and saving failed; a null
                // processing result still continues to the results screen.
                if (ftssParams != null && !testDataSaved) return@setOnClickListener

                navController.navigate(R.id.action_ftssTestFragment_to_ftssResultsFragment)



                //Start the service that initiates the remote backup
                try {
                    Log.i(TAG, "Before Calling DelayedBackupIntentService" + context)

                    val remoteBackupSendIntent = Intent(context, DelayedBackupIntentService::class.java)
                    // Start the service
                    context!!.startService(remoteBackupSendIntent)

                } catch (e: Exception) {

                    Log.e(
                        TAG,
                        "Exception in sending delayed intent to initiate the remote backup from FTSS fragment"
                    )
                    Utils.appendErrorLog(
                        TAG,
                        "Exception in sending delayed intent to initiate the remote backup from FTSS fragment" + Log.getStackTraceString(
                            e
                        )
                    )

                }

            }
            acceptBtn.isEnabled = true
            acceptRejectDialog!!.show()
        }

    /**
     * Asks whether to abandon the running test. It is opened by the back button while active and
     * by the hold-to-cancel timer. Yes stops audio, the timer and the sensors without saving and
     * returns to the start layout; No only closes the dialog.
     */
    private fun cancelTest() {
        cancelTestDialog = Dialog(requireContext())
        cancelTestDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cancelTestDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        val size = Point()
        cancelTestDialog!!.window!!.windowManager.defaultDisplay.getSize(size)
        val width = (size.x * 0.95).toInt()
        val height = (size.y * 0.80).toInt()
        cancelTestDialog!!.window!!.setLayout(width, height)
        cancelTestDialog!!.window!!.setGravity(Gravity.CENTER)
        cancelTestDialog!!.setCanceledOnTouchOutside(false)
        cancelTestDialog!!.setContentView(R.layout.question_dialog)
        cancelTestDialog!!.findViewById<TextView>(R.id.id_dialog_title).setText(R.string.str_cancel_test_dialog_question)
        cancelTestDialog!!.findViewById<Button>(R.id.id_btn_yes)
            .setOnClickListener {
                cancelTestDialog!!.dismiss()

                if (PlayAudioInstructions.isPlaying == true){
                    PlayAudioInstructions.stop()
                }
                testCountDownTimer!!.cancel()
                mOnBoardSensorService!!.sendStop()
                if (sensorinterface!!.isExternalSensorChosen()) {
                    serviceStopReading()
                }
                showInactiveTestScreen()
            }
        cancelTestDialog!!.findViewById<Button>(R.id.id_btn_no)
            .setOnClickListener {
                cancelTestDialog!!.dismiss()
            }
        // An exception while showing the dialog is logged to Logcat and the error log rather than
        // passed on.
        try {
            cancelTestDialog!!.show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing cancel test dialog")
            Utils.appendErrorLog(
                TAG,
                "Error showing cancel test dialog" + Log.getStackTraceString(e)
            )
        }
    }
        /**
         * Hides the soft keyboard for the window that holds the given view.
         */
        private fun closeKeyboard(view: View) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

    /**
     * Processes the recorded run and returns the toast text. The sensor source comes from
     * Constants.isExternalSensor(). There are three outcomes: an orientation error opens its
     * dialog and returns an empty message; a valid result is saved and gives a success or failure
     * message; a null result may write the raw data as a failed test.
     */
    private fun saveTest(): String {

            val date = Date()
            val participantID=datapasser!!.participantID.toString()

            fallsHistory = activityListeningforFallsHistoryEvents!!.fallsHistory
            currentfallshistoryid = activityListeningforFallsHistoryEvents!!.fallsHistoryID
            fallshistoryquestionnairecompleted = activityListeningforFallsHistoryEvents!!.fallHistoryCompleted
            participant = datapasser!!.participant

            // create and fill test object
            val  test = FtssData(participant as IParticipant, FTSS_time.toFloat(),participant!!.creationDate)
            // FtssData carries the participant, the duration in milliseconds and the falls history
            // into the processor.
            test.fallshistory=fallsHistory
            //create ftss instance:
            val ftsspro=FtssProcessorImpl()

            var toastMsg = ""

            if(Constants.isExternalSensor()){
                //External sensor:
                shimmerSensorData =getExternalSensorData()
                Log.i(TAG, "Using external sensor for FTSS algorithm"+context)
                // External path: the Shimmer byte stream of the first chosen sensor is parsed
                // before processing.
                ftssParams=ftsspro.process(test as FTSS, shimmerSensorData, context, currentfallshistoryid!!, fallshistoryquestionnairecompleted!!)//second parameter is the external sensor data
            }else {
                //Onboard sensor:
                Log.i(TAG, "Using onboard sensor for FTSS algorithm"+context)
                ftssParams = ftsspro.process(test as FTSS, mOnBoardSensorService!!.onBoardSensorData, context, currentfallshistoryid!!, fallshistoryquestionnairecompleted!!)//second parameter is the on board sensor data
            }
            if (ftssParams != null) {
                if (ftssParams!!.orientation_error){
                    showOrientationDialog()
                    toastMsg = ""
                }else {
                    saveTestData()
                    toastMsg = if (testDataSaved) getString(R.string.str_ftss_parameters_success) else getString(R.string.str_ftss_test_file_toast_fail)
                }
            } else {
                sharedPref = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                // Failed runs are only written out when the "save_failed_tests" preference is set.
                // The preference defaults to Constants.saveFailedTests.
                if (sharedPref!!.getBoolean("save_failed_tests", Constants.saveFailedTests)) {
                    saveFailedTestData()
                    toastMsg = getString(R.string.str_ftss_test_file_toast_failed_data)
                } else {
                    // This branch only runs when ftssParams is null, so the params-null message is
                    // the one returned.
                    toastMsg = if (ftssParams == null) {
                        getString(R.string.str_ftss_test_ftss_params_null)
                    } else getString(R.string.str_ftss_test_file_toast_fail)
                }
            }
            return toastMsg
        }

    /**
     * Stores an accepted result. The parameters go to the activity, the report is marked complete
     * and added to the database, and it is linked to the current falls-history id. Data files are
     * then written on an IO coroutine. testDataSaved becomes true only when every step before it
     * succeeds; file writing finishes later and is not part of that flag.
     */
    private fun saveTestData() {
        testDataSaved = false
        try {
            val participantID = datapasser!!.participantID.toString()
            participant = datapasser!!.participant

            // set test parameters
            datapasser!!.setFtssData(context, participant, ftssParams)

            // get report
            val prep = datapasser!!.report

            Constants.setFtssCompleted(true)
            prep.setFtssComplete(true)

            // add report
            val reportID = DB.addReport(context, prep)

            //Add fallshistoryID to fall_history_join table:
            DB.addFallsHistoryJoinRecord(context,reportID, currentfallshistoryid!!)

            // write files, add to db
            GlobalScope.launch(Dispatchers.IO) {
                // Runs after this method returns, so the files may still be being written when the
                // results screen opens.
                writeFtssDataFiles(participantID)
            }

            datapasser!!.reportID=reportID
            testDataSaved = true
        } catch (e: Exception) {
            Log.e(TAG, "Error saving test data" + Log.getStackTraceString(e))
            Utils.appendErrorLog(
                TAG,
                "Error saving test data" + Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Writes the raw on-board and external data for a run the processor could not handle. Failures
     * are logged and not returned.
     */
    private fun saveFailedTestData() {
        try {
            val participantID = datapasser!!.participantID.toString()
            writeFailedFtssDataFiles(participantID)
        } catch (e: Exception) {
            Log.e(TAG, "Error saving failed test data" + Log.getStackTraceString(e))
            Utils.appendErrorLog(
                TAG,
                "Error saving failed test data" + Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Switches to the measuring layout. The progress bar is reset and hidden, and the "get ready"
     * text fades in and out. The countdown texts are reset and hidden until onTick fades them in.
     * Menu and home are disabled so the user cannot navigate away mid-test; a failure here also
     * stops any sound.
     */
    private fun showActiveTestScreen() {
        try {
            isActive = true
            backButtonCallback!!.isEnabled = isActive
            inactiveTestScreenLayout = requireView().findViewById<ConstraintLayout>(R.id.id_layout_test)
            activeTestScreenLayout = requireView().findViewById<ConstraintLayout>(R.id.id_layout_measure)
            inactiveTestScreenLayout!!.isVisible = false
            testProgressBar!!.visibility = ProgressBar.INVISIBLE
            testProgressBar!!.progress = 0
            activeTestScreenLayout!!.visibility = ConstraintLayout.VISIBLE

            val fadeAnimation: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade)
            fadeAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    testGetReadyText!!.visibility = TextView.INVISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {
                    testGetReadyText!!.visibility = TextView.VISIBLE
                }
                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            testGetReadyText!!.startAnimation(fadeAnimation)
            testStartInText!!.text = resources.getString(R.string.str_test_starts_in)
            testStartInText!!.visibility = TextView.INVISIBLE
            testCountdownText!!.text = resources.getString(R.string.str_5)
            testCountdownText!!.visibility = TextView.INVISIBLE
            openMenuBtn!!.isEnabled = false
            navHomeBtn!!.isClickable = false


        } catch (e: Exception) {
            Log.e(TAG, "Error showing active FTSS test screen" + Log.getStackTraceString(e))
            Utils.appendErrorLog(
                TAG,
                "Error showing active test screen" + Log.getStackTraceString(e)
            )
            stopAllSounds()
        }
    }

    /**
     * Restores the start layout and turns back on the back-button pass-through, the menu and the
     * home button. The accept, reject, cancel and retest paths all call it.
     */
    private fun showInactiveTestScreen() {
        try {
            isActive = false
            backButtonCallback!!.isEnabled = isActive
            inactiveTestScreenLayout = requireView().findViewById<ConstraintLayout>(R.id.id_layout_test)
            activeTestScreenLayout = requireView().findViewById<ConstraintLayout>(R.id.id_layout_measure)
            inactiveTestScreenLayout!!.isVisible = true
            activeTestScreenLayout!!.visibility = ConstraintLayout.GONE
            openMenuBtn!!.isEnabled = true
            navHomeBtn!!.isClickable = true
        } catch (e: Exception) {
            Log.e(TAG, "Error showing inactive screen" + Log.getStackTraceString(e))
            Utils.appendErrorLog(
                TAG,
                "Error showing inactive screen" + Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Fades the countdown digit out while the progress bar fades in after a 900 ms offset. When
     * the fade-out ends the caption switches to the measuring text.
     */
    private fun showTestProgressBar() {
        try {
            val fadeInAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
            val fadeOutAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
            fadeInAnimation.startOffset = 900L

            fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    testCountdownText!!.visibility = TextView.INVISIBLE
                    testStartInText!!.text = resources.getString(R.string.str_measuring)
                }
            })

            fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    testProgressBar!!.visibility = ProgressBar.VISIBLE
                }
                override fun onAnimationEnd(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
            })

            testCountdownText!!.startAnimation(fadeOutAnimation)
            testProgressBar!!.startAnimation(fadeInAnimation)
        } catch (e: Exception) {
            Log.e(TAG, "Error in showTestProgressBar" + Log.getStackTraceString(e))
            Utils.appendErrorLog(
                TAG,
                "Error in showTestProgressBar" + Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Writes one comma-separated row per sample index, eight columns of accelerometer and
     * gyroscope data with timestamps. The number of rows is the longest of the eight arrays, and
     * shorter arrays are padded. For example, 3 accel samples and 2 gyro samples give 3 rows, and
     * the third row has NaN gyro values and Long.MIN_VALUE as its gyro timestamp. Returns true
     * only if the file is writable and at least one row was attempted.
     */
    @Throws(IOException::class)
    private fun writeOnBoardSensorData(storageLocation: File, filename: String): Boolean {

        if (storageLocation.exists()) {
            println("Directory exists")
        }
        storageLocation.mkdirs()
        val file = File(storageLocation, filename)
        // createNewFile leaves an existing file of the same name as it is, so the rows below are
        // appended after its contents.
        file.createNewFile()
        var isSuccess = false

        if (file.canWrite()) {

            val maxValue = arrayOf(
                mOnBoardSensorService!!.onBoardSensorData.accelX.size,
                mOnBoardSensorService!!.onBoardSensorData.accelY.size,
                mOnBoardSensorService!!.onBoardSensorData.accelZ.size,
                mOnBoardSensorService!!.onBoardSensorData.accelTimestamp.size,
                mOnBoardSensorService!!.onBoardSensorData.gyroX.size,
                mOnBoardSensorService!!.onBoardSensorData.gyroY.size,
                mOnBoardSensorService!!.onBoardSensorData.gyroZ.size,
                mOnBoardSensorService!!.onBoardSensorData.gyroTimestamp.size
            ).maxOrNull()

            file.createNewFile()

            // With no samples at all nothing is appended and false is returned, though the empty
            // file stays on disk.
            if (maxValue!! > 0){
                for (i in 0 until maxValue){
                    val accelX = if(i < mOnBoardSensorService!!.onBoardSensorData.accelX.size) {mOnBoardSensorService!!.onBoardSensorData.accelX[i].toDouble()} else Double.NaN
                    val accelY = if(i < mOnBoardSensorService!!.onBoardSensorData.accelY.size) {mOnBoardSensorService!!.onBoardSensorData.accelY[i].toDouble()} else Double.NaN
                    val accelZ = if(i < mOnBoardSensorService!!.onBoardSensorData.accelZ.size) {mOnBoardSensorService!!.onBoardSensorData.accelZ[i].toDouble()} else Double.NaN
                    val accelTimestamp = if(i < mOnBoardSensorService!!.onBoardSensorData.accelTimestamp.size) {mOnBoardSensorService!!.onBoardSensorData.accelTimestamp[i].toLong()} else Long.MIN_VALUE
                    val gyroX = if(i < mOnBoardSensorService!!.onBoardSensorData.gyroX.size) {mOnBoardSensorService!!.onBoardSensorData.gyroX[i].toDouble()} else Double.NaN
                    val gyroY = if(i < mOnBoardSensorService!!.onBoardSensorData.gyroY.size) {mOnBoardSensorService!!.onBoardSensorData.gyroY[i].toDouble()} else Double.NaN
                    val gyroZ = if(i < mOnBoardSensorService!!.onBoardSensorData.gyroZ.size) {mOnBoardSensorService!!.onBoardSensorData.gyroZ[i].toDouble()} else Double.NaN
                    val gyroTimestamp = if(i < mOnBoardSensorService!!.onBoardSensorData.gyroTimestamp.size) {mOnBoardSensorService!!.onBoardSensorData.gyroTimestamp[i].toLong()} else Long.MIN_VALUE

                    val values = " $accelX,$accelY,$accelZ,$accelTimestamp,$gyroX,$gyroY,$gyroZ,$gyroTimestamp\n"

                    // A failed append is printed and the loop goes on, so a partly written file
                    // still counts as a success.
                    try {
                        if (file.exists() && file.canWrite()) {
                            file.appendText(values)
                        }
                    } catch (e: Throwable) {
                        println(e)
                    }
                }
                isSuccess = true
            }
        }
        return isSuccess

    }

    /**
     * All file names come from a single Date, so the files of one test share a timestamp. The
     * on-board data goes in the file named by getFTSS_Filename. The files are then recorded in the
     * database under the last inserted report id, which saveTestData added just before this
     * coroutine started. Returns false on every path; failures show only in the logs.
     */
    private fun writeFtssDataFiles(participantID: String):Boolean{
        try {
            val date = Date()

            //Get ftss file names
            val ftssParamsFilename = Utils.getFTSS_Filename(participantID, date)
            val fallsHistoryFilename = Utils.getFallsHistoryFilename(participantID, date)
            val ftssResultsFilename = Utils.getFtssResultsFilename(participantID, date)
            val externalSensorFilename = Utils.getFtssExternalSensorFilename(participantID, date)




            //write ftss data files.
            writeOnBoardSensorData(File(Constants.EXTERNALDATALOCATION),ftssParamsFilename)
            writeFtssResultsData(File(Constants.EXTERNALDATALOCATION),ftssResultsFilename)
            // The questionnaire file is written only when the falls-history questionnaire was
            // completed.
            if (fallshistoryquestionnairecompleted!!) writeFallsHistoryData(File(Constants.EXTERNALDATALOCATION),fallsHistoryFilename,fallsHistory!!)
            if (Constants.EXTERNALSENSOR) writeExternalSensorData(File(Constants.EXTERNALDATALOCATION),externalSensorFilename)


            // get report ID, add files
            val reportID = DB.getLastInsertedReportID(context)

            DB.addFile(context, reportID, ftssParamsFilename)
            DB.addFile(context, reportID,fallsHistoryFilename)
            DB.addFile(context, reportID, ftssResultsFilename)
            if (Constants.EXTERNALSENSOR) DB.addFile(context, reportID, externalSensorFilename)

        } catch (e: Exception) {
            Log.e(TAG, "Error writing FTSS data files")
            Utils.appendErrorLog(
                TAG,
                "Error writing FTSS data files" + Log.getStackTraceString(e)
            )
        }
        return false
    }

    /**
     * Writes the raw data for a failed run to FAILEDTESTDATALOCATION with its own file names. It
     * shows the export toast when the on-board file was written and returns that same result.
     */
    private fun writeFailedFtssDataFiles(participantID: String): Boolean {
        var isOnboardSensorFileSaved = false
        try {

            val date = Date()
            //Get ftss file names
            val ftssParamsFilename = Utils.getFailedFTSS_Filename(participantID, date)
            val externalSensorFilename = Utils.getFailedFtssExternalSensorFilename(participantID, date)



            //write on-board sensor data file.
            isOnboardSensorFileSaved = writeOnBoardSensorData(File(Constants.FAILEDTESTDATALOCATION),ftssParamsFilename)
            if (isOnboardSensorFileSaved) Utils.toastMessage(context, getString(R.string.str_export_failed_test_files_toast))
            else if (isOnboardSensorFileSaved)Utils.toastMessage(context, getString(R.string.str_export_failed_test_files_toast))

            if (Constants.EXTERNALSENSOR)writeExternalSensorData(File(Constants.FAILEDTESTDATALOCATION),externalSensorFilename)

        } catch (e: Exception) {
            Log.e(TAG, "Error writing failed FTSS data files")
            Utils.appendErrorLog(
                TAG,
                "Error writing failed FTSS data files" + Log.getStackTraceString(e)
            )
        }
        return isOnboardSensorFileSaved
    }

    /**
     * Writes the questionnaire answers as twelve "AnsN: value" lines, with the fall count on its
     * own line after Ans1. A null history gives false, and only the directory is created.
     */
    @Throws(IOException::class)
    fun writeFallsHistoryData(storageLocation: File, filename: String, fallsHistory: FallsHistory?): Boolean {


        if (storageLocation.exists()) {
            println("Directory exists")
        }
        storageLocation.mkdirs()
        val file = File(storageLocation, filename)
        var isSuccess = false

        if (fallsHistory != null) {

                val Ans1 = "Ans1: ${fallsHistory.falls_yn}\n"
                val Ans1_howmany = "Ans1 How Many: ${fallsHistory.num_falls}\n"
                val Ans2 = "Ans2: ${fallsHistory.probsMoving}\n"
                val Ans3 = "Ans3: ${fallsHistory.polypharmacy}\n"
                val Ans4 = "Ans4: ${fallsHistory.probsFeet}\n"
                val Ans5 = "Ans5: ${fallsHistory.probsBP}\n"
                val Ans6 = "Ans6: ${fallsHistory.dizzy}\n"
                val Ans7 = "Ans7: ${fallsHistory.probsVision}\n"
                val Ans8 = "Ans8: ${fallsHistory.routineChange}\n"
                val Ans9 = "Ans9: ${fallsHistory.exercise_num}\n"
                val Ans10 = "Ans10: ${fallsHistory.parkinsons}\n"
                val Ans11 = "Ans11: ${fallsHistory.selfAssess}\n"

                val values = Ans1+Ans1_howmany+Ans2+Ans3+Ans4+Ans5+Ans6+Ans7+Ans8+Ans9+Ans10+Ans11

                file.createNewFile()
                if (file.exists() && file.canWrite()) {

                    file.appendText(values)
                    isSuccess = true
                }

        }
        return isSuccess

    }

    /**
     * Needs at least one chosen sensor. The first channel whose Bluetooth address matches the
     * first chosen sensor has its byte stream turned into strings and written through ShimmerData.
     * Returns false when no channel matches or none exist.
     */
    fun writeExternalSensorData(storageLocation: File, filename: String): Boolean {
        var isSuccess = false
        val deviceAddress = sensorinterface!!.chosenSensors[0]!!.address //get the first connected sensor
        if (SensorService.mDataChannels.size > 0) {
            for (i in SensorService.mDataChannels.indices) {
                if (deviceAddress == SensorService.mDataChannels[i].bluetoothAddress) {

                    val shimmerStringArray = ArrayList<String>()
                    Utils.putByteArrayIntoArrayList(SensorService.mDataChannels[i].dataStream.toByteArray(), shimmerStringArray)
                    storageLocation.mkdirs()
                    ShimmerData.writeShimmerDataToFile(shimmerStringArray, File(storageLocation, filename))
                    isSuccess = true
                    break
                }
            }
        }
        return isSuccess
    }

    /**
     * Writes one "label \t value" line per processor output, followed by the participant's
     * demographics and the sample rate. A null result gives NaN lines. The NaN lines do not match
     * the filled lines one for one, so code reading these files should match rows by label, not by
     * position.
     */
    @Throws(IOException::class)
    fun writeFtssResultsData(storageLocation: File, filename: String):Boolean{
        if (storageLocation.exists()) {
            println("Directory exists")
        }
        storageLocation.mkdirs()
        val file = File(storageLocation, filename)
        var isSuccess = false

        val builder = StringBuilder()

        if (ftssParams != null) {
            builder.append("Falls Risk Estimate \t" + ftssParams!!.fallsriskestimate+"\n")
            builder.append("Clinical Falls Estimate \t" + ftssParams!!.clinicalfallsestimate+"\n")
            builder.append("Combined Falls Estimate \t" + ftssParams!!.combinedfallsestimate+"\n")
            builder.append("FTSS Score \t" + ftssParams!!.ftss_score+"\n")
            builder.append("FTSS Time \t" + ftssParams!!.ftss_time+"\n")
            builder.append("Total time \t" + ftssParams!!.totaltime+"\n")
            builder.append("Mean SSS time \t" + ftssParams!!.meanssstime+"\n")
            builder.append("CV SSS time \t" + ftssParams!!.cvssstime+"\n")
            builder.append("NumReps \t" + ftssParams!!.numreps+"\n")
            builder.append("meanstandtime \t" + ftssParams!!.meanstandtime+"\n")
            builder.append("cv_standtime \t" + ftssParams!!.cv_standtime+"\n")
            builder.append("meansittime \t" + ftssParams!!.meansittime+"\n")
            builder.append("cv_sittime \t" + ftssParams!!.cv_sittime+"\n")

            builder.append("RMS Acc \t" + ftssParams!!.rms_acc+"\n")
            builder.append("RMS AccelX \t" + ftssParams!!.rms_x_total_acc+"\n")
            builder.append("RMS AccelY \t" + ftssParams!!.rms_y_total_acc+"\n")
            builder.append("RMS AccelZ \t" + ftssParams!!.rms_z_total_acc+"\n")
            builder.append("jerk_x_total_acc \t" + ftssParams!!.jerk_x_total_acc+"\n")
            builder.append("jerk_y_total_acc \t" + ftssParams!!.jerk_y_total_acc+"\n")
            builder.append("jerk_z_total_acc \t" + ftssParams!!.jerk_z_total_acc+"\n")

            builder.append("RMS AV \t" + ftssParams!!.rms_av+"\n")
            builder.append("rms_x_total_av \t" + ftssParams!!.rms_x_total_av+"\n")
            builder.append("rms_y_total_av \t" + ftssParams!!.rms_y_total_av+"\n")
            builder.append("rms_z_total_av \t" + ftssParams!!.rms_z_total_av+"\n")
            builder.append("jerk_x_total_av \t" + ftssParams!!.jerk_x_total_av+"\n")
            builder.append("jerk_y_total_av \t" + ftssParams!!.jerk_y_total_av+"\n")
            builder.append("jerk_z_total_av \t" + ftssParams!!.jerk_z_total_av+"\n")

            builder.append("accz_stand_start_mean \t" + ftssParams!!.accz_stand_start_mean+"\n")
            builder.append("accz_sit_end_mean \t" + ftssParams!!.accz_sit_end_mean +"\n")
            builder.append("accz_mid_stand_mean \t" + ftssParams!!.accz_mid_stand_mean+"\n")

            builder.append("accz_stand_start_std \t" + ftssParams!!.accz_stand_start_std+"\n")
            builder.append("accz_sit_end_std \t" + ftssParams!!.accz_sit_end_std+"\n")
            builder.append("accz_mid_stand_std \t" + ftssParams!!.accz_mid_stand_std+"\n")

            builder.append("av_x_stand_start_mean \t" + ftssParams!!.av_x_stand_start_mean+"\n")
            builder.append("av_x_sit_end_mean \t" + ftssParams!!.av_x_sit_end_mean+"\n")
            builder.append("av_x_mid_stand_mean \t" + ftssParams!!.av_x_mid_stand_mean+"\n")

            builder.append("av_x_stand_start_std \t" + ftssParams!!.av_x_stand_start_std+"\n")
            builder.append("av_x_sit_end_std \t" + ftssParams!!.av_x_sit_end_std+"\n")
            builder.append("av_x_mid_stand_std \t" + ftssParams!!.av_x_mid_stand_std+"\n")

            builder.append("Fmed Accel \t" + ftssParams!!.fmed_acc+"\n")
            builder.append("SEF Accel \t" + ftssParams!!.sef_acc+"\n")
            builder.append("H Accel \t" + ftssParams!!.h_acc+"\n")

            builder.append("Fmed AngVel \t" + ftssParams!!.fmed_angvel+"\n")
            builder.append("SEF AngVel \t" + ftssParams!!.sef_angvel+"\n")
            builder.append("H AngVel \t" + ftssParams!!.h_angvel+"\n")

            if (participant!=null) {
                builder.append("Age \t" + participant!!.age+"\n")
                // A Gender line is written only for MALE or FEMALE; any other value writes no
                // line.
                if (participant!!.gender == Participant.Gender.MALE)    builder.append("Gender \t" + "Male"+"\n")
                else if (participant!!.gender == Participant.Gender.FEMALE)    builder.append("Gender \t" + "Female"+"\n")
                builder.append("Height \t" + participant!!.height+"\n")
                builder.append("Weight \t" + participant!!.weight+"\n")
            }else{
                builder.append("Age \t" + "NaN"+"\n")
                builder.append("Gender \t" + "Unknown"+"\n")
                builder.append("Height \t" + "NaN"+"\n")
                builder.append("Weight \t" + "NaN"+"\n")
            }

            builder.append("Sample Rate \t" + ftssParams!!.fs_actual+"\n")

        }else{
            builder.append("Falls Risk Estimate \t" + "NaN"+"\n")
            builder.append("Clinical Falls Estimate \t" + "NaN"+"\n")
            builder.append("Combined Falls Estimate \t" + "NaN"+"\n")
            builder.append("FTSS Score \t" + "NaN"+"\n")
            builder.append("Total time \t" + "NaN"+"\n")
            builder.append("Mean SSS time \t" + "NaN"+"\n")
            builder.append("CV SSS time \t" + "NaN"+"\n")
            builder.append("NumReps \t" + "NaN"+"\n")
            builder.append("meanstandtime \t" + "NaN"+"\n")
            builder.append("NumReps \t" + "NaN"+"\n")
            builder.append("cv_standtime \t" + "NaN"+"\n")
            builder.append("cv_sittime \t" + "NaN"+"\n")

            builder.append("RMS Acc \t" + "NaN"+"\n")
            builder.append("RMS AccelX \t" + "NaN"+"\n")
            builder.append("RMS AccelY \t" + "NaN"+"\n")
            builder.append("RMS AccelZ \t" + "NaN"+"\n")
            builder.append("jerk_x_total_acc \t" + "NaN"+"\n")
            builder.append("jerk_y_total_acc \t" + "NaN"+"\n")
            builder.append("jerk_z_total_acc \t" + "NaN"+"\n")

            builder.append("RMS AV \t" + "NaN"+"\n")
            builder.append("rms_x_total_av \t" + "NaN"+"\n")
            builder.append("rms_y_total_av \t" + "NaN"+"\n")
            builder.append("rms_z_total_av \t" + "NaN"+"\n")
            builder.append("jerk_x_total_av \t" + "NaN"+"\n")
            builder.append("jerk_y_total_av \t" + "NaN"+"\n")
            builder.append("jerk_z_total_av \t" + "NaN"+"\n")

            builder.append("accz_stand_start_mean \t" + "NaN"+"\n")
            builder.append("accz_sit_end_mean \t" + "NaN"+"\n")
            builder.append("accz_mid_stand_mean \t" + "NaN"+"\n")

            builder.append("accz_stand_start_std \t" + "NaN"+"\n")
            builder.append("accz_sit_end_std \t" + "NaN"+"\n")
            builder.append("accz_mid_stand_std \t" + "NaN"+"\n")

            builder.append("av_x_stand_start_mean \t" + "NaN"+"\n")
            builder.append("av_x_sit_end_mean \t" + "NaN"+"\n")
            builder.append("av_x_mid_stand_mean \t" + "NaN"+"\n")

            builder.append("av_x_stand_start_std \t" + "NaN"+"\n")
            builder.append("av_x_sit_end_std \t" + "NaN"+"\n")
            builder.append("av_x_mid_stand_std \t" + "NaN"+"\n")

            builder.append("Fmed Accel \t" + "NaN"+"\n")
            builder.append("SEF Accel \t" + "NaN"+"\n")
            builder.append("H Accel \t" + "NaN"+"\n")

            builder.append("Fmed AngVel \t" + "NaN"+"\n")
            builder.append("SEF AngVel \t" + "NaN"+"\n")
            builder.append("H AngVel \t" + "NaN"+"\n")

            if (participant!=null) {
                builder.append("Age \t" + participant!!.age+"\n")
                builder.append("Height \t" + participant!!.height+"\n")
                builder.append("Weight \t" + participant!!.weight+"\n")
            }else{
                builder.append("Age \t" + "NaN"+"\n")
                builder.append("Height \t" + "NaN"+"\n")
                builder.append("Weight \t" + "NaN"+"\n")
            }

            builder.append("Sample Rate \t" + "NaN"+"\n")

        }
        val values = builder.toString()

        file.createNewFile()
        if (file.exists() && file.canWrite()) {

            file.appendText(values)
            isSuccess = true
        }

        return isSuccess
    }

    /**
     * Drives the pages during the first play-through. Each tick reads the player position rounded
     * to two significant digits and takes the time left from the clip length. For example, with a
     * length of 61000 and position 12345, the position rounds to 12000, leaving 49000, which falls
     * between 51000 and 41000, so page 2.
     */
    private inner class InstructionsCountdownTimer(millisInFuture:Long) : CountDownTimer(millisInFuture, Constants.TIMERINTERVAL) {
        override fun onTick(millisUntilFinished: Long) {
            instructionsAudioElapsed = PlayAudioInstructions.mediaPlayer!!.currentPosition.toBigDecimal().round(MathContext(2)).toDouble()
            instructionsAudioRemaining = instructionsAudioLength!!-instructionsAudioElapsed
            when {
                instructionsAudioRemaining!! > instructionStepsAudioEndTimes[0]*1E3 -> {
                    instructionsImageViewPager!!.setCurrentItem(0)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[0]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[1]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(1)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[1]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[2]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(2)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[2]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[3]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(3)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[3]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[4]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(4)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[4]*1E3 -> {
                    instructionsImageViewPager!!.setCurrentItem(5)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
            }
            instructionsAudioRemaining = instructionsAudioLength!! - instructionsAudioElapsed
        }

        /**
         * At the end the player is recreated and the position counters reset, so the next PLAY
         * starts the clip from the beginning.
         */
        override fun onFinish() {
            if (PlayAudioInstructions.isPlaying == true){
                PlayAudioInstructions.stop()
                PlayAudioInstructions.isPlaying = false
                playPauseInstructionsBtn!!.text = "PLAY"
                playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_play_arrow), null)
                instructionsImageViewPager!!.setCurrentItem(0)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
            }
            PlayAudioInstructions.create(requireContext(),9)
            instructionsAudioElapsed = 0.0
            instructionsAudioRemaining = instructionsAudioLength
        }
    }

    /**
     * Same page logic as InstructionsCountdownTimer, used after resuming from pause; the timer
     * length is only the time left at the moment of resuming.
     */
    private inner class ReplayInstructionsCountdownTimer(millisInFuture:Long) : CountDownTimer(millisInFuture, Constants.TIMERINTERVAL) {
        override fun onTick(millisUntilFinished: Long) {
            instructionsAudioElapsed = PlayAudioInstructions.mediaPlayer!!.currentPosition.toBigDecimal().round(MathContext(2)).toDouble()
            instructionsAudioRemaining = instructionsAudioLength!!-instructionsAudioElapsed

            when {
                instructionsAudioRemaining!! > instructionStepsAudioEndTimes[0]*1E3 -> {
                    instructionsImageViewPager!!.setCurrentItem(0)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[0]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[1]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(1)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[1]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[2]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(2)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[2]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[3]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(3)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[3]*1E3) && (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[4]*1E3) -> {
                    instructionsImageViewPager!!.setCurrentItem(4)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
                instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[4]*1E3 -> {
                    instructionsImageViewPager!!.setCurrentItem(5)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
                }
            }

        }

        /**
         * Same reset as the first-play timer, so a finished replay also leaves a fresh player and
         * full remaining time.
         */
        override fun onFinish() {
            if (PlayAudioInstructions.isPlaying == true){
                PlayAudioInstructions.stop()
                PlayAudioInstructions.isPlaying = false
                playPauseInstructionsBtn!!.text = "PLAY"
                playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_play_arrow), null)
                instructionsImageViewPager!!.setCurrentItem(0)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.currentItem)
            }
            PlayAudioInstructions.create(requireContext(),9)
            instructionsAudioElapsed = 0.0
            instructionsAudioRemaining = instructionsAudioLength
        }
    }

        /**
         * Finds the drawer and its header, clears any checked menu items and sends item taps to
         * performMenuAction. The menu and home buttons found here are later turned off and on by
         * the active and inactive screen methods.
         */
        private fun setUpNavDrawer(){

            //set up navigation view and drawer.
            navDrawerLayout = requireView().findViewById<DrawerLayout>(R.id.id_nav_drawer_layout)
            navDrawer = requireView().findViewById<NavigationView>(R.id.id_nav_view)

            //update navigation header with current User ID
            if (Constants.ENTERUSERID){
                // The header shows the current participant id only when Constants.ENTERUSERID is
                // set.
                navDrawer!!.getHeaderView(0).findViewById<TextView>(R.id.tvCurrentUser).text = (datapasser!!.participantID)
            }

            Utils.unCheckAllMenuItems(navDrawer!!.menu)

            //set up navigation view drawer listener
            navDrawer!!.setNavigationItemSelectedListener {
                performMenuAction(it)
                true
            }

            //set up nav_menu button and open drawer
            openMenuBtn = requireView().findViewById<Button>(R.id.btn_open_menu)
            navHomeBtn = requireView().findViewById<ImageView>(R.id.btn_go_to_home)

            openMenuBtn!!.setOnClickListener {
                Utils.unCheckAllMenuItems(navDrawer!!.menu)
                navDrawerLayout!!.openDrawer(GravityCompat.START)
            }

            //set up up home button and navigate to homeFragment
            navHomeBtn!!.setOnClickListener {
                navController.navigate(R.id.action_ftssTestFragment_to_homeFragment)
            }

            //Initialise navigation drawer header buttons
            Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)

        }

    /**
     * Runs one drawer entry. Most entries navigate by this fragment's actions. The balance module
     * is only reachable once the activity has a participant. Choosing this test's own module only
     * closes the drawer.
     */
    private fun performMenuAction(item:MenuItem){
        when(item.itemId){
            //PARENT MENU ITEM
            //Switch Modules
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_ftssTestFragment_to_homeFragment)
            }

            R.id.balance_module -> {
                //check if user has been set:
                if (datapasser!!.participant != null){
                    navController.navigate(R.id.action_ftssTestFragment_to_balanceTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                }else{
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }

            R.id.ftss_module -> {
                navDrawerLayout!!.closeDrawers()
            }

            //User Demographics
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_ftssTestFragment_to_enterUserFragment)
            }
            R.id.nav_user_info -> {
                navController.navigate(R.id.action_ftssTestFragment_to_demographicsFragment)
            }

            //Notification Frequency:
            R.id.notification_frequency -> {
                navController.navigate(R.id.action_ftssTestFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            //Test Options
            R.id.test_options -> {
                navController.navigate(R.id.action_ftssTestFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.add_sensor -> {
                navController.navigate(R.id.action_ftssTestFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            //EXPORT FILES TO EXCEL REPORT
            R.id.export_excel -> {

                // folder location for export files
                val downloadsFolder = Constants.EXPORTFOLDER

                // ensure folder exists, if not, create
                val FOLDER = File(downloadsFolder)
                // mkdirs returns false when the folder already exists, so existence is checked
                // separately; the report is still attempted after the warning.
                FOLDER.mkdirs()

                // check if folder exists. if not, prompt user.
                if (!FOLDER.exists()) Toast.makeText(
                    activity,
                    getString(
                        R.string.str_export_folder_warning
                    ),
                    Toast.LENGTH_SHORT
                ).show()

                //create excel report from DB in the export folder
                ExcelCreator.createReport(context, downloadsFolder)

                navDrawerLayout!!.closeDrawers()
            }

            R.id.nav_privacy_policy ->
            {
                val intruBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolicyURL))
                startActivity(intruBrowser)
            }

            R.id.nav_about ->
            {
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }

        }
    }

    // On Board Sensor:
    fun initialiseOnBoardSensor() {
        // Binds the on-board sensor service once per connection object. Binding is asynchronous:
        // mOnBoardSensorService stays null until onServiceConnected runs, and tick 5 of the
        // countdown unwraps it with !!. A failed bind clears the connection so a later resume
        // tries again; the exception thrown is caught just below and only logged.
        try {
            Log.i(TAG, "initialiseOnBoardSensor")
            if (mOnBoardSensorServiceConnection != null) return
            mOnBoardSensorServiceConnection = object : ServiceConnection {
                override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                    mOnBoardSensorService = (service as OnBoardSensorService.OnBoardSensorBinder).service
                }
                override fun onServiceDisconnected(name: ComponentName?) {
                    mOnBoardSensorService = null
                }
            }
            val onBoardSenrsorServiceIntent = Intent(context, OnBoardSensorService::class.java)
            if (!requireContext().bindService(
                    onBoardSenrsorServiceIntent,
                    mOnBoardSensorServiceConnection!!,
                    Context.BIND_AUTO_CREATE
                )
            ) {
                mOnBoardSensorServiceConnection = null
                val e = RuntimeException("Couldn't bind to service")
                Log.e(TAG, "Can't bind to sensor service", e)
                throw e
            }

        }catch (e:Exception){
            Log.e(TAG, "Error writing on-board sensor files for FTSS test")
            Utils.appendErrorLog(
                TAG,
                "Error writing on-board sensor files for FTSS test" + Log.getStackTraceString(e)
            )
        }
    }


    var mHandler: SensorServiceMessageHandler? = null
    var mOnBoardSensorHandler: Handler? = null
    /**
     * Set and cleared by mConnection's callbacks; serviceStartReading needs it set,
     * serviceStopReading tolerates null.
     */
    var mBoundService: SensorService? = null
    /**
     * Set and cleared by the on-board connection's callbacks; starting, stopping, rep checking and
     * the file writers all read it.
     */
    var mOnBoardSensorService: OnBoardSensorService?= null
    var mOnBoardSensorServiceConnection: ServiceConnection? = null
    var mConnection: ServiceConnection? = null

    // External Sensor: bound like the on-board service, read between start and stop as in
    // BalanceTestFragment.
    fun initialiseBluetooth() {
        // Binds the external sensor service once, in the same way as the on-board one.
        // mBoundService is usable only after onServiceConnected has run.
        if (mConnection != null) return
        mConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                mBoundService = (service as SensorService.SensorBinder).getService()
            }
            override fun onServiceDisconnected(name: ComponentName?) {
                mBoundService = null
            }
        }
        requireContext().bindService(Intent(context, SensorService::class.java), mConnection!!, Context.BIND_AUTO_CREATE)
    }

    fun serviceStartReading() {
        // The streams are cleared first, so the test reads only this test's samples.
        for (channel in SensorService.mDataChannels) channel.dataStream.reset()
        // Flags are set and the start time recorded before the channels are told to start.
        mBoundService!!.setReading(true)
        mBoundService!!.setFresh(false)
        mBoundService!!.setStartTime(System.currentTimeMillis())
        mBoundService!!.setTime(0)
        for (channel in SensorService.mDataChannels) channel.sendStart()
    }

    /**
     * Only connected channels are sent stop; the safe call means a service that never bound is
     * skipped.
     */
    fun serviceStopReading() {
        for (channel in SensorService.mDataChannels) {
            if (channel.isConnected()) channel.sendStop()
        }
        mBoundService?.setReading(false)
    }

    /**
     * Loads a clip into the shared player and starts it; this replaces any instruction clip loaded
     * before.
     */
    private fun playMeasureSound() {
        PlayAudioInstructions.create(requireContext(),8)
        PlayAudioInstructions.start()
    }

    /**
     * On completion the player is stopped and released and the flags updated, so the play/pause
     * handler knows to recreate it before the next start.
     */
    private fun playStopSound() {
        PlayAudioInstructions.create(requireContext(),5)
        PlayAudioInstructions.start()
        PlayAudioInstructions.mediaPlayer!!.setOnCompletionListener {
            try {
                PlayAudioInstructions.mediaPlayer!!.stop()
                PlayAudioInstructions.mediaPlayer!!.release()
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
            PlayAudioInstructions.isReleased = true
            PlayAudioInstructions.isPlaying = false
        }
    }

    private fun stopAllSounds() {
        PlayAudioInstructions.stop()
    }

    /**
     * Finds the byte stream of the first chosen sensor among the data channels and parses it into
     * SensorData, also keeping it in shimmerSensorData. When no channel matches, the array created
     * up front, sized by the channel count, is parsed instead.
     */
    fun getExternalSensorData():SensorData? {
        var simulatedShimmerDataStream  = ByteArray(SensorService.mDataChannels.size)

        val deviceAddress = sensorinterface!!.chosenSensors[0]!!.address //get the first connected sensor
        if (SensorService.mDataChannels.size > 0) {
            for (i in SensorService.mDataChannels.indices) {
                if (deviceAddress == SensorService.mDataChannels[i].bluetoothAddress) {
                    simulatedShimmerDataStream = SensorService.mDataChannels[i].dataStream.toByteArray()
                    break
                }
            }
        }

        shimmerSensorData = SensorData.getShimmerData(simulatedShimmerDataStream)

        return shimmerSensorData
    }

    //*****************************Orientation  error Dialog************************
    private fun showOrientationDialog() {

        // Warns that the device orientation was wrong during the run. Accept keeps the result
        // anyway: it saves, closes both dialogs and opens the results if saving worked. Retest
        // discards the run and returns to the start layout.
        orientationDialog = Dialog(requireContext())
        orientationDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        orientationDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        val size = Point()
        orientationDialog!!.window!!.windowManager.defaultDisplay.getSize(size)
        val width = (size.x * 0.95).toInt()
        val height = (size.y * 0.9).toInt()
        orientationDialog!!.window!!.setLayout(width, height)
        orientationDialog!!.window!!.setGravity(Gravity.CENTER)
        orientationDialog!!.setCanceledOnTouchOutside(false)

        orientationDialog!!.setContentView(R.layout.dialog_orientation)

        val description = orientationDialog!!.findViewById<TextView>(R.id.id_dialog_description)

        val descriptionSpannableString = SpannableStringBuilder(resources.getString(R.string.str_orientation_warning_description))
        val startIndex = 70
        val endIndex = 119
        // Bolds the characters from index 70 up to index 119 of the warning text; a string shorter
        // than that makes setSpan throw IndexOutOfBoundsException.
        descriptionSpannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        description.text = descriptionSpannableString

        orientationDialog!!.findViewById<Button>(R.id.id_btn_accept)
            .setOnClickListener {
                orientationDialog!!.dismiss()
                // Saves even though the orientation was wrong; ftssParams is already set from
                // saveTest.
                saveTestData()
                acceptRejectDialog!!.dismiss()
                if (!testDataSaved) {
                    Utils.toastMessage(context, getString(R.string.str_ftss_test_file_toast_fail))
                    return@setOnClickListener
                }
                navController.navigate(R.id.action_ftssTestFragment_to_ftssResultsFragment)

                try {
                    Log.i(TAG, "Before Calling DelayedBackupIntentService" + context)

                    val remoteBackupSendIntent = Intent(context, DelayedBackupIntentService::class.java)
                    // Start the service
                    context!!.startService(remoteBackupSendIntent)

                } catch (e: Exception) {

                    Log.e(
                        TAG,
                        "Exception in sending delayed intent to initiate the remote backup from FTSS fragment"
                    )
                    Utils.appendErrorLog(
                        TAG,
                        "Exception in sending delayed intent to initiate the remote backup from FTSS fragment" + Log.getStackTraceString(
                            e
                        )
                    )

                }
            }
        orientationDialog!!.findViewById<Button>(R.id.id_btn_retest)
            .setOnClickListener {
                orientationDialog!!.dismiss()
                acceptRejectDialog!!.dismiss()
                showInactiveTestScreen()
            }
        try {
            orientationDialog!!.show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing orientation dialog")
            Utils.appendErrorLog(
                TAG,
                "Error showing orientation dialog" + Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Runs while the stop button is held. Each tick shows the elapsed share of
     * Constants.FTSS_TIME_TO_HOLD_TIMER as a percentage; for a 3000 ms hold, 1500 ms left gives (1
     * − 0.5) × 100 = 50. Finishing opens the cancel dialog. Releasing early cancels the timer in
     * the touch listener, so the dialog only appears after a full hold.
     */
    private inner class CancelTestCountdownTimer: CountDownTimer(Constants.FTSS_TIME_TO_HOLD_TIMER, Constants.TIMERINTERVAL){
        override fun onFinish() {
            cancelTestProgressBar!!.isVisible = false
            stopAllSounds()
            cancelTest()
        }

        override fun onTick(millisUntilFinished: Long) {
            val timeRemained = millisUntilFinished
            val progressPercentage = ((1 - (timeRemained.toDouble()/Constants.FTSS_TIME_TO_HOLD_TIMER.toDouble()))*100).toInt()
            cancelTestProgressBar!!.setProgress(progressPercentage)
        }
    }

}
