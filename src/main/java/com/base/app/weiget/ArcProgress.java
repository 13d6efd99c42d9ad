/*
 * Draws a 270-degree ring gauge that is open at the bottom, starting at 135 degrees, since canvas
 * angles run clockwise from three o'clock. Each setter stores its value and invalidates, and
 * onDraw recomputes every size from the current width and height.
 */
package com.base.app.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring gauge: an arc track, the part of it that progress / max fills, the progress value in the
 * middle and the bottom text under it.
 */
public class ArcProgress extends View {
    private static final float START_ANGLE = 135;
    private static final float ARC_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private float mProgress;
    private String mBottomText = "";
    private float mBottomTextSize = 30;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        mBottomText = bottomText;
        invalidate();
    }

    public void setBottomTextSize(float bottomTextSize) {
        mBottomTextSize = bottomTextSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke and text size scale with the width: on a 300 px wide view the stroke is 20 px and
        // the number is 50 px high. The oval is inset by one stroke on each side so the thick line
        // stays inside the view.
        float stroke = getWidth() / 15f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, START_ANGLE, ARC_ANGLE, false, mPaint);
        mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The sweep is capped at the full arc: progress 50 of max 100 sweeps 135 degrees, and 150
        // of 100 still sweeps 270.
        canvas.drawArc(mRect, START_ANGLE, ARC_ANGLE * Math.min(mProgress / mMax, 1f), false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getWidth() / 6f);
        // The value is truncated, not rounded, so 49.9 shows as 49; its baseline sits at the
        // vertical centre.
        canvas.drawText(String.valueOf((int) mProgress), getWidth() / 2f, getHeight() / 2f, mPaint);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(mBottomTextSize);
        // The bottom text's baseline sits one stroke above the bottom edge, inside the gap left by
        // the open arc.
        canvas.drawText(mBottomText, getWidth() / 2f, getHeight() - stroke, mPaint);
    }
}
