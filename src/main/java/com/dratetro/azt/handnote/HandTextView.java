/*
 * Custom view that holds handwritten glyphs as HandText items in an ordered stack with an
 * insertion caret, lays them out left to right in wrapped rows, and draws them above a red signing
 * box with dashed row guides. The editing methods insert at the caret or delete from the stack,
 * and push removed glyphs onto an undo stack capped at 20. onDraw redoes the whole layout on every
 * call and leaves dx, dy and caret.row behind, and the saveAsImage methods read these to size
 * their bitmap. A timer flips the shared even flag to make the caret blink.
 */
package com.dratetro.azt.handnote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dratetro.azt.doc.VGDocument;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("WrongCall")
public class HandTextView extends View {

	private Paint paint;

	private VGDocument document = new VGDocument();
	/**
	 * Only left, top and right take part in layout.
	 */
	private Rect margin = new Rect(10, 10, 10, 10);

	private Caret caret = new Caret();
	private int charSpace = 5;
	private int rowSpace = 8;
	/**
	 * A row advances by rowHeight + rowSpace, e.g. 60 + 8 = 68 pixels.
	 */
	private int rowHeight = 60;

	/**
	 * Glyphs in reading order; caret.pos is an index from 0 to size, where pos i means the caret
	 * is before glyph i.
	 */
	private Stack<HandText> mStack;
	/**
	 * Removed glyphs with the most recent on top; before each push, the oldest at index 0 is
	 * dropped once 20 are held.
	 */
	private Stack<HandText> undoList;

	private int caretColor = Color.RED;
	private int bgColor = Color.WHITE;
	private boolean paintCaret = true;

	/**
	 * Top of the caret line, set by onDraw from the layout.
	 */
	private int caretX = 0;
	private int caretY = 0;

	/**
	 * Pen position left by the last onDraw layout, which saveAsImage uses to size the image.
	 */
	private int dx=0,dy=0;
	public HandTextView(Context context) {
		super(context);
		init();
	}

	public HandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HandTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this to build the stroke paint for glyphs and caret and to create
	 * both stacks.
	 */
	protected void init() {
		paint = new Paint();
		paint.setColor(bgColor);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		mStack = new Stack<HandText>();
		undoList = new Stack<HandText>();
	}

	/**
	 * After 100 ms and then every 500 ms the task flips even and requests a redraw; destroyTimer
	 * stops it.
	 */
	public void initInterTime() {
		timer = new Timer();
		task = new MyTimerTask();
		timer.schedule(task, 100, 500);
	}

	public void addText(HandText t) {
		// Later glyphs shift right; caret.pos must lie between 0 and size or Stack.add throws.
		mStack.add(caret.pos, t);
		caret.pos++;

		this.postInvalidate();
	}

	/**
	 * Deletes the glyph just before the caret; returns null and changes nothing when the caret is
	 * at 0 or the stack is empty.
	 */
	public HandText removeCaretText() {
		HandText res = null;
		if ((mStack.size() > 0) && (caret.pos > 0)) {
			res = mStack.remove(caret.pos - 1);
			if (undoList.size() >= 20) {
				undoList.remove(0);
			}
			undoList.push(res);
			caret.pos--;

			this.postInvalidate();
		}
		return res;
	}

	/**
	 * Deletes the final glyph whatever the caret position.
	 */
	public HandText removeLastText() {
		HandText res = null;
		if (mStack.size() > 0) {
			res = mStack.pop();
			if (undoList.size() >= 20) {
				undoList.remove(0);
			}
			undoList.push(res);
			// The caret moves back only when it stood after the glyph taken.
			if (caret.pos > mStack.size())
				caret.pos--;

			this.postInvalidate();
		}
		return res;
	}

	/**
	 * Puts the most recently removed glyph back at the caret, which need not be where it was taken
	 * from.
	 */
	public void undo() {
		if (undoList.size() > 0) {
			addText(undoList.pop());
		}
	}

	/**
	 * Pops from the end, so the first glyph ends up on top of the undo stack and only the last 20
	 * popped survive; no redraw is requested here.
	 */
	public void removeAllText() {
		while (mStack.size() > 0) {
			if (undoList.size() >= 20) {
				undoList.remove(0);
			}
			undoList.push(mStack.pop());
		}
		caret.pos = 0;
	}

