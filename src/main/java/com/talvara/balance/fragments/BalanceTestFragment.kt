/*
 * Runs one balance test screen: an instruction slideshow that can follow a narrated audio track, a
 * start countdown, sensor recording through a bound on-board service and, when an external sensor
 * is chosen, a bound Bluetooth SensorService, then processing and storage of the result. onResume
 * wires the views, permissions, Back handling and drawer. startBtnPressed starts
 * testCountDownTimer, whose ticks drive the countdown text, begin logging and fill the progress
 * bar, and whose finish calls testCompleted. testCompleted stops recording, builds a participant
 * ID, runs BalanceProcessorImpl on either sensor's data, then either shows the orientation dialog
 * or saves the report, writes the data files on an IO coroutine and navigates to results.
 * Instruction audio state lives in the shared PlayAudioInstructions player plus the elapsed and
 * remaining millisecond fields that both instruction timers and the play, pause and restart
 * buttons read and write.
 */
package com.talvara.balance.fragments

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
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
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.MainActivity
import com.talvara.balance.R
import com.talvara.balance.algorithm.BalanceData
import com.talvara.balance.algorithm.BalanceParameters
import com.talvara.balance.algorithm.BalanceProcessorImpl
import com.talvara.balance.entities.Balance
import com.talvara.balance.entities.SensorData
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.interfaces.IFallsHistoryInterface
import com.talvara.balance.interfaces.IParticipant
import com.talvara.balance.interfaces.ISensorInterface
import com.talvara.balance.participant.FallsHistory
import com.talvara.balance.participant.Participant
import com.talvara.balance.sensor.OnBoardSensorService
import com.talvara.balance.sensor.SensorConnection
import com.talvara.balance.sensor.SensorService
import com.talvara.balance.sensor.SensorServiceMessageHandler
import com.talvara.balance.sensor.ShimmerData
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.DelayedBackupIntentService
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.InstructionsImageAdapter
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal
import java.math.MathContext
import java.text.DecimalFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Views are looked up in onResume rather than onCreateView, so the lateinit view fields and the
 * nullable view fields are only usable after the first onResume; timers and dialogs that touch
 * them before then throw.
 */
class BalanceTestFragment : Fragment() {

    /**
     * Used as the tag for both Logcat entries and Utils.appendErrorLog entries.
     */
    val TAG: String = "BalanceTestFragment"

    lateinit var navController: NavController
    /**
     * Created anew on each onResume with this fragment as lifecycle owner, so the dispatcher drops
     * it when the fragment is destroyed; showActiveTestScreen, showInactiveTestScreen and
     * testCompleted toggle isEnabled through !!, so those methods require onResume to have run.
     */
    private var backButtonCallback: OnBackPressedCallback? = null

    // Nav Drawer layout references
    var navDrawerLayout: DrawerLayout? = null
    var navDrawer: NavigationView? = null
    var openMenuBtn: Button? = null //In-App menu button
    var navHomeBtn: ImageView? = null //In-App Home button (top nav bar), simply navigates back to home screen

    lateinit var addSensorBtn: Button

    var sharedPref: SharedPreferences? = null
    var mContext: Context? = null

    /**
     * maxRangeGyro and the two resolutions, together with the companion's maxRangeAccel, are read
     * only by the result dialog in createDialog.
     */
    private var maxRangeGyro: Float = 0F
    private var resolutionAccel: Float = 0F
    private var resolutionGyro: Float = 0F
    private var isGyroAvailable: Boolean = false

    /**
     * Fixed flags and dialog identifiers; createDialog compares its argument against
     * DIALOG_RESULT, and any other identifier produces no dialog.
     */
    object TestConstants {
        val USE_SHIMMER_SENSOR = false //debug value to switch test to use shimmer
        val DIALOG_COMPATIBILITY = 1
        val DIALOG_RESULT = 2
        val DIALOG_SHIMMER_CONNECTING = 3
    }

    /**
     * Companion state is shared by every instance of this fragment, so maxRangeAccel, timestamp
     * and todayDate outlive a single screen; todayDate is lateinit, and reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var todayDate: String
        var timestamp: Long = 0
        fun newInstance(): Fragment {
            return BalanceTestFragment()
        }
        var maxRangeAccel: Float? = 0f
    }

    var logRawOutStreamLeft: OutputStream? = null
    private var startTime: Long = 0

    /**
     * Both are the host activity cast in onAttach; datapasser carries the participant, its ID,
     * balance data and report IDs between screens, and sensorinterface answers whether an external
     * sensor was chosen and which sensors were picked.
     */
    private var datapasser: IDataPasser? = null
    private var sensorinterface: ISensorInterface? = null


    // On-board Sensor Test Variables
    private var mOnBoardSensorService: OnBoardSensorService? = null
    private var mOnBoardSensorServiceConnection: ServiceConnection? = null
    private var shimmerData: ShimmerData? = null
    private var shimmerSensorData: SensorData? = null
    /**
     * Result of BalanceProcessorImpl.process in testCompleted; read again by the orientation
     * dialog's accept path and by writeBalanceResultsData, which writes NaN rows when it is null.
     */
    private var balanceParams: BalanceParameters? = null
    /**
     * Source of the falls-history answers, their ID and the completed flag; testCompleted copies
     * them into fallsHistory, currentfallshistoryid and fallshistoryquestionnairecompleted before
     * processing.
     */
    private var activityListeningforFallsHistoryEvents: IFallsHistoryInterface? = null
    private var fallsHistory: FallsHistory? = null
    private var fallshistoryquestionnairecompleted: Boolean? = null //Tracks whether questionnaire has been completed
    var currentfallshistoryid: Int? = null
    /**
     * Set only from onRequestPermissionsResult; the file writers check File.canWrite on each file
     * instead of reading this flag.
     */
    private var writeGranted: Boolean = false

    private var participant: Participant? = null
    /**
     * Seconds of audio still remaining at which each step ends, in descending order, so seven
     * boundaries split the track into the eight pager pages. More than 48 seconds remaining is
     * page 0, more than 33 up to 48 is page 1, and 7 seconds or less is page 7. Both instruction
     * timers and the resume branch of the play/pause button read these entries, so adding a step
     * means extending this list and the step buttons together.
     */
    val instructionStepsAudioEndTimes = arrayListOf(48,33,30,26,23,11,7)
    /**
     * Step buttons in page order, filled in setupInstructionsViewPager; onPageSelected indexes it
     * by page position, so the adapter must offer no more pages than there are buttons.
     */
    private var testInstructionButtonArray = ArrayList<TextView>()

    //External Sensor Test Variables
    private var mBoundService: SensorService? = null
    /**
     * Connection for the external SensorService, replaced on every initialiseBluetooth call; it is
     * the connection that disconnectServiceReceivers unbinds.
     */
    private var mConnection: ServiceConnection? = null
    private var mHandler: SensorServiceMessageHandler? = null
    private var sensorServiceReceiver: BroadcastReceiver? = null //used to receive bluetooth status messages
    /**
     * True only between a bindService call that returned true in initialiseBluetooth and either
     * the service's disconnect callback or disconnectServiceReceivers, which checks it before
     * unbinding.
     */
    private var isServiceBound = false //used to keep track of service bound status for unbinding

    //A variable used when creating a new balance test file
    private var sharedPrefs: SharedPreferences? = null
    private var ID: Int = -1 //test counter, -1 until a test has been completed
    /**
     * Identifier used in the data file names: the entered participant ID, or ID padded to six
     * digits by returnSixDigitIDNumber, assigned in testCompleted before the files are written.
     */
    var IDstring: String = "-1" //Default value is -1

    //View Pager Variables
    var instructionsAudioLength: Double? = null
    /**
     * Holds either an InstructionsAudioCountDownTimer or an InstructionsAudioResumeCountDownTimer;
     * the pause and restart buttons, onPause and startBtnPressed cancel whichever one is current.
     */
    private var instructionsCountDownTimer: CountDownTimer? = null
    private var instructionsImageAdapter: InstructionsImageAdapter? = null
    /**
     * Milliseconds of instruction audio counted so far, advanced by 1000 on each instruction timer
     * tick; instructionsAudioRemaining is instructionsAudioLength minus this value, and the pair
     * returns to 0 and the full length on restart, in onPause and when a test starts.
     */
    var instructionsAudioElapsed = 0.0
    var instructionsAudioRemaining: Double? = null
    /**
     * Becomes true on the first press of the initial play button and stays true; startBtnPressed
     * rewinds the instruction audio only when it is set.
     */
    private var instructionsBtnClicked = false

    //Test Screen UI
    private var isActive: Boolean = false //current inactive or active screen mode
    /**
     * Click target that calls startBtnPressed; when an external sensor is chosen, the connection
     * callback in initialiseBluetooth enables it only while the sensor service reports a
     * connection.
     */
    lateinit var startBtn: ConstraintLayout
    private var inactiveTestScreenLayout: ConstraintLayout? = null
    private var activeTestScreenLayout: ConstraintLayout? = null
    /**
     * Main test timer created in startBtnPressed; cancelled by the cancel dialog's Yes button and
     * by onPause, and once cancelled its onFinish, and therefore testCompleted, never runs for
     * that test.
     */
    private var testCountDownTimer: CountDownTimer? = null

    var instructionsViewPagerListener: ViewPager.OnPageChangeListener? = null

    private var testGetReadyText: TextView? = null
    private var testStartInText: TextView? = null
    private var testCountdownText: TextView? = null
    private var testProgressBar: ProgressBar? = null
    /**
     * Number of testCountDownTimer ticks so far; its value picks the countdown or progress step in
     * onTick, and it is reset to 0 when a test starts and in onPause.
     */
    private var testSecondCounter: Int = 0
    /**
     * Ticks of CancelTestCountDownTimer while the cancel button is held; the touch listener sets
     * it back to 0 on every event it receives.
     */
    private var halfSecondCount: Int = 0

    //Dialogs
    private var cancelTestDialog: Dialog? = null
    private var orientationDialog: Dialog? = null

    //Cancel test screen UI
    var cancelTestBtn: Button? = null
    var cancelTestProgressBar: ProgressBar? = null
    private var cancelTestCountDownTimer: CountDownTimer? = null
    private var longPressInterrupted: Boolean = false
    private var increaseProgress: Runnable? = null

    //Audio/View Pager Instruction Variables
    var playPauseInstructionsBtn: Button? = null //the button that toggles between play/pause (text changes according to button's current mode)
    var restartInstructionsBtn: Button? = null
    lateinit var playInstructionsBtn: ConstraintLayout //the initial play button used to 'prime' and start audio instructions
    var instructionsImageViewPager: ViewPager? = null

