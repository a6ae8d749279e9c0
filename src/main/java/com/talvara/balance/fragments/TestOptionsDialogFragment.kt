/*
 * Shows a centred dialog with three checkbox options for test behaviour and saves the user's
 * choices. onCreateView inflates the layout and styles the window. onResume sizes the dialog,
 * builds the option list from the current Constants flags and wires the list and buttons. Tapping
 * a row flips its checked state. Confirm copies the three states back into Constants and the
 * "pref" SharedPreferences and closes the dialog. Cancel closes it without saving.
 */
package com.talvara.balance.fragments

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.definitions.OptionsListItem
import com.talvara.balance.utils.OptionListRecyclerAdapter

class TestOptionsDialogFragment: DialogFragment() {

    companion object {
        /**
         * Takes no arguments because all dialog state is rebuilt from Constants in onResume.
         */
        fun newInstance(): DialogFragment {
            return TestOptionsDialogFragment()
        }
    }

    private var titleText: TextView? = null
    private var optionsRecyclerView: RecyclerView? = null
    var prefs: SharedPreferences? = null
    private var confirmBtn: Button? = null
    private var buttonCancel: Button? = null
    /**
     * Keeps a fixed order that the confirm handler reads by index: 0 is the rep counter, 1 is stop
     * after reps, and 2 is save failed tests.
     */
    private val mOptionItems = ArrayList<OptionsListItem>(3)
    private val mSelectedItems = ArrayList<Int>()
    private val mPreviouslySelectedBooleans = BooleanArray(3)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.dialog_test_options, container, false)
        // The transparent background lets the inflated layout draw its own frame. requestFeature
        // has to run before the window's content is set, which is why it is done here and not in
        // onResume.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog?.window!!.requestFeature(STYLE_NO_TITLE)
        // Touching outside does not close the dialog, so it closes only through Cancel or Confirm.
        dialog!!.setCanceledOnTouchOutside(false)

        return v
    }

    override fun onResume() {
        super.onResume()

        val window: Window? = dialog?.window
        val size = Point()

        // Store dimensions of the screen in `size`
        val display = window?.windowManager?.defaultDisplay
        display?.getSize(size)

        // Set the width of the dialog proportional to % of screen width
        window?.setLayout((size.x * 0.85).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        titleText = requireView().findViewById(R.id.id_config_options_dialog_title_text)
        titleText!!.text = getString(R.string.str_title_test_options)

        optionsRecyclerView = view!!.findViewById(R.id.id_options_recyclerview)
        confirmBtn = requireView().findViewById(R.id.id_btn_confirm)
        buttonCancel = requireView().findViewById(R.id.id_btn_cancel)
        prefs = activity?.getSharedPreferences("pref", 0)

        val editor: SharedPreferences.Editor = prefs!!.edit()

        // The string array needs at least three entries, in the same order as the flags added
        // below.
        val options: List<String> = resources.getStringArray(R.array.test_options).asList()

        // onResume runs each time the dialog returns to the foreground. Without this clear, the
        // list would grow by three items each time, and indices 0–2 would keep stale states.
        mOptionItems.clear()

        mPreviouslySelectedBooleans[0] = Constants.repsCounterOn
        mOptionItems.add(OptionsListItem(options[0], mPreviouslySelectedBooleans[0]))

        mPreviouslySelectedBooleans[1] = Constants.stopAfterRepsComplete
        mOptionItems.add(OptionsListItem(options[1], mPreviouslySelectedBooleans[1]))

        mPreviouslySelectedBooleans[2] = Constants.saveFailedTests
        mOptionItems.add(OptionsListItem(options[2], mPreviouslySelectedBooleans[2]))

        val onClickListener = object : OptionListRecyclerAdapter.RecyclerViewClickListener {
            // Flips the model item and the row's checkbox together so they stay in step. The
            // position must match the index in mOptionItems.
            override fun recyclerViewListClicked(v: View, position: Int) {
                val checkBox: CheckBox? = v.findViewById(R.id.id_list_option_checkbox)
                if (checkBox!!.isChecked) {
                    mOptionItems[position].checked = false
                    checkBox.isChecked = false
                } else {
                    mOptionItems[position].checked = true
                    checkBox.isChecked = true
                }
            }
        }

        optionsRecyclerView!!.layoutManager =
            LinearLayoutManager(optionsRecyclerView!!.context)

        val adapter =
            OptionListRecyclerAdapter(mOptionItems, onClickListener)

        optionsRecyclerView!!.adapter = adapter

        // Any toggles are discarded here. Constants and prefs keep their values, and the next
        // onResume rebuilds the list from Constants.
        buttonCancel!!.setOnClickListener {
            dialog!!.dismiss()
        }

        // Each option updates both its in-memory Constants flag and its preference key. Each
        // commit writes synchronously before the next option is handled.
        confirmBtn!!.setOnClickListener {
            Constants.repsCounterOn = mOptionItems[0].checked
            editor.putBoolean("rep_counter_on", mOptionItems[0].checked)
            editor.commit()

            Constants.stopAfterRepsComplete = mOptionItems[1].checked
            editor.putBoolean("stop_ftss_automatically", mOptionItems[1].checked)
            editor.commit()

            Constants.saveFailedTests = mOptionItems[2].checked
            editor.putBoolean("save_failed_tests", mOptionItems[2].checked)
            editor.commit()

            dialog!!.dismiss()
        }

    }
}
