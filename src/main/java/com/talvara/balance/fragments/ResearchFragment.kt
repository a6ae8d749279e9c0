/*
 * Shows the sensors chosen for a research session, records from them and from the phone, and saves
 * the results to files. The host activity is reached through three interfaces that onAttach casts
 * from it. Each onResume rebuilds the sensor list, wires the drawer and buttons, and binds a
 * SensorService and an OnBoardSensorService. Start resets and starts every data channel and the
 * phone service. Stop halts them and opens a details dialog. Accepting that dialog stores the
 * participant details through researchinterface and calls saveTest, which writes one file per
 * matched sensor plus one phone file. onPause unregisters the receiver and unbinds SensorService,
 * while the on-board binding stays until onDestroy.
 */
package com.talvara.balance.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.interfaces.IResearchInterface
import com.talvara.balance.interfaces.ISensorInterface
import com.talvara.balance.sensor.ChosenSensor
import com.talvara.balance.sensor.OnBoardSensorService
import com.talvara.balance.sensor.ResearchSensorServiceMessageHandler
import com.talvara.balance.sensor.SensorConnection
import com.talvara.balance.sensor.SensorService
import com.talvara.balance.sensor.ShimmerData
import com.talvara.balance.utils.SensorsChosenRecyclerAdapter
import com.talvara.balance.utils.Utils

import java.io.File
import java.io.IOException
import java.util.Date

import kotlin.jvm.internal.Ref

/**
 * The host activity must implement ISensorInterface, IResearchInterface and IDataPasser, or the
 * casts in onAttach throw ClassCastException. The fragment is its own dialog dismiss listener, and
 * onDismiss only shows a toast.
 */
class ResearchFragment : Fragment(), DialogInterface.OnDismissListener {
    val TAG: String = "Balance: ResearchFragment"

    var isGoodSensorConnection = true

    private var sensorListView: RecyclerView? = null
    /**
     * Replaced on every resume with the activity's list. Its order fixes the index used by
     * chosenSensorsInfo, by the list adapter's click positions and by the result slots in
     * saveTest.
     */
    var chosenSensors: ArrayList<BluetoothDevice?> = ArrayList()
    /**
     * Cleared and rebuilt on every resume, one entry per chosen sensor in the same order. Any
     * locations picked earlier go back to "Unknown" each time the fragment resumes.
     */
    var chosenSensorsInfo: ArrayList<ChosenSensor> = ArrayList()

    /**
     * Starts as "" rather than null, so the isEmpty checks in the dialog listeners can read it
     * before any text is entered. This class never assigns it beyond this initial value.
     */
    var heightEnteredByUser: String? = ""
    var weightEnteredByUser: String? = ""

    /**
     * Created in initialiseBluetooth and handed to the bound service as its handler.
     * serviceStopReading clears its pending messages with what 2.
     */
    var mHandler: ResearchSensorServiceMessageHandler? = null
    var mOnBoardSensorHandler: Handler? = null
    /**
     * Null until the on-board binding completes, and null again after a disconnect. The start and
     * stop handlers dereference it with !!, so they need the binding to be live.
     */
    var mOnBoardSensorService: OnBoardSensorService? = null

    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. The start
     * and stop paths read its isReading, isFresh, startTime and time fields.
     */
    var mBoundService: SensorService? = null
    var mConnection: ServiceConnection? = null
    /**
     * Non-null only while an on-board binding exists. initialiseOnBoardSensor checks it to avoid
     * binding twice, and onDestroy unbinds it and then resets it to null.
     */
    var mOnBoardSensorServiceConnection: ServiceConnection? = null
    /**
     * Assigned in onViewCreated and used by performMenuAction, so a menu action before the view
     * exists would hit an uninitialised lateinit.
     */
    lateinit var navController: NavController
    var navDrawer: NavigationView? = null
    var navDrawerLayout: DrawerLayout? = null
    var openMenuBtn: Button? = null
    @JvmField
    var researchinterface: IResearchInterface? = null
    /**
     * Registered in onServiceConnected only while the fragment is added, and unregistered in
     * onPause or on a service disconnect.
     */
    var sensorServiceReceiver: BroadcastReceiver? = null
    private var sensorinterface: ISensorInterface? = null

    // Interface buttons
    var startStreamingBtn: Button? = null
    var stopStreamingBtn: Button? = null
    var testSensorsBtn: ConstraintLayout? = null
    var changeSensorsBtn: ConstraintLayout? = null

    /**
     * Rebuilt from scratch each time streaming stops. The field keeps the latest instance so its
     * button handlers can dismiss it.
     */
    var acceptRejectDialog: Dialog? = null
    var chooseDeviceLocationDialog: Dialog? = null

    /**
     * These three start as null. Together with height and weight, they must all be non-empty
     * before the reject path stores details or the gender listener enables accept.
     */
    var filenameEnteredByUser: String? = null
    var ageEnteredByUser: String? = null
    var genderSelectedByUser: String? = null
    /**
     * Holds the boolean returned by bindService. disconnectServiceReceivers unbinds only while it
     * is true.
     */
    private var isSensorServiceBound = false
    private var datapasser : IDataPasser? = null

