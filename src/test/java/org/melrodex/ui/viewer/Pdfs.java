/*
 * Builds the fixtures and drives the viewer for the viewer tests. contract and signed write PDFs
 * with PDFBox and DecodeService, and png and pfx make a seal image and a self-signed PKCS#12
 * keystore under PASSWORD. open starts ViewerActivity from the intent that a JarOpenPDFSignInface
 * call leaves on a host activity. touch, waitUntil, waitForToast and dialogAfter step the main
 * looper so work posted to it runs. changed and annotations read back the outcome, that is, the
 * activity result and the saved annotation rectangles; points are taken from the page's top left,
 * and HEIGHT turns them into PDFBox's bottom-left y.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obravik.sign.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.melrodex.core.DecodeService;
import org.melrodex.openApp.service.JarOpenPDFSignInface;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.security.auth.x500.X500Principal;

/**
 * What the viewer tests share: a contract PDF, a seal PNG and PKCS#12 files made on the spot, the
 * viewer opened through JarOpenPDFSignInface, touches on its first page, and waiting for its threads.
 */
final class Pdfs {

    /**
     * A4 height in points, about 842; subtracting a top-left y from it gives the PDFBox y, so y
     * 200 becomes about 642.
     */
    static final float HEIGHT = PDRectangle.A4.getHeight();
    /**
     * Password that pfx protects its keystores with and that signed passes back to open them.
     */
    static final String PASSWORD = "123456";

