package com.talvara.balance

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.DB.DB
import com.talvara.balance.participant.FallsHistory
import com.talvara.balance.participant.Participant
import com.talvara.balance.sensor.OnBoardSensorService
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.RepCounterAudio
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The host's part for the test screens: the phone's accelerometer and gyroscope in Robolectric's
 * SensorManager, the bound OnBoardSensorService, playable raw audio, and a clock that moves in
 * 10 ms steps (about 100 Hz) with one accelerometer and one gyroscope event per step.
 */
class PhoneHost {
    val context: Context = RuntimeEnvironment.getApplication()
    val service: OnBoardSensorService = Robolectric.buildService(OnBoardSensorService::class.java).create().get()
    private val sensors = shadowOf(service.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)
    private val noise = Random(1)

    init {
        // Players and switches kept in statics by an earlier test of this JVM start afresh.
        RepCounterAudio.mediaPlayer = null
        RepCounterAudio.isPlaying = null
        PlayAudioInstructions.mediaPlayer = null
        PlayAudioInstructions.isPlaying = null
        Constants.setExternalSensor(false)
        for (field in R.raw::class.java.fields) {
            val source = DataSource.toDataSource("android.resource://" + context.packageName + "/" + field.getInt(null))
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(2000, 0))
        }
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(context, OnBoardSensorService::class.java), service.onBind(null))
        sensors.addSensor(accelerometer)
        sensors.addSensor(gyroscope)
    }

    /** Starts the app at home with a participant aged 70 and a completed falls history. */
    fun startAtHome(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val participant = Participant(activity.participantID, Date(), 70,
            Calendar.getInstance().apply { add(Calendar.YEAR, -70) }, Participant.Gender.MALE, 175.0, 75.0)
        DB.addUpdateParticipant(activity, participant)
        activity.participant = participant
        val fallsHistory = FallsHistory(activity.participantID, -999, Date(), "N", "0", "N", "N", "N", "N", "N",
            "N", "N", "3", "N", "N")
        DB.addFallsHistory(activity, fallsHistory)
        activity.fallsHistory = fallsHistory
        activity.fallsHistoryID = DB.getLastFallsHistoryInsertedID(activity)
        activity.setFallshistoryquestionnairecompleted(true)
        return activity
    }

    fun openFromDrawer(activity: MainActivity, item: Int) {
        activity.findViewById<NavigationView>(R.id.id_nav_view).menu.performIdentifierAction(item, 0)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Runs the clock for the given seconds, sending at each 10 ms step the accelerometer
     * (m/s^2, phone frame) and gyroscope (rad/s) readings that motion gives for the time since
     * this call.
     */
    fun record(seconds: Double, motion: (Double) -> Pair<DoubleArray, DoubleArray>) {
        for (i in 0 until (seconds * 100).toInt()) {
            val (accel, gyro) = motion(i / 100.0)
            send(accelerometer, accel, 0.01)
            send(gyroscope, gyro, 0.001)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        }
    }

    private fun send(sensor: Sensor, values: DoubleArray, sd: Double) {
        val event = SensorEventBuilder.newBuilder().setSensor(sensor)
            .setValues(FloatArray(3) { (values[it] + sd * noise.nextGaussian()).toFloat() })
            .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
        sensors.sendSensorEventToListeners(event)
    }

    fun reportCount(): Int = count("SELECT COUNT(*) FROM report")

    fun count(sql: String, vararg args: String): Int =
        DB(context).readableDatabase.rawQuery(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /** Names in the file table of the given report, waiting for the background writer. */
    fun fileNames(reportId: Long, expected: Int): List<String> {
        var names = listOf<String>()
        for (i in 0 until 100) {
            names = DB(context).readableDatabase.rawQuery("SELECT name FROM file WHERE reportid = ?",
                arrayOf(reportId.toString())).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
            if (names.size >= expected) break
            Thread.sleep(100)
        }
        return names
    }

    companion object {
        const val G = 9.81

        /** Standing upright with gentle sway: gravity on the given axis (0 X, 1 Y, 2 Z). */
        fun standing(gravityAxis: Int): (Double) -> Pair<DoubleArray, DoubleArray> = { t ->
            val a = doubleArrayOf(0.05 * sin(2 * PI * 0.4 * t), 0.025 * sin(2 * PI * 1.1 * t), 0.05 * sin(2 * PI * 0.7 * t + 1))
            a[gravityAxis] += G
            Pair(a, doubleArrayOf(0.01 * sin(2 * PI * 0.7 * t), 0.005 * sin(2 * PI * 0.3 * t), 0.01 * sin(2 * PI * 0.4 * t)))
        }

        /** One trunk lean of the given depth (m/s^2 of gravity on Z) from start for duration s. */
        private fun lean(t: Double, start: Double, duration: Double, depth: Double): Double =
            if (t < start || t > start + duration) 0.0 else depth * sin(PI * (t - start) / duration).let { it * it }

        /**
         * Sitting upright with the phone on the chest, then, from start, the given number of
         * sit-to-stand repetitions of 3.2 s: a 1 s forward lean to stand up, 0.6 s standing, a 1.2 s
         * lean to sit down and 0.4 s seated. A lean of the given depth puts that much gravity on Z.
         */
        fun sitToStand(start: Double, repetitions: Int, depth: Double = 5.0): (Double) -> Pair<DoubleArray, DoubleArray> = { t ->
            var z = 0.0
            for (r in 0 until repetitions) {
                z += lean(t, start + 3.2 * r, 1.0, depth) + lean(t, start + 3.2 * r + 1.6, 1.2, depth)
            }
            val dz = (z - (0 until repetitions).sumOf { r ->
                lean(t - 0.01, start + 3.2 * r, 1.0, depth) + lean(t - 0.01, start + 3.2 * r + 1.6, 1.2, depth) }) / 0.01
            Pair(doubleArrayOf(0.0, sqrt(G * G - z * z), z), doubleArrayOf(dz / G, 0.0, 0.0))
        }
    }
}
