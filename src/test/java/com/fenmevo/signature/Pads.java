package com.fenmevo.signature;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** Test helpers: a finger stroke over a signature pad, and reading the PNGs the screens return. */
public final class Pads {

    private Pads() {
    }

    /** A diagonal stroke across the pad, as the touch screen delivers it. */
    public static void sign(View pad) {
        ShadowLooper.idleMainLooper();
        if (pad.getWidth() == 0) {
            throw new AssertionError("the pad is not laid out");
        }
        long down = SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w / 5, h / 3, 0));
        for (int i = 1; i <= 12; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 15, MotionEvent.ACTION_MOVE,
                    w / 5 + i * w / 20, h / 3 + i * h / 40, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP,
                w / 5 + 12 * w / 20, h / 3 + 12 * h / 40, 0));
    }

    public static Bitmap png(byte[] bytes) {
        if (bytes == null || bytes.length < 8 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G') {
            throw new AssertionError("not a PNG");
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** True when some pixel is close to the given colour (the middle of a stroke). */
    public static boolean hasInk(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    return true;
                }
            }
        }
        return false;
    }
}
