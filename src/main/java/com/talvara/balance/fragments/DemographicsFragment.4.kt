package com.talvara.balance.fragments

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.app.DatePickerDialog
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.Participant
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils

class DemographicsFragment : Fragment(), DatePickerDialog.OnDateSetListener, View.OnTouchListener {

    private var currentId: String? = null       //used to track the current user ID

    private var sharedPrefs: SharedPreferences? = null

    var scrollView: ScrollView? = null        //used to move to selected text view when appropriate

    private var ageEditText: EditText? = null       //data entry for the age in years
    private var ageTitleText: TextView? = null
    private var submitBtn: Button? = null        //user indicates the demographics are to be saved

    //height
    private var heightEditTextCm: EditText? = null    //data entry for the height in centimetres
    private var heightEditTextFt: EditText? = null    //data entry for height in feet
    var heightEditTextIn: EditText? = null     //data entry for height in inches
    private var heightUnitSpinner: Spinner? = null    //user selectable height unit

    //gender
    private var genderFemaleBtn: RadioButton? = null     //user selectable gender
    private var genderMaleBtn: RadioButton? = null     //user selectable gender
    private var genderSwitch: RadioGroup? = null         //holder for the gender buttons

    var genderTitleText: TextView? = null

    //is this an existing participant
    private var isExistingUser: Boolean = false

    private var walkingAid: Boolean = false       //are they currently using a walking aid

    private var stroke: Boolean = false           //have they had a stroke

    private var parkinsons: Boolean = false       //do they have parkinsons

    private var participant: Participant? = null  //store the current participant

    private var heightUnitUsed: Int? = null       //the unit to be used for height
    private var heightValueTracker: Float? = null      //the height of the selected participant
    private var heightEnteredByUser: String? = null  //store the user entered height
    private var heightTextView: TextView? = null

    //weight
    var weightEditText: EditText? = null        //data entry for weight in kilograms
    var weightEditTextSt: EditText? = null    // weight (st based)
    var weightEditTextLbs: EditText? = null   // weight (lbs based)
    var weightTextView: TextView? = null
    private var weightUnitSpinner: Spinner? = null      //user selectable weight unit
    var weightUnitUsed: Int? = null          //the unit to be used for weight
    private var weightEnteredByUser: String? = null  //store the user entered weight
    private var weightValueTracker: Float? = null         //the weight of the selected participant

    //walking aid
    private var walkingAidYesBtn: RadioButton? = null
    private var walkingAidNoBtn: RadioButton? = null
    private var switchWalkingAid: RadioGroup? = null

    //stroke
    private var strokeYesBtn: RadioButton? = null
    private var strokeNoBtn: RadioButton? = null
    private var switchStroke: RadioGroup? = null

    //parkinsons
    private var parkinsonsYesBtn: RadioButton? = null
    private var parkinsonsNoBtn: RadioButton? = null
    private var switchParkinsons: RadioGroup? = null


    private lateinit var participantList: MutableList<out Participant>  //used to store a list of all previous participants

    private var datapasser: IDataPasser? = null

    private var gender: Participant.Gender? = null


    companion object {

        @JvmStatic
        fun newInstance(): Fragment {
            return DemographicsFragment()
        }
    }

    // any time the fragment goes back into view check to see if the user has granted storage permissions
    override fun onResume() {
        super.onResume()

        // When entering user IDs is switched off, every session uses the fixed "TestId".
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
            val inflater = LayoutInflater.from(context)
            val dialogSession: View = inflater.inflate(R.layout.dialog_permissions, null)
            val permissionDialog = AlertDialog.Builder(requireContext()).create()

            permissionDialog.setView(dialogSession)

            val btnOK: Button = dialogSession.findViewById(R.id.id_btn_ok)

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

        // Unit 1 (cm and kg) is the default when no unit has been saved yet.
        heightUnitUsed = sharedPrefs!!.getInt("Height Unit Used", 1)
        weightUnitUsed = sharedPrefs!!.getInt("Weight Unit Used", 1)


        if (Constants.isEnterUserID()) {

            //see if there is a participant stored with the current ID
            participant = DB.getUniqueParticipant(
                activity,
                currentId
            )

            if (participant != null)
                isExistingUser = true

        } else {
            // Without user IDs the first entry in the list is taken as the current participant; an
            // empty database leaves this a new user.
            participantList = DB.getParticipants(activity)

            // if there are participants in the database current participant is most recently added
            if (participantList.size != 0) {
                participant = participantList[0]
                isExistingUser = true
            }
        }

        // Stop any instruction audio still playing from an earlier screen.
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }



