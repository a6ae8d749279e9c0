/*
 * Gathers a participant's age, gender, height, weight and three yes/no health answers, then
 * validates, saves and hands them on before moving to the questionnaire. onResume binds every
 * view, attaches the watchers and listeners, reads the saved units and, for a stored participant,
 * refills the form once per view and shows a summary dialog. Text watchers and radio handlers keep
 * height in cm and weight in kg as strings plus Float trackers, and recompute whether submit is
 * activated. The two unit spinners convert the trackers for display and switch each other, and a
 * non-null tag on a field marks programmatic text that the watchers must ignore.
 */
package com.talvara.balance.fragments

import android.Manifest
import android.animation.ObjectAnimator
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.definitions.Gender
import com.talvara.balance.definitions.Unit
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.Participant
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Collects a participant's demographics: age or birth date, gender, height and weight in
 * switchable units, and yes/no answers for stroke, Parkinson's and walking aid.
 *
 * Demographics fragment
 * ---------------------
 * This class performs the following functions:
 * Collects inclusion/exclusion criteria from the participants
 * Collects gender of participants
 *
 * Collects age, height and weight for the current participant and checks each against the ranges
 * in Constants before the values are used. It also hosts the navigation drawer for this screen.
 */
class DemographicsFragment : Fragment(), DatePickerDialog.OnDateSetListener, View.OnTouchListener {

    /**
     * Log tag used by every catch block, both for Log.e and for the entry passed to
     * Utils.appendErrorLog.
     */
    private val TAG = DemographicsFragment::class.java.simpleName
    /**
     * Yes/no buttons for the three health questions; the restore block checks one of each pair
     * from the stored participant, which fires the matching change handler just as a tap would.
     */
    private lateinit var strokeYesBtn: RadioButton
    private lateinit var strokeNoBtn: RadioButton
    private lateinit var parkinsonsYesBtn: RadioButton
    private lateinit var parkinsonsNoBtn: RadioButton
    private lateinit var walkingAidYesBtn: RadioButton
    private lateinit var walkingAidNoBtn: RadioButton
    /**
     * Gender buttons; genderChanged reads the checked button's text, so the layout labels decide
     * which gender is recorded.
     */
    private lateinit var genderMaleBtn: RadioButton
    private lateinit var genderFemaleBtn: RadioButton
    private lateinit var ageTitleText: TextView

    /**
     * Holds a typed age, the over-89 label from a restore, or the day/month/year text written by
     * onDateSet; only text that parses as an integer passes validAge on submit.
     */
    private lateinit var ageEditText: EditText
    /**
     * Shown when heightUnitUsed is 1; the ft and in fields replace it when the unit is 2, and the
     * same height watcher listens to all three.
     */
    private lateinit var heightEditTextCm: EditText
    /**
     * A non-null tag on this field makes the height watcher skip recalculation for edits to both
     * the ft and the in field.
     */
    private lateinit var heightEditTextFt: EditText
    private lateinit var heightEditTextIn: EditText
    /**
     * Serves both kg (unit 1) and lbs (unit 2); the watcher converts lbs to kg, so the text shown
     * and the stored value differ in that unit.
     */
    private lateinit var weightEditText: EditText
    /**
     * Used only for the st lbs unit (3); its tag suppresses the weight watcher for edits to both
     * the st and the lbs field.
     */
    private lateinit var weightEditTextSt: EditText
    private lateinit var weightEditTextLbs: EditText
    /**
     * Labels whose text the spinner listeners change to name the current unit; they are also the
     * scroll targets after gender and height entry.
     */
    private lateinit var heightTextView: TextView
    private lateinit var weightTextView: TextView

    /**
     * The listeners compare item text with the literals "cm", "ft in", "kg", "lbs" and "st lbs",
     * so the string arrays must use exactly these labels.
     */
    private lateinit var heightUnitSpinner: Spinner
    private lateinit var weightUnitSpinner: Spinner

    //Toggle switches
    private lateinit var switchStroke: RadioGroup
    /**
     * A checkedRadioButtonId of -1 means unanswered; each of the four groups must be answered
     * before the submit button is activated.
     */
    private lateinit var switchParkinsons: RadioGroup
    private lateinit var switchWalkingAid: RadioGroup
    private lateinit var genderSwitch: RadioGroup

    /**
     * As a val fixed at false, it makes the unit spinners always follow each other; the
     * independent branches in the spinner listeners run only if this value is changed.
     */
    private val spinnersIndependent: Boolean = false

    /**
     * Filled only when Constants.isEnterUserID() is false; its first entry becomes the participant
     * to restore.
     */
    private lateinit var participantList: List<Participant>
    private lateinit var mContext: Context
    private lateinit var prefs: SharedPreferences
    /**
     * The "pref" file; it stores the chosen units under "Height Unit Used" and "Weight Unit Used"
     * and the integer under "test_counter_integer".
     */
    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Root layout found in hideKeyboard; a tap on it hides the soft keyboard.
     */
    private lateinit var main: View
    private lateinit var scrollView: ScrollView
    private lateinit var submitBtn: Button
    /**
     * Summary of a restored participant, built by createPatientDetailsDialog only on the restore
     * path.
     */
    private lateinit var patientDetailsDialog: Dialog

    /**
     * Scroll target reached when the user presses Enter or Done in the age field.
     */
    private lateinit var genderTitleText: TextView


    /**
     * Set true in onResume when a stored participant is found; together with participantRestored
     * it decides whether the form is refilled.
     */
    private var isExistingUser: Boolean = false
    /**
     * Reset in onViewCreated and set when the form is refilled, so the restore and its dialog
     * happen once per view although onResume runs on every resume.
     */
    private var participantRestored = false

    /**
     * Found from the view in onViewCreated; all screen changes, from submit and from the drawer,
     * go through it.
     */
    lateinit var navController: NavController
    /**
     * The host activity cast in onAttach; it supplies the participant ID and receives the saved
     * participant. A host that does not implement IDataPasser makes the cast throw.
     */
    private lateinit var datapasser: IDataPasser

    /**
     * Kept as fields so the same listener objects stay registered on the spinners for the life of
     * the view.
     */
    private lateinit var heightUnitSpinnerListener: AdapterView.OnItemSelectedListener
    private lateinit var weightUnitSpinnerListener: AdapterView.OnItemSelectedListener

    /**
     * 1 means cm and 2 means ft in; read from preferences (default 1) in onResume, switched by the
     * spinner listener and saved on a valid submit.
     */
    private var heightUnitUsed: Int? = null       //the unit to be used for height
    /**
     * 1 means kg, 2 lbs and 3 st lbs; the weight watcher, the editor listeners and the validation
     * messages all branch on it.
     */
    var weightUnitUsed: Int? = null          //the unit to be used for weight

    /**
     * Set by one spinner listener just after it programmatically selects a unit on the other
     * spinner; the other listener then leaves focus where it is, and clears this flag at its end.
     */
    private var triggeredByHeightSpinner: Boolean = false
    private var triggeredByWeightSpinner: Boolean = false

    /**
     * Set by the touch listeners on either spinner, so only a user touch makes a listener switch
     * the other spinner; each listener clears its own flag when it finishes.
     */
    private var weightSpinnerUserSelected: Boolean = false
    private var heightSpinnerUserSelected: Boolean = false

    private var isDateEntered: Boolean = false
    /**
     * Results of the last submit validation; both must be true for the participant to be saved.
     */
    private var isValidAge: Boolean = false
    private var isValidHeightWeight: Boolean = false

    /**
     * Starts as an empty string, not null, so the activation checks' !! do not throw when a
     * radio button or another field is answered before the age.
     */
    var ageEnteredByUser: String? = ""
    /**
     * Lowercase text of the checked gender button; only the exact value "male" maps to MALE,
     * anything else to FEMALE.
     */
    var genderSelectedByUser: String = ""
    /**
     * Height in cm as text, whatever unit is shown; the empty string means no usable height and
     * keeps submit inactive.
     */
    var heightEnteredByUser: String? = ""
    /**
     * Weight in kg as text; lbs and st lbs entries are converted by the weight watcher before they
     * are stored here.
     */
    var weightEnteredByUser: String? = ""

    private var heightUnitString: String? = null

    /**
     * Metric height and weight filled only by initialiseParticipant from the participant's last
     * measurements, or 0.0 when none is found.
     */
    private var currentHeight: Double = 0.0
    private var currentWeight: Double = 0.0
    /**
     * Weight in kg as a Float, null when none is entered; the weight spinner listener converts it
     * for display in the newly chosen unit.
     */
    var weightValueTracker: Float? = null
    /**
     * Height in cm as a Float, null when none is entered; the height spinner listener converts it
     * so switching units does not lose precision.
     */
    var heightValueTracker: Float? = null

    /**
     * Set by the change handlers when a Yes or No button is checked; they are passed to the
     * Participant on submit.
     */
    private var stroke: Boolean = false
    private var parkinsons: Boolean = false
    private var walkingAid: Boolean = false
    /**
     * Y/N text shown in the summary dialog and saved with the profile; each starts at "N", so an
     * unanswered question shows N in the dialog.
     */
    private var txtWalkingAid = "N"
    private var txtParkinsons = "N"
    private var txtStroke = "N"

    private lateinit var navDrawerLayout: DrawerLayout
    private lateinit var navDrawer: NavigationView
    private lateinit var openMenuBtn : Button
    private lateinit var navHomeBtn: ImageView

    /**
     * The participant ID from the host when IDs are entered, otherwise the literal "TestId"; it
     * keys the database lookup and the saved participant.
     */
    private var currentId: String? = null
    /**
     * Read from "test_counter_integer" on submit, with Int.MIN_VALUE when absent, and written back
     * under the same key.
     */
    private var ID: Int = 0

    companion object {

        /**
         * Factory returning a new fragment with no arguments; all state comes from the host and
         * the database in onResume.
         */
        @JvmStatic
        fun newInstance(): Fragment {
            return DemographicsFragment()
        }
    }

