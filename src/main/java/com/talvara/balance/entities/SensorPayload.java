package com.talvara.balance.entities;

import com.talvara.balance.definitions.SensorPosition;

/**
 * One reading from a sensor position, with two axes exposed for graphing.
 */
public interface SensorPayload {
    /**
     * Get the position of the sensor being read.
     *
     * @return SensorPosition representing the position of the sensor.
     */
    public SensorPosition getPosition();

    /**
     * Convenience method for getting the reading of the first axis.
     *
     * @return float representing the first axis.
     */
    public float getGraphableX();

    /**
     * Convenience method for getting the reading of the second axis.
     *
     * @return float representing the second axis.
     */
    public float getGraphableY();
}
