/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. The common part of the bar and line charts: it keeps the data, axes,
 * legend and description, draws them on its Canvas (grid and limit lines, the data, the highlight,
 * the axes with their labels), shows the no-data text while it has no data, and holds the view:
 * the window of x values in view (at most the visible x range wide), moved by a drag, a fling,
 * moveViewToX or centerViewToAnimated. The whole y range is always in view.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);
    private static final int GRID_COLOR = Color.LTGRAY;

    protected T mData;
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTransformer);
    private final ChartTouchListener mTouchListener;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private String mNoDataText = "No chart data available.";
    private float mExtraLeftOffset;
    private float mExtraTopOffset;
    private float mExtraRightOffset;
    private float mExtraBottomOffset;
    private boolean mDragEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    /** The left edge of the view in x values as last asked for; reading it keeps it in the axis range. */
    private float mViewLowX = -Float.MAX_VALUE;
    protected float mPhaseY = 1f;
    private Highlight mHighlight;
    private float mDecelerationVelocity;
    private long mDecelerationLastTime;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mDecelerationStep = new Runnable() {
        @Override
        public void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();
            mDecelerationVelocity *= mDragDecelerationFrictionCoef;
            translateByPixels(mDecelerationVelocity * (now - mDecelerationLastTime) / 1000f, 0f, null);
            mDecelerationLastTime = now;
            if (Math.abs(mDecelerationVelocity) >= 1f) postOnAnimation(this);
        }
    };

    public Chart(Context context) {
        super(context);
        mTouchListener = new ChartTouchListener(this);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchListener = new ChartTouchListener(this);
    }

    public T getData() {
        return mData;
    }

    /** Takes new data and clears the highlight; it is drawn on the next redraw. */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    /** Takes in changes to the data (sets added or removed, entries changed) before a redraw. */
    public void notifyDataSetChanged() {
        calcMinMax();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftTransformer : mRightTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /** Extra room (dp) around the content area. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = left;
        mExtraTopOffset = top;
        mExtraRightOffset = right;
        mExtraBottomOffset = bottom;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    /** The chart offers no pinch zoom, so zooming stays off whatever is asked here. */
    public void setScaleXEnabled(boolean enabled) {
    }

    /**
     * Like setScaleXEnabled, this ignores its argument. In MPAndroidChart, these two setters
     * switch scaling along each axis on or off, and scaling is on by default.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** The share of its speed a fling keeps from one frame to the next (0 stops it at once). */
    public float getDragDecelerationFrictionCoef() {
        return mDragDecelerationFrictionCoef;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // The value is stored as given. MPAndroidChart clamps it, raising values below 0 to 0 and
        // turning 1 or more into 0.999.
        mDragDecelerationFrictionCoef = coef;
    }

    /** At most this many x values are in view at once; drag to see the rest. */
    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMaximum = range;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return mSelectionListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Grows the data from the x axis up to its values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getLowestVisibleX() {
        calcMinMax();
        return clampLowX(mViewLowX);
    }

    public float getHighestVisibleX() {
        return getLowestVisibleX() + getVisibleXRange();
    }

    /** Puts the left edge of the view at xValue (as far as the axis range lets it). */
    public void moveViewToX(float xValue) {
        float before = getLowestVisibleX();
        mViewLowX = xValue;
        invalidate();
        // MPAndroidChart tells the gesture listener of a translation only during a touch drag.
        // This stub also tells it after a programmatic move, in pixels signed as a drag would be.
        if (mGestureListener != null) {
            prepare();
            float perPixel = mLeftTransformer.getXValuesPerPixel();
            mGestureListener.onChartTranslate(null, perPixel > 0f ? (before - getLowestVisibleX()) / perPixel : 0f, 0f);
        }
    }

    /** Slides the view so that xValue is in its middle; y needs no move, its whole range is in view. */
    public void centerViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(getLowestVisibleX(), clampLowX(xValue - getVisibleXRange() / 2f));
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            mViewLowX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Moves the view by a drag of dXpx pixels (to the right shows lower x values). */
    public void translateByPixels(float dXpx, float dYpx, MotionEvent event) {
        prepare();
        mViewLowX = getLowestVisibleX() - dXpx * mLeftTransformer.getXValuesPerPixel();
        invalidate();
        if (mGestureListener != null) mGestureListener.onChartTranslate(event, dXpx, dYpx);
    }

    /** Lets the view glide on after a fling, slowing by the friction coefficient each frame. */
    public void startDeceleration(float velocityX) {
        mDecelerationVelocity = velocityX;
        mDecelerationLastTime = AnimationUtils.currentAnimationTimeMillis();
        postOnAnimation(mDecelerationStep);
    }

    public void stopDeceleration() {
        mDecelerationVelocity = 0f;
        removeCallbacks(mDecelerationStep);
    }

    /**
     * Highlights the entry of the given data set closest to x and tells the value-selected
     * listener; with no such entry the highlight is cleared and the listener told so.
     */
    public void highlightValue(float x, int dataSetIndex) {
        IDataSet set = mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSetCount()
                ? null : mData.getDataSetByIndex(dataSetIndex);
        Entry entry = set == null ? null : set.getEntryForXValue(x);
        highlight(entry == null ? null : new Highlight(entry.getX(), entry.getY(), dataSetIndex), entry);
    }

    /** The highlighted point, or null when nothing is highlighted. */
    public Highlight[] getHighlighted() {
        return mHighlight == null ? null : new Highlight[]{mHighlight};
    }

    /** Highlights the point nearest to a tap at (px, py), if the data allows highlighting. */
    public void highlightTouch(float px, float py) {
        if (mData == null || !mData.isHighlightEnabled()) return;
        prepare();
        Entry best = null;
        int bestSet = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet set = mData.getDataSetByIndex(i);
            Transformer trans = getTransformer(set.getAxisDependency());
            Entry e = set.getEntryForXValue(trans.getXValueForPixel(px));
            if (e == null || Float.isNaN(e.getY())) continue;
            float[] pts = {e.getX(), e.getY()};
            trans.pointValuesToPixel(pts);
            double distance = Math.hypot(pts[0] - px, pts[1] - py);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = e;
                bestSet = i;
            }
        }
        highlight(best == null ? null : new Highlight(best.getX(), best.getY(), bestSet), best);
    }

    private void highlight(Highlight h, Entry e) {
        mHighlight = h;
        invalidate();
        if (mSelectionListener == null) return;
        if (h == null) mSelectionListener.onNothingSelected();
        else mSelectionListener.onValueSelected(e, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mData != null ? mTouchListener.onTouch(event) : super.onTouchEvent(event);
    }

    /** Room left and right of the outermost entries, in x values. */
    protected float getXPadding() {
        return 0f;
    }

    /** Draws the data sets; the canvas is clipped to the content area's columns. */
    protected abstract void drawData(Canvas c);

    /** Draws the marks and values of the entries in view, which may reach past the content area. */
    protected abstract void drawValues(Canvas c, float low, float high);

    private void calcMinMax() {
        boolean hasX = mData != null && mData.getXMin() <= mData.getXMax();
        mXAxis.calculate(hasX ? mData.getXMin() - getXPadding() : 0f, hasX ? mData.getXMax() + getXPadding() : 1f);
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            float min = mData == null ? Float.NaN : mData.getYMin(axis.getAxisDependency());
            float max = mData == null ? Float.NaN : mData.getYMax(axis.getAxisDependency());
            if (!(min <= max)) {
                min = 0f;
                max = 1f;
            } else if (min == max) {
                min -= 1f;
                max += 1f;
            }
            axis.calculate(min, max);
        }
    }

    private float getVisibleXRange() {
        return Math.min(mVisibleXRangeMaximum, mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
    }

    private float clampLowX(float x) {
        return Math.max(mXAxis.getAxisMinimum(), Math.min(x, mXAxis.getAxisMaximum() - getVisibleXRange()));
    }

    /** Works out the axis ranges, the content area and the value-to-pixel mapping of both axes. */
    private void prepare() {
        calcMinMax();
        float pad = Utils.convertDpToPixel(4f);
        float left = Utils.convertDpToPixel(mExtraLeftOffset) + pad + yLabelWidth(mAxisLeft);
        float right = Utils.convertDpToPixel(mExtraRightOffset) + pad + yLabelWidth(mAxisRight);
        float top = Utils.convertDpToPixel(mExtraTopOffset) + pad
                + Utils.convertDpToPixel(Math.max(mAxisLeft.getTextSize(), mAxisRight.getTextSize())) / 2f;
        float bottom = Utils.convertDpToPixel(mExtraBottomOffset) + pad + xLabelHeight() + legendHeight();
        mViewPortHandler.setContent(getWidth(), getHeight(), left, top, right, bottom);
        float low = clampLowX(mViewLowX);
        float span = getVisibleXRange();
        mLeftTransformer.setRanges(low, span, mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        mRightTransformer.setRanges(low, span, mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum());
    }

    private float[] yLabelValues(YAxis axis) {
        // The labels split the axis range into five equal steps whatever its values.
        // MPAndroidChart instead picks rounded label intervals from its label count.
        int count = axis.isDrawTopYLabelEntryEnabled() ? 6 : 5;
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = axis.getAxisMinimum() + i * (axis.getAxisMaximum() - axis.getAxisMinimum()) / 5f;
        }
        return values;
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        float width = 0f;
        for (float v : yLabelValues(axis)) {
            width = Math.max(width, mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        }
        return width + Utils.convertDpToPixel(8f);
    }

    /** The height the x labels take below the content area, turned as they are drawn. */
    private float xLabelHeight() {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return 0f;
        mTextPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        float lineHeight = mTextPaint.getFontSpacing();
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        float low = clampLowX(mViewLowX);
        float height = lineHeight;
        for (float v : mXAxisRenderer.getLabelValues(low, low + getVisibleXRange())) {
            String[] lines = mXAxis.getValueFormatter().getFormattedValue(v, mXAxis).split("\n");
            float width = 0f;
            for (String line : lines) width = Math.max(width, mTextPaint.measureText(line));
            float textHeight = lineHeight * lines.length;
            height = Math.max(height, (float) (Math.abs(width * Math.sin(angle)) + Math.abs(textHeight * Math.cos(angle))));
        }
        return height + lineHeight + Utils.convertDpToPixel(4f);
    }

    private float legendHeight() {
        return mLegend.isEnabled() ? Utils.convertDpToPixel(mLegend.getTextSize()) * 1.5f : 0f;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        if (mData == null) {
            mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
            // The no-data text is dark grey here. MPAndroidChart's default colour for this text is
            // orange.
            mTextPaint.setColor(Color.DKGRAY);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        prepare();
        float low = clampLowX(mViewLowX);
        float high = low + getVisibleXRange();
        int save = c.save();
        c.clipRect(mViewPortHandler.contentLeft(), 0f, mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
        drawGridLines(c, low, high);
        drawLimitLines(c, true);
        drawData(c);
        drawHighlight(c);
        drawLimitLines(c, false);
        c.restoreToCount(save);
        drawValues(c, low, high);
        mXAxisRenderer.renderAxisLine(c);
        drawYAxis(c, mAxisLeft);
        drawYAxis(c, mAxisRight);
        mXAxisRenderer.renderAxisLabels(c, low, high);
        drawLegend(c);
        drawDescription(c);
    }

    private void drawGridLines(Canvas c, float low, float high) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(GRID_COLOR);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : mXAxisRenderer.getLabelValues(low, high)) {
                float[] pts = {v, 0f};
                mLeftTransformer.pointValuesToPixel(pts);
                c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) continue;
            for (float v : yLabelValues(axis)) {
                float[] pts = {0f, v};
                getTransformer(axis.getAxisDependency()).pointValuesToPixel(pts);
                c.drawLine(mViewPortHandler.contentLeft(), pts[1], mViewPortHandler.contentRight(), pts[1], mPaint);
            }
        }
    }

    private void drawLimitLines(Canvas c, boolean behindData) {
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isDrawLimitLinesBehindDataEnabled() != behindData) continue;
            for (LimitLine line : axis.getLimitLines()) {
                if (!line.isEnabled()) continue;
                float[] pts = {0f, line.getLimit()};
                getTransformer(axis.getAxisDependency()).pointValuesToPixel(pts);
                float width = Utils.convertDpToPixel(line.getLineWidth());
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(line.getLineColor());
                mPaint.setStrokeWidth(width);
                c.drawLine(mViewPortHandler.contentLeft(), pts[1], mViewPortHandler.contentRight(), pts[1], mPaint);
                String label = line.getLabel();
                if (label != null && !label.isEmpty()) {
                    mTextPaint.setTextSize(Utils.convertDpToPixel(line.getTextSize()));
                    mTextPaint.setColor(line.getTextColor());
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    c.drawText(label, mViewPortHandler.contentRight() - Utils.convertDpToPixel(4f),
                            pts[1] - width / 2f - Utils.convertDpToPixel(2f), mTextPaint);
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                }
            }
        }
    }

    /**
     * Both chart types get crossing lines here. MPAndroidChart's bar chart instead repaints the
     * highlighted bar in the highlight colour.
     */
    private void drawHighlight(Canvas c) {
        if (mHighlight == null || !mData.isHighlightEnabled() || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) return;
        float[] pts = {mHighlight.getX(), mHighlight.getY()};
        getTransformer(mData.getDataSetByIndex(mHighlight.getDataSetIndex()).getAxisDependency()).pointValuesToPixel(pts);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(HIGHLIGHT_COLOR);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(2f));
        c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mPaint);
        if (!Float.isNaN(pts[1])) {
            c.drawLine(mViewPortHandler.contentLeft(), pts[1], mViewPortHandler.contentRight(), pts[1], mPaint);
        }
    }

    private void drawYAxis(Canvas c, YAxis axis) {
        if (!axis.isEnabled()) return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
        }
        if (!axis.isDrawLabelsEnabled()) return;
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float pad = Utils.convertDpToPixel(4f) * (left ? -1 : 1);
        for (float v : yLabelValues(axis)) {
            float[] pts = {0f, v};
            getTransformer(axis.getAxisDependency()).pointValuesToPixel(pts);
            c.drawText(axis.getValueFormatter().getFormattedValue(v, axis), x + pad, pts[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLegend(Canvas c) {
        if (!mLegend.isEnabled()) return;
        float size = Utils.convertDpToPixel(mLegend.getTextSize());
        mTextPaint.setTextSize(size);
        mTextPaint.setColor(mLegend.getTextColor());
        float x = mViewPortHandler.contentLeft();
        float y = getHeight() - size / 2f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet set = mData.getDataSetByIndex(i);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            c.drawRect(x, y - size, x + size, y, mPaint);
            x += size * 1.5f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            c.drawText(label, x, y, mTextPaint);
            x += mTextPaint.measureText(label) + size;
        }
    }

    private void drawDescription(Canvas c) {
        if (!mDescription.isEnabled() || mDescription.getText() == null || mDescription.getText().isEmpty()) return;
        mTextPaint.setTextSize(Utils.convertDpToPixel(mDescription.getTextSize()));
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(mDescription.getText(), mViewPortHandler.contentRight(), getHeight() - Utils.convertDpToPixel(4f), mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }
}
