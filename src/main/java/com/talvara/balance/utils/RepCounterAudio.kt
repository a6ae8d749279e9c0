/*
 * Plays one spoken repetition count, 1 to 5, at a time through a single MediaPlayer shared in the
 * companion object. create releases the previous player, builds one for the requested count and
 * registers a listener that clears isPlaying when the clip ends; start then plays it. isReleased
 * stays false after a clip finishes on its own, and that is what lets the next create release that
 * player.
 */
package com.talvara.balance.utils

import android.content.Context
import android.media.MediaPlayer

import com.talvara.balance.R

class RepCounterAudio {

    companion object {

        var isCompleted: Boolean? = null
        var isPlaying: Boolean? = null
        var isReleased: Boolean? = null
        var mediaPlayer: MediaPlayer? = null

        var count1 = R.raw.rep_counter_lara_1
        var count2 = R.raw.rep_counter_lara_2
        var count3 = R.raw.rep_counter_lara_3
        var count4 = R.raw.rep_counter_lara_4
        var count5 = R.raw.rep_counter_lara_5

        fun isAudioPlaying(): Boolean? {
            return isPlaying
        }

        fun create(context: Context, count: Int) {
            // The previous count, playing or finished, is stopped and released first, so counts never
            // overlap and no player is left unreleased.
            if(isPlaying == true || isReleased == false) {
                stop()
                isPlaying = false
            }
            isReleased = false
            // Each count maps to its own resource, so create(context, 3) loads count3.
            when (count) {
                1 -> {
                    mediaPlayer = MediaPlayer.create(context, count1)
                }
                2 -> {
                    mediaPlayer = MediaPlayer.create(context, count2)
                }
                3 -> {
                    mediaPlayer = MediaPlayer.create(context, count3)
                }
                4 -> {
                    mediaPlayer = MediaPlayer.create(context, count4)
                }
                5 -> {
                    mediaPlayer = MediaPlayer.create(context, count5)
                }
            }

            mediaPlayer!!.setOnCompletionListener {
                isPlaying = false

            }
        }

        fun start() {
            mediaPlayer?.start()
            // isPlaying is set on every start and cleared by stop or by the completion listener,
            // so isAudioPlaying reports the state of the current clip.
            isPlaying = true
        }

        fun stop() {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            isReleased = true
            isPlaying = false
        }


    }
}
