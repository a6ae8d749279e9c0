package com.talvara.balance.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.talvara.balance.Constants
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.definitions.Gender
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.Participant
import com.talvara.balance.utils.Utils
import java.util.Calendar
import java.util.Date

// This file shows part 7 of 8 of the DemographicsFragment class. This part holds the
// patient details dialog, its button handlers, the submit routine that validates and
// saves the entered demographics, the text watcher wiring and the gender mapping.
// Used here, declared in other parts:
//   fun getNavController(): NavController
//   private fun validHeightWeight(weightEnteredByUser: String?, heightEnteredByUser: String?, heightUnitUsed: Int): Boolean
//   private fun validAge(ageEnteredByUser: Int?): Boolean
class DemographicsFragment() : Fragment(), View.OnTouchListener,
        DatePickerDialog.OnDateSetListener {

    private val TAG = DemographicsFragment::class.java.simpleName

    private var currentId: String? = null
    private lateinit var gender: Participant.Gender
    private lateinit var txtParkinsons: String
    private lateinit var txtStroke: String
    private lateinit var txtWalkingAid: String
    private lateinit var ageEditText: EditText
    private lateinit var heightEditTextCm: EditText
    private lateinit var heightEditTextFt: EditText
    private lateinit var heightEditTextIn : EditText
    private lateinit var weightEditText: EditText
    private lateinit var weightEditTextSt: EditText
    private lateinit var weightEditTextLbs: EditText

    private var ageEnteredByUser: String? = null
    private var heightEnteredByUser: String? = null
    private var weightEnteredByUser: String? = null
    private var heightUnitUsed: Int? = null
    private var weightUnitUsed: Int? = null
    private var participantAge = 0

    private var isValidAge = false
    private var isValidHeightWeight = false

    private var ID = Constants.NEGATIVE_INT
    private var participant : Participant? = null
    private var sharedPrefs : SharedPreferences? = null
    private var patientDetailsDialog : Dialog? = null

    var parkinsons : Boolean = false
    var stroke : Boolean = false
    var walkingAid : Boolean = false
    private val ageTextWatcher = AgeTextWatcher(this)
    private val heightTextWatcher = HeightTextWatcher(this)
    private val weightTextWatcher = WeightTextWatcher(this)
    private var datapasser: IDataPasser? = null
    private fun getSpinnerIndex(myspinner: Spinner, mystring: String): Int {
        val totalCount = myspinner.count
        var i = 0
        var index = 0
        if (totalCount > 0) {
            // Keeps the last matching position. Returns 0 when nothing matches or the spinner is
            // empty, which quietly selects the first item.
            do { if (myspinner.getItemAtPosition(i).equals(mystring)) index = i } while (++i < totalCount)
        }
        return index
    }

    private fun createPatientDetailsDialog() {
        try {
            patientDetailsDialog = Dialog (requireContext ())
            patientDetailsDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Both the decor view and the window background are made transparent, so only the
            // layout's own background shows.
            patientDetailsDialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
            patientDetailsDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val size = Point()
            val display = patientDetailsDialog!!.window!!.windowManager.defaultDisplay
            display.getSize(size)
            // The dialog takes 95% of the screen width and 80% of its height. For example, on a
            // 1080x2400 display it is 1026x1920.
            val width = size.x * 0.95
            val height = size.y * 0.80

            patientDetailsDialog!!.window!!.setLayout(width.toInt(), height.toInt())
            patientDetailsDialog!!.window!!.setGravity(Gravity.CENTER)
            // An outside touch does not dismiss the dialog, but the back key still does.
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

            tvAgeAnswer.text = ageEditText.text
            // The over-89 label is copied into the summary first, and only then cleared from the
            // input. This leaves the field empty when the user presses Edit to go back.
            if (ageEditText.text.toString() == getString(R.string.str_age_over_89)){
                ageEditText.setText("", TextView.BufferType.EDITABLE)}
            tvWalkingAid.text = txtWalkingAid
            tvParkinsons.text = txtParkinsons
            tvStroke.text = txtStroke
            // If the gender is UNDEFINED, the answer keeps its layout default. Throws if
            // participant is null, and the catch only logs it.
            if (participant!!.gender == Participant.Gender.MALE){
                tvGenderAnswer.text = resources.getString(R.string.str_gendermale)
            }
            else if (participant!!.gender == Participant.Gender.FEMALE) {
                tvGenderAnswer.text = resources.getString(R.string.str_genderfemale)
            }

            // Height unit: 1 = cm, 2 = ft/in
            if (heightUnitUsed == 1){
                tvHeightAnswer.text = heightEditTextCm.text.toString() + " cm"
            }
            else if (heightUnitUsed == 2) {
                tvHeightAnswer.text = heightEditTextFt.text.toString() + " ft, " + heightEditTextIn.text + " in"
            }

            // Weight unit: 1 = kg, 2 = lbs, 3 = st/lbs
            if (weightUnitUsed == 1){
                tvWeightAnswer.text = weightEditText.text.toString() + " kg"
            }
            else if (weightUnitUsed == 2) {
                tvWeightAnswer.text = weightEditText.text.toString() + " lbs"
            }
            else if (weightUnitUsed == 3) {
                tvWeightAnswer.text = weightEditTextSt.text.toString() + " st, " + weightEditTextLbs.text + " lbs"
            }

            btnEdit.setOnClickListener {
                patientDetailsDialog!!.dismiss()
            }
            btnSubmit.setOnClickListener {
                // Dismissed before submitting so the dialog does not stay attached when
                // submitBtnPressed navigates away.
                patientDetailsDialog!!.dismiss()
                submitBtnPressed()
            }
            patientDetailsDialog!!.show()

        } catch (ex: Exception) {
            Log.e(TAG, "Error in creating participant dialog")
            Utils.appendErrorLog(TAG, "Error in creating participant dialog" + Log.getStackTraceString(ex))
        }
    }

    private fun submitBtnPressed() {
        try {
            // equals(null) on a nullable String is a null check. Once filled in, the field is not
            // read back from the views, so it keeps whatever the watchers or this fallback last
            // stored.
            if (weightEnteredByUser.equals(null)) {
                weightEnteredByUser = weightEditText.text.toString()
                // toString() never returns null, so this branch never runs and an empty field goes
                // on to validHeightWeight.
                if (weightEnteredByUser.equals(null)) {
                    weightEditText.requestFocus()
                    val len = weightEditText.text.length
                    weightEditText.setSelection(len)
                    Toast.makeText(activity, getString(R.string.str_enter_weight), Toast.LENGTH_SHORT).show()
                }
            }
            if (heightEnteredByUser.equals(null)) {
                // The fallback reads only the cm field. In ft/in mode the height comes from
                // whatever the height watcher stored.
                heightEnteredByUser = heightEditTextCm.text.toString()
                if (heightEnteredByUser.equals(null)) {
                    heightEditTextCm.requestFocus()
                    val len = heightEditTextCm.text.length
                    heightEditTextCm.setSelection(len)
                    Toast.makeText(activity, getString(R.string.str_enter_height), Toast.LENGTH_SHORT).show()
                }
            }
            // Throws if no height unit was chosen. The catch below logs the error and the form
            // stays open.
            isValidHeightWeight = validHeightWeight(weightEnteredByUser, heightEnteredByUser, heightUnitUsed!!)
            // Throws NumberFormatException for null or non-numeric text, such as the over-89
            // label. This skips the save, and the catch only logs it.
            participantAge = ageEnteredByUser!!.toInt()
            isValidAge = validAge(participantAge)

            if (isValidHeightWeight && isValidAge) {
                // Runs only when validation passed. A value that still fails to parse ends up in
                // the catch block.
                val doubleWeight = weightEnteredByUser!!.toDouble()
                val doubleHeight = heightEnteredByUser!!.toDouble()


                // These flags are only ever set to true here. An earlier "Y" persists if the user
                // edits the answer to something else and submits again.
                if (txtWalkingAid == "Y") walkingAid = true

                if (txtParkinsons == "Y") parkinsons = true

                if (txtStroke == "Y") stroke = true
                requireView().clearFocus()
                // Reads the counter and writes the same value back without changing it. If the key
                // is absent, Int.MIN_VALUE is stored from here on.
                ID = sharedPrefs!!.getInt("test_counter_integer", Int.MIN_VALUE)
                val editor = sharedPrefs!!.edit()
                editor.putInt("test_counter_integer", ID)
                editor.putInt("Height Unit Used", heightUnitUsed!!)
                editor.putInt("Weight Unit Used", weightUnitUsed!!)
                editor.commit()

                // Approximate date of birth: 1 January of (current year - age)
                val calendarDate = Calendar.getInstance()
                val thisyear = calendarDate[Calendar.YEAR]
                val yr = thisyear - participantAge
                // The deprecated Date constructor takes years offset from 1900 and a zero-based
                // month. For age 70 in 2024 this gives 1 January 1954.
                val datim = Date(yr - 1900,0,1)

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

                // Set to the real age before the object is handed to the data passer. The same
                // object is changed again below, so the data passer holds a reference whose age
                // changes.
                participant.age = participantAge
                datapasser!!.setParticipant(participant)
                datapasser!!.setParticipantID(currentId)
                datapasser!!.setParticipantAge(participantAge)
                // The age is masked only after the data passer has received the real age, so later
                // screens see the true value while the database row gets -999 for ages above
                // Constants.HIPAAAGE.
                participant.age = if (participantAge > Constants.HIPAAAGE) -999 else participantAge
                DB.addUpdateParticipant(activity, participant)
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
                this.getNavController().navigate(R.id.action_demographicsFragment_to_questionnaireFragment)
            }
        } catch (ex: Exception) {
            Log.e(TAG,"Error in submitBtnPressed")
            Utils.appendErrorLog(TAG, "Error in submitBtnPressed" + Log.getStackTraceString(ex))

        }
    }

    private fun setUpWatchers() {
        ageEditText.addTextChangedListener(ageTextWatcher)
        heightEditTextCm.addTextChangedListener(heightTextWatcher)
        // The three height fields share one watcher instance, and so do the three weight fields,
        // so each watcher sees edits from every field of its group.
        heightEditTextFt.addTextChangedListener(heightTextWatcher)
        heightEditTextIn.addTextChangedListener(heightTextWatcher)
        weightEditText.addTextChangedListener(weightTextWatcher)
        weightEditTextSt.addTextChangedListener(weightTextWatcher)
        weightEditTextLbs.addTextChangedListener(weightTextWatcher)
    }

    /**
     * Any value other than FEMALE or MALE maps to UNDEFINED.
     */
    private fun returnGender(g: Gender): Participant.Gender {
        if (g == Gender.FEMALE) return Participant.Gender.FEMALE else if (g == Gender.MALE) return Participant.Gender.MALE
        else return Participant.Gender.UNDEFINED
    }
}
