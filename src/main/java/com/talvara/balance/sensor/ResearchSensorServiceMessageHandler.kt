package com.talvara.balance.sensor

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.talvara.balance.fragments.ResearchFragment

/**
 * Receives SensorService's messages for the research screen: when the sensors' connection state
 * changes, the streaming buttons are enabled only while every chosen sensor is linked.
 */
class ResearchSensorServiceMessageHandler(private val fragment: ResearchFragment) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        if (msg.what == SensorService.MESSAGE_STATE_CHANGE) {
            // "== true" treats a missing bound service as not linked, so both buttons are
            // disabled.
            fragment.isGoodSensorConnection = fragment.mBoundService?.isConnected == true
            fragment.startStreamingBtn?.isEnabled = fragment.isGoodSensorConnection
            fragment.stopStreamingBtn?.isEnabled = fragment.isGoodSensorConnection
        }
    }
}
