/*
 * Holds one cell value that is either text or a number. Each constructor fills one field and
 * leaves the other null, and ints are widened to double.
 */
package com.talvara.balance.utils;

public class UniCell {
    private final String fieldString;
    private final Double fieldDouble;

    public UniCell(String str) {
        this.fieldString = str;
        this.fieldDouble = null;
    }
    public UniCell(int val) {
        this.fieldDouble = (double) val;
        this.fieldString = null;
    }
    public UniCell(double val) {
        this.fieldDouble = val;
        this.fieldString = null;
    }

    public String getFieldString() {
        return fieldString;
    }

    /**
     * Returns null for a text cell.
     */
    public Double getValue() {
        return fieldDouble;
    }
}
