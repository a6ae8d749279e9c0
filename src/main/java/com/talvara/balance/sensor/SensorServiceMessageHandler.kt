package com.talvara.balance.sensor

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.talvara.balance.fragments.BalanceTestFragment

/**
 * Receives SensorService's messages for the Balance test screen: when the sensors' connection
 * state changes, the start button is enabled only while every chosen sensor is linked.
 */
class SensorServiceMessageHandler(private val fragment: BalanceTestFragment) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        // Messages can arrive after the fragment is detached; its button is then left alone.
        if (msg.what == SensorService.MESSAGE_STATE_CHANGE && fragment.isAdded) {
            fragment.startBtn.isEnabled = fragment.getBoundService()?.isConnected() == true
        }
    }
}
