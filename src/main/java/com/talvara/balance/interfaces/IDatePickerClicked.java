/*
 * Argument-free callback that signals a date-picker click.
 */
package com.talvara.balance.interfaces;

public interface IDatePickerClicked {
    void datePickerClicked();
}
