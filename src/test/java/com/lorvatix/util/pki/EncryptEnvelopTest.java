/*
 * Tests the symmetric-key and password-based encryption helpers and the digital envelope helper
 * against one software session, round-tripping byte arrays and files through each cipher type and
 * checking the error codes thrown on bad input. Setup runs before every test. It fetches the
 * session each time, but builds the two RSA key pairs and the three recipient certificates only
 * once and keeps them in static fields. Each test then seals with one call, opens with the
 * matching call, and compares the result with the fixed message.
 */
package com.lorvatix.util.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lorvatix.util.pki.api.EncryptUtil;
import com.lorvatix.util.pki.api.EnvelopUtil;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Symmetric and password encryption, digital envelopes. */
@RunWith(RobolectricTestRunner.class)
public class EncryptEnvelopTest {
    /**
     * Longer than one cipher block, so block modes pad and chain across several blocks. The text
     * is encoded with the platform default charset, and each test only compares these same bytes.
     */
    private static final byte[] MSG = "信封里的合同 sealed contract, long enough for several blocks".getBytes();
    /**
     * Cipher types walked by the round-trip loops. The key helper takes the algorithm from the
     * text before the first slash of each one.
     */
    private static final String[] TYPES = {EncryptUtil.RC4, EncryptUtil.DES_ECB, EncryptUtil.DES_CBC,
            EncryptUtil.DES3_ECB, EncryptUtil.DES3_CBC};

    private static Session session;
    /**
     * keys belongs to cert and skiCert, and otherKeys belongs to otherCert. Tests open an envelope
     * by passing a private key together with the certificate of the same owner.
     */
    private static JKeyPair keys, otherKeys;
    private static X509Cert cert, skiCert, otherCert;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUpKeys() throws Exception {
        // Fetched before the early return, so every test gets a session even after the keys
        // already exist.
        session = TestPki.session();
        // Once keys is set, later setups return here and reuse the keys and certificates in the
        // static fields.
        if (keys != null) {
            return;
        }
        keys = TestPki.rsa(session);
        otherKeys = TestPki.rsa(session);
        cert = TestPki.cert("CN=Recipient,O=Obravik,C=CN", 21, keys, keys);
        skiCert = TestPki.certWithSki("CN=Recipient,O=Obravik,C=CN", 22, keys, keys);
        otherCert = TestPki.certWithSki("CN=Somebody Else,O=Obravik,C=CN", 23, otherKeys, keys);
    }

    /**
     * Makes a fresh random key for a cipher type. The algorithm is the text before the first
     * slash, and the size is 64 bits for DES, 192 for DESede and 128 otherwise. For example,
     * key("AES") gives a 128-bit AES key.
     */
    private static JKey key(String type) throws PKIException {
        String alg = type.split("/")[0];
        return session.generateKey(new Mechanism(alg), alg.equals("DES") ? 64 : alg.equals("DESede") ? 192 : 128);
    }

    private static void assertCode(String code, PKIException ex) {
        assertEquals(code, ex.getErrCode());
    }

    /** the decryption's result, or null when it fails */
    private static byte[] decryptOrNull(String type, JKey key, byte[] enc) {
        // A wrong key can make decryption throw or return other bytes. Folding the exception into
        // null lets the caller test both outcomes with a single Arrays.equals.
        try {
            return EncryptUtil.decryptByKey(type, key, enc, session);
        } catch (PKIException ex) {
            return null;
        }
    }

