/*
 * Exercises CfcaScap under Robolectric against the shadowed native key-device driver: each test
 * plugs in one device, finds it through getActiveDevices and drives it as the app would. Keys are
 * made on the device as PKCS#10 requests whose subject and self-signature are checked. A
 * certificate for the request's key is issued with a JCrypto session, imported, listed, used to
 * sign and checked with the JDK's Signature; then the PIN is changed and the certificate deleted.
 * Failures are asserted by CodeException code, and the PIN retry count is read from the driver.
 */
package cfca.mobile.scap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant.CertificateType;
import cfca.mobile.constant.CFCAPublicConstant.HashAlgorithm;
import cfca.mobile.constant.CFCAPublicConstant.SignatureType;
import cfca.mobile.exception.CodeException;
import cfca.mobile.scap.impl.CFCAKeyDeviceImpl;

import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequest;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.bc.x509.X509V3CertificateGenerator;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.pkcs.PKCS10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.List;

import stubs.cfca.ShadowNativeKeyDeviceDriver;

/** The certificate key device as the app reaches it: CfcaScap, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CfcaScapTest {
    /**
     * The PIN the shadowed driver starts with; each success path opens the device with it.
     */
    private static final String PIN = ShadowNativeKeyDeviceDriver.FIRST_PIN;
    /**
     * Issuer of every certificate issue() makes, compared after import through X509Name's string
     * form.
     */
    private static final String CA_DN = "CN=Test CA,O=Obravik,C=CN";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void plugInDevice() {
        // Runs before each test, so each test finds a plugged-in device.
        ShadowNativeKeyDeviceDriver.plugIn();
    }

    private CFCAKeyDevice device() throws CodeException {
        List<CFCAKeyDevice> devices = CfcaScap.getActiveDevices(context);
        // Fails unless exactly one device is found, so each later call goes to that device.
        assertEquals(1, devices.size());
        return devices.get(0);
    }

    private static int retries(CFCAKeyDevice device) throws CodeException {
        // Casts to CFCAKeyDeviceImpl to reach its driver for the number of PIN tries left.
        return ((CFCAKeyDeviceImpl) device).getDriver().getPasswordCanRetries(null);
    }

    private static void assertCode(int code, CodeException e) {
        // The exception's message becomes the assertion message, so a wrong code shows its cause.
        assertEquals(e.getMessage(), code, e.getCode());
    }

    private static boolean verifies(PublicKey key, byte[] data, byte[] signature) throws Exception {
        // Plain JDK SHA1withRSA, the same scheme the tests sign with through SHA1_RSA and
        // SIGN_PKCS1.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }

    /** The request's public key once its signature has been checked against that key. */
    private static PublicKey checkedRequest(String p10) throws Exception {
        Session session = session();
        PKCS10 loaded = new PKCS10(session);
        // The request is Base64 text; getSubject must give the fixed subject the device puts in
        // every request.
        loaded.load(p10.getBytes());
        assertEquals(new X509Name("CN=CFCA@Mobile@Android@1.0,OU=Customers,O=CFCA,C=CN").toString(), loaded.getSubject());
        PublicKey key = Parser.convertPublicKey(loaded.getPubKey());
        // The same Base64 is decoded again as raw ASN.1 to reach the signed info and its
        // signature; verifying them with the request's own key shows the device holds the private
        // key.
        CertificationRequest request = new CertificationRequest((ASN1Sequence) Parser.writeBytes2DERObj(Base64.decode(p10)));
        assertTrue(verifies(key, Parser.writeDERObj2Bytes(request.getCertificationRequestInfo()),
                request.getSignature().getBytes()));
        return key;
    }

    static Session session() throws Exception {
        // The software library is initialised on each call before a session opens.
        JCrypto.getInstance().initialize(JCrypto.JSOFT_LIB, null);
        return JCrypto.getInstance().openSession(JCrypto.JSOFT_LIB);
    }

    /** What a CA hands back for the request: a certificate for its key, Base64. */
    static String issue(PublicKey key, String subject, long serial) throws Exception {
        // A fresh CA key per call; later checks look only at the certificate's fields, not at its
        // signature.
        JKeyPair ca = session().generateKeyPair(new Mechanism("RSA"), 1024);
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.valueOf(serial));
        gen.setIssuerDN(new X509Name(CA_DN));
        gen.setSubjectDN(new X509Name(subject));
        // Valid from one minute ago to 86400000 ms (24 hours) ahead, so notBefore is before
        // notAfter.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(key);
        gen.setSignatureAlgorithm("SHA1WithRSAEncryption");
        // Returned as Base64 of the DER encoding, the form importX509Certificate takes and
        // getCertEncode gives back.
        return new String(Base64.encode(gen.generate(Parser.convertPrivateKey(ca.getPrivateKey()), "BC").getEncoded()));
    }

    @Test
    public void versionAndConnectedDevices() throws Exception {
        assertEquals("1.3.0.1", CfcaScap.getVersion());
        // A freshly plugged device lists no certificates.
        assertTrue(device().getCertificates().isEmpty());

        ShadowNativeKeyDeviceDriver.unplug();
        // Once unplugged no device is found; a null context is refused with S_INVALID_PARAMETER.
        assertTrue(CfcaScap.getActiveDevices(context).isEmpty());
        try {
            CfcaScap.getActiveDevices(null);
            fail();
        } catch (CodeException e) {
            assertCode(CodeException.S_INVALID_PARAMETER, e);
        }
    }

    @Test
    public void certificateRequestOnTheDevice() throws Exception {
        CFCAKeyDevice device = device();
        for (CertificateType type : new CertificateType[]{CertificateType.RSA1024, CertificateType.RSA2048}) {
            PublicKey key = checkedRequest(device.createCertReq(type, PIN, context));
            // Each key type yields a request whose RSA modulus has the matching bit length, 1024
            // or 2048.
            assertEquals(type == CertificateType.RSA1024 ? 1024 : 2048, ((RSAPublicKey) key).getModulus().bitLength());
        }

        try {
            // A wrong PIN fails with PIN_INCORRECT and uses up one try, leaving MAX_RETRIES - 1.
            device.createCertReq(CertificateType.RSA1024, "000000", context);
            fail();
        } catch (CodeException e) {
            assertCode(ShadowNativeKeyDeviceDriver.PIN_INCORRECT, e);
        }
        assertEquals(ShadowNativeKeyDeviceDriver.MAX_RETRIES - 1, retries(device));
        try {
            // An empty PIN is refused as an invalid parameter rather than as a wrong PIN.
            device.createCertReq(CertificateType.RSA1024, "", context);
            fail();
        } catch (CodeException e) {
            assertCode(CodeException.S_INVALID_PARAMETER, e);
        }
        // the right PIN opens the device again and restores the count
        checkedRequest(device.createCertReq(null, PIN, context));
        assertEquals(ShadowNativeKeyDeviceDriver.MAX_RETRIES, retries(device));
    }

    @Test
    public void importSignChangePinAndDelete() throws Exception {
        CFCAKeyDevice device = device();
        try {
            // Changing the PIN needs a certificate on the device; with none it fails with
            // S_INVALID_CERTIFICATE.
            device.changePassword(PIN, "654321", context, null);
            fail("no certificate on the device yet");
        } catch (CodeException e) {
            assertCode(CodeException.S_INVALID_CERTIFICATE, e);
        }
        PublicKey key = checkedRequest(device.createCertReq(CertificateType.RSA2048, PIN, context));
        String issued = issue(key, "CN=Signer,O=Obravik,C=CN", 7);
        // Issued for the key the device just made, with serial 7, and stored back on the device.
        device.importX509Certificate(issued, context);

        // listed by this device and by the device as found again
        CFCACertificate cert = device.getCertificates().get(0);
        // getCertEncode gives back exactly the Base64 text imported.
        assertEquals(issued, cert.getCertEncode());
        // A device found anew lists it too, so the import outlives this device object.
        assertEquals(1, device().getCertificates().size());
        assertEquals(new X509Name(CA_DN).toString(), cert.getIssuerDN());
        assertEquals(new X509Name("CN=Signer,O=Obravik,C=CN").toString(), cert.getSubjectDN());
        assertEquals(BigInteger.valueOf(7), cert.getSerialNumber());
        assertTrue(cert.getNotBefore().before(cert.getNotAfter()));

        byte[] message = "合同 contract 2024-001".getBytes("UTF-8");
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(cert.getCertEncode())));
        // Signs with the device key; the certificate's public key verifies it, and the same
        // signature fails for other data.
        byte[] signature = cert.signMessage(PIN, context, message, HashAlgorithm.SHA1_RSA, SignatureType.SIGN_PKCS1);
        assertTrue(verifies(x509.getPublicKey(), message, signature));
        assertFalse(verifies(x509.getPublicKey(), "another text".getBytes(), signature));

        // The new PIN takes effect at once: the old one now gives PIN_INCORRECT and the new one
        // signs.
        device.changePassword(PIN, "654321", context, cert);
        try {
            cert.signMessage(PIN, context, message, HashAlgorithm.SHA1_RSA, SignatureType.SIGN_PKCS1);
            fail("the old PIN no longer opens the device");
        } catch (CodeException e) {
            assertCode(ShadowNativeKeyDeviceDriver.PIN_INCORRECT, e);
        }
        assertTrue(verifies(x509.getPublicKey(), message,
                cert.signMessage("654321", context, message, HashAlgorithm.SHA1_RSA, SignatureType.SIGN_PKCS1)));

        // Deleting empties both lists; deleting the same certificate again gives
        // S_INVALID_CERTIFICATE.
        device.deleteCertificate(context, cert);
        assertTrue(device.getCertificates().isEmpty());
        assertTrue(device().getCertificates().isEmpty());
        try {
            device.deleteCertificate(context, cert);
            fail();
        } catch (CodeException e) {
            assertCode(CodeException.S_INVALID_CERTIFICATE, e);
        }
    }

    @Test
    public void importRefusesWhatIsNoCertificate() throws Exception {
        CFCAKeyDevice device = device();
        try {
            // Three characters are no whole Base64 group, so this is an invalid parameter; valid
            // Base64 of other bytes is an invalid certificate instead.
            device.importX509Certificate("abc", context);
            fail("Base64 comes in fours");
        } catch (CodeException e) {
            assertCode(CodeException.S_INVALID_PARAMETER, e);
        }
        try {
            device.importX509Certificate(new String(Base64.encode("no certificate".getBytes())), context);
            fail();
        } catch (CodeException e) {
            assertCode(CodeException.S_INVALID_CERTIFICATE, e);
        }
        // Neither refusal leaves a certificate on the device.
        assertTrue(device.getCertificates().isEmpty());
    }
}
