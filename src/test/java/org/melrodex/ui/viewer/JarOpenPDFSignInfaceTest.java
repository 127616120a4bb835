/*
 * Covers JarOpenPDFSignInface from two sides. One is the intent pdfSingAPPInface builds from a
 * JSON argument list; the other is a certificate stored with setCertificate and used later for
 * revoking. The first test maps each argument to its extra by position, then runs ViewerActivity
 * on that intent and expects one stamp on page 2. The second opens an already signed PDF, touches
 * the seal, picks the menu's second item and enters the password.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.obravik.sign.R;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrodex.openApp.service.JarOpenPDFSignInface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The intent pdfSingAPPInface builds from its JSON arguments, and the certificate setCertificate keeps. */
@RunWith(RobolectricTestRunner.class)
public class JarOpenPDFSignInfaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pdfSingAPPInfaceMapsItsArgumentsAndTheViewerFollowsThem() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // In order: certificate image URL, a value none of the checked extras carries, upload URL,
        // phone-code URL, photo URL, the "1" flag, the keyword and the "0" code flag.
        JSONArray args = new JSONArray(Arrays.asList("http://127.0.0.1/cert", "unused",
                "http://127.0.0.1/upload", "http://127.0.0.1/code", "http://127.0.0.1/photo", "1",
                "Party A:", "0"));
        // Built with false and true; the intent is expected to carry isTitleShow false.
        Intent intent = new JarOpenPDFSignInface(host, false, true)
                .pdfSingAPPInface(pdf.getPath(), null, Pdfs.png(), "-1", args);
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file://" + pdf.getPath(), intent.getDataString());
        assertEquals("http://127.0.0.1/cert", intent.getStringExtra("downCertImageUrl"));
        assertEquals("http://127.0.0.1/upload", intent.getStringExtra("uploadSignPdfFileUrl"));
        assertEquals("http://127.0.0.1/code", intent.getStringExtra("sendPhoneCodeUrl"));
        assertEquals("http://127.0.0.1/photo", intent.getStringExtra("uploadImageFileUrl"));
        assertEquals("1", intent.getStringExtra("sendMyselfPhotoBoolean"));
        assertEquals("Party A:", intent.getStringExtra("keyWord"));
        assertEquals("0", intent.getStringExtra("needVeriCode"));
        assertEquals(pdf.getPath(), intent.getStringExtra("pdfpath"));
        assertFalse(intent.getBooleanExtra("isTitleShow", true));

        // the viewer hides its title and puts the image on the keyword
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.title).getVisibility());
        // The viewer saves on its own after setup. The single stamp's centre must lie at x 94
        // within 3 points.
        Pdfs.waitForToast(R.string.viewer_saved);
        List<PDRectangle> stamps = Pdfs.annotations(pdf, 2);
        assertEquals(1, stamps.size());
        assertEquals(94, (stamps.get(0).getLowerLeftX() + stamps.get(0).getUpperRightX()) / 2, 3);
        assertTrue(Pdfs.changed(viewer));
    }

    @Test
    public void setCertificateKeepsTheCertificateThatRevokesLater() throws Exception {
        byte[] pfx = Pdfs.pfx("Signer");
        File pdf = Pdfs.signed(tmp.getRoot(), pfx);
        byte[] png = Pdfs.png();
        // no certificate in the intent: revoking takes the stored one and asks for its password
        ViewerActivity viewer = Pdfs.open(jar -> {
            // The certificate goes in as Base64 text, and true means it was accepted.
            assertTrue(jar.setCertificate(Base64.encodeToString(pfx, Base64.DEFAULT)));
            jar.addSealFormImageInface("7", pdf.getPath(), "contract.pdf", png);
        });
        Pdfs.touch(viewer, 200, 300, true);
        // dialogAfter(null) takes the first dialog shown; item 1 is the revoke entry.
        AlertDialog menu = Pdfs.dialogAfter(null);
        shadowOf(menu).clickOnItem(1);
        // Passing the menu makes the helper wait for the dialog that follows it, the password
        // prompt.
        AlertDialog password = Pdfs.dialogAfter(menu);
        ((EditText) shadowOf(password).getView()).setText(Pdfs.PASSWORD);
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pdfs.waitForToast(R.string.viewer_saved);
        // After revoking and saving, page 1 has no annotations, so the seal was removed.
        assertTrue(Pdfs.annotations(pdf, 1).isEmpty());
        assertTrue(Pdfs.changed(viewer));
    }
}
