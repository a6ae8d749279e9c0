/*
 * Drives a yes/no questionnaire screen: onResume binds each RadioGroup and the exercise-hours
 * field, and every answer sets one of the flags b1 to b10, rewrites the matching txt* string,
 * scrolls to the next question and re-evaluates whether the submit button looks active. When the
 * newest stored FallsHistory is found and Utils.QuestionnaireCompleteToday returns false for its
 * timestamp, the saved answers are put back into the widgets once per view and shown in a summary
 * dialog. Submitting, from the button or the dialog's Continue, turns the txt* strings into
 * "Y"/"N" values, stores a new FallsHistory through DB, hands it to the host activity and
 * navigates to the balance or FTSS test. The host activity must implement IFallsHistoryInterface
 * and IDataPasser, and a navigation drawer leads to the app's other screens.
 */
package com.talvara.balance.fragments

import android.Manifest
import android.animation.ObjectAnimator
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
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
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
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.interfaces.IFallsHistoryInterface
import com.talvara.balance.participant.FallsHistory
import com.talvara.balance.participant.Participant
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils
import java.io.File
import java.util.Date

/**
 * Fragment whose state lives in mutable fields shared by onResume's listeners, the restore block,
 * the summary dialog and submitBtnPressed; the listeners read these fields when they fire, not
 * when they are registered.
 */
class QuestionnaireFragment : Fragment() {
    private val TAG = "QuestionnaireFragment"
    /**
     * Host activity seen as IFallsHistoryInterface, set in onAttach; submitBtnPressed hands it the
     * stored record, its database ID and the completed flag.
     */
    private var activityListeningforFallsHistoryEvents: IFallsHistoryInterface? = null
    /**
     * Participant ID for the database lookups in onResume; it is replaced with datapasser's
     * participantID only when Constants.isEnterUserID() is true, and otherwise keeps "TestId" and
     * is not read.
     */
    internal var currentId = "TestId"
    var scrollView : ScrollView? = null
    /**
     * Answered flags, one per radio question in screen order: b1 falls, b2 mobility, b3
     * polypharmacy, b4 feet, b5 blood pressure, b6 dizziness, b7 vision, b8 routine change, b9
     * self-assessment. Each is set to true by its group's listener and the shown code never sets
     * one back to false.
     */
    var b1 : Boolean = false
    var b2 : Boolean = false
    var b3 : Boolean = false
    var b4 : Boolean = false
    var b5 : Boolean = false
    var b6 : Boolean = false
    var b7 : Boolean = false
    var b8 : Boolean = false
    var b9 : Boolean = false
    var navDrawerLayout: DrawerLayout? = null
    /**
     * Set in onResume when the newest FallsHistory exists and Utils.QuestionnaireCompleteToday
     * returns false for its timestamp; the shown code only ever sets it to true.
     */
    private var isExistingQuestionnaire = false
    /**
     * Makes the restore block in onResume run once per created view: onViewCreated clears it and
     * the restore block sets it, so later onResume calls on the same view keep the user's edits.
     */
    private var questionnaireRestored = false
    /**
     * Number-of-falls dialog, built anew each time the falls group's Yes button is checked by the
     * user.
     */
    private var numFallsDialog: Dialog? = null
    var navDrawer: NavigationView? = null
    lateinit var navController: NavController
    var openMenuBtn: Button? = null
    var navHomeBtn: ImageView? = null
    var sharedPrefs: SharedPreferences? = null
    /**
     * Host activity seen as IDataPasser, set in onAttach; it supplies the participant ID for
     * lookups, the drawer header and the stored record, and the participant checked before a test
     * module opens.
     */
    private var datapasser: IDataPasser? = null

    internal var participant: Participant? = null
    /**
     * Newest falls history found in onResume; its answer fields are the source for the restore
     * block.
     */
    internal var falls_history: FallsHistory? = null
    /**
     * Filled only when no user ID is entered; its first element becomes the participant.
     */
    private var participantList = emptyList<Participant>()
    /**
     * Falls history rows loaded in onResume; only whether it is empty and, in enter-user-ID mode,
     * its first element are used.
     */
    private var fallsHistoryList = emptyList<FallsHistory>()
    private var questionnaireDetailsDialog: Dialog? = null
    var editTextExercise: EditText? = null
    var fallsQuestionBackground : TextView? = null
    var bpQuestionBackground : TextView? = null
    var mobilityQuestionBackground : TextView? = null
    var polypharmacyQuestionBackground : TextView? = null
    var footQuestionBackground : TextView? = null
    var dizzyQuestionBackground : TextView? = null
    var visionQuestionBackground : TextView? = null
    var adlQuestionBackground : TextView? = null
    var exerciseQuestionBackground : TextView? = null
    var selfAssessQuestionBackground : TextView? = null
    var switchFallsYN: RadioGroup? = null
    var switchFallsYesBtn: RadioButton? = null
    var switchFallsNoBtn: RadioButton? = null
    var switchProbsMoving: RadioGroup? = null
    var switchProbsMovingYesBtn: RadioButton? = null
    var switchProbsMovingNoBtn: RadioButton? = null
    var switchPolypharmacy: RadioGroup? = null
    var switchPolypharmacyYesBtn: RadioButton? = null
    var switchPolypharmacyNoBtn: RadioButton? = null
    var switchProbsFeet: RadioGroup? = null
    var switchProbsFeetYesBtn: RadioButton? = null
    var switchProbsFeetNoBtn: RadioButton? = null
    var switchDizzy: RadioGroup? = null
    var switchDizzyYesBtn: RadioButton? = null
    var switchDizzyNoBtn: RadioButton? = null
    var switchProbsBP: RadioGroup? = null
    var switchProbsBPYesBtn: RadioButton? = null
    var switchProbsBPNoBtn: RadioButton? = null
    var switchProbsVision: RadioGroup? = null
    var switchProbsVisionYesBtn: RadioButton? = null
    var switchProbsVisionNoBtn: RadioButton? = null
    var switchChangeRoutine: RadioGroup? = null
    var switchChangeRoutineYesBtn: RadioButton? = null
    var switchChangeRoutineNoBtn: RadioButton? = null
    var switchSelfAssess: RadioGroup? = null
    var switchSelfAssessYesBtn: RadioButton? = null
    var switchSelfAssessNoBtn: RadioButton? = null

