/*
 * Tests for SignatureUtil and PKCS7SignedData: PKCS#1 signatures, attached and detached PKCS#7
 * signatures in memory and in files, co-signatures and a time-stamp token. Every test signs with
 * RSA keys and certificates from TestPki and then verifies the result. One SignatureUtil per test
 * signs and verifies. Its accessors getSignedContent, getSigerCert and getSignedMAC are read only
 * after a verification, because they report on the message verified last. Messages and hashes move
 * between calls Base64 encoded, and the file methods read raw DER.
 */
package com.lorvatix.util.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvatix.util.ini.MACAddressUtil;
import com.lorvatix.util.pki.api.SignatureUtil;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cms.CMSProcessableByteArray;
import com.lorvatix.util.pki.cms.CMSSignedData;
import com.lorvatix.util.pki.cms.CMSSignedDataGenerator;
import com.lorvatix.util.pki.cms.SignerInformation;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.pkcs.PKCS7SignedData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** PKCS#1, PKCS#7 in memory, PKCS#7 files, time-stamp tokens. */
@RunWith(RobolectricTestRunner.class)
public class SignatureUtilTest {
    /**
     * One fixed message mixing non-ASCII and ASCII text, shared by every test; tampered copies of
     * it are what the negative checks verify.
     */
    private static final byte[] MSG = "合同原文 contract text".getBytes();
    private static final String SHA1_RSA = SignatureUtil.SHA1_RSA;

    /**
     * The session is replaced before each test, while the two key pairs and certificates are
     * static and so made once and reused by later tests in the same class.
     */
    private static Session session;
    private static JKeyPair keys, keys2;
    private static X509Cert cert, cert2;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens a fresh session for every test but generates the keys and certificates only on the
     * first call: after that keys is non-null and the method returns early.
     */
    @Before
    public void setUpKeys() throws Exception {
        // the "BC" provider is there once Robolectric has set up the test
        session = TestPki.session();
        if (keys != null) {
            return;
        }
        keys = TestPki.rsa(session);
        keys2 = TestPki.rsa(session);
        // cert is issued for keys and signed with keys. cert2 is issued for keys2 but signed with
        // keys, so the two signers have different public keys under one issuer name.
        cert = TestPki.cert("CN=Signer One,O=Obravik,C=CN", 11, keys, keys);
        cert2 = TestPki.cert("CN=Signer Two,O=Obravik,C=CN", 12, keys2, keys);
    }

    /**
     * Returns a copy whose first byte has its lowest bit flipped, leaving the input unchanged; for
     * example 0x41 becomes 0x40. An empty array throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] tampered(byte[] data) {
        byte[] copy = data.clone();
        copy[0] ^= 1;
        return copy;
    }

    /**
     * The cast makes any exception that is not a PKIException fail the test with a
     * ClassCastException instead of a code mismatch.
     */
    private static void assertCode(String code, Exception ex) {
        assertEquals(code, ((PKIException) ex).getErrCode());
    }

    @Test
    public void pkcs1SignAndVerify() throws Exception {
        SignatureUtil util = new SignatureUtil();
        // hash returns the digest Base64 encoded, which is why the next line decodes it before
        // comparing it with the JDK's SHA-1 digest.
        byte[] hash = util.hash(MSG, SignatureUtil.SHA1, session);
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest(MSG), Base64.decode(hash));

        byte[] sig = util.p1SignMessage(MSG, SHA1_RSA, keys.getPrivateKey(), session);
        assertTrue(util.p1VerifySignMessage(MSG, sig, SHA1_RSA, cert, session));
        assertFalse(util.p1VerifySignMessage(tampered(MSG), sig, SHA1_RSA, cert, session));

