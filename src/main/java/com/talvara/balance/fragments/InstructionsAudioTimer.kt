/*
 * Steps an instructions image pager in time with the instruction audio, one tick per second, using
 * playback counters kept on the fragment. Each tick turns the fragment's remaining milliseconds
 * into whole seconds and moves the pager to the step whose end time matches. It then advances
 * elapsed and recomputes remaining from the total length. On finish it restores the play button,
 * hides pause and restart, returns to the first page and refills remaining, so the next playback
 * starts from the full length.
 */
package com.talvara.balance.fragments

import android.os.CountDownTimer
import android.view.View

class InstructionsAudioTimer(private val fragment: FtssTestFragment, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Reads remaining as it was before this tick's update, so the first tick sees whatever the
        // fragment held when the timer started; for example, 12000 gives 12.
        val rawSecond = (fragment.instructionsAudioRemaining!! / 1000).toDouble()
        val duration = rawSecond.toInt()
        // Only the first matching step fires, and a null end time skips that step; indexes 0 to 4
        // select pages 1 to 5.
        if ((fragment.instructionStepsAudioEndTimes[0] != null && duration == fragment.instructionStepsAudioEndTimes[0])) {
            fragment.instructionsImageViewPager!!.currentItem = 1
            fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
        } else if ((fragment.instructionStepsAudioEndTimes[1] != null && duration == fragment.instructionStepsAudioEndTimes[1])) {
            fragment.instructionsImageViewPager!!.currentItem = 2
            fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
        } else if ((fragment.instructionStepsAudioEndTimes[2] != null && duration == fragment.instructionStepsAudioEndTimes[2])) {
            fragment.instructionsImageViewPager!!.currentItem = 3
            fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
        } else if ((fragment.instructionStepsAudioEndTimes[3] != null && duration == fragment.instructionStepsAudioEndTimes[3])) {
            fragment.instructionsImageViewPager!!.currentItem = 4
            fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
        } else if ((fragment.instructionStepsAudioEndTimes[4] != null && duration == fragment.instructionStepsAudioEndTimes[4])) {
            fragment.instructionsImageViewPager!!.currentItem = 5
            fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
        }
        fragment.instructionsAudioElapsed += 1000.0
        // Remaining is derived from length minus elapsed, not from millisUntilFinished.
        fragment.instructionsAudioRemaining = fragment.instructionsAudioLength!! - fragment.instructionsAudioElapsed
    }

    override fun onFinish() {
        fragment.playInstructionsBtn.visibility = View.VISIBLE
        fragment.playInstructionsBtn.isClickable = true
        fragment.playPauseInstructionsBtn!!.visibility = View.INVISIBLE
        fragment.playPauseInstructionsBtn!!.isClickable = false
        fragment.restartInstructionsBtn!!.visibility = View.INVISIBLE
        fragment.restartInstructionsBtn!!.isClickable = false
        fragment.instructionsImageViewPager!!.currentItem = 0
        fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
        fragment.instructionsAudioElapsed = 0.0
        fragment.instructionsAudioRemaining = fragment.instructionsAudioLength
    }
}
