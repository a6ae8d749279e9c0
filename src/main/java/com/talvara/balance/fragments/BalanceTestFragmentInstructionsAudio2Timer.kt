/*
 * Counts down the instructions audio in one-second steps and keeps the instruction pager on the
 * image for the current step. On each tick the fragment's remaining time is turned into whole
 * seconds and compared against the per-step end times, and then both fragment counters move
 * forward by one second. Finishing puts the playback controls back to their idle state, shows the
 * first pager page and resets elapsed and remaining to the start of the audio.
 */
package com.talvara.balance.fragments

import android.os.CountDownTimer
import android.view.View

internal class BalanceTestFragmentInstructionsAudio2Timer(
    private val fragment: BalanceTestFragment,
    millisInFuture: Long
) :
    CountDownTimer(millisInFuture, 1000) {
    /**
     * instructionsAudioRemaining and instructionsAudioLength must be non-null before the first
     * tick, since both are force-unwrapped; the tick's own millisUntilFinished is not used.
     */
    override fun onTick(millisUntilFinished: Long) {
        val d = fragment.instructionsAudioRemaining!!
        // The conversion drops the fraction, so 7999.0 ms gives 7 and a step ending at 7 seconds
        // is shown.
        val secondsRemaining = (d / 1000).toInt()
        // Show the instruction image whose audio step ends at the current second
        if (fragment.instructionStepsAudioEndTimes.get(0) == null || (secondsRemaining != fragment.instructionStepsAudioEndTimes.get(
                0
            ))
        ) {
            // The nesting gives lower indices priority: entry i selects page i + 1 only when
            // entries 0 to i - 1 are null or differ from the current second.
            if (fragment.instructionStepsAudioEndTimes.get(1) == null || (secondsRemaining != fragment.instructionStepsAudioEndTimes.get(
                    1
                ))
            ) {
                if (fragment.instructionStepsAudioEndTimes.get(2) == null || (secondsRemaining != fragment.instructionStepsAudioEndTimes.get(
                        2
                    ))
                ) {
                    if (fragment.instructionStepsAudioEndTimes.get(3) == null || (secondsRemaining != fragment.instructionStepsAudioEndTimes.get(
                            3
                        ))
                    ) {
                        if (fragment.instructionStepsAudioEndTimes.get(4) == null || (secondsRemaining != fragment.instructionStepsAudioEndTimes.get(
                                4
                            ))
                        ) {
                            if (fragment.instructionStepsAudioEndTimes.get(5) == null || (secondsRemaining != fragment.instructionStepsAudioEndTimes.get(
                                    5
                                ))
                            ) {
                                // The last check is inverted: entry 6 must be present and equal
                                // for page 7 to be chosen, otherwise nothing changes on this tick.
                                if (fragment.instructionStepsAudioEndTimes.get(6) != null && (secondsRemaining == fragment.instructionStepsAudioEndTimes.get(
                                        6
                                    ))
                                ) {
                                    fragment.instructionsImageViewPager!!.currentItem = 7
                                    // Calling onPageSelected by hand passes the chosen page to the
                                    // fragment's listener right after the pager moves.
                                    fragment.instructionsViewPagerListener!!.onPageSelected(
                                        fragment.instructionsImageViewPager!!.getCurrentItem()
                                    )
                                }
                            } else {
                                fragment.instructionsImageViewPager!!.currentItem = 6
                                fragment.instructionsViewPagerListener!!.onPageSelected(
                                    fragment.instructionsImageViewPager!!.getCurrentItem()
                                )
                            }
                        } else {
                            fragment.instructionsImageViewPager!!.currentItem = 5
                            fragment.instructionsViewPagerListener!!.onPageSelected(
                                fragment.instructionsImageViewPager!!.getCurrentItem()
                            )
                        }
                    } else {
                        fragment.instructionsImageViewPager!!.currentItem = 4
                        fragment.instructionsViewPagerListener!!.onPageSelected(
                            fragment.instructionsImageViewPager!!.getCurrentItem()
                        )
                    }
                } else {
                    fragment.instructionsImageViewPager!!.currentItem = 3
                    fragment.instructionsViewPagerListener!!.onPageSelected(
                        fragment.instructionsImageViewPager!!.getCurrentItem()
                    )
                }
            } else {
                fragment.instructionsImageViewPager!!.currentItem = 2
                fragment.instructionsViewPagerListener!!.onPageSelected(
                    fragment.instructionsImageViewPager!!.getCurrentItem()
                )
            }
        } else {
            fragment.instructionsImageViewPager!!.currentItem = 1
            fragment.instructionsViewPagerListener!!.onPageSelected(
                fragment.instructionsImageViewPager!!.getCurrentItem()
            )
        }
        // Both counters step by 1000 ms after the page check, so the next tick compares a second
        // one lower; with a length of 15000 ms and remaining starting at that length, successive
        // ticks compare 15, 14, 13.
        fragment.instructionsAudioElapsed = fragment.instructionsAudioElapsed + 1000
        fragment.instructionsAudioRemaining = fragment.instructionsAudioLength!!- fragment.instructionsAudioElapsed
    }

    /**
     * Reached when the countdown runs out without cancel() being called.
     */
    override fun onFinish() {
        fragment.playInstructionsBtn.visibility = View.VISIBLE
        fragment.playInstructionsBtn.isClickable = true
        fragment.playPauseInstructionsBtn!!.visibility = View.INVISIBLE
        fragment.playPauseInstructionsBtn!!.isClickable = false
        fragment.restartInstructionsBtn!!.visibility = View.INVISIBLE
        fragment.restartInstructionsBtn!!.isClickable = false
        // Returning to page 0 leaves the pager on a page the ticks never select.
        fragment.instructionsImageViewPager!!.currentItem = 0
        fragment.instructionsViewPagerListener!!.onPageSelected(
            fragment.instructionsImageViewPager!!.getCurrentItem()
        )
        // Starting from these values makes a new timer's first tick compare the full audio length
        // in seconds.
        fragment.instructionsAudioElapsed = 0.0
        fragment.instructionsAudioRemaining = fragment.instructionsAudioLength
    }
}
