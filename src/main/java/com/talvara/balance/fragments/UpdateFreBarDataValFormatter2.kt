package com.talvara.balance.fragments

import com.github.mikephil.charting.formatter.IValueFormatter

/**
 * Labels the bars of the FRE data of two tests as SetUpBarGraphValFormatter2 does.
 */
class UpdateFreBarDataValFormatter2 : IValueFormatter by SetUpBarGraphValFormatter2()
