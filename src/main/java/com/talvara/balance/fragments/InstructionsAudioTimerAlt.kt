/*
 * Drives the instructions image pager from the second-by-second progress of the instruction audio,
 * keeping its counters on the fragment rather than holding its own. instructionsAudioRemaining is
 * read at the start of each tick and instructionsAudioElapsed is advanced at the end, so a newly
 * created timer carries on from whatever values the fragment holds. When the countdown runs out,
 * the playback controls, the pager and the counters go back to their idle state.
 */
package com.talvara.balance.fragments

import android.os.CountDownTimer
import android.view.View

// Countdown timer to keep track of instruction screens and audio
class InstructionsAudioTimerAlt(
        private val fragment: FtssTestFragment,
        millisInFuture: Long,
    ) : CountDownTimer(millisInFuture, 1000){

        /**
         * The millisUntilFinished argument is ignored, and the position comes entirely from the
         * fragment's counters.
         */
        override fun onTick(millisUntilFinished: Long) {
            val rawSecond = (fragment.instructionsAudioRemaining!!/1000).toDouble()
            // The result is whole seconds rounded down for positive values; for example, 7500 ms
            // becomes 7, which is then compared with the step end times.
            val duration = rawSecond.toInt()
            // End times are checked in order and at most one page change happens per tick; a null
            // entry never matches, and step index n selects page n+1.
            if ((fragment.instructionStepsAudioEndTimes[0] != null && duration == fragment.instructionStepsAudioEndTimes[0])) {
                fragment.instructionsImageViewPager!!.currentItem = 1
                fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
            }
            else if ((fragment.instructionStepsAudioEndTimes[1] != null && duration == fragment.instructionStepsAudioEndTimes[1])) {
                fragment.instructionsImageViewPager!!.currentItem = 2
                fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
            }
            else if ((fragment.instructionStepsAudioEndTimes[2] != null && duration == fragment.instructionStepsAudioEndTimes[2])) {
                fragment.instructionsImageViewPager!!.currentItem = 3
                fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
            }
            else if ((fragment.instructionStepsAudioEndTimes[3] != null && duration == fragment.instructionStepsAudioEndTimes[3])) {
                fragment.instructionsImageViewPager!!.currentItem = 4
                fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
            }
            else if ((fragment.instructionStepsAudioEndTimes[4] != null && duration == fragment.instructionStepsAudioEndTimes[4])) {
                fragment.instructionsImageViewPager!!.currentItem = 5
                fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
            }
            fragment.instructionsAudioElapsed += 1000
            // Recomputing from the total keeps remaining equal to length minus elapsed; after 3
            // ticks of a 20000 ms clip it is 17000.
            fragment.instructionsAudioRemaining = fragment.instructionsAudioLength!! - fragment.instructionsAudioElapsed

        }

        override fun onFinish() {
            // Show play button, hide pause and restart buttons
            fragment.playInstructionsBtn.visibility = View.VISIBLE
            fragment.playInstructionsBtn.isClickable = true
            fragment.playPauseInstructionsBtn!!.visibility = View.INVISIBLE
            fragment.playPauseInstructionsBtn!!.isClickable = false
            fragment.restartInstructionsBtn!!.visibility = View.INVISIBLE
            fragment.restartInstructionsBtn!!.isClickable = false
            // Reset view pager to first slide
            fragment.instructionsImageViewPager!!.currentItem = 0
            fragment.instructionsViewPagerListener!!.onPageSelected(fragment.instructionsImageViewPager!!.currentItem)
            // Reset instructions audio timer
            fragment.instructionsAudioElapsed = 0.0
            fragment.instructionsAudioRemaining = fragment.instructionsAudioLength
        }
}
