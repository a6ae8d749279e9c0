package com.talvara.balance.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talvara.balance.entities.SensorData;
import com.talvara.balance.participant.Participant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/** A five-rep sit-to-stand recording is scored by FtssProcessorImpl as the FTSS test screen calls it. */
@RunWith(RobolectricTestRunner.class)
public class FtssProcessorTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
    }

    /**
     * 100 Hz (ms timestamps), phone upright on the chest: 2 s seated, then five sit-stand-sits of
     * riseSeconds each (forward trunk acceleration and rotation peak at stand start and sit end,
     * dip at mid stand), pauseSeconds seated between them (a dip as the trunk settles back), and
     * the recording stopping 0.8 s after the last sit; noise on every axis. Further peaks, as
     * {time, height}, may be added.
     */
    static SensorData sitToStand(double riseSeconds, double pauseSeconds, double[]... extraPeaks) {
        List<double[]> peaks = new ArrayList<>(Arrays.asList(extraPeaks));
        for (int k = 0; k < 5; k++) {
            // Rep k starts at 2 + k·(rise + pause) s. For 1.8 and 1.0 that is 2, 4.8, 7.6, 10.4
            // and 13.2 s.
            double start = 2 + k * (riseSeconds + pauseSeconds);
            peaks.add(new double[]{start, 2.5});
            peaks.add(new double[]{start + riseSeconds / 2, -1.5});
            peaks.add(new double[]{start + riseSeconds, 2.5});
            // There is no settling dip after the fifth rep; the recording ends 0.8 s after it.
            if (k < 4)
                peaks.add(new double[]{start + riseSeconds + pauseSeconds / 2, -1.5});
        }
        // Seed 2 keeps the noise the same on every call.
        Random random = new Random(2);
        SensorData sd = new SensorData();
        // For 1.8 and 1.0 this is (2 + 9 + 4 + 0.8) × 100 = 1580 samples.
        int n = (int) ((2 + 5 * riseSeconds + 4 * pauseSeconds + 0.8) * 100);
        for (int i = 0; i < n; i++) {
            double t = i / 100.0;
            double z = 0;
            for (double[] p : peaks)
                z += p[1] * Math.exp(-(t - p[0]) * (t - p[0]) / (2 * 0.12 * 0.12));
            sd.accelX.add(0.05 * random.nextGaussian());
            // Y carries gravity plus a fifth of the peak signal; Z carries the full signal.
            sd.accelY.add(9.81 + 0.2 * z + 0.05 * random.nextGaussian());
            sd.accelZ.add(z + 0.05 * random.nextGaussian());
            sd.accelTimestamp.add(i * 10L);
            sd.gyroX.add(0.2 * z + 0.01 * random.nextGaussian());
            sd.gyroY.add(0.01 * random.nextGaussian());
            sd.gyroZ.add(0.01 * random.nextGaussian());
            sd.gyroTimestamp.add(i * 10L);
        }
        return sd;
    }

    static Participant participant() {
        return new Participant("p1", new Date(), 70, Participant.Gender.MALE, 175, 75);
    }

    private FtssParameters process(SensorData sd, float ftssTimeMs) {
        // ftssTimeMs is in milliseconds: 15000f is 15 s.
        return new FtssProcessorImpl().process(new FtssData(participant(), ftssTimeMs, new Date()), sd, context, 0, false);
    }

    @Test
    public void fiveSitToStandsGiveFiveRepsAndFiniteScoreAndFre() {
        FtssParameters fp = process(sitToStand(1.8, 1.0), 15000f);
        assertNotNull(fp);
        // A delta of 0 requires exactly five reps.
        assertEquals(5, fp.numreps, 0);
        assertTrue(Double.isFinite(fp.totaltime) && Double.isFinite(fp.meanssstime));
        assertTrue(fp.ftss_score > 0 && fp.ftss_score < 100);
        assertTrue(fp.fallsriskestimate > 0 && fp.fallsriskestimate < 100);
    }

    @Test
    public void fastFtssKeepsItsLowModelFre() {
        // Under 14 s only an FRE above 80 is set to 40; a low model FRE stays as it is.
        FtssParameters fp = process(sitToStand(1.2, 0.5), 9000f);
        assertTrue(fp.fallsriskestimate > 0 && fp.fallsriskestimate < 35);
    }

    @Test
    public void peaksCloserThanOneSecondAreRemoved() {
        // At 100 Hz the first two peaks are 0.5 s apart, under the 1 s minimum: the weaker goes.
        FtssFeatureExtraction.fs = 100;
        SignalEvents events = new SignalEvents();
        events.idxs.addAll(Arrays.asList(200, 250, 500, 800, 1100, 1400));
        events.mags.addAll(Arrays.asList(1.0, 2.0, 2.0, 2.0, 2.0, 2.0));
        FtssFeatureExtraction.removeErroneousPeaks(events, 1.00);
        // Samples 200 and 250 are 0.5 s apart and the weaker one, at 200, goes; the rest are 3 s
        // apart and stay.
        assertEquals(Arrays.asList(250, 500, 800, 1100, 1400), events.idxs);
    }

    @Test
    public void briskSitToStandsWithShortPausesAreAllCounted() {
        // Each rep takes 1.6 s, with only 0.7 s seated between reps.
        FtssParameters fp = process(sitToStand(1.6, 0.7), 12000f);
        assertEquals(5, fp.numreps, 0);
    }

    @Test
    public void aQuickLeanBeforeTheFirstRepLeavesAllFiveCounted() {
        // A lean and settle 0.6 s before the first stand is too quick to be a repetition.
        FtssParameters fp = process(sitToStand(1.8, 1.0, new double[]{1.4, 2.5}, new double[]{1.65, -1.5}), 15000f);
        assertEquals(5, fp.numreps, 0);
    }
}
