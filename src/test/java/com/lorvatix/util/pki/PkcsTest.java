/*
 * Tests the PKCS encoders and parsers on the shared session: certification requests in Base64, DER
 * and PEM, password-encrypted private keys, certificate chains, signed data with co-signers and
 * CRLs, enveloped and encrypted content, certificate pairs and OCSP responses. Setup fetches the
 * session for every test. It makes a CA key pair, a self-signed CA certificate and a user
 * certificate that this CA issues only once, and keeps them in static fields. Most checks generate
 * an object, encode it, load it into a fresh instance and compare the recovered content or
 * certificate bytes. Failures are checked by the error code of the thrown exception.
 */
package com.lorvatix.util.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedData;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.SignedData;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.certpair.CertPair;
import com.lorvatix.util.pki.certpair.CertPairGenerator;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cipher.param.PBEParam;
import com.lorvatix.util.pki.crl.X509CRL;
import com.lorvatix.util.pki.crl.X509CRLGenerator;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.ocsp.BasicOCSPResp;
import com.lorvatix.util.pki.ocsp.BasicOCSPRespGenerator;
import com.lorvatix.util.pki.ocsp.CertificateID;
import com.lorvatix.util.pki.ocsp.OCSPResp;
import com.lorvatix.util.pki.ocsp.OCSPRespGenerator;
import com.lorvatix.util.pki.ocsp.RespID;
import com.lorvatix.util.pki.ocsp.UnknownStatus;
import com.lorvatix.util.pki.pkcs.P7B;
import com.lorvatix.util.pki.pkcs.PKCS10;
import com.lorvatix.util.pki.pkcs.PKCS7EncryptedData;
import com.lorvatix.util.pki.pkcs.PKCS7EnvelopedData;
import com.lorvatix.util.pki.pkcs.PKCS7SignedData;
import com.lorvatix.util.pki.pkcs.PKCS8;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

/** PKCS#10, PKCS#8, P7B, PKCS#7 enveloped and encrypted data, certificate pairs, OCSP. */
@RunWith(RobolectricTestRunner.class)
public class PkcsTest {
    private static final byte[] MSG = "PKCS#7 content 内容".getBytes();
    /**
     * Used as both the request subject and the user certificate subject. The request test expects
     * getSubject to return it in exactly this form.
     */
    private static final String SUBJECT = "CN=041@112341234@00000001,OU=Customers,O=Obravik,C=CN";

    private static Session session;
    private static JKeyPair caKeys, keys;
    private static X509Cert ca, cert;

    @Before
    public void setUpKeys() throws Exception {
        session = TestPki.session();
        // The fourth argument of TestPki.cert signs the certificate. So ca signs itself with
        // caKeys, and cert is issued by ca with caKeys.
        if (caKeys == null) {
            caKeys = TestPki.rsa(session);
            keys = TestPki.rsa(session);
            ca = TestPki.cert(TestPki.CA_DN, 1, caKeys, caKeys);
            cert = TestPki.cert(SUBJECT, 2, keys, caKeys);
        }
    }

    private static void assertCode(String code, PKIException ex) {
        assertEquals(code, ex.getErrCode());
    }

    /** the signed data as a package loaded for verification */
    private static PKCS7SignedData loaded(byte[] signedData) throws PKIException {
        // Loads the output of generateSignedDataContent rather than the raw signed data, so each
        // test can verify what it just generated.
        PKCS7SignedData p7 = new PKCS7SignedData(session);
        p7.load(p7.generateSignedDataContent(signedData));
        return p7;
    }

