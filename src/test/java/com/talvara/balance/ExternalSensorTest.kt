/*
 * Bonds two sensor devices and a headset through Robolectric's BluetoothAdapter shadow and binds a
 * real SensorService to the app. The tests drive the sensor dialog, Balance and FTSS tests, the
 * too-many-sensors warning and research mode. ShadowSensorBluetoothDevice hands out one socket per
 * address, kept in sockets. Once the app has connected a channel, sensorAt attaches a
 * KiSensorDevice to that socket's streams. run then moves phone and sensors forward in lockstep,
 * waiting after each step until every channel holds 14 bytes per sample sent. release destroys the
 * service and clears the sensor list and sockets, since static state would otherwise outlive the
 * test.
 */
package com.talvara.balance

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.talvara.balance.entities.SensorData
import com.talvara.balance.fragments.SensorDialogFragment
import com.talvara.balance.sensor.SensorConnection
import com.talvara.balance.sensor.SensorService
import kisensor.KiSensorDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Two stand-in KI-SENSOR devices bonded through the BluetoothAdapter shadow; the sensor
 * dialog, a Balance and an FTSS test streamed from one sensor, the too-many-sensors warning,
 * research-mode recording; and the sample parsing these rest on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ExternalSensorTest.ShadowSensorBluetoothDevice::class])
class ExternalSensorTest {

    /** The host's radio: one RFCOMM socket per device (Robolectric's shadow shares one socket). */
    @Implements(BluetoothDevice::class)
    class ShadowSensorBluetoothDevice : ShadowBluetoothDevice() {
        /**
         * Robolectric injects the device this shadow belongs to, and its address keys the socket.
         */
        @RealObject
        lateinit var device: BluetoothDevice

        /**
         * getOrPut returns the same socket on every call for one address, so the app's socket and
         * the one sensorAt looks up are the same object.
         */
        @Implementation
        override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
            sockets.getOrPut(device.address) { Shadow.newInstanceOf(BluetoothSocket::class.java) }
    }

    companion object {
        /**
         * Static, because Robolectric creates the shadows and they cannot reach the test instance.
         * Concurrent, because connections may be opened off the main thread.
         */
        val sockets = ConcurrentHashMap<String, BluetoothSocket>()
    }

    private val names = listOf("KI-SENSOR-0A01", "KI-SENSOR-0A02")
    /**
     * Paired with names by index: the first name belongs to the first address.
     */
    private val addresses = listOf("00:06:66:A0:00:01", "00:06:66:A0:00:02")
    private lateinit var host: PhoneHost
    private lateinit var sensorService: ServiceController<SensorService>

