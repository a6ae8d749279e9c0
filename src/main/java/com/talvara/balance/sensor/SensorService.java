package com.talvara.balance.sensor;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.talvara.balance.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Links the phone to the chosen external Bluetooth sensors: one SensorConnection per chosen
 * device in mDataChannels. While reading is set, every connection appends the samples its sensor
 * streams to its dataStream.
 *
 * The host activity hands over the chosen devices with setSensors; a running service links them
 * at once, otherwise when it is first bound. ACTION_CONNECTING is broadcast when linking starts,
 * SensorConnection.ACTION_CONNECTED for each linked sensor and ACTION_CONNECTED once all are
 * linked. Each change of the connection state is also posted to the handler as a message with
 * what = MESSAGE_STATE_CHANGE.
 */
public class SensorService extends Service {

    private static final String TAG = "SensorService";

    public static final String ACTION_CONNECTING = "com.talvara.balance.sensor.ACTION_CONNECTING";
    public static final String ACTION_CONNECTED = "com.talvara.balance.sensor.ACTION_CONNECTED";
    public static final String ACTION_ALTERNATIVE_REQUEST = "com.talvara.balance.sensor.ACTION_ALTERNATIVE_REQUEST";
    /** A sensor could not be linked, or its link dropped while not reading. */
    public static final String SHIMMER_CONNECTION_ERROR = "com.talvara.balance.sensor.SHIMMER_CONNECTION_ERROR";
    /** Reading started while not every chosen sensor was linked. */
    public static final String SHIMMERS_SENSOR_NUMBER_ERROR = "com.talvara.balance.sensor.SHIMMERS_SENSOR_NUMBER_ERROR";
    /** A link dropped while reading, so the recording lacks that sensor's samples from then on. */
    public static final String SHIMMER_DATA_ERROR = "com.talvara.balance.sensor.SHIMMER_DATA_ERROR";
    public static final String FRE_RESULT_IS_NAN = "com.talvara.balance.sensor.FRE_RESULT_IS_NAN";
    /** More sensors were chosen than MAX_SENSORS; none is linked. */
    public static final String TOO_MANY_SENSORS_ERROR = "com.talvara.balance.sensor.TOO_MANY_SENSORS_ERROR";
    public static final String NO_SENSORS_ERROR = "com.talvara.balance.sensor.NO_SENSORS_ERROR";

    /** Handler message: the connection state changed; isConnected() tells the new state. */
    public static final int MESSAGE_STATE_CHANGE = 2;

    /** A Bluetooth radio keeps at most seven links at a time. */
    public static final int MAX_SENSORS = 7;

    /** One connection per chosen sensor. */
    public static final ArrayList<SensorConnection> mDataChannels = new ArrayList<>();

    /**
     * Static so setSensors works before the service exists; onCreate then links the stored list.
     */
    private static ArrayList<BluetoothDevice> sensors = new ArrayList<>();
    private static SensorService running;

    private final IBinder binder = new SensorBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read from the connection threads, hence volatile.
     */
    private volatile boolean reading = false;
    private volatile boolean fresh = false;
    private volatile long startTime;
    private volatile long time;
    private Handler handler;

    public class SensorBinder extends Binder {
        public SensorService getService() {
            return SensorService.this;
        }
    }

    /**
     * Sets the sensors to link; a running service links them now, keeping the links of sensors
     * that stay chosen.
     */
    public static void setSensors(ArrayList<BluetoothDevice> chosenSensors) {
        // A copy, so later changes to the caller's list do not change the chosen sensors.
        sensors = new ArrayList<>(chosenSensors);
        if (running != null) {
            running.connectSensors();
        }
    }

    public static IntentFilter newFilter(String... actions) {
        return Utils.newFilter(actions);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before linking, so a setSensors call from here on relinks on this instance.
        running = this;
        connectSensors();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so setSensors after destruction does not link on a destroyed service.
        running = null;
        for (SensorConnection channel : mDataChannels) {
            channel.close();
        }
        // mDataChannels is static; clearing it lets the next service instance start with no
        // channels.
        mDataChannels.clear();
        super.onDestroy();
    }

