/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. Draws the x axis line and its labels, one per whole value in view when
 * granularity is on (else five steps across the view), each turned by the axis' label rotation
 * angle. Subclasses may draw a label their own way by overriding drawLabel.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getAxisLineWidth()));
        // Always along the content bottom; MPAndroidChart draws it where the axis position puts
        // it.
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /** The x values that get a label or grid line, from low to high (the values in view). */
    public float[] getLabelValues(float low, float high) {
        // A step of 1 or a fifth of the view; MPAndroidChart derives it from label count and
        // granularity.
        float step = mXAxis.isGranularityEnabled() ? 1f : Math.max((high - low) / 5f, Float.MIN_NORMAL);
        float first = (float) Math.ceil(low / step) * step;
        int count = Math.max(0, (int) Math.floor((high - first) / step + 1e-4f) + 1);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = first + i * step;
        return values;
    }

    public void renderAxisLabels(Canvas c, float low, float high) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float angle = mXAxis.getLabelRotationAngle();
        MPPointF anchor = angle == 0f ? new MPPointF(0.5f, 0f) : new MPPointF(angle < 0f ? 1f : 0f, 0.5f);
        float y = mViewPortHandler.contentBottom() + Utils.convertDpToPixel(4f);
        for (float value : getLabelValues(low, high)) {
            float[] pts = {value, 0f};
            mTrans.pointValuesToPixel(pts);
            drawLabel(c, mXAxis.getValueFormatter().getFormattedValue(value, mXAxis), pts[0], y, anchor, angle);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
