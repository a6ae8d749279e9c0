package com.talvara.balance.fragments

import com.github.mikephil.charting.formatter.IValueFormatter

/**
 * Labels the bars of the score (FTSS, or Balance) data of two tests as SetUpBarGraphValFormatter2 does.
 */
class UpdateFtssBarDataValFormatter2 : IValueFormatter by SetUpBarGraphValFormatter2()