    @Test
    public void certificationRequest() throws Exception {
        PKCS10 p10 = new PKCS10(session);
        byte[] b64 = p10.generateCertificationRequestData_B64(PKCS10.SHA1_RSA, SUBJECT,
                keys.getPublicKey(), null, keys.getPrivateKey());
        // The request is wrapped in PEM by hand. The loop also strips "NEW ", so load must accept
        // Base64, DER and both PEM headers, four forms in all.
        String pem = "-----BEGIN NEW CERTIFICATE REQUEST-----\n" + new String(b64)
                + "\n-----END NEW CERTIFICATE REQUEST-----\n";
        for (byte[] data : new byte[][]{b64, Base64.decode(b64), pem.getBytes(), pem.replace("NEW ", "").getBytes()}) {
            PKCS10 loaded = new PKCS10(session);
            loaded.load(data);
            assertEquals(SUBJECT, loaded.getSubject());
            assertArrayEquals(keys.getPublicKey().getKey(), loaded.getPubKey().getKey());
        }
        try {
            // A SHA512withRSA request is refused with 850602.
            p10.generateCertificationRequestData_DER("SHA512withRSA", SUBJECT, keys.getPublicKey(), null,
                    keys.getPrivateKey());
            fail();
        } catch (PKIException ex) {
            assertCode("850602", ex);
        }
        try {
            // Bytes that are not a request in any form throw 850603.
            p10.load("no request".getBytes());
            fail();
        } catch (PKIException ex) {
            assertCode("850603", ex);
        }
    }

    @Test
    public void encryptedPrivateKey() throws Exception {
        PKCS8 p8 = new PKCS8(session);
        // The same password gives back the exact private key bytes. Another password may throw or
        // return other bytes, and either outcome passes.
        byte[] epki = p8.generateEPKI(keys.getPrivateKey(), "1234567".toCharArray());
        assertArrayEquals(keys.getPrivateKey().getKey(), p8.decodeEPKI(epki, "1234567".toCharArray()).getKey());
        byte[] wrong;
        try {
            wrong = p8.decodeEPKI(epki, "7654321".toCharArray()).getKey();
        } catch (PKIException ex) {
            wrong = null;
        }
        assertFalse(Arrays.equals(keys.getPrivateKey().getKey(), wrong));
        try {
            // Wrapping a public key is refused with 850612.
            p8.generateEPKI(keys.getPublicKey(), "1234567".toCharArray());
            fail();
        } catch (PKIException ex) {
            assertCode("850612", ex);
        }
    }

    @Test
    public void certificateChain() throws Exception {
        P7B p7b = new P7B();
        // The chain keeps its order: ca is read back first and cert second.
        byte[] b64 = p7b.generateP7bData_B64(new X509Cert[]{ca, cert});
        for (byte[] data : new byte[][]{b64, Base64.decode(b64)}) {
            X509Cert[] chain = p7b.parseP7b(data);
            assertEquals(2, chain.length);
            assertArrayEquals(ca.getEncoded(), chain[0].getEncoded());
            assertArrayEquals(cert.getEncoded(), chain[1].getEncoded());
        }
        // parseP7b must also accept the form TestPki.inParts produces and still find both
        // certificates.
        assertEquals(2, p7b.parseP7b(TestPki.inParts(b64)).length);
        PKCS7SignedData signed = new PKCS7SignedData(session);
        byte[] signedData = signed.generateSignedData(true, null, MSG, new Mechanism("SHA1"),
                keys.getPrivateKey(), new X509Cert[]{cert}, null);
        // a signed message is a chain bag too
        assertEquals(1, p7b.parseP7b(signed.generateSignedDataContent(signedData)).length);
        PKCS7EnvelopedData env = new PKCS7EnvelopedData(session);
        env.addRecipient(cert);
        // Enveloped data carries no certificate bag, so parseP7b throws 850601.
        byte[] enveloped = env.generateEnvelopedDataContent(
                env.generateEnvelopedData(null, MSG, new Mechanism("RC4")));
        try {
            p7b.parseP7b(enveloped);
            fail();
        } catch (PKIException ex) {
            assertCode("850601", ex);
        }
    }

