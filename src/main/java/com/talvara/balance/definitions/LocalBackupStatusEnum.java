/*
 * Outcomes of a local backup, each with a fixed integer code from getValue; for example, FAILURE
 * is 2.
 */
package com.talvara.balance.definitions;

public enum LocalBackupStatusEnum {
    INITIAL(0), SUCCESS(1), FAILURE(2), DATABASENOTFOUND(3), EXTERNALFOLDERPROBLEM(4);

    private final int value;

    LocalBackupStatusEnum(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
