/*
 * Runs the fingerprint helper AHDFpUtil against LibFp, whose plug and finger state each test sets
 * directly. Every report the helper sends to its handler is copied, as what, arg1 and arg2, into a
 * queue on a separate HandlerThread, so the test thread can block on it with a timeout while the
 * worker runs. expect() takes reports in order and skips the repeated no-finger polls, and shown()
 * idles the main looper so the captured picture reaches the ImageView. Each test starts from a
 * plugged-in reader with no finger and a factory of type 1 already open.
 */
package com.dratetro.fingerprint.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import com.lordalia.fingerprint.FPError;
import com.lordalia.fingerprint.FingerPrintFactory;
import com.lordalia.fingerprint.LibFp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    // AHDFpUtil's report kinds (Message.what)
    private static final int CMD = 0, EXIT = 1, INFO = 2, FIND = 3, CANCEL = 4;

    /**
     * Filled on the report thread and drained by the test thread; the blocking queue carries
     * reports between the two.
     */
    private final BlockingQueue<int[]> reports = new LinkedBlockingQueue<>();
    private HandlerThread reportThread;
    private ImageView iv;
    private AHDFpUtil fp;

    @Before
    public void openReader() {
        // Puts LibFp in a known state before each test: plugged in without needing root, and no
        // finger on it.
        LibFp.plugIn(false);
        LibFp.liftFinger();
        FingerPrintFactory factory = new FingerPrintFactory();
        factory.initFPFactory(1);
        // The factory must open before AHDFpUtil is built; 0 means the open succeeded.
        assertEquals(0, factory.getInstance());
        reportThread = new HandlerThread("reports");
        reportThread.start();
        Handler handler = new Handler(reportThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(new int[] {msg.what, msg.arg1, msg.arg2});
            }
        };
        Activity activity = Robolectric.setupActivity(Activity.class);
        iv = new ImageView(activity);
        activity.setContentView(iv);
        fp = new AHDFpUtil(true, iv, null, handler);
    }

    @After
    public void stop() {
        // quitSafely lets reports already queued be handled before the thread ends.
        reportThread.quitSafely();
    }

    /** The next report other than "no finger yet" (CMD 2), checked for its kind and arg1. */
    private int[] expect(int what, int arg1) throws InterruptedException {
        int[] r;
        do {
            r = reports.poll(10, TimeUnit.SECONDS);
            assertNotNull("no report", r);
        } while (r[0] == CMD && r[1] == 2 && !(what == CMD && arg1 == 2));
        assertEquals("report kind", what, r[0]);
        assertEquals("report arg1", arg1, r[1]);
        return r;
    }

    private Bitmap shown() {
        ShadowLooper.idleMainLooper();
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    /** One press of finger: the image is shown, then the worker waits for the lift. */
    private void press(int finger) throws InterruptedException {
        // The worker reports INFO 1 once the image is taken and shown, and only then is the finger
        // lifted, so the next press is a separate touch.
        LibFp.putFinger(finger);
        expect(INFO, 1);
        LibFp.liftFinger();
    }

    /** Enrols each finger in turn with one run of inputFpEnrol; returns the slots reported. */
    private int[] enrol(int... fingers) throws InterruptedException {
        fp.inputFpEnrol();
        // INFO 0 asks for a finger, at the start and between the two presses of each finger.
        expect(INFO, 0);
        int[] slots = new int[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            press(fingers[i]);
            expect(INFO, 0);
            press(fingers[i]);
            // INFO 2 reports the merged template as stored, with its slot in arg2.
            slots[i] = expect(INFO, 2)[2];
        }
        // The run would keep waiting for another finger, so it is cancelled and its CANCEL report
        // awaited.
        fp.setFpCancel();
        expect(CANCEL, 0);
        return slots;
    }

    @Test
    public void openReader_typeOneOpensWithRootRetry_otherTypesGiveMinusOne() {
        FingerPrintFactory factory = new FingerPrintFactory();
        factory.initFPFactory(2);
        // Only type 1 opens; type 2 gives -1.
        assertEquals(-1, factory.getInstance());
        factory.initFPFactory(1);
        // a reader that opens only with root right: the first open fails, root is got, the retry opens
        LibFp.plugIn(true);
        // With root needed, getInstance still returns 0 after its retry.
        assertEquals(0, factory.getInstance());
        LibFp.unplug();
        // With no reader plugged in, the open fails with FP_ERROR_OPEN.
        assertEquals(FingerPrintFactory.FP_ERROR_OPEN, factory.getInstance());
    }

    @Test
    public void captureImage_pollsUntilPressed_thenShowsThePicture() throws Exception {
        fp.getFpImage();
        expect(CMD, 2);
        // Nothing is shown until a finger is down.
        assertNull(iv.getDrawable());
        LibFp.putFinger(1);
        expect(CMD, 0);
        Bitmap bm = shown();
        assertEquals(256, bm.getWidth());
        assertEquals(288, bm.getHeight());
        // No report within 200 ms shows the worker stopped after the capture instead of polling
        // again.
        assertNull(reports.poll(200, TimeUnit.MILLISECONDS));

        // any error ends the worker after one report
        LibFp.unplug();
        fp.getFpImage();
        expect(CMD, FingerPrintFactory.FP_ERROR_DRIVE);
        assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void enrol_twoPressesMergeAndStore_inNextSlots() throws Exception {
        // one run goes on with the next finger in the next slot
        assertArrayEquals(new int[] {0, 1}, enrol(1, 2));
        // The view shows the last picture taken, 256 px wide.
        assertEquals(256, shown().getWidth());
        short[] n = new short[1];
        // Both enrolled fingers are counted as valid templates.
        LibFp.FpValidTempleteNum(-1, n, 10000);
        assertEquals(2, n[0]);
    }

    @Test
    public void enrol_twoDifferentFingersFailToMerge() throws Exception {
        fp.inputFpEnrol();
        expect(INFO, 0);
        press(1);
        expect(INFO, 0);
        press(2);
        // Presses of fingers 1 and then 2 cannot be merged, so the worker exits with code 0x0a and
        // nothing is stored.
        expect(EXIT, 0x0a);
        short[] n = new short[1];
        LibFp.FpValidTempleteNum(-1, n, 10000);
        assertEquals(0, n[0]);
    }

    @Test
    public void match_findsTheEnrolledSlot_otherFingerNotFound() throws Exception {
        enrol(1, 2);
        // The finger is put down before matching starts, so the first capture already finds it.
        LibFp.putFinger(2);
        fp.inputFpMatch();
        // arg1 is 1, the slot enrol gave finger 2, and arg2 is 100 here.
        int[] found = expect(FIND, 1);
        assertEquals(100, found[2]);
        assertEquals(256, shown().getWidth());
        LibFp.putFinger(3);
        fp.inputFpMatch();
        // Finger 3 was never enrolled, so the match run exits with code 9.
        expect(EXIT, 9);
    }

    @Test
    public void cancel_stopsEachRunningJob() throws Exception {
        // Capture and match are each cancelled while polling for a finger.
        fp.getFpImage();
        expect(CMD, 2);
        fp.setFpCancel();
        expect(CANCEL, 0);

        fp.inputFpMatch();
        expect(CMD, 2);
        fp.setFpCancel();
        expect(CANCEL, 0);

        // enrol, while the finger stays on the sensor and the worker waits for it to be lifted
        fp.inputFpEnrol();
        expect(INFO, 0);
        LibFp.putFinger(1);
        expect(INFO, 1);
        // Cancel also stops the worker while it waits for the lift, and no more reports arrive
        // after its CANCEL.
        fp.setFpCancel();
        expect(CANCEL, 0);
        assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void getError_givesTheTextForEachCode() {
        // Each text ends with the code in decimal brackets, so 0x0a shows [10] and 0x304 shows
        // [772].
        assertEquals("执行成功[0]", FPError.GetError(0));
        assertEquals("传感器上没有手指[2]", FPError.GetError(2));
        assertEquals("没搜索到指纹[9]", FPError.GetError(9));
        assertEquals("特征合并失败[10]", FPError.GetError(0x0a));
        assertEquals("地址号超出指纹库范围[11]", FPError.GetError(0x0b));
        assertEquals("空操作[32]", FPError.GetError(0x20));
        assertEquals("驱动打开失败[258]", FPError.GetError(FingerPrintFactory.FP_ERROR_OPEN));
        assertEquals("驱动未打开[260]", FPError.GetError(FingerPrintFactory.FP_ERROR_DRIVE));
        assertEquals("打开文件失败[772]", FPError.GetError(0x304));
        // Codes not in the table, such as 0x21 and -1, fall back to the same unknown-error text
        // with the code appended.
        assertEquals("未知错误[33]", FPError.GetError(0x21));
        assertEquals("未知错误[-1]", FPError.GetError(-1));
    }
}