    @Test
    public void signedDataSigners() throws Exception {
        Mechanism sha1 = new Mechanism("SHA1");
        byte[] hash = MessageDigest.getInstance("SHA1").digest(MSG);
        JKeyPair ecKeys = session.generateKeyPair(new Mechanism("EC"), 256);
        X509Cert ecCert = TestPki.cert("CN=EC Signer,O=Obravik,C=CN", 3, ecKeys, caKeys);
        X509Cert[] ecChain = {ecCert};

        // The signed content comes from TestPki.inParts(MSG), yet getContent returns exactly MSG.
        PKCS7SignedData p7 = loaded(new PKCS7SignedData(session).generateSignedData(true, null, TestPki.inParts(MSG), sha1,
                keys.getPrivateKey(), new X509Cert[]{cert}, null));
        assertArrayEquals(MSG, p7.getContent());
        // a co-signer with an EC key; each signer is checked against the whole stream
        p7 = loaded(p7.reSignSignedData(new Mechanism("SHA256"), ecKeys.getPrivateKey(), ecChain, null));
        assertTrue(p7.verifyP7SignedData());
        assertTrue(p7.verifyP7SignedData(new ByteArrayInputStream(MSG)));
        // The first five bytes alone must not verify.
        assertFalse(p7.verifyP7SignedData(new ByteArrayInputStream(Arrays.copyOf(MSG, 5))));

        // by hash, with an EC key, then a co-signer whose signature is of another hash
        p7 = loaded(new PKCS7SignedData(session).generateSignedDataByHash(null, hash, sha1, ecKeys.getPrivateKey(),
                ecChain, null));
        assertTrue(p7.verifyP7SignedDataByHash(hash));
        // A signature made over a hash can also be verified by passing the full message bytes.
        assertTrue(p7.verifyP7SignedData(MSG));
        // The co-signer signs the SHA-1 of the EC certificate's encoding rather than of MSG. So
        // verifying by hash now fails, because every signer must match.
        p7.reSignSignedDataByHash(MessageDigest.getInstance("SHA1").digest(ecChain[0].getEncoded()), sha1,
                keys.getPrivateKey(), new X509Cert[]{cert}, null);
        assertFalse(p7.verifyP7SignedDataByHash(hash));

        // a certificate bag has no signer: nothing is verified
        p7.load(new P7B().generateP7bData_DER(new X509Cert[]{cert}));
        assertFalse(p7.verifyP7SignedDataByHash(hash));
        assertFalse(p7.verifyP7SignedData(new ByteArrayInputStream(MSG)));

        // co-signing adds CRLs to a package without any, and keeps them when it adds none
        X509CRLGenerator gen = new X509CRLGenerator();
        gen.setIssuer(TestPki.CA_DN);
        gen.setThisUpdate(new Date());
        // The next update is one hour, 3600000 ms, after now.
        gen.setNextUpdate(new Date(System.currentTimeMillis() + 3600000L));
        gen.setSignatureAlg("SHA1withRSAEncryption");
        X509CRL[] crls = {new X509CRL(gen.generateCRL(caKeys.getPrivateKey(), session))};
        // A new signed package is generated and loaded with no CRLs.
        p7 = loaded(p7.generateSignedData(false, null, MSG, sha1, keys.getPrivateKey(), new X509Cert[]{cert}, null));
        // The CA co-signs and adds the CRL. The returned bytes are dropped, so the next call
        // builds on the state this call leaves in p7.
        p7.reSignSignedData(MSG, sha1, caKeys.getPrivateKey(), new X509Cert[]{ca}, crls);
        byte[] signed = p7.reSignSignedData(MSG, sha1, keys.getPrivateKey(), new X509Cert[]{cert}, null);
        // The second co-signer passes no CRLs, yet exactly one remains, the CRL the CA added.
        // Every signer must then verify against MSG.
        assertEquals(1, SignedData.getInstance(Parser.writeBytes2DERObj(signed)).getCrls().size());
        assertTrue(loaded(signed).verifyP7SignedData(MSG));
    }