    private void connectSensors() {
        // Links that are up or coming up stay; the others are closed and made again.
        for (Iterator<SensorConnection> it = mDataChannels.iterator(); it.hasNext(); ) {
            SensorConnection channel = it.next();
            // A channel that failed (neither linked nor linking) is closed here and made again
            // below.
            if (!isChosen(channel.getBluetoothAddress()) || !(channel.isConnected() || channel.isConnecting())) {
                channel.close();
                it.remove();
            }
        }
        // Checked after pruning, so links of sensors no longer chosen are closed even when these
        // errors are sent.
        if (sensors.isEmpty()) {
            sendBroadcast(new Intent(NO_SENSORS_ERROR));
            return;
        }
        if (sensors.size() > MAX_SENSORS) {
            sendBroadcast(new Intent(TOO_MANY_SENSORS_ERROR));
            return;
        }
        boolean linking = false;
        // A device listed twice gets one channel, since getChannel finds the first one made.
        for (BluetoothDevice device : sensors) {
            if (getChannel(device.getAddress()) == null) {
                SensorConnection channel = new SensorConnection(this, device);
                mDataChannels.add(channel);
                channel.connect();
                linking = true;
            }
        }
        // Nothing is broadcast when every chosen sensor was already linked or linking.
        if (linking) {
            sendBroadcast(new Intent(ACTION_CONNECTING));
            stateChanged();
        }
    }

    private boolean isChosen(String address) {
        for (BluetoothDevice device : sensors) {
            if (device.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    private SensorConnection getChannel(String address) {
        for (SensorConnection channel : mDataChannels) {
            if (channel.getBluetoothAddress().equals(address)) {
                return channel;
            }
        }
        return null;
    }

    /** Called on the connection's thread once its sensor is linked. */
    void channelConnected() {
        // Runs on the main thread; ACTION_CONNECTED goes out only if every channel is linked when
        // this runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(SensorConnection.ACTION_CONNECTED));
                if (isConnected()) {
                    sendBroadcast(new Intent(ACTION_CONNECTED));
                }
                stateChanged();
            }
        });
    }

    /** Called on the connection's thread when linking failed or the link dropped. */
    void channelFailed(final SensorConnection channel) {
        Log.e(TAG, "Link to " + channel.getBluetoothAddress() + " failed or dropped");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Which error is sent depends on reading at the time the post runs, not when the
                // link failed.
                sendBroadcast(new Intent(reading ? SHIMMER_DATA_ERROR : SHIMMER_CONNECTION_ERROR));
                stateChanged();
            }
        });
    }

    /** Called on a connection's thread for each sample it records. */
    void sampleRecorded() {
        // Called for every sample from several connection threads; e.g. startTime 1,000 and a
        // clock of 3,500 give time 2,500.
        fresh = true;
        time = System.currentTimeMillis() - startTime;
    }

    private void stateChanged() {
        // With no handler set, state changes are not reported.
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_STATE_CHANGE);
        }
    }

    /** True when there is at least one channel and every channel is linked. */
    public boolean isConnected() {
        // No channels counts as not linked, so setReading(true) with none sends
        // SHIMMERS_SENSOR_NUMBER_ERROR.
        if (mDataChannels.isEmpty()) {
            return false;
        }
        for (SensorConnection channel : mDataChannels) {
            if (!channel.isConnected()) {
                return false;
            }
        }
        return true;
    }

    public boolean isConnecting() {
        for (SensorConnection channel : mDataChannels) {
            if (channel.isConnecting()) {
                return true;
            }
        }
        return false;
    }

    public boolean isReading() {
        return reading;
    }

    public void setReading(boolean reading) {
        // Reading is set even then, so the sensors that are linked still record.
        if (reading && !isConnected()) {
            sendBroadcast(new Intent(SHIMMERS_SENSOR_NUMBER_ERROR));
        }
        this.reading = reading;
    }

    /** True once a sample has been recorded since fresh was last cleared. */
    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    /** Wall-clock time (ms) the reading started. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Time (ms) from startTime to the last recorded sample. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