    /**
     * Inflates the test layout without attaching it; all view lookups happen later in onResume.
     * Instruction audio still playing from an earlier screen is stopped, since
     * PlayAudioInstructions is reached through its type rather than an instance and keeps playing
     * across fragments.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstance: Bundle?
    ): View {
        val v = layoutInflater.inflate(R.layout.test_screen_2, viewGroup, false)
        if(PlayAudioInstructions.isPlaying == true)
            PlayAudioInstructions.stop()
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every navigate call in this class goes through this NavController, so none of them may
        // run before onViewCreated.
        navController = Navigation.findNavController(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each cast throws ClassCastException when the host activity does not implement that
        // interface, so the host must implement IFallsHistoryInterface, IDataPasser and
        // ISensorInterface.
        activityListeningforFallsHistoryEvents = (activity as IFallsHistoryInterface)
        datapasser = (activity as IDataPasser)

        sensorinterface = (activity as ISensorInterface)

        //activity property for on-board version of test
        mContext = activity
    }

    override fun onStart() {
        super.onStart()

        if(PlayAudioInstructions.isPlaying == true){
            PlayAudioInstructions.stop()
        }
        // Binding is started here and again in onResume; initialiseOnBoardSensor returns early
        // when a connection already exists, so the second call does not bind twice. The service
        // reference itself is filled in later, when onServiceConnected arrives.
        initialiseOnBoardSensor()

        // The Bluetooth sensor service is bound only when the activity reports that an external
        // sensor was chosen.
        if(sensorinterface!!.isExternalSensorChosen()) {
            initialiseBluetooth()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // writeGranted becomes true only when the reply carries MainActivity.REQUEST_PERMISSION
        // and its first entry is granted; an empty result, as delivered when the request is
        // interrupted, leaves it false.
        if (requestCode == MainActivity.REQUEST_PERMISSION) {
            writeGranted = ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED))
        }
    }

    /**
     * Both checks ask the package manager whether the device declares the sensor feature; a null
     * context throws NullPointerException at the !! dereference.
     */
    fun getGyroscopeAvailability(context: Context?): Boolean {
        return context!!.packageManager!!
            .hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
    }

    fun getAccelerometerAvailability(context: Context?): Boolean {
        return context!!.packageManager!!
            .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
    }

    /**
     * Re-runs all view setup on every resume: listeners, adapter, audio buttons, cancel button and
     * drawer are rebuilt from the current view, which also returns the instruction buttons to
     * their initial play state.
     */
    override fun onResume() {
        super.onResume()

        initialiseOnBoardSensor()

        if(sensorinterface!!.isExternalSensorChosen()) {
            initialiseBluetooth()
        }

        //the callback starts disabled and is only enabled while a test is active
        backButtonCallback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
           // With the callback enabled, Back during a test opens the cancel confirmation instead
           // of leaving the screen. isActive is true only between showActiveTestScreen and either
           // testCompleted or showInactiveTestScreen, so the pop branch runs only if the callback
           // is enabled while isActive is false.
           if(isActive) cancelTest()
            else navController.popBackStack()
        }

