package com.talvara.balance.fragments

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Labels the bars of the chart set up for two tests: a score as a whole percentage, a bar with no
 * value as "nan". The bar data updates label their bars the same way.
 */
class SetUpBarGraphValFormatter2 : IValueFormatter {
    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int,
                                   viewPortHandler: ViewPortHandler?): String {
        var output = "-"
        if (entry != null) {
            val x = entry.x
            val y = entry.y

            if (x < 1f && !y.isNaN()){
                output = "" + Math.round(y) + "%"
            } else if (x > 1f && !y.isNaN()){
                output = "" + Math.round(y) + "%"
            } else if (x > 1f && y.isNaN()){
                output = "nan"
            } else if (x < 1f && y.isNaN()){
                output = "nan"
            }
        } else {
            output = "-"
        }
        return output
    }
}
