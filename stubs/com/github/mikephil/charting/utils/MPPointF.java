/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. A point; as a label anchor, the share of the label's width and height
 * that sits left of and above the drawing position.
 */
package com.github.mikephil.charting.utils;

/**
 * No getInstance pool here, unlike MPAndroidChart.
 */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
