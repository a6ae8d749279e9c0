package com.talvara.balance.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.talvara.balance.sensor.SensorConnection
import com.talvara.balance.sensor.SensorService

/**
 * Receives SensorService broadcasts for the fragment. Only the connected, connecting and Shimmer
 * error actions are logged, and the other matched actions do nothing.
 */
class SensorServiceReceiver(private val fragment: ResearchFragment): BroadcastReceiver() {
    //used by fragment to receive broadcast and intents from sensorservice

    override fun onReceive(context: Context, intent: Intent) {
        // The action may be null. It then matches no branch and is ignored.
        val action: String? = intent.action

        // Kotlin's == compares string contents, so an equal action string from another instance
        // still matches.
        if(action == SensorService.ACTION_CONNECTED){
            Log.d(fragment.TAG,"in broadcase receiver onreceive function, Action CONNECTED")
        }else if(action == SensorService.ACTION_CONNECTING){
            // This writes to stdout with println rather than Log, unlike the CONNECTED branch.
            println("in broadcase receiver onreceive function, Action CONNECTING FUNCTION, SHOULD BE DISMISSING CONNECTING DIALOG HERE")
        }else if(action == SensorConnection.ACTION_CONNECTED){

        }else if(action == SensorService.TOO_MANY_SENSORS_ERROR){

        }else if(action == SensorService.NO_SENSORS_ERROR){

        }
        else if(action == SensorService.SHIMMERS_SENSOR_NUMBER_ERROR){
            // Shimmer errors only print; no dialog or fragment state changes here.
            println("in broadcast receiver function, in shimmer number error")
        }else if(action == SensorService.SHIMMER_CONNECTION_ERROR){
            println("in broadcast receiver function, in shimmer connection error")
        }


    }
}