    /**
     * Values stored in the database. Except for the two counts, each one starts as "N" and is set
     * in submitBtnPressed to "Y" if the matching txt* string contains a "Y", otherwise to "N".
     */
    var falls_YN = "N"
    /**
     * Number of falls as text, "0" unless the falls dialog accepted a non-zero value or the
     * restore block copied a stored count.
     */
    var falls_num = "0"
    var probsMoving = "N"
    var polypharmacy = "N"
    var probsFeet = "N"
    var probsBP = "N"
    var dizzy = "N"
    var probsVision = "N"
    var changeRoutine = "N"
    /**
     * Exercise hours as text, copied from the exercise field whenever it is non-empty and stored
     * unchanged by submitBtnPressed.
     */
    var exercise_num = "0"
    /**
     * Set in submitBtnPressed from txtParkinsons, which onResume reads from the shared preference
     * "parkinsons" with "N" as the default.
     */
    var parkinsons = "N"
    var selfAssess = "N"

    /**
     * Raw text of the falls dialog's field at the last Accept press.
     */
    var ans = " "

    /**
     * Answer strings: each listener flips only the final letter with replace, e.g. "Ans2:
     * N".replace("N", "Y") gives "Ans2: Y", because the prefix holds no capital N or Y. The
     * restore block overwrites them with a bare "Y" or "N", and the summary dialog and
     * submitBtnPressed read them back, the latter with contains("Y").
     */
    var txtFalls_YN = "Ans1: N"
    var txtFalls_num = "Ans1 How Many: "
    var txtProbsMoving = "Ans2: N"
    var txtPolypharmacy = "Ans3: N"
    var txtProbsFeet = "Ans4: N"
    var txtProbsBP = "Ans5: N"
    var txtDizzy = "Ans6: N"
    var txtProbsVision = "Ans7: N"
    var txtChangeRoutine = "Ans8: N"
    var txtExercise = "Ans9 Hours Exercise: "
    var txtParkinsons = "Ans10: N"
    var txtSelfAssess = "Ans11: N"

