package com.talvara.balance.fragments

import com.github.mikephil.charting.formatter.IValueFormatter

/**
 * Labels the bars of the FRE data of a single test as SetUpBarGraphValFormatter2 does.
 */
class UpdateFreBarDataValFormatter1 : IValueFormatter by SetUpBarGraphValFormatter2()