    companion object {

        /**
         * Returns a new instance with no arguments; state comes from the host activity on attach
         * and resume.
         */
        fun newInstance(): Fragment = ResearchFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.research_mode_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Finds the controller of the navigation host that contains this view, so the fragment
        // must be shown inside a NavHost.
        navController = Navigation.findNavController(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is true when the user has denied the permission before without choosing not to be
        // asked again. In that case a custom explanation dialog is shown, and the request is made
        // only after OK is tapped.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null)

            // The dialog is created empty and given the inflated view afterwards. The button
            // listeners close over this same dialog so they can dismiss it.
            val dialog = AlertDialog.Builder(requireContext())
                .create()
            dialog.setView(view)

            view.findViewById<View>(R.id.id_btn_ok).setOnClickListener {
                // The request goes through the activity with request code 1, so the result arrives
                // in the activity's permission callback, not in this fragment.
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.id_btn_cancel).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        } else {
            // With no rationale to show, the permission is requested straight away unless it is
            // already granted.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Uses activity, which is set once super.onAttach has returned. A host that lacks any of
        // the three interfaces fails here, before any view exists.
        sensorinterface = activity as ISensorInterface
        researchinterface = activity as IResearchInterface
        datapasser = activity as IDataPasser
    }

    override fun onResume() {
        super.onResume()

        // All view lookups run here rather than in onCreateView, so they repeat on every resume,
        // together with the service binds below.
        sensorListView = requireView().findViewById(R.id.id_sensors_chosen_list)
        chosenSensors = sensorinterface!!.getChosenSensors()
        chosenSensorsInfo.clear()
        if (chosenSensors.size > 0) {
            var i = 0
            val size = chosenSensors.size
            while (i < size) {
                // The short id is the text after the last hyphen in the device name, or "ID" when
                // there is no hyphen. For example, "Shimmer-5A1F" gives "5A1F". Location and tag
                // start as "Unknown" and "U" until the user picks one.
                chosenSensorsInfo.add(
                    ChosenSensor(
                        chosenSensors[i]!!,
                        chosenSensors[i]!!.name
                            .substringAfterLast("-", "ID"),
                        "Unknown",
                        "U"
                    )
                )
                i++
            }
        }

        sensorListView!!.layoutManager = LinearLayoutManager(sensorListView!!.context)
        // A tapped row opens a location picker for that position. The position indexes
        // chosenSensorsInfo, which lines up with the chosenSensors list given to the adapter.
        val listener: SensorsChosenRecyclerAdapter.RecyclerViewClickListener =
            object : SensorsChosenRecyclerAdapter.RecyclerViewClickListener {
                override val activity: Context?
                    get() = requireActivity()

                override fun recyclerViewListClicked(v: View, position: Int) {
                    chooseDeviceLocationDialog = Dialog(this@ResearchFragment.context!!)
                    chooseDeviceLocationDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    chooseDeviceLocationDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
                    chooseDeviceLocationDialog!!.window!!.setBackgroundDrawable(
                        ColorDrawable(Color.TRANSPARENT)
                    )

                    // The dialog takes 95% of the display width and 80% of the height. For
                    // example, a 1080 by 2340 display gives a 1026 by 1872 dialog window.
                    val display: Display = chooseDeviceLocationDialog!!.window!!.windowManager.defaultDisplay
                    val size = Point()

                    display.getSize(size)

                    val width: Int = size.x
                    val height: Int = size.y

                    chooseDeviceLocationDialog!!.window!!.setLayout(
                        (width * 0.95).toInt(),
                        (height * 0.8).toInt()
                    )

                    chooseDeviceLocationDialog!!.window!!.setGravity(Gravity.CENTER)
                    // Outside taps and the back key cannot close the dialog. Only Done or the
                    // cancel text dismiss it.
                    chooseDeviceLocationDialog!!.setCanceledOnTouchOutside(false)
                    chooseDeviceLocationDialog!!.setCancelable(false)
                    chooseDeviceLocationDialog!!.setContentView(R.layout.pick_device_location_dialog)

                    val doneBtnDeviceLocationDialog: Button =
                        chooseDeviceLocationDialog!!.findViewById(
                            R.id.id_done_button
                        )
                    val cancelTextDeviceLocationDialog: TextView =
                        chooseDeviceLocationDialog!!.findViewById(
                            R.id.id_cancel_device_location_dialog
                        )
                    val deviceLocationSpinner: Spinner =
                        chooseDeviceLocationDialog!!.findViewById(
                            R.id.id_device_location_spinner
                        )
                    // Names and tags are parallel resource arrays read at the same index, so they
                    // must keep the same length and order.
                    val locations: Array<String> = resources.getStringArray(R.array.device_locations)
                    val locationTags: Array<String> = resources.getStringArray(R.array.device_location_tags)
                    val locationAdapter =
                        DeviceLocationAdapter(
                            deviceLocationSpinner,
                            locations,
                            activity!!
                        )
                    locationAdapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item)

                    deviceLocationSpinner.adapter = locationAdapter
                    // Preselects the sensor's current location. When it is not in the list, as
                    // with "Unknown" unless the array contains it, getSpinnerIndex falls back to
                    // the first entry.
                    deviceLocationSpinner.setSelection(getSpinnerIndex(deviceLocationSpinner, chosenSensorsInfo[position].location))

                    doneBtnDeviceLocationDialog.setOnClickListener {
                        // One spinner position picks both the display name and its tag. Cancel
                        // leaves the entry unchanged.
                        val tempPos: Int =
                            deviceLocationSpinner.selectedItemPosition
                        chosenSensorsInfo[position].location =
                            locations[tempPos]
                        chosenSensorsInfo[position].locationTag =
                            locationTags[tempPos]

                        chooseDeviceLocationDialog!!.dismiss()
                    }

                    cancelTextDeviceLocationDialog.setOnClickListener {
                        chooseDeviceLocationDialog!!.dismiss()
                    }
                    chooseDeviceLocationDialog!!.show()
                }
            }

        // The adapter receives the device list, not chosenSensorsInfo, so location changes are
        // kept only in chosenSensorsInfo.
        sensorListView!!.adapter = SensorsChosenRecyclerAdapter(requireContext(), chosenSensors, listener)

        setUpNavDrawer()
        // Buttons are looked up before the bindings start, so the start and stop fields are set
        // when onServiceConnected later toggles them.
        initialiseButtons()
        initialiseBluetooth()
        initialiseOnBoardSensor()
    }

