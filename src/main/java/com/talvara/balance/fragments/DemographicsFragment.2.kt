package com.talvara.balance.fragments

import android.app.DatePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.talvara.balance.R
import com.talvara.balance.participant.Participant
import com.talvara.balance.utils.Utils

// Age, height and weight text watchers: they keep the entered values (height in cm,
// weight in kg) and activate the submit button once every field has been filled in.
class DemographicsFragment : Fragment(), DatePickerDialog.OnDateSetListener, View.OnTouchListener {

    var ageEditText: EditText? = null
    /**
     * Stays null until the age watcher first runs; the activation check in the height and weight
     * watchers uses !! on it, so it throws if they fire before any age edit.
     */
    var ageEnteredByUser: String? = null
    var genderSwitch: RadioGroup? = null
    var heightEditTextCm: EditText? = null
    var heightEditTextFt: EditText? = null
    var heightEditTextIn: EditText? = null
    var heightUnitUsed: Int? = null
    var submitBtn: Button? = null
    var switchParkinsons: RadioGroup? = null
    var switchStroke: RadioGroup? = null
    var switchWalkingAid: RadioGroup? = null
    var weightEditText: EditText? = null
    var weightEditTextLbs: EditText? = null
    var weightEditTextSt: EditText? = null
    var weightUnitUsed: Int? = null

    private val TAG = "DemographicFragment"
    private val spinnersIndependent = true
    private var txtWalkingAid = "N"
    private var txtParkinsons = "N"
    private var txtStroke = "N"
    private var dpYearOfBirth: Int? = 0
    /**
     * Starts as an empty string, not null, so the activation check's !! does not throw before the
     * first height edit.
     */
    var heightEnteredByUser: String? = ""
    /**
     * Starts as an empty string, not null, so the activation check's !! does not throw before the
     * first weight edit.
     */
    var weightEnteredByUser: String? = ""
    private var participantList: List<Participant> = emptyList()
    private var gender: Participant.Gender = Participant.Gender.UNDEFINED
    /**
     * -1 is the starting value before any age is set.
     */
    private var participantAge = -1

    // ======================= Text Watchers ======================= //

    private val ageTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Text is reset to black before each edit.
            ageEditText!!.setTextColor(resources.getColor(R.color.color_black))
        }
        override fun afterTextChanged(s: Editable?) {
            ageEnteredByUser = ageEditText!!.text.toString().trim()
            // The submit button is activated only when all four radio groups have a selection and
            // the height, weight and age strings are non-empty; an age equal to the
            // str_age_over_89 text also keeps it inactive. The height and weight watchers repeat
            // this same check.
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

    private val heightTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            heightEditTextCm!!.setTextColor(resources.getColor(R.color.color_black))
            heightEditTextFt!!.setTextColor(resources.getColor(R.color.color_black))
            heightEditTextIn!!.setTextColor(resources.getColor(R.color.color_black))
        }
        override fun afterTextChanged(s: Editable?) {
            // Any heightUnitUsed other than 1 or 2, including null, leaves the stored height
            // unchanged.
            when (heightUnitUsed) {
                // cm
                1 -> {
                    if (heightEditTextCm!!.text.isEmpty()) {
                        heightEnteredByUser = ""
                        heightValueTracker = null
                    } else {
                        // not tagged
                        if (heightEditTextCm!!.tag == null) {
                            heightEnteredByUser = heightEditTextCm!!.text.toString().trim()
                            // toFloat throws NumberFormatException if the trimmed text is not a
                            // number, such as a lone "." or "-".
                            heightValueTracker = heightEnteredByUser!!.toFloat()
                        }
                    }
                }
                // ft in
                2 -> {
                    if (heightEditTextFt!!.text.isEmpty() && heightEditTextIn!!.text.isEmpty()) {
                        heightEnteredByUser = ""
                        heightValueTracker = null
                    } else {
                        // not tagged
                        if (heightEditTextFt!!.tag == null) {
                            val ftText = heightEditTextFt!!.text.toString().trim()
                            // Either box may be blank and counts as 0, so "5" with an empty inches
                            // box is read as 5 ft 0 in; the stored height is blank only when both
                            // boxes are blank.
                            val ft = if (ftText.isNotEmpty()) ftText.toFloat() else 0f
                            val inchText = heightEditTextIn!!.text.toString().trim()
                            val inch = if (inchText.isNotEmpty()) inchText.toFloat() else 0f
                            // The stored height is always in cm, whichever unit was typed, so
                            // later checks and heightValueTracker see one unit.
                            heightEnteredByUser = Utils.FtIn2Cm(floatArrayOf(ft, inch)).toString()
                            heightValueTracker = heightEnteredByUser!!.toFloat()
                        }
                    }
                }
            }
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

    private val weightTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            weightEditText!!.setTextColor(resources.getColor(R.color.color_black))
            weightEditTextSt!!.setTextColor(resources.getColor(R.color.color_black))
            weightEditTextLbs!!.setTextColor(resources.getColor(R.color.color_black))
        }
        override fun afterTextChanged(s: Editable?) {
            // Any weightUnitUsed other than 1, 2 or 3, including null, leaves the stored weight
            // unchanged.
            when (weightUnitUsed) {
                // kgs
                1 -> {
                    if (weightEditText!!.text.isEmpty()) {
                        weightEnteredByUser = ""
                        weightValueTracker = null
                    } else {
                        // not tagged
                        if (weightEditText!!.tag == null) {
                            weightEnteredByUser = weightEditText!!.text.toString().trim()
                            weightValueTracker = weightEnteredByUser!!.toFloat()
                        }
                    }
                }
                // lbs
                2 -> {
                    if (weightEditText!!.text.isEmpty()) {
                        weightEnteredByUser = ""
                        weightValueTracker = null
                    } else {
                        // not tagged
                        if (weightEditText!!.tag == null) {
                            val lbs = weightEditText!!.text.toString().trim().toFloat()
                            val kgs = Utils.Lbs2Kgs(lbs)
                            // The stored weight is always in kg, whatever unit the user typed.
                            weightEnteredByUser = kgs.toString()
                            weightValueTracker = kgs
                        }
                    }
                }
                // st_lbs
                3 -> {
                    if (weightEditTextSt!!.text.isEmpty() && weightEditTextLbs!!.text.isEmpty()) {
                        weightEnteredByUser = ""
                        weightValueTracker = null
                    } else {
                        // not tagged
                        if (weightEditTextSt!!.tag == null) {
                            val stText = weightEditTextSt!!.text.toString().trim()
                            // As with feet and inches, a blank stone or pounds box counts as 0;
                            // the weight is cleared only when both are blank.
                            val st = if (stText.isNotEmpty()) stText.toFloat() else 0f
                            val lbsText = weightEditTextLbs!!.text.toString().trim()
                            val lbs = if (lbsText.isNotEmpty()) lbsText.toFloat() else 0f
                            val kgs = Utils.StLbs2Kgs(floatArrayOf(st, lbs))
                            weightEnteredByUser = kgs.toString()
                            weightValueTracker = kgs
                        }
                    }
                }
            }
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
}
