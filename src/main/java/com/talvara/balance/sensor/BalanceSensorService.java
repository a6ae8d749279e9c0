package com.talvara.balance.sensor;

/**
 * Broadcast actions the algorithm sends about a scored test. They are SensorService's own action
 * strings, so the receivers the test screens register for SensorService's actions also get these.
 */
public class BalanceSensorService {
    public static final String FRE_RESULT_IS_NAN = SensorService.FRE_RESULT_IS_NAN;
    /**
     * Same string as SHIMMER_DATA_ERROR, so one receiver gets both names.
     */
    public static final String SENSOR_DATA_ERROR = SensorService.SHIMMER_DATA_ERROR;
}
