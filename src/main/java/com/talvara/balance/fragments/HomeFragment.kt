/*
 * Runs the app's home screen: it asks for storage write permission when created, shows a one-time
 * animated welcome, and wires the home buttons and the navigation drawer to navigation actions.
 * onViewCreated stores the NavController and onAttach stores the host activity as an IDataPasser;
 * the click handlers and menu actions set up later in onResume depend on both. Each resume stops
 * any instruction audio, restores screen brightness and then binds every button again. The measure
 * buttons and drawer test entries write an assessment type into Constants, and the previous-tests
 * and advice buttons read it back to choose a BALANCE or FTSS screen.
 */
package com.talvara.balance.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import believe.cht.fadeintextview.TextView
import believe.cht.fadeintextview.TextViewListener

import com.google.android.material.navigation.NavigationView
import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.ExcelCreator
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.Utils

import java.io.File

class HomeFragment : Fragment() {

    val TAG = "Balance: HomeFragment"
    /**
     * Set to true as soon as animatedWelcome has queued its chain, not when the animation ends, so
     * a resume of the same instance, even one during the animation, takes the static branch in
     * onResume instead of replaying the welcome.
     */
    var welcomeDone: Boolean = false

    var measureBalanceBtn : ConstraintLayout? = null
    var measureFtssBtn : ConstraintLayout? = null
    var viewPreviousTestsBtn: ConstraintLayout? = null
    var viewAdviceBtn: ConstraintLayout? = null
    var layoutHome: ConstraintLayout? = null
    /**
     * The animated views and balanceLogo are assigned only in animatedWelcome, so the welcomeDone
     * branch of onResume uses the references stored by that earlier call.
     */
    var welcomeTextAnim: TextView? = null
    var whatToDoTextAnim: TextView? = null
    var whatToDoText: android.widget.TextView? = null
    var balanceLogo: ImageView? = null
    var balanceTextAnim: TextView? = null
    /**
     * Assigned in onViewCreated, which runs before onResume attaches any listener that navigates;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    var navDrawer: NavigationView? = null
    var navDrawerLayout: DrawerLayout? = null
    var navHomeBtn: ImageView? = null
    var openMenuBtn: Button? = null
    /**
     * Supplies the participant and participant ID for the drawer header and the test-module
     * checks.
     */
    private var datapasser: IDataPasser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The rationale check is true only after an earlier denial; then a custom dialog explains
        // the need and requests again only if the user taps OK, while Cancel just closes it.
        if(ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null)
            // The name builder holds the finished AlertDialog returned by create(), so both
            // buttons can dismiss it directly.
            val builder = AlertDialog.Builder(requireContext()).create()
            builder.apply { setView(dialogView) }
            dialogView.findViewById<View>(R.id.id_btn_ok).setOnClickListener{
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                builder.dismiss()
            }
            dialogView.findViewById<View>(R.id.id_btn_cancel).setOnClickListener {
                builder.dismiss()
            }
            builder.show()
        }else{
            // With no rationale to show, a request is made only while the permission is still
            // missing, so a user who has granted it sees no prompt on later launches.
            if (ContextCompat.checkSelfPermission(requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_screen_4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement IDataPasser; any other activity makes this cast throw
        // ClassCastException during attach.
        datapasser = activity as IDataPasser
    }

    override fun onResume() {
        super.onResume()
        // Audio left playing by another screen is stopped on return to home.
        val isPlaying = PlayAudioInstructions.isAudioPlaying()
        if (isPlaying == true){
            PlayAudioInstructions.stop()
        }
        // A screen dimmed by AdjustScreenBrightness is turned back on with screenTurnOff(false,
        // ...) so the home screen is readable.
        if (AdjustScreenBrightness.isScreenDark() == true){
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }
        // After the first welcome, the animated views are hidden and the plain prompt TextView
        // shows the same start question that the animation ends on.
        if (welcomeDone){
            welcomeTextAnim!!.visibility = View.INVISIBLE
            balanceTextAnim!!.visibility = View.INVISIBLE
            balanceLogo!!.visibility = View.INVISIBLE
            whatToDoTextAnim!!.visibility = View.INVISIBLE
            whatToDoText = requireView().findViewById(R.id.id_what_to_do_text)
            whatToDoText!!.visibility = View.VISIBLE
            whatToDoText!!.text = resources.getString(R.string.str_startq)
        }else{animatedWelcome()}
        // Views are looked up again on each resume; setOnClickListener replaces any earlier
        // listener, so repeated resumes do not stack handlers.
        measureBalanceBtn = requireView().findViewById(R.id.id_btn_start_measure)
        measureFtssBtn = requireView().findViewById(R.id.id_btn_start_ftss_measure)
        viewPreviousTestsBtn = requireView().findViewById(R.id.id_view_previous_tests_btn)
        viewAdviceBtn = requireView().findViewById(R.id.id_btn_view_advice)
        initialiseMeasureBalanceBtn()
        initialiseMeasureFtssBtn()
        initialiseViewPreviousTestsBtn()
        initialiseViewAdviceBtn()
        setUpNavDrawer()
    }

    /**
     * Both measure buttons lead to the same disclaimer destination; only the assessment type
     * written after navigate tells the later screens which test was chosen.
     */
    fun initialiseMeasureBalanceBtn(){
        layoutHome = requireView().findViewById(R.id.id_layout_home)
        measureBalanceBtn!!.setOnClickListener {
            navController.navigate(R.id.action_homeFragment_to_disclaimerFragment)
            Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
        }
    }

    fun initialiseMeasureFtssBtn(){
        layoutHome = requireView().findViewById(R.id.id_layout_home)
        measureFtssBtn!!.setOnClickListener {
            navController.navigate(R.id.action_homeFragment_to_disclaimerFragment)
            Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
        }
    }

    /**
     * Chooses the trend screen from the last assessment type stored in Constants, e.g. after the
     * FTSS measure button it opens the FTSS trend; if the type matches neither value the click
     * does nothing.
     */
    fun initialiseViewPreviousTestsBtn(){
        viewPreviousTestsBtn!!.setOnClickListener {
            if (Constants.getAssessmentType() == Constants.ASSESSMENT_TYPE.BALANCE) {
                navController.navigate(R.id.action_homeFragment_to_previousTestsTrendFragment)
            } else if (Constants.getAssessmentType() == Constants.ASSESSMENT_TYPE.FTSS) {
                navController.navigate(R.id.action_homeFragment_to_ftssPreviousTestsTrendFragment)
            }
        }
    }

    /**
     * Uses the same assessment-type switch as the previous-tests button, opening the BALANCE or
     * FTSS advice report, and likewise ignores any other type.
     */
    fun initialiseViewAdviceBtn(){
        viewAdviceBtn!!.setOnClickListener {
            if (Constants.getAssessmentType() == Constants.ASSESSMENT_TYPE.BALANCE) {
                navController.navigate(R.id.action_homeFragment_to_adviceReportFragment)
            }else if(Constants.getAssessmentType() == Constants.ASSESSMENT_TYPE.FTSS){
                navController.navigate(R.id.action_homeFragment_to_ftssAdviceReportFragment)
            }
        }
    }

    /**
     * Chains four steps: the welcome text fades in letter by letter, its finish sets the balance
     * text, that finish starts the logo fade-in, and the fade-in end starts one shared fade-out on
     * the logo and both texts, whose end shows the prompt.
     */
    private fun animatedWelcome(){
        welcomeTextAnim = requireView().findViewById(R.id.id_welcome_text)
        balanceTextAnim = requireView().findViewById(R.id.id_welcome_balance_text)
        balanceLogo = requireView().findViewById(R.id.id_balance_logo_home)
        whatToDoTextAnim = requireView().findViewById(R.id.id_what_to_do_text_anim)

        val animationIn = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
        val animationOut = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)

        animationIn.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
                // The logo stays invisible until its fade-in actually starts, so it does not
                // appear before the texts finish.
                balanceLogo!!.visibility = View.VISIBLE
            }
            override fun onAnimationRepeat(animation: Animation?) {

            }
            override fun onAnimationEnd(animation: Animation?) {
                balanceLogo!!.startAnimation(animationOut)
                welcomeTextAnim!!.startAnimation(animationOut)
                balanceTextAnim!!.startAnimation(animationOut)
            }
        })

        animationOut.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }
            override fun onAnimationStart(animation: Animation?) {

            }
            // This handler only sets visibilities and text, so if it runs more than once for the
            // three views sharing animationOut, the result is the same.
            override fun onAnimationEnd(animation: Animation?) {
                welcomeTextAnim!!.visibility = View.INVISIBLE
                balanceTextAnim!!.visibility = View.INVISIBLE
                balanceLogo!!.visibility = View.INVISIBLE
                whatToDoTextAnim!!.visibility = View.VISIBLE
                whatToDoTextAnim!!.text = resources.getString(R.string.str_startq)
            }
        })

        // The welcome listener is registered before the text is assigned below, so its start and
        // finish callbacks are in place when the text is given.
        welcomeTextAnim!!.setListener(object : TextViewListener{
            override fun onTextStart() {
                welcomeTextAnim!!.visibility = View.VISIBLE
            }
            override fun onTextFinish() {
                balanceTextAnim!!.text = resources.getString(R.string.str_balance)
            }
        })
        welcomeTextAnim!!.text = resources.getString(R.string.str_welcome_to)
        // Registering this after the welcome text is assigned is still in time, because the
        // balance text is set only from the welcome finish callback.
        balanceTextAnim!!.setListener(object : TextViewListener{
            override fun onTextStart() {
                balanceTextAnim!!.visibility = View.VISIBLE
            }
            override fun onTextFinish() {
                balanceLogo!!.startAnimation(animationIn)
            }
        })
        welcomeDone = true
    }

    /**
     * The drawer header shows the participant ID only when Constants.ENTERUSERID is on; menu
     * checks are cleared here and on each open so no entry stays highlighted.
     */
    private fun setUpNavDrawer(){
        navDrawerLayout = requireView().findViewById(R.id.id_nav_drawer_layout)
        navDrawer = requireView().findViewById(R.id.id_nav_view)
        if (Constants.ENTERUSERID) {
            navDrawer!!.getHeaderView(0).findViewById<android.widget.TextView>(R.id.tvCurrentUser).text = datapasser!!.getParticipantID()
        }
        Utils.unCheckAllMenuItems(navDrawer!!.menu)
        navDrawer!!.setNavigationItemSelectedListener{
            performMenuAction(it)
            // Returning true marks the selection as handled.
            true
        }
        openMenuBtn = requireView().findViewById(R.id.btn_open_menu)
        navHomeBtn = requireView().findViewById(R.id.btn_go_to_home)
        openMenuBtn!!.setOnClickListener {
            Utils.unCheckAllMenuItems(navDrawer!!.menu)
            navDrawerLayout!!.openDrawer(GravityCompat.START)
        }
        navHomeBtn!!.setOnClickListener {
            // The home button only shows a toast, since this fragment is already the home screen.
            Toast.makeText(activity, getString(R.string.str_home_button_pressed), Toast.LENGTH_SHORT).show()
        }
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout)
    }

    private fun performMenuAction(item: MenuItem){
        // Test modules, add sensor, options, export and home close the drawer; add user, user
        // info, privacy policy and about leave it open.
        when (item.itemId){
            R.id.add_sensor -> {
                navController.navigate(R.id.action_homeFragment_to_sensorDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.balance_module -> {
                // A test module opens only when a participant is set, going straight to the test
                // fragment rather than through the disclaimer; otherwise the drawer closes and a
                // toast explains why.
                if(datapasser!!.getParticipant() != null){
                    navController.navigate(R.id.action_homeFragment_to_balanceTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE)
                    navDrawerLayout!!.closeDrawers()
                }else{
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance))
                }
            }
            R.id.test_options -> {
                navController.navigate(R.id.action_homeFragment_to_testOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.notification_frequency -> {
                navController.navigate(R.id.action_homeFragment_to_notificationOptionsDialogFragment)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.ftss_module -> {
                if(datapasser!!.getParticipant() != null) {
                    navController.navigate(R.id.action_homeFragment_to_ftssTestFragment)
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS)
                    navDrawerLayout!!.closeDrawers()
                }else{
                    navDrawerLayout!!.closeDrawers()
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss))
                }
            }
            R.id.export_excel -> {
                val pathToFolder : String = Constants.EXPORTFOLDER
                val createFolder = File(pathToFolder)
                // mkdirs also returns false when the folder already exists, so existence is
                // checked afterwards instead; the report is still attempted when the folder is
                // missing, with only a warning toast shown.
                createFolder.mkdirs()
                val mExists = createFolder.exists()
                if(!mExists){
                    Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show()
                }
                ExcelCreator.createReport(context, pathToFolder)
                navDrawerLayout!!.closeDrawers()
            }
            R.id.nav_add_user -> navController.navigate(R.id.action_homeFragment_to_enterUserFragment)
            R.id.nav_user_info -> navController.navigate(R.id.action_homeFragment_to_demographicsFragment)
            R.id.nav_privacy_policy -> {
                // ACTION_VIEW hands the policy URL to whatever app handles it; startActivity
                // throws ActivityNotFoundException when no app can.
                val privacyPolicyIntent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolicyURL))
                startActivity(privacyPolicyIntent)
            }
            R.id.nav_about -> Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context))
            R.id.nav_home_screen ->{
                navDrawerLayout!!.closeDrawers()
            }
        }
    }

    companion object{
        /**
         * Returns a new instance with no arguments; all state is rebuilt in the lifecycle methods.
         */
        fun newInstance(): Fragment {return HomeFragment()}
    }
}
