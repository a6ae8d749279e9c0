package com.talvara.balance.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.participant.Participant
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.PlayAudioInstructions

class DemographicsFragment : Fragment(), View.OnTouchListener, DatePickerDialog.OnDateSetListener
{
    lateinit var navController : NavController
    internal var mContext: Context? = null
    internal var prefs : SharedPreferences? = null
    internal var participant : Participant? = null
    internal var currentId : String? = null
    internal var currentWeight : Double = 0.0
    internal var currentHeight : Double = 0.0

    var ID : Int = 0
    var main : View? = null

    var txtWalkingAid : String = ""
    var txtParkinsons : String = ""
    var txtStroke : String = ""

    var navDrawerLayout : DrawerLayout? = null
    var navDrawer : NavigationView? = null
    var scrollView : ScrollView? = null
    var openMenuBtn : Button? = null
    var navHomeBtn : ImageView? = null
    var ageEditText : EditText? = null
    var ageTitleText : TextView? = null
    var genderTitleText : TextView? = null
    var dpYearOfBirth : Int? = null
    var isValidAge = false
    var heightUnitSpinner : Spinner? = null
    var heightSpinnerUserSelected = false
    var triggeredByWeightSpinner = false
    var heightUnitSpinnerListener : AdapterView.OnItemSelectedListener? = null
    var heightUnitString : String? = null
    var heightUnitUsed : Int? = null
    var heightValueTracker : Float? = null
    var heightEnteredByUser : String? = null
    var weightTextView : TextView? = null
    var heightTextView : TextView? = null
    var weightUnitSpinner : Spinner? = null
    var weightSpinnerUserSelected = false
    var triggeredByHeightSpinner = false
    var weightUnitSpinnerListener : AdapterView.OnItemSelectedListener? = null
    var weightUnitUsed : Int? = null
    var weightValueTracker : Float? = null
    var weightEnteredByUser : String? = null
    var weightEditText : EditText? = null
    var weightEditTextLbs : EditText? = null
    var weightEditTextSt : EditText? = null
    var isValidHeightWeight = false
    // Fixed at false, so it cannot be switched at runtime.
    val spinnersIndependent : Boolean = false

    var heightEditTextFt : EditText? = null
    var heightEditTextIn : EditText? = null
    var heightEditTextCm : EditText? = null

    var genderSwitch : RadioGroup? = null
    var genderMaleBtn : RadioButton? = null
    var genderFemaleBtn : RadioButton? = null
    var genderSelectedByUser : String? = null

    var submitBtn : Button? = null
    var switchWalkingAid : RadioGroup? = null
    var walkingAidYesBtn : RadioButton? = null
    var walkingAidNoBtn : RadioButton? = null
    var switchStroke : RadioGroup? = null
    var strokeYesBtn: RadioButton? = null
    var strokeNoBtn : RadioButton? = null
    var switchParkinsons : RadioGroup? = null
    var parkinsonsYesBtn : RadioButton? = null
    var parkinsonsNoBtn : RadioButton? = null


    var sharedPrefs: SharedPreferences? = null

    //Listener
    private var datapasser : IDataPasser? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity receives the data passed from this fragment
        datapasser = activity as IDataPasser
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.new_patient_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // find the nav controller
        navController = Navigation.findNavController(view)
    }
    override fun onStart() {
        super.onStart()

        // If audio is playing when the fragment starts, stop it.
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }
        // If the screen is dark when the fragment starts, turn it back to light.
        if (AdjustScreenBrightness.isScreenDark() == true) {
            // The screen is restored with the hosting activity; requireActivity throws if the
            // fragment is not attached.
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }
    }

    // Counts touches since the last date was set; only 0 lets a dialog open.
    var count = 0
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only the first touch opens a picker; later touches return false until onDateSet resets
        // count, so repeated touch events in one gesture don't stack dialogs. If the dialog is
        // dismissed without a date being set, count stays above zero and further touches no longer
        // open it.
        if (++count > 1) return false

        // Create a DatePickerDialog with context, event listener, and default date
        val datePicker = context?.let { DatePickerDialog(it, this, 1957, 1, 1) }

        datePicker?.show()

        return true
    }

    override fun onDateSet(view: DatePicker?, dpYear: Int, dpMonth: Int, dpDay: Int) {
        count = 0 // reset clicks counter

        // Update the EditText with the selected date
        ageEditText!!.setText(" ${String.format("%02d", dpDay)}/${String.format("%02d", dpMonth + 1)}/$dpYear")

        // The stored string is read back from the field, so it includes that leading space.
        ageEnteredByUser = ageEditText!!.text.toString()
        //Fetch the year from the date picker
        dpYearOfBirth = dpYear
    }
    var isDateEntered: Boolean = false
    var ageEnteredByUser: String? = null

}