        scrollView = requireView().findViewById(R.id.id_scroll_demographics)

        // get the handles to the UI demographic details
        ageTitleText = requireView().findViewById(R.id.id_text_age)
        genderTitleText = requireView().findViewById(R.id.id_text_gender)
        ageEditText = requireView().findViewById(R.id.id_age_edittext)

        // move on to the gender section once the age has been entered
        ageEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Either a hardware Enter key or the keyboard's Done action moves on; returning
                // false lets the default IME handling still run.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE ) {
                    scrollToView(scrollView!!, genderTitleText!!)

                }
                return false;
            }
        })

        heightTextView = requireView().findViewById(R.id.id_text_height)
        weightTextView = requireView().findViewById(R.id.id_text_weight)

        heightEditTextCm = requireView().findViewById(R.id.heightEditText)
        heightEditTextFt = requireView().findViewById(R.id.footEditText)
        heightEditTextIn = requireView().findViewById(R.id.inchEditText)

        heightEditTextCm!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    scrollToView(scrollView!!, weightTextView!!)

                    // Focus the first weight box for the stored unit: kg and lbs share one box,
                    // while st lbs starts with the stones box.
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

        heightEditTextFt!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    // After feet, focus moves to inches with the cursor at the end of any existing
                    // text.
                    heightEditTextIn!!.requestFocus()
                    var pos: Int = heightEditTextIn!!.text.length
                    heightEditTextIn!!.setSelection(pos)

                    var inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(heightEditTextIn!!,InputMethodManager.SHOW_IMPLICIT)
                }
                return false;
            }
        })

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

        weightEditText = requireView().findViewById(R.id.weightEditText)
        weightEditTextSt = requireView().findViewById(R.id.stEditText)
        weightEditTextLbs = requireView().findViewById(R.id.lbsEditText)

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
        genderMaleBtn = requireView().findViewById(R.id.genderMale)
        genderFemaleBtn = requireView().findViewById(R.id.genderFemale)

        // get the submit button
        submitBtn = requireView().findViewById(R.id.subBtn)
        // The submit button starts inactive; the field watchers are expected to enable it.
        submitBtn!!.setActivated(false)




        // add text change listeners to all user entered data
        setUpWatchers();

        // set up the nav drawer
        setUpNavDrawer()

        hideKeyboard()



        genderSwitch!!.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
            R.id.genderFemale -> {
                // The "Tag" marker on the group is set only while code checks a button to show
                // stored data; while it is present the listener leaves gender unchanged, so only a
                // user tap sets it.
                if (!genderSwitch!!.tag.toString().equals("Tag")) {
                    gender = Participant.Gender.FEMALE

                }
            }
            R.id.genderMale -> {

                if (!genderSwitch!!.tag.toString().equals("Tag")) {
                    gender = Participant.Gender.MALE

            }
        }
        }
             }

        switchWalkingAid = requireView().findViewById(R.id.WalkingAidSwitch)
        walkingAidNoBtn = requireView().findViewById(R.id.WalkingAidNo)
        walkingAidYesBtn = requireView().findViewById(R.id.WalkingAidYes)


        switchWalkingAid!!.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
            // While the group carries "Tag", a Yes selection leaves walkingAid false; with no tag
            // a Yes tap sets it true.
            R.id.WalkingAidYes ->  walkingAid = if (!switchWalkingAid!!.tag.toString().equals("Tag")) {
                    true

            } else{
                    false

                }

                    // A No selection always leaves walkingAid false, tagged or not.
                    R.id.WalkingAidNo ->  walkingAid = if (!switchWalkingAid!!.tag.toString().equals("Tag")) {
                        false

                    } else{
                        false

                    }
                }
         }


        switchStroke = requireView().findViewById(R.id.StrokeSwitch)
        strokeNoBtn = requireView().findViewById(R.id.StrokeNo)
        strokeYesBtn = requireView().findViewById(R.id.StrokeYes)


        switchStroke!!.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                // Same rule as walking aid: Yes sets stroke true only when the group has no "Tag";
                // No always gives false.
                R.id.StrokeYes ->  stroke  = if (!switchStroke!!.tag.toString().equals("Tag")) {
                    true

                } else{
                    false

                }

                R.id.StrokeNo ->  stroke  = if (!switchStroke!!.tag.toString().equals("Tag")) {
                    false

                } else{
                    false

                }
            }
        }

        switchParkinsons = requireView().findViewById(R.id.ParkinsonsSwitch)
        parkinsonsNoBtn = requireView().findViewById(R.id.ParkinsonsNo)
        parkinsonsYesBtn = requireView().findViewById(R.id.ParkinsonsYes)


        switchParkinsons!!.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                // Same rule as walking aid: Yes sets parkinsons true only when the group has no
                // "Tag"; No always gives false.
                R.id.ParkinsonsYes ->  parkinsons = if (!switchParkinsons!!.tag.toString().equals("Tag")) {
                    true

                } else{
                    false

                }

                R.id.ParkinsonsNo ->  parkinsons = if (!switchParkinsons!!.tag.toString().equals("Tag")) {
                    false

                } else{
                    false

                }
            }
        }




        // initialise the spinners
        initialiseSpinners()

        // update the participant's details and move on to the review
        submitBtn!!.setOnClickListener {

            hideKeyboard()

            // check all details completed
            val completedForm: Boolean = checkAllEntryFields()

            // Nothing is saved and no navigation happens unless every field passes the check.
            if (completedForm) {

                if (!ageEditText!!.text.isNullOrEmpty()) {
                    participant?.age = ageEditText!!.text.toString().toInt()
                }


                // check that the height value has changed before updating it
                if (heightEnteredByUser != "-999.0") {

                    // Unit 1 takes the entered value as centimetres; unit 2 converts the feet and
                    // inches boxes to centimetres; any other unit yields -999. The result is
                    // truncated to whole centimetres, so 172.9 is stored as 172.0.
                    val returnedInt: Int = (when (heightUnitUsed) {
                        1 -> heightEnteredByUser!!.toFloat()
                        2 -> Utils.FtIn2Cm(
                            heightEditTextFt!!.text.toString().toInt(),
                            heightEditTextIn!!.text.toString().toInt()
                        )

                        else -> -999
                    }).toInt()
                    participant?.height = returnedInt.toDouble()

                }

                // check that the weight value has changed before updating it
                if (weightEnteredByUser != "-999.0") {

                    // Unit 1 is kilograms, unit 2 pounds converted to kilograms, unit 3 stones
                    // plus pounds from the two boxes; any other unit yields -999. The result is
                    // truncated, so 70.8 kg is stored as 70.0.
                    val returnedInt: Int = when (weightUnitUsed) {
                        1 -> weightEnteredByUser!!.toFloat()
                        2 -> Utils.Lbs2Kgs(weightEnteredByUser!!.toFloat())
                        3 -> Utils.StLbs2Kgs(
                            weightEditTextSt!!.text.toString().toInt(),
                            weightEditTextLbs!!.text.toString().toInt()
                        )

                        else -> -999
                    }.toInt()
                    participant?.weight = returnedInt.toDouble()
                }

                if(walkingAid)
                participant?.walkingAid=true
                else
                participant?.walkingAid=false

                if(parkinsons)
                participant?.parkinsons=true
                else
                participant?.parkinsons=false

                if(stroke)
                participant?.stroke=true
                else
                participant?.stroke=false

                // Both units are read from shared preferences in onResume with a default of 1, so
                // they are non-null here.
                participant?.wtUnitUsed = weightUnitUsed!!
                participant?.htUnitUsed = heightUnitUsed!!

                // gender must have been set by a user tap or the stored value; if neither has
                // happened this throws.
                participant?.gender = gender!!

                // move on to the review fragment
                fragmentManager?.commit {
                    replace(R.id.fragment_container, ReviewFragment())
                    addToBackStack(null)
                }
            }
        }


        //If an existing participant populate fields
        if (isExistingUser) {

            val age: Int = participant!!.age

            // Ages above the HIPAA limit, and the -999 sentinel, are never shown as numbers; the
            // over-89 text is shown instead.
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

            if (participant?.gender == Participant.Gender.MALE) {
                // Mark the group before checking the button so the change listener knows this
                // selection comes from stored data, then clear the mark so later taps by the user
                // are recorded.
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
                heightValueTracker = participant?.height?.toFloat()

                // Ensure that the height spinner change doesn't get triggered into perform conversion calculation
                heightEditTextCm!!.tag = "Tag"
                heightEditTextFt!!.tag = "Tag"

                when (heightUnitUsed) {
                    1 -> {
                    heightUnitSpinner!!.setSelection(getSpinnerIndex(heightUnitSpinner!!, "cm"))
                    heightEditTextCm!!.setText(
                        participant?.height!!.toInt().toString(),
                        TextView.BufferType.EDITABLE
                    )
                }
                2 -> {

                    // Cm2FtIn returns [feet, inches]; feet are truncated and inches rounded, so
                    // 172.7 cm shows about 5 ft 8 in.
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

            heightEditTextCm!!.tag = null
            heightEditTextFt!!.tag = null


            /*********************************************************************************************
             *
             * From here populate the weight details
             *
             ********************************************************************************************/

            // set the stored weight to tracker
            weightEnteredByUser = participant?.weight!!.toString()
            weightValueTracker = participant?.weight?.toFloat()

            // Tagged for the same reason as the height fields, so selecting the stored unit does
            // not trigger a conversion; the tags are cleared after filling.
            weightEditText!!.tag = "Tag"
            weightEditTextSt!!.tag = "Tag"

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
                // In pounds mode the stored kilograms are converted and truncated for display, so
                // 70 kg shows 154.
                weightEditText!!.setText(
                    Utils.Kgs2Lbs(participant?.weight!!.toFloat()).toInt().toString(),
                    TextView.BufferType.EDITABLE
                )

            }
            3 -> {

                // Kgs2StLbs returns [stones, pounds]; stones are truncated and pounds rounded, so
                // 70 kg shows about 11 st 0 lbs.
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

            weightEditText!!.tag = null
            weightEditTextSt!!.tag = null

            // Stored health answers are shown by checking the matching button; a null value leaves
            // both buttons unchecked.
            if(participant?.walkingAid!=null && participant?.walkingAid==true)
               walkingAidYesBtn!!.setChecked(true)


             else if(participant?.walkingAid!=null && participant?.walkingAid==false)
                 walkingAidNoBtn!!.setChecked(true)

            if(participant?.parkinsons!=null && participant?.parkinsons==true)
                parkinsonsYesBtn!!.setChecked(true)

            else if(participant?.parkinsons!=null && participant?.parkinsons==false)
                parkinsonsNoBtn!!.setChecked(true)

            if(participant?.stroke!=null && participant?.stroke==true)
                strokeYesBtn!!.setChecked(true)

            else if(participant?.stroke!=null && participant?.stroke==false)
                strokeNoBtn!!.setChecked(true)

            // create a dialog saying there is already participant data
            createPatientDetailsDialog()


  }
}

}
