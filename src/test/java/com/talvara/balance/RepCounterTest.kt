package com.talvara.balance

import com.talvara.balance.sensor.OnBoardSensorService
import com.talvara.balance.utils.RepCounterAudio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * OnBoardSensorService counts a repetition for every two trunk leans (stand up, sit down) while
 * checkReps is set, speaks its number when the rep counter is on, and after five broadcasts
 * FTSS_REPS_COMPLETED when stopping after the repetitions is on.
 */
@RunWith(RobolectricTestRunner::class)
class RepCounterTest {

    /** Later tests of this JVM find the options at their defaults again. */
    @After
    fun restoreOptions() {
        Constants.setRepCounter(true)
        Constants.setStopAfterRepsComplete(true)
        Constants.setSavedFailedTests(false)
    }

    private fun completedBroadcasts(host: PhoneHost) =
        shadowOf(host.context as android.app.Application).broadcastIntents.count { it.action == OnBoardSensorService.FTSS_REPS_COMPLETED }

    private fun spokenCount(): Int? = RepCounterAudio.mediaPlayer?.let {
        val resId = shadowOf(it).sourceResId
        listOf(R.raw.rep_counter_lara_1, R.raw.rep_counter_lara_2, R.raw.rep_counter_lara_3,
            R.raw.rep_counter_lara_4, R.raw.rep_counter_lara_5).indexOf(resId) + 1
    }

    private fun startCounting(host: PhoneHost) {
        RepCounterAudio.mediaPlayer = null
        host.service.sendStart()
        host.service.checkReps = true
    }

    @Test
    fun everyTwoLeansAreOneRepetitionAndFiveEndTheTest() {
        Constants.setRepCounter(true)
        Constants.setStopAfterRepsComplete(true)
        val host = PhoneHost()
        startCounting(host)

        // Small leans (1.5 m/s^2, about 9 degrees) are no repetitions.
        host.record(8.0, PhoneHost.sitToStand(1.0, 2, depth = 1.5))
        assertNull(RepCounterAudio.mediaPlayer)

        host.record(5.0, PhoneHost.sitToStand(1.0, 1))
        assertEquals(1, spokenCount())
        host.record(14.0, PhoneHost.sitToStand(1.0, 4))
        assertEquals(5, spokenCount())
        assertEquals(1, completedBroadcasts(host))
    }

    @Test
    fun noSpokenCountOrStopWhenBothOptionsAreOff() {
        Constants.setRepCounter(false)
        Constants.setStopAfterRepsComplete(false)
        val host = PhoneHost()
        startCounting(host)

        host.record(20.0, PhoneHost.sitToStand(1.0, 5))
        assertNull(RepCounterAudio.mediaPlayer)
        assertEquals(0, completedBroadcasts(host))
    }
}