    override fun onPause() {
        super.onPause()
        // Undoes only the SensorService receiver and binding made in onResume. The on-board
        // service binding is kept until onDestroy.
        disconnectServiceReceivers()
    }

    private fun initialiseButtons() {
        changeSensorsBtn = requireView().findViewById(R.id.id_btn_change_selected_sensors)
        testSensorsBtn = requireView().findViewById(R.id.id_btn_test_sensors)
        startStreamingBtn = requireView().findViewById(R.id.id_start_streaming_btn)
        stopStreamingBtn = requireView().findViewById(R.id.id_stop_streaming_btn)


        // Each resume replaces these listeners on freshly looked-up views, so handlers are not
        // added twice.
        changeSensorsBtn!!.setOnClickListener { changeSensorsBtnClicked() }

        testSensorsBtn!!.setOnClickListener {
            testSensorsBtnClicked() }

        startStreamingBtn!!.setOnClickListener { startStreamingBtnClicked() }

        stopStreamingBtn!!.setOnClickListener { stopStreamingBtnClicked() }
    }

    private fun changeSensorsBtnClicked() {
        val dialog: DialogFragment = SensorDialogFragment.newInstance()
        // Uses the fragment's own fragmentManager property, which is null while detached. In that
        // case nothing is shown.
        val manager = fragmentManager
        if (manager != null) {
            dialog.show(manager, "Sensor Dialog")
        }
    }

    private fun testSensorsBtnClicked() {
    }

    /**
     * Both services must already be bound, because the !! dereferences throw otherwise. The
     * external channels are reset and started first, then the phone service gets its start time
     * and start command, and then the buttons swap.
     */
    private fun startStreamingBtnClicked() {
        serviceStartReading()
        mOnBoardSensorService!!.startTime = System.currentTimeMillis()
        mOnBoardSensorService!!.sendStart()
        transformStartToStopButton()
    }

    /**
     * The dialog opens after stopping, so the saved data covers exactly the span between the start
     * and stop taps.
     */
    private fun stopStreamingBtnClicked() {
        serviceStopReading()
        mOnBoardSensorService!!.sendStop()
        transformStopToStartButton()

        createAcceptRejectDialog()
    }

