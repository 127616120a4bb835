/*
 * Helpers that build test keys, certificates and files for the PKI tests. session initializes the
 * crypto library and opens a session, rsa makes a key pair in it, and cert signs an X.509 v3
 * certificate for one pair with the private key of another. The certificate is returned as the
 * library's X509Cert. file, read and inParts prepare input for file and stream based tests.
 */
package com.lorvatix.util.pki;

import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.bc.x509.X509V3CertificateGenerator;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.extension.SubjectKeyIdentifierExt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Date;

/** Keys and certificates the tests make: JSoftLib RSA keys, certificates from the relocated generator. */
final class TestPki {
    /**
     * Issuer name written into every certificate, whichever key signs it.
     */
    static final String CA_DN = "CN=Test CA,O=Obravik,C=CN";

    /**
     * Initializes the library on every call, then opens a new session on it.
     */
    static Session session() throws PKIException {
        JCrypto.getInstance().initialize(JCrypto.JSOFT_LIB, null);
        return JCrypto.getInstance().openSession(JCrypto.JSOFT_LIB);
    }

    static JKeyPair rsa(Session session) throws PKIException {
        // RSA keys with a 1024-bit modulus.
        return session.generateKeyPair(new Mechanism("RSA"), 1024);
    }

    /** A certificate for keys, issued by CA_DN and signed with the signer's private key;
     *  extensions come as (DERObjectIdentifier, encoded value) pairs. */
    static X509Cert cert(String subject, long serial, JKeyPair keys, JKeyPair signer, Object... extensions)
            throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.valueOf(serial));
        gen.setIssuerDN(new X509Name(CA_DN));
        gen.setSubjectDN(new X509Name(subject));
        // Valid from one minute ago (60000 ms) until one day ahead (86400000 ms), so a certificate
        // made now is already valid despite small clock differences.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(Parser.convertPublicKey(keys.getPublicKey()));
        gen.setSignatureAlgorithm("SHA1WithRSAEncryption");
        // Reads the varargs as (OID, value) pairs, each added non-critical; an odd count throws
        // ArrayIndexOutOfBoundsException on the last OID.
        for (int i = 0; i < extensions.length; i += 2) {
            gen.addExtension((DERObjectIdentifier) extensions[i], false, (byte[]) extensions[i + 1]);
        }
        // The certificate is signed under the BC provider with signer's private key, then re-read
        // from its DER encoding into X509Cert.
        return new X509Cert(gen.generate(Parser.convertPrivateKey(signer.getPrivateKey()), "BC").getEncoded());
    }

    /** A certificate that carries a subject key identifier. */
    static X509Cert certWithSki(String subject, long serial, JKeyPair keys, JKeyPair signer) throws Exception {
        // The subject key identifier is taken from the certified key's public key and passed to
        // cert as one extension pair.
        SubjectKeyIdentifierExt ski = new SubjectKeyIdentifierExt(keys.getPublicKey());
        return cert(subject, serial, keys, signer, new DERObjectIdentifier(ski.getOID()), ski.encode());
    }

    static File file(File dir, String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        // Creates the file or overwrites an existing one.
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    /** The data as a stream whose available() counts only its first half, as a network stream's may. */
    static InputStream inParts(byte[] data) {
        // Splits at the integer half, e.g. 5 bytes become parts of 2 and 3;
        // SequenceInputStream.available() reports only the part being read.
        int half = data.length / 2;
        return new SequenceInputStream(new ByteArrayInputStream(data, 0, half),
                new ByteArrayInputStream(data, half, data.length - half));
    }

    private TestPki() {
    }
}
