/*
 * Custom view that draws a WaitingDialogIndicator with a white anti-aliased paint. The phase comes
 * from the uptime clock, so the animation needs no timer or animator of its own.
 */
package com.obravik.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinning indicator of the waiting dialog: redraws its indicator once a frame while shown.
 */
public class WaitingDialogAVLoadingIndicator extends View {

    private static final long TURN_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WaitingDialogIndicator mIndicator = new WaitingDialogBallSpinFadeLoaderIndicator();

    public WaitingDialogAVLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void setIndicator(WaitingDialogIndicator indicator) {
        mIndicator = indicator;
        // The view redraws right away with the new indicator.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The phase is the position within a 1000 ms turn: at an uptime of 12345 ms, 12345 % 1000
        // = 345, so the phase is 0.345.
        float phase = SystemClock.uptimeMillis() % TURN_MS / (float) TURN_MS;
        mIndicator.draw(canvas, mPaint, getWidth(), getHeight(), phase);
        // A new frame is requested only while the view is shown, so a hidden view stops redrawing
        // itself.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
