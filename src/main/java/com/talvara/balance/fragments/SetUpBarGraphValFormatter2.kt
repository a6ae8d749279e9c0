package com.talvara.balance.fragments

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Labels the bars of the chart set up for two tests: a score as a whole percentage, a bar with no
 * value as "nan" (or as nanText). The bar data updates label their bars the same way.
 */
class SetUpBarGraphValFormatter2(private val nanText: String = "nan") : IValueFormatter {
    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int,
                                   viewPortHandler: ViewPortHandler?): String {
        var output = "-"
        if (entry != null) {
            // The label comes from entry.y; the value parameter is not read. An entry at exactly x
            // = 1 matches no branch and keeps "-".
            val x = entry.x
            val y = entry.y

            // The entries sit only at x = 0 (last test) and x = 2 (today), so x < 1
            // picks the last bar and x > 1 picks today's bar.
            if (x < 1f && !y.isNaN()){
                // Math.round on a Float rounds halves up: 49.5 gives "50%".
                output = "" + Math.round(y) + "%"
            } else if (x > 1f && !y.isNaN()){
                output = "" + Math.round(y) + "%"
            } else if (x > 1f && y.isNaN()){
                output = nanText
            } else if (x < 1f && y.isNaN()){
                output = nanText
            }
        } else {
            output = "-"
        }
        return output
    }
}
