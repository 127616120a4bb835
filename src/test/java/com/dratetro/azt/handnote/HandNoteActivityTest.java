/*
 * Drives the handwriting note activity under Robolectric with native graphics, through its options
 * menu, touch strokes and the result it hands back. Each test opens activities with open(), which
 * records their controllers so destroy() can tear them down after the test and stop their caret
 * timers. The helpers act like the device: stroke() sends one down-move-up gesture, frame() draws
 * the window so the text view lays out, and result() asserts the activity finished with result
 * code 3 before returning its intent. Mode "2" returns one freehand note cropped to the page, and
 * mode "1" collects glyphs into lines of text that come back as one image.
 */
package com.dratetro.azt.handnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obravik.sign.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandNoteActivityTest {

    /**
     * The toast expected whenever finishing is asked for with nothing taken; the activity then
     * stays open.
     */
    private static final String NOTHING = "你没有签名，请签名";

    /** The extras the PDF viewer puts: the page shown 50 px below the top, 300 px high. */
    private static Intent fromViewer(String mode) {
        // A vertical scroll of -50 with a height of 300 puts the page at y 50 to 349 on the
        // overlay; page, num, zx, zy, pfxData and certPassword only need to come back unchanged in
        // the result.
        return new Intent().putExtra("isIdeaOrWriteSign", mode)
                .putExtra("viewWidth", 320f).putExtra("viewHeight", 300f)
                .putExtra("currentmoblieScrollX", 0f).putExtra("currentmoblieScrollY", -50f)
                .putExtra("zoom", 1.5f).putExtra("screenheight", 414).putExtra("bottomHeight", 0f)
                .putExtra("page", 2).putExtra("num", 7).putExtra("zx", 11f).putExtra("zy", 22f)
                .putExtra("pfxData", new byte[] {1, 2, 3}).putExtra("certPassword", "pw");
    }

    /**
     * Every controller built by open(), in order, so each can be destroyed after the test even
     * when an assertion fails midway.
     */
    private final List<ActivityController<HandNoteActivity>> opened = new ArrayList<>();

    private HandNoteActivity open(Intent intent) {
        // setup() runs create, start and resume and makes the window visible, so the views are
        // laid out before touch events arrive.
        opened.add(Robolectric.buildActivity(HandNoteActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Stops the caret timers, as the system does once a finished activity is gone. */
    @After
    public void destroy() {
        for (ActivityController<HandNoteActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Goes through the real menu: it inflates the activity's options into a fresh RoboMenu and
     * selects the first item whose title equals the given text, and fails if there is none.
     */
    private static void menu(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** One stroke through the points (x, y, x, y, ...). */
    private static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Index of the last x; for four points (eight floats) last is 6, so events go out at i 0,
        // 2, 4 and 6, and the up repeats the final point.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times step with the index so they rise through the gesture; the down and all
            // moves share the downTime t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // last + 1 keeps the up strictly after the final move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + last + 1, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /** What a frame does on the device: draws the window, so HandTextView lays out its text. */
    private static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is only a drawing target, and createBitmap throws for a zero size, so this
        // must run after the window has been laid out.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Checked first, so a test fails here rather than on a null result intent when the
        // activity did not finish.
        assertTrue(activity.isFinishing());
        assertEquals(3, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void noteInColourAndWidthComesBackAsPngWithItsBounds() {
        // Mode "2" is the freehand note, and the text view stays hidden in it.
        HandNoteActivity note = open(fromViewer("2"));
        View overlay = note.findViewById(R.id.handtextinputview);
        assertNotNull("the menu is on the action bar", note.getActionBar());
        assertEquals(View.GONE, note.findViewById(R.id.handtextview).getVisibility());

        menu(note, "颜色");
        Dialog colours = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds one row of nine swatches; the second (index 1) is red,
        // as the pixels checked below show.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) colours.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(9, swatches.getChildCount());
        swatches.getChildAt(1).performClick();
        // Picking a swatch dismisses the dialog at once.
        assertFalse(colours.isShowing());

        menu(note, "笔宽");
        ShadowActivity.IntentForResult toSize = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(PaintSizeActivity.class.getName(), toSize.intent.getComponent().getClassName());
        assertEquals(6, toSize.intent.getIntExtra("maxSizeScreen", 0));
        // The started intent is replayed into a real PaintSizeActivity, so the width comes from
        // its seek bar rather than from a hand-made result.
        PaintSizeActivity size = Robolectric.buildActivity(PaintSizeActivity.class, toSize.intent).setup().get();
        ((SeekBar) size.findViewById(R.id.seekBar)).setProgress(12);
        // Back ends PaintSizeActivity with its result; receiveResult then hands that code and
        // intent to the note, as onActivityResult would.
        size.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(note).receiveResult(toSize.intent, shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());

        // Starts above the page (y 20 < its top at 50) and leaves it below (y 380 > 349).
        stroke(overlay, 100, 20, 100, 100, 200, 150, 250, 380);
        // Of the four points only (100, 100) and (200, 150) lie on the page, so the bounds below
        // come from those two.
        menu(note, "完成签名");

        Intent data = result(note);
        // The pen is 12 wide, so the box reaches 7 px around the points taken (8 on the far side).
        assertEquals(93, data.getIntExtra("minX", -1));
        assertEquals(93, data.getIntExtra("minY", -1));
        assertEquals(208, data.getIntExtra("maxX", -1));
        assertEquals(158, data.getIntExtra("maxY", -1));
        // Width and height are max minus min: 208 - 93 = 115 and 158 - 93 = 65, the size of the
        // cropped image.
        assertEquals(115, data.getIntExtra("bitmapWidth", -1));
        assertEquals(65, data.getIntExtra("bitmapHeight", -1));
        byte[] png = data.getByteArrayExtra("handWrittenData");
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(115, image.getWidth());
        assertEquals(65, image.getHeight());
        // The segment from (100, 100) to (200, 150) passes through (150, 125); shifting by the box
        // origin 93 gives pixel (57, 32).
        assertEquals(Color.RED, image.getPixel(150 - 93, 125 - 93));
        // 5 px below the line is still inside the 12 px pen, while 8 px below lies past its
        // half-width and stays transparent.
        assertEquals(Color.RED, image.getPixel(150 - 93, 125 - 93 + 5));
        assertEquals(0, Color.alpha(image.getPixel(150 - 93, 125 - 93 + 8)));

        // The pass-through extras come back with the values fromViewer put in.
        assertEquals("2", data.getStringExtra("isIdeaOrWriteSign"));
        assertEquals(2, data.getIntExtra("page", 0));
        assertEquals(7, data.getIntExtra("num", 0));
        assertEquals(11f, data.getFloatExtra("zx", 0), 0);
        assertEquals(22f, data.getFloatExtra("zy", 0), 0);
        assertArrayEquals(new byte[] {1, 2, 3}, data.getByteArrayExtra("pfxData"));
        assertEquals("pw", data.getStringExtra("certPassword"));
    }

    @Test
    public void clearedOrOutsideNoteIsNothingAndExitHandsBackNoData() {
        // No mode and no page: a note over the whole layer.
        HandNoteActivity note = open(new Intent());
        View overlay = note.findViewById(R.id.handtextinputview);
        // The stroke is taken and then cleared, so finishing must refuse as if nothing had been
        // written.
        stroke(overlay, 10, 10, 300, 400);
        menu(note, "清除");
        menu(note, "完成签名");
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());

        HandNoteActivity onPage = open(fromViewer("2"));
        // Every sampled point lies off the page (y 10 and 40 are above 50, and 400 is below 349),
        // and the note counts as empty even though the straight line between them crosses the
        // page.
        stroke(onPage.findViewById(R.id.handtextinputview), 100, 10, 200, 40, 300, 400);
        // Resets the toast record so the check below cannot pass on the toast left by the first
        // activity.
        ShadowToast.reset();
        menu(onPage, "完成签名");
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        assertFalse(onPage.isFinishing());

        // Back exits without writing: the activity still finishes with code 3, but the data extra
        // is present and null.
        note.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent data = result(note);
        assertTrue(data.hasExtra("handWrittenData"));
        assertNull(data.getByteArrayExtra("handWrittenData"));
        // An intent without a mode still reports mode "2".
        assertEquals("2", data.getStringExtra("isIdeaOrWriteSign"));

        // The exit item ends the same way as the back key.
        menu(onPage, "退出");
        assertNull(result(onPage).getByteArrayExtra("handWrittenData"));
    }

    /** Writes one box-shaped glyph in the sign rect at the bottom and lets the pen rest. */
    private static void glyph(HandNoteActivity text, float left) {
        View overlay = text.findViewById(R.id.handtextinputview);
        // The glyph is 80 px wide and 100 px tall, with its base 20 px above the layer's bottom
        // edge, so it lies inside the sign rect there.
        int bottom = overlay.getHeight() - 20;
        stroke(overlay, left, bottom - 100, left + 80, bottom - 100, left + 80, bottom, left, bottom, left, bottom - 100);
        // Advances the main looper a full second with no input, the rest after which the layer
        // takes the strokes as one glyph and clears.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Drawing a frame lets the text view lay out the new glyph before the next one comes.
        frame(text);
    }

    /**
     * Starts with a frame so the views have sizes, then writes glyphs at x 40 and 150 and
     * finishes, returning the encoded image bytes.
     */
    private byte[] writeTwoGlyphs(HandNoteActivity text) {
        frame(text);
        glyph(text, 40);
        glyph(text, 150);
        menu(text, "完成签名");
        return result(text).getByteArrayExtra("handWrittenData");
    }

    /** Runs of columns of the image holding a dark pixel. */
    private static int inkRuns(Bitmap image) {
        // A run starts at each dark column that follows a light one, so glyphs with blank columns
        // between them count once each.
        int runs = 0;
        boolean inRun = false;
        for (int x = 0; x < image.getWidth(); x++) {
            boolean ink = false;
            for (int y = 0; y < image.getHeight(); y++) {
                int pixel = image.getPixel(x, y);
                // Dark means both red and blue below 128, so black counts while white and pure red
                // do not.
                ink |= Color.red(pixel) < 128 && Color.blue(pixel) < 128;
            }
            if (ink && !inRun) {
                runs++;
            }
            inRun = ink;
        }
        return runs;
    }

    @Test
    public void textWrittenGlyphByGlyphLinesUpWithBlinkingCaret() throws InterruptedException {
        // Mode "1" shows the text view and collects glyphs written in the sign rect.
        HandNoteActivity text = open(fromViewer("1"));
        HandTextView view = text.findViewById(R.id.handtextview);
        OverlayInputView overlay = text.findViewById(R.id.handtextinputview);
        frame(text);
        // Finishing before any glyph is written gives the empty toast and keeps the activity open.
        menu(text, "完成签名");
        assertEquals(NOTHING, ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        glyph(text, 40);
        assertNull("the layer clears once the glyph is taken", overlay.saveBitmap());
        // Strokes above the sign rect at the bottom are not taken.
        stroke(overlay, 100, 30, 200, 60);
        assertNull(overlay.saveBitmap());

        // even flips with each caret blink on a real timer, so this waits in wall-clock time, up
        // to 3 s, for it to change.
        boolean even = view.even;
        long end = System.currentTimeMillis() + 3000;
        while (view.even == even && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotEquals("the caret blinks", even, view.even);

        // One glyph is already on the line, so these two make three.
        byte[] png = writeTwoGlyphs(text);
        assertEquals((byte) 0x89, png[0]);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals("one row: top margin, 60 px glyphs and the row space", 78, image.getHeight());
        assertEquals("three glyphs side by side", 3, inkRuns(image));
    }

    @Test
    public void jpegChosenInSettingsMakesTheTextImageJpeg() {
        // The settings screen's first item opens a list of image types; clicking the second picks
        // JPEG, and the next note activity uses that choice.
        HandNoteSettings settings = Robolectric.setupActivity(HandNoteSettings.class);
        settings.getListView().performItemClick(null, 0, 0);
        // Idling runs the click handling so the dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        // A fresh activity, so only the two glyphs written here are in the image; a JPEG stream
        // starts with the bytes FF D8.
        byte[] jpeg = writeTwoGlyphs(open(fromViewer("1")));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(2, inkRuns(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
    }

    /** A black glyph 80 px wide and 60 px high, as the layer hands it over. */
    private static HandText box() {
        Path path = new Path();
        path.addRect(0, 0, 80, 60, Path.Direction.CW);
        HandText text = new HandText(path, Color.BLACK);
        // Set directly, so the view has a solid black 80 x 60 bitmap to lay out and draw without
        // any touch input.
        text.bitamp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        text.bitamp.eraseColor(Color.BLACK);
        return text;
    }

    @Test
    public void caretGoesWhereTappedAndStaysThroughRemovalAndExport() {
        // Built outside any activity and laid out by hand at 320 x 600, so glyph and caret
        // positions are fixed.
        HandTextView view = new HandTextView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 320, 600);
        HandText first = box(), second = box();
        view.addText(first);
        view.addText(second);
        // The first glyph spans 10..95 with its space; its right half puts the caret after it.
        view.moveCaret(70, 40);
        // removeCaretText takes the glyph just before the caret.
        assertSame(first, view.removeCaretText());

        // The caret is at the start; taking the last glyph leaves it there for the next one.
        assertSame(second, view.removeLastText());
        // Adding at the caret puts the first glyph back as the only one, so the caret ends after
        // it at x 95.
        view.addText(first);

        Bitmap screen = Bitmap.createBitmap(320, 600, Bitmap.Config.ARGB_8888);
        // Forces the shown phase of the blink so the caret is drawn on this pass.
        view.even = true;
        view.draw(new Canvas(screen));
        assertNotEquals("caret after the glyph", Color.WHITE, screen.getPixel(95, 40));
        // Exporting must not leave the caret hidden or moved, so the second draw checks the same
        // pixel again.
        assertNotNull(view.saveAsImage(Bitmap.CompressFormat.PNG, 80));
        view.draw(new Canvas(screen));
        assertNotEquals("caret back after the export", Color.WHITE, screen.getPixel(95, 40));
    }
}
