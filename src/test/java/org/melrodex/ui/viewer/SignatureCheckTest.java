/*
 * Runs the viewer's seal menu and its batch validation against PDFs signed with fresh keystores
 * from Pdfs. A long press on a signature opens a menu: item 0 verifies it and shows the signer in
 * SignInfoActivity, and item 1 revokes it, which is allowed only with the signer's own keystore. A
 * stamp made without a certificate offers no revoke item and fails verification. Batch validation
 * lists every signature with its subject and result, and it reports the document invalid once the
 * signed bytes are edited.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obravik.sign.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrodex.core.DecodeService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Verifying one signature, revoking it, and validating them all. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The seal menu for the signature at (200, 300) of page 1, through a long press. */
    private static AlertDialog longPressTheSignature(ViewerActivity viewer) throws Exception {
        // Long-presses at the point where Pdfs.signed placed the signature; dialogAfter(null)
        // accepts the first AlertDialog that shows.
        Pdfs.touch(viewer, 200, 300, true);
        return Pdfs.dialogAfter(null);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void longPressVerifiesAndShowsTheSigner() throws Exception {
        byte[] pfx = Pdfs.pfx("Signer");
        File pdf = Pdfs.signed(tmp.getRoot(), pfx);
        byte[] png = Pdfs.png();
        ViewerActivity viewer = Pdfs.open(jar -> jar.openAPPInface("7", pdf.getPath(),
                "contract.pdf", null, pfx, Pdfs.PASSWORD, png));
        shadowOf(longPressTheSignature(viewer)).clickOnItem(0);
        // Verification runs off the main thread, so the test waits until the viewer records a
        // started activity.
        Pdfs.waitUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent shown = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SignInfoActivity.class.getName(), shown.getComponent().getClassName());

        // Robolectric does not launch started activities, so the info screen is built from the
        // intent the viewer sent.
        SignInfoActivity info = Robolectric.buildActivity(SignInfoActivity.class, shown).setup().get();
        // Subject and issuer match because pfx makes a self-signed certificate.
        assertEquals("CN=Signer,O=Obravik", text(info, R.id.cert_subject_name));
        assertEquals("CN=Signer,O=Obravik", text(info, R.id.cert_issuer_name));
        // Only the date and time pattern is checked, since the signing time varies.
        assertTrue(text(info, R.id.signDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("验签成功，文档未被篡改", text(info, R.id.isverifSucceed));
    }

    @Test
    public void stampWithNoCertificateAtHandOnlyVerifiesAndFails() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        byte[] png = Pdfs.png();
        DecodeService ds = new DecodeService(RuntimeEnvironment.getApplication());
        ds.open(pdf.getPath());
        // The shorter overload adds a stamp without any keystore; it is saved before the viewer
        // opens.
        ds.addSignOrWriteAnnotation(1, 200, 300, 0, 0, png);
        assertTrue(ds.savePDFFile(pdf.getPath()));
        ds.close();
        ViewerActivity viewer = Pdfs.open(jar -> jar.addSealFormImageInface("7", pdf.getPath(),
                "contract.pdf", png));
        AlertDialog menu = longPressTheSignature(viewer);
        assertEquals(3, menu.getListView().getCount()); // verify, show, close: no revoking
        shadowOf(menu).clickOnItem(0);
        Pdfs.waitForToast(R.string.verif_failure);
        // a handle no longer on the page is reported, not a crash of the worker
        viewer.insertBitmapFuntion.readSignInfo(2, 1);
        Pdfs.waitUntil(() -> "第2页没有该签章".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onlyTheSignersCertificateRevokes() throws Exception {
        byte[] signer = Pdfs.pfx("Signer");
        byte[] other = Pdfs.pfx("Other");
        File pdf = Pdfs.signed(tmp.getRoot(), signer);
        byte[] png = Pdfs.png();
        // Length before the refused revoke, to show that the file is left untouched.
        long before = pdf.length();
        ViewerActivity viewer = Pdfs.open(jar -> jar.openAPPInface("7", pdf.getPath(),
                "contract.pdf", null, other, Pdfs.PASSWORD, png));
        AlertDialog menu = longPressTheSignature(viewer);
        // Item 1 revokes; with a certificate that did not sign, it is refused.
        shadowOf(menu).clickOnItem(1);
        Pdfs.waitForToast(R.string.viewer_not_signer);
        assertEquals(before, pdf.length());
        assertFalse(Pdfs.changed(viewer));

        // A second viewer with the signer's keystore; Pdfs.open makes a new host, so its start is
        // separate from the first.
        ViewerActivity again = Pdfs.open(jar -> jar.openAPPInface("7", pdf.getPath(),
                "contract.pdf", null, signer, Pdfs.PASSWORD, png));
        Pdfs.touch(again, 200, 300, true);
        // The first viewer's menu stays the latest dialog until the new one shows, so it is passed
        // as the dialog to skip.
        shadowOf(Pdfs.dialogAfter(menu)).clickOnItem(1);
        Pdfs.waitForToast(R.string.viewer_saved);
        // Revoking must remove the annotation and the signature field as well.
        assertTrue(Pdfs.annotations(pdf, 1).isEmpty());
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertTrue(doc.getSignatureFields().isEmpty());
        }
        assertTrue(Pdfs.changed(again));
    }

    /**
     * Opens the viewer for batch validation; the result dialog's message must be the string
     * docStatus, and its list rows are returned.
     */
    private static ListAdapter batchValidation(File pdf, int docStatus) throws Exception {
        ViewerActivity viewer = Pdfs.open(jar -> jar.batchValidation("7", pdf.getPath(), "contract.pdf"));
        AlertDialog dialog = Pdfs.dialogAfter(null);
        assertEquals(viewer.getString(docStatus), shadowOf(dialog).getMessage().toString());
        return ((ListView) shadowOf(dialog).getView()).getAdapter();
    }

    private static String row(ListAdapter rows, int i, int id) {
        // Builds row i without a recycled view or a parent.
        return ((TextView) rows.getView(i, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void batchValidationListsEverySignatureAndFailsOnceTheBytesChange() throws Exception {
        byte[] png = Pdfs.png();
        File pdf = Pdfs.signed(tmp.getRoot(), Pdfs.pfx("Signer"));
        // a stamp and a second signature after the first, each an incremental update
        DecodeService ds = new DecodeService(RuntimeEnvironment.getApplication());
        ds.open(pdf.getPath());
        // A stamp without a certificate, then a second signature made with another keystore; only
        // the two signatures are expected as rows.
        ds.addSignOrWriteAnnotation(2, 300, 400, 0, 0, png);
        ds.addSignOrWriteAnnotation(2, "", 300, 600, 0, 0, png, 6, Pdfs.pfx("Other"), Pdfs.PASSWORD,
                System.currentTimeMillis() / 1000, 1f);
        assertTrue(ds.savePDFFile(pdf.getPath()));
        ds.close();

        // Rows follow signing order: the first signer, then the second.
        ListAdapter rows = batchValidation(pdf, R.string.viewer_doc_valid);
        assertEquals(2, rows.getCount());
        assertEquals("CN=Signer,O=Obravik", row(rows, 0, R.id.num));
        assertEquals("CN=Other,O=Obravik", row(rows, 1, R.id.num));
        assertEquals("验证成功", row(rows, 0, R.id.info));
        assertEquals("验证成功", row(rows, 1, R.id.info));

        // ISO-8859-1 maps each byte to one char and back, so only the uncompressed text changes,
        // and the file keeps its length because both strings are the same size.
        String bytes = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        Files.write(pdf.toPath(), bytes.replace("(Party A: sign here)", "(Party B: sign here)")
                .getBytes(StandardCharsets.ISO_8859_1));
        // Both signatures are still listed, and the first now fails because it covered the
        // original text.
        rows = batchValidation(pdf, R.string.viewer_doc_invalid);
        assertEquals(2, rows.getCount());
        assertEquals("验证失败", row(rows, 0, R.id.info));
    }
}
