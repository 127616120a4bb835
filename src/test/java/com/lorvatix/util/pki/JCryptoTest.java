/*
 * Uses the software crypto provider directly. It initializes the soft library, opens a session,
 * and checks digests and HMACs against the JDK's MessageDigest and Mac. It also signs and verifies
 * with RSA, DSA and EC keys, and encrypts with RSA, AES-CBC and a password-based cipher over
 * files. The second test checks the error codes for an unopened library, unsupported mechanisms, a
 * CBC mechanism without an IV and a 2056-bit RSA key. It then shows that after finalize,
 * openSession on the soft library fails until it is initialized again.
 */
package com.lorvatix.util.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cipher.param.PBEParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The software crypto session. */
@RunWith(RobolectricTestRunner.class)
public class JCryptoTest {
    private static final byte[] MSG = "message to digest, sign and encrypt".getBytes();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static void assertCode(String code, PKIException ex) {
        assertEquals(code, ex.getErrCode());
    }

    @Test
    public void sessionDigestsMacsSignsAndEncrypts() throws Exception {
        JCrypto crypto = JCrypto.getInstance();
        assertTrue(crypto.initialize(JCrypto.JSOFT_LIB, null));
        Session session = crypto.openSession(JCrypto.JSOFT_LIB);
        // Repeated openSession calls for the soft library return the same Session object.
        assertSame(session, crypto.openSession(JCrypto.JSOFT_LIB));

        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(MSG), session.digest(new Mechanism("SHA256"), MSG));
        // The stream overload must produce the same MD5 as the JDK digest of the whole message.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(MSG),
                session.digest(new Mechanism("MD5"), new ByteArrayInputStream(MSG), 4));

        // A 192-bit DESede key serves as the HMAC key. The JCE Mac is built from the same raw key
        // bytes to give the reference value.
        JKey macKey = session.generateKey(new Mechanism("DESede"), 192);
        byte[] mac = session.mac(new Mechanism("HMac-SHA1"), macKey, MSG);
        Mac jce = Mac.getInstance("HmacSHA1");
        jce.init(new SecretKeySpec(macKey.getKey(), "HmacSHA1"));
        assertArrayEquals(jce.doFinal(MSG), mac);
        assertTrue(session.verifyMac(new Mechanism("HMac-SHA1"), macKey, new ByteArrayInputStream(MSG), mac));
        // verifyMac accepts both a stream and a byte array. A MAC over other data must return
        // false rather than throw.
        assertFalse(session.verifyMac(new Mechanism("HMac-SHA1"), macKey, "other".getBytes(), mac));

        // Each row holds the key algorithm, the key size as text, the signature mechanism and the
        // key type expected on the generated private key.
        String[][] pairs = {{"RSA", "512", "SHA1withRSAEncryption", JKey.RSA_PRV_KEY},
                {"DSA", "1024", "SHA1withDSA", JKey.DSA_PRV_KEY}, {"EC", "256", "SHA256withECDSA", JKey.EC_PRV_KEY}};
        for (String[] p : pairs) {
            JKeyPair kp = session.generateKeyPair(new Mechanism(p[0]), Integer.parseInt(p[1]));
            assertEquals(p[3], kp.getPrivateKey().getKeyType());
            Mechanism sig = new Mechanism(p[2]);
            byte[] signature = session.sign(sig, kp.getPrivateKey(), new ByteArrayInputStream(MSG));
            assertTrue(p[0], session.verifySign(sig, kp.getPublicKey(), MSG, signature));
            // A signature checked against different data returns false and does not throw.
            assertFalse(p[0], session.verifySign(sig, kp.getPublicKey(), new ByteArrayInputStream("x".getBytes()), signature));
        }

        JKeyPair rsa = session.generateKeyPair(new Mechanism("RSA"), 512);
        Mechanism pkcs1 = new Mechanism("RSA/ECB/PKCS1PADDING");
        byte[] sealed = session.encrypt(pkcs1, rsa.getPublicKey(), MSG);
        assertArrayEquals(MSG, session.decrypt(pkcs1, rsa.getPrivateKey(), sealed));

        // The IV is 16 bytes, the AES block size. The next test shows that CBC without an IV is
        // refused.
        CBCParam iv = new CBCParam();
        iv.setIv(new byte[16]);
        Mechanism aes = new Mechanism("AES/CBC/PKCS7Padding", iv);
        JKey aesKey = session.generateKey(new Mechanism("AES"), 128);
        // A 128-bit AES key comes back as 16 raw bytes.
        assertEquals(16, aesKey.getKey().length);
        assertArrayEquals(MSG, session.decrypt(aes, aesKey, session.encrypt(aes, aesKey, MSG)));

        File src = TestPki.file(tmp.getRoot(), "src", MSG);
        File enc = new File(tmp.getRoot(), "enc");
        File out = new File(tmp.getRoot(), "out");
        // The password-based mechanism gets a new PBEParam, whose defaults are used for both file
        // encryption and decryption.
        Mechanism pbe = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", new PBEParam());
        JKey pwd = session.generatePBEKey(pbe, "secret".toCharArray());
        session.encrypt(pbe, pwd, src.getPath(), enc.getPath(), 8);
        session.decrypt(pbe, pwd, enc.getPath(), out.getPath(), 8);
        assertArrayEquals(MSG, TestPki.read(out));
        assertEquals(12, session.generateRandom(new Mechanism("Random"), 12).length);
    }

    @Test
    public void unknownLibrariesAndMechanismsFail() throws Exception {
        JCrypto crypto = JCrypto.getInstance();
        try {
            // The hardware library was never initialized in this test, so opening it throws
            // 850002.
            crypto.openSession(JCrypto.JHARD_LIB);
            fail();
        } catch (PKIException ex) {
            assertCode("850002", ex);
        }
        Session session = TestPki.session();
        // Codes are matched to the switch cases by index. For example, index 2 calls sign with a
        // null key and must get 850205, so the SM3 mechanism is refused before the key matters.
        String[] codes = {"850202", "850203", "850205", "850200", "850201"};
        for (int i = 0; i < codes.length; i++) {
            try {
                Mechanism m = new Mechanism("SM3");
                switch (i) {
                    case 0: session.digest(m, MSG); break;
                    case 1: session.mac(m, session.generateKey(new Mechanism("DES"), 64), MSG); break;
                    case 2: session.sign(m, null, MSG); break;
                    case 3: session.generateKey(m, 128); break;
                    default: session.generateKeyPair(m, 256); break;
                }
                // fail throws an AssertionError, which the PKIException catch below does not take,
                // so a call that succeeds still ends the test.
                fail(codes[i]);
            } catch (PKIException ex) {
                assertCode(codes[i], ex);
            }
        }
        try {
            session.encrypt(new Mechanism("DES/CBC/PKCS7Padding"), session.generateKey(new Mechanism("DES"), 64), MSG);
            fail("CBC needs its IV");
        } catch (PKIException ex) {
            assertCode("850200", ex);
        }
        // Generating a 2056-bit pair succeeds. Only encryption with it is refused, with 850200,
        // the same code as the missing IV.
        JKeyPair rsa2056 = session.generateKeyPair(new Mechanism("RSA"), 2056);
        try {
            session.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), rsa2056.getPublicKey(), MSG);
            fail("RSA keys over 2048 bits are refused");
        } catch (PKIException ex) {
            assertCode("850200", ex);
        }
        // After finalize, the soft library throws the same 850002 as the uninitialized hardware
        // library.
        assertTrue(crypto.finalize(JCrypto.JSOFT_LIB, null));
        try {
            crypto.openSession(JCrypto.JSOFT_LIB);
            fail();
        } catch (PKIException ex) {
            assertCode("850002", ex);
        }
    }
}
