/*
 * Stand-in for the Balloon tooltip library (com.skydoves.balloon), which no registry serves: only
 * the members the app calls. A balloon is a popup window: a rounded body in the background colour
 * holding the text, with an arrow on the side its orientation names. showAlignLeft shows it left
 * of the anchor view, centred on it, with the arrow pointing at the anchor; dismissWithDelay takes
 * it away after the given time.
 */
package com.skydoves.balloon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Balloon {
    private final PopupWindow mPopup;
    private final int mWidth;
    private final int mHeight;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Balloon(Builder b) {
        float density = b.mContext.getResources().getDisplayMetrics().density;
        mWidth = (int) (b.mContext.getResources().getDisplayMetrics().widthPixels * b.mWidthRatio);
        mHeight = (int) (b.mHeight * density);
        BalloonView view = new BalloonView(b.mContext, b, density);
        view.setAlpha(b.mAlpha);
        mPopup = new PopupWindow(view, mWidth, mHeight);
        mPopup.setFocusable(b.mFocusable);
        if (b.mAnimation == BalloonAnimation.FADE) mPopup.setAnimationStyle(android.R.style.Animation_Toast);
    }

    /** Shows the balloon left of the anchor once the anchor is laid out in its window. */
    public void showAlignLeft(final View anchor) {
        anchor.post(() -> {
            if (anchor.isAttachedToWindow()) {
                mPopup.showAsDropDown(anchor, -mWidth, -(anchor.getHeight() + mHeight) / 2);
            }
        });
    }

    public void dismiss() {
        if (mPopup.isShowing()) mPopup.dismiss();
    }

    public void dismissWithDelay(long delay) {
        mHandler.postDelayed(this::dismiss, delay);
    }

    /** The balloon's body, arrow and text. */
    private static class BalloonView extends TextView {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mArrow = new Path();
        private final ArrowOrientation mOrientation;
        private final float mArrowSize;
        private final float mArrowPosition;
        private final float mCornerRadius;

        BalloonView(Context context, Builder b, float density) {
            super(context);
            mOrientation = b.mArrowOrientation;
            mArrowSize = b.mArrowSize * density;
            mArrowPosition = b.mArrowPosition;
            mCornerRadius = b.mCornerRadius * density;
            mPaint.setColor(b.mBackgroundColor);
            int pad = (int) (8 * density);
            int arrowRoom = mOrientation == ArrowOrientation.RIGHT ? (int) mArrowSize : 0;
            setPadding(pad, 0, pad + arrowRoom, 0);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            setTextColor(b.mTextColor);
            setText(b.mText);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float right = getWidth() - (mOrientation == ArrowOrientation.RIGHT ? mArrowSize : 0f);
            canvas.drawRoundRect(0f, 0f, right, getHeight(), mCornerRadius, mCornerRadius, mPaint);
            if (mOrientation == ArrowOrientation.RIGHT) {
                float y = getHeight() * mArrowPosition;
                mArrow.reset();
                mArrow.moveTo(right, y - mArrowSize);
                mArrow.lineTo(getWidth(), y);
                mArrow.lineTo(right, y + mArrowSize);
                mArrow.close();
                canvas.drawPath(mArrow, mPaint);
            }
            super.onDraw(canvas);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mArrowSize = 12;
        private float mWidthRatio = 0.5f;
        private int mHeight = 40;
        private float mArrowPosition = 0.5f;
        /**
         * Null unless set, so no arrow is drawn, unlike the library, whose default is BOTTOM.
         */
        private ArrowOrientation mArrowOrientation;
        private float mCornerRadius = 5f;
        private float mAlpha = 1f;
        private CharSequence mText = "";
        private int mTextColor;
        private int mBackgroundColor;
        /**
         * Null unless set, so no animation style is set, unlike the library, whose default is
         * FADE.
         */
        private BalloonAnimation mAnimation;
        private boolean mFocusable = true;

        public Builder(Context context) {
            mContext = context;
            Resources.Theme theme = context.getTheme();
            mTextColor = context.getResources().getColor(android.R.color.white, theme);
            mBackgroundColor = context.getResources().getColor(android.R.color.black, theme);
        }

        /** In dp. */
        public Builder setArrowSize(int size) {
            mArrowSize = size;
            return this;
        }

        /** The balloon's width as a share of the screen's. */
        public Builder setWidthRatio(float ratio) {
            mWidthRatio = ratio;
            return this;
        }

        /** In dp. */
        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        /** Where along its side the arrow sits, as a share of that side (0.5 is the middle). */
        public Builder setArrowPosition(float position) {
            mArrowPosition = position;
            return this;
        }

        public Builder setArrowOrientation(ArrowOrientation orientation) {
            mArrowOrientation = orientation;
            return this;
        }

        /** In dp. */
        public Builder setCornerRadius(float radius) {
            mCornerRadius = radius;
            return this;
        }

        public Builder setAlpha(float alpha) {
            mAlpha = alpha;
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setTextColorResource(int colorRes) {
            mTextColor = mContext.getResources().getColor(colorRes, mContext.getTheme());
            return this;
        }

        public Builder setBackgroundColorResource(int colorRes) {
            mBackgroundColor = mContext.getResources().getColor(colorRes, mContext.getTheme());
            return this;
        }

        public Builder setBalloonAnimation(BalloonAnimation animation) {
            mAnimation = animation;
            return this;
        }

        /** Whether the balloon takes the focus (and so the touches) while it shows. */
        public Builder setFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public Balloon build() {
            return new Balloon(this);
        }
    }
}
