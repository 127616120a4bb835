/*
 * Exercises three drawing screens through Robolectric with native graphics, so strokes really
 * render into bitmaps that can be scanned for ink. Pads.sign feeds a touch stroke once the pad is
 * laid out. The tests then press the screen's buttons and read back visibility, layout sizes,
 * toasts, shared preferences and the activity result. The pen size travels between
 * SignatureActivity and PaintSizeActivity as a "maxSize" extra. It is kept in the "preferenceTest"
 * preferences, which later activities in the same test read again.
 */
package com.fenmevo.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratetro.azt.handnote.PaintSizeActivity;
import com.fenmevo.signature.views.SignaturePad;
import com.obravik.sign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** WriteSignature's tools, SignatureActivity, and PaintSizeActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureScreensTest {

    /**
     * Returns -1 when nothing has been saved under "maxSize", so a test can tell a stored size
     * from none.
     */
    private static int savedSize() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferenceTest", Context.MODE_PRIVATE)
                .getInt("maxSize", -1);
    }

    /**
     * Both INVISIBLE and GONE count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void writeSignatureClearsAndDrawsInTheChosenColour() {
        WriteSignature screen = Robolectric.setupActivity(WriteSignature.class);
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        View clear = screen.findViewById(R.id.signature_clear_button);
        Pads.sign(pad);
        assertTrue(clear.isEnabled());
        clear.performClick();
        // Clearing leaves no bitmap at all, and the clear button stays disabled until the next
        // stroke.
        assertNull(pad.getSignatureBitmap());
        assertFalse(clear.isEnabled());

        // The selected colour is marked by its big variant. Picking colour 2 swaps which of the
        // two pairs shows big and which shows small.
        assertTrue(shown(screen, R.id.signature_color_1_big));
        screen.findViewById(R.id.signature_color_2).performClick();
        assertTrue(shown(screen, R.id.signature_color_2_big));
        assertFalse(shown(screen, R.id.signature_color_2));
        assertFalse(shown(screen, R.id.signature_color_1_big));
        assertTrue(shown(screen, R.id.signature_color_1));
        Pads.sign(pad);
        // hasInk accepts a pixel within 39 of each channel. Antialiased edges therefore don't
        // matter, as long as the middle of the stroke is near #fe0000.
        assertTrue(Pads.hasInk(pad.getSignatureBitmap(), Color.parseColor("#fe0000")));
    }

    @Test
    public void writeSignatureKeepsThePenSizeAndTogglesTheToolBar() {
        WriteSignature screen = Robolectric.setupActivity(WriteSignature.class);
        SeekBar size = screen.findViewById(R.id.signature_paint_size_seekbar);
        // 8 is the pen size before any is saved. Moving the bar updates the label and the stored
        // value at once, and a second WriteSignature reads 14 back.
        assertEquals(8, size.getProgress());
        size.setProgress(14);
        assertEquals("14", ((TextView) screen.findViewById(R.id.signature_paint_size)).getText().toString());
        assertEquals(14, savedSize());
        WriteSignature again = Robolectric.setupActivity(WriteSignature.class);
        assertEquals(14, ((SeekBar) again.findViewById(R.id.signature_paint_size_seekbar)).getProgress());

        View toggle = screen.findViewById(R.id.signature_function_show_btn);
        // The function bar starts hidden. Each toggle flips its visibility and swaps the button
        // between the down and upward drawables.
        assertFalse(shown(screen, R.id.signature_function_bar));
        toggle.performClick();
        assertTrue(shown(screen, R.id.signature_function_bar));
        assertEquals(R.drawable.signature_down_btn, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertFalse(shown(screen, R.id.signature_function_bar));
        assertEquals(R.drawable.signature_upward_btn, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void emptyPadsToastAndStay() throws InterruptedException {
        WriteSignature write = Robolectric.setupActivity(WriteSignature.class);
        write.findViewById(R.id.signature_completeButton).performClick();
        // The toast is polled rather than read once. The loop idles the main looper every 20 ms
        // for at most 100 rounds, about two seconds, and the assertion then reports whatever toast
        // came last.
        for (int i = 0; i < 100 && !"没有签名，请签名".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("没有签名，请签名", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());

        SignatureActivity sign = Robolectric.setupActivity(SignatureActivity.class);
        // The pad is signed and then cleared, so completing finds it empty again and shows this
        // screen's own toast text.
        Pads.sign(sign.findViewById(R.id.signature_pad));
        sign.findViewById(R.id.clear_button).performClick();
        sign.findViewById(R.id.completeButton).performClick();
        assertEquals("你没有签名，请签名", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
    }

    @Test
    public void signatureActivityReturnsThePngInTheChosenColour() {
        SignatureActivity screen = Robolectric.setupActivity(SignatureActivity.class);
        ViewGroup colors = screen.findViewById(R.id.color_group);
        // There are nine colour holders, each wrapping its circle as the first child. The chosen
        // circle gets color_circle_size and the others get color_circle_size1.
        assertEquals(9, colors.getChildCount());
        View black = ((ViewGroup) colors.getChildAt(0)).getChildAt(0);
        View red = ((ViewGroup) colors.getChildAt(1)).getChildAt(0);
        int big = (int) screen.getResources().getDimension(R.dimen.color_circle_size);
        assertEquals(big, black.getLayoutParams().width);
        red.performClick();
        assertEquals(big, red.getLayoutParams().width);
        assertEquals((int) screen.getResources().getDimension(R.dimen.color_circle_size1), black.getLayoutParams().width);

        Pads.sign(screen.findViewById(R.id.signature_pad));
        screen.findViewById(R.id.completeButton).performClick();
        assertTrue(screen.isFinishing());
        // Result code 5 carries the PNG under "handWrittenData". Pads.png checks the PNG signature
        // bytes before decoding, and the stroke must come out near pure red.
        assertEquals(5, shadowOf(screen).getResultCode());
        assertTrue(Pads.hasInk(Pads.png(shadowOf(screen).getResultIntent().getByteArrayExtra("handWrittenData")),
                Color.RED));
    }

    @Test
    public void signatureActivityTakesTheThicknessFromPaintSize() {
        SignatureActivity screen = Robolectric.setupActivity(SignatureActivity.class);
        screen.findViewById(R.id.thickness_button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaintSizeActivity.class.getName(), started.getComponent().getClassName());
        // The launch carries the current size, which is 8 here since nothing is stored yet.
        assertEquals(8, started.getIntExtra("maxSize", 0));

        PaintSizeActivity size = Robolectric.buildActivity(PaintSizeActivity.class, started).setup().get();
        ((SeekBar) size.findViewById(R.id.seekBar)).setProgress(12);
        size.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Robolectric doesn't route results between activities, so the result PaintSizeActivity
        // set on the back key is handed to the first screen by hand.
        shadowOf(screen).receiveResult(started, shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());
        assertEquals(12, savedSize());
        screen.findViewById(R.id.thickness_button).performClick();
        assertEquals(12, shadowOf(screen).getNextStartedActivity().getIntExtra("maxSize", 0));

        // A cancelled result with no data must leave the stored size as it was.
        screen.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals(12, savedSize());
    }

    @Test
    public void paintSizeAnswersTheSeekBarValue() {
        // "maxSizeScreen" seeds the bar, so it starts at 6.
        PaintSizeActivity size = Robolectric.buildActivity(PaintSizeActivity.class,
                new Intent().putExtra("maxSizeScreen", 6)).setup().get();
        SeekBar bar = size.findViewById(R.id.seekBar);
        assertEquals(6, bar.getProgress());
        bar.setProgress(20);
        // The label shows the value followed by one space.
        assertEquals("20 ", ((TextView) size.findViewById(R.id.description)).getText().toString());
        ViewGroup layout = (ViewGroup) ((ViewGroup) size.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick(); // android:onClick="setPaint"
        assertTrue(size.isFinishing());
        // Result code 1 comes with the size under "maxSize". The close button instead finishes
        // with RESULT_CANCELED and no size.
        assertEquals(1, shadowOf(size).getResultCode());
        assertEquals(20, shadowOf(size).getResultIntent().getIntExtra("maxSize", 0));

        PaintSizeActivity closed = Robolectric.setupActivity(PaintSizeActivity.class);
        closed.findViewById(R.id.connButtonZ).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }
}
