/*
 * Robolectric tests that score synthetic sensor recordings with BalanceProcessorImpl and check how
 * AlgorithmUtils.alignSensorData pairs samples of two sensors. setUp marks accelerometer and
 * gyroscope as present on the shadow package manager before each test. standing builds a seeded 30
 * s recording that process wraps with one fixed 70-year-old participant, so two recordings differ
 * only by the sway or gravity axis the test chooses. recording builds short hand-made series whose
 * Y and Z values number each row, so a test can see which rows survive alignment.
 */
package com.talvara.balance.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talvara.balance.algorithm.utils.AlgorithmUtils;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.participant.Participant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Random;

/** A 30 s standing recording is scored by BalanceProcessorImpl as the Balance test screen calls it; AlgorithmUtils aligns two sensors' samples. */
@RunWith(RobolectricTestRunner.class)
public class BalanceProcessorTest {

    /**
     * Application context, handed to the processor on each call.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both features are declared on the shadow package manager so the context reports the two
        // sensors as present.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
    }

    /**
     * 30 s at 100 Hz (ms timestamps) of a phone on the chest: gravity (m/s^2) on the given axis
     * (0 X, 1 Y, 2 Z), sway of the given size in m/s^2 and, a fifth of it, in rad/s, plus noise.
     */
    static SensorData standing(double sway, int gravityAxis) {
        // Seed 1 repeats the same noise on each call.
        Random random = new Random(1);
        SensorData sd = new SensorData();
        // 3000 samples at 10 ms steps: timestamps run from 1000 to 30990 ms, t from 0 to 29.99 s.
        for (int i = 0; i < 3000; i++) {
            double t = i / 100.0;
            // Sway sines at 0.4, 1.1 and 0.7 Hz; Y gets half the size.
            double[] a = {sway * Math.sin(2 * Math.PI * 0.4 * t), sway * 0.5 * Math.sin(2 * Math.PI * 1.1 * t),
                    sway * Math.sin(2 * Math.PI * 0.7 * t + 1)};
            // With gravityAxis 1, Y swings around 9.81 and X and Z around zero.
            a[gravityAxis] += 9.81;
            sd.accelX.add(a[0] + 0.01 * random.nextGaussian());
            sd.accelY.add(a[1] + 0.01 * random.nextGaussian());
            sd.accelZ.add(a[2] + 0.01 * random.nextGaussian());
            sd.accelTimestamp.add(1000L + i * 10L);
            // Gyro X also carries a constant 0.002 rad/s offset.
            sd.gyroX.add(0.2 * sway * Math.sin(2 * Math.PI * 0.7 * t) + 0.001 * random.nextGaussian() + 0.002);
            sd.gyroY.add(0.1 * sway * Math.sin(2 * Math.PI * 0.3 * t) + 0.001 * random.nextGaussian());
            sd.gyroZ.add(0.2 * sway * Math.sin(2 * Math.PI * 0.4 * t) + 0.001 * random.nextGaussian());
            // Both sensors share each timestamp.
            sd.gyroTimestamp.add(1000L + i * 10L);
        }
        return sd;
    }

    private BalanceParameters process(SensorData sd) {
        Participant participant = new Participant("p1", new Date(), 70, Participant.Gender.MALE, 175, 75);
        return new BalanceProcessorImpl().process(new BalanceData(participant, new Date()), sd, context, 0, false);
    }

    @Test
    public void standingRecordingGivesFiniteParametersScoreAndFre() {
        BalanceParameters bp = process(standing(0.05, 1));
        assertNotNull(bp);
        double[] features = {bp.rms_accel, bp.rms_accelx, bp.rms_accely, bp.rms_accelz, bp.rms_angvel,
                bp.rms_angvelx, bp.rms_angvely, bp.rms_angvelz, bp.h_acc, bp.fmed_acc, bp.sef_acc,
                bp.h_angvel, bp.fmed_angvel, bp.sef_angvel};
        for (double f : features)
            assertTrue(Double.isFinite(f));
        // Both bounds are strict: 0 and 100 themselves fail.
        assertTrue(bp.balancescore > 0 && bp.balancescore < 100);
        assertTrue(bp.fallsriskestimate > 0 && bp.fallsriskestimate < 100);
        assertFalse(bp.unstable);
        assertFalse(bp.orientation_error);
    }

    @Test
    public void moreSwayGivesAnotherScoreAndFre() {
        BalanceParameters little = process(standing(0.05, 1));
        BalanceParameters more = process(standing(0.15, 1));
        assertTrue(more.rms_accel > little.rms_accel);
        // With delta 1.0 these pass only when the two values differ by more than 1.
        assertNotEquals(little.balancescore, more.balancescore, 1.0);
        assertNotEquals(little.fallsriskestimate, more.fallsriskestimate, 1.0);
    }

    @Test
    public void gravityOffTheYAxisSetsOrientationError() {
        // Gravity on Z instead of Y, with the same sway and noise.
        assertTrue(process(standing(0.05, 2)).orientation_error);
    }

    /** Accel samples with the given X values and times (Y and Z count 1, 2, ...), gyro samples at the given times. */
    private static SensorData recording(double[] accelX, long[] accelTimes, long[] gyroTimes) {
        SensorData sd = new SensorData();
        for (int i = 0; i < accelX.length; i++) {
            sd.accelX.add(accelX[i]);
            // Y and Z hold the row number plus one, so surviving rows can be told apart after
            // alignment.
            sd.accelY.add(i + 1.0);
            sd.accelZ.add(i + 1.0);
            sd.accelTimestamp.add(accelTimes[i]);
        }
        for (long time : gyroTimes) {
            sd.gyroX.add(0.0);
            sd.gyroY.add(0.0);
            sd.gyroZ.add(0.0);
            sd.gyroTimestamp.add(time);
        }
        return sd;
    }

    @Test
    public void alignedRecordingKeepsEachSampleWithItsTimestamp() {
        // A NaN in accel X drops its whole row, which leaves both sensors with four samples.
        SensorData aligned = AlgorithmUtils.alignSensorData(recording(new double[]{1, Double.NaN, 3, 4, 5},
                new long[]{0, 10, 20, 30, 40}, new long[]{0, 20, 30, 40}));
        assertEquals(Arrays.asList(1.0, 3.0, 4.0, 5.0), aligned.accelX);
        // Y shows 1, 3, 4, 5, the numbers of rows 0, 2, 3 and 4, so the whole row at time 10 went,
        // not just its X.
        assertEquals(Arrays.asList(1.0, 3.0, 4.0, 5.0), aligned.accelY);
        assertEquals(Arrays.asList(0L, 20L, 30L, 40L), aligned.accelTimestamp);
        assertEquals(4, aligned.gyroX.size());

        // Sensors of other rates that start and stop together keep every sample.
        aligned = AlgorithmUtils.alignSensorData(recording(new double[]{1, 2, 3, 4},
                new long[]{0, 10, 20, 30}, new long[]{0, 15, 30}));
        assertEquals(4, aligned.accelTimestamp.size());
        assertEquals(3, aligned.gyroTimestamp.size());
    }
}
