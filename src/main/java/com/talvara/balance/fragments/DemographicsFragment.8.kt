package com.talvara.balance.fragments

import android.animation.ObjectAnimator
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.Utils

import java.io.File

/**
 * Collects age, height and weight for the current participant and checks each against the ranges
 * in Constants before the values are used. It also hosts the navigation drawer for this screen.
 */
class DemographicsFragment : Fragment(), DatePickerDialog.OnDateSetListener, View.OnTouchListener {
    private var ageEditText: EditText? = null
    private var heightEditTextFt: EditText? = null
    private var heightEditTextIn: EditText? = null
    private var weightEditText: EditText? = null
    private var weightEditTextSt: EditText? = null
    private var weightEditTextLbs: EditText? = null
    private var heightEditTextCm: EditText? = null
    private var datapasser: IDataPasser? = null
    private var weightUnitUsed: Int? = null
    companion object {

        fun newInstance(): Fragment {
            return DemographicsFragment()
        }
    }

    /**
     * Returns true only when both values are in range. Each invalid field is shaken and turned
     * red, and a single toast lists every failing range. Weight range checks always use the
     * MINWEIGHT..MAXWEIGHT bounds, whatever unit weightUnitUsed selects.
     */
    private fun validHeightWeight(weightEnteredByUser: String?, heightEnteredByUser: String?, heightUnitUsed: Int): Boolean {

        val validWeightFormat = weightEnteredByUser!!.isNotEmpty() && weightEnteredByUser.toFloat() in Constants.MINWEIGHT..Constants.MAXWEIGHT
        val validHeightFormat = heightEnteredByUser!!.isNotEmpty() && heightEnteredByUser.toDouble() in Constants.MINHEIGHT..Constants.MAXHEIGHT

        // The three branches differ only in which fields are flagged. When both fail, the two
        // messages are joined by "&" so a single toast carries both.
        if (!validHeightFormat && !validWeightFormat) {

            val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
            var heightErrorMsg = ""
            // A heightUnitUsed other than 1 or 2 flags no field and leaves the height message
            // empty.
            when (heightUnitUsed) {
                1 -> {
                    heightEditTextCm!!.startAnimation(shake)
                    heightEditTextCm!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) +  " " + Constants.MINHEIGHT + "cm - " + Constants.MAXHEIGHT  + "cm"
                }

                2 -> {
                    heightEditTextFt!!.startAnimation(shake)
                    heightEditTextIn!!.startAnimation(shake)
                    heightEditTextFt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightEditTextIn!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) + " " + Constants.MINHEIGHTFT + "ft " + Constants.MINHEIGHTIN + "in - " + Constants.MAXHEIGHTFT + "ft " + Constants.MAXHEIGHTIN + "in"
                }

            }