    var subBtn : Button? = null
    /**
     * Exercise-field flag; it starts true, so an untouched field does not stop the button looking
     * active, but the submit click sets it to false when the field is empty.
     */
    var b10 : Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.questionnaire_layout, container, false)
    }

    /**
     * Needs the inflated view, which is why navController is looked up here rather than in
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Init Nav_Controller
        navController = Navigation.findNavController(view)
        // Clearing the flag lets a freshly created view receive the saved answers again in
        // onResume.
        questionnaireRestored = false
    }

    override fun onStart() {
        super.onStart()
        // Activity-level preferences in private mode; onResume fetches them again before reading
        // "parkinsons".
        sharedPrefs = requireActivity().getPreferences(Context.MODE_PRIVATE)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        //This makes sure that the container activity has implemented
        //the callback interfaces. If not, it throws an exception
        this.activityListeningforFallsHistoryEvents = activity as IFallsHistoryInterface
        this.datapasser = activity as IDataPasser
    }


    /**
     * Runs on every resume: it resolves the participant and newest falls history, asks for storage
     * permission, stops audio and restores brightness, then looks up every widget, registers the
     * listeners again and finally restores saved answers when needed. Listener registration has to
     * come before the restore block, because restoring works by checking radio buttons and relies
     * on those listeners to mark questions answered.
     */
    override fun onResume() {
        super.onResume()

        // In enter-user-ID mode the ID comes from the host activity on each resume, so a
        // participant changed on another screen is picked up on return.
        if (Constants.isEnterUserID()){
            currentId = datapasser!!.participantID.toString()
        }
        sharedPrefs = requireActivity().getPreferences(Context.MODE_PRIVATE)
        // When Android says a rationale should be shown, a custom dialog explains first and its OK
        // button issues the request; otherwise, if the permission is not yet granted, the request
        // goes out straight away. Nothing here waits for the result.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null)
            val builder = AlertDialog.Builder(requireContext()).create()
            builder.setView(dialogView)
            dialogView.findViewById<View>(R.id.id_btn_ok).setOnClickListener {
                // Request code 1; the request is made on the activity, so the result is delivered
                // to the activity.
                ActivityCompat.requestPermissions(requireActivity(), arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                builder.dismiss()
            }
            dialogView.findViewById<View>(R.id.id_btn_cancel).setOnClickListener { builder.dismiss() }
            builder.show()
        }else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }

        // With a user ID, the participant and its history are looked up by ID; otherwise the first
        // stored participant and the last inserted falls history are used. Either way
        // isExistingQuestionnaire can only turn on when both a participant and a report are found.
        if (Constants.isEnterUserID()) {
            participant = DB.getUniqueParticipant(activity, currentId)
            fallsHistoryList = DB.getAllFallsHistoryReportsParticipant(context, currentId)
            if (participant != null && fallsHistoryList.isNotEmpty()) {
                // Index 0 is taken as the report to restore; which row that is depends on the
                // order DB returns them in.
                falls_history = fallsHistoryList[0]
                // A false result from Utils.QuestionnaireCompleteToday for the stored timestamp is
                // what turns on the restore path below.
                if (!Utils.QuestionnaireCompleteToday(falls_history!!.timestamp)){
                    isExistingQuestionnaire = true
                }
            }
        } else {
            participantList = DB.getParticipants(activity)
            fallsHistoryList = DB.getAllFallsHistoryReports(context)
            if (participantList.isNotEmpty() && fallsHistoryList.isNotEmpty()) {
                participant = participantList[0]
                // The history is fetched separately here; the list only confirms that at least one
                // report exists.
                falls_history = DB.getLastFallsHistoryInserted(activity)
                if (!Utils.QuestionnaireCompleteToday(falls_history!!.timestamp)){
                    isExistingQuestionnaire = true
                }
            }
        }
        subBtn = requireView().findViewById<Button>(R.id.subBtn)
        // isActivated only changes the button's look; the click listener below checks the answers
        // again before submitting.
        subBtn!!.isActivated = checkIfAllQuestionsAnswered()

        // Stops any spoken instructions still playing when the screen is shown.
        if (PlayAudioInstructions.isAudioPlaying() == true){
            PlayAudioInstructions.stop()
        }
        // Restores the screen if AdjustScreenBrightness reports it as darkened.
        if (AdjustScreenBrightness.isScreenDark() == true){
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }

        // Done before the widget lookups below; it also wires the home and menu buttons.
        setUpNavDrawer()
        scrollView = requireView().findViewById(R.id.id_scroll_questionnaire)
        fallsQuestionBackground = requireView().findViewById(R.id.id_falls_question_background)
        mobilityQuestionBackground = requireView().findViewById(R.id.id_mobility_question_background)
        polypharmacyQuestionBackground = requireView().findViewById(R.id.id_poly_question_background)
        footQuestionBackground = requireView().findViewById(R.id.id_foot_question_background)
        bpQuestionBackground = requireView().findViewById(R.id.id_BP_question_background)
        dizzyQuestionBackground = requireView().findViewById(R.id.id_dizzy_question_background)
        visionQuestionBackground = requireView().findViewById(R.id.id_vision_question_background)
        adlQuestionBackground = requireView().findViewById(R.id.adl_question_background)
        exerciseQuestionBackground = requireView().findViewById(R.id.exercise_question_background)
        selfAssessQuestionBackground = requireView().findViewById(R.id.self_assess_question_background)

        switchFallsYN = requireView().findViewById(R.id.fallsSwitch)
        switchFallsYesBtn = requireView().findViewById(R.id.fallsYes)
        switchFallsNoBtn = requireView().findViewById(R.id.fallsNo)
        // Falls question. Checking Yes by hand opens a dialog asking how many falls; checking No
        // resets the count to "0" and moves on to the mobility question.
        switchFallsYN!!.setOnCheckedChangeListener { group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            // Set before any branch, so a programmatic check during restore also counts as an
            // answer.
            b1 = true
            if (radio.id == R.id.fallsYes){
                    // A non-null tag means the restore block is checking the button, so no dialog
                    // opens; the No branch below has no such guard and runs during restore too.
                    if (switchFallsYN!!.tag == null) {
                        numFallsDialog = Dialog(requireContext())
                        numFallsDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        numFallsDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
                        // Dialog size comes from the display: on a 1080 x 2400 screen the window
                        // becomes 1026 x 1920 pixels (95% width, 80% height).
                        val size = Point()
                        val display = numFallsDialog!!.window!!.windowManager.defaultDisplay
                        display.getSize(size)

                        // Set dialog width and height
                        numFallsDialog!!.window!!
                            .setLayout((size.x * 0.95).toInt(), (size.y * 0.8).toInt())
                        // Position the Dialog
                        numFallsDialog!!.window!!.setGravity(Gravity.CENTER)

                        // Outside touches do not close the dialog, so the user has to pick Accept
                        // or Cancel or press back.
                        numFallsDialog!!.setCanceledOnTouchOutside(false)
                        numFallsDialog!!.setContentView(R.layout.dialog_num_falls)


                        val txtView =
                            numFallsDialog!!.findViewById<TextView>(R.id.id_num_falls_question)
                        txtView.setText(R.string.fallsnumquestion)

                        val editTextFalls =
                            numFallsDialog!!.findViewById<EditText>(R.id.id_num_falls_edittext)
                        // Focuses the count field and asks for the keyboard to be visible when the
                        // dialog window opens.
                        editTextFalls.requestFocus()
                        numFallsDialog!!.window!!.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        )

                        val acceptBtn =
                            numFallsDialog!!.findViewById<Button>(R.id.id_btn_ok)
                        // Accept: a non-blank, non-zero count is stored and the falls answer
                        // becomes Yes; a blank or zero entry switches the group to No.
                        acceptBtn.setOnClickListener {
                            ans = editTextFalls.text.toString()
                            // Blankness is tested first, so an empty field takes the else branch
                            // without reaching parseInt.
                            if (ans.isNotBlank() && Integer.parseInt(ans) != 0) {
                                // Appended to the prefix, e.g. "Ans1 How Many: " plus "3" gives
                                // "Ans1 How Many: 3".
                                txtFalls_num += editTextFalls.text
                                falls_num = editTextFalls.text.toString()
                                // Counts above Constants.maxNumberOfFalls show a toast naming the
                                // limit.
                                if (Integer.parseInt(falls_num) > Constants.maxNumberOfFalls) {
                                    Utils.toastMessage(
                                            activity,
                                            requireContext().getString(R.string.str_max_number_of_falls) + " " + Constants.maxNumberOfFalls
                                    )
                                    // Returning here skips the dismiss below, so the dialog stays
                                    // open for another entry.
                                    return@setOnClickListener
                                }
                                println("Input $txtFalls_num")
                                // Only a counted fall turns the answer on, e.g. "Ans1: N" becomes
                                // "Ans1: Y".
                                txtFalls_YN = txtFalls_YN.replace("N", "Y")
                            } else {
                                // Checking No fires this same listener again, taking its No
                                // branch, which keeps the answer at N, sets the count text to
                                // "Ans1 How Many: 0" and falls_num to "0".
                                switchFallsYN!!.findViewById<RadioButton>(R.id.fallsNo).isChecked =
                                    true
                            }
                            // On both accept paths the dialog then closes and the view scrolls to
                            // the mobility question.
                            numFallsDialog!!.dismiss()
                            scrollToView(scrollView!!, mobilityQuestionBackground!!)
                        }
                        val cancelBtn =
                            numFallsDialog!!.findViewById<Button>(R.id.id_btn_cancel)
                        // Cancel answers No through the nested listener call, then scrolls back to
                        // the falls question instead of forward.
                        cancelBtn.setOnClickListener {
                            switchFallsYN!!.findViewById<RadioButton>(R.id.fallsNo).isChecked =
                                true
                            numFallsDialog!!.dismiss()
                            scrollToView(scrollView!!, fallsQuestionBackground!!)
                        }
                        // Showing is guarded; if it fails, only a log line is written and the Yes
                        // selection stays.
                        try {
                            numFallsDialog!!.show()
                        }catch (e: Exception){
                            Log.e(TAG, "Error showing dialog")
                        }
                    }
            }
            else{
                // No path: the answer letter is turned back to N and the count text is replaced
                // whole with its zero form, whatever count it held.
                txtFalls_YN = txtFalls_YN.replace("Y", "N")
                // Using the string itself as the target swaps the entire value, so "Ans1 How Many:
                // 3" becomes "Ans1 How Many: 0".
                txtFalls_num = txtFalls_num.replace(txtFalls_num, "Ans1 How Many: 0")
                falls_num = "0"
                scrollToView(scrollView!!, mobilityQuestionBackground!!)
            }
            // Runs on both paths; on the Yes path it runs as soon as the dialog opens, before any
            // count is entered.
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        switchProbsMoving = requireView().findViewById(R.id.mobilitySwitch)
        switchProbsMovingYesBtn = requireView().findViewById(R.id.mobilityYes)
        switchProbsMovingNoBtn = requireView().findViewById(R.id.mobilityNo)
        // Mobility question; the yes/no groups below follow the same pattern: mark answered, flip
        // the letter, scroll to the next question's background and refresh the button.
        switchProbsMoving!!.setOnCheckedChangeListener { group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b2 = true
            // The tag guard skips the text update and the scroll while the restore block is
            // checking the button; that block writes the text itself.
            if (switchProbsMoving!!.tag == null) {
                if (radio.id == R.id.mobilityYes) txtProbsMoving = txtProbsMoving.replace("N", "Y")
                else txtProbsMoving = txtProbsMoving.replace("Y", "N")
                // Scrolling forward chains the questions: mobility, polypharmacy, feet, blood
                // pressure, dizziness, vision, routine change, exercise.
                scrollToView(scrollView!!, polypharmacyQuestionBackground!!)
            }
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        switchPolypharmacy = requireView().findViewById(R.id.polySwitch)
        switchPolypharmacyYesBtn = requireView().findViewById(R.id.polyYes)
        switchPolypharmacyNoBtn = requireView().findViewById(R.id.polyNo)
        // Polypharmacy question; answering scrolls to the feet question.
        switchPolypharmacy!!.setOnCheckedChangeListener{ group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b3 = true
            if (switchPolypharmacy!!.tag == null) {
                if (radio.id == R.id.polyYes) 
                    txtPolypharmacy = txtPolypharmacy.replace("N", "Y")
                else
                    txtPolypharmacy = txtPolypharmacy.replace("Y", "N")
                scrollToView(scrollView!!, footQuestionBackground!!)
            }
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        switchProbsFeet = requireView().findViewById(R.id.footProbSwitch)
        switchProbsFeetYesBtn = requireView().findViewById(R.id.footProbYes)
        switchProbsFeetNoBtn = requireView().findViewById(R.id.footProbNo)
        // Feet question; answering scrolls to the blood-pressure question.
        switchProbsFeet!!.setOnCheckedChangeListener{ group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b4 = true
            if (switchProbsFeet!!.tag == null) {
                if (radio.id == R.id.footProbYes)
                    txtProbsFeet = txtProbsFeet.replace("N", "Y")
                else
                    txtProbsFeet = txtProbsFeet.replace("Y", "N")
                scrollToView(scrollView!!, bpQuestionBackground!!)
            }
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        switchProbsBP = requireView().findViewById(R.id.BPSwitch)
        switchProbsBPYesBtn = requireView().findViewById(R.id.BPYes)
        switchProbsBPNoBtn = requireView().findViewById(R.id.BPNo)
        // Blood-pressure question; answering scrolls to the dizziness question.
        switchProbsBP!!.setOnCheckedChangeListener{ group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b5 = true
            if (switchProbsBP!!.tag == null) {
                if (radio.id == R.id.BPYes)
                    txtProbsBP = txtProbsBP.replace("N", "Y")
                else
                    txtProbsBP = txtProbsBP.replace("Y", "N")
                scrollToView(scrollView!!, dizzyQuestionBackground!!)
            }
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        switchDizzy = requireView().findViewById(R.id.dizzySwitch)
        switchDizzyYesBtn = requireView().findViewById(R.id.dizzyYes)
        switchDizzyNoBtn = requireView().findViewById(R.id.dizzyNo)
        // Dizziness question; answering scrolls to the vision question.
        switchDizzy!!.setOnCheckedChangeListener{ group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b6 = true
            if (switchDizzy!!.tag == null) {
                if (radio.id == R.id.dizzyYes)
                    txtDizzy = txtDizzy.replace("N", "Y")
                else
                    txtDizzy = txtDizzy.replace("Y", "N")
                scrollToView(scrollView!!, visionQuestionBackground!!)
            }
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        switchProbsVision = requireView().findViewById(R.id.visionProbSwitch)
        switchProbsVisionYesBtn = requireView().findViewById(R.id.visionProbYes)
        switchProbsVisionNoBtn = requireView().findViewById(R.id.visionProbNo)
        // Vision question; answering scrolls to the routine-change question.
        switchProbsVision!!.setOnCheckedChangeListener{ group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b7 = true
            if (switchProbsVision!!.tag == null) {
                if (radio.id == R.id.visionProbYes)
                    txtProbsVision = txtProbsVision.replace("N", "Y")
                else
                    txtProbsVision = txtProbsVision.replace("Y", "N")
                scrollToView(scrollView!!, adlQuestionBackground!!)
            }
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        switchChangeRoutine = requireView().findViewById(R.id.ADLSwitch)
        switchChangeRoutineYesBtn = requireView().findViewById(R.id.ADLYes)
        switchChangeRoutineNoBtn = requireView().findViewById(R.id.ADLNo)
        // Routine-change question; answering scrolls to the exercise field, focuses it and opens
        // the keyboard there.
        switchChangeRoutine!!.setOnCheckedChangeListener{ group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b8 = true
            if (switchChangeRoutine!!.tag == null) {
                if (radio.id == R.id.ADLYes)
                    txtChangeRoutine = txtChangeRoutine.replace("N", "Y")
                else
                    txtChangeRoutine = txtChangeRoutine.replace("Y", "N")
                scrollToView(scrollView!!, exerciseQuestionBackground!!)
                // editTextExercise is assigned below this registration, which works because the
                // lambda reads the field only when a button is checked.
                editTextExercise!!.requestFocus()
                val pos: Int = editTextExercise!!.text.length
                // Puts the cursor after any existing text so typing appends to it.
                editTextExercise!!.setSelection(pos)
                // Show the keyboard for the exercise hours field
                val imm: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT is a request that the input method may decline.
                imm.showSoftInput(editTextExercise, InputMethodManager.SHOW_IMPLICIT)
            }
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }
        editTextExercise = requireView().findViewById(R.id.ExerciseEditText)
        // Keeps exercise_num and b10 in step with the field on every edit, including the setText
        // calls from the restore block.
        editTextExercise!!.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                var txtLength =
                    editTextExercise!!.text.length
                // Non-empty text marks the field answered, copies it into exercise_num, appends it
                // to txtExercise and refreshes the button.
                if (txtLength >0){
                    b10 = true
                    txtExercise += editTextExercise!!.text
                    exercise_num = editTextExercise!!.text.toString()
                    subBtn!!.isActivated = checkIfAllQuestionsAnswered()
                }else{
                    // Emptying the field marks it unanswered without refreshing the button's look;
                    // exercise_num keeps its last non-empty value.
                    b10 = false
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

        })

        switchSelfAssess = requireView().findViewById(R.id.SelfAssessSwitch)
        switchSelfAssessYesBtn = requireView().findViewById(R.id.SelfAssessYes)
        switchSelfAssessNoBtn = requireView().findViewById(R.id.SelfAssessNo)
        // Self-assessment question, the last one: it has no tag guard and does not scroll, so
        // during restore it runs the letter swap on the bare "Y" or "N" written there, which
        // leaves it unchanged.
        switchSelfAssess!!.setOnCheckedChangeListener{ group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            b9 = true
            if (radio.id == R.id.SelfAssessYes)
                txtSelfAssess = txtSelfAssess.replace("N", "Y")
            else
                txtSelfAssess = txtSelfAssess.replace("Y", "N")
            subBtn!!.isActivated = checkIfAllQuestionsAnswered()
        }

        // Read from shared_pref
        txtParkinsons = sharedPrefs!!.getString("parkinsons", "N").toString()

        // Reads the exercise field again at click time, so an empty field blocks submission even
        // though b10 starts true; submitting needs all ten flags.
        subBtn!!.setOnClickListener {
            if (editTextExercise!!.text.isNotEmpty()) {
                b10 = true
                txtExercise += editTextExercise!!.text
                exercise_num = editTextExercise!!.text.toString()
                subBtn!!.isActivated = checkIfAllQuestionsAnswered()
            } else {
                b10 = false
            }
            // A toast asks for the missing answers and nothing is stored.
            if (!checkIfAllQuestionsAnswered()){
                Utils.toastMessage(activity, "Please answer all questions")
            }
            else {
                // submitBtnPressed does the storing and the navigation.
                subBtn!!.isActivated = true
                submitBtnPressed()
            }
        }

        //Restore the answers of the last saved questionnaire
        if (isExistingQuestionnaire && !questionnaireRestored) {
            questionnaireRestored = true
            //Falls Y/N
            if (falls_history!!.falls_yn == "Y" || falls_history!!.falls_yn == "1") {
                txtFalls_YN = "Y"
                // The tag is set around the check because setting isChecked calls the group's
                // listener at once, which sees the tag and skips its dialog or text update yet
                // still sets the answered flag; clearing it afterwards lets later taps behave
                // normally.
                switchFallsYN!!.tag = "Tag"
                switchFallsYesBtn!!.isChecked = true
                switchFallsYN!!.tag = null
            } else {
                txtFalls_YN = "N"
                switchFallsYN!!.tag = "Tag"
                switchFallsNoBtn!!.isChecked = true
                switchFallsYN!!.tag = null
            }
            //Number of falls
            if (falls_history!!.num_falls.length > 0){
            // A stored count is copied as it is, e.g. "3" stays "3", while an empty or "0" value
            // gives "0"; txtFalls_num is left untouched.
            if (falls_history!!.num_falls != "0") falls_num = falls_history!!.num_falls
            else falls_num = "0"
            } else {
            falls_num = "0"
            }
            //Problems Moving
            if (falls_history!!.probsMoving == "Y" || falls_history!!.probsMoving == "1") {
                txtProbsMoving = "Y"
                switchProbsMoving!!.tag = "Tag"
                switchProbsMovingYesBtn!!.isChecked = true
                switchProbsMoving!!.tag = null
            } else {
                txtProbsMoving = "N"
                switchProbsMoving!!.tag = "Tag"
                switchProbsMovingNoBtn!!.isChecked = true
                switchProbsMoving!!.tag = null
            }
            //Taking Polypharmacy
            if (falls_history!!.polypharmacy == "Y" || falls_history!!.polypharmacy == "1") {
                txtPolypharmacy = "Y"
                switchPolypharmacy!!.tag = "Tag"
                switchPolypharmacyYesBtn!!.isChecked = true
                switchPolypharmacy!!.tag = null
            } else {
                txtPolypharmacy = "N"
                switchPolypharmacy!!.tag = "Tag"
                switchPolypharmacyNoBtn!!.isChecked = true
                switchPolypharmacy!!.tag = null
            }
            //Problems with feet or shoes
            if (falls_history!!.probsFeet == "Y" || falls_history!!.probsFeet == "1") {
                txtProbsFeet = "Y"
                switchProbsFeet!!.tag = "Tag"
                switchProbsFeetYesBtn!!.isChecked = true
                switchProbsFeet!!.tag = null
            } else {
                txtProbsFeet = "N"
                switchProbsFeet!!.tag = "Tag"
                switchProbsFeetNoBtn!!.isChecked = true
                switchProbsFeet!!.tag = null
            }
            //Experience dizzy or unsteady
            if (falls_history!!.dizzy == "Y" || falls_history!!.dizzy == "1") {
                txtDizzy = "Y"
                switchDizzy!!.tag = "Tag"
                switchDizzyYesBtn!!.isChecked = true
                switchDizzy!!.tag = null
            } else {
                txtDizzy = "N"
                switchDizzy!!.tag = "Tag"
                switchDizzyNoBtn!!.isChecked = true
                switchDizzy!!.tag = null
            }
            //Problems with high/low BP
            if (falls_history!!.probsBP == "Y" || falls_history!!.probsBP == "1") {
                txtProbsBP = "Y"
                switchProbsBP!!.tag = "Tag"
                switchProbsBPYesBtn!!.isChecked = true
                switchProbsBP!!.tag = null
            } else {
                txtProbsBP = "N"
                switchProbsBP!!.tag = "Tag"
                switchProbsBPNoBtn!!.isChecked = true
                switchProbsBP!!.tag = null
            }
            //Problems with vision
            if (falls_history!!.probsVision == "Y" || falls_history!!.probsVision == "1") {
                txtProbsVision = "Y"
                switchProbsVision!!.tag = "Tag"
                switchProbsVisionYesBtn!!.isChecked = true
                switchProbsVision!!.tag = null
            } else {
                txtProbsVision = "N"
                switchProbsVision!!.tag = "Tag"
                switchProbsVisionNoBtn!!.isChecked = true
                switchProbsVision!!.tag = null
            }
            //Change to daily routines
            if (falls_history!!.routineChange == "Y" || falls_history!!.routineChange == "1") {
                txtChangeRoutine = "Y"
                switchChangeRoutine!!.tag = "Tag"
                switchChangeRoutineYesBtn!!.isChecked = true
                switchChangeRoutine!!.tag = null
            } else {
                txtChangeRoutine = "N"
                switchChangeRoutine!!.tag = "Tag"
                switchChangeRoutineNoBtn!!.isChecked = true
                switchChangeRoutine!!.tag = null
            }
            //Time Spent exercising
            if (falls_history!!.exercise_num.length > 0){
                // setText fires the TextWatcher, which sets b10 and exercise_num; an empty stored
                // value is shown as "0".
                exercise_num = falls_history!!.exercise_num
                editTextExercise!!.setText(exercise_num)
            } else {
                exercise_num = "0"
                editTextExercise!!.setText(exercise_num)
            }

            //Self assess
            if (falls_history!!.selfAssess == "Y" || falls_history!!.selfAssess == "1") {
                // Same tag pattern as above; this group's listener ignores the tag and rewrites
                // the bare letter to itself.
                txtSelfAssess = "Y"
                switchSelfAssess!!.tag = "Tag"
                switchSelfAssessYesBtn!!.isChecked = true
                switchSelfAssess!!.tag = null
            } else {
                txtSelfAssess = "N"
                switchSelfAssess!!.tag = "Tag"
                switchSelfAssessNoBtn!!.isChecked = true
                switchSelfAssess!!.tag = null
            }
            // Shown after every widget holds the old answers, so Edit leaves a filled form and
            // Continue can store those answers unchanged.
            createQuestionnaireResponsesDialog()
        }
    }

    /**
     * True only when all nine radio questions have been answered and the exercise flag holds; the
     * same test drives the button's look and the submit click.
     */
    private fun checkIfAllQuestionsAnswered(): Boolean {
        return b1 && b2 && b3 && b4 && b5 && b6 && b7 && b8 && b9 && b10
    }

    /**
     * Builds and shows a summary of the restored answers: Continue dismisses it and submits them
     * as a new record, Edit only dismisses it so the form can be changed. Any exception is logged
     * and appended to the error log, and no summary appears.
     */
    private fun createQuestionnaireResponsesDialog(){
        try{
            questionnaireDetailsDialog = Dialog(requireContext())
            questionnaireDetailsDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            questionnaireDetailsDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
            questionnaireDetailsDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val size = Point()
            val display = questionnaireDetailsDialog!!.window!!.windowManager.defaultDisplay
            display.getSize(size)

            // Set dialog width and height
            questionnaireDetailsDialog!!.window!!.setLayout((size.x*0.95).toInt(), (size.y*0.95).toInt())
            // Position the Dialog
            questionnaireDetailsDialog!!.window!!.setGravity(Gravity.CENTER)

            // Outside taps are ignored but back still closes it, leaving the form as Edit would.
            questionnaireDetailsDialog!!.setCanceledOnTouchOutside(false)
            questionnaireDetailsDialog!!.setCancelable(true)
            questionnaireDetailsDialog!!.setContentView(R.layout.questionnaire_details_dialog)

            val continueBtn = questionnaireDetailsDialog!!.findViewById<Button>(R.id.id_btn_continue)
            val editBtn = questionnaireDetailsDialog!!.findViewById<Button>(R.id.id_btn_edit)

            val fallsYnValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_falls_yn_value)
            val probsMovingValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_probs_moving_value)
            val polypharmacyValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_polypharmacy_value)
            val probsFeetValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_probs_feet_value)
            val bpValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_bp_probs_value)
            val dizzyValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_dizzy_value)
            val visionValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_probs_vision_value)
            val routineValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_change_routine_value)
            val exerciseValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_exercise_hours_value)
            val selfAssessValue = questionnaireDetailsDialog!!.findViewById<TextView>(R.id.id_self_assess_value)

            // After a restore the txt* strings hold bare letters, so the values show without their
            // answer-number prefixes.
            fallsYnValue.text = txtFalls_YN
            probsMovingValue.text = txtProbsMoving
            polypharmacyValue.text = txtPolypharmacy
            probsFeetValue.text = txtProbsFeet
            bpValue.text = txtProbsBP
            dizzyValue.text = txtDizzy
            visionValue.text = txtProbsVision
            routineValue.text = txtChangeRoutine
            // Hours come from exercise_num rather than txtExercise, so the plain number is shown.
            exerciseValue.text = exercise_num
            selfAssessValue.text = txtSelfAssess

            editBtn.setOnClickListener{
                questionnaireDetailsDialog!!.dismiss()
            }
            continueBtn.setOnClickListener {
                questionnaireDetailsDialog!!.dismiss()
                // Dismissed before submitting, since submitBtnPressed may navigate away from this
                // fragment.
                submitBtnPressed()
            }
            questionnaireDetailsDialog!!.show()
        }catch (e:Exception){
            Log.e(TAG, "Error in creating confirm questionnaire dialog")
            Utils.appendErrorLog(TAG, "Error in creating confirm questionnaire dialog: " + Log.getStackTraceString(e))
        }
    }

    /**
     * Stores the current answers as a new FallsHistory row and moves on to the test. The printlns
     * first write every txt* string to standard output. Each yes/no value becomes "Y" when its
     * string contains a Y, so both "Ans3: Y" and a restored "Y" give "Y". Any exception from the
     * database, the listener calls or navigation is logged and appended to the error log, and the
     * screen stays.
     */
    private fun submitBtnPressed() {
        try {
            println(txtFalls_YN)
            println(txtFalls_num)
            println(txtProbsMoving)
            println(txtPolypharmacy)
            println(txtProbsFeet)
            println(txtProbsBP)
            println(txtDizzy)
            println(txtProbsVision)
            println(txtChangeRoutine)
            println(txtExercise)
            println(txtParkinsons)
            println(txtSelfAssess)
            // Values are set from the current answers on every submission.
            falls_YN = if (txtFalls_YN.contains("Y")) "Y" else "N"
            probsMoving = if (txtProbsMoving.contains("Y")) "Y" else "N"
            polypharmacy = if (txtPolypharmacy.contains("Y")) "Y" else "N"
            probsFeet = if (txtProbsFeet.contains("Y")) "Y" else "N"
            probsBP = if (txtProbsBP.contains("Y")) "Y" else "N"
            dizzy = if (txtDizzy.contains("Y")) "Y" else "N"
            probsVision = if (txtProbsVision.contains("Y")) "Y" else "N"
            changeRoutine = if (txtChangeRoutine.contains("Y")) "Y" else "N"
            // Parkinsons has no question on this screen; its value comes only from the shared
            // preference read in onResume.
            parkinsons = if (txtParkinsons.contains("Y")) "Y" else "N"
            selfAssess = if (txtSelfAssess.contains("Y")) "Y" else "N"

            // The ID is read fresh from the host activity here, not taken from currentId.
            val participantID = datapasser!!.getParticipantID()
            DB.getUniqueParticipant(activity, participantID)
            val timeStamp = Date()
            // Built with the current time, so the stored timestamp is that of this submission even
            // when the answers were restored.
            var fallsHistory = FallsHistory(participantID, -999, timeStamp, falls_YN, falls_num, probsMoving, polypharmacy, probsFeet, probsBP, dizzy, probsVision, changeRoutine, exercise_num, parkinsons, selfAssess)
            DB.addFallsHistory(activity, fallsHistory)
            // The ID of the row just inserted is read back right after the insert and passed on
            // with the record.
            val fallsHistoryID = DB.getLastFallsHistoryInsertedID(activity)
            activityListeningforFallsHistoryEvents!!.setFallsHistoryID(fallsHistoryID)
            activityListeningforFallsHistoryEvents!!.setFallsHistory(fallsHistory)
            // Marks the questionnaire as done for the host activity before navigating.
            activityListeningforFallsHistoryEvents!!.setFallshistoryquestionnairecompleted(true)

            // The assessment type set elsewhere picks the next screen; any other type leaves the
            // user here after storing.
            if (Constants.getAssessmentType() == Constants.ASSESSMENT_TYPE.BALANCE) {
                navController.navigate(R.id.action_questionnaireFragment_to_balanceTestFragment)
            } else if (Constants.getAssessmentType() == Constants.ASSESSMENT_TYPE.FTSS){
                navController.navigate(R.id.action_questionnaireFragment_to_ftssTestFragment)
            }
        }catch (e: Exception){
            Log.e(TAG, "Error in submitBtnPressed function")
            Utils.appendErrorLog(TAG, "Error in submitBtnPressed function: "+ Log.getStackTraceString(e))
        }
    }

    /**
     * Animates scrollY of the scroll view to the given view's offset inside it over one second;
     * view has to lie inside scrollViewParent, because the offset walk stops only on reaching it.
     */
    private fun scrollToView(scrollViewParent: ScrollView, view: View) {
        // Get deepChild Offset
        val childOffset = Point()
        // Offsets are summed into childOffset, starting from the view and its direct parent.
        getDeepChildOffset(scrollViewParent, view.parent, view, childOffset)
        // Scroll to the child
        val objectAnimator = ObjectAnimator.ofInt(scrollViewParent, "scrollY", childOffset.y)
        // Duration is in milliseconds.
        objectAnimator!!.duration = 1000
        objectAnimator.start()
    }

    /**
     * Adds child's left and top to accumulatedOffset, then repeats one level up until parent is
     * mainParent. Example: a view at top 40 inside a card at top 1200 inside the scroll view's
     * content at top 0 gives y = 1240. The scroll view's own position is never added.
     */
    private fun getDeepChildOffset(mainParent: ViewGroup, parent: ViewParent, child: View, accumulatedOffset: Point) {
        val parentGroup = parent as ViewGroup
        accumulatedOffset.x += child.left
        accumulatedOffset.y += child.top
        // Reaching the scroll view ends the walk; the cast above needs each parent on the way to
        // be a ViewGroup.
        if (parentGroup === mainParent) return
        getDeepChildOffset(mainParent, parentGroup.parent, parentGroup, accumulatedOffset)
    }

    /**
     * Finds the drawer, shows the current participant ID in its header in enter-user-ID mode, and
     * wires the drawer menu, the menu button and the home button.
     */
    private fun setUpNavDrawer() {
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)
        // Reads Constants.ENTERUSERID directly, where onResume calls Constants.isEnterUserID().
        if (Constants.ENTERUSERID){
            val header = navDrawer!!.getHeaderView(0)
            val userID = header.findViewById<TextView>(R.id.tvCurrentUser)
            userID.text = datapasser!!.participantID
        }

        // Clears the checked state of every menu item so no entry looks selected; the menu button
        // repeats this before each open.
        Utils.unCheckAllMenuItems(navDrawer!!.menu)
        navDrawer!!.setNavigationItemSelectedListener { menuItem ->
            performMenuAction(menuItem)
            // Returning true reports the item as handled.
            true
        }
        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)

        openMenuBtn!!.setOnClickListener{
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }

        navHomeBtn!!.setOnClickListener{
            navController.navigate(R.id.action_questionnaireFragment_to_homeFragment)
        }
        // Utils sets up the header's own buttons with the drawer and its layout.
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
    }

    /**
     * Runs the action for a tapped drawer item; some branches close the drawer, others navigate or
     * act without closing it.
     */
    private fun performMenuAction(menuItem: MenuItem) {
        when (menuItem.itemId) {
            R.id.add_sensor ->{
                navController.navigate(R.id.action_questionnaireFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            // The test modules need a participant from the host activity; without one the drawer
            // closes, a toast explains and the assessment type stays as it was.
            R.id.balance_module -> {
                if (datapasser!!.getParticipant() != null){
                    navController.navigate(R.id.action_questionnaireFragment_to_balanceTestFragment)
                    // The assessment type is recorded after navigating, and it is what
                    // submitBtnPressed reads to choose its route.
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                }else{
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }
            R.id.ftss_module ->{
                if (datapasser!!.getParticipant() != null){
                    navController.navigate(R.id.action_questionnaireFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                }else{
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }
            R.id.nav_add_user ->{
                navController.navigate(R.id.action_questionnaireFragment_to_enterUserFragment)
            }
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_questionnaireFragment_to_homeFragment)
            }
            R.id.nav_user_info -> {
                navController.navigate(R.id.action_questionnaireFragment_to_demographicsFragment)
            }
            R.id.nav_about -> {
                // Shows the software manufacturer text from Utils as a toast.
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }
            R.id.nav_privacy_policy -> {
                // Opens the privacy policy address from Constants in whatever app handles
                // ACTION_VIEW.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolicyURL))
                startActivity(browserIntent)
            }
            R.id.notification_frequency -> {
                navController.navigate(R.id.action_questionnaireFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.test_options ->{
                navController.navigate(R.id.action_questionnaireFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.export_excel -> {
                val exportFolderPath = Constants.EXPORTFOLDER
                val exportDir = File(exportFolderPath)
                // mkdirs creates any missing folders; if the folder still does not exist
                // afterwards a warning toast appears, but the report is requested anyway.
                exportDir.mkdirs()
                if (!exportDir.exists()){
                    Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
                }
                // ExcelCreator writes its report into the export folder.
                ExcelCreator.createReport(context, exportFolderPath)
                navDrawerLayout!!.closeDrawers()
            }
        }
    }

    companion object {
        /**
         * Factory with no arguments; all state is set later in the lifecycle callbacks.
         */
        fun newInstance(): Fragment {
            return QuestionnaireFragment()
        }
    }
}
