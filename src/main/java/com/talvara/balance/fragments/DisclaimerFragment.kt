/*
 * Shows the disclaimer screen, where the user either continues to the demographics screen or goes
 * back, and hosts the shared navigation drawer. The layout is inflated in onCreateView, the
 * NavController is found in onViewCreated, and onAttach casts the host activity to IDataPasser.
 * onResume then stops any playing audio, restores a darkened screen, looks up the buttons and
 * wires the drawer. Drawer choices go through performMenuAction, which navigates by this
 * fragment's action IDs; for the two test modules it first checks that the data passer holds a
 * participant.
 */
package com.talvara.balance.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils

import java.io.File

class DisclaimerFragment: Fragment() {


    //Defining constants
    val TAG = "Balance: DisclaimerFragment"

    //Declaring variables
    private var datapasser: IDataPasser? = null

    //Declaring widgets
    lateinit var navController: NavController
    /**
     * The widget fields stay null until onResume and setUpNavDrawer look them up, and each resume
     * overwrites whatever the setters stored.
     */
    private var goBackBtn: Button? = null
    private var continueBtn: Button? = null
    private var openMenuBtn: Button? = null
    private var navHomeBtn: ImageView? = null
    private var navDrawerLayout: DrawerLayout? = null
    private var navDrawer: NavigationView? = null
    /**
     * layoutDisclaimer is never looked up in this class, so it changes only through its setter.
     */
    private var layoutDisclaimer: ConstraintLayout? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.disclaimer_screen, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set here because onViewCreated runs before onResume, where the listeners that navigate
        // with it are wired; reading the lateinit before this assignment would throw.
        navController = Navigation.findNavController(view)
    }


    // Override onAttach so we can detect the fragment attachment to the parent activity:
    override fun onAttach(context: Context) {
        // Always call the superclass so it can save a reference to the activity:
        super.onAttach(context)

        // Instantiate the data passer:
        datapasser = activity as IDataPasser
    }


    //Getter / setter methods
    fun getNavDrawer(): NavigationView? {
        return navDrawer
    }

    fun setNavDrawer(navDrawer: NavigationView?) {
        this.navDrawer = navDrawer
    }

    fun getNavDrawerLayout(): DrawerLayout? {
        return navDrawerLayout
    }

    fun setNavDrawerLayout(navDrawerLayout: DrawerLayout?) {
        this.navDrawerLayout = navDrawerLayout
    }

    fun getOpenMenuBtn(): Button? {
        return openMenuBtn
    }

    fun setOpenMenuBtn(openMenuBtn: Button?) {
        this.openMenuBtn = openMenuBtn
    }

    fun getNavHomeBtn(): ImageView? {
        return navHomeBtn
    }

    fun setNavHomeBtn(navHomeBtn: ImageView?) {
        this.navHomeBtn = navHomeBtn
    }

    fun getContinueBtn(): Button? {
        return continueBtn
    }

    fun setContinueBtn(continueBtn: Button?) {
        this.continueBtn = continueBtn
    }

    fun getGoBackBtn(): Button? {
        return goBackBtn
    }

    fun setGoBackBtn(goBackBtn: Button?) {
        this.goBackBtn = goBackBtn
    }

    fun getLayoutDisclaimer(): ConstraintLayout? {
        return layoutDisclaimer
    }

    fun setLayoutDisclaimer(layoutDisclaimer: ConstraintLayout?) {
        this.layoutDisclaimer = layoutDisclaimer
    }


    companion object {

        fun newInstance(): Fragment {
            // Returns a new fragment with no arguments, typed as Fragment for the caller.
            return DisclaimerFragment()
        }

    }


    override fun onResume() {
        // Everything below runs on every resume, so views are looked up and listeners are set
        // again each time the screen returns.
        super.onResume()

        /* Stop playing the current audio clip if one is playing */
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }
        /* If screen is off, turn the screen back on */
        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity?)
        }

        /* Link widgets to XML */
        continueBtn = requireView().findViewById(R.id.id_btn_continue)
        // Both buttons must be bound before the two initialise calls below, which dereference them
        // with !!.
        goBackBtn = requireView().findViewById(R.id.id_btn_go_back)

        /* Initialise buttons */
        initialiseContinueBtn()
        initialiseGoBackBtn()
        // setUpNavDrawer looks up its own views and reads datapasser, which onAttach has set by
        // this point.
        setUpNavDrawer()
    }


    fun initialiseContinueBtn() {
        // Continue leads only to the demographics screen.
        continueBtn!!.setOnClickListener { navController.navigate(R.id.action_disclaimerFragment_to_demographicsFragment) }
    }

    fun initialiseGoBackBtn() {
        // Going back is left to the activity's back handling rather than to the NavController.
        goBackBtn!!.setOnClickListener { v -> requireActivity().onBackPressed() }
    }


    /**
     * Binds the drawer and its toggle buttons, fills the header with the participant ID, and
     * routes menu taps to performMenuAction.
     */
    private fun setUpNavDrawer() {
        /* Setting up the navigation drawer widgets */
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)

        //Display the current user in the nav drawer header
        if (Constants.ENTERUSERID) {
            // Only when Constants.ENTERUSERID is true does the first header view show the
            // participant ID held by the host.
            val tvCurrentUser = navDrawer!!.getHeaderView(0).findViewById<View>(R.id.tvCurrentUser) as TextView
            tvCurrentUser.text = datapasser!!.participantID
        }
        // Clearing checks before the listener is installed means no item shows as highlighted, and
        // the menu button repeats this before every opening.
        Utils.unCheckAllMenuItems(navDrawer!!.menu)
        navDrawer!!.setNavigationItemSelectedListener { item ->
            performMenuAction(item)
            // Returning true marks the tap as handled.
            true
        }

        //Linking the buttons for opening the nav drawer and returning to the home screen
        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)

        //Setting on click listener for menu and navigating back to home buttons to implement navigation drawer
        openMenuBtn!!.setOnClickListener {
            //Unchecking all menu items every time the nav drawer is about to open so the menu is the same every time and does not highlight previously selected options
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }
        // The home button and the home menu item use the same action.
        navHomeBtn!!.setOnClickListener { navController.navigate(R.id.action_disclaimerFragment_to_homeFragment) }

        //Setting on click listeners for the buttons contained inside the header of the nav drawer itself
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
    }


    /**
     * Maps a drawer item ID to an action; any ID not listed in the when falls through and does
     * nothing.
     */
    private fun performMenuAction(item: MenuItem) {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_home_screen -> {
                navController.navigate(R.id.action_disclaimerFragment_to_homeFragment)
            }
            R.id.balance_module -> {
                // The balance module needs a participant from the host. For example, with
                // participant null, the drawer closes, the str_no_user_balance toast shows, and
                // the screen stays on the disclaimer.
                if (datapasser!!.participant != null) {
                    navController.navigate(R.id.action_disclaimerFragment_to_balanceTestFragment)
                    // Records BALANCE as the assessment type in the shared Constants state.
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }
            R.id.ftss_module -> {
                // Same check as the balance module, but with the FTSS action, type and message.
                if (datapasser!!.participant != null) {
                    navController.navigate(R.id.action_disclaimerFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                } else {
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }
            R.id.add_sensor -> {
                navController.navigate(R.id.action_disclaimerFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.nav_add_user -> {
                navController.navigate(R.id.action_disclaimerFragment_to_enterUserFragment)
            }
            R.id.test_options -> {
                navController.navigate(R.id.action_disclaimerFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.notification_frequency -> {
                navController.navigate(R.id.action_disclaimerFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.export_excel -> {
                //Create the export folder if needed and write the Excel report into it
                val path: String = Constants.EXPORTFOLDER
                val exportFolder = File(path)
                // mkdirs also returns false when the folder already exists, so the exists() check
                // below decides whether to warn, not this call's result.
                exportFolder.mkdirs()
                if (!exportFolder.exists()) {
                    // The warning does not stop the code that follows; createReport is still
                    // called with the same path.
                    Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
                }
                // The report is written from the folder path string, not from the File object.
                ExcelCreator.createReport(context, path)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.nav_user_info -> {
                navController.navigate(R.id.action_disclaimerFragment_to_demographicsFragment)
            }
            R.id.nav_privacy_policy -> {
                // Opens the privacy policy URL in whichever app handles ACTION_VIEW.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolicyURL)))
            }
            // The About item only shows the manufacturer string as a toast and does not navigate.
            R.id.nav_about -> Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
        }
    }


}
