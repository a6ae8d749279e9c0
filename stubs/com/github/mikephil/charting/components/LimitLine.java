/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. A horizontal line across the chart at one value of its axis, with an
 * optional label.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
    private final float mLimit;
    private String mLabel;
    private float mLineWidth = 2f;
    private int mLineColor = Color.rgb(237, 91, 91);

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Kept as given; the library clamps to 0.2–12 dp.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }
}
