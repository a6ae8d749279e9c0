/*
 * Saves reports with SavedTests, triggers the drawer's export item on a freshly set-up
 * MainActivity, and reads the workbooks back with Apache POI. export clears the export folder
 * first and returns its files sorted by name, which fixes the order destructured in
 * reportsAndAnswersAreExported. rows turns the first sheet into one string per row, with cells as
 * displayed and joined with |.
 */
package com.talvara.balance

import com.google.android.material.navigation.NavigationView
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.DataFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The drawer's export writes the Balance, FTSS and falls-history workbooks. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {

    private fun export(): List<File> {
        File(Constants.EXPORTFOLDER).deleteRecursively() // Constants keeps one folder for all tests
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets five seconds of startup work on the main looper finish before exporting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        activity.findViewById<NavigationView>(R.id.id_nav_view).menu.performIdentifierAction(R.id.export_excel, 0)
        return File(Constants.EXPORTFOLDER).listFiles()!!.sortedBy { it.name }
    }

    private fun rows(file: File): List<String> = HSSFWorkbook(file.inputStream()).use { book ->
        val text = DataFormatter()
        // DataFormatter gives each cell's displayed text, so a numeric 64 reads as 64 rather than
        // 64.0.
        book.getSheetAt(0).map { row -> row.joinToString("|") { text.formatCellValue(it) } }
    }

    @Test
    fun reportsAndAnswersAreExported() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        SavedTests.save(context)
        SavedTests.save(context, ftss = true)

        val (balance, fallsHistory, ftss) = export()
        assertTrue(balance.name.startsWith("BALANCE_EXPORT_") && balance.name.endsWith(".xls"))
        assertTrue(fallsHistory.name.startsWith("BALANCE_EXPORT_FALL_HISTORY"))
        assertTrue(ftss.name.startsWith("FTSS_EXPORT_"))

        val balanceRow = rows(balance)[1]
        assertTrue(balanceRow, balanceRow.startsWith(SavedTests.PARTICIPANT + "|") && balanceRow.contains("|Female|") && balanceRow.contains("|64|"))
        assertTrue(rows(ftss)[1], rows(ftss)[1].contains("|58|") && rows(ftss)[1].contains("|12.5|"))
        // One falls-history row per saved report, two in all, both for the same participant.
        assertEquals(2, rows(fallsHistory).count { it.startsWith(SavedTests.PARTICIPANT + "|") && it.contains("|Y|2|") })
    }

    @Test
    fun exportWithoutReportsDoesNotCrash() {
        val files = export()
        // With no reports, the folder still holds two files.
        assertEquals(2, files.size)
    }
}
