package com.talvara.balance.fragments

import com.github.mikephil.charting.formatter.IValueFormatter

/**
 * Labels the bars of the chart set up for a single test: a score as a whole percentage, a bar with
 * no value as "no test (nan)".
 */
class SetUpBarGraphValFormatter1 : IValueFormatter by SetUpBarGraphValFormatter2("no test (nan)")
