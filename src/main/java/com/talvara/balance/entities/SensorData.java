/*
 * Holds motion samples as parallel lists, one for each accelerometer and gyroscope axis plus a
 * timestamp list per sensor. getSensorData copies two in-memory sample lists pairwise.
 * getSensorData(byte[]) and getShimmerData parse comma-separated rows from a byte array, and
 * getShimmerData also reads a timestamp column that both sensors then share. writeSensorDataToFile
 * writes a list of strings to a file and reports success as a boolean.
 */
package com.talvara.balance.entities;

import android.util.Log;

import com.talvara.balance.fragments.BalanceTestFragment;
import com.talvara.balance.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SensorData {

    /**
     * Each list starts with room for 6000 entries, which only avoids resizing; a list still grows
     * past that. For complete input rows, entry i of every list belongs to the same sample.
     */
    public ArrayList<Double> accelX = new ArrayList<>(6000);
    public ArrayList<Double> accelY = new ArrayList<>(6000);
    public ArrayList<Double> accelZ = new ArrayList<>(6000);
    public ArrayList<Long> accelTimestamp = new ArrayList<>(6000);
    public ArrayList<Double> gyroX = new ArrayList<>(6000);
    public ArrayList<Double> gyroY = new ArrayList<>(6000);
    public ArrayList<Double> gyroZ = new ArrayList<>(6000);
    public ArrayList<Long> gyroTimestamp = new ArrayList<>(6000);

    /**
     * Copies element i of each input into row i, widening each reading to double. The loop runs
     * over s1 only, so s2 needs at least as many entries, and any extra gyroscope samples are
     * dropped.
     */
    public static SensorData getSensorData(ArrayList<BalanceTestFragment.SensorDataAccel> s1,
                                           ArrayList<BalanceTestFragment.SensorDataGyro> s2) {
        SensorData sensorData = new SensorData();
        for (int i = 0; i < s1.size(); i++) {
            sensorData.accelX.add((double) s1.get(i).getAccelX());
            sensorData.accelY.add((double) s1.get(i).getAccelY());
            sensorData.accelZ.add((double) s1.get(i).getAccelZ());
            sensorData.accelTimestamp.add(s1.get(i).getTimeStamp());
            sensorData.gyroX.add((double) s2.get(i).getGyroX());
            sensorData.gyroY.add((double) s2.get(i).getGyroY());
            sensorData.gyroZ.add((double) s2.get(i).getGyroZ());
            sensorData.gyroTimestamp.add(s2.get(i).getTimeStamp());
        }
        return sensorData;
    }

    public static SensorData getSensorData(byte[] sensorDataBinary) {
        SensorData sensorData = new SensorData();
        ArrayList<String> deviceData = new ArrayList<String>();
        // The utility fills deviceData with strings from the bytes, and each non-empty string is
        // read as one comma-separated row.
        Utils.putByteArrayIntoArrayList(sensorDataBinary, deviceData);
        String line;
        for (int i = 0; i < deviceData.size(); i++) {
            line = deviceData.get(i);
            if (line.length() != 0) { // only add if there is string on line
                StringTokenizer strTok = new StringTokenizer(line, ",");
                // Token position picks the target list: 0 to 2 go to accelerometer x, y, z and 3
                // to 5 to gyroscope x, y, z. For example, "0.1,0.2,9.8,1,2,3,99" fills all six
                // lists and skips 99. Both timestamp lists stay empty in this format, and a row
                // with fewer than six tokens leaves the lists with unequal lengths.
                short index = 0;
                while (strTok.hasMoreTokens()) {
                    switch (index) {
                        case 0:
                            // A non-numeric token makes Double.parseDouble throw
                            // NumberFormatException, which escapes the method.
                            sensorData.accelX.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 1:
                            sensorData.accelY.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 2:
                            sensorData.accelZ.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 3:
                            sensorData.gyroX.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 4:
                            sensorData.gyroY.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 5:
                            sensorData.gyroZ.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        default: // skip any further columns
                            // nextToken still has to be called here; otherwise hasMoreTokens stays
                            // true and the loop never ends.
                            strTok.nextToken();
                            break;
                    }
                    index++;
                }
            }
        }
        return sensorData;
    }

    /**
     * Parses like getSensorData(byte[]), except column 6 is a timestamp read with Long.parseLong.
     * "0.1,0.2,9.8,1,2,3,1500" stores 1500 as the timestamp, while "12.5" in that column throws
     * NumberFormatException.
     */
    public static SensorData getShimmerData(byte[] sensorDataBinary) {
        SensorData sensorData = new SensorData();

        ArrayList<String> deviceData = new ArrayList<String>();
        Utils.putByteArrayIntoArrayList(sensorDataBinary, deviceData);
        String line;
        for (int i = 0; i < deviceData.size(); i++) {
            line = deviceData.get(i);
            if (line.length() != 0) { // only add if there is string on line
                StringTokenizer strTok = new StringTokenizer(line, ",");
                short index = 0;
                while (strTok.hasMoreTokens()) {
                    switch (index) {
                        case 0:
                            sensorData.accelX.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 1:
                            sensorData.accelY.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 2:
                            sensorData.accelZ.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 3:
                            sensorData.gyroX.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 4:
                            sensorData.gyroY.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 5:
                            sensorData.gyroZ.add(Double.parseDouble(strTok.nextToken()));
                            break;
                        case 6:
                            sensorData.accelTimestamp.add(Long.parseLong(strTok.nextToken()));
                            break;
                        default: // skip any further columns
                            strTok.nextToken();
                            break;
                    }
                    index++;
                }
            } // endif
        } // endfor
        // accelerometer and gyroscope share the same timestamps
        sensorData.gyroTimestamp = sensorData.accelTimestamp;

        return sensorData;
    }

    /**
     * Writes each string followed by a newline and replaces any existing file content, because
     * FileOutputStream is opened without append. Returns true only after flush and close succeed;
     * a null file or an IOException logs a warning and returns false.
     */
    public static boolean writeSensorDataToFile(ArrayList<String> sensorData, File file) {
        try {
            if (file != null) {
                OutputStream outputStream = new FileOutputStream(file);
                for (int i = 0; i < sensorData.size(); i++) {
                    outputStream.write((sensorData.get(i) + "\n").getBytes());
                }
                outputStream.flush();
                outputStream.close();
                Log.w("writeSensorDataToFile", file.getName() + " successfully written.");
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.w("writeSensorDataToFile", "Could not write " + (file != null ? file.getName() : "null") + ".");
        return false;
    }


}
