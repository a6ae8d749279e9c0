/*
 * Shows a centered dialog for choosing how often notifications are sent, preselects the stored
 * choice and saves a new one. onCreateView inflates the layout and styles the window. onResume
 * looks up the views, reads the current frequency flags through Utils, checks the matching radio
 * button and wires the buttons. The selected button id lives in checkedId, set first from
 * preferences and then by the radio group listener. Confirm maps it to a NOTIFICATIONMODE value
 * and a stored string, then calls the activity's createNotification before dismissing.
 */
package com.talvara.balance.fragments

import android.content.Context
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
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.content.SharedPreferences

import androidx.fragment.app.DialogFragment

import com.talvara.balance.Constants
import com.talvara.balance.Constants.NOTIFICATIONMODE
import com.talvara.balance.MainActivity
import com.talvara.balance.R
import com.talvara.balance.definitions.OptionsListItem
import com.talvara.balance.utils.Utils

class NotificationsOptionsDialogFragment : DialogFragment() {
    private var titleText: TextView? = null
    private var optionsRadioGroup: RadioGroup? = null

    /**
     * These flags are reread from preferences on each resume; only the first true one, in
     * daily-to-off order, decides which button is preselected.
     */
    private var isDaily = false
    private var isWeekly = false
    private var isBiweekly = false
    private var isMonthly = false
    private var isOff = false

    private var mOptionItems = ArrayList<OptionsListItem>(3)
    /**
     * Holds the id of the selected radio button; it is null until a button is preselected or
     * clicked, and as a field it keeps its value across resumes.
     */
    private var checkedId: Int? = null

    private var buttonCancel: Button? = null
    private var confirmBtn: Button? = null

    var prefs: SharedPreferences? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_notifications_options, container, false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature has to run before the window's content is set, which is why the title is
        // removed here and not in onResume.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Touches outside the dialog do not dismiss it.
        dialog!!.setCanceledOnTouchOutside(false)

        return view
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        val size = Point()
        val display = window?.windowManager?.defaultDisplay
        display?.getSize(size)
        // The width is 85 percent of the display width in pixels, so 1080 gives 918; the height
        // follows the content.
        window?.setLayout((size.x * 0.85).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)

        window?.setGravity(Gravity.CENTER)

        titleText = requireView().findViewById(R.id.id_config_options_dialog_title_text)
        titleText!!.text = getString(R.string.str_title_notification_frequency)
        optionsRadioGroup = requireView().findViewById<RadioGroup>(R.id.id_notification_options_radiogroup)

        val radioDaily = requireView().findViewById<RadioButton>(R.id.id_option_button_daily)
        val radioWeekly = requireView().findViewById<RadioButton>(R.id.id_option_button_weekly)
        val radioBiWeekly = requireView().findViewById<RadioButton>(R.id.id_option_button_biweekly)
        val radioMonthly = requireView().findViewById<RadioButton>(R.id.id_option_button_monthly)
        val radioOff = requireView().findViewById<RadioButton>(R.id.id_option_button_off)

        confirmBtn = requireView().findViewById<Button>(R.id.id_btn_confirm)
        buttonCancel = requireView().findViewById<Button>(R.id.id_btn_cancel)
        // The editor created from these preferences is captured by the confirm listener and reused
        // by every branch.
        prefs = activity?.getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs!!.edit()

        // get the boolean flags from the preferences
        isDaily = Utils.isDaily(prefs)
        isWeekly = Utils.isWeekly(prefs)
        isBiweekly = Utils.isBiweekly(prefs)
        isMonthly = Utils.isMonthly(prefs)
        isOff = Utils.isOff(prefs)

        if (isDaily) {
            radioDaily.isChecked = true
            checkedId = radioDaily.id
        } else if (isWeekly) {
            radioWeekly.isChecked = true
            checkedId = radioWeekly.id
        } else if (isBiweekly) {
            radioBiWeekly.isChecked = true
            checkedId = radioBiWeekly.id
        } else if (isMonthly) {
            radioMonthly.isChecked = true
            checkedId = radioMonthly.id
        } else if (isOff) {
            radioOff.isChecked = true
            checkedId = radioOff.id
        }

        optionsRadioGroup!!.setOnCheckedChangeListener { group, checkedIdClicked ->
            checkedId = group.findViewById<RadioButton>(checkedIdClicked).id
        }

        buttonCancel!!.setOnClickListener {
            dialog!!.dismiss()
        }

        // Confirm uses checkedId as set above or by the listener; with nothing selected no branch
        // matches.
        confirmBtn!!.setOnClickListener {
            if (checkedId == R.id.id_option_button_daily) {
                Constants.notificationFrequency = NOTIFICATIONMODE.DAILY
                editor.putString("notification_frequency", "daily")
                // commit writes the preference synchronously, before createNotification is called
                // below.
                editor.commit()
            } else if (checkedId == R.id.id_option_button_weekly) {
                Constants.notificationFrequency = NOTIFICATIONMODE.WEEKLY
                editor.putString("notification_frequency", "weekly")
                editor.commit()
            } else if (checkedId == R.id.id_option_button_biweekly) {
                Constants.notificationFrequency = NOTIFICATIONMODE.BIWEEKLY
                editor.putString("notification_frequency", "biweekly")
                editor.commit()
            } else if (checkedId == R.id.id_option_button_monthly) {
                Constants.notificationFrequency = NOTIFICATIONMODE.MONTHLY
                editor.putString("notification_frequency", "monthly")
                editor.commit()
            } else if (checkedId == R.id.id_option_button_off) {
                Constants.notificationFrequency = NOTIFICATIONMODE.OFF
                editor.putString("notification_frequency", "off")
                editor.commit()
            }
            (activity as MainActivity).createNotification()
            dialog!!.dismiss()
        }
    }

    companion object {
        /**
         * Takes no arguments; the dialog reads its state from preferences when it resumes.
         */
        fun newInstance(): DialogFragment {
            return NotificationsOptionsDialogFragment()
        }
    }

}