    /**
     * Year picked in the date picker, stored by onDateSet.
     */
    private var dpYearOfBirth: Int? = null
    /**
     * Stored participant loaded in onResume; the restore block and the summary dialog read from
     * it.
     */
    private var participant: Participant? = null
    /**
     * Starts UNDEFINED and is set by genderChanged or by the restore block; its value at submit
     * goes into the new Participant.
     */
    private var gender: Participant.Gender = Participant.Gender.UNDEFINED
    /**
     * Parsed age from the last submit, also used to derive the approximate birth date and the
     * stored age.
     */
    private var participantAge: Int = 0

    // ======================= Text Watchers ======================= //
    // Age, height and weight text watchers: they keep the entered values (height in cm,
    // weight in kg) and activate the submit button once every field has been filled in.

    private val ageTextWatcher = object : TextWatcher {
        // Turns the text black again on any edit, undoing the red set by validAge after a failed
        // submit.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            ageEditText!!.setTextColor(resources.getColor(R.color.color_black))
        }
        // Activation needs all four groups answered, non-empty height and weight, and an age that
        // is neither empty nor the over-89 label; a restored age shown as that label keeps submit
        // inactive until a number is typed.
        override fun afterTextChanged(s: Editable?) {
            ageEnteredByUser = ageEditText!!.text.toString().trim()
            submitBtn!!.isActivated = genderSwitch!!.checkedRadioButtonId != -1 &&
                    switchParkinsons!!.checkedRadioButtonId != -1 &&
                    switchWalkingAid!!.checkedRadioButtonId != -1 &&
                    switchStroke!!.checkedRadioButtonId != -1 &&
                    heightEnteredByUser!!.isNotEmpty() &&
                    weightEnteredByUser!!.isNotEmpty() &&
                    ageEnteredByUser!!.isNotEmpty() &&
                    ageEnteredByUser!! != getString(R.string.str_age_over_89)
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * One instance is attached to the cm, ft and in fields, so an edit to any of them recomputes
     * the stored height for the current unit.
     */
    private val heightTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            heightEditTextCm!!.setTextColor(resources.getColor(R.color.color_black))
            heightEditTextFt!!.setTextColor(resources.getColor(R.color.color_black))
            heightEditTextIn!!.setTextColor(resources.getColor(R.color.color_black))
        }
        override fun afterTextChanged(s: Editable?) {
            // Branches on the unit in use, not on the field that changed; edits to fields of the
            // hidden unit still run the branch for the visible one.
            when (heightUnitUsed) {
                // cm
                1 -> {
                    // An empty field clears both the text and the tracker, which keeps submit
                    // inactive and makes a later unit switch clear the other fields.
                    if (heightEditTextCm!!.text.isEmpty()) {
                        heightEnteredByUser = ""
                        heightValueTracker = null
                    } else {
                        // not tagged
                        if (heightEditTextCm!!.tag == null) {
                            // Tagged text was written by the spinner or the restore code from the
                            // tracker, so it is skipped and the unrounded tracker is kept; for
                            // example a tracker of 172.6 shown as "173" stays 172.6.
                            heightEnteredByUser = heightEditTextCm!!.text.toString().trim()
                            // Text that is not yet a number, such as a lone "." or "-", counts as
                            // no height entered.
                            heightValueTracker = heightEnteredByUser!!.toFloatOrNull()
                            if (heightValueTracker == null) heightEnteredByUser = ""
                        }
                    }
                }
                // ft in
                2 -> {
                    // Only both fields empty counts as no height; a single empty field is read as
                    // 0, so "5" ft with an empty in field converts as 5 ft 0 in.
                    if (heightEditTextFt!!.text.isEmpty() && heightEditTextIn!!.text.isEmpty()) {
                        heightEnteredByUser = ""
                        heightValueTracker = null
                    } else {
                        // not tagged
                        if (heightEditTextFt!!.tag == null) {
                            val ftText = heightEditTextFt!!.text.toString().trim()
                            val ft = if (ftText.isNotEmpty()) ftText.toFloat() else 0f
                            val inchText = heightEditTextIn!!.text.toString().trim()
                            val inch = if (inchText.isNotEmpty()) inchText.toFloat() else 0f
                            // The stored text is the cm result of Utils.FtIn2Cm, and the tracker
                            // is parsed back from that same text so both stay equal.
                            heightEnteredByUser = Utils.FtIn2Cm(floatArrayOf(ft, inch)).toString()
                            heightValueTracker = heightEnteredByUser!!.toFloat()
                        }
                    }
                }
            }
            // The same activation rule as the age watcher, checked after the height values above
            // are updated.
            submitBtn!!.isActivated = genderSwitch!!.checkedRadioButtonId != -1 &&
                    switchParkinsons!!.checkedRadioButtonId != -1 &&
                    switchWalkingAid!!.checkedRadioButtonId != -1 &&
                    switchStroke!!.checkedRadioButtonId != -1 &&
                    heightEnteredByUser!!.isNotEmpty() &&
                    weightEnteredByUser!!.isNotEmpty() &&
                    ageEnteredByUser!!.isNotEmpty() &&
                    ageEnteredByUser!! != getString(R.string.str_age_over_89)
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Attached to the kg/lbs field and to the st and lbs fields, so any weight edit recomputes the
     * kg value for the current unit.
     */
    private val weightTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            weightEditText!!.setTextColor(resources.getColor(R.color.color_black))
            weightEditTextSt!!.setTextColor(resources.getColor(R.color.color_black))
            weightEditTextLbs!!.setTextColor(resources.getColor(R.color.color_black))
        }
        override fun afterTextChanged(s: Editable?) {
            // 1 keeps the typed kg value, 2 converts lbs to kg and 3 converts stones and pounds to
            // kg, so weightEnteredByUser is always in kg.
            when (weightUnitUsed) {
                // kgs
                1 -> {
                    // An empty field clears text and tracker; otherwise untagged text is parsed,
                    // and anything that is not a number counts as no weight.
                    if (weightEditText!!.text.isEmpty()) {
                        weightEnteredByUser = ""
                        weightValueTracker = null
                    } else {
                        // not tagged
                        if (weightEditText!!.tag == null) {
                            weightEnteredByUser = weightEditText!!.text.toString().trim()
                            weightValueTracker = weightEnteredByUser!!.toFloatOrNull()
                            if (weightValueTracker == null) weightEnteredByUser = ""
                        }
                    }
                }
                // lbs
                2 -> {
                    // The lbs unit shares the kg field; its text is converted with Utils.Lbs2Kgs,
                    // and an unparseable entry stores "" with a null tracker.
                    if (weightEditText!!.text.isEmpty()) {
                        weightEnteredByUser = ""
                        weightValueTracker = null
                    } else {
                        // not tagged
                        if (weightEditText!!.tag == null) {
                            // toFloatOrNull gives null for partial input such as "." so that the
                            // conversion is skipped rather than throwing.
                            val lbs = weightEditText!!.text.toString().trim().toFloatOrNull()
                            val kgs = if (lbs != null) Utils.Lbs2Kgs(lbs) else null
                            weightEnteredByUser = kgs?.toString() ?: ""
                            weightValueTracker = kgs
                        }
                    }
                }
                // st_lbs
                3 -> {
                    // As with height, only both fields empty clears the weight; one empty field is
                    // read as 0, so "10" st alone converts as 10 st 0 lbs.
                    if (weightEditTextSt!!.text.isEmpty() && weightEditTextLbs!!.text.isEmpty()) {
                        weightEnteredByUser = ""
                        weightValueTracker = null
                    } else {
                        // not tagged
                        if (weightEditTextSt!!.tag == null) {
                            val stText = weightEditTextSt!!.text.toString().trim()
                            val st = if (stText.isNotEmpty()) stText.toFloat() else 0f
                            val lbsText = weightEditTextLbs!!.text.toString().trim()
                            val lbs = if (lbsText.isNotEmpty()) lbsText.toFloat() else 0f
                            // The kg result from Utils.StLbs2Kgs becomes both the stored text and
                            // the tracker.
                            val kgs = Utils.StLbs2Kgs(floatArrayOf(st, lbs))
                            weightEnteredByUser = kgs.toString()
                            weightValueTracker = kgs
                        }
                    }
                }
            }
            // Recomputes activation with the updated weight, using the same conditions as the
            // other watchers.
            submitBtn!!.isActivated = genderSwitch!!.checkedRadioButtonId != -1 &&
                    switchParkinsons!!.checkedRadioButtonId != -1 &&
                    switchWalkingAid!!.checkedRadioButtonId != -1 &&
                    switchStroke!!.checkedRadioButtonId != -1 &&
                    heightEnteredByUser!!.isNotEmpty() &&
                    weightEnteredByUser!!.isNotEmpty() &&
                    ageEnteredByUser!!.isNotEmpty() &&
                    ageEnteredByUser!! != getString(R.string.str_age_over_89)
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun onAttach(context: Context) {
        // The host must be attached before onResume, which reads the participant ID through
        // datapasser.
        super.onAttach(context)
        // The hosting activity receives the data passed from this fragment
        datapasser = activity as IDataPasser
    }

    /**
     * Inflates the demographics layout without attaching it, since the fragment manager adds the
     * returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.new_patient_profile, container, false)
    }

    /**
     * Runs for each new view, so the NavController and the restore flag are set up before the
     * first onResume of that view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // find the nav controller
        navController = Navigation.findNavController(view)
        // Lets the next onResume refill a freshly created view from the stored participant.
        participantRestored = false
    }
    /**
     * Runs before onResume, so audio and screen state are reset before the form is shown.
     */
    override fun onStart() {
        super.onStart()

        // If audio is playing when the fragment starts, stop it.
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }
        // If the screen is dark when the fragment starts, turn it back to light.
        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }
    }

    /**
     * Counts touches so that only the first opens a date picker; onDateSet sets it back to 0.
     */
    var count = 0
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Later touches return false, so the view handles them normally while a picker is already
        // open.
        if (++count > 1) return false

        // Create a DatePickerDialog with context, event listener, and default date
        val datePicker = context?.let { DatePickerDialog(it, this, 1957, 1, 1) }

        datePicker?.show()

        // Consuming the first touch stops the touched view from handling it as well.
        return true
    }

    /**
     * The picker's month is zero based, so one is added; for example day 5, month 0 of 1957 gives
     * " 05/01/1957", with the leading space kept.
     */
    override fun onDateSet(view: DatePicker?, dpYear: Int, dpMonth: Int, dpDay: Int) {
        count = 0 // reset clicks counter

        // Update the EditText with the selected date
        ageEditText!!.setText(" ${String.format("%02d", dpDay)}/${String.format("%02d", dpMonth + 1)}/$dpYear")

        // Setting the text has already run ageTextWatcher, which stores the trimmed text; this
        // assignment keeps the untrimmed form.
        ageEnteredByUser = ageEditText!!.text.toString()
        //Fetch the year from the date picker
        dpYearOfBirth = dpYear
    }

    // any time the fragment goes back into view check to see if the user has granted storage permissions
    override fun onResume() {
        // Everything that binds views runs here on each resume, after onViewCreated has set the
        // NavController.
        super.onResume()

        // With user IDs switched on, the ID comes from the host; otherwise a fixed test ID keys
        // the stored participant.
        if (Constants.isEnterUserID())
            currentId = datapasser!!.participantID.toString()
        else
            currentId = "TestId"

        // get the shared preferences file
        sharedPrefs = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)

        // this is a kind of hacky way to check if permission was previously denied
        // if permission was denied shouldShowRequestPermissionRationale should be true
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Shown when the platform says a rationale is due, which is after the user has denied
            // the permission at least once.
            val inflater = LayoutInflater.from(context)
            val dialogSession: View = inflater.inflate(R.layout.dialog_permissions, null)
            val permissionDialog = AlertDialog.Builder(requireContext()).create()

            permissionDialog.setView(dialogSession)

            val btnOK: Button = dialogSession.findViewById(R.id.id_btn_ok)

            // OK asks again with request code 1, the same code every permission request here uses,
            // and then closes the dialog.
            btnOK.setOnClickListener {

                // try requesting permission again
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                permissionDialog.cancel()
            }

            val btnCancel: Button = dialogSession.findViewById(R.id.id_btn_cancel)
            // Cancel only closes the dialog; no request is made and the form still loads.
            btnCancel.setOnClickListener {
                permissionDialog.cancel()
            }

            permissionDialog.show()

        } else {

            // check whether the storage permission has already been granted
            val permissionCheck = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            // don't request permission if we already have it
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                // request permission to write to external storage
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
            }
        }

        // Units are read before the views are bound, so the restore block and the editor listeners
        // see the saved choice; 1 (cm and kg) is the default.
        heightUnitUsed = sharedPrefs!!.getInt("Height Unit Used", 1)
        weightUnitUsed = sharedPrefs!!.getInt("Weight Unit Used", 1)


        // In ID mode the participant is looked up by the current ID; otherwise the first entry of
        // the participant list is used.
        if (Constants.isEnterUserID()) {

            //see if there is a participant stored with the current ID
            participant = DB.getUniqueParticipant(
                activity,
                currentId
            )

            // The flag is only ever set true here, never reset, for the life of the fragment.
            if (participant != null)
                isExistingUser = true

        } else {
            participantList = DB.getParticipants(activity)

            // if there are participants in the database current participant is most recently added
            if (participantList.size != 0) {
                participant = participantList[0]
                isExistingUser = true
            }
        }

        // Stops any audio again on resume, covering a return to this screen without onStart
        // running.
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }



        // The ScrollView that scrollToView animates; it must be an ancestor of every scroll
        // target.
        scrollView = requireView().findViewById(R.id.id_scroll_demographics)

        // get the handles to the UI demographic details
        ageTitleText = requireView().findViewById(R.id.id_text_age)
        genderTitleText = requireView().findViewById(R.id.id_text_gender)
        // The touch-driven date picker in onTouch writes into this field.
        ageEditText = requireView().findViewById(R.id.id_age_edittext)

        // move on to the gender section once the age has been entered
        ageEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Pressing Enter or Done in the age field scrolls to the gender section.
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // && binds tighter than ||, so this reads as (an Enter key event) or (the Done
                // action).
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE ) {
                    scrollToView(scrollView!!, genderTitleText!!)

                }
                // Returning false leaves the event unconsumed, so the keyboard's default action
                // still runs.
                return false;
            }
        })

        // Labels for the height and weight sections, used as scroll targets and relabelled by the
        // spinners.
        heightTextView = requireView().findViewById(R.id.id_text_height)
        weightTextView = requireView().findViewById(R.id.id_text_weight)

        heightEditTextCm = requireView().findViewById(R.id.heightEditText)
        heightEditTextFt = requireView().findViewById(R.id.footEditText)
        heightEditTextIn = requireView().findViewById(R.id.inchEditText)

        // Done in the cm field scrolls to the weight section and focuses the first weight field
        // for the unit in use.
        heightEditTextCm!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    scrollToView(scrollView!!, weightTextView!!)

                    // Units 1 and 2 share the single weight field, while unit 3 starts at the
                    // stones field.
                    when (weightUnitUsed){
                        1 -> { weightEditText!!.requestFocus()
                            var pos: Int = weightEditText!!.text.length
                            weightEditText!!.setSelection(pos)

                            // SHOW_IMPLICIT asks for the keyboard without forcing it open.
                            var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(weightEditText!!,InputMethodManager.SHOW_IMPLICIT)
                        }
                        2 -> { weightEditText!!.requestFocus()
                            var pos: Int = weightEditText!!.text.length
                            weightEditText!!.setSelection(pos)

                            var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(weightEditText!!,InputMethodManager.SHOW_IMPLICIT)
                        }
                        3 -> { weightEditTextSt!!.requestFocus()
                            var pos: Int = weightEditTextSt!!.text.length
                            weightEditTextSt!!.setSelection(pos)

                            var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(weightEditTextSt!!,InputMethodManager.SHOW_IMPLICIT)
                        }
                    }

                }
                return false;
            }
        })

        // Done in the feet field moves to the inches field with the cursor at its end.
        heightEditTextFt!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    heightEditTextIn!!.requestFocus()
                    var pos: Int = heightEditTextIn!!.text.length
                    heightEditTextIn!!.setSelection(pos)

                    var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(heightEditTextIn!!,InputMethodManager.SHOW_IMPLICIT)
                }
                return false;
            }
        })

        // Done in the inches field follows the same path as the cm field: scroll to weight and
        // focus the field for the weight unit.
        heightEditTextIn!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    scrollToView(scrollView!!, weightTextView!!)

                    when (weightUnitUsed){
                        1 -> { weightEditText!!.requestFocus()
                            var pos: Int = weightEditText!!.text.length
                            weightEditText!!.setSelection(pos)

                            var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(weightEditText!!,InputMethodManager.SHOW_IMPLICIT)
                        }
                        2 -> { weightEditText!!.requestFocus()
                            var pos: Int = weightEditText!!.text.length
                            weightEditText!!.setSelection(pos)

                            var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(weightEditText!!,InputMethodManager.SHOW_IMPLICIT)
                        }
                        3 -> { weightEditTextSt!!.requestFocus()
                            var pos: Int = weightEditTextSt!!.text.length
                            weightEditTextSt!!.setSelection(pos)

                            var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(weightEditTextSt!!,InputMethodManager.SHOW_IMPLICIT)
                        }
                    }




                }
                return false;
            }
        })

        // Looked up after the height editor listeners that use them; those listeners only run on a
        // key action, by which time these are assigned.
        weightEditText = requireView().findViewById(R.id.weightEditText)
        weightEditTextSt = requireView().findViewById(R.id.stEditText)
        weightEditTextLbs = requireView().findViewById(R.id.lbsEditText)

        // Done in the stones field moves to the pounds field, mirroring the feet-to-inches step.
        weightEditTextSt!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    weightEditTextLbs!!.requestFocus()
                    var pos: Int = weightEditTextLbs!!.text.length
                    weightEditTextLbs!!.setSelection(pos)

                    var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(weightEditTextLbs!!,InputMethodManager.SHOW_IMPLICIT)

                }
                return false;
            }
        })

        // get the handles to the gender selection
        genderSwitch = requireView().findViewById(R.id.genderSwitch)
        // Restore checks one of these directly, so the gender group's listener must be attached
        // before that happens.
        genderMaleBtn = requireView().findViewById(R.id.genderMale)
        genderFemaleBtn = requireView().findViewById(R.id.genderFemale)

        // get the submit button
        submitBtn = requireView().findViewById(R.id.subBtn)
        // Submit starts inactive; the watchers and radio handlers turn it on once every answer is
        // present.
        submitBtn!!.setActivated(false)




        // add text change listeners to all user entered data
        setUpWatchers();

        // set up the nav drawer
        setUpNavDrawer()

        // Also registers the root tap listener that hides the keyboard.
        hideKeyboard()



        // Attached before the restore block, so a restored gender also runs genderChanged and sets
        // gender and activation.
        genderSwitch!!.setOnCheckedChangeListener { radioGroup, i -> genderChanged(radioGroup, i) }

        // The walking aid group and its two buttons, read by walkingAidChanged and checked by the
        // restore block.
        switchWalkingAid = requireView().findViewById(R.id.WalkingAidSwitch)
        walkingAidNoBtn = requireView().findViewById(R.id.WalkingAidNo)
        walkingAidYesBtn = requireView().findViewById(R.id.WalkingAidYes)


        // Each health group updates its boolean, its Y/N text and the submit activation through
        // its own change handler.
        switchWalkingAid!!.setOnCheckedChangeListener { radioGroup, i -> walkingAidChanged(radioGroup, i) }


        // Stroke group and buttons, bound the same way as the walking aid group.
        switchStroke = requireView().findViewById(R.id.StrokeSwitch)
        strokeNoBtn = requireView().findViewById(R.id.StrokeNo)
        strokeYesBtn = requireView().findViewById(R.id.StrokeYes)


        switchStroke!!.setOnCheckedChangeListener { radioGroup, i -> strokeChanged(radioGroup, i) }

        // Parkinson's group and buttons, bound the same way as the other health questions.
        switchParkinsons = requireView().findViewById(R.id.ParkinsonsSwitch)
        parkinsonsNoBtn = requireView().findViewById(R.id.ParkinsonsNo)
        parkinsonsYesBtn = requireView().findViewById(R.id.ParkinsonsYes)


        switchParkinsons!!.setOnCheckedChangeListener { radioGroup, i -> parkinsonsChanged(radioGroup, i) }




        // initialise the spinners
        initialiseSpinners()

        // check the details and save them through submitClicked
        submitBtn!!.setOnClickListener { submitClicked(it) }


        //If an existing participant populate fields, once for each new view
        if (isExistingUser && !participantRestored) {
            // Set first so that a second onResume on the same view does not refill the form or
            // show the dialog again.
            participantRestored = true

            // Ages above Constants.HIPAAAGE are stored as -999 by submitBtnPressed, so -999 here
            // marks a participant over that age.
            val age: Int = participant!!.age

            // Ages up to HIPAAAGE are shown as numbers; -999 or anything larger shows the over-89
            // label instead of a number.
            if (age <= Constants.HIPAAAGE && age != -999) {
                ageEditText!!.setText(
                    age.toString(),
                    TextView.BufferType.EDITABLE
                )
            } else {
                ageEditText!!.setText(
                    getString(R.string.str_age_over_89),
                    TextView.BufferType.EDITABLE
                )
            }

            // Keep the stored gender, so that "Continue" saves it unchanged.
            gender = participant!!.gender
            // The tag tells genderChanged that this check is programmatic, so it skips the scroll
            // and focus jump to the height field; it is cleared at once.
            if (participant?.gender == Participant.Gender.MALE) {
                genderSwitch!!.tag = "Tag"
                genderMaleBtn!!.setChecked(true)
                genderSwitch!!.tag = null

            }else if (participant?.gender == Participant.Gender.FEMALE) {
                    genderSwitch!!.tag = "Tag"
                    genderFemaleBtn!!.setChecked(true)
                    genderSwitch!!.tag = null

                }

                /*********************************************************************************************
                 *
                 * From here populate the height details
                 *
                 ********************************************************************************************/

                //Set current entry values to those stored in the DB
                heightEnteredByUser = participant?.height.toString()
                // The trackers are set before the spinner selection so that the spinner listener
                // converts the stored value rather than clearing the fields.
                heightValueTracker = participant?.height?.toFloat()

                // Ensure that the height spinner change doesn't get triggered into perform conversion calculation
                heightEditTextCm!!.tag = "Tag"
                // Both tags stay set until the height fields are written, so the watcher keeps the
                // stored cm value instead of the rounded display text.
                heightEditTextFt!!.tag = "Tag"

                // Selects the saved unit on the spinner and writes the stored height in that unit;
                // any other unit value leaves the fields as they are.
                when (heightUnitUsed) {
                    1 -> {
                    // The cm display truncates, so 172.6 cm shows as "172" while the tracker keeps
                    // 172.6.
                    heightUnitSpinner!!.setSelection(getSpinnerIndex(heightUnitSpinner!!, "cm"))
                    heightEditTextCm!!.setText(
                        participant?.height!!.toInt().toString(),
                        TextView.BufferType.EDITABLE
                    )
                }
                2 -> {

                    // Feet are truncated and inches rounded from the Utils.Cm2FtIn result.
                    val heightArray: FloatArray = Utils.Cm2FtIn(participant?.height!!.toFloat())
                    var feet: String = heightArray[0].toInt().toString()
                    var inches: String = Math.round(heightArray[1]).toString()

                    heightUnitSpinner!!.setSelection(getSpinnerIndex(heightUnitSpinner!!, "ft in"))

                    heightEditTextFt!!.setText(feet, TextView.BufferType.EDITABLE)
                    heightEditTextIn!!.setText(inches, TextView.BufferType.EDITABLE)

                }
                else -> {

                }
            }

            // Clearing the tags lets later user edits recompute the stored height.
            heightEditTextCm!!.tag = null
            heightEditTextFt!!.tag = null


            /*********************************************************************************************
             *
             * From here populate the weight details
             *
             ********************************************************************************************/

            // set the stored weight to tracker
            weightEnteredByUser = participant?.weight!!.toString()
            // As with height, the trackers must hold the stored kg value before the weight spinner
            // listener runs.
            weightValueTracker = participant?.weight?.toFloat()

            // Tags on the kg/lbs field and the stones field stop the weight watcher from
            // overwriting the stored kg value while the fields are filled.
            weightEditText!!.tag = "Tag"
            weightEditTextSt!!.tag = "Tag"

            // kg and lbs are shown truncated to whole numbers; st lbs shows whole stones and
            // rounded pounds from Utils.Kgs2StLbs.
            when (weightUnitUsed) {
                1 -> {
                weightUnitSpinner!!.setSelection(getSpinnerIndex(weightUnitSpinner!!, "kg"))
                weightEditText!!.setText(
                    participant?.weight!!.toInt().toString(),
                    TextView.BufferType.EDITABLE
                )
            }
            2 -> {

                weightUnitSpinner!!.setSelection(getSpinnerIndex(weightUnitSpinner!!, "lbs"))
                weightEditText!!.setText(
                    Utils.Kgs2Lbs(participant?.weight!!.toFloat()).toInt().toString(),
                    TextView.BufferType.EDITABLE
                )

            }
            3 -> {

                var weightArray: FloatArray = Utils.Kgs2StLbs(participant?.weight!!.toFloat())
                var st: String = weightArray[0].toInt().toString()
                var lbs: String = Math.round(weightArray[1]).toString()

                weightUnitSpinner!!.setSelection(getSpinnerIndex(weightUnitSpinner!!, "st lbs"))

                weightEditTextSt!!.setText(st, TextView.BufferType.EDITABLE)
                weightEditTextLbs!!.setText(lbs, TextView.BufferType.EDITABLE)

            }
            else -> {
            }
        }

            // With the tags cleared, later edits to the weight fields are converted and stored
            // again.
            weightEditText!!.tag = null
            weightEditTextSt!!.tag = null

            // A null stored answer checks neither button, leaving that question unanswered so
            // submit stays inactive until it is answered.
            if(participant?.walkingAid!=null && participant?.walkingAid==true)
               walkingAidYesBtn!!.setChecked(true)


             else if(participant?.walkingAid!=null && participant?.walkingAid==false)
                 walkingAidNoBtn!!.setChecked(true)

            // Checking a button runs parkinsonsChanged, which sets the Y/N text the summary dialog
            // shows next.
            if(participant?.parkinsons!=null && participant?.parkinsons==true)
                parkinsonsYesBtn!!.setChecked(true)

            else if(participant?.parkinsons!=null && participant?.parkinsons==false)
                parkinsonsNoBtn!!.setChecked(true)

            // Same rule for stroke: only a non-null stored value checks a button.
            if(participant?.stroke!=null && participant?.stroke==true)
                strokeYesBtn!!.setChecked(true)

            else if(participant?.stroke!=null && participant?.stroke==false)
                strokeNoBtn!!.setChecked(true)

            // create a dialog saying there is already participant data
            createPatientDetailsDialog()


  }
}

    /**
     * Runs on every check change of the gender group, from a tap or from the restore block.
     */
    private fun genderChanged(radioGroup: RadioGroup, checkedId: Int) {
        // This will get the radiobutton that has changed in its check state
        val radioButton: RadioButton = radioGroup.findViewById(checkedId)
        // Lowercased, so a button labelled "Male" yields "male" and maps to MALE; any other label
        // maps to FEMALE.
        genderSelectedByUser = radioButton.text.toString().lowercase()
        gender = if (genderSelectedByUser == "male")
            Participant.Gender.MALE
        else
            Participant.Gender.FEMALE
        // Hides the keyboard left open by the last text field.
        closeKeyboard(radioGroup)

        // On the first gender selection, move on to the height field of the unit in use
        if (genderSwitch!!.tag == null) {
            // Scrolls to the height section and focuses the field for the current height unit, cm
            // for 1 and feet for 2.
            scrollToView(scrollView!!, heightTextView!!)
            if (heightUnitUsed != null && heightUnitUsed == 1) {
                heightEditTextCm!!.requestFocus()
                heightEditTextCm!!.setSelection(heightEditTextCm!!.text.length)

                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(heightEditTextCm!!, InputMethodManager.SHOW_IMPLICIT)
            } else if (heightUnitUsed != null && heightUnitUsed == 2) {
                heightEditTextFt!!.requestFocus()
                heightEditTextFt!!.setSelection(heightEditTextFt!!.text.length)

                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(heightEditTextFt!!, InputMethodManager.SHOW_IMPLICIT)
            }
        }


        // Same activation rule as the watchers, rechecked now that gender has changed.
        submitBtn!!.isActivated =
            (genderSwitch!!.checkedRadioButtonId != -1
                    && switchParkinsons!!.checkedRadioButtonId != -1
                    && switchWalkingAid!!.checkedRadioButtonId != -1
                    && switchStroke!!.checkedRadioButtonId != -1
                    && heightEnteredByUser!!.isNotEmpty()
                    && weightEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser != getString(R.string.str_age_over_89))
    }



    /**
     * Maps the checked button to the Y/N text and the boolean that submit and the dialog use.
     */
    private fun walkingAidChanged(radioGroup: RadioGroup, checkedId: Int) {
        // This will get the radiobutton that has changed in its check state
        val radioButton = radioGroup.findViewById<RadioButton>(checkedId)
        if (radioButton.id == R.id.WalkingAidYes) {
            // replace turns "N" into "Y", and leaves "Y" as it is when Yes is checked again.
            txtWalkingAid = txtWalkingAid.replace("N", "Y")
            walkingAid = true
        } else {
            txtWalkingAid = txtWalkingAid.replace("Y", "N")
            walkingAid = false
        }
        // Closes the keyboard, as for the other radio groups, then rechecks activation.
        closeKeyboard(radioGroup)

        submitBtn!!.isActivated =
            (genderSwitch!!.checkedRadioButtonId != -1
                    && switchParkinsons!!.checkedRadioButtonId != -1
                    && switchWalkingAid!!.checkedRadioButtonId != -1
                    && switchStroke!!.checkedRadioButtonId != -1
                    && heightEnteredByUser!!.isNotEmpty()
                    && weightEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser != getString(R.string.str_age_over_89))
    }

    /**
     * Same pattern as walkingAidChanged, for the stroke question.
     */
    private fun strokeChanged(radioGroup: RadioGroup, checkedId: Int) {
        // This will get the radiobutton that has changed in its check state
        val radioButton = radioGroup.findViewById<RadioButton>(checkedId)
        if (radioButton.id == R.id.StrokeYes) {
            // Because txtStroke only ever holds "Y" or "N", the replace calls switch it between
            // those two values.
            txtStroke = txtStroke.replace("N", "Y")
            stroke = true
        } else {
            txtStroke = txtStroke.replace("Y", "N")
            stroke = false
        }
        closeKeyboard(radioGroup)
        submitBtn!!.isActivated =
            (genderSwitch!!.checkedRadioButtonId != -1
                    && switchParkinsons!!.checkedRadioButtonId != -1
                    && switchWalkingAid!!.checkedRadioButtonId != -1
                    && switchStroke!!.checkedRadioButtonId != -1
                    && heightEnteredByUser!!.isNotEmpty()
                    && weightEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser != getString(R.string.str_age_over_89))
    }

    /**
     * Same pattern for the Parkinson's question; Yes sets "Y" and true, any other checked button
     * sets "N" and false.
     */
    private fun parkinsonsChanged(radioGroup: RadioGroup, checkedId: Int) {
        val radioButton = radioGroup.findViewById<RadioButton>(checkedId)

        if (radioButton.id == R.id.ParkinsonsYes) {
            txtParkinsons = txtParkinsons.replace("N", "Y")
            parkinsons = true
        } else {
            txtParkinsons = txtParkinsons.replace("Y", "N")
            parkinsons = false
        }
        closeKeyboard(radioGroup)
        submitBtn!!.isActivated =
            (genderSwitch!!.checkedRadioButtonId != -1
                    && switchParkinsons!!.checkedRadioButtonId != -1
                    && switchWalkingAid!!.checkedRadioButtonId != -1
                    && switchStroke!!.checkedRadioButtonId != -1
                    && heightEnteredByUser!!.isNotEmpty()
                    && weightEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser!!.isNotEmpty()
                    && ageEnteredByUser != getString(R.string.str_age_over_89))
    }

    /**
     * The activation flag gates the save; an inactive button shows a prompt instead of running the
     * validation.
     */
    private fun submitClicked(view: View) {
        if (submitBtn!!.isActivated) {
            submitBtnPressed()
        } else {
            Utils.toastMessage(activity, "Please answer all questions")
        }
    }


    /**
     * Hides the keyboard using the window token of the view that was just tapped.
     */
    private fun closeKeyboard(view: View) {
        val imm: InputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the keyboard and makes a tap on the root layout do the same; each such tap runs this
     * method again and registers the same listener anew.
     */
    fun hideKeyboard() {

        main = requireView().findViewById(R.id.id_constraint_demographics)

        val imm: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            main!!.windowToken, 0
        )
        main!!.setOnClickListener {
            hideKeyboard()
        }
    }

    /**
     * Requests write access with request code 1, then dismisses the dialog that called it; the
     * view argument is not read.
     */
    private fun storagePermissionClicked(permissionsDialog: AlertDialog, view: View) {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
            1
        )
        permissionsDialog.dismiss()
    }

    /**
     * Closes the permissions dialog without requesting anything.
     */
    private fun permissionsDismissClicked(permissionsDialog: AlertDialog, view: View) {
        permissionsDialog.dismiss()
    }


    /**
     * Loads the participant for the host's ID and copies gender, age and last metric height and
     * weight; a null ID throws at the !! and ends in the catch, which only logs.
     */
    private fun initialiseParticipant() {
        try {
            currentId = datapasser!!.participantID!!
            participant = DB.getUniqueParticipant(
                requireActivity().baseContext,
                currentId
            )
            if (participant != null) {
                gender = returnGender(participant!!.getGender())
                participantAge = participant!!.age
                // Unit.METRIC asks the participant for kg and cm, matching the units stored by
                // this screen.
                currentWeight = participant!!.getLastWeight(Unit.METRIC).toDouble()
                currentHeight = participant!!.getLastHeight(Unit.METRIC).toDouble()
            } else {
                currentWeight = 0.0
                currentHeight = 0.0
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Error in initialise participant")
            Utils.appendErrorLog(TAG, "Error in initialise participant" + Log.getStackTraceString(ex))
        }
    }

    /**
     * Binds both spinners to the unit string arrays and installs the listeners that swap visible
     * fields, convert the trackers and couple the two spinners.
     */
    private fun initialiseSpinners() {
        try {
            heightUnitSpinner = requireView().findViewById<View>(R.id.heightUnitSpinner) as Spinner
            weightUnitSpinner = requireView().findViewById<View>(R.id.weightUnitSpinner) as Spinner

            // creating list of array strings
            val heightUnits: Array<String> = resources.getStringArray(R.array.heightunits)
            val weightUnits: Array<String> = resources.getStringArray(R.array.weightunits)

            //creating an array adapter for height spinner
            var heightUnitsadapter: ArrayAdapter<String> = object : ArrayAdapter<String>(
                requireActivity(), android.R.layout.simple_spinner_item,
                heightUnits
            ) {}
            // The closed spinner uses the platform item layout, the open list the app's dropdown
            // layout.
            heightUnitsadapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item)
            heightUnitSpinner!!.adapter = heightUnitsadapter
            // A touch sets both flags, so the listener of the touched spinner and the follow-up
            // listener of the coupled one both act as user-driven; returning false lets the
            // spinner still open.
            heightUnitSpinner!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    heightSpinnerUserSelected = true
                    weightSpinnerUserSelected = true
                    return false
                }
            })

            //creating an item selected listener for height spinner

            heightUnitSpinnerListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The ft in case shows the feet and inches fields and hides the cm field.
                    if (parent!!.getItemAtPosition(position)
                            .toString() == "ft in"
                    ) {
                        heightTextView!!.text = resources.getString(R.string.str_heighttextft)
                        // Set before the fields are rewritten, so the height watcher uses the ft
                        // in branch for the new text.
                        heightUnitUsed = 2

                        //show ft and in edittext fields
                        heightEditTextFt!!.visibility = View.VISIBLE
                        heightEditTextFt!!.isClickable = true
                        heightEditTextIn!!.visibility = View.VISIBLE
                        heightEditTextIn!!.isClickable = true

                        // disable cm edittext field
                        heightEditTextCm!!.visibility = View.INVISIBLE
                        heightEditTextCm!!.isClickable = false

                        // pass the numeric value to the edit text fields
                        if (heightValueTracker != null) {
                            // Feet are truncated and inches rounded; for example a result of 5 ft
                            // 11.7 in gives "5" and "12", which the next step rolls over to 6 ft 0
                            // in.
                            val result: Array<Float> = Utils.Cm2FtIn(heightValueTracker!!).toTypedArray()
                            val temp_ft = "${result[0].toInt()}"
                            var temp_in = "${Math.round(result[1])}"

                            // 12 inches rolls over into the next foot
                            if (temp_in == "12") {
                                // The ft tag keeps the watcher from recomputing the height from
                                // these rounded values, so the tracker keeps the exact cm value.
                                heightEditTextFt!!.setTag("Tag")
                                heightEditTextFt!!.setText(
                                    "${(result[0] + 1).toInt()}",
                                    TextView.BufferType.EDITABLE
                                )
                                heightEditTextIn!!.setText("0", TextView.BufferType.EDITABLE)
                                heightEditTextFt!!.setTag(null)
                            } else {
                                heightEditTextFt!!.setTag("Tag")
                                heightEditTextFt!!.setText(temp_ft, TextView.BufferType.EDITABLE)
                                heightEditTextIn!!.setText(temp_in, TextView.BufferType.EDITABLE)
                                heightEditTextFt!!.setTag(null)
                            }
                        } else {
                            // With no tracker the fields are emptied, and the watcher then leaves
                            // the stored height empty.
                            heightEditTextFt!!.text.clear()
                            heightEditTextIn!!.text.clear()
                        }


                        // if the spinners are not independent
                        if (!spinnersIndependent) {
                            // if height spinner is selected by user
                            if (heightSpinnerUserSelected) {
                                // automatically if the height spinner changes to ft in, we make weight spinner change to lbs and trigger its selected listener
                                weightUnitSpinner!!.setSelection(1)
                                // The weight listener reads this flag when it runs for the new
                                // selection and then leaves focus on the height field.
                                triggeredByHeightSpinner = true
                                // The flag is true when this run came from the weight spinner
                                // switching this one, in which case focus stays on the weight
                                // field.
                                if (!triggeredByWeightSpinner) {
                                    heightEditTextFt!!.requestFocus()
                                }
                            }
                            // if the spinners are independent
                        } else if (heightSpinnerUserSelected) {
                            // Reached only when spinnersIndependent is true.
                            heightEditTextFt!!.requestFocus()
                            heightEditTextFt!!.setSelection(heightEditTextFt!!.text.length)
                        }
                        // if cm is chosen
                    } else if (parent.getItemAtPosition(position)
                            .toString() == "cm"
                    ) {
                        // The cm case shows the cm field and hides feet and inches.
                        heightTextView!!.text = resources.getString(R.string.str_heighttextcm)
                        heightUnitUsed = 1

                        // disable ft and in edittext fields
                        heightEditTextFt!!.visibility = View.INVISIBLE
                        heightEditTextFt!!.isClickable = false
                        heightEditTextIn!!.visibility = View.INVISIBLE
                        heightEditTextIn!!.isClickable = false

                        // enable cm edittext field
                        heightEditTextCm!!.visibility = View.VISIBLE
                        heightEditTextCm!!.isClickable = true

                        if (heightValueTracker != null) {
                            // Rounds to the nearest cm, so a tracker of 172.6 shows "173"; the tag
                            // keeps the tracker at 172.6.
                            val temp_cm = "${Math.round(heightValueTracker!!)}"
                            heightEditTextCm!!.setTag("Tag")
                            heightEditTextCm!!.setText(temp_cm, TextView.BufferType.EDITABLE)
                            heightEditTextCm!!.setTag(null)
                        } else {
                            heightEditTextCm!!.text.clear()
                        }

                        // if the spinners are not independent
                        if (!spinnersIndependent) {
                            if (heightSpinnerUserSelected) {
                                // only if the height option is chosen by user

                                // automatically if the height spinner changes to cm, we make weight spinner change to kg and trigger its selected listener
                                weightUnitSpinner!!.setSelection(0)

                                // Marks that the weight spinner was moved by this listener, as in
                                // the ft in case.
                                triggeredByHeightSpinner = true
                                if (!triggeredByWeightSpinner) {
                                    heightEditTextCm!!.requestFocus()
                                }
                            }
                        } else if (heightSpinnerUserSelected) {
                            heightEditTextCm!!.requestFocus()
                            heightEditTextCm!!.setSelection(heightEditTextCm!!.text.length)
                        }
                    }
                    // Reset at the end of every call, including selections that match neither
                    // label, so a later programmatic change is not treated as user-driven.
                    triggeredByWeightSpinner = false
                    heightSpinnerUserSelected = false
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            // Set after the adapter, so selecting an item calls this listener.
            heightUnitSpinner!!.onItemSelectedListener = heightUnitSpinnerListener

            // for weightUnits
            //creating an array adapter for weight spinner
            var weightUnitsadapter: ArrayAdapter<String> = object : ArrayAdapter<String>(
                requireActivity(), android.R.layout.simple_spinner_item,
                weightUnits
            ) {}
            // The weight spinner is set up the same way as the height spinner, with the same touch
            // flags.
            weightUnitsadapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item)
            weightUnitSpinner!!.adapter = weightUnitsadapter
            weightUnitSpinner!!.setOnTouchListener(object : View.OnTouchListener {
                // Touching the weight spinner also sets the height flag, so the coupled change of
                // the height spinner is treated as user-driven.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    heightSpinnerUserSelected = true
                    weightSpinnerUserSelected = true
                    return false
                }
            })

            //creating an item selected listener for weight spinner

            weightUnitSpinnerListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The height listener selects index 1 for ft in and index 0 for cm, so the
                    // order of the weightunits array decides which weight labels those positions
                    // are.
                    if (parent!!.getItemAtPosition(position)
                            .toString() == "lbs"
                    ) {
                        weightTextView!!.text = resources.getString(R.string.str_weighttextlbs)
                        // lbs shares the single weight field with kg and hides the stones and
                        // pounds fields.
                        weightUnitUsed = 2

                        weightEditTextSt!!.visibility = View.INVISIBLE
                        weightEditTextSt!!.isClickable = false

                        weightEditTextLbs!!.visibility = View.INVISIBLE
                        weightEditTextLbs!!.isClickable = false

                        weightEditText!!.visibility = View.VISIBLE
                        weightEditText!!.isClickable = true
                        if (weightValueTracker != null) {
                            // Rounds the converted weight to whole pounds for display; the tag
                            // keeps the kg tracker unchanged.
                            val weight_lbs: Int =
                                Math.round(Utils.Kgs2Lbs(weightValueTracker!!))
                            val weight_str = "$weight_lbs"
                            weightEditText!!.setTag("Tag")
                            weightEditText!!.setText(weight_str, TextView.BufferType.EDITABLE)
                            weightEditText!!.setTag(null)
                        } else {
                            weightEditText!!.text.clear()
                        }

                        // if the spinners are not independent
                        if (!spinnersIndependent) {
                            if (weightSpinnerUserSelected) {
                                // automatically if the weight spinner changes to lbs, we make height spinner change to ft in and trigger its selected listener
                                heightUnitSpinner!!.setSelection(1)

                                // Marks that the height spinner was changed from here; the height
                                // listener then leaves focus on the weight field and clears this
                                // flag.
                                triggeredByWeightSpinner = true
                                // The flag is true when the height spinner started this change, in
                                // which case the height field keeps focus.
                                if (!triggeredByHeightSpinner) {
                                    weightEditText!!.requestFocus()
                                }
                            }
                        } else if (weightSpinnerUserSelected) {
                            weightEditText!!.requestFocus()
                            weightEditText!!.setSelection(weightEditText!!.text.length)
                        }
                    } else if (parent.getItemAtPosition(position)
                            .toString() == "kg"
                    ) {
                        // kg shows the single weight field; the tracker is already in kg, so it is
                        // only rounded.
                        weightTextView!!.text = resources.getString(R.string.str_weighttextkg)
                        weightUnitUsed = 1

                        weightEditTextSt!!.visibility = View.INVISIBLE
                        weightEditTextSt!!.isClickable = false

                        weightEditTextLbs!!.visibility = View.INVISIBLE
                        weightEditTextLbs!!.isClickable = false

                        weightEditText!!.visibility = View.VISIBLE
                        weightEditText!!.isClickable = true

                        if (weightValueTracker != null) {
                            // Rounds to whole kg for display, so 70.4 shows as "70" while the
                            // tracker stays 70.4.
                            val temp_kg = "${Math.round(weightValueTracker!!)}"
                            weightEditText!!.setTag("Tag")
                            weightEditText!!.setText(temp_kg, TextView.BufferType.EDITABLE)
                            weightEditText!!.setTag(null)
                        } else {
                            weightEditText!!.text.clear()
                        }


                        // if the spinners are not independent
                        if (!spinnersIndependent) {
                            // Only a user touch moves the height spinner; a programmatic selection
                            // from the height listener stops here.
                            if (weightSpinnerUserSelected) {
                                // automatically if the weight spinner changes to kg, we make height spinner change to cm and trigger its selected listener
                                heightUnitSpinner!!.setSelection(0)

                                triggeredByWeightSpinner = true
                                if (!triggeredByHeightSpinner) {
                                    weightEditText!!.requestFocus()
                                }
                            }
                            // if the spinners are independent
                        } else if (weightSpinnerUserSelected) {
                            weightEditText!!.requestFocus()
                            weightEditText!!.setSelection(weightEditText!!.text.length)
                        }
                    } else if (parent.getItemAtPosition(position)
                            .toString() == "st lbs"
                    ) {
                        // The st lbs case shows the stones and pounds fields and hides the single
                        // weight field.
                        weightTextView!!.text = resources.getString(R.string.str_weighttextst)
                        weightUnitUsed = 3

                        weightEditTextSt!!.visibility = View.VISIBLE
                        weightEditTextSt!!.isClickable = true

                        weightEditTextLbs!!.visibility = View.VISIBLE
                        weightEditTextLbs!!.isClickable = true

                        weightEditText!!.visibility = View.INVISIBLE
                        weightEditText!!.isClickable = false

                        if (weightValueTracker != null) {
                            // Stones are truncated and pounds rounded; for example 10 st 13.6 lbs
                            // gives "10" and "14", which rolls over to 11 st 0 lbs.
                            val result: Array<Float> =
                                Utils.Kgs2StLbs(weightValueTracker!!).toTypedArray()
                            val temp_st = "${result[0].toInt()}"
                            var temp_lbs = "${Math.round(result[1])}"
                            // 14 lbs rolls over into the next stone
                            if (temp_lbs == "14") {
                                // The stones tag keeps the watcher from recomputing kg from these
                                // rounded values for both field writes.
                                weightEditTextSt!!.setTag("Tag")
                                weightEditTextSt!!.setText(
                                    "${(result[0] + 1).toInt()}",
                                    TextView.BufferType.EDITABLE
                                )
                                weightEditTextLbs!!.setText("0", TextView.BufferType.EDITABLE)
                                weightEditTextSt!!.setTag(null)
                            } else {
                                weightEditTextSt!!.setTag("Tag")
                                weightEditTextSt!!.setText(temp_st, TextView.BufferType.EDITABLE)
                                weightEditTextLbs!!.setText(
                                    temp_lbs,
                                    TextView.BufferType.EDITABLE
                                )
                                weightEditTextSt!!.setTag(null)
                            }
                        } else {
                            weightEditTextSt!!.text.clear()
                            weightEditTextLbs!!.text.clear()
                        }

                        // if the spinners are not independent
                        if (!spinnersIndependent) {
                            if (weightSpinnerUserSelected) {
                                // automatically if the weight spinner changes to st lbs, we make height spinner change to cm and trigger its selected listener
                                heightUnitSpinner!!.setSelection(0)

                                // Marks the coupled change so that the height listener keeps focus
                                // here on the stones field.
                                triggeredByWeightSpinner = true
                                if (!triggeredByHeightSpinner) {
                                    weightEditTextSt!!.requestFocus()
                                }
                            }
                            // if the spinners are independent
                        } else if (weightSpinnerUserSelected) {
                            weightEditTextSt!!.requestFocus()
                            weightEditTextSt!!.setSelection(weightEditTextSt!!.text.length)
                        }
                    }
                    // Cleared at the end of every call, mirroring the height listener's reset of
                    // its own flags.
                    triggeredByHeightSpinner = false
                    weightSpinnerUserSelected = false
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            weightUnitSpinner!!.onItemSelectedListener = weightUnitSpinnerListener
        } catch (e: Exception) {
            // A failure while binding the spinners is only logged, so the form may show without
            // unit switching.
            Log.e(TAG, "Error in initialise spinners")
            Utils.appendErrorLog(
                TAG,
                "Error in initialise spinners" + Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Linear scan for an item equal to the given text; the last match wins, and 0 is returned when
     * nothing matches or the spinner is empty, so an unknown label selects the first item.
     */
    private fun getSpinnerIndex(myspinner: Spinner, mystring: String): Int {
        val totalCount = myspinner.count
        var i = 0
        var index = 0
        if (totalCount > 0) {
            // The do-while needs the count check above, since its body runs once before the
            // condition is tested.
            do { if (myspinner.getItemAtPosition(i).equals(mystring)) index = i } while (++i < totalCount)
        }
        return index
    }

    /**
     * Shows a summary of the restored participant with Edit and Continue buttons; any exception
     * while building it is only logged.
     */
    private fun createPatientDetailsDialog() {
        try {
            patientDetailsDialog = Dialog (requireContext ())
            // The title feature must be requested before setContentView, which this order keeps.
            patientDetailsDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            patientDetailsDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
            patientDetailsDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val size = Point()
            val display = patientDetailsDialog!!.window!!.windowManager.defaultDisplay
            display.getSize(size)
            // The dialog takes 95% of the display width and 80% of its height; a 1080 px wide
            // display gives 1026 px.
            val width = size.x * 0.95
            val height = size.y * 0.80

            patientDetailsDialog!!.window!!.setLayout(width.toInt(), height.toInt())
            patientDetailsDialog!!.window!!.setGravity(Gravity.CENTER)
            // Taps outside do not close it, but back still cancels it.
            patientDetailsDialog!!.setCanceledOnTouchOutside(false)
            patientDetailsDialog!!.setCancelable(true)
            patientDetailsDialog!!.setContentView(R.layout.patient_details_dialog)

            val btnSubmit: Button = patientDetailsDialog!!.findViewById(R.id.id_btn_continue)
            val btnEdit: Button = patientDetailsDialog!!.findViewById(R.id.id_btn_edit)
            val tvAgeAnswer: TextView = patientDetailsDialog!!.findViewById(R.id.id_age_value)
            val tvGenderAnswer: TextView = patientDetailsDialog!!.findViewById(R.id.id_gender_value)
            val tvHeightAnswer: TextView = patientDetailsDialog!!.findViewById(R.id.id_height_value)
            val tvWeightAnswer: TextView = patientDetailsDialog!!.findViewById(R.id.id_weight_value)
            val tvWalkingAid: TextView = patientDetailsDialog!!.findViewById(R.id.id_mobility_aid_answer)
            val tvParkinsons: TextView = patientDetailsDialog!!.findViewById(R.id.id_parkinsons_answer)
            val tvStroke: TextView = patientDetailsDialog!!.findViewById(R.id.id_stroke_answer)

            // When the field holds the over-89 label it is shown here and then cleared, so a
            // number must be typed before the form can pass its age check.
            tvAgeAnswer.text = ageEditText.text
            if (ageEditText.text.toString() == getString(R.string.str_age_over_89)){
                ageEditText.setText("", TextView.BufferType.EDITABLE)}
            // These show the Y/N text set by the change handlers during restore, or "N" for a
            // question that stayed unanswered.
            tvWalkingAid.text = txtWalkingAid
            tvParkinsons.text = txtParkinsons
            tvStroke.text = txtStroke
            // An UNDEFINED gender leaves the gender text as the layout sets it.
            if (participant!!.gender == Participant.Gender.MALE){
                tvGenderAnswer.text = resources.getString(R.string.str_gendermale)
            }
            else if (participant!!.gender == Participant.Gender.FEMALE) {
                tvGenderAnswer.text = resources.getString(R.string.str_genderfemale)
            }

            // Height unit: 1 = cm, 2 = ft/in
            if (heightUnitUsed == 1){
                // Shows the restored field text with its unit, not the stored cm value.
                tvHeightAnswer.text = heightEditTextCm.text.toString() + " cm"
            }
            else if (heightUnitUsed == 2) {
                tvHeightAnswer.text = heightEditTextFt.text.toString() + " ft, " + heightEditTextIn.text + " in"
            }

            // Weight unit: 1 = kg, 2 = lbs, 3 = st/lbs
            if (weightUnitUsed == 1){
                // Weight is shown in the unit in use; units 1 and 2 read the same field with
                // different unit text.
                tvWeightAnswer.text = weightEditText.text.toString() + " kg"
            }
            else if (weightUnitUsed == 2) {
                tvWeightAnswer.text = weightEditText.text.toString() + " lbs"
            }
            else if (weightUnitUsed == 3) {
                tvWeightAnswer.text = weightEditTextSt.text.toString() + " st, " + weightEditTextLbs.text + " lbs"
            }

            // Edit just closes the dialog and leaves the restored values in the form for changes.
            btnEdit.setOnClickListener {
                patientDetailsDialog!!.dismiss()
            }
            // Continue saves the restored values at once, skipping the activation check;
            // submitBtnPressed still validates them.
            btnSubmit.setOnClickListener {
                patientDetailsDialog!!.dismiss()
                submitBtnPressed()
            }
            patientDetailsDialog!!.show()

        } catch (ex: Exception) {
            Log.e(TAG, "Error in creating participant dialog")
            Utils.appendErrorLog(TAG, "Error in creating participant dialog" + Log.getStackTraceString(ex))
        }
    }

    /**
     * Validates height, weight and age, saves units and participant, passes it to the host and
     * opens the questionnaire; any exception is logged and the screen stays as it is.
     */
    private fun submitBtnPressed() {
        try {
            // equals(null) is true only when the value is null; empty text does not reach this
            // fallback.
            if (weightEnteredByUser.equals(null)) {
                weightEnteredByUser = weightEditText.text.toString()
                if (weightEnteredByUser.equals(null)) {
                    weightEditText.requestFocus()
                    val len = weightEditText.text.length
                    weightEditText.setSelection(len)
                    Toast.makeText(activity, getString(R.string.str_enter_weight), Toast.LENGTH_SHORT).show()
                }
            }
            if (heightEnteredByUser.equals(null)) {
                heightEnteredByUser = heightEditTextCm.text.toString()
                if (heightEnteredByUser.equals(null)) {
                    heightEditTextCm.requestFocus()
                    val len = heightEditTextCm.text.length
                    heightEditTextCm.setSelection(len)
                    Toast.makeText(activity, getString(R.string.str_enter_height), Toast.LENGTH_SHORT).show()
                }
            }
            // Both values are already metric, so a single metric range check covers every display
            // unit; heightUnitUsed only chooses which fields are marked.
            isValidHeightWeight = validHeightWeight(weightEnteredByUser, heightEnteredByUser, heightUnitUsed!!)
            // Null, empty or non-numeric text, such as the over-89 label, gives no age, which
            // validAge rejects with a warning so the save is skipped.
            val parsedAge = ageEnteredByUser?.toIntOrNull()
            isValidAge = validAge(parsedAge)
            // Keeps the parsed age even when validAge rejects it; only a valid pair continues to
            // the save.
            if (parsedAge != null) participantAge = parsedAge

            // Both checks must pass; a failed one has already marked its fields and shown its
            // message.
            if (isValidHeightWeight && isValidAge) {
                // These parses are reached only after validation has parsed the same text
                // successfully.
                val doubleWeight = weightEnteredByUser!!.toDouble()
                val doubleHeight = heightEnteredByUser!!.toDouble()


                // The booleans are already set by the change handlers; these lines only repeat
                // true for a "Y" answer.
                if (txtWalkingAid == "Y") walkingAid = true

                if (txtParkinsons == "Y") parkinsons = true

                if (txtStroke == "Y") stroke = true
                // Clears focus so no field keeps the keyboard open across the navigation.
                requireView().clearFocus()
                // Int.MIN_VALUE is the default when the key is absent, and the value is written
                // back unchanged.
                ID = sharedPrefs!!.getInt("test_counter_integer", Int.MIN_VALUE)
                val editor = sharedPrefs!!.edit()
                editor.putInt("test_counter_integer", ID)
                editor.putInt("Height Unit Used", heightUnitUsed!!)
                editor.putInt("Weight Unit Used", weightUnitUsed!!)
                // commit writes synchronously, so the units are stored before this screen is left.
                editor.commit()

                // Approximate date of birth: 1 January of (current year - age)
                val calendarDate = Calendar.getInstance()
                val thisyear = calendarDate[Calendar.YEAR]
                val yr = thisyear - participantAge
                // Date takes the year minus 1900 and a zero-based month, so age A in current year
                // Y gives 1 January of year Y minus A.
                val datim = Date(yr - 1900,0,1)

                // Heights and weights go in as cm and kg, the approximate birth date as a
                // Calendar.
                val participant = Participant(
                        currentId,
                        Date(),
                        participantAge,
                        Utils.toCalendar(datim),
                        gender,
                        doubleHeight,
                        doubleWeight,
                        walkingAid,
                        parkinsons,
                        stroke)

                // The host receives the participant with its real age; the age on the same object
                // is changed to -999 before the database write when it is above
                // Constants.HIPAAAGE.
                participant.age = participantAge
                datapasser!!.setParticipant(participant)
                datapasser!!.setParticipantID(currentId)
                // The real age also goes to the host on its own, independent of the value written
                // to the database.
                datapasser!!.setParticipantAge(participantAge)
                participant.age = if (participantAge > Constants.HIPAAAGE) -999 else participantAge
                DB.addUpdateParticipant(activity, participant)
                // The profile is saved with the real age and the Y/N strings rather than the
                // booleans.
                Utils.savePatientProfile(
                        activity as AppCompatActivity?,
                        currentId,
                        gender,
                        doubleHeight,
                        doubleWeight,
                        participantAge,
                        txtParkinsons,
                        txtWalkingAid,
                        txtStroke
                )
                // Reached only after a valid save; a failed validation leaves the user on this
                // screen.
                navController.navigate(R.id.action_demographicsFragment_to_questionnaireFragment)
            }
        } catch (ex: Exception) {
            // Failures are logged only; the user sees no message and stays on the form.
            Log.e(TAG,"Error in submitBtnPressed")
            Utils.appendErrorLog(TAG, "Error in submitBtnPressed" + Log.getStackTraceString(ex))

        }
    }

    /**
     * One watcher per measure is shared by its fields, so editing any field of a unit recomputes
     * the whole measure.
     */
    private fun setUpWatchers() {
        ageEditText.addTextChangedListener(ageTextWatcher)
        heightEditTextCm.addTextChangedListener(heightTextWatcher)
        heightEditTextFt.addTextChangedListener(heightTextWatcher)
        heightEditTextIn.addTextChangedListener(heightTextWatcher)
        weightEditText.addTextChangedListener(weightTextWatcher)
        weightEditTextSt.addTextChangedListener(weightTextWatcher)
        weightEditTextLbs.addTextChangedListener(weightTextWatcher)
    }

    /**
     * Maps the definitions Gender to Participant.Gender; any value other than FEMALE or MALE
     * becomes UNDEFINED.
     */
    private fun returnGender(g: Gender): Participant.Gender {
        if (g == Gender.FEMALE) return Participant.Gender.FEMALE else if (g == Gender.MALE) return Participant.Gender.MALE
        else return Participant.Gender.UNDEFINED
    }

    /**
     * Checks height in cm and weight in kg against inclusive ranges from Constants; an invalid
     * measure is shaken, turned red and described in a toast with the range in the unit in use.
     */
    private fun validHeightWeight(weightEnteredByUser: String?, heightEnteredByUser: String?, heightUnitUsed: Int): Boolean {

        // The isNotEmpty check runs first, so empty text fails without being parsed; a value equal
        // to either bound passes.
        val validWeightFormat = weightEnteredByUser!!.isNotEmpty() && weightEnteredByUser.toFloat() in Constants.MINWEIGHT.toFloat()..Constants.MAXWEIGHT.toFloat()
        val validHeightFormat = heightEnteredByUser!!.isNotEmpty() && heightEnteredByUser.toDouble() in Constants.MINHEIGHT.toDouble()..Constants.MAXHEIGHT.toDouble()

        // Both invalid: both sets of fields are marked and the two messages are joined with a line
        // holding "&".
        if (!validHeightFormat && !validWeightFormat) {

            val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
            var heightErrorMsg = ""
            // A unit other than 1 or 2 marks no height field and leaves the height message empty.
            when (heightUnitUsed) {
                1 -> {
                    heightEditTextCm!!.startAnimation(shake)
                    heightEditTextCm!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) +  " " + Constants.MINHEIGHT + "cm - " + Constants.MAXHEIGHT  + "cm"
                }

                2 -> {
                    heightEditTextFt!!.startAnimation(shake)
                    heightEditTextIn!!.startAnimation(shake)
                    heightEditTextFt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightEditTextIn!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) + " " + Constants.MINHEIGHTFT + "ft " + Constants.MINHEIGHTIN + "in - " + Constants.MAXHEIGHTFT + "ft " + Constants.MAXHEIGHTIN + "in"
                }

            }

            var weightErrorMsg = ""
            // Unit 3 marks both the stones and the pounds fields, since either may hold the
            // weight.
            when(weightUnitUsed) {
                1 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHT + "kg - " + Constants.MAXWEIGHT + "kg"
                }
                2 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTLBS + "lbs - " + Constants.MAXWEIGHTLBS + "lbs"
                }
                3 -> {
                    weightEditTextSt!!.startAnimation(shake)
                    weightEditTextLbs!!.startAnimation(shake)
                    weightEditTextSt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightEditTextLbs!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTST + "st " + Constants.MINWEIGHTSTLBS + "lbs - " + Constants.MAXWEIGHTST + "st " + Constants.MAXWEIGHTSTLBS + "lbs"

                }
            }

            Toast.makeText(activity,"$heightErrorMsg\n&\n$weightErrorMsg", Toast.LENGTH_SHORT).show()

        }

        else if (!validHeightFormat && validWeightFormat) {
            // Only height is invalid, so only the height fields are marked.
            val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
            var heightErrorMsg = ""
            when (heightUnitUsed) {
                1 -> {
                    heightEditTextCm!!.startAnimation(shake)
                    heightEditTextCm!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) +  " " + Constants.MINHEIGHT + "cm - " + Constants.MAXHEIGHT  + "cm"
                }

                2 -> {
                    heightEditTextFt!!.startAnimation(shake)
                    heightEditTextIn!!.startAnimation(shake)
                    heightEditTextFt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightEditTextIn!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) + " " + Constants.MINHEIGHTFT + "ft " + Constants.MINHEIGHTIN + "in - " + Constants.MAXHEIGHTFT + "ft " + Constants.MAXHEIGHTIN + "in"
                }

            }

            Toast.makeText(activity,"$heightErrorMsg", Toast.LENGTH_SHORT).show()

        }

        else if (validHeightFormat && !validWeightFormat) {
            // Only weight is invalid; the else branch covers st lbs and any other unit value.
            val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
            var weightErrorMsg = ""
            when(weightUnitUsed) {
                1 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHT + "kg - " + Constants.MAXWEIGHT + "kg"
                }
                2 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTLBS + "lbs - " + Constants.MAXWEIGHTLBS + "lbs"
                }
                else -> {
                    weightEditTextSt!!.startAnimation(shake)
                    weightEditTextLbs!!.startAnimation(shake)
                    weightEditTextSt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightEditTextLbs!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTST + "st " + Constants.MINWEIGHTSTLBS + "lbs - " + Constants.MAXWEIGHTST + "st " + Constants.MAXWEIGHTSTLBS + "lbs"

                }
            }
            Toast.makeText(activity,"$weightErrorMsg", Toast.LENGTH_SHORT).show()

        }

        // True only when both measures are in range.
        return validHeightFormat && validWeightFormat
    }

    /**
     * The age must parse and lie in the inclusive range MINAGE to MAXAGE; null, such as text from
     * the date picker or the over-89 label, always fails.
     */
    private fun validAge(ageEnteredByUser: Int?): Boolean {

        val validAgeFormat = ageEnteredByUser != null && ageEnteredByUser in Constants.MINAGE..Constants.MAXAGE

        if (!validAgeFormat) {
            val shakeAgeEditText = AnimationUtils.loadAnimation(activity, R.anim.shake)
            ageEditText!!.startAnimation(shakeAgeEditText)
            ageEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
            Toast.makeText(activity,getString(R.string.str_age_range_warning) + " ${Constants.MINAGE}-${Constants.MAXAGE} years", Toast.LENGTH_SHORT).show()
        }

        return validAgeFormat
    }

    /**
     * Animates the ScrollView's scrollY over 1000 ms to the target's offset within it, found by
     * getDeepChildOffset.
     */
    private fun scrollToView(scrollViewParent: ScrollView, view: View) {
        var child: View = view
        val childOffset = Point()
        val mainParent = scrollViewParent as ViewGroup
        getDeepChildOffset(mainParent, child.parent, child, childOffset)
        val objectAnimator = ObjectAnimator.ofInt(scrollViewParent, "scrollY", childOffset.y)
        objectAnimator.duration = 1000
        objectAnimator.start()
    }

    /**
     * Adds each view's left and top while walking up the parents until the ScrollView; for example
     * a view at top 40 inside a layout at top 300 gives an offset of 340.
     */
    private fun getDeepChildOffset(mainParent: ViewGroup, parent: ViewParent, child: View, accumulatedOffset: Point) {
        val parentGroup = parent as ViewGroup
        accumulatedOffset.x += child.left
        accumulatedOffset.y += child.top
        // The target must sit inside mainParent, since the walk only stops when it reaches that
        // view.
        if (parentGroup == mainParent) {
            return
        }
        getDeepChildOffset(mainParent, parentGroup.parent, parentGroup, accumulatedOffset)
    }


    /**
     * Binds the drawer, its header and the two top buttons; the header shows the participant ID
     * only when IDs are entered.
     */
    private fun setUpNavDrawer() {

        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)
        if (Constants.ENTERUSERID) {
            val tvCurrentUser: TextView = navDrawer!!.getHeaderView(0).findViewById(R.id.tvCurrentUser)
            tvCurrentUser.text = datapasser!!.participantID
        }

        // Clears any checked menu item so that no item appears selected on this screen.
        Utils.unCheckAllMenuItems(navDrawer!!.menu)

        // Returning true marks every tapped item as handled.
        navDrawer!!.setNavigationItemSelectedListener{
            performMenuAction(it)
            true
        }

        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)

        // Items are unchecked again each time the drawer is opened with the menu button.
        openMenuBtn!!.setOnClickListener {
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }

        // The home button leaves the form without saving.
        navHomeBtn!!.setOnClickListener {
            navController.navigate(R.id.action_demographicsFragment_to_homeFragment)
        }

        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)

    }

    /**
     * Runs the action for a drawer item; items not listed here do nothing.
     */
    private fun performMenuAction(menuItem: MenuItem) {
        when(menuItem.itemId) {
            //item = add user
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_demographicsFragment_to_enterUserFragment)
            }

            //item = user info
            R.id.nav_user_info -> {
                // This screen already shows user info, so the item only closes the drawer.
                navDrawerLayout!!.closeDrawers()
            }

            //item = balance
            R.id.balance_module -> {
                // A test needs a participant held by the host; without one the drawer closes and a
                // message is shown.
                if (datapasser!!.participant != null) {
                    navController.navigate(R.id.action_demographicsFragment_to_balanceTestFragment)
                    // The assessment type is set right after the navigation call.
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }

            //item = ftss
            R.id.ftss_module -> {
                // Same check as the balance item, for the FTSS test.
                if (datapasser!!.participant != null) {
                    navController.navigate(R.id.action_demographicsFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }

            // Leaves without saving, like the home button.
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_demographicsFragment_to_homeFragment)
            }

            // Options, sensor and notification items open dialog destinations and close the
            // drawer.
            R.id.test_options -> {
                navController.navigate(R.id.action_demographicsFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            R.id.add_sensor -> {
                navController.navigate(R.id.action_demographicsFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()

            }

            R.id.notification_frequency -> {
                navController.navigate(R.id.action_demographicsFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            // mkdirs creates the export folder when needed; if it still does not exist a warning
            // is shown, and the report is requested either way.
            R.id.export_excel -> {
                val appPath = Constants.EXPORTFOLDER
                val appDirectory = File(appPath)
                appDirectory.mkdirs()
                if(!appDirectory.exists()) {
                    Toast.makeText(activity,getString(R.string.str_export_folder_warning),Toast.LENGTH_SHORT).show()
                }
                ExcelCreator.createReport(context, appPath)
                navDrawerLayout!!.closeDrawers()
            }

            // Opens the policy link with a view intent, which the system hands to an app able to
            // show it.
            R.id.nav_privacy_policy -> {
                // Navigate to privacy policy website
                val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(Constants.privacyPolicyURL))
                startActivity(viewIntent)
            }

            // Shows the software maker text from Utils in a toast.
            R.id.nav_about -> {
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }
        }
    }
}