	/**
	 * Negative dir steps left and positive steps right, clamped to 0..size; zero does nothing and
	 * no redraw is requested.
	 */
	public void moveCaret(int dir) {
		if (dir < 0) {
			if (caret.pos != 0)
				caret.pos--;
		} else if (dir > 0) {
			if (mStack.size() != caret.pos)
				caret.pos++;
		}
	}

	/**
	 * Places the caret from a touch point by replaying the row wrapping onDraw uses, but it
	 * measures glyphs by their path bounds rather than their scaled bitmaps. A point over no glyph
	 * leaves the caret unchanged.
	 */
	public void moveCaret(float x, float y) {
		RectF rect = new RectF();
		int lx = margin.left;
		int ly = margin.top;
		int ldx = margin.left;
		int ldy = margin.top;
		int lwidth = getWidth();

		for (int i = 0; i < mStack.size(); i++) {
			HandText t = mStack.get(i);

			t.path.computeBounds(rect, true);
			// Wrapping when the glyph would cross the right margin; the new row's hit box starts
			// at the left margin.
			if (lx + rect.width() + margin.right > lwidth) {
				ly += rowHeight + rowSpace;
				lx = margin.left;
				ldx = margin.left;
				ldy = ly;
			}
			lx += rect.width() + charSpace;
			// Hit test: x must lie between the previous glyph's right edge (ldx, the left margin for
			// a row's first glyph) and this one's (lx), y within the glyph's row. The caret goes
			// before or after glyph i by the midpoint, e.g. ldx=10, lx=70 splits at 40.
			if ((x < lx) && (y < (ly + rowHeight)) && (x >= ldx)
					&& (y >= ldy)) {
				if (x < ((lx + ldx) / 2)) {
					caret.pos = i;
				} else {
					caret.pos = i + 1;
				}
				this.postInvalidate();
				break;
			}
			// This glyph's right edge becomes the left bound for the next one.
			ldx = lx;
			ldy = ly;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		RectF rect = new RectF();
		dx = margin.left;
		dy = margin.top;
		caretX = dx;
		caretY = dy;
		// Each frame restarts at the top-left margin, so a caret at 0 is drawn at the margin when
		// no glyph sets caretX/caretY.
		caret.col = 0;
		caret.row = 0;
		int width = getWidth();
		int vheight = getHeight();

		Paint dpaint = new Paint();
		// The signing box takes the bottom 150 pixels plus a 5 pixel gap, e.g. a 1000 pixel tall
		// view puts its top at 845.
		int hheight = vheight - 150 -5; //signRectHeight

		//draw sign rect area
		drawSignRect(dpaint, 15,hheight,width - 15, vheight - 5, canvas);
		//draw row line
		drawTextLine(dpaint, width, hheight, canvas);

		for (int i = 0; i < mStack.size(); i++) {
			HandText t = mStack.get(i);

			t.path.computeBounds(rect, true);
			Matrix mtx = new Matrix();
			paint.setColor(t.color);

			Bitmap bitmap = t.bitamp;
			if (bitmap != null) {
				int picw = bitmap.getWidth();
				int pich = bitmap.getHeight();
				float scale = 1;
				// Bitmaps taller than a row plus spacing (68) are scaled to 60 pixels high, e.g.
				// 120 high gives scale 0.5; shorter ones keep their size.
				if (pich > (rowHeight + rowSpace)) {
					scale = 60.0f / pich;
				}
				Bitmap newbitmap = zoomBitmap(bitmap, scale, scale);
				float width2 = newbitmap.getWidth();
				if (dx + width2 + margin.right > width) {
					dy += rowHeight + rowSpace;
					dx = margin.left;
					caret.row++;
					caret.col = 0;
					//draw row line
					drawTextLine(dpaint, width, hheight, canvas);
				} else {
					caret.col++;
				}
				canvas.drawBitmap(newbitmap, dx, dy, paint);
				dx += width2 + charSpace;
				// The caret after glyph i sits at the pen position that follows it, the glyph's
				// right edge plus charSpace.
				if (i + 1 == caret.pos) {
					caretX = dx;
					caretY = dy;
				}
			}
		}

		// even alternates with each timer tick, so every other frame paints the caret in the
		// background colour; paintCaret false hides it during image export.
		if (even&&paintCaret) {
			paint.setColor(caretColor);
		} else {
			paint.setColor(bgColor);
		}
		if (even&&paintCaret) {
			paint.setColor(caretColor);
		} else {
			paint.setColor(bgColor);
		}
		canvas.drawLine(caretX, caretY, caretX, caretY + rowHeight, paint);
	}

	public boolean saveAsVG(File f) {
		return false;
	}

	public boolean saveAsImage(File f, Bitmap.CompressFormat format, int quality) {
		// The caret is hidden while drawing into the bitmap and shown again on both return paths.
		paintCaret = false;
		int imageWidth = 0;
		// Width is the pen position while everything fits on one row, otherwise the full view
		// width; the height reaches the last row. Both come from the previous on-screen onDraw.
		if (caret.row < 1) {
			imageWidth = dx;
		}else{
			imageWidth = getWidth();
		}
		Bitmap bitmap = Bitmap.createBitmap(imageWidth, dy + rowHeight + rowSpace,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		onDraw(canvas);
		try {
			FileOutputStream fileStream = new FileOutputStream(f);
			// Only a successful compress flushes, closes the stream and returns true.
			if (bitmap.compress(format, quality, fileStream)) {
				fileStream.flush();
				fileStream.close();
				paintCaret = true;
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		paintCaret = true;
		return false;
	}

	/** The written text in the given format, or null when nothing is written. */
	public byte[] saveAsImage(Bitmap.CompressFormat format, int quality) {
		// Same sizing and caret hiding as the file variant, but the encoded bytes are returned
		// instead.
		if (mStack.isEmpty()) {
			return null;
		}
		paintCaret = false;
		int imageWidth = 0;
		if (caret.row < 1) {
			imageWidth = dx;
		}else{
			imageWidth = getWidth();
		}
		Bitmap bitmap = Bitmap.createBitmap(imageWidth, dy + rowHeight + rowSpace,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		onDraw(canvas);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, baos);
		paintCaret = true;
		return baos.toByteArray();
	}
	/**
	 * Encodes the bitmap as PNG at quality 100 and returns the bytes.
	 */
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		int bytes = bm.getWidth() * bm.getHeight();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		BufferedOutputStream bos = new BufferedOutputStream(baos,bytes);
		return baos.toByteArray();
	}

	private Timer timer;
	private MyTimerTask task;
	boolean even = false;

	public void destroyTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		task = null;
	}

	/**
	 * Runs on the Timer thread, so it redraws with postInvalidate, which may be called off the UI
	 * thread.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			even = !even;
			HandTextView.this.postInvalidate();
		}
	}

	/**
	 * Returns a new bitmap scaled by the given factors through a matrix with filtering.
	 */
	private Bitmap zoomBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

  //draw text row line
	private void drawTextLine(Paint dpaint, int width, int height, Canvas canvas) {
		// One dashed blue guide per full row that fits above the signing box; e.g. 845 / 68 gives
		// 12 lines at y = 68, 136, up to 816.
		int rowNumber =  height  / (rowHeight+rowSpace);
		for(int i=0;i<rowNumber;i++){
			dpaint.setStyle(Paint.Style.STROKE);
			dpaint.setColor(Color.BLUE);

			Path path = new Path();
			path.moveTo(0, (i+1) * (rowHeight+rowSpace));
			path.lineTo(width, (i+1) * (rowHeight+rowSpace));
			PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },
					1);
			dpaint.setPathEffect(effects);
			canvas.drawPath(path, dpaint);
		}
	}

	/**
	 * Outlines the signing box in red and writes a fixed label offset 120 left and 30 down from
	 * its centre.
	 */
	private void drawSignRect(Paint dpaint, int left, int top, int right, int bottom, Canvas canvas) {

	  //draw sign region
		dpaint.setStyle(Paint.Style.STROKE);
		dpaint.setColor(Color.RED);
		Rect rect = new Rect(left, top, right, bottom);
		canvas.drawRect(rect, dpaint);
		dpaint.setTextSize(60);
		// Each draw publishes the signing area bounds to OverlayInputView.
		OverlayInputView.signArealeftWidth = left;
		OverlayInputView.signAreaTopHeight = top;
		OverlayInputView.signArearightWidth = right;
		OverlayInputView.signAreaBottomHeight = bottom;
		canvas.drawText("\u7b7e\u6279\u533a\u57df", 0,4,((right - left)/2 + left) -120, 30 +(((bottom - top)/2 +top))  , dpaint);
	}
}
