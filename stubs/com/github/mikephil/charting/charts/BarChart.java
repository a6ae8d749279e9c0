/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. A bar chart: each entry is a bar from 0 up to its y in its colour, with
 * its value (through the set's value formatter) above it; an entry without a value (NaN) gets no
 * bar, only its value text on the x axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public class BarChart extends Chart<BarData> {
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With this on, the x axis takes in the whole width of the outermost bars. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    @Override
    protected float getXPadding() {
        return mFitBars && mData != null ? mData.getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (Float.isNaN(e.getY())) continue;
                float[] pts = {e.getX() - half, e.getY() * mPhaseY, e.getX() + half, 0f};
                trans.pointValuesToPixel(pts);
                mPaint.setColor(set.getColor(j));
                c.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), mPaint);
            }
        }
    }

    @Override
    protected void drawValues(Canvas c, float low, float high) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            Transformer trans = getTransformer(set.getAxisDependency());
            mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            // Values are always black here. MPAndroidChart takes the colour from the data set's
            // value text colour.
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() < low || e.getX() > high) continue;
                // A negative value's text sits above the zero line here. MPAndroidChart puts it
                // below the bar.
                float[] pts = {e.getX(), Float.isNaN(e.getY()) ? 0f : Math.max(e.getY() * mPhaseY, 0f)};
                trans.pointValuesToPixel(pts);
                c.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler),
                        pts[0], pts[1] - Utils.convertDpToPixel(4f), mTextPaint);
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
