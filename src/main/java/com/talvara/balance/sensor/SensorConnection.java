package com.talvara.balance.sensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The link to one bonded external sensor over an RFCOMM socket (Serial Port Profile).
 *
 * Commands to the sensor are one byte each: START_STREAMING (0x01) starts the sample stream,
 * STOP_STREAMING (0x02) stops it. The sensor streams 14-byte samples at 102.4 Hz: a 16-bit tick
 * counter (32768 ticks per second, wrapping at 65536), then accel x, y, z and gyro x, y, z, each
 * a signed 16-bit count, all little-endian. A thread reads the samples from the moment the link is
 * up; while the service is reading they are appended to dataStream, otherwise they are dropped.
 */
public class SensorConnection {

    private static final String TAG = "SensorConnection";

    public static final String ACTION_CONNECTED = "com.talvara.balance.sensor.SensorConnection.ACTION_CONNECTED";

    /** The Serial Port Profile service UUID. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final byte START_STREAMING = 0x01;
    public static final byte STOP_STREAMING = 0x02;
    public static final int SAMPLE_SIZE = 14;

    private final SensorService service;
    private final BluetoothDevice device;
    private final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

    private BluetoothSocket socket;
    private OutputStream commands;
    /**
     * These flags are written on the reader thread and read from the service's threads, hence
     * volatile.
     */
    private volatile boolean connecting = false;
    private volatile boolean connected = false;
    private volatile boolean closed = false;

    SensorConnection(SensorService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    public String getBluetoothAddress() {
        return device.getAddress();
    }

    public ByteArrayOutputStream getDataStream() {
        return dataStream;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Links the sensor and reads its samples on a thread of its own. */
    void connect() {
        connecting = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                linkAndRead();
            }
        }, "SensorConnection " + getBluetoothAddress());
        // A daemon thread does not keep the VM from exiting while it blocks on a read.
        thread.setDaemon(true);
        thread.start();
    }

    private void linkAndRead() {
        byte[] sample = new byte[SAMPLE_SIZE];
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            // close() may run while connect() blocks; the new socket is then closed and no link is
            // reported.
            if (closed) {
                socket.close();
                return;
            }
            commands = socket.getOutputStream();
            InputStream samples = socket.getInputStream();
            // Set before channelConnected, so the service's isConnected already counts this link.
            connected = true;
            connecting = false;
            service.channelConnected();

            while (!closed) {
                // Blocks until a whole 14-byte sample is in, so dataStream only ever holds whole
                // samples in step.
                readSample(samples, sample);
                // Samples are read even while not reading, so the stream keeps draining; they are
                // then dropped.
                if (service.isReading()) {
                    dataStream.write(sample, 0, SAMPLE_SIZE);
                    service.sampleRecorded();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Link to " + getBluetoothAddress() + ": " + e);
            connected = false;
            connecting = false;
            // An IOException caused by close() shutting the socket is not reported as a failure.
            if (!closed) {
                service.channelFailed(this);
            }
        }
    }

    /**
     * read() may return fewer bytes than asked, so it loops until the sample is full; end of
     * stream throws, which linkAndRead handles as a dropped link.
     */
    private static void readSample(InputStream in, byte[] sample) throws IOException {
        int n = 0;
        while (n < sample.length) {
            int count = in.read(sample, n, sample.length - n);
            if (count < 0) {
                throw new EOFException("Stream ended");
            }
            n += count;
        }
    }

    public void sendStart() {
        send(START_STREAMING);
    }

    public void sendStop() {
        send(STOP_STREAMING);
    }

    private void send(byte command) {
        // Commands before the link is up are dropped without error.
        if (!connected) {
            return;
        }
        try {
            commands.write(command);
            commands.flush();
        } catch (IOException e) {
            Log.e(TAG, "Command to " + getBluetoothAddress() + " failed: " + e);
        }
    }

    void close() {
        // closed is set before the socket is closed, so the reader thread's resulting IOException
        // is taken as a requested close.
        closed = true;
        connected = false;
        connecting = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Closing the link to " + getBluetoothAddress() + ": " + e);
        }
    }
}
