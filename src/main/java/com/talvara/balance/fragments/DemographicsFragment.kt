package com.talvara.balance.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.definitions.Gender
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.Participant

/**
 * Collects a participant's demographics: age or birth date, gender, height and weight in
 * switchable units, and yes/no answers for stroke, Parkinson's and walking aid.
 */
class DemographicsFragment : Fragment(), DatePickerDialog.OnDateSetListener, View.OnTouchListener {

    private lateinit var TAG: String
    private lateinit var strokeYesBtn: RadioButton
    private lateinit var strokeNoBtn: RadioButton
    private lateinit var parkinsonsYesBtn: RadioButton
    private lateinit var parkinsonsNoBtn: RadioButton
    private lateinit var walkingAidYesBtn: RadioButton
    private lateinit var walkingAidNoBtn: RadioButton
    private lateinit var genderMaleBtn: RadioButton
    private lateinit var genderFemaleBtn: RadioButton
    private lateinit var ageTitleText: TextView

    private lateinit var ageEditText: EditText
    private lateinit var heightEditTextCm: EditText
    private lateinit var heightEditTextFt: EditText
    private lateinit var heightEditTextIn: EditText
    private lateinit var weightEditText: EditText
    private lateinit var weightEditTextSt: EditText
    private lateinit var weightEditTextLbs: EditText
    private lateinit var heightTextView: TextView
    private lateinit var weightTextView: TextView

    private lateinit var heightUnitSpinner: Spinner
    private lateinit var weightUnitSpinner: Spinner

    //Toggle switches
    private lateinit var switchStroke: RadioGroup
    private lateinit var switchParkinsons: RadioGroup
    private lateinit var switchWalkingAid: RadioGroup
    private lateinit var genderSwitch: RadioGroup

    /**
     * Fixed at false and never reassigned here, so any branch keyed on it always sees the height
     * and weight spinners as linked.
     */
    private val spinnersIndependent: Boolean = false

    private lateinit var participantList: List<Participant>
    private lateinit var mContext: Context
    private lateinit var prefs: SharedPreferences
    private lateinit var sharedPrefs: SharedPreferences

    private lateinit var main: View
    private lateinit var scrollView: ScrollView
    private lateinit var submitBtn: Button
    private lateinit var patientDetailsDialog: Dialog

    private lateinit var genderTitleText: TextView


    /**
     * False by default, so the form is treated as a new entry unless set otherwise.
     */
    private var isExistingUser: Boolean = false

    lateinit var navController: NavController
    private lateinit var datapasser: IDataPasser

    private lateinit var heightUnitSpinnerListener: AdapterView.OnItemSelectedListener
    private lateinit var weightUnitSpinnerListener: AdapterView.OnItemSelectedListener

    // Keeps the entered height text in step with the height field
    private val heightTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Null only if the watcher gets a null Editable; clearing the field stores an empty
            // string, not null.
            heightEnteredByUser = s?.toString()
        }
    }

    // Keeps the entered weight text in step with the weight field
    private val weightTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            weightEnteredByUser = s?.toString()
        }
    }

    // Keeps the entered age text in step with the age field
    private val ageTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            ageEnteredByUser = s?.toString()
        }
    }

    /**
     * Spinner positions, starting at 0 so the first unit in each spinner is the default before any
     * selection.
     */
    private var heightUnitUsed: Int? = 0
    private var weightUnitUsed: Int? = 0

    /**
     * Set around programmatic spinner changes so listeners can tell those apart from real
     * selections and skip re-converting values.
     */
    private var triggeredByHeightSpinner: Boolean = false
    private var triggeredByWeightSpinner: Boolean = false

    /**
     * Records whether the unit was picked by hand rather than set from code, so restored or
     * initial selections are not treated as user input.
     */
    private var weightSpinnerUserSelected: Boolean = false
    private var heightSpinnerUserSelected: Boolean = false

    /**
     * Validation flags start false, so nothing counts as valid until checked.
     */
    private var isDateEntered: Boolean = false
    private var isValidAge: Boolean = false
    private var isValidHeightWeight: Boolean = false

    /**
     * Each stays null until its field's watcher or selection first fires, so null means "never
     * touched" while an empty string means the field was cleared.
     */
    private var ageEnteredByUser: String? = null
    private var genderSelectedByUser: String? = null
    private var heightEnteredByUser: String? = null
    private var weightEnteredByUser: String? = null

    private var heightUnitString: String? = null

    /**
     * Held as Double while the trackers below are nullable Float; conversions between the two lose
     * precision.
     */
    private var currentHeight: Double = 0.0
    private var currentWeight: Double = 0.0
    private var heightValueTracker: Float? = 0F
    private var weightValueTracker: Float? = 0F

    private var stroke: Boolean = false
    private var parkinsons: Boolean = false
    private var walkingAid: Boolean = false
    private var txtStroke: String? = null
    private var txtParkinsons: String? = null
    private var txtWalkingAid: String? = null

    private lateinit var navDrawerLayout: DrawerLayout
    private lateinit var navDrawer: NavigationView
    private lateinit var openMenuBtn : Button
    private lateinit var navHomeBtn: ImageView

    private var count: Int = 0

    private var currentId: String? = null
    private var ID: Int = 0

    companion object {

        /**
         * Takes no arguments, so the fragment starts with none of the participant state filled in.
         */
        fun newInstance(): Fragment {
            return DemographicsFragment()
        }
    }

    /**
     * Null until a date is picked through the DatePickerDialog, which this class listens to as its
     * OnDateSetListener.
     */
    private var dpYearOfBirth: Int? = null
    private var participant: Participant? = null
    private var gender: Participant.Gender? = null
    private var participantAge: Int = 0




}
