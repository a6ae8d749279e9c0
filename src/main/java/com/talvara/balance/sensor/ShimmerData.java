package com.talvara.balance.sensor;

import com.talvara.balance.entities.SensorData;

import java.io.File;
import java.util.ArrayList;

/**
 * Helpers for the raw samples of the external sensors (see SensorConnection for the sample
 * layout).
 */
public class ShimmerData {

    /**
     * Joins a high and a low byte into a signed 16-bit value, e.g. 0xFF, 0xFE gives -2.
     */
    public static short twoBytesToShort(byte high, byte low) {
        // Masking with 0xFF stops a negative low byte from sign-extending over the high byte, e.g.
        // 0xFE would otherwise set all upper bits.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    /**
     * Writes one sample line per line of the file; returns false when the file cannot be written.
     */
    public static boolean writeShimmerDataToFile(ArrayList<String> shimmerData, File file) {
        return SensorData.writeSensorDataToFile(shimmerData, file);
    }
}
