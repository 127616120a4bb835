/*
 * Captures finger strokes into an off-screen bitmap the size of the view and tracks the bounding
 * box of the ink. A stroke lives in path while the finger moves; endStroke draws it into the
 * bitmap and also keeps it in glyphPath until the layer clears. The sign-area bounds, mode and pen
 * radii are static, so every instance shares them, and they are read on each touch. A pending
 * glyph handoff is a Runnable on the main-thread handler, and a new touch cancels it, so writing
 * again within REST_MS adds to the same glyph.
 */
package com.dratetro.azt.handnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obravik.sign.R;

/**
 * The transparent layer the finger writes on. Strokes are taken only inside the sign area; a right
 * or bottom edge of 0 stands for the view's own edge. In mode "1" the glyph becomes a HandText of
 * the HandTextView beside it once the pen has rested for REST_MS, and the layer clears.
 */
public class OverlayInputView extends View {

    public static String isIdeaOrWriteSign;
    public static int signArealeftWidth, signAreaTopHeight, signArearightWidth, signAreaBottomHeight;
    public static float mRadiusMax, mRadiusMin;

    private static final long REST_MS = 1000;

    /** The strokes' bounding box, with the pen's half width around it; all 0 when nothing is drawn. */
    public int minX, minY, maxX, maxY;
    /**
     * Size of the last crop saveBitmap made; maxX and maxY are exclusive, so the width is maxX -
     * minX.
     */
    public int bitmapWidth, bitmapHeight;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final Path glyphPath = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * drawing means a stroke is under way in path; drawn means at least one point has gone into
     * the bounding box since initCoordinate.
     */
    private boolean drawing, drawn;
    private float lastX, lastY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable takeGlyph = new Runnable() {
        public void run() {
            addGlyph();
        }
    };

    public OverlayInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only mode "1" sets the sides (HandTextView's sign rect); a new layer starts without them.
        signArealeftWidth = 0;
        signArearightWidth = 0;
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setFilterDatas(MaskFilter filter) {
        paint.setMaskFilter(filter);
    }

    public void initCoordinate() {
        minX = minY = maxX = maxY = 0;
        drawn = false;
    }

    /**
     * Leaves the bounding box and drawn as they are; only initCoordinate resets those.
     */
    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        path.reset();
        glyphPath.reset();
        drawing = false;
        invalidate();
    }

    /** The drawing cropped to minX..maxY, or null when nothing is drawn. */
    public Bitmap saveBitmap() {
        if (!drawn || bitmap == null) {
            return null;
        }
        bitmapWidth = maxX - minX;
        bitmapHeight = maxY - minY;
        return Bitmap.createBitmap(bitmap, minX, minY, bitmapWidth, bitmapHeight);
    }

    public void destroyTimer() {
        handler.removeCallbacks(takeGlyph);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmap; otherwise the earlier ink is copied to the new
        // bitmap's top left corner, and whatever lies past the new size is lost.
        if (w > 0 && h > 0) {
            Bitmap old = bitmap;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            if (old != null) {
                canvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there is no bitmap, and returning false leaves the gesture to
        // other views.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(takeGlyph);
            // The pen width is fixed for the whole stroke from the shared radii; for example,
            // radii 3 and 5 give an 8-pixel stroke.
            paint.setStrokeWidth(mRadiusMin + mRadiusMax);
        }
        // Leaving the sign area ends the stroke, and coming back in starts a new one with moveTo,
        // so no line is drawn across the outside.
        if (action == MotionEvent.ACTION_CANCEL || !inSignArea(x, y)) {
            endStroke();
        } else if (!drawing) {
            drawing = true;
            path.moveTo(x, y);
            take(x, y);
        } else {
            // Smooths the stroke by curving to the midpoint with the previous point as control;
            // for example, last (10,10) and now (20,30) curve to (15,20), and endStroke later
            // draws the remaining half to the last point.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            take(x, y);
        }
        if (action == MotionEvent.ACTION_UP) {
            endStroke();
            if (drawn && "1".equals(isIdeaOrWriteSign)) {
                handler.postDelayed(takeGlyph, REST_MS);
            }
        }
        invalidate();
        return true;
    }

    private boolean inSignArea(float x, float y) {
        int right = signArearightWidth > 0 ? signArearightWidth : getWidth();
        int bottom = signAreaBottomHeight > 0 ? signAreaBottomHeight : getHeight();
        return x >= signArealeftWidth && x <= right && y >= signAreaTopHeight && y <= bottom;
    }

    private void take(float x, float y) {
        lastX = x;
        lastY = y;
        // The box grows by the pen's half width plus one. For example, width 8 at (100,50) gives r
        // 5 and the box 95..106 by 45..56, clamped to the view so that saveBitmap's crop stays
        // inside the bitmap.
        int r = (int) Math.ceil(paint.getStrokeWidth() / 2) + 1;
        int left = Math.max(0, (int) x - r), top = Math.max(0, (int) y - r);
        int right = Math.min(getWidth(), (int) x + r + 1), bottom = Math.min(getHeight(), (int) y + r + 1);
        if (!drawn) {
            minX = left;
            minY = top;
            maxX = right;
            maxY = bottom;
            drawn = true;
        } else {
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, right);
            maxY = Math.max(maxY, bottom);
        }
    }

    private void endStroke() {
        if (drawing) {
            path.lineTo(lastX, lastY);
            canvas.drawPath(path, paint);
            glyphPath.addPath(path);
            path.reset();
            drawing = false;
        }
    }

    /** Mode "1": the glyph written so far is handed to the HandTextView and the layer clears. */
    private void addGlyph() {
        Bitmap glyph = saveBitmap();
        // The HandTextView is looked up among the parent's views by its id; when it is absent, the
        // glyph is dropped.
        HandTextView textView = (HandTextView) ((View) getParent()).findViewById(R.id.handtextview);
        if (glyph != null && textView != null) {
            Path p = new Path(glyphPath);
            // Moves the strokes so that their origin matches the cropped bitmap's top left corner.
            p.offset(-minX, -minY);
            HandText text = new HandText(p, paint.getColor());
            text.bitamp = glyph;
            text.overlay = this;
            textView.addText(text);
        }
        // Runs whether or not the glyph was handed over, so the next glyph starts from an empty
        // layer and an empty box.
        initCoordinate();
        clear();
    }
}
