package com.talvara.balance.sensor

import android.bluetooth.BluetoothDevice

/**
 * A sensor chosen for research mode: its device, a short name for file names, and where on the
 * body it is worn (location, and the tag that goes into file names).
 */
class ChosenSensor(val device: BluetoothDevice, val name: String, var location: String, var locationTag: String)
