/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. A data set drawn as a line with a circle on each point.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {
    float getLineWidth();

    int getCircleColor();

    float getCircleRadius();

    float getCircleHoleRadius();
}
