package com.talvara.balance.interfaces

import android.bluetooth.BluetoothDevice

import java.util.ArrayList

/**
 * Bluetooth sensors that are paired and chosen, plus whether on-device motion sensors are present.
 */
interface ISensorInterface {
    var pairedSensors: ArrayList<BluetoothDevice>
    var chosenSensors: ArrayList<BluetoothDevice>
    var isExternalSensorChosen: Boolean
    val isAccelerometerAvailable: Boolean
    val isGyroscopeAvailable: Boolean
}