    @Test
    public void encryptByKeyRoundTripsEveryAlgorithm() throws Exception {
        for (String type : TYPES) {
            JKey key = key(type);
            byte[] enc = EncryptUtil.encryptByKey(type, key, MSG, session);
            assertArrayEquals(type, MSG, EncryptUtil.decryptByKey(type, key, enc, session));
            // A second, independently generated key must not give back the message. A null from a
            // failed decryption also passes, because Arrays.equals of a message and null is false.
            assertFalse(type, Arrays.equals(MSG, decryptOrNull(type, key(type), enc)));

            // Every iteration writes over the same three paths in the temporary folder.
            File src = TestPki.file(tmp.getRoot(), "plain", MSG);
            File encFile = new File(tmp.getRoot(), "enc");
            File out = new File(tmp.getRoot(), "out");
            EncryptUtil.encryptFileByKey(type, key, src.getPath(), encFile.getPath(), 16, session);
            EncryptUtil.decryptFileByKey(type, key, encFile.getPath(), out.getPath(), 16, session);
            assertArrayEquals(type, MSG, TestPki.read(out));
        }
        // encryptByKey must refuse AES with error code 850916. The envelope rules test expects the
        // same code for AES.
        try {
            EncryptUtil.encryptByKey("AES/ECB/PKCS7Padding", key("AES"), MSG, session);
            fail();
        } catch (PKIException ex) {
            assertCode("850916", ex);
        }
    }

    @Test
    public void encryptByPasswordRoundTrips() throws Exception {
        // Round trip with the right password. A wrong password may either throw 850936 or return
        // some other bytes; the test fails only if it returns the message itself.
        byte[] enc = EncryptUtil.encryptByPWD(EncryptUtil.PBE_SHA1_DES, "11111111", MSG, session);
        assertArrayEquals(MSG, EncryptUtil.decryptByPWD(EncryptUtil.PBE_SHA1_DES, "11111111", enc, session));
        byte[] wrong;
        try {
            wrong = EncryptUtil.decryptByPWD(EncryptUtil.PBE_SHA1_DES, "22222222", enc, session);
        } catch (PKIException ex) {
            assertCode("850936", ex);
            wrong = null;
        }
        assertFalse(Arrays.equals(MSG, wrong));

        File src = TestPki.file(tmp.getRoot(), "plain", MSG);
        File encFile = new File(tmp.getRoot(), "enc");
        File out = new File(tmp.getRoot(), "out");
        // The file form is checked with a different password-based type, PBE_MD5_DES.
        EncryptUtil.encryptFileByPWD(EncryptUtil.PBE_MD5_DES, "pwd", src.getPath(), encFile.getPath(), 16, session);
        EncryptUtil.decryptFileByPWD(EncryptUtil.PBE_MD5_DES, "pwd", encFile.getPath(), out.getPath(), 16, session);
        assertArrayEquals(MSG, TestPki.read(out));
        try {
            // encryptByPWD refuses PBE_SHA1_3DES with 850916.
            EncryptUtil.encryptByPWD(EncryptUtil.PBE_SHA1_3DES, "pwd", MSG, session);
            fail();
        } catch (PKIException ex) {
            assertCode("850916", ex);
        }
    }

    @Test
    public void envelopeAndOpenMessages() throws Exception {
        // Every type is sealed for two recipients, first in the default mode and then in CMS mode.
        // Each recipient must open the result with its own private key and certificate.
        for (boolean cms : new boolean[]{false, true}) {
            for (String type : TYPES) {
                EnvelopUtil env = new EnvelopUtil();
                if (cms) {
                    env.setCMSFlag();
                }
                env.addRecipient(skiCert);
                env.addRecipient(otherCert);
                byte[] sealed = env.envelopeMessage(MSG, type, session);
                assertArrayEquals(type, MSG, env.openEnvelopedMessage(sealed, keys.getPrivateKey(), skiCert, session));
                assertArrayEquals(type, MSG, env.openEnvelopedMessage(sealed, otherKeys.getPrivateKey(), otherCert, session));
            }
        }
        // matched by issuer and serial number, with a certificate that has no key identifier
        EnvelopUtil env = new EnvelopUtil();
        // This envelope has cert as its only recipient, so otherCert is not among the recipients.
        env.addRecipient(cert);
        byte[] sealed = env.envelopeMessage(MSG, EnvelopUtil.DES3_CBC, session);
        assertArrayEquals(MSG, env.openEnvelopedMessage(sealed, keys.getPrivateKey(), cert, session));
        try {
            env.openEnvelopedMessage(sealed, otherKeys.getPrivateKey(), otherCert, session);
            fail();
        } catch (PKIException ex) {
            // Opening as a non-recipient throws 850935, and the exception's history holds 850634.
            // The file and PKCS#7 tests find the same inner code.
            assertCode("850935", ex);
            assertCode("850634", (PKIException) ex.getHistory());
        }
    }

