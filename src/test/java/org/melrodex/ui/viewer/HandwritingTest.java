/*
 * Drives the viewer's handwriting flows under Robolectric's native graphics, so drawn strokes and
 * decoded bitmaps have real pixels. started() takes the activity the viewer launched for a result,
 * checks its request code and class, and builds it. Once that screen finishes, handBack() feeds
 * its result to the viewer and decodes the returned "handWrittenData" bytes. assertStamp then
 * compares the single annotation on the page with the placement point and the image's aspect
 * ratio.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dratetro.azt.handnote.HandNoteActivity;
import com.fenmevo.signature.Pads;
import com.fenmevo.signature.SignatureActivity;
import com.obravik.sign.R;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/**
 * A note written on HandNoteActivity, and a handwritten signature drawn on
 * SignatureActivity, come back to the viewer and are stamped into the saved PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The screen the viewer started for a result with this request code. */
    private static <T extends Activity> T started(ViewerActivity viewer, Class<T> type, int requestCode) {
        // getNextStartedActivityForResult consumes the recorded intent, so each call sees the next
        // screen started.
        ShadowActivity.IntentForResult sent = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(requestCode, sent.requestCode);
        assertEquals(type.getName(), sent.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, sent.intent).setup().get();
    }

    /** Hands the screen's result back to the viewer; the image it returned. */
    private static Bitmap handBack(ViewerActivity viewer, Activity screen) {
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        // Replays the original request with the screen's result code and data, as the framework
        // would deliver onActivityResult.
        shadowOf(viewer).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), data);
        // The returned bytes are decoded so the caller can compare the stamp's shape with the
        // image's.
        byte[] image = data.getByteArrayExtra("handWrittenData");
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /** The only stamp on the page: centred at (x, y) from the top left, shaped as the image. */
    private static void assertStamp(File pdf, int page, float x, float y, Bitmap image) throws Exception {
        List<PDRectangle> stamps = Pdfs.annotations(pdf, page);
        assertEquals(1, stamps.size());
        PDRectangle rect = stamps.get(0);
        // The centre's x must be within 1 point of the given x.
        assertEquals(x, (rect.getLowerLeftX() + rect.getUpperRightX()) / 2, 1);
        // PDF y is measured from the bottom, so a y given from the top maps to HEIGHT - y. For
        // example, 150 becomes HEIGHT - 150.
        assertEquals(Pdfs.HEIGHT - y, (rect.getLowerLeftY() + rect.getUpperRightY()) / 2, 1);
        // Width-to-height ratios within 0.05 show the image was scaled evenly, not stretched.
        assertEquals((float) image.getWidth() / image.getHeight(), rect.getWidth() / rect.getHeight(), 0.05);
    }

    @Test
    public void textIsWrittenGlyphByGlyph() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        ViewerActivity viewer = Pdfs.open(jar -> jar.addTextInface("7", pdf.getPath(), "contract.pdf", 1));
        // Text entry uses the same HandNoteActivity and request code 3 as notes, with
        // "isIdeaOrWriteSign" set to "1".
        assertEquals("1", started(viewer, HandNoteActivity.class, 3).getIntent().getStringExtra("isIdeaOrWriteSign"));
    }

    @Test
    public void noteWrittenOverThePageIsStampedWhereThePageIsTapped() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        ViewerActivity viewer = Pdfs.open(jar -> jar.addNotationInface("7", pdf.getPath(), "contract.pdf", 1));
        HandNoteActivity note = started(viewer, HandNoteActivity.class, 3);
        // a note is drawn freely on the layer; the glyph-by-glyph text view stays out of it
        assertEquals(View.GONE, note.findViewById(R.id.handtextview).getVisibility());
        // One stroke from (100, 100) to (250, 140) is sent straight to the input overlay as down,
        // move and up events.
        View overlay = note.findViewById(R.id.handtextinputview);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 140, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250, 140, 0));
        // The finish item is found by its title, so the menu has to be built with
        // onCreateOptionsMenu first.
        RoboMenu menu = new RoboMenu(note);
        note.onCreateOptionsMenu(menu);
        note.onOptionsItemSelected(menu.findMenuItem("完成签名"));

        Bitmap image = handBack(viewer, note);
        // After the image comes back, the viewer asks for a tap, and the tap point becomes the
        // stamp's centre.
        Pdfs.waitForToast(R.string.viewer_tap_to_place);
        Pdfs.touch(viewer, 120, 150, false);
        Pdfs.waitForToast(R.string.viewer_saved);
        assertStamp(pdf, 1, 120, 150, image);
        assertTrue(Pdfs.changed(viewer));
    }

    @Test
    public void handwrittenSignatureIsStampedAtTheGivenCoordinates() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        ViewerActivity viewer = Pdfs.open(jar -> jar.addSealFormCoordInface("7", pdf.getPath(),
                "contract.pdf", 200, 300, 2, "1"));
        SignatureActivity screen = started(viewer, SignatureActivity.class, 5);
        // Pads.sign draws on the pad so that completing has an image to return.
        Pads.sign(screen.findViewById(R.id.signature_pad));
        screen.findViewById(R.id.completeButton).performClick();

        Bitmap image = handBack(viewer, screen);
        Pdfs.waitForToast(R.string.viewer_saved);
        // Page 1 stays free of annotations, showing the page argument 2 was used and no tap was
        // needed.
        assertTrue(Pdfs.annotations(pdf, 1).isEmpty());
        assertStamp(pdf, 2, 200, 300, image);
        assertTrue(Pdfs.changed(viewer));
    }
}