        byte[] md5 = util.hash(MSG, SignatureUtil.MD5, session);
        // p1SignByHash takes the Base64 hash exactly as hash returns it.
        byte[] byHash = util.p1SignByHash(md5, SignatureUtil.MD5_RSA, keys.getPrivateKey(), session);
        // signing the hash gives the same PKCS#1 signature as signing the message
        assertArrayEquals(util.p1SignMessage(MSG, SignatureUtil.MD5_RSA, keys.getPrivateKey(), session), byHash);
        assertTrue(util.p1VerifySignByHash(md5, byHash, SignatureUtil.MD5_RSA, cert, session));
        // Checks a SHA-1 hash and a SHA-1 signature under MD5_RSA, so a verification whose
        // algorithm does not match the hash must return false.
        assertFalse(util.p1VerifySignByHash(hash, sig, SignatureUtil.MD5_RSA, cert, session));
    }

    @Test
    public void unsupportedAlgorithmsAndMissingVerification() {
        SignatureUtil util = new SignatureUtil();
        try {
            // hash rejects "SHA256" with an error code, although SHA256_RSA is accepted for
            // signing in sha256Signatures.
            util.hash(MSG, "SHA256", session);
            fail();
        } catch (Exception ex) {
            assertCode("850923", ex);
        }
        try {
            // p7SignMessage rejects this algorithm name with its own error code before producing
            // anything.
            util.p7SignMessage(true, MSG, "SHA512withRSAEncryption", keys.getPrivateKey(), new X509Cert[]{cert}, session);
            fail();
        } catch (Exception ex) {
            assertCode("850911", ex);
        }
        try {
            // On a fresh SignatureUtil no message has been verified yet, so there is no signed
            // content to return and the call throws.
            util.getSignedContent();
            fail();
        } catch (Exception ex) {
            assertCode("850913", ex);
        }
    }

    @Test
    public void sha256Signatures() throws Exception {
        SignatureUtil util = new SignatureUtil();
        String alg = SignatureUtil.SHA256_RSA;
        byte[] sig = util.p1SignMessage(MSG, alg, keys.getPrivateKey(), session);
        assertTrue(util.p1VerifySignMessage(MSG, sig, alg, cert, session));
        // The hash is built in the same format hash produces, Base64 of the raw digest, because no
        // SHA-256 name is accepted by hash.
        byte[] hash = Base64.encode(MessageDigest.getInstance("SHA-256").digest(MSG));
        // PKCS#1 v1.5 RSA signatures are deterministic, so signing the precomputed hash must give
        // the same bytes as signing the message.
        assertArrayEquals(sig, util.p1SignByHash(hash, alg, keys.getPrivateKey(), session));
        assertTrue(util.p1VerifySignByHash(hash, sig, alg, cert, session));

        byte[] p7 = util.p7SignMessage(true, MSG, alg, keys.getPrivateKey(), new X509Cert[]{cert}, session);
        assertTrue(util.p7VerifySignMessage(p7, session));
        File src = TestPki.file(tmp.getRoot(), "src.txt", MSG);
        byte[] p7File = util.p7SignFileDetachedOutMsg(src.getPath(), 64, alg, keys.getPrivateKey(), cert, session);
        assertTrue(util.p7VerifySignFileDetachedOutMsg(src.getPath(), p7File, 64, session));
        // Both the in-memory and the file signature come back Base64 encoded; the first signer's
        // digest OID must be sha256, showing SHA256_RSA picks SHA-256 on both paths.
        for (byte[] signed : new byte[][]{p7, p7File}) {
            SignerInformation signer = (SignerInformation) new CMSSignedData(Base64.decode(signed))
                    .getSignerInfos().getSigners().iterator().next();
            assertEquals(PKCSObjectIdentifiers.sha256.getId(), signer.getDigestAlgOID());
        }
    }

    @Test
    public void pkcs7InMemory() throws Exception {
        SignatureUtil util = new SignatureUtil();
        X509Cert[] chain = {cert};
        // true asks for the content to be embedded (attached), so verification needs no message
        // and getSignedContent returns it afterwards.
        byte[] attached = util.p7SignMessage(true, MSG, SHA1_RSA, keys.getPrivateKey(), chain, session);
        assertTrue(util.p7VerifySignMessage(attached, session));
        assertArrayEquals(MSG, util.getSignedContent());
        // getSigerCert lists the certificates of the signers of the message just verified.
        assertEquals(cert.getSubject(), util.getSigerCert()[0].getSubject());

        // false leaves the content out, so verifying needs MSG passed in and fails for a changed
        // message.
        byte[] detached = util.p7SignMessage(false, MSG, SHA1_RSA, keys.getPrivateKey(), chain, session);
        assertTrue(util.p7VerifySignMessageDetached(MSG, detached, session));
        assertFalse(util.p7VerifySignMessageDetached(tampered(MSG), detached, session));

        byte[] withMac = util.p7SignMessageWithMAC(true, MSG, SHA1_RSA, keys.getPrivateKey(), chain, session);
        assertTrue(util.p7VerifySignMessage(withMac, session));
        // getSignedMAC returns the MAC address carried in the signature, which must be this
        // machine's, as MACAddressUtil reports it.
        assertEquals(MACAddressUtil.getMacAddress(), util.getSignedMAC());

        byte[] md5 = util.hash(MSG, SignatureUtil.MD5, session);
        // A PKCS#7 signature over an MD5 hash is detached: it verifies against the hash and also
        // against the original message.
        byte[] byHash = util.p7SignByHash(md5, SignatureUtil.MD5_RSA, keys.getPrivateKey(), chain, session);
        assertTrue(util.p7VerifySignByHash(md5, byHash, session));
        assertTrue(util.p7VerifySignMessageDetached(MSG, byHash, session));
    }

    @Test
    public void pkcs7CoSignatures() throws Exception {
        SignatureUtil util = new SignatureUtil();
        X509Cert[] chain2 = {cert2};
        byte[] attached = util.p7SignMessage(true, MSG, SHA1_RSA, keys.getPrivateKey(), new X509Cert[]{cert}, session);
        // Adds a second signer, with another key and another digest algorithm, to an attached
        // signature; verification then reports both signers.
        byte[] both = util.p7ReSignMessage(attached, SignatureUtil.MD5_RSA, keys2.getPrivateKey(), chain2, session);
        assertTrue(util.p7VerifySignMessage(both, session));
        assertEquals(2, util.getSigerCert().length);

        byte[] detached = util.p7SignMessage(false, MSG, SHA1_RSA, keys.getPrivateKey(), new X509Cert[]{cert}, session);
        byte[] both2 = util.p7ReSignMessageDetached(MSG, detached, SHA1_RSA, keys2.getPrivateKey(), chain2, session);
        assertTrue(util.p7VerifySignMessageDetached(MSG, both2, session));
        // The added signer comes second in getSigerCert, after the original one.
        assertEquals(cert2.getSubject(), util.getSigerCert()[1].getSubject());

        byte[] sha1 = util.hash(MSG, SignatureUtil.SHA1, session);
        // Co-signs the detached signature from a SHA-1 hash of MSG; the result still verifies
        // against the message itself.
        byte[] byHash = util.p7ReSignByHash(sha1, detached, SHA1_RSA, keys2.getPrivateKey(), chain2, session);
        assertTrue(util.p7VerifySignMessageDetached(MSG, byHash, session));
        // a co-signature by a key that does not belong to its certificate fails
        byte[] wrong = util.p7ReSignMessageDetached(MSG, detached, SHA1_RSA, keys.getPrivateKey(), chain2, session);
        assertFalse(util.p7VerifySignMessageDetached(MSG, wrong, session));
    }

    @Test
    public void signedAttributesAreCheckedWithTheSignersDigest() throws Exception {
        // Builds the signature directly with a SHA256 mechanism and attached content, so the
        // signed attributes must be checked with SHA-256 rather than some fixed digest.
        PKCS7SignedData p7 = new PKCS7SignedData(session);
        byte[] signed = p7.generateSignedDataWithMAC(true, null, MSG, new Mechanism("SHA256"),
                keys.getPrivateKey(), new X509Cert[]{cert}, null);
        PKCS7SignedData parsed = new PKCS7SignedData(session);
        parsed.load(p7.generateSignedDataContent(signed));
        // Without an argument the embedded content is verified; given external content, a changed
        // message must fail.
        assertTrue(parsed.verifyP7SignedData());
        assertFalse(parsed.verifyP7SignedData(tampered(MSG)));
    }

    @Test
    public void pkcs7Files() throws Exception {
        SignatureUtil util = new SignatureUtil();
        File src = TestPki.file(tmp.getRoot(), "src.txt", MSG);
        File p7 = new File(tmp.getRoot(), "a.p7");
        File out = new File(tmp.getRoot(), "out.txt");
        // the signers of an earlier message verification are not the file's
        util.p7VerifySignMessage(util.p7SignMessage(true, MSG, SHA1_RSA, keys2.getPrivateKey(),
                new X509Cert[]{cert2}, session), session);
        // Signs src with the content embedded into the a.p7 file; p7VerifySignFile then writes the
        // recovered content to out, which must equal MSG.
        util.p7SignFile(true, src.getPath(), p7.getPath(), 64, SHA1_RSA, keys.getPrivateKey(), cert, session);
        assertTrue(util.p7VerifySignFile(out.getPath(), p7.getPath(), 64, session));
        assertArrayEquals(MSG, TestPki.read(out));
        assertEquals(cert.getSubject(), util.getSigerCert()[0].getSubject());

        File co = new File(tmp.getRoot(), "co.p7");
        // Co-signs the file signature into co.p7, leaving a.p7 as it is, so verification then
        // reports two signers.
        util.p7ReSignFile(p7.getPath(), co.getPath(), 64, SignatureUtil.MD5_RSA, keys2.getPrivateKey(), cert2, session);
        assertTrue(util.p7VerifySignFile(out.getPath(), co.getPath(), 64, session));
        assertEquals(2, util.getSigerCert().length);

        File mac = new File(tmp.getRoot(), "mac.p7");
        // Same as the first file signature but with the MAC address added, which getSignedMAC
        // reads back after the file verification.
        util.p7SignFileWithMAC(true, src.getPath(), mac.getPath(), 64, SHA1_RSA, keys.getPrivateKey(), cert, session);
        assertTrue(util.p7VerifySignFile(out.getPath(), mac.getPath(), 64, session));
        assertEquals(MACAddressUtil.getMacAddress(), util.getSignedMAC());
    }

    @Test
    public void pkcs7DetachedFiles() throws Exception {
        SignatureUtil util = new SignatureUtil();
        File src = TestPki.file(tmp.getRoot(), "src.txt", MSG);
        File bad = TestPki.file(tmp.getRoot(), "bad.txt", tampered(MSG));
        // The detached file signature comes back in memory, Base64 encoded.
        byte[] sig = util.p7SignFileDetachedOutMsg(src.getPath(), 64, SHA1_RSA, keys.getPrivateKey(), cert, session);
        assertTrue(util.p7VerifySignFileDetachedOutMsg(src.getPath(), sig, 64, session));
        try {
            // Unlike the in-memory detached check, which returns false, the streamed check throws
            // when the file's digest differs.
            util.p7VerifySignFileDetachedOutMsg(bad.getPath(), sig, 64, session);
            fail("the message digest of a changed file does not match");
        } catch (PKIException ex) {
            assertCode("850914", ex);
        }
        // the streamed detached signature is a PKCS#7 one the in-memory verifier reads as well
        assertTrue(new SignatureUtil().p7VerifySignMessageDetached(MSG, sig, session));

        // The file methods read a signature file as raw DER, so the Base64 result is decoded
        // before it is written.
        File sigFile = TestPki.file(tmp.getRoot(), "d.p7", Base64.decode(sig));
        File co = new File(tmp.getRoot(), "co.p7");
        util.p7ReSignFileDetached(src.getPath(), sigFile.getPath(), co.getPath(), 64, SHA1_RSA,
                keys2.getPrivateKey(), cert2, session);
        assertTrue(util.p7VerifySignFileDetached(src.getPath(), co.getPath(), 64, session));
        assertEquals(2, util.getSigerCert().length);

        // The in-memory variant takes the Base64 signature and returns the co-signed result in the
        // same encoding.
        byte[] co2 = util.p7ReSignFileDetachedOutMsg(src.getPath(), sig, 64, SignatureUtil.MD5_RSA,
                keys2.getPrivateKey(), cert2, session);
        assertTrue(util.p7VerifySignFileDetachedOutMsg(src.getPath(), co2, 64, session));
        try {
            // The co-signed file signature also rejects a changed file by throwing.
            util.p7VerifySignFileDetached(bad.getPath(), co.getPath(), 64, session);
            fail("the message digest of a changed file does not match");
        } catch (PKIException ex) {
            assertCode("850914", ex);
        }
    }

    @Test
    public void timeStampTokens() throws Exception {
        // Produces a SHA-1 CMS signature by cert whose content type is id-ct-TSTInfo and whose
        // content is MSG, the shape verifyTimeStamp reads.
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSigner(Parser.convertPrivateKey(keys.getPrivateKey()), Parser.convertX509Cert(cert),
                CMSSignedDataGenerator.DIGEST_SHA1);
        // Puts cert into the signed data so the token carries the certificate its verification
        // needs.
        gen.addCertificatesAndCRLs(java.security.cert.CertStore.getInstance("Collection",
                new java.security.cert.CollectionCertStoreParameters(
                        java.util.Collections.singletonList(Parser.convertX509Cert(cert))), "BC"));
        // Truncated to whole seconds because the token's time is read back to the second; for
        // example 12345 ms becomes 12000 ms.
        long before = System.currentTimeMillis() / 1000 * 1000;
        // a time-stamp authority sends its token DER encoded
        byte[] token = Parser.writeDERObj2Bytes(Parser.writeBytes2DERObj(gen.generate(
                PKCSObjectIdentifiers.id_ct_TSTInfo.getId(), new CMSProcessableByteArray(MSG), true, "BC").getEncoded()));

        SignatureUtil util = new SignatureUtil();
        assertTrue(util.verifyTimeStamp(Base64.encode(token), session));
        // getTimeFromTimeStamp returns a "yyyy-MM-dd HH:mm:ss" string, parsed in the default time
        // zone, which must lie between the time taken before generation and now.
        Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(util.getTimeFromTimeStamp(Base64.encode(token)));
        assertTrue(time.getTime() >= before && time.getTime() <= System.currentTimeMillis());

        // ISO-8859-1 maps each byte to one char, so the index of MSG in this string is its byte
        // offset inside the token's embedded content.
        String text = new String(token, "ISO-8859-1");
        int at = text.indexOf(new String(MSG, "ISO-8859-1"));
        // Flipping one content byte leaves the signature bytes intact but breaks the message
        // digest check; if MSG were not found, at would be -1 and this line would throw.
        token[at] ^= 1;
        try {
            util.verifyTimeStamp(Base64.encode(token), session);
            fail("the message digest of a changed token does not match");
        } catch (PKIException ex) {
            assertCode("850914", ex);
        }
    }
}
