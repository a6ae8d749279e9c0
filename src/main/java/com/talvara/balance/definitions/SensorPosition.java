/*
 * Positions a sensor can report; LUMBAR is the only one.
 */
package com.talvara.balance.definitions;

public enum SensorPosition {
    LUMBAR;
}
