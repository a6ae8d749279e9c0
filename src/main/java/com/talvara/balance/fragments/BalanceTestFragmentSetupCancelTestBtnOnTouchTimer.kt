/*
 * Counts five seconds in 50 ms ticks, growing the cancel progress bar by one per tick, then
 * restores the cancel button background and cancels the test.
 */
package com.talvara.balance.fragments

import android.os.CountDownTimer

import com.talvara.balance.R

internal class BalanceTestFragmentSetupCancelTestBtnOnTouchTimer(
    private val fragment: BalanceTestFragment
) :
    CountDownTimer(5000, 50) {
    override fun onTick(millisUntilFinished: Long) {
        fragment.cancelTestProgressBar!!.incrementProgressBy(1)
    }

    /**
     * Runs only if the five seconds pass without cancel() being called on this timer.
     */
    override fun onFinish() {
        fragment.cancelTestBtn!!.background =
            fragment.resources.getDrawable(
                R.drawable.cancel_test_circular_button_background
            )
        fragment.cancelTest()
    }
}
