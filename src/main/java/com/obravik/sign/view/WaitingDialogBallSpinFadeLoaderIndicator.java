package com.obravik.sign.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Eight balls on a circle; a bright, large ball runs round it and the ones behind it fade.
 */
public class WaitingDialogBallSpinFadeLoaderIndicator extends WaitingDialogIndicator {

    private static final int BALLS = 8;

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height, float phase) {
        float radius = Math.min(width, height) / 10f;
        float ring = Math.min(width, height) / 2f - radius;
        for (int i = 0; i < BALLS; i++) {
            // 1 for the ball at the head of the turn, falling towards 0 for those behind it
            float behind = (phase * BALLS - i + BALLS) % BALLS / BALLS;
            float scale = 1 - behind * 0.6f;
            double angle = 2 * Math.PI * i / BALLS;
            paint.setAlpha((int) (255 * (1 - behind * 0.7f)));
            canvas.drawCircle(width / 2f + (float) (ring * Math.cos(angle)),
                    height / 2f + (float) (ring * Math.sin(angle)), radius * scale, paint);
        }
    }
}