    @Test
    public void envelopedData() throws Exception {
        CBCParam iv = new CBCParam();
        iv.setIv(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        CBCParam iv16 = new CBCParam();
        iv16.setIv(new byte[16]);
        // There are nine ciphers. The CBC ones carry an 8-byte IV for DES, DESede and RC2, and a
        // 16-byte IV for AES, matching each block size.
        Mechanism[] mechanisms = {new Mechanism("RC4"), new Mechanism("DES/ECB/PKCS7Padding"),
                new Mechanism("DESede/ECB/PKCS7Padding"), new Mechanism("DES/CBC/PKCS7Padding", iv),
                new Mechanism("DESede/CBC/PKCS7Padding", iv), new Mechanism("RC2/ECB/PKCS7Padding"),
                new Mechanism("RC2/CBC/PKCS7Padding", iv), new Mechanism("AES/ECB/PKCS7Padding"),
                new Mechanism("AES/CBC/PKCS7Padding", iv16)};
        for (Mechanism m : mechanisms) {
            // the content type is told apart from the encrypted content
            for (String type : new String[]{null, PKCS7SignedData.SIGNED_DATA}) {
                PKCS7EnvelopedData env = new PKCS7EnvelopedData(session);
                env.addRecipient(ca);
                env.addRecipient(cert);
                byte[] data = env.generateEnvelopedDataContent(env.generateEnvelopedData(type, MSG, m));
                PKCS7EnvelopedData opened = new PKCS7EnvelopedData(session);
                // load accepts the Base64 of the DER content.
                opened.load(Base64.encode(data));
                assertArrayEquals(m.getMechanismType(), MSG, opened.getContent(cert, keys.getPrivateKey()));
                // Both recipients must open the same package with their own key and certificate.
                assertArrayEquals(m.getMechanismType(), MSG, opened.getContent(ca, caKeys.getPrivateKey()));

                // Sign-and-envelope in the CryptoAPI-compatible form. The CA key signs and cert is
                // the recipient. A null type is sent as DATA, because this call is given a
                // concrete content type.
                opened.load(env.generateCryptoAPISignAndEnvContent(env.generateSignAndEnvDataExtendCryptAPI(
                        type == null ? PKCS7SignedData.DATA : type, MSG, PKCSObjectIdentifiers.sha1.getId(), m,
                        caKeys.getPrivateKey(), ca, cert)));
                assertArrayEquals(m.getMechanismType(), MSG, opened.getContentExtendCryptoAPI(cert, keys.getPrivateKey()));
            }
        }
        PKCS7EnvelopedData env = new PKCS7EnvelopedData(session);
        // Here cert is passed to generateEnvelopedData itself, and no recipient was added to env.
        // The package therefore has only cert as its recipient.
        byte[] data = env.generateEnvelopedDataContent(env.generateEnvelopedData(null, MSG, mechanisms[0], cert));
        env.load(data);
        try {
            env.getContent(ca, caKeys.getPrivateKey());
            fail();
        } catch (PKIException ex) {
            // ca is not a recipient, so opening throws 850624 with 850634 in its history.
            assertCode("850624", ex);
            assertCode("850634", (PKIException) ex.getHistory());
        }
        try {
            // A fresh object with no recipient cannot envelope, and throws 850619.
            new PKCS7EnvelopedData(session).generateEnvelopedData(null, MSG, mechanisms[0]);
            fail();
        } catch (PKIException ex) {
            assertCode("850619", ex);
        }
    }

    @Test
    public void encryptedData() throws Exception {
        PKCS7EncryptedData p7 = new PKCS7EncryptedData(session);
        String[] types = {"RC2/ECB/PKCS7Padding", "DES/ECB/PKCS7Padding", "DESede/ECB/PKCS7Padding"};
        for (String type : types) {
            // DESede gets a 192-bit key. DES and RC2 get 64 bits.
            JKey key = session.generateKey(new Mechanism(type.split("/")[0]), type.startsWith("DESede") ? 192 : 64);
            EncryptedContentInfo info = p7.generateEncryptedContentInfo(PKCS7EncryptedData.DATA,
                    new Mechanism(type), MSG, key);
            assertArrayEquals(type, MSG, p7.getContent(info, key));
            // content that is not plain data
            info = p7.generateEncryptedContentInfo(PKCS7EncryptedData.SIGNED_DATA, new Mechanism(type), MSG, key);
            assertArrayEquals(type, MSG, p7.getContent(info, key));
        }
        CBCParam iv = new CBCParam();
        iv.setIv(new byte[8]);
        JKey rc2 = session.generateKey(new Mechanism("RC2"), 64);
        EncryptedContentInfo rc2Cbc = p7.generateEncryptedContentInfo(PKCS7EncryptedData.DATA,
                new Mechanism("RC2/CBC/PKCS7Padding", iv), MSG, rc2);
        // RC2 in CBC mode is recorded under the rc2CBCEncryption algorithm identifier.
        assertEquals(PKCSObjectIdentifiers.rc2CBCEncryption, rc2Cbc.getContentEncryptionAlgorithm().getObjectId());
        assertArrayEquals(MSG, p7.getContent(rc2Cbc, rc2));

        // password based, with the parameters of the mechanism
        PBEParam pbe = new PBEParam();
        pbe.setSalt(new byte[]{9, 8, 7, 6, 5, 4, 3, 2});
        pbe.setIterations(100);
        // The key comes from the password alone. The salt and the 100 iterations travel with the
        // mechanism used to encrypt, and end up in the algorithm parameters.
        JKey pwd = session.generatePBEKey(new Mechanism("PBEWithSHA1AndDES"), "secret".toCharArray());
        EncryptedContentInfo info = p7.generateEncryptedContentInfo(PKCS7EncryptedData.DATA,
                new Mechanism("PBEWithSHA1AndDES", pbe), MSG, pwd);
        // The EncryptedData is wrapped in a ContentInfo, encoded to DER and parsed back, then
        // rebuilt into an EncryptedContentInfo for decryption.
        ContentInfo content = p7.generateEncryptedDataContent(new EncryptedData(info.getContentType(),
                info.getContentEncryptionAlgorithm(), info.getEncryptedContent()));
        EncryptedData parsed = p7.getEncryptedDataFromContent(ContentInfo.getInstance(
                Parser.writeBytes2DERObj(Parser.writeDERObj2Bytes(content))));
        assertArrayEquals(MSG, p7.getContent(new EncryptedContentInfo(parsed.getContentType(),
                parsed.getEncryptionAlgorithm(), parsed.getContent()), pwd));
        JKey rc2Pwd = session.generatePBEKey(new Mechanism("PBXIaaaIMZ1RvuNG1"), "secret".toCharArray());
        assertArrayEquals(MSG, p7.getContent(p7.generateEncryptedContentInfo(PKCS7EncryptedData.DATA,
                new Mechanism("PBXIaaaIMZ1RvuNG1", pbe), MSG, rc2Pwd), rc2Pwd));
        // triple DES by password, as another party writes it: its name carries "CBC" but it is PBE
        String des3 = "PBEWITHSHAAND3-KEYTRIPLEDES-CBC";
        JKey des3Pwd = session.generatePBEKey(new Mechanism(des3), "secret".toCharArray());
        // The ciphertext comes straight from session.encrypt. It is labelled with the
        // pbeWithSHAAnd3DESCBC identifier and reuses the salt and iterations of the DES run.
        // getContent must map that identifier to the same password-based cipher.
        assertArrayEquals(MSG, p7.getContent(new EncryptedContentInfo(PKCSObjectIdentifiers.data,
                new AlgorithmIdentifier(PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC,
                        info.getContentEncryptionAlgorithm().getParameters()),
                new DEROctetString(session.encrypt(new Mechanism(des3, pbe), des3Pwd, MSG))), des3Pwd));
        try {
            // Without a PBEParam on the mechanism, password-based encryption is refused with
            // 850617.
            p7.generateEncryptedContentInfo(PKCS7EncryptedData.DATA, new Mechanism("PBEWithSHA1AndDES"), MSG, pwd);
            fail();
        } catch (PKIException ex) {
            assertCode("850617", ex);
        }
        try {
            // A ContentInfo of plain data type holds no encrypted data, so the call throws 850616.
            p7.getEncryptedDataFromContent(new ContentInfo(PKCSObjectIdentifiers.data));
            fail();
        } catch (PKIException ex) {
            assertCode("850616", ex);
        }
    }

    @Test
    public void certificatePair() throws Exception {
        // The first certificate given to the generator comes back as forward and the second as
        // reverse.
        CertPair pair = new CertPair(new CertPairGenerator(ca, cert).generateCertPair_BASE64());
        assertArrayEquals(ca.getEncoded(), pair.getForward().getEncoded());
        assertArrayEquals(cert.getEncoded(), pair.getReverse().getEncoded());
        // The DER form passed through TestPki.inParts must still parse.
        assertArrayEquals(ca.getEncoded(), new CertPair(TestPki.inParts(new CertPairGenerator(ca, cert)
                .generateCertPair())).getForward().getEncoded());
        // With a null reverse certificate the pair still encodes, and getReverse returns null.
        CertPair forwardOnly = new CertPair(new CertPairGenerator(ca.getEncoded(), null).generateCertPair());
        assertArrayEquals(ca.getEncoded(), forwardOnly.getForward().getEncoded());
        assertNull(forwardOnly.getReverse());
    }

    @Test
    public void ocspResponse() throws Exception {
        // Responses are built once with a responder identified by name and once by the CA public
        // key.
        for (RespID id : new RespID[]{new RespID(TestPki.CA_DN), new RespID(caKeys.getPublicKey())}) {
            BasicOCSPRespGenerator basic = new BasicOCSPRespGenerator(id);
            // The certificate is identified by its issuer ca and its serial number, using SHA-1
            // and the BC provider. Its status is unknown.
            basic.addResponse(new CertificateID(CertificateID.HASH_SHA1, Parser.convertX509Cert(ca),
                    cert.getSerialNumber(), "BC"), new UnknownStatus());
            // Signed with the CA private key after converting it to a JCE key.
            BasicOCSPResp signed = basic.generate("SHA1WITHRSA", Parser.convertPrivateKey(caKeys.getPrivateKey()),
                    null, new Date(), "BC");
            byte[] encoded = new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL, signed).getEncoded();

            OCSPResp resp = new OCSPResp(encoded);
            // A SUCCESSFUL response reads back status 0, and its encoding round-trips byte for
            // byte.
            assertEquals(0, resp.getStatus());
            assertArrayEquals(encoded, resp.getEncoded());
            BasicOCSPResp parsed = (BasicOCSPResp) resp.getResponseObject();
            assertEquals(id, parsed.getResponderId());
            assertTrue(parsed.getResponses()[0].getCertStatus() instanceof UnknownStatus);
            // Verification uses the CA public key, the pair that signed the response.
            assertTrue(parsed.verify(Parser.convertPublicKey(caKeys.getPublicKey()), "BC"));
        }
        // A name-based identifier has no key form. A key-based one is 20 bytes, the length of a
        // SHA-1 hash.
        assertEquals(TestPki.CA_DN, new RespID(TestPki.CA_DN).getIDByName());
        assertNull(new RespID(TestPki.CA_DN).getIDByKey());
        assertEquals(20, new RespID(caKeys.getPublicKey()).getIDByKey().length);
        // A TRY_LATER response is built with no body, and parsing it gives no response object.
        assertNull(new OCSPResp(new OCSPRespGenerator().generate(OCSPRespGenerator.TRY_LATER, null).getEncoded())
                .getResponseObject());
        try {
            // Bytes that are not an OCSP response throw 850819.
            new OCSPResp("no response".getBytes());
            fail();
        } catch (PKIException ex) {
            assertCode("850819", ex);
        }
    }
}
