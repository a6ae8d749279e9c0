/*
 * Plays one numbered instruction clip at a time through a single MediaPlayer shared in the
 * companion object. create stops any clip still playing, builds a player for track 1 to 9 and
 * attaches a completion listener. start then plays whatever player create last built, and pause,
 * stop or release end playback. When a clip finishes, doNext decides whether another clip follows.
 */
package com.talvara.balance.utils

import android.content.Context
import android.media.MediaPlayer

import com.talvara.balance.R

class PlayAudioInstructions {
    companion object{
        var isCompleted: Boolean?=null
        var isPlaying: Boolean?=null
        var isReleased: Boolean?=null
        var trackNum: Int?=null
        var mediaPlayer:MediaPlayer?=null
        var audio1= R.raw.instructions_audio_lara
        var audio3= R.raw.test_countdown_5sec_lara
        var audio5= R.raw.thankyou_lara
        var audio2=R.raw.bal_getready_audio2
        var audio4=R.raw.beeps_30sec_audio4

        fun isAudioPlaying(): Boolean? {
            return isPlaying
        }

        fun create(context: Context,audioPart: Int) {
            if(isPlaying == true)
            {
                stop()
                isPlaying = false
            }
            isReleased= false
            // Track numbers map to the audioN resources. Track 7 uses the same clip as track 3,
            // but doNext checks the number, not the clip, so track 7 is not followed by track 4.
            when(audioPart)
            {
                1 -> { mediaPlayer = MediaPlayer.create(context, audio1)
                    trackNum = 1}
                2 -> {mediaPlayer = MediaPlayer.create(context, audio2)
                    trackNum = 2}
                3 -> {mediaPlayer = MediaPlayer.create(context, audio3)
                    trackNum = 3}
                4 -> {mediaPlayer = MediaPlayer.create(context, audio4)
                    trackNum = 4}
                5 -> {mediaPlayer = MediaPlayer.create(context, audio5)
                    trackNum = 5}
                6 -> {mediaPlayer = MediaPlayer.create(context, audio6)
                    trackNum = 6}
                7 -> {mediaPlayer = MediaPlayer.create(context, audio7)
                    trackNum = 7}
                8 -> {mediaPlayer = MediaPlayer.create(context, audio8)
                    trackNum = 8}
                9 -> {mediaPlayer = MediaPlayer.create(context, audio9)
                    trackNum = 9}
            }

            // isPlaying is cleared before doNext runs, because doNext continues only when nothing
            // is playing.
            mediaPlayer!!.setOnCompletionListener {
                isPlaying = false
                    doNext(context,audioPart)
            }
        }

        fun start() {
            mediaPlayer?.start()
            isPlaying = true

        }

        fun pause() {
            mediaPlayer?.pause()
            isPlaying = false
        }

        fun release() {
            mediaPlayer?.release()
            isReleased = true
            isPlaying = false
        }

        fun stop() {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            isReleased = true
            isPlaying = false

        }
        var audio6 = R.raw.countdown
        var audio7= R.raw.test_countdown_5sec_lara
        var audio8= R.raw.test_countdown_5sec_go_lara
        var audio9= R.raw.ftss_test_instuctions_lara

        // When track 3 has finished, continue with track 4
        fun doNext(context: Context, audioOption: Int) {
            // Example: track 3 finishes, the listener calls doNext(context, 3), and track 4 is
            // created and started. When track 4 completes, it calls doNext with 4, which matches
            // no case, so the chain ends there.
            when{
                (audioOption==3 && isAudioPlaying() == false) ->
                {
                    create(context,4)
                    start()
                }
            }
        }

    }
}
