package com.talvara.balance.fragments

import android.app.DatePickerDialog
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talvara.balance.R
import com.talvara.balance.utils.Utils

class DemographicsFragment : Fragment(), DatePickerDialog.OnDateSetListener,
    View.OnTouchListener {
    // general
    private val TAG: String = javaClass.simpleName
    /**
     * Weight in kg, or null when none is entered; all unit displays are derived from it.
     */
    var weightValueTracker: Float? = null
    /**
     * Height in cm, or null when none is entered.
     */
    var heightValueTracker: Float? = null

    // height text views and edit texts
    var heightTextView: TextView? = null
    var heightEditTextCm: EditText? = null
    var heightEditTextFt: EditText? = null
    var heightEditTextIn: EditText? = null

    // weight text views and edit texts
    var weightTextView: TextView? = null
    var weightEditText: EditText? = null
    var weightEditTextSt: EditText? = null
    var weightEditTextLbs: EditText? = null

    // Spinner
    var heightUnitSpinner: Spinner? = null
    var weightUnitSpinner: Spinner? = null

    // listeners for spinner
    private var heightUnitSpinnerListener: AdapterView.OnItemSelectedListener? = null
    private var weightUnitSpinnerListener: AdapterView.OnItemSelectedListener? = null

    /**
     * Builds both unit spinners with their adapters and listeners; any failure, such as a missing
     * view, is logged and the spinners are left partly set up.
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
            heightUnitsadapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item)
            // The adapter is attached before the listener, so attaching it does not run the
            // unit-switch logic.
            heightUnitSpinner!!.adapter = heightUnitsadapter
            heightUnitSpinner!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Touching either spinner marks both as user-selected, so a user tap can drive
                    // a linked change in the other spinner, while programmatic setSelection calls,
                    // which fire no touch, leave the flags false and do not cascade further.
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
                    // Units are matched by their displayed string, so the entries in
                    // R.array.heightunits must be exactly "ft in" or "cm"; any other entry changes
                    // no field.
                    if (parent!!.getItemAtPosition(position)
                            .toString() == "ft in"
                    ) {
                        heightTextView!!.text = resources.getString(R.string.str_heighttextft)
                        // 1 stands for cm and 2 for ft in, matching the order of the spinner
                        // entries used by the setSelection calls.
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
                            // heightValueTracker holds the height in cm, which is converted for
                            // display; the feet are truncated and the inches rounded.
                            val result: Array<Float> = Utils.Cm2FtIn(heightValueTracker!!).toTypedArray()
                            val temp_ft = "${result[0].toInt()}"
                            var temp_in = "${Math.round(result[1])}"

                            // 12 inches rolls over into the next foot
                            if (temp_in == "12") {
                                // The tag is set around the programmatic setText and cleared right
                                // after it, so text listeners can tell this fill from user typing;
                                // keep setText between the two setTag calls.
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
                            // With no stored height, the fields are emptied so no value from the
                            // previous unit stays on screen.
                            heightEditTextFt!!.text.clear()
                            heightEditTextIn!!.text.clear()
                        }


                        // if the spinners are not independent
                        if (!spinnersIndependent) {
                            // if height spinner is selected by user
                            if (heightSpinnerUserSelected) {
                                // automatically if the height spinner changes to ft in, we make weight spinner change to lbs and trigger its selected listener
                                weightUnitSpinner!!.setSelection(1)
                                // Marks this change as coming from the height spinner, so the
                                // weight listener it triggers does not take focus away from the
                                // height fields.
                                triggeredByHeightSpinner = true
                                // Focus moves to the feet field only when this selection was not
                                // itself caused by the weight spinner, so the field the user is
                                // typing in keeps focus.
                                if (!triggeredByWeightSpinner) {
                                    heightEditTextFt!!.requestFocus()
                                }
                            }
                            // if the spinners are independent
                        } else if (heightSpinnerUserSelected) {
                            heightEditTextFt!!.requestFocus()
                            // The cursor is put at the end of the refilled text, so typing goes on
                            // after the existing digits.
                            heightEditTextFt!!.setSelection(heightEditTextFt!!.text.length)
                        }
                        // if cm is chosen
                    } else if (parent.getItemAtPosition(position)
                            .toString() == "cm"
                    ) {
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
                            // The tracker is kept in cm as a Float, so only the display is
                            // rounded, e.g. 172.6 shows as 173, and the stored value keeps its
                            // precision.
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
                    // Reset after every selection, so the next selection event counts as
                    // user-driven only if another touch occurs first.
                    triggeredByWeightSpinner = false
                    heightSpinnerUserSelected = false
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            // Android sends an initial onItemSelected after layout; with no touch yet the user
            // flags are false, so that first call only sets up fields and does not change the
            // other spinner.
            heightUnitSpinner!!.onItemSelectedListener = heightUnitSpinnerListener

            // for weightUnits
            //creating an array adapter for weight spinner
            var weightUnitsadapter: ArrayAdapter<String> = object : ArrayAdapter<String>(
                requireActivity(), android.R.layout.simple_spinner_item,
                weightUnits
            ) {}
            weightUnitsadapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item)
            weightUnitSpinner!!.adapter = weightUnitsadapter
            weightUnitSpinner!!.setOnTouchListener(object : View.OnTouchListener {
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
                    // Matches the displayed strings in R.array.weightunits; an entry other than
                    // "lbs", "kg" or "st lbs" changes nothing.
                    if (parent!!.getItemAtPosition(position)
                            .toString() == "lbs"
                    ) {
                        weightTextView!!.text = resources.getString(R.string.str_weighttextlbs)
                        // 1 stands for kg, 2 for lbs and 3 for st lbs.
                        weightUnitUsed = 2

                        weightEditTextSt!!.visibility = View.INVISIBLE
                        weightEditTextSt!!.isClickable = false

                        weightEditTextLbs!!.visibility = View.INVISIBLE
                        weightEditTextLbs!!.isClickable = false

                        weightEditText!!.visibility = View.VISIBLE
                        weightEditText!!.isClickable = true
                        if (weightValueTracker != null) {
                            // weightValueTracker holds kg; here it is converted to pounds and
                            // rounded to a whole number only for display.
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

                                // Marks this change as coming from the weight spinner, so the
                                // height listener it triggers leaves focus on the weight field.
                                triggeredByWeightSpinner = true
                                // Focus is taken only when the height spinner did not start this
                                // change, so a linked switch does not steal focus from the height
                                // fields.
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
                        weightTextView!!.text = resources.getString(R.string.str_weighttextkg)
                        weightUnitUsed = 1

                        weightEditTextSt!!.visibility = View.INVISIBLE
                        weightEditTextSt!!.isClickable = false

                        weightEditTextLbs!!.visibility = View.INVISIBLE
                        weightEditTextLbs!!.isClickable = false

                        weightEditText!!.visibility = View.VISIBLE
                        weightEditText!!.isClickable = true

                        if (weightValueTracker != null) {
                            // The stored kg value is rounded only for display, e.g. 70.4 shows as
                            // 70.
                            val temp_kg = "${Math.round(weightValueTracker!!)}"
                            weightEditText!!.setTag("Tag")
                            weightEditText!!.setText(temp_kg, TextView.BufferType.EDITABLE)
                            weightEditText!!.setTag(null)
                        } else {
                            weightEditText!!.text.clear()
                        }


                        // if the spinners are not independent
                        if (!spinnersIndependent) {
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
                        weightTextView!!.text = resources.getString(R.string.str_weighttextst)
                        weightUnitUsed = 3

                        weightEditTextSt!!.visibility = View.VISIBLE
                        weightEditTextSt!!.isClickable = true

                        weightEditTextLbs!!.visibility = View.VISIBLE
                        weightEditTextLbs!!.isClickable = true

                        weightEditText!!.visibility = View.INVISIBLE
                        weightEditText!!.isClickable = false

                        if (weightValueTracker != null) {
                            val result: Array<Float> =
                                Utils.Kgs2StLbs(weightValueTracker!!).toTypedArray()
                            val temp_st = "${result[0].toInt()}"
                            var temp_lbs = "${Math.round(result[1])}"
                            // 14 lbs rolls over into the next stone
                            if (temp_lbs == "14") {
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
                    // Clears the height-origin marker and the weight user flag at the end of each
                    // weight selection, so a cascade started by one spinner stops after the other
                    // spinner has responded once.
                    triggeredByHeightSpinner = false
                    weightSpinnerUserSelected = false
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            weightUnitSpinner!!.onItemSelectedListener = weightUnitSpinnerListener
        } catch (e: Exception) {
            Log.e(TAG, "Error in initialise spinners")
            Utils.appendErrorLog(
                TAG,
                "Error in initialise spinners" + Log.getStackTraceString(e)
            )
        }
    }
}
