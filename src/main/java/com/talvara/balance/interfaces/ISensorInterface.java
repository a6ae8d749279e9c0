package com.talvara.balance.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * Bluetooth sensors that are paired and chosen, plus whether on-device motion sensors are present.
 */
public interface ISensorInterface {
    ArrayList<BluetoothDevice> getPairedSensors();
    void setPairedSensors(ArrayList<BluetoothDevice> pairedSensors);
    ArrayList<BluetoothDevice> getChosenSensors();
    void setChosenSensors(ArrayList<BluetoothDevice> chosenSensors);
    boolean isExternalSensorChosen();
    void setExternalSensorChosen(boolean externalSensorChosen);
    /**
     * These check the phone's own sensors, separate from the Bluetooth device lists above.
     */
    boolean isAccelerometerAvailable();
    boolean isGyroscopeAvailable();
}