    @Before
    fun bondSensors() {
        host = PhoneHost()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val bonded = names.indices.map { adapter.getRemoteDevice(addresses[it]).also { d -> shadowOf(d).setName(names[it]) } }
        // A bonded device that is not a sensor; the dialog must leave it out, as the first test
        // checks.
        val headset = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("Headset") }
        shadowOf(adapter).setBondedDevices((bonded + headset).toSet())
        sensorService = Robolectric.buildService(SensorService::class.java).create()
        val intent = Intent(host.context, SensorService::class.java)
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Makes bindService for SensorService hand back the binder of the service created here.
        application.setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, sensorService.get().onBind(intent))
        // As on a device: unbinding does not call onServiceDisconnected.
        application.setUnbindServiceCallsOnServiceDisconnected(false)
    }

    @After
    fun release() {
        sensorService.destroy()
        SensorService.setSensors(ArrayList())
        sockets.clear()
    }

    private fun idle(seconds: Long = 1) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    private fun waitFor(condition: () -> Boolean) {
        // Polls the condition for up to ten seconds, sleeping 2 ms and running pending main-looper
        // work each round, since sensor data arrives from other threads. On timeout, check throws
        // IllegalStateException.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(2)
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * The dialog is a child fragment of the nav host; single fails if none or more than one is
     * open.
     */
    private fun sensorDialog(activity: MainActivity): View =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            .fragments.filterIsInstance<SensorDialogFragment>().single().requireView()

    /** Opens the sensor dialog from the drawer, ticks the named sensors and confirms. */
    private fun choose(activity: MainActivity, research: Boolean, vararg chosen: String): List<String> {
        host.openFromDrawer(activity, R.id.add_sensor)
        idle()
        val dialog = sensorDialog(activity)
        val list = dialog.findViewById<RecyclerView>(R.id.sensorList)
        // Takes the laid-out row views in adapter order; the names come from each row's sensorID
        // text.
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        val listed = rows.map { it.findViewById<TextView>(R.id.sensorID).text.toString() }
        // Research mode is ticked before the sensors are chosen.
        if (research) dialog.findViewById<CheckBox>(R.id.id_research_mode_checkbox).performClick()
        // Rows are found by name, not position; a name that is not listed gives index -1 and
        // throws.
        chosen.forEach { rows[listed.indexOf(it)].performClick() }
        dialog.findViewById<Button>(R.id.id_btn_confirm).performClick()
        idle()
        return listed
    }

    /**
     * There must be exactly one channel per address; single throws otherwise.
     */
    private fun channel(address: String): SensorConnection =
        SensorService.mDataChannels.single { it.bluetoothAddress == address }

    /** Joins a stand-in sensor to the socket of its device once the app has linked it. */
    private fun sensorAt(address: String, seed: Long): Pair<String, KiSensorDevice> {
        // A connected channel means the app has asked for the socket, so sockets holds it.
        waitFor { SensorService.mDataChannels.any { it.bluetoothAddress == address && it.isConnected } }
        val socket = Shadow.extract<ShadowBluetoothSocket>(sockets[address]!!)
        // The sensor gets the socket's sink, which receives what the app writes, and its feeder,
        // which supplies what the app reads.
        return address to KiSensorDevice(socket.outputStreamSink, socket.inputStreamFeeder, seed)
    }

    /** Lets the seconds pass for the phone and the sensors, each step until the app has read the sensors' samples. */
    private fun run(seconds: Int, sensors: List<Pair<String, KiSensorDevice>>, phoneGravityAxis: Int = 1,
                    phone: (Double) -> Pair<DoubleArray, DoubleArray> = PhoneHost.standing(phoneGravityAxis), steps: Int = 1) {
        // Runs seconds × steps slices of 1/steps s each. For run(30, steps = 10) that is 300
        // slices of 0.1 s, and slice i passes the phone function time i/10 + t, so the phone's
        // motion continues across slices.
        repeat(seconds * steps) { i ->
            host.record(1.0 / steps) { t -> phone(i.toDouble() / steps + t) }
            sensors.forEach { (_, sensor) -> sensor.advance(1.0 / steps) }
            // Each sample is 14 bytes, so a channel matches once it has read every sample sent;
            // phone and sensors then stay aligned slice by slice.
            waitFor { sensors.all { (address, sensor) -> channel(address).dataStream.size() == sensor.samplesSent * 14 } }
        }
    }

    /**
     * Empty when the folder does not exist yet.
     */
    private fun dataFiles(): List<File> = File(Constants.EXTERNALDATALOCATION).listFiles()?.toList() ?: emptyList()

    @Test
    fun dialogListsBondedSensorsAndOneChosenSensorScoresTheBalanceTest() {
        val activity = host.startAtHome()
        val listed = choose(activity, false, names[0])
        assertEquals(names.toSet(), listed.toSet())
        assertTrue(activity.isExternalSensorChosen)
        // Choosing one sensor switches the global flag to the external sensor.
        assertTrue(Constants.EXTERNALSENSOR)

        val sensor = sensorAt(addresses[0], 1)
        host.openFromDrawer(activity, R.id.balance_module)
        val start = activity.findViewById<View>(R.id.id_btn_start_measure)
        assertTrue(start.isEnabled)
        // TIMERLIMIT is in milliseconds; the run covers it plus two seconds, with gravity on the
        // phone's axis 2.
        start.performClick()
        // The phone lies flat: scored from its own data the test would stop at the orientation warning.
        run((Constants.TIMERLIMIT / 1000).toInt() + 2, listOf(sensor), phoneGravityAxis = 2)

        assertEquals(R.id.resultsFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals(1, host.reportCount())
        val reportId = activity.reportID.toString()
        val score = host.count("SELECT CAST(balancescore AS INTEGER) FROM report WHERE id = ?", reportId)
        assertTrue("score $score", score in 1..99)
        // Samples read = bytes / 14; the range bounds how many the timed test took in.
        val samples = channel(addresses[0]).dataStream.size() / 14
        assertTrue("samples $samples", samples in 2900..3200)
        val shFile = host.fileNames(activity.reportID, 4).single { it.contains("_BAL_SH_") }
        // The file is awaited before its lines are counted, and it must hold one line per sample.
        waitFor { File(Constants.EXTERNALDATALOCATION, shFile).length() > 0 }
        assertEquals(samples, File(Constants.EXTERNALDATALOCATION, shFile).readLines().size)
    }

    @Test
    fun oneChosenSensorScoresTheFtssTest() {
        Constants.setStopAfterRepsComplete(true)
        val activity = host.startAtHome()
        choose(activity, false, names[0])
        val sensor = sensorAt(addresses[0], 1)
        // The sensor's clock and the phone's motion both run from the start click.
        sensor.second.sitToStand(8.0, 5)
        host.openFromDrawer(activity, R.id.ftss_module)
        activity.findViewById<View>(R.id.id_btn_start_measure_ftss).performClick()
        // The phone counts the repetitions but lies on its side: scored from its own data the
        // test would stop at the orientation warning.
        val phone = PhoneHost.sitToStand(8.0, 5)
        // Swapping x and y puts gravity on the phone's X axis; ten slices per second keep sensor
        // and phone aligned at 0.1 s.
        run(30, listOf(sensor), phone = { t -> phone(t).let { (a, w) -> Pair(doubleArrayOf(a[1], a[0], a[2]), w) } }, steps = 10)
        // The repetitions end the test with the accept dialog.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.acceptBtn).performClick()

        assertEquals(R.id.ftssResultsFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
        val reportId = activity.reportID.toString()
        // external_sensor is 1, and the five repetitions are recorded.
        assertEquals(1, host.count("SELECT external_sensor FROM report WHERE id = ?", reportId))
        assertEquals(5, host.count("SELECT numreps FROM report WHERE id = ?", reportId))
        val score = host.count("SELECT CAST(ftss_score AS INTEGER) FROM report WHERE id = ?", reportId)
        assertTrue("score $score", score in 1..99)
        val shFile = host.fileNames(activity.reportID, 4).single { it.contains("_BAL_FTSS_SH_") }
        waitFor { File(Constants.EXTERNALDATALOCATION, shFile).length() > 0 }
        assertEquals(channel(addresses[0]).dataStream.size() / 14, File(Constants.EXTERNALDATALOCATION, shFile).readLines().size)
    }

    @Test
    fun cancellingTheSensorDialogKeepsThePhoneSensors() {
        val activity = host.startAtHome()
        host.openFromDrawer(activity, R.id.add_sensor)
        idle()
        sensorDialog(activity).findViewById<Button>(R.id.id_btn_cancel).performClick()
        idle()
        // Cancel leaves both the global flag and the activity's choice off.
        assertFalse(Constants.EXTERNALSENSOR)
        assertFalse(activity.isExternalSensorChosen)
    }

    @Test
    fun twoSensorsWithoutResearchModeAreTooManyAndThePhoneScoresTheNextTest() {
        val activity = host.startAtHome()
        choose(activity, false, names[0], names[1])
        // Two sensors without research mode are refused with a toast, and none is chosen.
        assertEquals(activity.getString(R.string.str_warning_too_many_sensors_selected), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isExternalSensorChosen)
        // The dialog stays open after the refusal and is closed by cancelling.
        sensorDialog(activity).findViewById<Button>(R.id.id_btn_cancel).performClick()
        idle()

        host.openFromDrawer(activity, R.id.balance_module)
        activity.findViewById<View>(R.id.id_btn_start_measure).performClick()
        // With no sensor chosen, the phone's upright data scores the test.
        host.record(38.0, PhoneHost.standing(1))
        assertEquals(R.id.resultsFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals(1, host.reportCount())
    }

    /** Research mode with both sensors up to the filled-in accept / reject dialog. */
    private fun recordResearch(filename: String): MainActivity {
        val activity = host.startAtHome()
        // Research mode with both sensors leads to the research screen rather than a test.
        choose(activity, true, *names.toTypedArray())
        assertEquals(R.id.researchFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
        // Sensors are seeded 1 and 2 in address order.
        val sensors = addresses.mapIndexed { i, address -> sensorAt(address, i + 1L) }
        idle()
        activity.findViewById<Button>(R.id.id_start_streaming_btn).performClick()
        // Three seconds of streaming from both sensors and the phone.
        run(3, sensors)
        activity.findViewById<Button>(R.id.id_stop_streaming_btn).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.id_filename_edittext).setText(filename)
        dialog.findViewById<EditText>(R.id.id_age_edittext).setText("70")
        dialog.findViewById<EditText>(R.id.id_height_edittext_cm).setText("175")
        dialog.findViewById<EditText>(R.id.id_weight_edittext).setText("75")
        // Name, age, height, weight and gender are filled in before the caller chooses accept or
        // reject.
        dialog.findViewById<View>(R.id.genderMale).performClick()
        return activity
    }

    @Test
    fun researchModeAcceptWritesAFilePerSensorAndThePhoneFile() {
        recordResearch("P01")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.acceptBtn).performClick()
        assertEquals("All sensor data written successfully", ShadowToast.getTextOfLatestToast())
        val files = dataFiles().filter { it.name.startsWith("P01_") }
        for ((i, address) in addresses.withIndex()) {
            // Sensor file names match the ending of the sensor's name: for i = 0 the prefix is
            // P01_SH_0A01_U_.
            val file = files.single { it.name.startsWith("P01_SH_0A0${i + 1}_U_") }
            // One line per sample the channel read.
            assertEquals(channel(address).dataStream.size() / 14, file.readLines().size)
        }
        // The phone file must hold at least 300 lines for the three seconds.
        assertTrue(files.single { it.name.startsWith("P01_PHONE_") }.readLines().size >= 300)
    }

    @Test
    fun researchModeRejectWritesNoFile() {
        recordResearch("P02")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.rejectBtn).performClick()
        // Rejecting writes no file with the P02_ prefix.
        assertTrue(dataFiles().none { it.name.startsWith("P02_") })
    }

    @Test
    fun samplesParseAsSignedLittleEndianCountsWithAnUnsignedTickCounter() {
        // Tick 0xFFC0 = 65472, then ax = -2, ay = 256, az = 1, gx = -32768, gy = 32767, gz = 0.
        val sample = byteArrayOf(0xC0.toByte(), 0xFF.toByte(), 0xFE.toByte(), 0xFF.toByte(), 0x00, 0x01, 0x01, 0x00,
            0x00, 0x80.toByte(), 0xFF.toByte(), 0x7F, 0x00, 0x00)
        // A trailing part of a sample is left out.
        val data = SensorData.getShimmerData(sample + sample.copyOf(13))
        // The 13 trailing bytes do not make a full sample, so each list holds one value.
        assertEquals(listOf(-2.0), data.accelX)
        assertEquals(listOf(256.0), data.accelY)
        assertEquals(listOf(1.0), data.accelZ)
        assertEquals(listOf(-32768.0), data.gyroX)
        assertEquals(listOf(32767.0), data.gyroY)
        assertEquals(listOf(0.0), data.gyroZ)
        // The tick 0xFFC0 reads as 65472 although its top bit is set, while gyroX's 0x8000 reads
        // as -32768.
        assertEquals(listOf(65472L), data.accelTimestamp)
    }
}
