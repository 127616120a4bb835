package com.obravik.sign.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One frame of a waiting animation, drawn by WaitingDialogAVLoadingIndicator.
 */
public abstract class WaitingDialogIndicator {

    /**
     * Draws the frame at phase (0 to 1 through one turn) into a width x height box.
     */
    public abstract void draw(Canvas canvas, Paint paint, int width, int height, float phase);
}
