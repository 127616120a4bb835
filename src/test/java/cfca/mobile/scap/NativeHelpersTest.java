/*
 * Exercises two native-backed helpers under Robolectric: the picture-code driver and the message
 * enveloper. The first test fetches a picture, decodes it with ImageIO, then checks that
 * verifyVImage accepts only the code ShadowNativeViewImageDriver reports as shown. The second
 * seals a text for one certificate and opens it through EnvelopUtil with that certificate's
 * private key, and expects a PKIException when the key pair and certificate are different. The
 * session and the issued certificates come from the helpers of the sibling test class in this
 * package.
 */
package cfca.mobile.scap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cfca.mobile.keydevice.JniResult;
import cfca.mobile.keydevice.NativeViewImageDriver;

import com.lorvatix.util.cNative.CryptoNativeUtil;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.api.EnvelopUtil;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import stubs.cfca.ShadowNativeViewImageDriver;

/** The native helpers with no caller in the app, on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NativeHelpersTest {

    @Test
    public void pictureCodeIsAcceptedOnlyForTheCodeShown() throws Exception {
        NativeViewImageDriver driver = new NativeViewImageDriver("ViewImage");
        JniResult picture = driver.getVImage();
        assertEquals(0, picture.getErrorCode());
        // The result value holds encoded image bytes that ImageIO must be able to decode into a
        // picture with a non-zero width and height.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) picture.getResultValue()));
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);

        String shown = ShadowNativeViewImageDriver.shownCode();
        // Derives a different four-digit code by adding one and wrapping at 10000, so "0420" gives
        // "0421" and "9999" gives "0000"; parseInt needs the shown code to be all digits.
        String other = String.format("%04d", (Integer.parseInt(shown) + 1) % 10000);
        assertNotEquals(0, driver.verifyVImage(other).getErrorCode());
        assertEquals(Boolean.TRUE, driver.verifyVImage(shown).getResultValue());
    }

    @Test
    public void envelopeOpensOnlyWithTheCertificatesKey() throws Exception {
        Session session = CfcaScapTest.session();
        JKeyPair keys = session.generateKeyPair(new Mechanism("RSA"), 1024);
        JKeyPair others = session.generateKeyPair(new Mechanism("RSA"), 1024);
        // Each certificate is issued over its own key pair with a distinct serial (1 and 2), so
        // the second is a real certificate that the envelope was not sealed for.
        X509Cert cert = new X509Cert(CfcaScapTest.issue(Parser.convertPublicKey(keys.getPublicKey()), "CN=Reader", 1).getBytes());
        X509Cert other = new X509Cert(CfcaScapTest.issue(Parser.convertPublicKey(others.getPublicKey()), "CN=Other", 2).getBytes());

        // Mixing Chinese and ASCII checks that the text survives the round trip, since the opened
        // bytes are decoded as UTF-8 below.
        String text = "合同正文 contract text";
        JniResult sealed = new CryptoNativeUtil("CryptoNative").enveloperMessage(cert.getEncoded(), text);
        assertEquals(0, sealed.getErrorCode());
        byte[] envelope = (byte[]) sealed.getResultValue();
        byte[] opened = new EnvelopUtil().openEnvelopedMessage(envelope, keys.getPrivateKey(), cert, session);
        assertEquals(text, new String(opened, StandardCharsets.UTF_8));
        try {
            new EnvelopUtil().openEnvelopedMessage(envelope, others.getPrivateKey(), other, session);
            fail("sealed for another certificate");
        } catch (PKIException e) {
            // expected
        }
    }
}
