/*
 * Drives MainActivity under Robolectric from home through the disclaimer, the demographics form
 * and the falls-history questionnaire to the chosen test screen, checking what ends up in DB, on
 * the activity and in its preferences. Every helper idles the main looper after acting, so posted
 * UI work and navigation finish before the next assertion. A fresh activity is built for each test
 * with user-ID entry switched off, so saved rows carry the activity's default participant ID.
 * Tests that reach a test screen build a PhoneHost first, before any navigation. The range test
 * shows which ages, heights and weights the form rejects.
 */
package com.talvara.balance

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.DB.DB
import com.talvara.balance.participant.Participant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

/**
 * A participant's demographics and falls-history questionnaire, entered screen by screen
 * from home, are saved and lead to the chosen test; the form's ranges and unit conversions.
 */
@RunWith(RobolectricTestRunner::class)
class ParticipantEntryTest {

    /**
     * Rebuilt by startAtHome before every test, so no test sees another's screens.
     */
    private lateinit var activity: MainActivity

    @Before
    fun startAtHome() {
        // Constants holds this switch statically for the whole JVM. Setting it off before building
        // the activity sends saves to the default ID, which the questionnaire test reads back as
        // "TestId".
        Constants.setEnterUserID(false)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advancing the clock 5 s lets delayed startup work run before the first click.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
    }

    @After
    fun resetStatics() = Constants.setEnterUserID(false)

