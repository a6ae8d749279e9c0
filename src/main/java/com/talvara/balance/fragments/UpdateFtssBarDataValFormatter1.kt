package com.talvara.balance.fragments

import com.github.mikephil.charting.formatter.IValueFormatter

/**
 * Labels the bars of the score (FTSS, or Balance) data of a single test as SetUpBarGraphValFormatter2 does.
 */
class UpdateFtssBarDataValFormatter1 : IValueFormatter by SetUpBarGraphValFormatter2()