    /** Two A4 pages; page 2 has "Party A: sign here" at (72, 200) from the top left, uncompressed. */
    static File contract(File dir) throws Exception {
        // PDFBox on Android must have its resources loaded before a font such as Helvetica is
        // used; the Robolectric application serves as the context.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        File file = new File(dir, "contract.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            PDPage second = new PDPage(PDRectangle.A4);
            doc.addPage(second);
            // OVERWRITE replaces any page content, and the false turns off compression, so the
            // text is stored as a plain string that a test can find and edit byte by byte.
            try (PDPageContentStream text = new PDPageContentStream(doc, second,
                    PDPageContentStream.AppendMode.OVERWRITE, false)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 12);
                // newLineAtOffset works from the bottom left, so 200 points from the top becomes
                // HEIGHT - 200.
                text.newLineAtOffset(72, HEIGHT - 200);
                text.showText("Party A: sign here");
                text.endText();
            }
            doc.save(file);
        }
        return file;
    }

    /** A contract signed by pfx on page 1, centred at (200, 300). */
    static File signed(File dir, byte[] pfx) throws Exception {
        // Starts from a fresh contract, which overwrites any contract.pdf already in dir.
        File pdf = contract(dir);
        DecodeService ds = new DecodeService(RuntimeEnvironment.getApplication());
        ds.open(pdf.getPath());
        // The seal PNG, the keystore and its PASSWORD go in together; the current time is passed
        // in seconds, hence the division by 1000.
        ds.addSignOrWriteAnnotation(1, "", 200, 300, 0, 0, png(), 0, pfx, PASSWORD,
                System.currentTimeMillis() / 1000, 1f);
        // savePDFFile reports success as a boolean, so the assertion stops the test here instead
        // of letting later checks read an unsigned file.
        assertTrue(ds.savePDFFile(pdf.getPath()));
        ds.close();
        return pdf;
    }

    /**
     * A 40 by 20 pixel PNG, filled through its Graphics object, used as the seal image.
     */
    static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 40, 20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Makes a fresh 2048-bit RSA key pair and a certificate whose issuer is its subject. The
     * certificate is valid for 86400000 ms, which is 24 hours from now, and uses the current time
     * in milliseconds as its serial number. PFXControl.createPfx then packs the certificate and
     * private key into a keystore under PASSWORD.
     */
    static byte[] pfx(String name) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Principal subject = new X500Principal("CN=" + name + ",O=Obravik");
        Date now = new Date();
        return PFXControl.createPfx(PASSWORD, new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now.getTime()), now,
                        new Date(now.getTime() + 86400000L), subject, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()))),
                pair.getPrivate());
    }

    /** The viewer that a JarOpenPDFSignInface call starts, with request code 1. */
    static ViewerActivity open(Consumer<JarOpenPDFSignInface> call) {
        // Marks external storage as mounted before the interface or the viewer can check it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup takes the bare host activity through create, start and resume, so it can receive
        // the start the interface makes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        call.accept(new JarOpenPDFSignInface(host));
        // Robolectric records the startActivityForResult call; its request code and target class
        // are checked, and then the viewer is built from that same intent.
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity(); // the same start, from the list of all starts
        assertEquals(1, sent.requestCode);
        assertEquals(ViewerActivity.class.getName(), sent.intent.getComponent().getClassName());
        // setup takes the viewer through create, start and resume with the intent it was sent.
        return Robolectric.buildActivity(ViewerActivity.class, sent.intent).setup().get();
    }

    /** A tap, or a long press, at a point of page 1 (points from its top left). */
    static void touch(ViewerActivity viewer, float x, float y, boolean longPress) {
        ListView pages = viewer.findViewById(R.id.pages);
        // Runs the pending main-looper tasks first, so the list's first child reflects the latest
        // layout.
        ShadowLooper.idleMainLooper();
        View page = pages.getChildAt(0);
        // View pixels per PDF point. A page view 1190 pixels wide gives 1190 / 595.28, about 2, so
        // point (200, 300) lands about 400 and 600 pixels in from the page view's corner.
        float scale = page.getWidth() / PDRectangle.A4.getWidth();
        // The page's own offset inside the list is added, because the events go to the list view
        // and not to the page.
        x = page.getLeft() + x * scale;
        y = page.getTop() + y * scale;
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper is idled 1000 ms for a long press, well past Android's default long-press
        // timeout of 500 ms, or 50 ms for a tap; the up event keeps down time t.
        ShadowLooper.idleMainLooper(longPress ? 1000 : 50, TimeUnit.MILLISECONDS);
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets handlers posted with a delay after the up event run before the caller checks
        // anything.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 2000 times with a 10 ms sleep, at least 20 s in all, idling the main looper
        // each round so results posted by background threads are delivered.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        // One more idle and a final assertion make a timeout fail the test instead of letting it
        // return quietly.
        assertTrue(done.getAsBoolean());
    }

    static void waitForToast(int resId) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        // Only the latest toast is compared, so a toast that is replaced before a check runs is
        // missed.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next dialog shown after the given one, leaving out progress dialogs. */
    static AlertDialog dialogAfter(Dialog previous) throws InterruptedException {
        waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded by name; previous may be null,
            // which accepts any dialog that is showing.
            return latest != previous && latest instanceof AlertDialog
                    && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Finishes the viewer: result 1 and its RESULTFLAG. */
    static boolean changed(ViewerActivity viewer) {
        viewer.finish();
        // The result is read only after finish; a missing RESULTFLAG reads as false.
        assertEquals(1, shadowOf(viewer).getResultCode());
        return shadowOf(viewer).getResultIntent().getBooleanExtra("RESULTFLAG", false);
    }

    /** The rectangles of the page's annotations in the saved file. */
    static List<PDRectangle> annotations(File pdf, int page) throws Exception {
        // Loads the file anew so it sees what was saved to disk; page is counted from 1 and
        // lowered by one for getPage.
        try (PDDocument doc = PDDocument.load(pdf)) {
            List<PDRectangle> rects = new java.util.ArrayList<>();
            for (PDAnnotation annotation : doc.getPage(page - 1).getAnnotations()) {
                // Rectangles are in PDF points, with the origin at the bottom left.
                rects.add(annotation.getRectangle());
            }
            return rects;
        }
    }

    private Pdfs() {
    }
}
