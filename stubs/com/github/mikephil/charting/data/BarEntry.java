/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. One bar. A bar built from stacked values is as high as their sum; one
 * built from no values (null) has no height, its y is NaN.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
    }

    private static float sum(float[] vals) {
        // Null gives NaN here; the library gives 0.
        if (vals == null) return Float.NaN;
        float sum = 0f;
        for (float v : vals) sum += v;
        return sum;
    }
}
