/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. Turns touches on a chart into its gestures: a drag moves the view along x
 * (when dragging is on) and a fling lets it glide on; a tap highlights the nearest point and
 * clicks the chart. The chart's OnChartGestureListener hears each of them.
 */
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.Chart;

public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener {
    public enum ChartGesture { NONE, DRAG, FLING, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS }

    private final Chart<?> mChart;
    private final GestureDetector mDetector;
    private ChartGesture mLastGesture = ChartGesture.NONE;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
        mDetector = new GestureDetector(chart.getContext(), this);
    }

    public boolean onTouch(MotionEvent event) {
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mChart.stopDeceleration();
            mLastGesture = ChartGesture.NONE;
            if (listener != null) listener.onChartGestureStart(event, mLastGesture);
        }
        // Only one-finger gestures are handled, so there is no pinch zoom and onChartScale is
        // never called, unlike the library's bar and line chart listener.
        mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mChart.isDragEnabled()) return false;
        mLastGesture = ChartGesture.DRAG;
        mChart.getParent().requestDisallowInterceptTouchEvent(true);
        mChart.translateByPixels(-distanceX, -distanceY, e2);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!mChart.isDragEnabled()) return false;
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) listener.onChartFling(e1, e2, velocityX, velocityY);
        mChart.startDeceleration(velocityX);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) listener.onChartSingleTapped(e);
        mChart.highlightTouch(e.getX(), e.getY());
        mChart.performClick();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap only notifies the listener; the library's bar and line chart listener also
        // zooms in when double-tap zoom is on.
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) listener.onChartDoubleTapped(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) listener.onChartLongPressed(e);
    }
}
