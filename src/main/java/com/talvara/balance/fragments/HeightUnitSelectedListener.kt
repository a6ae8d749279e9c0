package com.talvara.balance.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.talvara.balance.R
import kotlin.jvm.internal.Ref

/**
 * Listener for the height unit spinner. heightUnitUsed and heightSpinnerCount are shared
 * Ref.IntRef boxes, so changes made here are seen by whoever else holds the same refs, such as
 * AcceptRejectTextWatcher.
 */
class HeightUnitSelectedListener(private val heightTextView: TextView?, private val fragment: ResearchFragment, private val heightUnitUsed: Ref.IntRef,
    private val heightEditTextFt: EditText,
    private val heightEditTextIn: EditText,
    private val heightEditTextCm: EditText,
    private val heightSpinnerCount: Ref.IntRef) : AdapterView.OnItemSelectedListener {

        /**
         * Matching is on the literal item text "ft in" or "cm". Any other item changes nothing
         * here except the count.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            //spinner selection has changed -> change height label and the visible height EditTexts
            if (parent!!.getItemAtPosition(position).toString() == "ft in") {
                heightTextView!!.text = fragment.resources.getString(R.string.str_heighttextft)
                // 2 means ft/in and 1 means cm. AcceptRejectTextWatcher branches on these same two
                // values.
                heightUnitUsed.element = 2
                // Hidden fields use INVISIBLE rather than GONE, so they keep their space in the
                // layout.
                heightEditTextFt.visibility = View.VISIBLE
                heightEditTextFt.isClickable = true
                heightEditTextIn.visibility = View.VISIBLE
                heightEditTextIn.isClickable = true
                heightEditTextCm.visibility = View.INVISIBLE
                heightEditTextCm.isClickable = false

                //clear data in edittext if onItemselected function was not called during UI setup
                if(fragment.researchinterface!!.isInitialised()){
                    // heightSpinnerCount is 0 only on the first selection event, so this keeps any
                    // restored cm value when the spinner fires during setup.
                    if(fragment.researchinterface!!.isInitialised() && heightSpinnerCount.element != 0){
                        // Clearing the cm field keeps an old cm value from standing beside a new
                        // ft/in entry.
                        heightEditTextCm.text.clear()
                    }
                }else{
                    heightEditTextCm.text.clear()
                }

                // Focus is not moved on the first call, so building the screen does not pop the
                // keyboard into this field.
                if(heightSpinnerCount.element != 0){
                    heightEditTextFt.requestFocus()
                }

            } else if (parent!!.getItemAtPosition(position).toString() == "cm") {
                heightTextView!!.text = fragment.resources.getString(R.string.str_heighttextcm)
                // 1 marks cm.
                heightUnitUsed.element = 1
                heightEditTextFt.visibility = View.INVISIBLE
                heightEditTextFt.isClickable = false
                heightEditTextIn.visibility = View.INVISIBLE
                heightEditTextIn.isClickable = false
                heightEditTextCm.visibility = View.VISIBLE
                heightEditTextCm.isClickable = true

                //clear data in edittext if onItemselected function was not called during UI setup
                if(fragment.researchinterface!!.isInitialised()){
                    if(fragment.researchinterface!!.isInitialised() && heightSpinnerCount.element != 0){
                        heightEditTextIn.text.clear()
                        heightEditTextFt.text.clear()
                    }
                }else{
                    heightEditTextIn.text.clear()
                    heightEditTextFt.text.clear()
                }


                // As in the ft in branch, the first event leaves focus alone.
                if(heightSpinnerCount.element != 0){
                    heightEditTextCm.requestFocus()
                }
            }

            // This is incremented after every selection, including ones that match neither label.
            // Only the very first call sees 0.
            heightSpinnerCount.element++
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
}
