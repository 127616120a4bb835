/*
 * Signs a generated contract with a PKCS#12 certificate through openAPPInface and checks the saved
 * file. The Pdfs helpers build the contract, certificate and seal image, open the viewer and
 * simulate the tap. The first test then reads the PDF with PDFBox and verifies the CMS signature
 * with Bouncy Castle. The second test gives a wrong password and expects messages and an unchanged
 * file.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obravik.sign.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDSignatureField;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Signing with a PKCS#12 through openAPPInface gives a visible signature that verifies. */
@RunWith(RobolectricTestRunner.class)
public class CertificateSigningTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tapSignsVisiblyWithTheCertificate() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        byte[] pfx = Pdfs.pfx("Signer");
        byte[] png = Pdfs.png();
        ViewerActivity viewer = Pdfs.open(jar -> jar.openAPPInface("7", pdf.getPath(),
                "contract.pdf", null, pfx, Pdfs.PASSWORD, png));
        // The tap point is given from the top left of the page, as the widget check later shows by
        // flipping y.
        Pdfs.touch(viewer, 150, 200, false);
        Pdfs.waitForToast(R.string.viewer_saved);
        assertTrue(Pdfs.changed(viewer));

        byte[] bytes = Files.readAllBytes(pdf.toPath());
        try (PDDocument doc = PDDocument.load(bytes)) {
            PDSignatureField field = doc.getSignatureFields().get(0);
            PDSignature signature = field.getSignature();
            int[] range = signature.getByteRange();
            // The byte range starts at 0 and its last segment ends at the file length. So the
            // signature covers the whole file except the contents hole, and nothing was appended
            // after signing.
            assertEquals(0, range[0]);
            assertEquals(bytes.length, range[2] + range[3]);
            // The signed content is the bytes outside the hole, and the contents entry holds the
            // DER-encoded CMS structure, read here through ASN1InputStream.
            CMSSignedData cms = new CMSSignedData(
                    new CMSProcessableByteArray(signature.getSignedContent(bytes)),
                    ContentInfo.getInstance(new ASN1InputStream(signature.getContents(bytes)).readObject()));
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            // The signer's certificate is found in the embedded store by its signer identifier. It
            // then serves both for the subject check and for verifying the signature.
            X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates()
                    .getMatches(signer.getSID()).iterator().next();
            assertTrue(cert.getSubject().toString().contains("CN=Signer"));
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

            PDAnnotationWidget widget = field.getWidgets().get(0);
            // Comparing COS objects proves the widget is attached to the first page's own
            // dictionary.
            assertEquals(doc.getPage(0).getCOSObject(), widget.getPage().getCOSObject());
            PDRectangle rect = widget.getRectangle();
            // PDF y runs up from the bottom, so a tap 200 from the top is expected inside the
            // rectangle at HEIGHT - 200.
            assertTrue(rect.contains(150, Pdfs.HEIGHT - 200) && rect.getWidth() > 50);
            assertNotNull(widget.getAppearance().getNormalAppearance().getAppearanceStream());
        }
    }

    @Test
    public void wrongPasswordIsReportedAndNothingSigned() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        byte[] pfx = Pdfs.pfx("Signer");
        byte[] png = Pdfs.png();
        long before = pdf.length();
        ViewerActivity viewer = Pdfs.open(jar -> jar.openAPPInface("7", pdf.getPath(),
                "contract.pdf", null, pfx, "wrong", png));
        // The wrong password is reported as soon as the viewer opens, before any tap.
        assertTrue(ShadowToast.showedToast(viewer.getString(R.string.password_error)));

        Pdfs.touch(viewer, 150, 200, false);
        // A later tap brings the certificate-cannot-be-opened message, matched literally. The file
        // length stays as it was.
        Pdfs.waitUntil(() -> "证书无法打开，请检查证书密码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, pdf.length());
        assertFalse(Pdfs.changed(viewer));
    }
}
