package com.talvara.balance.sensor

/**
 * One row of the sensor choice list: a bonded sensor's name and whether the user ticked it.
 */
data class SensorListItem(val name: String, var checked: Boolean)
