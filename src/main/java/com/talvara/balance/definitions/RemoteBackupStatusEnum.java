/*
 * Outcomes of a remote backup with integer codes from getValue; NO_ASSESSMENTS_TO_POST is 3.
 */
package com.talvara.balance.definitions;

public enum RemoteBackupStatusEnum {
    INITIAL(0), SUCCESS(1), FAILURE(2), NO_ASSESSMENTS_TO_POST(3);

    private final int value;

    RemoteBackupStatusEnum(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
