/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. A line chart: each set is a line through its points (broken where a value
 * is NaN) in its colour, a circle with a hole on each point, and the value (through the set's
 * value formatter) above it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas c) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            Transformer trans = getTransformer(set.getAxisDependency());
            Path path = new Path();
            boolean penDown = false;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (Float.isNaN(e.getY())) {
                    penDown = false;
                    continue;
                }
                float[] pts = {e.getX(), e.getY() * mPhaseY};
                trans.pointValuesToPixel(pts);
                if (penDown) path.lineTo(pts[0], pts[1]);
                else path.moveTo(pts[0], pts[1]);
                penDown = true;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            c.drawPath(path, mPaint);
        }
    }

    @Override
    protected void drawValues(Canvas c, float low, float high) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            Transformer trans = getTransformer(set.getAxisDependency());
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setStyle(Paint.Style.FILL);
            // Circles and values go on every entry in view, with no cap. MPAndroidChart draws
            // values only while the entries shown stay below its maximum visible count, which is
            // 100 by default.
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (Float.isNaN(e.getY()) || e.getX() < low || e.getX() > high) continue;
                float[] pts = {e.getX(), e.getY() * mPhaseY};
                trans.pointValuesToPixel(pts);
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(pts[0], pts[1], radius, mPaint);
                mPaint.setColor(Color.WHITE);
                c.drawCircle(pts[0], pts[1], Utils.convertDpToPixel(set.getCircleHoleRadius()), mPaint);
                c.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler),
                        pts[0], pts[1] - radius - Utils.convertDpToPixel(4f), mTextPaint);
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
