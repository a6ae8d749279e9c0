/*
 * Listens for sensor service broadcasts on behalf of the balance test fragment and branches on the
 * intent action. The connected, connecting and two error actions each only write a log or console
 * line, and the sensor connection's connected action is matched but does nothing.
 */
package com.talvara.balance.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.talvara.balance.sensor.SensorConnection
import com.talvara.balance.sensor.SensorService

internal class BalanceTestFragmentInitialiseBluetoothOnServiceConnected(private val fragment: BalanceTestFragment) :
    BroadcastReceiver() {
    /**
     * Handles sensor connection broadcast intents
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Actions are tested in order, so the first constant that equals the action decides the
        // branch, and any other action is ignored.
        if (action == SensorService.ACTION_CONNECTED) {
            Log.d(
                fragment.TAG,
                "in broadcast receiver onreceive function, Action CONNECTED"
            )
        } else if (action == SensorService.ACTION_CONNECTING) {
            println("in broadcast receiver onreceive function, Action CONNECTING FUNCTION, SHOULD BE DISMISSING CONNECTING DIALOG HERE")
        } else if (action == SensorConnection.ACTION_CONNECTED) {
        } else if (action == SensorService.SHIMMERS_SENSOR_NUMBER_ERROR) {
            println("in broadcast receiver function, in shimmer number error")
        } else if (action == SensorService.SHIMMER_CONNECTION_ERROR) {
            println("in broadcast receiver function, in shimmer connection error")
        }
    }
}
