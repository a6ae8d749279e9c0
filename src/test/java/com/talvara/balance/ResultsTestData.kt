package com.talvara.balance

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.talvara.balance.DB.DB
import com.talvara.balance.algorithm.BalanceParameters
import com.talvara.balance.algorithm.FtssParameters
import com.talvara.balance.participant.FallsHistory
import com.talvara.balance.participant.Participant
import com.talvara.balance.participant.Report
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * What the results, advice and trend tests store and do: reports of MainActivity's participant
 * (the "TestId" it takes when no ID was entered) made a given number of days ago, and a move to a
 * screen of the navigation graph.
 */
object ResultsTestData {
    const val PARTICIPANT = "TestId"

    fun startAtHome(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        return activity
    }

    fun daysAgo(days: Int): Date = Date(System.currentTimeMillis() - days * 86_400_000L)

    fun dateOf(days: Int): String = SimpleDateFormat("dd/MM/yyyy").format(daysAgo(days))

    fun addBalanceReport(context: Context, days: Int, score: Double, fre: Double) {
        val params = BalanceParameters()
        params.balancescore = score
        params.combinedfallsestimate = fre
        DB.addReport(context, Report(null, daysAgo(days), PARTICIPANT, 70, false, false, false, false, false,
            170.0, 70.0, PARTICIPANT, params, FtssParameters(), "", "", "", ""))
    }

    fun addFtssReport(context: Context, days: Int, score: Double, fre: Double) {
        val params = FtssParameters()
        params.ftss_score = score
        params.combinedfallsestimate = fre
        DB.addReport(context, Report(null, daysAgo(days), PARTICIPANT, 70, false, false, false, false, true,
            170.0, 70.0, PARTICIPANT, BalanceParameters(), params, "", "", "", ""))
    }

    fun addParticipant(context: Context, age: Int) {
        DB.addUpdateParticipant(context, Participant(PARTICIPANT, Date(), age, Calendar.getInstance(),
            Participant.Gender.FEMALE, 165.0, 60.0))
    }

    /** Answers in questionnaire order: fallen, moving, medicines, feet, blood pressure, dizzy, eyesight, routine. */
    fun addFallsHistory(context: Context, vararg answers: String, participant: String = PARTICIPANT) {
        DB.addFallsHistory(context, FallsHistory(participant, 0, Date(), answers[0], "1", answers[1], answers[2],
            answers[3], answers[4], answers[5], answers[6], answers[7], "3", "N", "3"))
    }

    fun navigate(activity: MainActivity, destination: Int) {
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(destination)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    /** The colour drawn at (view width / 2, view height / 12): the top of a round icon background. */
    fun drawnColor(view: View): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 12)
    }

    fun text(activity: MainActivity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
