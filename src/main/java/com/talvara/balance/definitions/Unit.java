/*
 * Unit systems: one metric value and three imperial ones.
 */
package com.talvara.balance.definitions;

public enum Unit {
    METRIC, IMPERIAL, IMPERIALUS, IMPERIALUK;
}
