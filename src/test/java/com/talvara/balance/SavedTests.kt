/*
 * Stores one participant, a questionnaire and a finished balance or FTSS test in the order the app
 * links them: the report, then a join row to the falls history, then a text file on external
 * storage registered in the file table. The report is then read back from DB, so callers get the
 * stored row with its id.
 */
package com.talvara.balance

import android.content.Context
import com.talvara.balance.DB.DB
import com.talvara.balance.algorithm.BalanceParameters
import com.talvara.balance.algorithm.FtssParameters
import com.talvara.balance.participant.FallsHistory
import com.talvara.balance.participant.Participant
import com.talvara.balance.participant.Report
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Stores a participant's questionnaire and a finished test the way the test screens store them
 * (report, falls-history join row, a data file in the file table), for the jobs that begin after a
 * saved test.
 */
object SavedTests {
    const val PARTICIPANT = "P01"
    const val FILE_TEXT = "score 64\n"

    fun save(context: Context, ftss: Boolean = false): Report {
        val participant = Participant(PARTICIPANT, Date(), 72, Calendar.getInstance(), Participant.Gender.FEMALE,
            165.0, 60.0, false, false, false)
        DB.addUpdateParticipant(context, participant)
        DB.addFallsHistory(context, FallsHistory(PARTICIPANT, -999, Date(), "Y", "2", "N", "N", "N", "N", "N", "N", "N", "3", "N", "N"))
        // Only one of the two parameter sets is filled, chosen by ftss, and the other is passed as
        // null.
        val balance = if (ftss) null else BalanceParameters().apply { balancescore = 64.0; fallsriskestimate = 41.0 }
        val ftssParams = if (ftss) FtssParameters().apply { ftss_score = 58.0; ftss_time = 12.5 } else null
        val report = Report(null, Date(), PARTICIPANT, 72, false, false, false, false, ftss, 165.0, 60.0, PARTICIPANT,
            balance, ftssParams, "serial", "model", "uuid-1", "1.0")
        val reportId = DB.addReport(context, report)
        // Links the report to the latest falls history, which is the one stored just above.
        DB.addFallsHistoryJoinRecord(context, reportId, DB.getLastFallsHistoryInsertedID(context))
        // The report id at the end of the name gives every saved test its own file.
        val name = PARTICIPANT + (if (ftss) "_FTSS_RESULTS_" else "_BAL_RESULTS_") + "01012026T10101$reportId.txt"
        // Creates the data directory in case it does not exist yet.
        File(Constants.EXTERNALDATALOCATION).mkdirs()
        File(Constants.EXTERNALDATALOCATION, name).writeText(FILE_TEXT)
        DB.addFile(context, reportId.toInt(), name)
        // Reading the report back returns it as DB stores it. first throws if no stored report has
        // the new id.
        return DB.getReports(context, PARTICIPANT).first { it.reportId == reportId.toString() }
    }
}
