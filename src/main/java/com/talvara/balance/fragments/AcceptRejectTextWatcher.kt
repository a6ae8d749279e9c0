package com.talvara.balance.fragments

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import com.talvara.balance.utils.Utils
import kotlin.jvm.internal.Ref

/**
 * Attached to the metadata fields. It copies the trimmed input into the fragment and enables
 * Accept only when every required field and a gender are set.
 */
class AcceptRejectTextWatcher(private val heightUnitUsed: Ref.IntRef,
                              private val fragment: ResearchFragment,
                              private val filenameEditText: EditText,
                              private val ageEditText: EditText,
                              private val heightEditTextCm: EditText,
                              private val weightEditText: EditText,
                              private val acceptBtn: Button?,
                              private val genderSwitch: RadioGroup?,
                              private val heightEditTextFt: EditText?,
                              private val heightEditTextIn: EditText?): TextWatcher{
    /**
     * If heightUnitUsed is neither 1 nor 2, nothing is updated and the button keeps its previous
     * state.
     */
    override fun afterTextChanged(s: Editable) {
        //enable accept button when the user has entered all of the test metadata
        //user can have selected FT/IN or CM from heightSpinner
        //check the length of user's input in each edit text to make sure they've entered data
        if(heightUnitUsed.element == 1){
            //cm is selected

            fragment.filenameEnteredByUser = filenameEditText.text.toString().trim()
            fragment.ageEnteredByUser = ageEditText.text.toString().trim()
            fragment.heightEnteredByUser = heightEditTextCm.text.toString().trim()
            fragment.weightEnteredByUser = weightEditText.text.toString().trim()

            acceptBtn!!.isEnabled =
                genderSwitch!!.checkedRadioButtonId != -1 && fragment.heightEnteredByUser!!.isNotEmpty() &&
                        fragment.weightEnteredByUser!!.isNotEmpty() && fragment.ageEnteredByUser!!.isNotEmpty() &&
                        fragment.filenameEnteredByUser!!.isNotEmpty()
        } else if(heightUnitUsed.element == 2){
            //ft in is selected
            fragment.filenameEnteredByUser = filenameEditText.text.toString().trim()
            fragment.ageEnteredByUser = ageEditText.text.toString().trim()
            val ftText = heightEditTextFt!!.text.toString().trim()
            val ft = ftText.toFloatOrNull() ?: 0f
            val inText = heightEditTextIn!!.text.toString().trim()
            val inches = inText.toFloatOrNull() ?: 0f
            // An empty field counts as 0, so entering only feet still produces a height. For
            // example, ft 5 and in "" becomes FtIn2Cm([5, 0]). Input that is not a number also
            // counts as 0.
            val cm = Utils.FtIn2Cm(floatArrayOf(ft, inches))
            // In ft/in mode the fragment holds the converted cm value as text, not what the user
            // typed.
            fragment.heightEnteredByUser = cm.toString()
            fragment.weightEnteredByUser = weightEditText.text.toString().trim()


            // Only the feet field is required. Inches may be left blank. -1 means no gender radio
            // button is checked.
            acceptBtn!!.isEnabled = genderSwitch!!.checkedRadioButtonId != -1 && ftText.isNotEmpty() && fragment.weightEnteredByUser!!.isNotEmpty() && fragment.ageEnteredByUser!!.isNotEmpty()
                    && fragment.filenameEnteredByUser!!.isNotEmpty()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        //do nothing
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        //do nothing
    }


}