        // Same preference file that testCompleted reads the test counter from and that
        // writeBalanceDataFiles writes it back to.
        sharedPrefs = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)

            //Check if we have permission to write to storage.
            val writePerm = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)

            // shouldShowRequestPermissionRationale returns true after an earlier denial, so the
            // explanatory dialog appears then; otherwise the request goes straight out when
            // writing to storage is not yet granted.
            if (writePerm) {
                val permitInflater = LayoutInflater.from(context)
                val permitDialogView = permitInflater.inflate(R.layout.dialog_permissions, null)
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setView(permitDialogView)

                permitDialogView.findViewById<View>(R.id.id_btn_ok) //Request write permission
                    .setOnClickListener {
                        // Uses request code 1; onRequestPermissionsResult records a result only
                        // when its code equals MainActivity.REQUEST_PERMISSION.
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1
                        )

                        dialog.dismiss()
                    }
                permitDialogView.findViewById<View>(R.id.id_btn_cancel) //Cancel
                    .setOnClickListener {
                        dialog.dismiss()

                    }
                dialog.show()

            } else {

                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED){

                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )

                }
            }

            // startBtn is lateinit and assigned here, while the Bluetooth connection callback in
            // initialiseBluetooth also sets its enabled state; that callback throws if it arrives
            // before this assignment.
            startBtn = requireView().findViewById(R.id.id_btn_start_measure)
            startBtn.setOnClickListener {
                startBtnPressed()
            }

        //Function for configuring, initialising and setting up navigation drawer
        setUpNavDrawer()

        //Functions that set up, initialise and control the test instructions view pager/slide show
        setupInstructionsViewPager()
        // Order matters: initialiseInstructionsAudio installs listeners that use
        // instructionsImageViewPager and instructionsViewPagerListener, which
        // setupInstructionsViewPager has to assign first.
        initialiseInstructionsAudio()

        //Initialises and controls buttons on screen used during test
        setupCancelTestBtn()

    }

    /**
     * Looks up the eight step buttons and two arrows, installs the adapter and a page listener
     * that highlights the matching step button, and wires each step button to its page index 0
     * through 7. The button list is cleared before refilling because onResume calls this on every
     * resume; otherwise the list would grow and onPageSelected would index views from an earlier
     * layout.
     */
    private fun setupInstructionsViewPager() {

        instructionsImageViewPager  = requireView().findViewById(R.id.id_instructions_viewpager)

        val step1BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_1)
        val step1Btn = step1BtnView as TextView

        val step2BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_2)
        val step2Btn = step2BtnView as TextView

        val step3BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_3)
        val step3Btn = step3BtnView as TextView

        val step4BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_4)
        val step4Btn = step4BtnView as TextView

        val step5BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_5)
        val step5Btn = step5BtnView as TextView

        val step6BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_6)
        val step6Btn = step6BtnView as TextView

        val step7BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_7)
        val step7Btn = step7BtnView as TextView

        val step8BtnView : View = requireView().findViewById(R.id.id_instruction_button_step_8)
        val step8Btn = step8BtnView as TextView

        val previousArrowBtnView : View = requireView().findViewById(R.id.id_instructions_viewpager_back_arrow)
        val previousArrowBtn = previousArrowBtnView as Button

        val nextArrowBtnView : View = requireView().findViewById(R.id.id_instructions_viewpager_next_arrow)
        val nextArrowBtn = nextArrowBtnView as Button

        // Keep an array list of buttons, so when the page changes, the selected view pager button can be highlighted


        testInstructionButtonArray.clear()
        testInstructionButtonArray.addAll(arrayListOf<TextView>(step1Btn,step2Btn,step3Btn,step4Btn,step5Btn,step6Btn,step7Btn,step8Btn))

        instructionsImageAdapter = InstructionsImageAdapter(context)
        instructionsImageViewPager!!.adapter = instructionsImageAdapter

        instructionsViewPagerListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            // Compares every button by identity against the button at this position. For example,
            // position 2 gives step3Btn the checked background and white text, and the other seven
            // buttons get the unchecked background and gray text. A position of 8 or more throws
            // IndexOutOfBoundsException.
            override fun onPageSelected(position: Int) {

                //highlights the current page's step button and deselects the rest
                for (instructionBtn in testInstructionButtonArray) {

                    if (testInstructionButtonArray[position] == instructionBtn) {
                        instructionBtn.setBackgroundResource(R.drawable.button_highlight_checked_center)
                        instructionBtn.setTextColor(resources.getColor(R.color.color_white))

                    } else {
                        instructionBtn.setBackgroundResource(R.drawable.trend_switch_background_selector_center)
                        instructionBtn.setTextColor(resources.getColor(R.color.color_darkgray_nav))

                    }
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        }

        instructionsImageViewPager!!.addOnPageChangeListener(instructionsViewPagerListener!!)
        // The pager is told to show page 4 and the listener is then called directly, so the
        // highlight matches the shown page even if the pager does not report the initial selection
        // to the listener.
        instructionsImageViewPager!!
            .setCurrentItem(4) //sets default page
        instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())

        //When the button is pressed, the view pager fragment should be set to the relevant image position
        step1Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(0) }
        step2Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(1) }
        step3Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(2) }
        step4Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(3) }
        step5Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(4) }
        step6Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(5) }
        step7Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(6) }
        step8Btn.setOnClickListener { instructionsImageViewPager!!.setCurrentItem(7) }

        // The arrows stop at the ends: back does nothing on page 0, and next does nothing on the
        // last page, index 7 with eight step buttons.
        previousArrowBtn.setOnClickListener { if(instructionsImageViewPager!!.getCurrentItem()!=0) {
            instructionsImageViewPager!!.setCurrentItem(instructionsImageViewPager!!.getCurrentItem() - 1)
        } }

        nextArrowBtn.setOnClickListener { if(instructionsImageViewPager!!.getCurrentItem()!=testInstructionButtonArray.size-1) {
            instructionsImageViewPager!!.setCurrentItem(instructionsImageViewPager!!.getCurrentItem() + 1)
        } }

    }


    /**
     * Puts the three instruction audio buttons in their starting state, with only the large play
     * button visible, and installs their listeners. The large play button starts the track from
     * the beginning, play/pause toggles the shared player and timer from the stored remaining
     * time, and restart rewinds both without starting playback. All three share
     * instructionsAudioElapsed, instructionsAudioRemaining and instructionsCountDownTimer with the
     * timer classes at the end of this class.
     */
    private fun initialiseInstructionsAudio() {

        playInstructionsBtn = requireView().findViewById(R.id.id_btn_play_instructions)

        playPauseInstructionsBtn =
            requireView().findViewById(R.id.id_play_pause_instructions_btn)

        restartInstructionsBtn =
            requireView().findViewById(R.id.id_restart_instructions_btn)

        //the initial PLAY button starts the audio, selects the first image in the viewpager, and hides itself
        playInstructionsBtn.setVisibility(View.VISIBLE)
        playInstructionsBtn.setClickable(true)

        playPauseInstructionsBtn!!.setVisibility(View.INVISIBLE)
        playPauseInstructionsBtn!!.setClickable(false)

        restartInstructionsBtn!!.setVisibility(View.INVISIBLE)
        restartInstructionsBtn!!.setClickable(false)

        playInstructionsBtn.setOnClickListener {
            //Initialises media player
            instructionsBtnClicked = true
            playInstructionsBtn.setVisibility(View.INVISIBLE)
            playInstructionsBtn.setClickable(false)

            playPauseInstructionsBtn!!.setVisibility(View.VISIBLE)
            playPauseInstructionsBtn!!.setClickable(true)

            restartInstructionsBtn!!.setVisibility(View.VISIBLE)
            restartInstructionsBtn!!.setClickable(true)

            // Track 1 is created before the duration is read, because the duration comes from
            // PlayAudioInstructions.mediaPlayer and the !! below throws if create left no player.
            PlayAudioInstructions.create(requireContext(), 1)

            val stepAudioLengthValue =  PlayAudioInstructions.mediaPlayer!!.getDuration()

            //Audio track length (ms), rounded to two significant digits
            val bd = BigDecimal(stepAudioLengthValue)
            // MathContext(2) keeps two significant digits with half-up rounding: a 53412 ms track
            // becomes 53000 and a 49760 ms track becomes 50000. The timers and page bands run on
            // this rounded length, which for five-digit durations differs from the real track by
            // at most 500 ms.
            val rounded = bd.round(MathContext(2))
            instructionsAudioLength = rounded.toDouble()

            instructionsAudioElapsed = 0.toDouble()
            instructionsAudioRemaining = instructionsAudioLength // initially, [instructions audio remaining] length value equals [the whole thing]

            //force first item in view pager
            instructionsImageViewPager!!
                    .setCurrentItem(0) //set page to beginning and select appropriate step button
            instructionsViewPagerListener!!.onPageSelected(
                    instructionsImageViewPager!!.getCurrentItem())

            // The timer runs for the rounded length with one tick per 1000 ms; each tick advances
            // the elapsed count and moves the pager to the step band for the time remaining.
            instructionsCountDownTimer =
                    InstructionsAudioCountDownTimer(instructionsAudioLength!!.toLong())
            instructionsCountDownTimer!!.start()

            PlayAudioInstructions.start()
            PlayAudioInstructions.isPlaying = true

        }

        // The button text records which action it offers: PAUSE while playing, PLAY after a pause
        // or restart. Pausing cancels the timer but keeps instructionsAudioElapsed, so the next
        // press resumes from the same remaining time.
        playPauseInstructionsBtn!!.setOnClickListener {

            // isPlaying is dereferenced with !!, which relies on the initial play button having
            // set it before this button became visible.
            if(PlayAudioInstructions.isPlaying!!) {
                PlayAudioInstructions.pause()
                PlayAudioInstructions.isPlaying = false

                instructionsCountDownTimer!!.cancel()
                playPauseInstructionsBtn!!.setText("PLAY")
                playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_play_arrow),null)
            }

            else {
                //checks the closest step audio checkpoint and selects the matching page
                playPauseInstructionsBtn!!.setText("PAUSE")
                playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_pause),null)

                // Remaining time is in milliseconds while the step ends are seconds, hence the
                // factor of 1000. Example: 30000 ms remaining fails the page 2 test, because 30000
                // is not above 30000, and selects page 3, since it is at most 30000 and above
                // 26000.
                if (instructionsAudioRemaining!! > instructionStepsAudioEndTimes[0]*1000){
                    //Updates highlighted step button to correspond with selected index
                    instructionsImageViewPager!!.setCurrentItem(0)

                    //calls listener that forces re-highlight of valid selected step button
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }

                else if (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[0]*1000 && instructionsAudioRemaining!! > instructionStepsAudioEndTimes[1]*1000){
                    instructionsImageViewPager!!.setCurrentItem(1)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())

                }
                else if (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[1]*1000 && instructionsAudioRemaining!! > instructionStepsAudioEndTimes[2]*1000){

                    instructionsImageViewPager!!.setCurrentItem(2)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }
                else if (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[2]*1000 && instructionsAudioRemaining!! > instructionStepsAudioEndTimes[3]*1000){
                    instructionsImageViewPager!!.setCurrentItem(3)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }
                else if (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[3]*1000 && instructionsAudioRemaining!! > instructionStepsAudioEndTimes[4]*1000) {
                    instructionsImageViewPager!!.setCurrentItem(4)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }
                else if (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[4]*1000 && instructionsAudioRemaining!! > instructionStepsAudioEndTimes[5]*1000) {
                    instructionsImageViewPager!!.setCurrentItem(5)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }
                else if (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[5]*1000 && instructionsAudioRemaining!! > instructionStepsAudioEndTimes[6]*1000) {
                    instructionsImageViewPager!!.setCurrentItem(6)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }
                else if (instructionsAudioRemaining!! <= instructionStepsAudioEndTimes[6]*1000) {
                    instructionsImageViewPager!!.setCurrentItem(7)
                    instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }

                // The resume timer runs only for what is left, for example 30000 ms, while elapsed
                // keeps its paused value, so remaining continues counting down from the same
                // point.
                instructionsCountDownTimer = InstructionsAudioResumeCountDownTimer(instructionsAudioRemaining!!.toLong())


                // Both instruction timers release the player in onFinish, and onPause releases it
                // too, so a new track 1 player is created here whenever isReleased says the
                // previous one is gone.
                if(PlayAudioInstructions.isReleased!!){
                    PlayAudioInstructions.create(requireContext(), 1)
                }
                instructionsCountDownTimer!!.start()
                PlayAudioInstructions.start()

                PlayAudioInstructions.isPlaying = true

            }
        }
        // Restart stops playback, rewinds the pager and counters and creates a fresh track 1
        // player, but leaves the button on PLAY. Playback starts only on the next play/pause
        // press, which takes the resume branch with the full remaining length and therefore
        // selects page 0.
        restartInstructionsBtn!!.setOnClickListener {

            if(PlayAudioInstructions.isPlaying!!) {
                PlayAudioInstructions.stop()
                PlayAudioInstructions.isPlaying = false
            }

            // Dereferenced with !!; the restart button becomes visible only after the initial play
            // button has created a timer.
            instructionsCountDownTimer!!.cancel()

            playPauseInstructionsBtn!!.setText("PLAY")
            playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_play_arrow),null)

            instructionsImageViewPager!!.setCurrentItem(0) //set page to beginning AND select appropriate step button
            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem()) //re-highlights the valid step button

            PlayAudioInstructions.create(requireContext(), 1)

            instructionsAudioElapsed = 0.toDouble()
            instructionsAudioRemaining = instructionsAudioLength

        }
    }

    /**
     * Looks up the cancel button and the measuring-screen texts and progress bar, then turns the
     * cancel button into a press-and-hold control. Holding it fills the cancel progress bar
     * through CancelTestCountDownTimer, whose finish opens the cancel confirmation.
     */
    private fun setupCancelTestBtn() {

        cancelTestBtn = requireView().findViewById(R.id.id_cancel_test_btn)
        cancelTestProgressBar = requireView().findViewById(R.id.id_cancel_progress_bar)

        testGetReadyText = requireView().findViewById(R.id.id_get_ready_text)
        testStartInText = requireView().findViewById(R.id.id_test_starts_text)
        testCountdownText = requireView().findViewById(R.id.id_test_start_countdown)
        testProgressBar = requireView().findViewById(R.id.id_test_progress_bar)

        cancelTestBtn!!.setOnTouchListener { _, event ->
            halfSecondCount = 0

            // Each ACTION_DOWN starts a new CancelTestCountDownTimer. ACTION_UP and ACTION_CANCEL,
            // which arrives when a parent view takes over the gesture, cancel it and empty the
            // bar, so releasing early never reaches cancelTest.
            when (event!!.action) {
                //User pressed down on cancel button: Change look of button to reflect this and start the cancel countdown.
                MotionEvent.ACTION_DOWN ->{cancelTestBtn!!.setBackground(resources.getDrawable(R.drawable.cancel_test_circular_button_background_pressed))
                    cancelTestCountDownTimer = CancelTestCountDownTimer()
                    cancelTestCountDownTimer!!.start()

                }

                //User released the button before the countdown finished: timer and progress bar are reset
                MotionEvent.ACTION_UP -> { cancelTestBtn!!.setBackground(resources.getDrawable(R.drawable.cancel_test_circular_button_background))
                    cancelTestCountDownTimer!!.cancel()
                    cancelTestProgressBar!!.progress = 0
                }

                           MotionEvent.ACTION_CANCEL -> {
                               cancelTestBtn!!.setBackground(resources.getDrawable(R.drawable.cancel_test_circular_button_background))
                               cancelTestCountDownTimer!!.cancel()
                               cancelTestProgressBar!!.progress = 0
                        }
            }

            //The motion event is consumed, so no click event is performed.
            true
        }
    }

    /**
     * Stops and releases the instruction player unless the current track is 5, the stop sound that
     * playStopSound starts just before testCompleted navigates away; that track is left to finish
     * and its completion listener releases it. The instruction counters return to the full length,
     * and a running test timer is cancelled, which abandons that test without calling
     * testCompleted.
     */
    override fun onPause() {
        super.onPause()

        if(PlayAudioInstructions.mediaPlayer != null){

            if(PlayAudioInstructions.trackNum == null || PlayAudioInstructions.trackNum != 5){
                try {
                    PlayAudioInstructions.mediaPlayer!!.stop()
                    PlayAudioInstructions.mediaPlayer!!.release()
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                    Utils.appendErrorLog(TAG, "Exception in playing audio instructions: " + Log.getStackTraceString(e))
                }
                // isReleased tells the resume branch of the play/pause button that it must create
                // a new player before starting.
                PlayAudioInstructions.isReleased = true
                PlayAudioInstructions.isPlaying = false
            }
        }

        if(instructionsCountDownTimer != null) {
            instructionsCountDownTimer!!.cancel()
            instructionsAudioElapsed = 0.toDouble()
            instructionsAudioRemaining = instructionsAudioLength
        }
        if(testCountDownTimer != null){
            testCountDownTimer!!.cancel()
            testSecondCounter = 0
        }

        // Unregisters the sensor broadcast receiver and unbinds the Bluetooth service; the
        // on-board service stays bound until onDestroy.
        disconnectServiceReceivers()

    }

    override fun onDestroy() {
        // The only place the on-board binding ends; the connection is cleared afterwards so that a
        // later initialiseOnBoardSensor call binds afresh.
        mOnBoardSensorServiceConnection?.let { requireContext().unbindService(it) }
        mOnBoardSensorServiceConnection = null
        super.onDestroy()
    }

    /**
     * Arms one test: any instruction narration is stopped and rewound, then testCountDownTimer is
     * built and started and the active layout shown. Each count in testSecondCounter has a fixed
     * role: 2 plays the measure sound and fades in the countdown, 3 to 6 show 4 down to 1, 7
     * starts recording, and 13, 19, 25 and 31 set the bar to 20, 40, 60 and 80 percent; onFinish
     * fills it to 100 and calls testCompleted.
     */
    private fun startBtnPressed(){ //Starts the test time countdown timer and updates the UI with the progress bar.

        try {
            // The rewind mirrors the restart button, so the instruction pager and counters are
            // back at the beginning whenever the start layout is shown again.
            if(instructionsBtnClicked == true){
                if (!PlayAudioInstructions.isPlaying!!.equals(null)) {
                    if (PlayAudioInstructions.isPlaying!!) {
                        PlayAudioInstructions.stop()
                        PlayAudioInstructions.isPlaying = false
                    }
                    if (!instructionsCountDownTimer!!.equals(null)) {
                        instructionsCountDownTimer!!.cancel()

                        playPauseInstructionsBtn!!.setText("PLAY")
                        playPauseInstructionsBtn!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_baseline_play_arrow
                            ),
                            null
                        )

                        instructionsImageViewPager!!.setCurrentItem(0) //set page to beginning AND select appropriate step button
                        instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem()) //re-highlights the valid step button

                        instructionsAudioElapsed = 0.toDouble()
                        instructionsAudioRemaining = instructionsAudioLength
                    }
                }
            }

            // Reset so the per-tick schedule below starts from 0, even after a cancelled test.
            testSecondCounter = 0

            startTime = System.currentTimeMillis() + Constants.TIMERSTART

            // The step is chosen by how many ticks have happened, not by elapsed time, so the
            // schedule scales with Constants.TIMERINTERVAL; if Constants.TIMERLIMIT allows fewer
            // than 32 ticks, the later progress steps never fire.
            testCountDownTimer = object : CountDownTimer(Constants.TIMERLIMIT, Constants.TIMERINTERVAL) {
                override fun onTick(millisUntilFinished: Long) {
                    when(testSecondCounter){
                        2 ->{
                            playMeasureSound()

                            val fadeIn: Animation = AnimationUtils.loadAnimation(context!!, R.anim.fade_in)

                            testStartInText!!.setVisibility(View.VISIBLE)
                            testCountdownText!!.setVisibility(View.VISIBLE)


                            testStartInText!!.startAnimation(fadeIn)
                            testCountdownText!!.startAnimation(fadeIn)

                        }
                        3 -> testCountdownText!!.setText("4")
                        4 -> testCountdownText!!.setText("3")
                        5 -> testCountdownText!!.setText("2")
                        6 -> testCountdownText!!.setText("1")
                        7 -> {
                            showTestProgressBar()
                            // Recording starts here, after the countdown: the on-board service
                            // gets its start time and start command, and the external channels are
                            // reset and started only when that sensor was chosen.
                            // mOnBoardSensorService must be connected by now; an exception thrown
                            // in this callback occurs after startBtnPressed has returned, so its
                            // catch block does not handle it.
                            mOnBoardSensorService!!.setStartTime(System.currentTimeMillis()) //Start Logging
                            mOnBoardSensorService!!.sendStart()

                            if (sensorinterface!!.isExternalSensorChosen()) {
                                serviceStartReading()
                            }
                        }
                        13 -> testProgressBar!!.setProgress(20)
                        19 -> testProgressBar!!.setProgress(40)
                        25 -> testProgressBar!!.setProgress(60)
                        31 -> testProgressBar!!.setProgress(80)
                    }
                    testSecondCounter++
                }

                override fun onFinish() {
                    testProgressBar!!.setProgress(100)
                    testCompleted()

                }
            }

            testCountDownTimer!!.start()
            // Shown after the timer starts; showActiveTestScreen hides the countdown texts, and
            // the timer reveals them at its count of 2.
            showActiveTestScreen()

        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Exception in startButtonPressed function:  ${Unit}")
            Utils.appendErrorLog(TAG, "Exception in startButtonPressed function: " + Log.getStackTraceString(e))
            stopAllSounds()
        }

    }

    /**
     * Asks for confirmation before stopping a running test; reached from a completed hold on the
     * cancel button and from Back while isActive. Yes cancels the test timer so testCompleted
     * never runs, stops both recordings and returns to the start layout; No only closes the
     * dialog, and the test keeps running.
     */
    fun cancelTest(){

        cancelTestDialog = Dialog(requireContext())
        cancelTestDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = cancelTestDialog!!.window
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)

        val size = Point()
        window!!.windowManager.defaultDisplay.getSize(size)
        // The window is sized from the display: on a 1080 by 2400 display it becomes 1026 by 1920
        // pixels, 95 percent of the width and 80 percent of the height, truncated by toInt.
        window.setLayout((size.x * 0.95).toInt(), (size.y * 0.8).toInt())
        window.setGravity(Gravity.CENTER)

        // Touches outside the dialog do not dismiss it, so the test stops only through an explicit
        // Yes.
        cancelTestDialog!!.setCanceledOnTouchOutside(false)
        cancelTestDialog!!.setContentView(R.layout.question_dialog)
        cancelTestDialog!!.findViewById<TextView>(R.id.id_dialog_title).setText(R.string.str_cancel_test_dialog_question)

        cancelTestDialog!!.findViewById<Button>(R.id.id_btn_yes)
            .setOnClickListener(View.OnClickListener {
                cancelTestDialog!!.dismiss() //hide dialog

                if(PlayAudioInstructions.isPlaying == true){
                   PlayAudioInstructions.stop()
                }
                testCountDownTimer!!.cancel()


                mOnBoardSensorService!!.sendStop()
                if(sensorinterface!!.isExternalSensorChosen()) {
                    serviceStopReading()
                }
                showInactiveTestScreen()

            })

        cancelTestDialog!!.findViewById<Button>(R.id.id_btn_no)
            .setOnClickListener(View.OnClickListener {
                cancelTestDialog!!.dismiss()
            })
        try{
            cancelTestDialog!!.show()
        }catch(e: Exception){
            Log.e(TAG, "Error showing cancel test dialog")
            Utils.appendErrorLog(TAG, "Error showing cancel test dialog" + Log.getStackTraceString(e))
        }

    }

    /**
     * Runs when the test timer finishes. It stops both recordings, derives IDstring, gathers
     * participant and falls-history data into a BalanceData, and runs BalanceProcessorImpl on the
     * external or on-board samples. An orientation error hands over to showOrientationDialog;
     * otherwise the report is stored, files are written on an IO coroutine, the report ID is
     * passed on, results are shown and a backup service is started. Every step sits in one try
     * block, so an exception at any point is logged and the later steps are skipped.
     */
    private fun testCompleted(){

        try{
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
            isActive = false

            // With the callback disabled, Back during the processing and dialogs below follows
            // normal navigation again.
            backButtonCallback!!.isEnabled = false

            mOnBoardSensorService!!.sendStop()
            if(sensorinterface!!.isExternalSensorChosen()) {
                serviceStopReading()
            }

            // Get participant ID
            if(Constants.isEnterUserID()){
                // With entered user IDs, the participant's ID string names the files and the test
                // counter is left untouched.
                IDstring = datapasser!!.getParticipantID().toString()
            }
            else{
                val sharedPref: SharedPreferences? = this.requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)

                //reads the last stored test counter, starting from 0 if none was stored yet
                val testIndex = sharedPref!!.getInt("test_counter_integer", Int.MIN_VALUE)

                // Int.MIN_VALUE marks a missing key. Example: a stored counter of 41 gives ID 42
                // and IDstring 000042, and no stored counter gives ID 0 and 000000. The
                // incremented value is written back only later, in writeBalanceDataFiles.
                if (testIndex != Int.MIN_VALUE) {
                    ID = testIndex
                    ID++
                } else {
                    ID = 0
                }

                IDstring = returnSixDigitIDNumber(ID)
            }

            println(IDstring)
            fallsHistory = activityListeningforFallsHistoryEvents!!.getFallsHistory()
            currentfallshistoryid = activityListeningforFallsHistoryEvents!!.getFallsHistoryID()
            fallshistoryquestionnairecompleted =
                activityListeningforFallsHistoryEvents!!.getFallHistoryCompleted()

            participant = datapasser!!.getParticipant()
            // The participant and its creation date seed BalanceData; participant!! throws when
            // datapasser holds no participant.
            val participantData = BalanceData(participant as IParticipant, participant!!.creationDate)
            participantData.setFallshistory(fallsHistory)

            //Process data using algorithm
            var algorithm = BalanceProcessorImpl()

            // The processor input follows Constants.isExternalSensor(), while recording was
            // started and stopped according to sensorinterface.isExternalSensorChosen(); the two
            // settings need to agree for the external channels to hold this test's data.
            if(Constants.isExternalSensor()){
                shimmerSensorData = getExternalSensorData()
                Log.i(TAG, "Using external sensor for algorithm" + mContext)
                // currentfallshistoryid and fallshistoryquestionnairecompleted are unwrapped with
                // !!, so the activity must supply both even when no questionnaire was taken.
                balanceParams = algorithm.process(participantData as Balance, shimmerSensorData, context, currentfallshistoryid!!, fallshistoryquestionnairecompleted!!)
            }
            else{
                Log.i(TAG, "Using onboard sensor for algorithm" + mContext)
                balanceParams = algorithm.process(participantData as Balance, mOnBoardSensorService!!.onBoardSensorData, context, currentfallshistoryid!!, fallshistoryquestionnairecompleted!!)
            }

            // A null result is logged, reported with a toast and sends the user to the home
            // screen.
            if(balanceParams == null) {
                Log.e(TAG, "Balance parameters could not be calculated: balanceParams==null")
                Utils.appendErrorLog(TAG, "Balance parameters could not be calculated: balanceParams==null")
                Utils.toastMessage(context, getString(R.string.str_balance_param_null))
                navController.navigate(R.id.action_testFragment_to_homeFragment)
            }

            //Check if orientation is correct
            if(balanceParams!!.orientation_error){
                // On Accept, the orientation dialog carries out the rest of the storage flow, so
                // none of the report, file or backup steps run here in that case.
                showOrientationDialog()
            }
            else{
                playStopSound()

                //Pass data to DataPasser
                datapasser!!.setBalanceData(mContext, participant!!, balanceParams!!)

                //Retrieve report
                val newReport = datapasser!!.getReport()
                // The FTSS completion flag is cleared both globally and on this report before it
                // is stored; the accept path in showOrientationDialog stores its report without
                // these two calls.
                Constants.setFtssCompleted(false)
                newReport.setFtssComplete(false)

                //Add report to database and retrieve report ID
                var reportID = DB.addReport(mContext, newReport)
                //Add reportID and fallshistoryID to joinFallsHistoryReport database
                DB.addFallsHistoryJoinRecord(mContext, reportID, currentfallshistoryid!!)

                // File writing runs on Dispatchers.IO, off the main thread. It is launched after
                // DB.addReport has returned, which writeBalanceDataFiles needs because it attaches
                // the files to the last inserted report ID.
                GlobalScope.launch(Dispatchers.IO){
                    writeBalanceDataFiles(IDstring)
                }


                //Pass report ID to report fragment
                datapasser!!.setReportID(reportID)

                // Navigation happens at once without waiting for the coroutine, so the results
                // screen can open before the files exist.
                navController.navigate(R.id.action_testFragment_to_resultsFragment)

                // Starting the backup service has its own try block, so a failure there is logged
                // without affecting the report already stored.
                try {
                    Log.i(TAG, "Before Calling DelayedBackupIntentService" + mContext)
                    val startServiceIntent = Intent(mContext, DelayedBackupIntentService::class.java)
                    mContext!!.startService(startServiceIntent)
                } catch (e: Exception) {
                    Log.e(TAG, "Exception in sending delayed intent to initiate the remote backup")
                    Utils.appendErrorLog(TAG, "Exception in sending delayed intent to initiate the remote backup" + Log.getStackTraceString(e))
                }
            }

        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Exception in test complete function" + Unit)
            Utils.appendErrorLog(TAG, "Exception in test complete function" + Log.getStackTraceString(e))
        }

    }

    /**
     * Switches to the measuring layout: isActive and the Back callback go on, the start layout is
     * hidden, the progress bar is hidden and emptied, and the get-ready text is visible only while
     * its fade animation runs. The countdown texts are reset and hidden until the test timer
     * reveals them, and the drawer and home buttons are disabled so the test cannot be left from
     * the top bar.
     */
    private fun showActiveTestScreen(){
        try {
            isActive = true

            backButtonCallback!!.isEnabled = true

            // Both layouts are looked up on each call rather than cached, so they always come from
            // the current view.
            inactiveTestScreenLayout = requireView().findViewById(R.id.id_layout_test)
            activeTestScreenLayout = requireView().findViewById(R.id.id_layout_measure)

            inactiveTestScreenLayout!!.setVisibility(View.GONE)
            testProgressBar!!.setVisibility(View.INVISIBLE)
            testProgressBar!!.progress = 0

            activeTestScreenLayout!!.setVisibility(View.VISIBLE)

            val fadeOut: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade)
            fadeOut.setAnimationListener(object :
                Animation.AnimationListener{
                override fun onAnimationStart(anim: Animation?) {
                    testGetReadyText!!.setVisibility(View.VISIBLE)
                }

                override fun onAnimationEnd(anim: Animation?) {
                    testGetReadyText!!.setVisibility(View.INVISIBLE)
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }

            })

            testGetReadyText!!.startAnimation(fadeOut)

            testStartInText!!.setText(resources.getString(R.string.str_test_starts_in))
            testStartInText!!.setVisibility(View.INVISIBLE)
            testCountdownText!!.setText(resources.getString(R.string.str_5))
            testCountdownText!!.setVisibility(View.INVISIBLE)

            // openMenuBtn and navHomeBtn are assigned in setUpNavDrawer during onResume; before
            // that these !! calls throw, and the catch below only logs.
            openMenuBtn!!.setEnabled(false)
            navHomeBtn!!.setClickable(false)
        }
        catch (e: Exception) {
            Log.e(TAG, "Error showing active test screen" + Log.getStackTraceString(e))
            Utils.appendErrorLog(TAG, "Error showing active test screen" + Log.getStackTraceString(e))
        }
    }

    /**
     * Reverse of showActiveTestScreen: clears isActive, disables the Back callback, shows the
     * start layout, hides the measuring layout and re-enables the drawer and home buttons. Used
     * after a confirmed cancel and after Retest in the orientation dialog.
     */
    private fun showInactiveTestScreen(){

        try {
            isActive = false
            backButtonCallback!!.isEnabled = false

            inactiveTestScreenLayout = requireView().findViewById(R.id.id_layout_test)
            activeTestScreenLayout = requireView().findViewById(R.id.id_layout_measure)

            inactiveTestScreenLayout!!.setVisibility(View.VISIBLE)
            activeTestScreenLayout!!.setVisibility(View.GONE)

            openMenuBtn!!.setEnabled(true)
            navHomeBtn!!.setClickable(true)
        }
        catch (e: Exception) {
            Log.e(TAG, "Error showing inactive screen" + Log.getStackTraceString(e))
            Utils.appendErrorLog(TAG, "Error showing inactive screen" + Log.getStackTraceString(e))
        }

    }

    /**
     * Called at count 7. The countdown number fades out, and when that fade ends it is hidden and
     * the heading switches to the measuring text. The progress bar fade-in has a 900 ms start
     * offset and the bar becomes visible only when that animation starts, so it appears after the
     * delay.
     */
    private fun showTestProgressBar(){

        try {
            val fadeIn: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
            val fadeOut: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
            fadeIn.setStartOffset(900)

           fadeOut.setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationStart(anim: Animation?) {
                }

                override fun onAnimationEnd(anim: Animation?) {
                    testCountdownText!!.setVisibility(View.INVISIBLE)
                    testStartInText!!.setText(resources.getString(R.string.str_measuring))
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }

            })

            //Listener to  test_progress_bar
            fadeIn.setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationStart(anim: Animation?) {
                    testProgressBar!!.setVisibility(View.VISIBLE)
                }

                override fun onAnimationEnd(anim: Animation?) {
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }

            })

            testCountdownText!!.startAnimation(fadeOut)
            testProgressBar!!.startAnimation(fadeIn)
        }
        catch (e: Exception) {
            Log.e(TAG,"Error in showTestProgressBar" + Log.getStackTraceString(e))
            Utils.appendErrorLog(TAG,"Error in showTestProgressBar" + Log.getStackTraceString(e))
        }
    }

    /**
     * Shown when the processor flags an orientation error. Accept keeps the result and runs the
     * same storage path as testCompleted, while Retest discards it and returns to the start
     * layout. The window is 95 percent of the display width and 90 percent of its height.
     */
    private fun showOrientationDialog(){

        orientationDialog = Dialog(requireContext())
        orientationDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = orientationDialog!!.window
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)

        val size = Point()
        window!!.windowManager.defaultDisplay.getSize(size)
        window.setLayout((size.x * 0.95).toInt(), (size.y * 0.9).toInt())
        window.setGravity(Gravity.CENTER)

        orientationDialog!!.setCanceledOnTouchOutside(false)
        orientationDialog!!.setContentView(R.layout.dialog_orientation)

        val bodyView: View = orientationDialog!!.findViewById(R.id.id_dialog_description)
        val bodyText  = bodyView as TextView

            val descriptionText = resources.getString(R.string.str_orientation_warning_description)
        val ssb = SpannableStringBuilder(descriptionText)

        // Characters from index 70 up to, but not including, 119 of the description string are
        // bold. The offsets are fixed, so any change to the string resource or a translation needs
        // them checked, and setSpan throws IndexOutOfBoundsException when the text is shorter than
        // 119 characters.
        ssb.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            70,
            119,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        bodyText.text = ssb

        orientationDialog!!.findViewById<Button>(R.id.id_btn_accept)
                                    .setOnClickListener(View.OnClickListener {
                                        orientationDialog!!.dismiss()
                                        playStopSound()

                                        //Pass data to DataPasser
                                        datapasser!!.setBalanceData(mContext, participant!!, balanceParams!!)

                                        //Retrieve report
                                        val newReport = datapasser!!.getReport()

                                        //Add report to database and retrieve report ID
                                        var reportID = DB.addReport(mContext, newReport)

                                        // Here the join record is added on the IO coroutine
                                        // together with the files, whereas testCompleted adds it
                                        // on the main thread before launching.
                                        GlobalScope.launch(Dispatchers.IO){
                                            DB.addFallsHistoryJoinRecord(mContext, reportID, currentfallshistoryid!!)
                                            writeBalanceDataFiles(IDstring)
                                        }

                                        //Pass report ID to report fragment
                                        datapasser!!.setReportID(reportID)

                                        navController.navigate(R.id.action_testFragment_to_resultsFragment)

                                        try {
                                            Log.i(TAG, "Before Calling DelayedBackupIntentService" + mContext)
                                            val startServiceIntent = Intent(mContext, DelayedBackupIntentService::class.java)
                                            mContext!!.startService(startServiceIntent)
                                        } catch (e: Exception) {
                                            Log.e(TAG, "Exception in sending delayed intent to initiate the remote backup")
                                            Utils.appendErrorLog(TAG, "Exception in sending delayed intent to initiate the remote backup" + Log.getStackTraceString(e))
                                            }
                                    })
        orientationDialog!!.findViewById<Button>(R.id.id_btn_retest)
                                    .setOnClickListener(View.OnClickListener {
                                        // Retest stores nothing; the processed parameters stay in
                                        // balanceParams until the next test overwrites them.
                                        orientationDialog!!.dismiss()
                                        showInactiveTestScreen()
                                    })
        try{
            orientationDialog!!.show()
        }catch(e: Exception){
            Log.e(TAG, "Error showing orientation dialog")
            Utils.appendErrorLog(TAG, "Error showing orientation dialog" + Log.getStackTraceString(e))
        }


    }

    /**
     * Persists one test's files and registers them against the latest report. It saves the test
     * counter, builds file names from idString and the current date, writes the on-board samples,
     * the balance results, the falls-history answers when the questionnaire was completed and the
     * external samples when that sensor was chosen, then records each file name for the report. It
     * runs on an IO coroutine, and any exception stops the remaining steps and is logged.
     */
    fun writeBalanceDataFiles(idString: String) {

        try {

            // The counter is stored here rather than in testCompleted, so a test that never
            // reaches this point, such as a retest after an orientation error, does not consume a
            // number. In entered-ID mode testCompleted does not advance ID, so the stored value is
            // whatever ID already holds.
            var editor = sharedPrefs!!.edit()
            editor.putInt("test_counter_integer", ID)
            editor.apply()

            //Set date
            val todayDate = Date()

            //File containing on-board logger time, x, y, and z accelerations
            val onboard_sensor_result = Utils.getOnBoardSensorFilename(idString, todayDate)

            //Falls history file and balance/anthropometry results file
            val balance_results = Utils.getFallsHistoryFilename(idString, todayDate)
            // The local todayDate shadows the companion property of the same name. balance_results
            // holds the falls-history filename and feeds writeFallsHistoryData, while
            // anthropometry_results holds the balance results filename and feeds
            // writeBalanceResultsData.
            val anthropometry_results = Utils.getBalanceResultsFilename(idString, todayDate)

            //Filename for external sensor data
            val external_sensor_result = Utils.getBalanceExternalSensorFilename(idString, todayDate)

            //Set storage location
            var storageLocation = File(Constants.EXTERNALDATALOCATION)

            // Write on-board operational log file to external storage
            writeOnBoardSensorData(storageLocation, onboard_sensor_result)

            // Write balance test results to external storage
            writeBalanceResultsData(storageLocation, anthropometry_results)
            // The falls-history file is written only for a completed questionnaire; its name is
            // still added to the database below in either case.
            if(fallshistoryquestionnairecompleted!!) {
                writeFallsHistoryData(storageLocation, balance_results, fallsHistory!!) //Falls history
            }

            // Write external operational log file to external storage
            if(sensorinterface!!.isExternalSensorChosen()) {
                writeExternalSensorData(storageLocation, external_sensor_result)
            }

            //Add files to datatable
            var reportID: Int = DB.getLastInsertedReportID(mContext)
            // DB.getLastInsertedReportID has to return this test's report; both callers insert
            // that report before launching this method.
            DB.addFile(mContext, reportID, onboard_sensor_result)
            DB.addFile(mContext, reportID, balance_results)
            DB.addFile(mContext, reportID, anthropometry_results)

            //Add file to datatable
            if(sensorinterface!!.isExternalSensorChosen()) {
                DB.addFile(mContext, reportID, external_sensor_result)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error writing Balance data files")
            Utils.appendErrorLog(TAG, "Error writing Balance data files" + Log.getStackTraceString(e))
        }
    }

    /**
     * DecimalFormat pattern 000000 pads to at least six digits: 42 becomes 000042, 1234567 keeps
     * all seven digits, and -1 becomes -000001.
     */
    private fun returnSixDigitIDNumber(input: Int) : String {
        var index: Int  = input
        var output = DecimalFormat("000000").format(index)
        return output
    }

    /**
     * Each sound helper creates a new player for its track number and starts it immediately.
     */
    private fun playCountDownSound(){
        PlayAudioInstructions.create(requireContext(), 6)
        PlayAudioInstructions.start()
    }

    private fun playMeasureSound(){
        PlayAudioInstructions.create(requireContext(), 3)
        PlayAudioInstructions.start()
    }

    /**
     * The stop sound, track 5, releases its own player on completion and marks the shared state as
     * released and not playing; onPause skips releasing this track so it can play to the end while
     * the results screen opens.
     */
    private fun playStopSound(){
        PlayAudioInstructions.create(requireContext(), 5)
        PlayAudioInstructions.start()

        PlayAudioInstructions.mediaPlayer!!.setOnCompletionListener { _ ->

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

    private fun stopAllSounds(){
        PlayAudioInstructions.stop()
    }

    /**
     * Finds the data channel whose Bluetooth address matches the first chosen sensor and parses
     * its recorded byte stream with SensorData.getShimmerData; only that first chosen sensor is
     * used. If no channel matches, the array allocated before the loop, sized to the channel
     * count, is parsed instead. getChosenSensors must be non-empty, or indexing 0 throws.
     */
    fun getExternalSensorData(): SensorData{
        val bsa: String = sensorinterface!!.getChosenSensors()[0]!!.address
        var byte_packets = ByteArray(SensorService.mDataChannels.size)
        for(i in 0 until SensorService.mDataChannels.size){
            if (bsa == SensorService.mDataChannels[i].bluetoothAddress) {
                byte_packets = SensorService.mDataChannels[i].dataStream.toByteArray()
                break
            }
        }

        shimmerSensorData = SensorData.getShimmerData(byte_packets)
        return shimmerSensorData!!
    }

    /**
     * Writes the on-board samples as comma-separated rows in the order accelX, accelY, accelZ,
     * accelTimestamp, gyroX, gyroY, gyroZ, gyroTimestamp, each row beginning with a space. Returns
     * true once every row has been attempted, and false when the file cannot be written or every
     * channel is empty. A failure on one row is logged and the loop goes on with the next.
     */
    @Throws(IOException::class)
    private fun writeOnBoardSensorData(storageLocation: File, filename: String): Boolean{

        if (storageLocation.exists()) {
            println("Directory exists")
        }
        // mkdirs returns false without effect when the directory already exists, so calling it
        // unconditionally is harmless.
        storageLocation.mkdirs()
        val operational_log_file = File (storageLocation, filename)

        // createNewFile does nothing when the file already exists, and appendText then adds the
        // rows after its current content.
        operational_log_file.createNewFile()

        if(operational_log_file.canWrite()) {

            var integers = arrayOf<Int>(
                ((mOnBoardSensorService!!.onBoardSensorData.accelX.size)),
                ((mOnBoardSensorService!!.onBoardSensorData.accelY.size)),
                ((mOnBoardSensorService!!.onBoardSensorData.accelZ.size)),

                ((mOnBoardSensorService!!.onBoardSensorData.accelTimestamp.size)),

                ((mOnBoardSensorService!!.onBoardSensorData.gyroX.size)),
                ((mOnBoardSensorService!!.onBoardSensorData.gyroY.size)),
                ((mOnBoardSensorService!!.onBoardSensorData.gyroZ.size)),

                ((mOnBoardSensorService!!.onBoardSensorData.gyroTimestamp.size)))
            operational_log_file.createNewFile()

            // Rows up to the longest channel; missing values are written as NaN / Long.MIN_VALUE
            val maxSize = integers.maxOrNull()!!
            if (maxSize > 0) {
                // Example: with three accelerometer samples and two gyroscope samples, maxSize is
                // 3, and the third row holds the accelerometer values followed by
                // NaN,NaN,NaN,-9223372036854775808 for the gyroscope part.
                for (i in 0 until maxSize) {

                    var accelX = if (i < mOnBoardSensorService!!.onBoardSensorData.accelX.size) mOnBoardSensorService!!.onBoardSensorData.accelX[i].toDouble() else Double.NaN

                    var accelY = if (i < mOnBoardSensorService!!.onBoardSensorData.accelY.size) mOnBoardSensorService!!.onBoardSensorData.accelY[i].toDouble() else Double.NaN

                    var accelZ = if (i < mOnBoardSensorService!!.onBoardSensorData.accelZ.size) mOnBoardSensorService!!.onBoardSensorData.accelZ[i].toDouble() else Double.NaN

                    var accelTimestamp = if (i < mOnBoardSensorService!!.onBoardSensorData.accelTimestamp.size) mOnBoardSensorService!!.onBoardSensorData.accelTimestamp[i].toLong() else Long.MIN_VALUE

                    var gyroX = if (i < mOnBoardSensorService!!.onBoardSensorData.gyroX.size) mOnBoardSensorService!!.onBoardSensorData.gyroX[i].toDouble() else Double.NaN

                    var gyroY = if (i < mOnBoardSensorService!!.onBoardSensorData.gyroY.size) mOnBoardSensorService!!.onBoardSensorData.gyroY[i].toDouble() else Double.NaN

                    var gyroZ = if (i < mOnBoardSensorService!!.onBoardSensorData.gyroZ.size) mOnBoardSensorService!!.onBoardSensorData.gyroZ[i].toDouble() else Double.NaN

                    var gyroTimestamp = if (i < mOnBoardSensorService!!.onBoardSensorData.gyroTimestamp.size) mOnBoardSensorService!!.onBoardSensorData.gyroTimestamp[i].toLong() else Long.MIN_VALUE

                    val line = " ${accelX},${accelY},${accelZ},${accelTimestamp},${gyroX},${gyroY},${gyroZ},${gyroTimestamp}\n"

                    try {
                        // The exists and canWrite check is repeated for every row, so if the file
                        // disappears mid-write the remaining rows are skipped rather than written
                        // to a recreated file.
                        if (operational_log_file.exists() && operational_log_file.canWrite()) {
                            operational_log_file.appendText(line)
                        }
                    } catch (e: Throwable) {
                        Log.e(TAG, "Error writing on-board sensor files for FTSS test")
                        Utils.appendErrorLog(TAG, "Error writing on-board sensor files for FTSS test" + Log.getStackTraceString(e))
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Writes the raw byte stream of the first chosen sensor's channel, converted to strings by
     * Utils.putByteArrayIntoArrayList, through ShimmerData.writeShimmerDataToFile. Returns false
     * without creating a file when no channel has that Bluetooth address.
     */
    fun writeExternalSensorData(storageLocation: File, filename: String): Boolean{
        val bsa: String = sensorinterface!!.getChosenSensors()[0]!!.address
        for(i in 0 until SensorService.mDataChannels.size){
            if (bsa == SensorService.mDataChannels[i].getBluetoothAddress()) {

                val packet = ArrayList<String>()
                Utils.putByteArrayIntoArrayList(SensorService.mDataChannels[i].dataStream.toByteArray(), packet)
                storageLocation.mkdirs()
                val fileName = File(storageLocation, filename)
                ShimmerData.writeShimmerDataToFile(packet, fileName)
                return true
            }
        }
        return false
    }

    /**
     * Writes the falls-history answers as labelled lines, Ans1 through Ans11, with an extra count
     * line after Ans1. Returns true only when fallsHistory is non-null and the file is writable; a
     * null fallsHistory writes nothing and returns false.
     */
    @Throws(IOException::class)
    fun writeFallsHistoryData(storageLocation: File, filename: String, fallsHistory: FallsHistory?): Boolean{

        if (storageLocation.exists()) {
            println("Directory exists")
        }
        storageLocation.mkdirs()
        val falls_history_file = File (storageLocation, filename)

        var success: Boolean = false

        if(fallsHistory!=null) { //We check if there is questionnaire data, meaning it has been taken
            var content: String= ""
            content += "Ans1: " + fallsHistory.falls_yn + "\n"
            content += "Ans1 How Many: " + fallsHistory.num_falls + "\n"
            content += "Ans2: " + fallsHistory.probsMoving + "\n"
            content += "Ans3: " + fallsHistory.polypharmacy + "\n"
            content += "Ans4: " + fallsHistory.probsFeet + "\n"
            content += "Ans5: " + fallsHistory.probsBP + "\n"
            content += "Ans6: " + fallsHistory.dizzy + "\n"
            content += "Ans7: " + fallsHistory.probsVision + "\n"
            content += "Ans8: " + fallsHistory.routineChange + "\n"
            content += "Ans9: " + fallsHistory.exercise_num + "\n"
            content += "Ans10: " + fallsHistory.parkinsons + "\n"
            content += "Ans11: " + fallsHistory.selfAssess + "\n"

            falls_history_file.createNewFile()

            if(falls_history_file.exists() && falls_history_file.canWrite()) {
                falls_history_file.appendText(content) // Save to file
                success = true
            }
        }

        return success
    }

    /**
     * Writes the processor outputs and participant details as tab-separated label and value lines.
     * When balanceParams is null every measure is NaN and no gender line is written; when
     * participant is null, age, height and weight read NaN. Sample Rate is always NaN. Returns
     * whether the file was writable.
     */
    @Throws(IOException::class)
    fun writeBalanceResultsData(storageLocation: File, filename: String): Boolean{
        if (storageLocation.exists()) {
            println("Directory exists")
        }
        storageLocation.mkdirs()
        val balance_results_file = File (storageLocation, filename)

        var content: String= ""
        var success: Boolean

        if(balanceParams != null) { // Write BalanceParameters results
            content += "Falls Risk Estimate \t" + balanceParams!!.fallsriskestimate + "\n"
            content += "Clinical Falls Estimate \t" + balanceParams!!.clinicalfallsestimate + "\n"
            content += "Combined Falls Estimate \t" + balanceParams!!.combinedfallsestimate + "\n"
            content += "Balance Score \t" + balanceParams!!.balancescore + "\n"
            content += "RMS Accel \t" + balanceParams!!.rms_accel + "\n"
            content += "RMS AccelX \t" + balanceParams!!.rms_accelx + "\n"
            content += "RMS AccelY \t" + balanceParams!!.rms_accely + "\n"
            content += "RMS AccelZ \t" + balanceParams!!.rms_accelz + "\n"
            content += "RMS AngVel \t" + balanceParams!!.rms_angvel + "\n"
            content += "RMS AngVelX \t" + balanceParams!!.rms_angvelx + "\n"
            content += "RMS AngVelY \t" + balanceParams!!.rms_angvely + "\n"
            content += "RMS AngVelZ \t" + balanceParams!!.rms_angvelz + "\n"
            content += "Fmed Accel \t" + balanceParams!!.fmed_acc + "\n"
            content += "SEF Accel \t" + balanceParams!!.sef_acc + "\n"
            content += "H Accel \t" + balanceParams!!.h_acc + "\n"
            content += "Fmed AngVel \t" + balanceParams!!.fmed_angvel + "\n"
            content += "SEF AngVel \t" + balanceParams!!.sef_angvel + "\n"
            content += "H AngVel \t" + balanceParams!!.h_angvel + "\n"

            // Write participant data
            if(participant!= null) {
                content += "Age \t" + participant!!.age + "\n"
                // A gender other than MALE or FEMALE adds no Gender line, so the lines after it
                // move up by one in that file.
                if(participant!!.gender == Participant.Gender.MALE) {
                    content += "Gender \t" + "Male" + "\n"
                }
                else if(participant!!.gender == Participant.Gender.FEMALE) {
                    content += "Gender \t" + "Female" + "\n"
                }
                content += "Height \t" + participant!!.height + "\n"
                content += "Weight \t" + participant!!.weight + "\n"
            }
            else {
                content += "Age \t" + "NaN" + "\n"
                content += "Gender \t" + "Unknown" + "\n"
                content += "Height \t" + "NaN" + "\n"
                content += "Weight \t" + "NaN" + "\n"
            }
            content += "Sample Rate \t" + "NaN" + "\n"

        } else{ // Write BalanceParameters results as NaN
            content += "Falls Risk Estimate \t" + "NaN" + "\n"
            content += "Clinical Falls Estimate \t" + "NaN" + "\n"
            content += "Combined Falls Estimate \t" + "NaN" + "\n"
            content += "Balance Score \t" + "NaN" + "\n"
            content += "RMS Accel \t" + "NaN" + "\n"
            content += "RMS AccelX \t" + "NaN" + "\n"
            content += "RMS AccelY \t" + "NaN" + "\n"
            content += "RMS AccelZ \t" + "NaN" + "\n"
            content += "RMS AngVel \t" + "NaN" + "\n"
            content += "RMS AngVelX \t" + "NaN" + "\n"
            content += "RMS AngVelY \t" + "NaN" + "\n"
            content += "RMS AngVelZ \t" + "NaN" + "\n"
            content += "Fmed Accel \t" + "NaN" + "\n"
            content += "SEF Accel \t" + "NaN" + "\n"
            content += "H Accel \t" + "NaN" + "\n"
            content += "Fmed AngVel \t" + "NaN" + "\n"
            content += "SEF AngVel \t" + "NaN" + "\n"
            content += "H AngVel \t" + "NaN" + "\n"

            if(participant!= null) {
                content += "Age \t" + participant!!.age + "\n"
                content += "Height \t" + participant!!.height + "\n"
                content += "Weight \t" + participant!!.weight + "\n"
            } else {
                content += "Age \t" + "NaN" + "\n"
                content += "Height \t" + "NaN" + "\n"
                content += "Weight \t" + "NaN" + "\n"
            }

            content += "Sample Rate \t" + "NaN" + "\n"
        }

        // Balance_results_file save to phone memory
        balance_results_file.createNewFile()
        if(balance_results_file.exists() && balance_results_file.canWrite()) {
            balance_results_file.appendText(content)
            success = true
        } else {
            success = false
        }
        return success
    }


    /**
     * Builds only the DIALOG_RESULT dialog, which lists the accelerometer and gyroscope ranges and
     * resolutions and navigates to the results screen from its OK button. setCancelable(false)
     * keeps Back from closing it without that navigation.
     */
    private fun createDialog(dialogId: Int) {

        if(dialogId == TestConstants.DIALOG_RESULT){
            val r = AlertDialog.Builder(requireContext())
                .setTitle("Sensor Details")
                .setMessage("Files were written. \n " +
                        "Maximum Range (Accel) = " + maxRangeAccel + " Resolution (Accel) " + resolutionAccel +
                        " \n Maximum range (Gyro) = " + maxRangeGyro + " Resolution (Gyro) " + resolutionGyro)

                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.str_test_ok)
                ) { dialog, _ ->
                    dialog.dismiss()
                    navController.navigate(R.id.action_testFragment_to_resultsFragment)
                }
                .create()

            r.show()
        }
    }

    /**
     * Binds the external SensorService with BIND_AUTO_CREATE. When the binder arrives, the
     * callback takes the service, registers a receiver for the listed sensor actions, hands the
     * service mHandler and enables startBtn only if the service reports a connection. On
     * disconnect, the service reference and bound flag are cleared, the receiver is unregistered
     * and a toast is shown. Exceptions during setup and in the connect callback are printed and
     * otherwise ignored.
     */
    private fun initialiseBluetooth() {
        try {
            Log.d(TAG, "in initialiseBluetooth method")

            mHandler = SensorServiceMessageHandler(this)

            // Code to manage Service lifecycle.
            mConnection = object : ServiceConnection {
                override fun onServiceConnected(
                    className: ComponentName,
                    service: IBinder
                ) {
                    try {
                        Log.d(TAG, "in onServiceConnected")

                        mBoundService =
                            (service as SensorService.SensorBinder).getService()

                        if (mBoundService!!.isReading()) {
                            println("Disabling STOP button, because some process is currently reading from sensor service")
                        } else {
                            println("Disabling START button, not reading from sensor service")
                            // Start is disabled here when the service is not reading, but the
                            // later setEnabled(connected) overrides it with the connection state.
                            startBtn.setEnabled(false)
                        }

                        if (mBoundService!!.isReading()) {
                            Log.d(TAG, "reading")
                        }

                        // The receiver only logs the action of each broadcast it receives.
                        sensorServiceReceiver = object : BroadcastReceiver() {
                            override fun onReceive(context: Context, intent: Intent) {
                                Log.d(TAG, "Sensor service broadcast received: " + intent.action)
                            }
                        }
                        // context!! throws if the fragment has been detached when the callback
                        // arrives; the surrounding try catches it.
                        context!!.registerReceiver(
                            sensorServiceReceiver,
                            SensorService.newFilter(
                                SensorService.SHIMMER_CONNECTION_ERROR,
                                SensorService.SHIMMERS_SENSOR_NUMBER_ERROR,
                                SensorService.SHIMMER_DATA_ERROR,
                                SensorService.FRE_RESULT_IS_NAN,

                                SensorService.ACTION_ALTERNATIVE_REQUEST,
                                SensorService.ACTION_CONNECTED,
                                SensorService.ACTION_CONNECTING,
                                SensorConnection.ACTION_CONNECTED
                            )
                        )


                        mBoundService!!.setHandler(mHandler)

                        val connecting =
                            mBoundService!!.isConnecting()
                        val connected = mBoundService!!.isConnected()

                        startBtn.setEnabled(connected)

                        if (connecting) {
                            println("in broadcast receiver function, if connecting, show dialog connecting")
                        }
                        else {
                            println("in broadcast receiver function, onservice connected function, service is not in connecting mode")
                        }
                    } catch (e: Exception) {
                        println(e)
                    }
                }

                override fun onServiceDisconnected(className: ComponentName) {
                    mBoundService = null
                    isServiceBound = false

                    context!!.unregisterReceiver(sensorServiceReceiver)
                    Toast.makeText(
                        context,
                        getString(R.string.str_bluetooth_receiver_disconnected),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            val gattServiceIntent = Intent(context, SensorService::class.java)
            // bindService returns whether the bind request was accepted;
            // disconnectServiceReceivers later uses this result to decide whether to unbind.
            isServiceBound = requireActivity().bindService(
                gattServiceIntent,
                mConnection!!,
                Context.BIND_AUTO_CREATE
            )
        } catch (e: Exception) {
            println(e)
        }
    }

    /**
     * Binds to the on-board sensor service.
     */
    fun initialiseOnBoardSensor() {

        Log.i(TAG, "initialiseOnBoardSensor")

        // The binding from an earlier start or resume stays until onDestroy.
        if (mOnBoardSensorServiceConnection != null) return

        //Connection object used to communicate with the OnBoardSensorService
        mOnBoardSensorServiceConnection = object : ServiceConnection {
            // The service reference arrives asynchronously; until then mOnBoardSensorService is
            // null, and the test start and stop code that dereferences it throws.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                mOnBoardSensorService =
                    (service as com.talvara.balance.sensor.OnBoardSensorService.OnBoardSensorBinder).getService()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                mOnBoardSensorService = null
            }
        }

        //Creates an intent to start the service
        val mIntent = Intent(context, OnBoardSensorService::class.java)

        // BIND_AUTO_CREATE will create the service if it is not currently running
        val bound = requireContext().bindService(mIntent, mOnBoardSensorServiceConnection!!, Context.BIND_AUTO_CREATE)

        // If binding to the OnBoardSensorService fails
        if (!bound) {
            // The exception propagates out of onStart or onResume, since neither caller catches
            // it.
            val e = RuntimeException("Couldn't bind to service")
            Log.e(TAG, "Can't bind to sensor service", e)
            throw e
        }
    }

    /**
     * Clears every channel's buffered bytes first, so getExternalSensorData and
     * writeExternalSensorData later see only this test's stream. It then marks the service as
     * reading with a fresh start time and sends start to every channel, connected or not.
     */
    fun serviceStartReading() {

        for (j in 0..SensorService.mDataChannels.size - 1) {
            SensorService.mDataChannels[j].dataStream.reset()
        }

        mBoundService!!.setReading(true)
        mBoundService!!.setFresh(false)
        mBoundService!!.setStartTime(System.currentTimeMillis()) //Start Logging
        mBoundService!!.setTime(0)

        for (i in 0..SensorService.mDataChannels.size - 1)
            SensorService.mDataChannels[i].sendStart()

    }
    /**
     * Sends stop only to channels that are still connected, removes pending handler messages with
     * code 2 and clears the reading flag; a null service is logged rather than dereferenced.
     */
    private fun serviceStopReading() {

        for (i in 0..SensorService.mDataChannels.size - 1) {
            if (SensorService.mDataChannels[i].isConnected()) {
                SensorService.mDataChannels[i].sendStop()
            }
        }
        mHandler!!.removeMessages(2)

        if(mBoundService!=null) {
            mBoundService!!.setReading(false)
        }else{
            Log.e(TAG, "Error: mBoundService was null in serviceStopReading function")
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, for example one already removed by onServiceDisconnected. The exception is
     * caught and logged, and the unbind below is then not reached in that call.
     */
    private fun disconnectServiceReceivers() {
        try {
            if (sensorServiceReceiver != null) {
                requireContext().unregisterReceiver(sensorServiceReceiver)
            }
            if (isServiceBound) {
                requireActivity().unbindService(mConnection!!)
                isServiceBound = false
                Log.i(TAG, "Unbound from SensorConnection successfully")
            }
        } catch (e: java.lang.IllegalArgumentException) {
            Log.e(TAG, "Exception in unregistering from receiver - IllegalArgumentException")
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "Exception in unregistering from receiver")
        }
    }

    /**
     * Returns the bound external service, or null before it connects and after it disconnects.
     */
    fun getBoundService(): SensorService? {
        return mBoundService
    }

    /** Navigation Drawer (Burger Menu) Methods START ************************************************/

    /**
     * Sets up the Navigation Drawer, including all buttons/listeners and custom navigation icons.
     */
    private fun setUpNavDrawer(){

        //Nav Drawer Layout and Menu
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)

        navDrawer = requireView().findViewById(R.id.id_nav_view)

        // Update the name of the currentUser to the navigation drawer header
        if (Constants.ENTERUSERID) {
            // The header shows the participant ID only when entered user IDs are enabled.
            val headerView = navDrawer!!.getHeaderView(0)
            val tvCurrentUser = headerView.findViewById<TextView>(R.id.tvCurrentUser)
            tvCurrentUser.text = datapasser!!.getParticipantID()
        }

        // Uncheck All Menu Items
        Utils.unCheckAllMenuItems(navDrawer!!.menu)

        // Nav Drawer item actions
        navDrawer!!.setNavigationItemSelectedListener { item: MenuItem ->
            performMenuAction(item)
            true
        }

        // openMenuBtn and navHomeBtn are assigned here; showActiveTestScreen and
        // showInactiveTestScreen disable and re-enable them.
        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)

        // Open Menu button action
        openMenuBtn!!.setOnClickListener{
            // Menu items are unchecked before the drawer opens, so no entry appears selected from
            // an earlier visit.
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }

        // Go To Home button action
        navHomeBtn!!.setOnClickListener{
            navController.navigate(R.id.action_testFragment_to_homeFragment)
        }

        // Initialise buttons that should show for all nav drawer headers
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
    }

    /**
     * Controller for Nav Drawer item actions/clicks.
     *
     * @param item MenuItem clicked
     */
    private fun performMenuAction(item: MenuItem) {

        // Maps each drawer entry to a navigation action or a local task. The balance and FTSS
        // entries require a participant from datapasser; with one they navigate, set the
        // assessment type and close the drawer, and without one they close the drawer and show a
        // toast. Item IDs not listed here do nothing.
        when (item.itemId) {
            // Add New User button clicked
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_testFragment_to_enterUserFragment)
            }

            // Balance Test button clicked
            R.id.balance_module -> {

                // Only navigate to balance test layout if user is present
                if(datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_testFragment_to_balanceTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }

            // FTSS Test button clicked
            R.id.ftss_module -> {
                if(datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_testFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                }
                else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }

            // Home button clicked
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_testFragment_to_homeFragment)
            }

            // Test Options button clicked
            R.id.test_options -> {
                navController.navigate(R.id.action_testFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            // Add Sensor button clicked
            R.id.add_sensor -> {
                navController.navigate(R.id.action_testFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            //Notification Frequency button clicked
            R.id.notification_frequency -> {
                navController.navigate(R.id.action_testFragment_to_notificationOptionsDialogFragment)
                        navDrawerLayout!!.closeDrawers()
            }

            // About button clicked
            R.id.nav_about -> {
                //Inform users about software manufacturer
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }

            // Your Details button clicked
            R.id.nav_user_info -> {
                navController.navigate(R.id.action_testFragment_to_demographicsFragment)
            }

            // Export Excel button clicked
            R.id.export_excel -> {
                val exportfoldername = Constants.EXPORTFOLDER
                var direct = File(exportfoldername)

                if(!direct.exists()) {
                    direct.mkdirs()
                }

                // If the folder still does not exist after mkdirs, a warning toast is shown, but
                // ExcelCreator.createReport is still called with that folder.
                if (!direct.exists())
                    Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
                ExcelCreator.createReport(context, exportfoldername)
                navDrawerLayout!!.closeDrawers()
            }

            // Privacy Policy button clicked
            R.id.nav_privacy_policy -> {

                // The policy opens in whichever app handles ACTION_VIEW for that URI;
                // startActivity throws ActivityNotFoundException when no such app is installed.
                val openBrowserIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(Constants.privacyPolicyURL)
                }
                startActivity(openBrowserIntent)
            }
        }
    }

    private fun testCompatibility(): Boolean {

        return true

    }

    data class SensorDataAccel(val accelX: Float, val accelY: Float, val accelZ: Float, val timeStamp: Long)

    data class SensorDataGyro(val gyroX: Float, val gyroY: Float, val gyroZ: Float, val timeStamp: Long)

    data class polynomialMatrix(val coef1: Double, val coef2: Double, val coef3: Double, val startTimestamp: Double, val endTimestamp: Double)

    //Countdown timer that fills the cancel progress bar while the cancel button is held
    private inner class CancelTestCountDownTimer: CountDownTimer(Constants.MAX_TIME_TILL_CANCELLATION, Constants.TIMERINTERVAL)
    {

        override fun onTick(millisUntilFinished: Long) {
            // Progress is halfSecondCount*100/3 in integer arithmetic, read before the increment,
            // so successive ticks show 0, 33, 66 and 100; later ticks go past 100, which
            // ProgressBar clamps to its maximum.
            cancelTestProgressBar!!.setProgress((halfSecondCount*100)/3)
            halfSecondCount=halfSecondCount+1
        }

        /**
         * A hold lasting the full Constants.MAX_TIME_TILL_CANCELLATION opens the confirmation
         * dialog; the test itself stops only when Yes is pressed.
         */
        override fun onFinish() {
            cancelTest()
        }

    }

    //Countdown timer that moves the instruction pages along with the audio
    private inner class InstructionsAudioCountDownTimer(time_ms:Long):CountDownTimer(time_ms, 1000)
    {

        override fun onTick(millisUntilFinished: Long) {

            instructionsAudioElapsed+=1000
            // Elapsed and remaining are in ms, like the track length, and the resume branch of the
            // play/pause button reads the remaining time.
            instructionsAudioRemaining = (instructionsAudioLength!!-instructionsAudioElapsed)

            // The step end times count the seconds remaining in the track, in descending order,
            // as in the resume branch. More than the first entry selects page 0. Each later band
            // runs up to one entry and above the next. The last entry or less selects page 7.
            val remainingSeconds = instructionsAudioRemaining!!/1000
            // Example with a 53000 ms length: after 5 ticks the remaining time is 48 seconds,
            // which is not above 48, so page 1 is selected; after 23 ticks it is 30 seconds, which
            // selects page 3.
            if(remainingSeconds > instructionStepsAudioEndTimes[0]){
                //Updates highlighted step button to correspond with selected index
                instructionsImageViewPager!!.setCurrentItem(0)

                //calls listener that forces re-highlight of valid selected step button
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }

            else if (remainingSeconds > instructionStepsAudioEndTimes[1] && remainingSeconds <= instructionStepsAudioEndTimes[0]){
                 instructionsImageViewPager!!.setCurrentItem(1)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())

                }
            else if (remainingSeconds > instructionStepsAudioEndTimes[2] && remainingSeconds <= instructionStepsAudioEndTimes[1]){

                 instructionsImageViewPager!!.setCurrentItem(2)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[3] && remainingSeconds <= instructionStepsAudioEndTimes[2]){
                 instructionsImageViewPager!!.setCurrentItem(3)
            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[4] && remainingSeconds <= instructionStepsAudioEndTimes[3]) {
                 instructionsImageViewPager!!.setCurrentItem(4)
            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[5] && remainingSeconds <= instructionStepsAudioEndTimes[4]) {
                 instructionsImageViewPager!!.setCurrentItem(5)
            instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[6] && remainingSeconds <= instructionStepsAudioEndTimes[5]) {
                instructionsImageViewPager!!.setCurrentItem(6)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else {
                // By this point every earlier band has failed, so this check always holds;
                // remaining times of 7 seconds or less, including negative ones, land on page 7.
                if (remainingSeconds <= instructionStepsAudioEndTimes[6]){
                     instructionsImageViewPager!!.setCurrentItem(7)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
                }
            }
        }

        /**
         * When the countdown ends the player is released and marked as released; the resume branch
         * of the play/pause button recreates it before the next playback.
         */
        override fun onFinish() {
            PlayAudioInstructions.release()
            PlayAudioInstructions.isReleased = true
        }

    }

    //Countdown timer that moves the instruction pages along with the resumed audio
    private inner class InstructionsAudioResumeCountDownTimer(time_ms:Long):CountDownTimer(time_ms, 1000)
    {

        /**
         * Created by the play/pause button with only the remaining milliseconds, so it ends at the
         * same point in the track as the first timer would have.
         */
        override fun onTick(millisUntilFinished: Long) {

            instructionsAudioElapsed+=1000.0
            instructionsAudioRemaining = (instructionsAudioLength!!-instructionsAudioElapsed)

            // This uses the same remaining-seconds banding as InstructionsAudioCountDownTimer. The
            // elapsed count carries on from the paused value because it is not reset when playback
            // resumes.
            val remainingSeconds = instructionsAudioRemaining!!/1000
            if(remainingSeconds > instructionStepsAudioEndTimes[0]){
                instructionsImageViewPager!!.setCurrentItem(0)

                //calls listener that forces re-highlight of valid selected step button
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }

            else if (remainingSeconds > instructionStepsAudioEndTimes[1] && remainingSeconds <= instructionStepsAudioEndTimes[0]){
                instructionsImageViewPager!!.setCurrentItem(1)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[2] && remainingSeconds <= instructionStepsAudioEndTimes[1]){

                instructionsImageViewPager!!.setCurrentItem(2)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[3] && remainingSeconds <= instructionStepsAudioEndTimes[2]){
                instructionsImageViewPager!!.setCurrentItem(3)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[4] && remainingSeconds <= instructionStepsAudioEndTimes[3]) {
                instructionsImageViewPager!!.setCurrentItem(4)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[5] && remainingSeconds <= instructionStepsAudioEndTimes[4]) {
                instructionsImageViewPager!!.setCurrentItem(5)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else if (remainingSeconds > instructionStepsAudioEndTimes[6] && remainingSeconds <= instructionStepsAudioEndTimes[5]) {
                instructionsImageViewPager!!.setCurrentItem(6)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            else {
                if (remainingSeconds <= instructionStepsAudioEndTimes[6]){
                instructionsImageViewPager!!.setCurrentItem(7)
                instructionsViewPagerListener!!.onPageSelected(instructionsImageViewPager!!.getCurrentItem())
            }
            }



        }

        /**
         * Performs the same release as the first timer's onFinish, so a paused and resumed track
         * is also released when it ends.
         */
        override fun onFinish() {
            PlayAudioInstructions.release()
            PlayAudioInstructions.isReleased = true
        }

    }

}
