/*
 * Three states for a server response: initial, success and failure.
 */
package com.talvara.balance.definitions;

public enum KinesisServerResponseEnum {
    INITIAL, SUCCESS, FAILURE
}