            var weightErrorMsg = ""
            // A weightUnitUsed of null or any value other than 1 to 3 flags no field here. The
            // matching branch below falls to else and flags the stone and pounds fields instead.
            when(weightUnitUsed) {
                1 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHT + "kg - " + Constants.MAXWEIGHT + "kg"
                }
                2 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTLBS + "lbs - " + Constants.MAXWEIGHTLBS + "lbs"
                }
                // Stone-and-pounds entry spans two fields, so both are shaken and coloured.
                3 -> {
                    weightEditTextSt!!.startAnimation(shake)
                    weightEditTextLbs!!.startAnimation(shake)
                    weightEditTextSt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightEditTextLbs!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTST + "st " + Constants.MINWEIGHTSTLBS + "lbs - " + Constants.MAXWEIGHTST + "st " + Constants.MAXWEIGHTSTLBS + "lbs"

                }
            }

            Toast.makeText(activity,"$heightErrorMsg\n&\n$weightErrorMsg", Toast.LENGTH_SHORT).show()

        }

        else if (!validHeightFormat && validWeightFormat) {
            val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
            var heightErrorMsg = ""
            when (heightUnitUsed) {
                1 -> {
                    heightEditTextCm!!.startAnimation(shake)
                    heightEditTextCm!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) +  " " + Constants.MINHEIGHT + "cm - " + Constants.MAXHEIGHT  + "cm"
                }

                2 -> {
                    heightEditTextFt!!.startAnimation(shake)
                    heightEditTextIn!!.startAnimation(shake)
                    heightEditTextFt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightEditTextIn!!.setTextColor(resources.getColor(R.color.color_red_error))
                    heightErrorMsg = getString(R.string.str_height_range_warning) + " " + Constants.MINHEIGHTFT + "ft " + Constants.MINHEIGHTIN + "in - " + Constants.MAXHEIGHTFT + "ft " + Constants.MAXHEIGHTIN + "in"
                }

            }

            Toast.makeText(activity,"$heightErrorMsg", Toast.LENGTH_SHORT).show()

        }

        else if (validHeightFormat && !validWeightFormat) {
            val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
            var weightErrorMsg = ""
            when(weightUnitUsed) {
                1 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHT + "kg - " + Constants.MAXWEIGHT + "kg"
                }
                2 -> {
                    weightEditText!!.startAnimation(shake)
                    weightEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTLBS + "lbs - " + Constants.MAXWEIGHTLBS + "lbs"
                }
                else -> {
                    weightEditTextSt!!.startAnimation(shake)
                    weightEditTextLbs!!.startAnimation(shake)
                    weightEditTextSt!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightEditTextLbs!!.setTextColor(resources.getColor(R.color.color_red_error))
                    weightErrorMsg = getString(R.string.str_weight_range_warning) +  " " + Constants.MINWEIGHTST + "st " + Constants.MINWEIGHTSTLBS + "lbs - " + Constants.MAXWEIGHTST + "st " + Constants.MAXWEIGHTSTLBS + "lbs"

                }
            }
            Toast.makeText(activity,"$weightErrorMsg", Toast.LENGTH_SHORT).show()

        }

        return validHeightFormat && validWeightFormat
    }

    /**
     * A null age, for example from a blank or unparsable field, is rejected the same way as an
     * out-of-range one. The bounds are inclusive at both ends.
     */
    private fun validAge(ageEnteredByUser: Int?): Boolean {

        val validAgeFormat = ageEnteredByUser != null && ageEnteredByUser in Constants.MINAGE..Constants.MAXAGE

        if (!validAgeFormat) {
            val shakeAgeEditText = AnimationUtils.loadAnimation(activity, R.anim.shake)
            ageEditText!!.startAnimation(shakeAgeEditText)
            ageEditText!!.setTextColor(resources.getColor(R.color.color_red_error))
            Toast.makeText(activity,getString(R.string.str_age_range_warning) + " ${Constants.MINAGE}-${Constants.MAXAGE} years", Toast.LENGTH_SHORT).show()
        }

        return validAgeFormat
    }

    /**
     * Animates the ScrollView so that view's top edge lines up with the top of the scroll area
     * over one second. The view must sit somewhere inside scrollViewParent.
     */
    private fun scrollToView(scrollViewParent: ScrollView, view: View) {
        var child: View = view
        val childOffset = Point()
        val mainParent = scrollViewParent as ViewGroup
        getDeepChildOffset(mainParent, child.parent, child, childOffset)
        val objectAnimator = ObjectAnimator.ofInt(scrollViewParent, "scrollY", childOffset.y)
        objectAnimator.duration = 1000
        objectAnimator.start()
    }

    /**
     * Walks up from child, adding each ancestor's left and top until it reaches mainParent, so the
     * offset is relative to mainParent's content. For example, a field at top 40 inside a layout
     * at top 300 gives y = 340. Every ancestor must be a ViewGroup, and mainParent must be among
     * them, or the cast throws once the walk passes the root.
     */
    private fun getDeepChildOffset(mainParent: ViewGroup, parent: ViewParent, child: View, accumulatedOffset: Point) {
        val parentGroup = parent as ViewGroup
        accumulatedOffset.x += child.left
        accumulatedOffset.y += child.top
        // Stop once mainParent is reached. Its own position is outside the content being scrolled.
        if (parentGroup == mainParent) {
            return
        }
        getDeepChildOffset(mainParent, parentGroup.parent, parentGroup, accumulatedOffset)
    }

    var navDrawer: NavigationView? = null
    var navDrawerLayout: DrawerLayout? = null
    private var openMenuBtn: Button? = null
    private var navHomeBtn: ImageView? = null

    /**
     * Must run after the view exists, because requireView throws before onCreateView returns.
     */
    private fun setUpNavDrawer() {

        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)
        // The participant ID is shown in the header only when user IDs are entered. In that case
        // datapasser must already be set.
        if (Constants.ENTERUSERID) {
            val tvCurrentUser: TextView = navDrawer!!.getHeaderView(0).findViewById(R.id.tvCurrentUser)
            tvCurrentUser.text = datapasser!!.participantID
        }

        // Clears the highlight left from earlier selections, so the drawer does not show a current
        // item.
        Utils.unCheckAllMenuItems(navDrawer!!.menu)

        // Returning true marks the item as handled, so the drawer shows it as selected.
        navDrawer!!.setNavigationItemSelectedListener{
            performMenuAction(it)
            true
        }

        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)

        // The menu is unchecked again on every open, because a selection made earlier would still
        // be checked.
        openMenuBtn!!.setOnClickListener {
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }

        navHomeBtn!!.setOnClickListener {
            navController.navigate(R.id.action_demographicsFragment_to_homeFragment)
        }

        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)

    }

    private fun performMenuAction(menuItem: MenuItem) {
        when(menuItem.itemId) {
            //item = add user
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_demographicsFragment_to_enterUserFragment)
            }

            //item = user info
            R.id.nav_user_info -> {
                navDrawerLayout!!.closeDrawers()
            }

            //item = balance
            R.id.balance_module -> {
                // Balance and FTSS tests need a participant. Without one, the drawer closes and a
                // toast explains why nothing happened.
                if (datapasser!!.participant != null) {
                    navController.navigate(R.id.action_demographicsFragment_to_balanceTestFragment)
                    // The assessment type is set right after the navigate call, and it is a global
                    // in Constants.
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }

            //item = ftss
            R.id.ftss_module -> {
                if (datapasser!!.participant != null) {
                    navController.navigate(R.id.action_demographicsFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }

            // Unlike the other items, this one and the privacy and about items leave the drawer
            // open.
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_demographicsFragment_to_homeFragment)
            }

            R.id.test_options -> {
                navController.navigate(R.id.action_demographicsFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            R.id.add_sensor -> {
                navController.navigate(R.id.action_demographicsFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()

            }

            R.id.notification_frequency -> {
                navController.navigate(R.id.action_demographicsFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }

            R.id.export_excel -> {
                val appPath = Constants.EXPORTFOLDER
                val appDirectory = File(appPath)
                // mkdirs returns false when the folder already exists, so the exists check is what
                // decides the warning. The report is still attempted even after the warning.
                appDirectory.mkdirs()
                if(!appDirectory.exists()) {
                    Toast.makeText(activity,getString(R.string.str_export_folder_warning),Toast.LENGTH_SHORT).show()
                }
                ExcelCreator.createReport(context, appPath)
                navDrawerLayout!!.closeDrawers()
            }

            R.id.nav_privacy_policy -> {
                // Navigate to privacy policy website
                val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(Constants.privacyPolicyURL))
                startActivity(viewIntent)
            }

            R.id.nav_about -> {
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            }
        }
    }

}