    @Test
    public void envelopeRulesAndErrors() throws Exception {
        EnvelopUtil env = new EnvelopUtil();
        try {
            // With no recipient added yet, sealing fails with 850917 even for a type the other
            // tests accept.
            env.envelopeMessage(MSG, EnvelopUtil.DES_CBC, session);
            fail();
        } catch (PKIException ex) {
            assertCode("850917", ex);
        }
        env.addRecipient(cert);
        try {
            // Once a recipient exists, AES is still refused, with 850916.
            env.envelopeMessage(MSG, "AES/CBC/PKCS7Padding", session);
            fail();
        } catch (PKIException ex) {
            assertCode("850916", ex);
        }
        env.setCMSFlag();
        try {
            // After CMS mode is switched on, the same call with cert as the only recipient fails
            // with 850933.
            env.envelopeMessage(MSG, EnvelopUtil.DES_CBC, session);
            fail();
        } catch (PKIException ex) {
            assertCode("850933", ex);
        }
    }

    @Test
    public void envelopeAndOpenFiles() throws Exception {
        File src = TestPki.file(tmp.getRoot(), "plain", MSG);
        File sealed = new File(tmp.getRoot(), "sealed");
        File out = new File(tmp.getRoot(), "out");
        // Three types are sealed into files in both modes. Each run overwrites the sealed file and
        // the output file.
        for (String type : new String[]{EnvelopUtil.DES3_CBC, EnvelopUtil.DES_ECB, EnvelopUtil.DES3_ECB}) {
            for (boolean cms : new boolean[]{false, true}) {
                EnvelopUtil env = new EnvelopUtil();
                if (cms) {
                    env.setCMSFlag();
                }
                env.addRecipient(skiCert);
                env.envelopeFile(src.getPath(), sealed.getPath(), 16, type, session);
                env.openEnvelopedFile(out.getPath(), sealed.getPath(), 16, keys.getPrivateKey(), skiCert, session);
                assertArrayEquals(type, MSG, TestPki.read(out));
                try {
                    env.openEnvelopedFile(out.getPath(), sealed.getPath(), 16, otherKeys.getPrivateKey(), otherCert, session);
                    fail();
                } catch (PKIException ex) {
                    // Opening the file as a non-recipient throws 850934, with 850634 in its
                    // history.
                    assertCode("850934", ex);
                    assertCode("850634", (PKIException) ex.getHistory());
                }
            }
        }
    }

    @Test
    public void signAndEnvelope() throws Exception {
        // One EnvelopUtil is reused for every call. The recipient certificate cert and the signer
        // certificate otherCert are passed directly, and otherKeys signs. No recipients are added.
        EnvelopUtil env = new EnvelopUtil();
        for (String type : TYPES) {
            byte[] sealed = env.envelopeMS(MSG, type, EnvelopUtil.DIGEST_SHA1, otherKeys.getPrivateKey(),
                    cert, otherCert, session);
            // Only the recipient's private key is needed to open and check the result.
            assertArrayEquals(type, MSG, env.openEnvelopedMS(sealed, keys.getPrivateKey(), session));
        }
        byte[] sealed = env.envelopeMS(MSG, EnvelopUtil.DES3_CBC, EnvelopUtil.DIGEST_MD5,
                otherKeys.getPrivateKey(), cert, otherCert, session);
        try {
            // The signer's own key cannot open a package addressed to cert, so opening throws
            // 850637.
            env.openEnvelopedMS(sealed, otherKeys.getPrivateKey(), session);
            fail();
        } catch (PKIException ex) {
            assertCode("850637", ex);
        }
    }
}
