/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. The entries of one series with its label, colours, axis and value text.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet {
    /**
     * Values print with one decimal and no thousands grouping, so 1234.5 shows as "1234.5"; the
     * library's default formatter groups thousands and shows "1,234.5".
     */
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("0.0");
    private static final IValueFormatter DEFAULT_FORMATTER =
            (value, entry, dataSetIndex, viewPortHandler) -> DEFAULT_FORMAT.format(value);

    private final List<T> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private float mValueTextSize = 10f;
    private IValueFormatter mValueFormatter;

    public DataSet(List<T> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public T getEntryForXValue(float x) {
        T closest = null;
        for (T e : mEntries) {
            if (closest == null || Math.abs(e.getX() - x) < Math.abs(closest.getX() - x)) closest = e;
        }
        return closest;
    }

    @Override
    public float getXMin() {
        float min = Float.POSITIVE_INFINITY;
        for (T e : mEntries) min = Math.min(min, e.getX());
        return min;
    }

    @Override
    public float getXMax() {
        float max = Float.NEGATIVE_INFINITY;
        for (T e : mEntries) max = Math.max(max, e.getX());
        return max;
    }

    @Override
    public float getYMin() {
        float min = Float.POSITIVE_INFINITY;
        for (T e : mEntries) if (!Float.isNaN(e.getY())) min = Math.min(min, e.getY());
        return min;
    }

    @Override
    public float getYMax() {
        float max = Float.NEGATIVE_INFINITY;
        for (T e : mEntries) if (!Float.isNaN(e.getY())) max = Math.max(max, e.getY());
        return max;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    /** One colour per entry, in order, repeated when there are more entries than colours. */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        // Kept in dp here, so getValueTextSize returns dp; the library converts the size to pixels
        // when it is set.
        mValueTextSize = size;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : DEFAULT_FORMATTER;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        // Null clears a custom formatter here, so the default is used again; the library ignores a
        // null formatter and keeps the current one.
        mValueFormatter = formatter;
    }
}
