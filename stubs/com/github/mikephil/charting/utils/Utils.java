/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. Unit conversion and the drawing of one axis label.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // System density always; MPAndroidChart returns dp unchanged before Utils.init.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws text at (x, y), turned by angleDegrees about that point, placed so that the anchor's
     * share of its width and height lies left of and above the point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = fm.descent - fm.ascent;
        c.save();
        c.translate(x, y);
        c.rotate(angleDegrees);
        c.drawText(text, -anchor.x * width, -anchor.y * height - fm.ascent, paint);
        c.restore();
    }
}