    private fun transformStartToStopButton() {
        //Transforms the START button into a STOP button
        try {
            // Runs only when START is showing, so repeated calls do nothing. After the slide-out
            // ends, START becomes INVISIBLE, which keeps its layout space, and STOP slides in. Any
            // exception, such as an unset button, is logged instead of thrown.
            if (startStreamingBtn!!.visibility == View.VISIBLE) {
                val startOut = AnimationUtils.loadAnimation(
                    getActivity(),
                    R.anim.btn_slide_out_from_bottom
                )
                startStreamingBtn!!.startAnimation(startOut)
                startOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        startStreamingBtn!!.visibility = View.INVISIBLE
                        stopStreamingBtn!!.visibility = View.VISIBLE
                        val stopIn = AnimationUtils.loadAnimation(
                            getActivity(),
                            R.anim.btn_slide_in_from_bottom
                        )
                        stopStreamingBtn!!.startAnimation(stopIn)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e))
        }
    }

    private fun transformStopToStartButton() {
        //Transforms the STOP button into a START button
        try {
            // Mirror of the start-to-stop swap. It acts only when STOP is visible, and START
            // slides in once STOP has slid out.
            if (stopStreamingBtn!!.visibility == View.VISIBLE) {
                val stopOut = AnimationUtils.loadAnimation(
                    getActivity(),
                    R.anim.btn_slide_out_from_bottom
                )
                stopStreamingBtn!!.startAnimation(stopOut)
                stopOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        stopStreamingBtn!!.visibility = View.INVISIBLE
                        startStreamingBtn!!.visibility = View.VISIBLE
                        val startIn = AnimationUtils.loadAnimation(
                            getActivity(),
                            R.anim.btn_slide_in_from_bottom
                        )
                        startStreamingBtn!!.startAnimation(startIn)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e))
        }
    }

    private fun serviceStartReading() {
        // mDataChannels is reached through the SensorService class, so the fragment and the
        // service share it. Each stream is emptied so a recording holds only data from this run.
        // With no channels, the range 0..-1 is empty and nothing runs.
        for (i in 0..SensorService.mDataChannels.size - 1)
            SensorService.mDataChannels[i].dataStream.reset()

        // The service flags are set between the reset and the per-channel start commands, and the
        // elapsed time restarts at zero.
        mBoundService!!.isReading = true
        mBoundService!!.isFresh = false
        mBoundService!!.startTime = System.currentTimeMillis()
        mBoundService!!.time = 0

        for (i in 0..SensorService.mDataChannels.size - 1)
            SensorService.mDataChannels[i].sendStart()
    }

    private fun serviceStopReading() {
        for (i in 0..SensorService.mDataChannels.size - 1) {
            // Stop is sent only to channels that report a connection, while start was sent to
            // every channel.
            if (SensorService.mDataChannels[i].isConnected)
                SensorService.mDataChannels[i].sendStop()
        }
        // Drops any queued messages with what 2 so they are not handled after streaming stops. The
        // reading flag is cleared only when the service is still bound; otherwise the error is
        // logged.
        mHandler!!.removeMessages(2)
        if (mBoundService != null)
            mBoundService!!.isReading = false
        else
            Log.e(TAG, "Error: mBoundService was null in serviceStopReading function")
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Only reports the dismissal with a toast. This listener is not attached to the dialogs
        // built in this class.
        Utils.toastMessage(context, "Dialog Dismissed")
    }

    private fun createAcceptRejectDialog()
    {
        // A new dialog is built on each stop. Accept starts enabled only when the activity already
        // holds participant details, and later user input re-evaluates it.
        acceptRejectDialog = Dialog(requireContext())
        acceptRejectDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        acceptRejectDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        acceptRejectDialog!!.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val display: Display = acceptRejectDialog!!.window!!.windowManager.defaultDisplay
        val size = Point()

        display.getSize(size)

        val width: Int = size.x
        val height: Int = size.y

        acceptRejectDialog!!.window!!.setLayout(
            (width * 0.95).toInt(),
            (height * 0.8).toInt()
        )

        acceptRejectDialog!!.window!!.setGravity(Gravity.CENTER)
        acceptRejectDialog!!.setCanceledOnTouchOutside(false)
        acceptRejectDialog!!.setCancelable(false)
        acceptRejectDialog!!.setContentView(R.layout.accept_reject_dialog)

        val acceptBtnAcceptRejectDialog: Button = acceptRejectDialog!!.findViewById(
            R.id.acceptBtn
        )

        acceptBtnAcceptRejectDialog.isEnabled = researchinterface!!.isInitialised()

        val rejectBtnAcceptRejectDialog: Button = acceptRejectDialog!!.findViewById(
            R.id.rejectBtn
        )

        val cancelTxtAcceptRejectDialog: TextView = acceptRejectDialog!!.findViewById(
            R.id.cancelTxt
        )

        val filenameEditTextField: EditText = acceptRejectDialog!!.findViewById(R.id.id_filename_edittext)
        val ageEditTextField: EditText = acceptRejectDialog!!.findViewById(R.id.id_age_edittext)

        val genderSwitch: RadioGroup = acceptRejectDialog!!.findViewById(R.id.id_gender_switch)
        val genderMaleRadioBtn: RadioButton = acceptRejectDialog!!.findViewById(R.id.genderMale)
        val genderFemaleRadioBtn: RadioButton = acceptRejectDialog!!.findViewById(R.id.genderFemale)

        val heightTV: TextView = acceptRejectDialog!!.findViewById(R.id.id_text_height)
        val weightTV: TextView = acceptRejectDialog!!.findViewById(R.id.id_text_weight)
        val heightCmEditText: EditText = acceptRejectDialog!!.findViewById(R.id.id_height_edittext_cm)
        val heightFtEditText: EditText = acceptRejectDialog!!.findViewById(R.id.id_height_edittext_ft)
        val heightInEditText: EditText = acceptRejectDialog!!.findViewById(R.id.id_height_edittext_in)
        val weightEditText: EditText = acceptRejectDialog!!.findViewById(R.id.id_weight_edittext)
        val heightUnitsSpinner: Spinner = acceptRejectDialog!!.findViewById(R.id.id_height_unit_spinner)
        // Ref.IntRef is a mutable box. Passing it to the listener objects lets them and the local
        // closures read and change the same int.
        val selectedHeightUnit = Ref.IntRef()
        val weightUnitsSpinner: Spinner = acceptRejectDialog!!.findViewById(R.id.id_weight_unit_spinner)
        val selectedWeightUnit = Ref.IntRef()

        // Shared with the unit listeners and the text watcher, which update them
        val heightUnitUsed = Ref.IntRef()
        // These start from the units the activity stored, so the prefill below and the store calls
        // use the previous choice until a listener changes it.
        heightUnitUsed.element = researchinterface!!.getHeightUnit()
        val weightUnitUsed = Ref.IntRef()
        weightUnitUsed.element = researchinterface!!.getWeightUnit()

        val inputMethodManager: InputMethodManager = requireActivity().getSystemService(
            Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val layout = acceptRejectDialog!!.findViewById<ConstraintLayout>(R.id.id_constraint_accept_reject)
        // Hides the keyboard when the dialog is built and again whenever the empty background is
        // tapped.
        inputMethodManager.hideSoftInputFromWindow(layout.windowToken, 0)
        layout.setOnClickListener {
            inputMethodManager.hideSoftInputFromWindow(layout.windowToken, 0)
        }


        // Stores the lowercase label of the checked button. Accept is enabled only when a button
        // is checked, meaning the id is not -1, and height, weight, age and filename are all
        // non-empty.
        genderSwitch.setOnCheckedChangeListener { radioGroup, i ->
            genderSelectedByUser = radioGroup
                .findViewById<RadioButton>(i).text.toString().toLowerCase()
            closeKeyboard(radioGroup)

            val buttonSelected = Integer.valueOf(genderSwitch.getCheckedRadioButtonId()).equals(-1)
            acceptBtnAcceptRejectDialog.isEnabled = !(buttonSelected ||
                    heightEnteredByUser!!.isEmpty() || weightEnteredByUser!!.isEmpty() ||
                    ageEnteredByUser!!.isEmpty() ||
                    filenameEnteredByUser!!.isEmpty())
        }

        val heightUnits = resources.getStringArray(R.array.heightunits)
        val weightUnits = resources.getStringArray(R.array.weightunits)
        val heightUnitsAdapter = HeightUnitsAdapter(heightUnitsSpinner, heightUnits, requireActivity())
        heightUnitsAdapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item)
        heightUnitsSpinner.adapter = heightUnitsAdapter
        // The height listener gets the three height fields, the label, the fragment and both unit
        // boxes, so it can change which inputs apply and the unit that gets stored.
        heightUnitsSpinner.onItemSelectedListener = HeightUnitSelectedListener (
            heightTV, this, heightUnitUsed, heightFtEditText, heightInEditText,
            heightCmEditText, selectedHeightUnit
        )

        val weightUnitsAdapter = WeightUnitsAdapter(weightUnitsSpinner, weightUnits, requireActivity())
        weightUnitsAdapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item)
        weightUnitsSpinner.adapter = weightUnitsAdapter
        weightUnitsSpinner.onItemSelectedListener = WeightUnitSelectedListener (
            weightTV, this, weightUnitUsed, selectedWeightUnit, weightEditText
        )

        // With every field filled, reject still stores the details and marks them initialised, but
        // it writes no files. The channel streams keep their data until the next start resets
        // them. The dialog closes either way.
        rejectBtnAcceptRejectDialog.setOnClickListener {
            val buttonSelected = Integer.valueOf(genderSwitch.getCheckedRadioButtonId()).equals(-1)
            if (!(buttonSelected || heightEnteredByUser!!.isEmpty()
                        || weightEnteredByUser!!.isEmpty() || ageEnteredByUser!!.isEmpty()
                        || filenameEnteredByUser!!.isEmpty())) {
                researchinterface!!.setInitialised(true)
                researchinterface!!.setFilename(filenameEnteredByUser!!)
                researchinterface!!.setAge(Integer.parseInt(ageEnteredByUser!!))
                researchinterface!!.setGender(genderSelectedByUser!!)
                researchinterface!!.setHeight(heightEnteredByUser!!.toFloat())
                researchinterface!!.setHeightUnit(heightUnitUsed.element)
                researchinterface!!.setWeight(weightEnteredByUser!!.toFloat())
                researchinterface!!.setWeightUnit(weightUnitUsed.element)
            }
            acceptRejectDialog!!.dismiss()
        }

        acceptBtnAcceptRejectDialog.setOnClickListener{
            // Stores the details and then writes the files. The age and measurement strings are
            // parsed here, so they must hold valid numbers when accept is enabled.
            researchinterface!!.setInitialised(true)
            researchinterface!!.setFilename(filenameEnteredByUser!!)
            researchinterface!!.setAge(Integer.parseInt(ageEnteredByUser!!))
            researchinterface!!.setGender(genderSelectedByUser!!)

            researchinterface!!.setHeightUnit(heightUnitUsed.element)
            researchinterface!!.setHeight(heightEnteredByUser!!.toFloat())

            researchinterface!!.setWeightUnit(weightUnitUsed.element)
            researchinterface!!.setWeight(weightEnteredByUser!!.toFloat())

            // saveTest writes the files before the dialog closes, and its success or failure
            // message is shown as a toast.
            val saveTestMessage = saveTest()
            Utils.toastMessage(context, saveTestMessage)
            acceptRejectDialog!!.dismiss()
        }

        cancelTxtAcceptRejectDialog.setOnClickListener{
            acceptRejectDialog!!.dismiss()
        }

        // One watcher serves all six text fields, and the same accept button and gender group the
        // listeners above use.
        val onEnterWatcher: AcceptRejectTextWatcher = AcceptRejectTextWatcher (
            heightUnitUsed, this, filenameEditTextField, ageEditTextField, heightCmEditText,
            weightEditText, acceptBtnAcceptRejectDialog, genderSwitch, heightFtEditText,
            heightInEditText
        )
        filenameEditTextField.addTextChangedListener(onEnterWatcher)
        ageEditTextField.addTextChangedListener(onEnterWatcher)
        heightCmEditText.addTextChangedListener(onEnterWatcher)
        heightFtEditText.addTextChangedListener(onEnterWatcher)
        heightInEditText.addTextChangedListener(onEnterWatcher)
        weightEditText.addTextChangedListener(onEnterWatcher)

        // This prefill runs after the watcher is attached, so each setText fires the watcher and
        // it re-evaluates the accept button.
        if (researchinterface!!.isInitialised()) {
            filenameEditTextField.setText(
                researchinterface!!.getFilename(),
                TextView.BufferType.EDITABLE
            )

            ageEditTextField.setText(
                researchinterface!!.getAge().toString(),
                TextView.BufferType.EDITABLE
            )

            // Only "male" or "female", in any case, checks a button. Any other stored gender
            // leaves both unchecked.
            if (researchinterface!!.getGender().toLowerCase() == "male")
                genderMaleRadioBtn.isChecked = true
            else if (researchinterface!!.getGender().toLowerCase() == "female")
                genderFemaleRadioBtn.isChecked = true
            // Unit 1 means cm, so the stored height is shown truncated to a whole number, for
            // example 172.9 as "172".
            if (researchinterface!!.getHeightUnit() == 1) {
                val i = getSpinnerIndex(heightUnitsSpinner, "cm")
                heightUnitsSpinner.setSelection(i)
                heightCmEditText.setText(
                    researchinterface!!.getHeight().toInt().toString(),
                    TextView.BufferType.EDITABLE
                )
            } else if (researchinterface!!.getHeightUnit() == 2) {
                // For unit 2, the stored height goes through Cm2FtIn. The first element is shown
                // truncated as feet and the second rounded as inches, so 5.0 and 9.6 show as "5"
                // and "10".
                val FtIn = Utils.Cm2FtIn(researchinterface!!.getHeight())

                val heightFtDouble = FtIn[0]
                val heightFt = heightFtDouble.toInt().toString()
                val heightInDouble = FtIn[1]
                val heightIn = Math.round(heightInDouble).toString()

                heightFtEditText.setText(heightFt, TextView.BufferType.EDITABLE)
                heightInEditText.setText(heightIn, TextView.BufferType.EDITABLE)

                val i = getSpinnerIndex(heightUnitsSpinner, "ft in")
                heightUnitsSpinner.setSelection(i)
            }

            // Unit 1 selects kg and unit 2 selects lbs. Both show the stored weight truncated to a
            // whole number, so only the spinner choice differs.
            if (researchinterface!!.getWeightUnit() == 1) {
                val i = getSpinnerIndex(weightUnitsSpinner, "kg")
                weightUnitsSpinner.setSelection(i)
                weightEditText.setText(
                    researchinterface!!.getWeight().toInt().toString(),
                    TextView.BufferType.EDITABLE
                )
            } else if (researchinterface!!.getWeightUnit() == 2) {
                val i = getSpinnerIndex(weightUnitsSpinner, "lbs")
                weightUnitsSpinner.setSelection(i)
                weightEditText.setText(
                    researchinterface!!.getWeight().toInt().toString(),
                    TextView.BufferType.EDITABLE
                )
            }
        }

        acceptRejectDialog!!.show()
    }

    /**
     * Uses the given view's window token, so it hides the keyboard for whichever window holds that
     * view.
     */
    private fun closeKeyboard(view: View) {
        val inputMethodManager: InputMethodManager = view.context
            .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Scans every item with equals and keeps the last match. It returns 0 when nothing matches or
     * the spinner is empty, so a missing value quietly selects the first item.
     */
    private fun getSpinnerIndex(spinner: Spinner, string: String): Int {
        val cmpt = spinner.count
        var rtn = 0
        for (i in 0 until cmpt) if (spinner.getItemAtPosition(i) == string) rtn = i
        return rtn
    }

    // Returns messages describing the success/failure of the operation
    private fun saveTest(): String {
        // Write all shimmer data to file
        // Booleans for each writing to file
        // Each sensor and the device
        val booleans = BooleanArray(chosenSensors.size + 1) { false }
        // One Date is shared by every file written in this save, so all their names come from the
        // same moment.
        val date = Date()
        val directory = File(Constants.EXTERNALDATALOCATION)
        for (i in 0 until chosenSensors.size) {
            val address: String = chosenSensors[i]!!.address
            for (j in 0 until SensorService.mDataChannels.size) {
                // Sensors are matched to channels by Bluetooth address. Only the first matching
                // channel is written, and a sensor with no match keeps its false flag.
                if (address == SensorService.mDataChannels[j].bluetoothAddress) {
                    val data = ArrayList<String>()
                    Utils.putByteArrayIntoArrayList(
                        SensorService.mDataChannels[j].dataStream.toByteArray(),
                        data
                    )
                    // Write file
                    val filename: String = Utils.getResearchFilename(filenameEnteredByUser, chosenSensorsInfo.get(i), date)
                    if (directory.exists()) {
                        println("Directory Exists")
                    }
                    // mkdirs returns false without failing when the directory already exists, so
                    // calling it on each pass is harmless.
                    directory.mkdirs()
                    val filenameAndDir = File(directory, filename)
                    ShimmerData.writeShimmerDataToFile(data, filenameAndDir)
                    booleans[i] = true
                    break
                }
            }
        }

        // Write phone data
        val filename: String = Utils.getResearchFilename(filenameEnteredByUser, date)
        if (directory.exists())
            println("Directory Exists")
        directory.mkdirs()
        val file = File(directory, filename)
        try {
            file.createNewFile()
        } catch (e: IOException) {
            Log.e(TAG, "Could not create phone data file: " + Log.getStackTraceString(e))
        }
        // canWrite is false when the file could not be created, and then the phone flag is set to
        // false.
        if (file.canWrite()) {
            val data = mOnBoardSensorService!!.onBoardSensorData
            // These are the lengths of the eight phone series. The longest one sets the row count,
            // and shorter series are padded with NaN, or with Long.MIN_VALUE for timestamps. For
            // example, 3 accelerometer samples and 5 gyroscope samples give 5 rows, and rows 4 and
            // 5 hold NaN accelerometer values.
            val time = intArrayOf(data.accelX.size, data.accelY.size, data.accelZ.size,
                data.accelTimestamp.size, data.gyroX.size, data.gyroY.size, data.gyroZ.size,
                data.gyroTimestamp.size)
            // The array always has eight elements, so maxOrNull cannot return null here.
            val maxTime = time.maxOrNull()!!
            file.createNewFile()

            var phoneWriteFailed = false
            var count = 0
            while (count < maxTime) {
                val accelX = if (count < data.accelX.size) data.accelX[count].toDouble() else Double.NaN
                val accelY = if (count < data.accelY.size) data.accelY[count].toDouble() else Double.NaN
                val accelZ = if (count < data.accelZ.size) data.accelZ[count].toDouble() else Double.NaN
                val accelT =
                    if (count < data.accelTimestamp.size) data.accelTimestamp[count].toLong() else Long.MIN_VALUE
                val gyroX = if (count < data.gyroX.size) data.gyroX[count].toDouble() else Double.NaN
                val gyroY = if (count < data.gyroY.size) data.gyroY[count].toDouble() else Double.NaN
                val gyroZ = if (count < data.gyroZ.size) data.gyroZ[count].toDouble() else Double.NaN
                val gyroT =
                    if (count < data.gyroTimestamp.size) data.gyroTimestamp[count].toLong() else Long.MIN_VALUE
                // Each row starts with a space and holds eight comma-separated values:
                // accelerometer x, y, z and timestamp, then gyroscope x, y, z and timestamp.
                val str = " $accelX,$accelY,$accelZ,$accelT,$gyroX,$gyroY,$gyroZ,$gyroT\n"
                try {
                    if (file.exists() && file.canWrite())
                        // appendText opens and closes the file for each row, and a failed row
                        // leaves later rows still being tried.
                        file.appendText(str)
                    else {
                        booleans[chosenSensors.size] = false
                        phoneWriteFailed = true
                    }
                } catch (e: Throwable) {
                    println(e)
                    phoneWriteFailed = true
                }
                // The phone flag is set after every row and stays false once any row has failed
                // to write. With zero rows it stays false unless set earlier.
                booleans[chosenSensors.size] = !phoneWriteFailed
                count++
            }
        } else
            booleans[chosenSensors.size] = false

        // Failed indices below the last become the sensor names from chosenSensorsInfo, and a
        // failed last index becomes "Phone sensor", joined with commas. For example, flags of
        // true, false and false give "The sensors <second name>, Phone sensor failed to save".
        return if (Utils.allTrue(booleans)) {
            "All sensor data written successfully"
        } else {
            // Give names to all failed sensors
            var failSensors = ""
            var firstAdded = false
            var k = 0
            while (k < booleans.size) {
                if (!booleans[k] && k != booleans.size - 1) {
                    if (firstAdded)
                        failSensors = failSensors + ", " + chosenSensorsInfo[k].name
                    else {
                        failSensors = chosenSensorsInfo[k].name
                        firstAdded = true
                    }
                } else if (!booleans[k] && k == booleans.size - 1) {
                    if (firstAdded)
                        failSensors = failSensors + ", Phone sensor"
                    else {
                        failSensors = "Phone sensor"
                        firstAdded = true
                    }
                }
                k++
            }
            "The sensors $failSensors failed to save"
        }
    }

    private fun setUpNavDrawer() {
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)

        // The header shows the participant id from the activity only when Constants.ENTERUSERID is
        // set.
        if(Constants.ENTERUSERID){
            navDrawer!!.getHeaderView(0).findViewById<TextView>(R.id.tvCurrentUser).text =
                datapasser!!.getParticipantID()
        }

        // Clears any checked menu item so that no entry looks selected, both here and each time
        // the menu button opens the drawer.
        Utils.unCheckAllMenuItems(navDrawer!!.menu)
        // Setup listeners for nav drawer
        navDrawer!!.setNavigationItemSelectedListener { menuItem: MenuItem ->
            performMenuAction(
                menuItem
            )
            // Returning true marks the selection as handled.
            true
        }
        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        openMenuBtn!!.setOnClickListener {
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
    }

    private fun performMenuAction(menuItem: MenuItem) {
        // Only the add-sensor action closes the drawer explicitly, and ids not listed here are
        // ignored.
        when (menuItem.itemId) {
            R.id.nav_home_screen -> navController.navigate(R.id.action_researchFragment_to_homeFragment)
            R.id.add_sensor -> {
                navController.navigate(R.id.action_researchFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.nav_user_info -> {
                navController.navigate(R.id.action_researchFragment_to_demographicsFragment)
            }
        }
    }

    @SuppressLint("HandlerLeak")
    fun initialiseBluetooth() {
        try {
            Log.i(TAG, "initialiseBluetooth")
            mHandler = ResearchSensorServiceMessageHandler(this)
            mConnection = object : ServiceConnection {
                override fun onServiceConnected(className: ComponentName, service: IBinder) {
                    try {
                        Log.d(TAG, "in onServiceConnected")

                        mBoundService = (service as SensorService.SensorBinder).getService()
                        // Shows STOP if the service is already reading and START otherwise. The
                        // enabled states set here are overwritten just below by the service's
                        // connection state.
                        if (mBoundService!!.isReading) {
                            println("Disabling STOP button,  because some process is currently reading from sensor service")
                            transformStartToStopButton()
                            stopStreamingBtn!!.isEnabled = false
                        } else {
                            println("Disabling START button, not reading from sensor service")
                            transformStopToStartButton()
                            stopStreamingBtn!!.isEnabled = false
                        }

                        if (mBoundService!!.isReading) {
                            Log.d(TAG, "reading")
                        }
                        // The receiver and handler are attached only while the fragment is added.
                        // The service's handler then points at this fragment's handler, which
                        // replaces any earlier one.
                        if (isAdded) {
                            sensorServiceReceiver = SensorServiceReceiver(this@ResearchFragment)
                            context!!.registerReceiver(
                                sensorServiceReceiver,
                                SensorService.newFilter(
                                    SensorService.SHIMMER_CONNECTION_ERROR,
                                    SensorService.SHIMMERS_SENSOR_NUMBER_ERROR,
                                    SensorService.TOO_MANY_SENSORS_ERROR,
                                    SensorService.NO_SENSORS_ERROR,
                                    SensorService.SHIMMER_DATA_ERROR,
                                    SensorService.FRE_RESULT_IS_NAN,
                                    SensorService.ACTION_ALTERNATIVE_REQUEST,
                                    SensorService.ACTION_CONNECTED,
                                    SensorService.ACTION_CONNECTING,
                                    SensorConnection.ACTION_CONNECTED
                                )
                            )

                            mBoundService!!.handler = mHandler
                        }

                        //start button  boolean values
                        val isServiceConnecting = mBoundService!!.isConnecting
                        val isServiceConnected = mBoundService!!.isConnected
                        // Both buttons end up enabled exactly when the service reports a
                        // connection.
                        startStreamingBtn!!.isEnabled = isServiceConnected
                        stopStreamingBtn!!.isEnabled = isServiceConnected

                        if (isServiceConnecting) {
                            println("in broadcase receiver function, if connecting, show dialog connecting")
                        } else {
                            println("in broadcase receiver function, onservice connected function, service is not in connecting mode")
                        }
                    }
                    catch (e: Exception){
                        println(e)
                    }
                }

                override fun onServiceDisconnected(className: ComponentName) {
                    // This runs when the service connection is lost. It drops the service
                    // reference, marks the binding gone and unregisters the receiver.
                    mBoundService = null
                    isSensorServiceBound = false
                    context!!.unregisterReceiver(sensorServiceReceiver)
                    Toast.makeText(context, "disconnected", Toast.LENGTH_SHORT).show()
                }
            }
            val intent = Intent(context, SensorService::class.java)
            // The service is bound through the fragment's context, which is the same context
            // disconnectServiceReceivers later unbinds with.
            isSensorServiceBound =
                requireContext().bindService(intent, mConnection as ServiceConnection, Context.BIND_AUTO_CREATE) //start the service
        }
        catch (e: Exception){
            println(e)
        }
    }

    fun initialiseOnBoardSensor() {
        try {
            Log.i(TAG, "initialiseOnBoardSensor")
            // The binding from an earlier resume stays until onDestroy.
            if (mOnBoardSensorServiceConnection != null) return
            // The binder callback only stores the service. startStreamingBtnClicked and saveTest
            // read it later through !!.
            mOnBoardSensorServiceConnection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    mOnBoardSensorService =
                        (service as OnBoardSensorService.OnBoardSensorBinder).getService()
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    mOnBoardSensorService = null
                }
            }
            val intent = Intent(context, OnBoardSensorService::class.java)

            // When binding fails, the connection is cleared so the next resume tries again. The
            // thrown exception is caught just below and only printed.
            if (!requireContext().bindService(intent, mOnBoardSensorServiceConnection!!, Context.BIND_AUTO_CREATE)) {
                mOnBoardSensorServiceConnection = null
                val msg = "Couldn't bind to service"
                val e = RuntimeException(msg)
                Log.e(TAG, "Can't bind to sensor service", e)
                throw e
            }
        }
        catch (e: Exception){
            println(e)
        }
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, while the fragment is still attached, so requireContext
        // still returns the context that made the binding.
        mOnBoardSensorServiceConnection?.let { requireContext().unbindService(it) }
        mOnBoardSensorServiceConnection = null
        super.onDestroy()
    }

    private fun disconnectServiceReceivers() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Both steps share one try, so an exception from unregistering skips the
            // unbind that follows.
            if (sensorServiceReceiver != null) {
                requireContext().unregisterReceiver(sensorServiceReceiver)
            }
            if (isSensorServiceBound) {
                // Unbinding goes through the fragment's context, which made the binding.
                requireContext().unbindService(mConnection!!)
                Log.i(TAG, "Unbound from SensorConnection successfully")
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Exception in unregistering from receiver - IllegalArgumentException")
        } catch (e: Exception) {
            Log.e(TAG, "Exception in unregistering from receiver")
        }
    }
}
