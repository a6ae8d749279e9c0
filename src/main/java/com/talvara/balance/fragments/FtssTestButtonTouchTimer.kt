/*
 * Adds 2 to the fragment's cancel progress bar every 100 ms for five seconds, then calls
 * stopBtnClicked.
 */
package com.talvara.balance.fragments

import android.os.CountDownTimer

class FtssTestButtonTouchTimer(private val fragment: FtssTestFragment) : CountDownTimer(5000, 100) {
    override fun onTick(millisUntilFinished: Long) {
        fragment.cancelTestProgressBar!!.incrementProgressBy(2)
    }

    override fun onFinish() {
        fragment.stopBtnClicked()
    }
}
