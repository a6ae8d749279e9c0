/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. The data sets a chart draws. The list given is kept, not copied, so sets
 * added to or removed from it later are drawn after the chart's notifyDataSetChanged.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet> {
    private final List<T> mDataSets;
    private boolean mHighlightEnabled = true;

    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public int getDataSetCount() {
        return mDataSets == null ? 0 : mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        // Throws out of range; the library returns null.
        return mDataSets.get(index);
    }

    /** Whether tapping a point or highlightValue marks it on the chart. */
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public float getXMin() {
        float min = Float.POSITIVE_INFINITY;
        for (int i = 0; i < getDataSetCount(); i++) min = Math.min(min, getDataSetByIndex(i).getXMin());
        return min;
    }

    public float getXMax() {
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < getDataSetCount(); i++) max = Math.max(max, getDataSetByIndex(i).getXMax());
        return max;
    }

    /** The lowest y of the sets read against the given axis. */
    public float getYMin(YAxis.AxisDependency axis) {
        // No set on this axis gives infinity; the library uses the other axis.
        float min = Float.POSITIVE_INFINITY;
        for (int i = 0; i < getDataSetCount(); i++) {
            if (getDataSetByIndex(i).getAxisDependency() == axis) min = Math.min(min, getDataSetByIndex(i).getYMin());
        }
        return min;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < getDataSetCount(); i++) {
            if (getDataSetByIndex(i).getAxisDependency() == axis) max = Math.max(max, getDataSetByIndex(i).getYMax());
        }
        return max;
    }
}
