package com.talvara.balance.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.talvara.balance.DB.DB
import com.talvara.balance.R
import com.talvara.balance.definitions.Unit
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.Participant
import com.talvara.balance.utils.Utils

/**
 * Demographics fragment
 * ---------------------
 * This class performs the following functions:
 * Collects inclusion/exclusion criteria from the participants
 * Collects gender of participants
 *
 */
class DemographicsFragment : Fragment(),
    DatePickerDialog.OnDateSetListener,
    View.OnTouchListener {

    private val TAG = this.javaClass.simpleName

    private var datapasser: IDataPasser? = null
    private var participant: Participant? = null
    var heightEditTextCm: EditText? = null
    var heightEditTextFt: EditText? = null
    var scrollView: ScrollView? = null
    var heightTextView: TextView? = null

    private var walkingAid: Boolean = false
    private var parkinsons: Boolean = false
    private var stroke: Boolean = false

    var heightEnteredByUser: String? = null
    var ageEnteredByUser: String? = null
    var weightEnteredByUser: String? = null
    var genderSelectedByUser: String = ""
    private var gender: Participant.Gender? = null

    var heightUnitUsed: Int? = null
    var genderSwitch: RadioGroup? = null
    var switchWalkingAid: RadioGroup? = null
    var switchParkinsons: RadioGroup? = null
    var switchStroke: RadioGroup? = null
    var submitBtn: Button? = null
    private var main: View? = null

    private var currentHeight: Double = 0.0
    private var currentWeight: Double = 0.0
    private var participantAge: Int = 0
    private var currentId: String = ""

    private fun genderChanged(radioGroup: RadioGroup, checkedId: Int) {
        // This will get the radiobutton that has changed in its check state
        val radioButton: RadioButton = radioGroup.findViewById(checkedId)
        // Any label other than "male" after lowercasing maps to FEMALE, so label text decides the
        // stored gender.
        genderSelectedByUser = radioButton.text.toString().lowercase()
        gender = if (genderSelectedByUser == "male")
            Participant.Gender.MALE
        else
            Participant.Gender.FEMALE
        closeKeyboard(radioGroup)

        // On the first gender selection, move on to the height field of the unit in use
        if (genderSwitch!!.tag == null) {
            scrollToView(scrollView!!, heightTextView!!)
            // Unit 1 focuses the centimetre field and unit 2 the feet field; any other value,
            // including null, leaves focus unchanged.
            if (heightUnitUsed != null && heightUnitUsed == 1) {
                heightEditTextCm!!.requestFocus()
                // Placing the cursor at the end of the existing text lets the user append or
                // delete without tapping again.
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


        // The submit button is only marked activated when all four radio groups have a selection,
        // height, weight and age are non-empty, and age is not the over-89 string; submitClicked
        // reads this flag rather than isEnabled.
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



    var txtWalkingAid = String()
    private fun walkingAidChanged(radioGroup: RadioGroup, checkedId: Int) {
        // This will get the radiobutton that has changed in its check state
        val radioButton = radioGroup.findViewById<RadioButton>(checkedId)
        if (radioButton.id == R.id.WalkingAidYes) {
            // Only the letter is swapped, so with an empty string the replace leaves it empty.
            txtWalkingAid = txtWalkingAid.replace("N", "Y")
            walkingAid = true
        } else {
            txtWalkingAid = txtWalkingAid.replace("Y", "N")
            walkingAid = false
        }
        closeKeyboard(radioGroup)

        // The same completeness check runs after every answer so the button state tracks the
        // latest input; the double-bang operators throw if the text fields were never recorded.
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

    var txtStroke = String()
    private fun strokeChanged(radioGroup: RadioGroup, checkedId: Int) {
        // This will get the radiobutton that has changed in its check state
        val radioButton = radioGroup.findViewById<RadioButton>(checkedId)
        if (radioButton.id == R.id.StrokeYes) {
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

    var txtParkinsons = String()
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

    private fun submitClicked(view: View) {
        // An unactivated button still receives clicks, so the prompt is shown instead of
        // submitting.
        if (submitBtn!!.isActivated) {
            submitBtnPressed()
        } else {
            Utils.toastMessage(activity, "Please answer all questions")
        }
    }


    private fun closeKeyboard(view: View) {
        val imm: InputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboard() {

        // The root view is looked up on each call, so this needs the fragment view to exist.
        main = requireView().findViewById(R.id.id_constraint_demographics)

        val imm: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            main!!.windowToken, 0
        )
        // Tapping the background hides the keyboard again by calling this method.
        main!!.setOnClickListener {
            hideKeyboard()
        }
    }

    private fun storagePermissionClicked(permissionsDialog: AlertDialog, view: View) {
        // Request code 1 identifies this storage permission request when the result returns to the
        // activity.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
            1
        )
        // The dialog is closed straight away; the outcome of the request is not awaited here.
        permissionsDialog.dismiss()
    }

    private fun permissionsDismissClicked(permissionsDialog: AlertDialog, view: View) {
        permissionsDialog.dismiss()
    }


    private fun initialiseParticipant() {
        try {
            // Throws if no participant ID has been passed in; the catch below logs it and leaves
            // the defaults.
            currentId = datapasser!!.participantID!!
            participant = DB.getUniqueParticipant(
                requireActivity().baseContext,
                currentId
            )
            // With no stored participant, weight and height fall back to zero while age and gender
            // keep their previous values.
            if (participant != null) {
                gender = returnGender(participant!!.gender)
                participantAge = participant!!.age
                // Weight and height are read in metric units, so currentWeight and currentHeight
                // always hold metric values.
                currentWeight = participant!!.getLastWeight(Unit.METRIC).toDouble()
                currentHeight = participant!!.getLastHeight(Unit.METRIC).toDouble()
            } else {
                currentWeight = 0.0
                currentHeight = 0.0
            }
        } catch (ex: Exception) {
            // Failures are logged to both logcat and the app error log, and the fragment carries
            // on with whatever fields were already set.
            Log.e(TAG, "Error in initialise participant")
            Utils.appendErrorLog(TAG, "Error in initialise participant" + Log.getStackTraceString(ex))
        }
    }

}
