package com.talvara.balance.sensor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.utils.RepCounterAudio;
import com.talvara.balance.utils.Utils;

/**
 * Records the phone's accelerometer (m/s²) and gyroscope (rad/s) with millisecond timestamps
 * between sendStart and sendStop, and, while checkReps is set, counts FTSS sit-to-stand
 * repetitions as the accelerometer samples arrive.
 *
 * Repetition rule: the phone is held upright against the chest, so a forward lean of the trunk
 * puts part of gravity on the phone's Z axis. Each sit-to-stand repetition has two such leans, one
 * to stand up and one to sit down (the two Z maxima per repetition the FTSS algorithm looks for,
 * Constants.STS_total = 10 for five repetitions). A lean starts when the smoothed Z acceleration
 * moves more than LEAN_START from its value when checking began (seated, upright) and ends when it
 * comes back within LEAN_END. Every second completed lean is one repetition: its count is spoken
 * when the rep counter is on, and after Constants.N_STS repetitions FTSS_REPS_COMPLETED is
 * broadcast, unless stopping after the repetitions is switched off.
 */
public class OnBoardSensorService extends Service implements SensorEventListener {

    private static final String TAG = "OnBoardSensorService";

    /** Broadcast when Constants.N_STS repetitions have been counted. */
    public static final String FTSS_REPS_COMPLETED = "com.talvara.balance.sensor.FTSS_REPS_COMPLETED";

    /** Lean start and end, in m/s² of Z acceleration away from the seated value (about 15° and 6°). */
    private static final double LEAN_START = 2.5;
    /**
     * Kept below LEAN_START, so a value wavering near one threshold cannot end and restart a lean
     * over and over.
     */
    private static final double LEAN_END = 1.0;
    /** Weight of each new sample in the smoothed Z acceleration (about 0.1 s at 100 Hz). */
    private static final double SMOOTHING = 0.1;

    private final IBinder binder = new OnBoardSensorBinder();
    private SensorManager sensorManager;

    /** The recording of the last test, cleared at each start. */
    public SensorData onBoardSensorData = new SensorData();

    private long startTime;
    /**
     * Events still queued after sendStop are dropped here rather than added to the recording.
     */
    private boolean logging = false;

    private boolean checkReps = false;
    private boolean baselineSet;
    private double baselineZ;
    private double smoothedZ;
    private boolean leaning;
    private int leans;

    public class OnBoardSensorBinder extends Binder {
        public OnBoardSensorService getService() {
            return OnBoardSensorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Covers a service destroyed without sendStop, so no events reach it afterwards.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean getCheckReps() {
        return checkReps;
    }

    /** Turning the check on starts counting from zero, from the phone's current position. */
    public void setCheckReps(boolean checkReps) {
        // Only the change from off to on resets the count; setting it on again while already on
        // keeps counting.
        if (checkReps && !this.checkReps) {
            baselineSet = false;
            leaning = false;
            leans = 0;
        }
        this.checkReps = checkReps;
    }

    /** Starts a new recording: the old data is cleared and both sensors are registered. */
    public void sendStart() {
        // A new object rather than a cleared one, so a caller still holding the previous
        // SensorData keeps the last recording.
        onBoardSensorData = new SensorData();
        logging = true;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // A phone without one of the sensors records nothing for it, and its lists stay empty.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, Constants.samplingPeriod);
        }
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, Constants.samplingPeriod);
        }
    }

    public void sendStop() {
        logging = false;
        // Unregisters this listener from both sensors at once.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!logging) {
            return;
        }
        // Event time is in nanoseconds; the data files and the algorithm use milliseconds.
        long timestamp = event.timestamp / 1000000L;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each accel value list stays index-aligned with accelTimestamp; gyro has its own
            // timestamps because the two sensors' events do not arrive paired.
            onBoardSensorData.accelX.add((double) event.values[0]);
            onBoardSensorData.accelY.add((double) event.values[1]);
            onBoardSensorData.accelZ.add((double) event.values[2]);
            onBoardSensorData.accelTimestamp.add(timestamp);
            if (checkReps) {
                checkRepetition(event.values[2]);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            onBoardSensorData.gyroX.add((double) event.values[0]);
            onBoardSensorData.gyroY.add((double) event.values[1]);
            onBoardSensorData.gyroZ.add((double) event.values[2]);
            onBoardSensorData.gyroTimestamp.add(timestamp);
        }
    }

    private void checkRepetition(double accelZ) {
        // The first sample after checking turns on is the seated baseline and also seeds the
        // filter, so smoothing does not start from 0 and show a false lean.
        if (!baselineSet) {
            baselineZ = accelZ;
            smoothedZ = accelZ;
            baselineSet = true;
        }
        // Exponential smoothing, e.g. smoothed 9.0 and a sample of 11.0 give 9.2.
        smoothedZ += SMOOTHING * (accelZ - smoothedZ);
        // Absolute value, so a lean counts whichever way the Z axis points.
        double lean = Math.abs(smoothedZ - baselineZ);

        // Between LEAN_END and LEAN_START neither branch runs, so the state holds.
        if (!leaning && lean > LEAN_START) {
            leaning = true;
        } else if (leaning && lean < LEAN_END) {
            leaning = false;
            leans++;
            // Odd leans are standing up, even leans sitting down, e.g. the sixth lean completes
            // repetition 3.
            if (leans % 2 == 0) {
                repetitionCompleted(leans / 2);
            }
        }
    }

    private void repetitionCompleted(int reps) {
        Log.i(TAG, "Repetition " + reps);
        // Repetitions past N_STS are only logged: no count is spoken and no broadcast sent.
        if (reps > Constants.N_STS) {
            return;
        }
        if (Constants.repsCounterOn) {
            // A failure to play the count is logged and does not stop the counting.
            try {
                RepCounterAudio.Companion.create(this, reps);
                RepCounterAudio.Companion.start();
            } catch (Exception e) {
                Log.e(TAG, "Error playing the repetition count", e);
                Utils.appendErrorLog(TAG, "Error playing the repetition count" + Log.getStackTraceString(e));
            }
        }
        // Sent at the N_STS-th repetition only; later ones return above, so one check sends it at
        // most once.
        if (reps == Constants.N_STS && Constants.stopAfterRepsComplete) {
            sendBroadcast(new Intent(FTSS_REPS_COMPLETED));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