    /**
     * Fails with a NullPointerException if the nav controller has no current destination.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    /**
     * The root parameter lets a caller click inside a dialog, whose views live in the dialog's own
     * window and not in the activity's decor view.
     */
    private fun click(id: Int, root: View = activity.window.decorView) {
        root.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun type(id: Int, text: String) {
        // setText fires the field's text watchers, and idling runs anything they post.
        activity.findViewById<EditText>(id).setText(text)
        ShadowLooper.idleMainLooper()
    }

    private fun unit(spinner: Int, position: Int) {
        // Spinner selection callbacks are delivered through the looper, so the idle is what lets
        // the form switch its unit fields.
        activity.findViewById<Spinner>(spinner).setSelection(position)
        ShadowLooper.idleMainLooper()
    }

    /** Home's start button of a test, then the disclaimer's continue: the demographics form. */
    private fun openDemographics(start: Int = R.id.id_btn_start_measure) {
        click(start)
        // Checking each hop makes a broken navigation fail here rather than at a later missing
        // view.
        assertEquals(R.id.disclaimerFragment, destination())
        click(R.id.id_btn_continue)
        assertEquals(R.id.demographicsFragment, destination())
    }

    /** Age, female, no stroke, no Parkinson's, no walking aid; height and weight typed by the caller. */
    private fun answerDemographics(age: String) {
        type(R.id.id_age_edittext, age)
        click(R.id.genderFemale)
        click(R.id.StrokeNo)
        click(R.id.ParkinsonsNo)
        click(R.id.WalkingAidNo)
    }

    private fun submitDemographics(): Participant? {
        // A rejected submit saves nothing, so the lookup under activity.participantID returns
        // null. This is how the tests detect a rejection.
        click(R.id.subBtn)
        return DB.getUniqueParticipant(activity, activity.participantID)
    }

    /**
     * Falls back to an empty string when no toast has been shown, so startsWith can be called and
     * the assertion message is never null.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast() ?: ""

    @Test
    fun newParticipantIsSavedAndTheQuestionnaireFollows() {
        openDemographics()
        answerDemographics("5")
        type(R.id.heightEditText, "165")
        type(R.id.weightEditText, "60")

        // Age 5 is outside the accepted range. The form shows the age warning, stays on
        // demographics and stores no participant.
        assertNull(submitDemographics())
        assertTrue(toast(), toast().startsWith(activity.getString(R.string.str_age_range_warning)))
        assertEquals(R.id.demographicsFragment, destination())

        // Only the age is retyped. The earlier gender, condition, height and weight answers are
        // still on the form and are what the second submit saves.
        type(R.id.id_age_edittext, "70")
        val saved = submitDemographics()!!
        assertEquals(Participant.Gender.FEMALE, saved.gender)
        assertEquals(165.0, saved.height, 0.01)
        assertEquals(60.0, saved.weight, 0.01)
        assertEquals(70, saved.age)
        assertEquals(false, saved.stroke || saved.parkinsons || saved.walkingAid)
        assertEquals(70, activity.participantAge)
        // The gender goes into the activity's private preferences as the enum's name.
        assertEquals("FEMALE", activity.getPreferences(Context.MODE_PRIVATE).getString("gender", ""))
        assertEquals(R.id.questionnaireFragment, destination())
    }

    /** Answers the questionnaire: fallen twice, all else no, 3 hours of exercise; then submit. */
    private fun answerQuestionnaire() {
        assertEquals(R.id.questionnaireFragment, destination())
        click(R.id.fallsYes)
        // Answering yes to falls opens a dialog that asks for the number of falls, so the count is
        // typed into that dialog's field.
        val fallsDialog = ShadowDialog.getLatestDialog()
        fallsDialog.findViewById<EditText>(R.id.id_num_falls_edittext).setText("2")
        // The OK button belongs to the dialog's window, so the click is rooted there.
        click(R.id.id_btn_ok, fallsDialog.window!!.decorView)
        for (no in listOf(R.id.mobilityNo, R.id.polyNo, R.id.footProbNo, R.id.BPNo, R.id.dizzyNo,
                R.id.visionProbNo, R.id.ADLNo, R.id.SelfAssessNo)) click(no)
        type(R.id.ExerciseEditText, "3")
        click(R.id.subBtn)
    }

    private fun enterParticipantAndQuestionnaire(start: Int) {
        // Built only for its side effects: the sensors, the bound sensor service and playable
        // audio it registers are needed by the test screen the questionnaire leads to.
        PhoneHost() // the phone's sensors and sensor service for the test screen that follows
        openDemographics(start)
        answerDemographics("70")
        type(R.id.heightEditText, "165")
        type(R.id.weightEditText, "60")
        assertNotNull(submitDemographics())
        answerQuestionnaire()
    }

    @Test
    fun questionnaireAnswersAreSavedAndTheBalanceTestFollows() {
        enterParticipantAndQuestionnaire(R.id.id_btn_start_measure)

        val rows = DB.getAllFallsHistoryReports(activity)
        // Exactly one falls-history row exists, so submitting the questionnaire stored a single
        // row.
        assertEquals(1, rows.size)
        val row = rows[0]
        assertEquals("TestId", row.participantid)
        // The expected values follow the order of the fields listed below. The falls answer and
        // count are "Y" and "2", the exercise hours are "3", and every other answer is "N".
        assertEquals(listOf("Y", "2", "N", "N", "N", "N", "N", "N", "N", "3", "N", "N"),
            listOf(row.falls_yn, row.num_falls, row.probsMoving, row.polypharmacy, row.probsFeet, row.probsBP,
                row.dizzy, row.probsVision, row.routineChange, row.exercise_num, row.parkinsons, row.selfAssess))
        // The activity keeps the saved row's id, its copy of the answers and a completed flag for
        // the screens that follow.
        assertEquals(row.id, activity.fallsHistoryID)
        assertEquals("2", activity.fallsHistory.num_falls)
        assertTrue(activity.fallHistoryCompleted)
        assertEquals(R.id.balanceTestFragment, destination())
    }

    @Test
    fun answerChangedToNoAfterGoingBackIsSavedAsNo() {
        enterParticipantAndQuestionnaire(R.id.id_btn_start_measure)
        // Back from the balance test returns to the questionnaire, where the earlier answers can
        // be changed.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.questionnaireFragment, destination())

        click(R.id.fallsNo)
        click(R.id.subBtn)
        // The most recently stored falls history must hold the changed "N" answer, not the first
        // submit's "Y".
        assertEquals("N", DB.getLastFallsHistoryInserted(activity).falls_yn)
    }

    @Test
    fun ftssChosenAtHomeLeadsToTheFtssTest() {
        enterParticipantAndQuestionnaire(R.id.id_btn_start_ftss_measure)
        // The FTSS path stores the questionnaire the same way, with one row, and differs only in
        // the test screen it ends on.
        assertEquals(1, DB.getAllFallsHistoryReports(activity).size)
        assertEquals(R.id.ftssTestFragment, destination())
    }

    @Test
    fun storedParticipantIsShownAndContinueKeepsItsGender() {
        // GregorianCalendar months count from 0, so this is 1 January 1952.
        val dob = GregorianCalendar(1952, 0, 1)
        // Storing the participant before the form opens makes demographics show a summary dialog
        // of the stored values instead of empty fields.
        DB.addUpdateParticipant(activity, Participant("TestId", Date(), 72, dob, Participant.Gender.MALE, 178.0, 80.0))
        openDemographics()

        val summary = ShadowDialog.getLatestDialog()
        assertTrue(summary.isShowing)
        fun shown(id: Int) = summary.findViewById<TextView>(id).text.toString()
        assertEquals("72", shown(R.id.id_age_value))
        assertEquals(activity.getString(R.string.str_gendermale), shown(R.id.id_gender_value))
        // Height and weight are shown as whole numbers with their units, for example 178.0 becomes
        // "178 cm".
        assertEquals("178 cm", shown(R.id.id_height_value))
        assertEquals("80 kg", shown(R.id.id_weight_value))

        // Continuing from the summary moves on to the questionnaire. The stored row and the
        // activity's participant both keep MALE, and the height stays 178 cm.
        click(R.id.id_btn_continue, summary.window!!.decorView)
        val saved = DB.getUniqueParticipant(activity, "TestId")
        assertEquals(Participant.Gender.MALE, saved.gender)
        assertEquals(Participant.Gender.MALE, activity.participant.gender)
        assertEquals(178.0, saved.height, 0.01)
        assertEquals(R.id.questionnaireFragment, destination())
    }

    @Test
    fun idTypedOnTheEnterIdScreenIsTheSavedParticipantsId() {
        // The drawer menu item is triggered directly, which opens the enter-ID screen without a
        // click on the drawer.
        activity.findViewById<NavigationView>(R.id.id_nav_view).menu.performIdentifierAction(R.id.nav_add_user, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.enterUserFragment, destination())
        type(R.id.id_participant_id_edittext, "P042")
        click(R.id.id_btn_continue)
        assertEquals(R.id.demographicsFragment, destination())

        answerDemographics("70")
        type(R.id.heightEditText, "165")
        type(R.id.weightEditText, "60")
        click(R.id.subBtn)
        val saved = DB.getUniqueParticipant(activity, "P042")!!
        assertEquals(Participant.Gender.FEMALE, saved.gender)
        // The typed ID replaces the default one, so nothing is stored under "TestId".
        assertNull(DB.getUniqueParticipant(activity, "TestId"))
        assertEquals("P042", activity.participantID)
        assertEquals(R.id.questionnaireFragment, destination())
    }

    @Test
    fun imperialUnitsAreStoredInCmAndKg() {
        openDemographics()
        answerDemographics("70")
        unit(R.id.heightUnitSpinner, 1)   // ft in
        unit(R.id.weightUnitSpinner, 1)   // lbs
        type(R.id.footEditText, "5")
        type(R.id.inchEditText, "5")
        type(R.id.weightEditText, "132")
        val saved = submitDemographics()!!
        // Height 5 ft 5 in is 65 in, and 65 x 2.54 gives 165.1 cm. Weight 132 lb x 0.4536 gives
        // about 59.87 kg, which is within 0.1 of 59.9.
        assertEquals(165.1, saved.height, 0.1)
        assertEquals(59.9, saved.weight, 0.1)
        val prefs = activity.getSharedPreferences(Constants.sharedPrefName, Context.MODE_PRIVATE)
        // After position 1 is chosen in both spinners, the app's shared preferences must hold 2
        // under both unit keys.
        assertEquals(2, prefs.getInt("Height Unit Used", 0))
        assertEquals(2, prefs.getInt("Weight Unit Used", 0))
    }

    @Test
    fun stonesAndPoundsAreStoredInKg() {
        openDemographics()
        answerDemographics("70")
        type(R.id.heightEditText, "165")
        unit(R.id.weightUnitSpinner, 2)   // st lbs
        type(R.id.stEditText, "9")
        type(R.id.lbsEditText, "6")
        // 9 st 6 lb is 9 x 14 + 6 = 132 lb, the same weight as the imperial test, so about 59.9 kg
        // again.
        assertEquals(59.9, submitDemographics()!!.weight, 0.1)
    }

    @Test
    fun aDecimalPointTypedFirstIsNoNumberYet() {
        openDemographics()
        answerDemographics("70")
        type(R.id.heightEditText, ".")
        type(R.id.weightEditText, ".")
        // A lone "." is not yet a number, so the submit button stays inactive and typing it does
        // not crash the parsing.
        assertTrue(!activity.findViewById<View>(R.id.subBtn).isActivated)

        // ".5" parses as 0.5. It is then replaced by 165, so only the last value typed counts.
        type(R.id.heightEditText, ".5")
        type(R.id.heightEditText, "165")
        type(R.id.weightEditText, "60")
        assertEquals(165.0, submitDemographics()!!.height, 0.01)
    }

    @Test
    fun heightAndWeightOutOfRangeShowTheirWarningsAndSaveNothing() {
        openDemographics()
        answerDemographics("70")
        type(R.id.heightEditText, "165")
        type(R.id.weightEditText, "20")
        // Weight 20 kg is rejected with the weight warning even though the height is valid. The
        // check is startsWith because the toast may carry more text after the warning.
        assertNull(submitDemographics())
        assertTrue(toast(), toast().startsWith(activity.getString(R.string.str_weight_range_warning)))

        type(R.id.heightEditText, "100")
        type(R.id.weightEditText, "60")
        // Height 100 cm is rejected with its own warning.
        assertNull(submitDemographics())
        assertTrue(toast(), toast().startsWith(activity.getString(R.string.str_height_range_warning)))

        type(R.id.id_age_edittext, "151")
        type(R.id.heightEditText, "250")
        type(R.id.weightEditText, "30")
        // Age 151 is rejected with the age warning. Height 250 and weight 30 are accepted, as the
        // next submit shows.
        assertNull(submitDemographics())
        assertTrue(toast(), toast().startsWith(activity.getString(R.string.str_age_range_warning)))

        type(R.id.id_age_edittext, "10")
        // Age 10, height 250 cm and weight 30 kg all pass, so the age range covers 10 but not 5 or
        // 151.
        assertNotNull(submitDemographics())
        assertEquals(R.id.questionnaireFragment, destination())
    }
}
