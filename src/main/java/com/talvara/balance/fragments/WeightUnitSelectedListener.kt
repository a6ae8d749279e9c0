package com.talvara.balance.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.talvara.balance.R
import kotlin.jvm.internal.Ref

/**
 * Listener for the weight unit spinner. It shares weightUnitUsed (1 = kg, 2 = lbs) and
 * weightSpinnerCount with the fragment through Ref.IntRef boxes.
 */
class WeightUnitSelectedListener(private val weightTextView: TextView, private val fragment: ResearchFragment, private val weightUnitUsed: Ref.IntRef,
    private val weightSpinnerCount: Ref.IntRef,
    private val weightEditText: EditText): AdapterView.OnItemSelectedListener {

    /**
     * Any item other than "lbs" or "kg" leaves the unit and field as they are, but still bumps the
     * count.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The match is on the literal text, so the adapter items must be exactly "lbs" and "kg".
        if (parent!!.getItemAtPosition(position).toString() == "lbs") {
            weightTextView.text = fragment.resources.getString(R.string.str_weighttextlbs)
            // 2 marks lbs; 1 marks kg below.
            weightUnitUsed.element = 2

            if(fragment.researchinterface!!.isInitialised()){
                // Once the interface is initialised, the field is only cleared for a user change
                // (count != 0), not for the first event fired during setup.
                if(fragment.researchinterface!!.isInitialised() && weightSpinnerCount.element != 0){
                    weightEditText.text.clear()
                    // In the lbs branch, focus moves only together with clearing, so it follows
                    // the same first-event rule.
                    weightEditText.requestFocus()
                }
            }else{
                // Before initialisation, every lbs selection, the first one included, clears the
                // field and takes focus.
                weightEditText.text.clear()
                weightEditText.requestFocus()
            }
        } else if (parent!!.getItemAtPosition(position).toString() == "kg") {
            weightTextView.text = fragment.resources.getString(R.string.str_weighttextkg)
            weightUnitUsed.element = 1

            if(fragment.researchinterface!!.isInitialised()){
                if(fragment.researchinterface!!.isInitialised() && weightSpinnerCount.element != 0){
                    weightEditText.text.clear()
                }
            }else{
                weightEditText.text.clear()
            }

            // Focus is left alone on the first event, so setup does not pop the keyboard.
            if(weightSpinnerCount.element != 0){
                weightEditText.requestFocus()
            }
        }

        // After the first event the count is non-zero, so later selections count as user changes.
        weightSpinnerCount.element++

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}



}
