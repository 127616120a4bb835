/*
 * Builds certificates and CRLs with the library's own generators and checks that parsing them back
 * gives the same values. A CA key pair and a subject key pair, made through TestPki and kept in
 * static fields, sign the certificates, and a fresh Session is taken before each test. Extensions
 * reach TestPki.cert as a flat array of OID and value pairs, filled by the two add helpers. Most
 * checks compare a getter's re-encoded bytes with the DER that went in, and failures are checked
 * by their PKIException error code.
 */
package com.lorvatix.util.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERUTF8String;
import com.lorvatix.util.pki.asn1.x509.AccessDescription;
import com.lorvatix.util.pki.asn1.x509.AuthorityInformationAccess;
import com.lorvatix.util.pki.asn1.x509.BasicConstraints;
import com.lorvatix.util.pki.asn1.x509.GeneralName;
import com.lorvatix.util.pki.asn1.x509.GeneralNames;
import com.lorvatix.util.pki.asn1.x509.OtherName;
import com.lorvatix.util.pki.asn1.x509.PolicyInformation;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.crl.X509CRL;
import com.lorvatix.util.pki.crl.X509CRLGenerator;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.extension.AuthorityKeyIdentifierExt;
import com.lorvatix.util.pki.extension.CRLNumberExt;
import com.lorvatix.util.pki.extension.ExtendedKeyUsageExt;
import com.lorvatix.util.pki.extension.ICRegistrationNumberExt;
import com.lorvatix.util.pki.extension.IdentifyCodeExt;
import com.lorvatix.util.pki.extension.InsuranceNumberExt;
import com.lorvatix.util.pki.extension.KeyUsageExt;
import com.lorvatix.util.pki.extension.NameConstraintsExt;
import com.lorvatix.util.pki.extension.OrganizationCodeExt;
import com.lorvatix.util.pki.extension.PolicyConstraintsExt;
import com.lorvatix.util.pki.extension.PolicyMappingsExt;
import com.lorvatix.util.pki.extension.SelfDefExtension;
import com.lorvatix.util.pki.extension.SubjectInformationAccessExt;
import com.lorvatix.util.pki.extension.SubjectKeyIdentifierExt;
import com.lorvatix.util.pki.extension.TaxationNumberExt;
import com.lorvatix.util.pki.extension.Extension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/** X.509 certificates and their extensions, CRLs. */
@RunWith(RobolectricTestRunner.class)
public class CertCrlTest {
    private static final String SUBJECT = "CN=张三,OU=Customers,O=Obravik,C=CN";

    /**
     * These are static so key generation happens once per class, while a new session still
     * replaces the old one before every test.
     */
    private static Session session;
    private static JKeyPair caKeys, keys;

    @Before
    public void setUpKeys() throws Exception {
        session = TestPki.session();
        // Keys are made only while caKeys is null, so later tests sign with the same pairs for as
        // long as the static fields keep their values.
        if (caKeys == null) {
            caKeys = TestPki.rsa(session);
            keys = TestPki.rsa(session);
        }
    }

    /**
     * Gives the DER bytes of any ASN.1 object. It supplies the raw extension values and the
     * expected encodings that the getters are compared against.
     */
    private static byte[] der(com.lorvatix.util.pki.asn1.DEREncodable obj) throws PKIException {
        return Parser.writeDERObj2Bytes(obj);
    }

    /**
     * Keeps the list as alternating entries, the extension's OID object followed by its encoded
     * value. TestPki.cert receives this list flattened into an array.
     */
    private static void add(List<Object> extensions, Extension ext) throws PKIException {
        extensions.add(new DERObjectIdentifier(ext.getOID()));
        extensions.add(ext.encode());
    }

    /**
     * Uses the same pairing for extensions built straight from ASN.1 classes, whose value is
     * already DER bytes.
     */
    private static void add(List<Object> extensions, DERObjectIdentifier oid, byte[] value) {
        extensions.add(oid);
        extensions.add(value);
    }

    @Test
    public void parseCertificateInEveryEncoding() throws Exception {
        X509Cert made = TestPki.cert(SUBJECT, 0x1234, keys, caKeys);
        byte[] der = made.getEncoded();
        String b64 = new String(Base64.encode(der));
        // The PEM body is the base64 text cut into 64-character lines. Math.min lets the last line
        // be short, so 700 characters give ten full lines and one of 60.
        StringBuilder pem = new StringBuilder("-----BEGIN CERTIFICATE-----\n");
        for (int i = 0; i < b64.length(); i += 64) {
            pem.append(b64, i, Math.min(b64.length(), i + 64)).append('\n');
        }
        pem.append("-----END CERTIFICATE-----\n");
        // PEM may end right after its END marker
        byte[] pemNoBreak = pem.substring(0, pem.length() - 1).getBytes();
        // DER, bare base64, PEM, and PEM without its final newline must all decode to the same
        // certificate bytes and fields.
        for (byte[] data : new byte[][]{der, b64.getBytes(), pem.toString().getBytes(), pemNoBreak}) {
            X509Cert cert = new X509Cert(data);
            assertArrayEquals(der, cert.getEncoded());
            assertEquals(SUBJECT, cert.getSubject());
            assertEquals(TestPki.CA_DN, cert.getIssuer());
            assertEquals(BigInteger.valueOf(0x1234), cert.getSerialNumber());
            // The string serial is hex, so 0x1234 prints as "1234" and not as its decimal 4660.
            assertEquals("1234", cert.getStringSerialNumber());
            assertEquals(3, cert.getVersion());
            assertEquals("SHA1withRSAEncryption", cert.getSignatureAlgName());
            assertEquals("1.2.840.113549.1.1.5", cert.getSignatureAlgOID());
            assertArrayEquals(keys.getPublicKey().getKey(), cert.getPublicKey().getKey());
            assertTrue(cert.getNotBefore().before(cert.getNotAfter()));
            // Only the CA's key verifies the signature, and the subject's own key must fail.
            assertTrue(cert.verify(caKeys.getPublicKey(), session));
            assertFalse(cert.verify(keys.getPublicKey(), session));
            // No key usage or unique id was put in, so these getters return null rather than an
            // empty value.
            assertNull(cert.getKeyUsage());
            assertNull(cert.getSubjectUniqueId());
        }
        // The DER passed through TestPki.inParts must still yield the identical encoding.
        assertArrayEquals(der, new X509Cert(TestPki.inParts(der)).getEncoded());
        try {
            new X509Cert("not a certificate".getBytes());
            fail();
        } catch (PKIException ex) {
            // Input that is neither DER nor base64 nor PEM is rejected with this error code.
            assertEquals("850411", ex.getErrCode());
        }
    }

    @Test
    public void everyExtensionGetter() throws Exception {
        // One certificate carries every extension that the getters below read. The library's own
        // Ext classes go in through add, and standard ones are built from ASN.1 classes under
        // their X509Extensions OIDs.
        List<Object> ext = new ArrayList<Object>();
        KeyUsageExt keyUsage = new KeyUsageExt();
        keyUsage.addKeyUsage(KeyUsageExt.DIGITAL_SIGNATURE);
        keyUsage.addKeyUsage(KeyUsageExt.DECIPHER_ONLY);
        add(ext, keyUsage);
        add(ext, new InsuranceNumberExt("SI-001"));
        add(ext, new ICRegistrationNumberExt("IC-002"));
        add(ext, new TaxationNumberExt("TX-003"));
        add(ext, new OrganizationCodeExt("ORG-004"));
        add(ext, new IdentifyCodeExt("110101199001011234", "军字第001号", "G1234567"));
        SelfDefExtension selfDef = new SelfDefExtension();
        selfDef.setOID("1.2.3.4.5");
        selfDef.setEncoding("UTF-8 String");
        selfDef.setExtensionValue("自定义");
        add(ext, selfDef);
        add(ext, new SubjectKeyIdentifierExt(keys.getPublicKey()));
        add(ext, new PolicyConstraintsExt(1, 2));
        PolicyMappingsExt mappings = new PolicyMappingsExt();
        mappings.addPolicyMapping("1.2.3.1", "1.2.3.2");
        add(ext, mappings);
        ExtendedKeyUsageExt eku = new ExtendedKeyUsageExt();
        eku.addExtendedKeyUsage(ExtendedKeyUsageExt.CLIENT_AUTH);
        eku.addExtendedKeyUsage(ExtendedKeyUsageExt.ENCRYPTED_FILE_SYSTEM);
        add(ext, eku);
        NameConstraintsExt names = new NameConstraintsExt();
        names.addPermitted(NameConstraintsExt.DNSNAME, "obravik.com", null, null);
        names.addExcluded(NameConstraintsExt.DNSNAME, "example.com", null, null);
        add(ext, names);
        AuthorityKeyIdentifierExt aki = new AuthorityKeyIdentifierExt(caKeys.getPublicKey());
        aki.setAuthorityCertIssuer(TestPki.CA_DN);
        aki.setAuthorityCertSerialNumber(BigInteger.ONE);
        add(ext, aki);
        byte[] basic = der(new BasicConstraints(0));
        add(ext, X509Extensions.BasicConstraints, basic);
        // 2.5.29.32.0 is the anyPolicy identifier.
        byte[] policies = der(new DERSequence(new PolicyInformation(new DERObjectIdentifier("2.5.29.32.0"))));
        add(ext, X509Extensions.CertificatePolicies, policies);
        byte[] altName = der(new GeneralNames(new GeneralName(GeneralName.dNSName, "sign.obravik.com")));
        add(ext, X509Extensions.SubjectAlternativeName, altName);
        byte[] issuerAlt = der(new GeneralNames(new GeneralName(GeneralName.rfc822Name, "ca@obravik.com")));
        add(ext, X509Extensions.IssuerAlternativeName, issuerAlt);
        // A distribution point sequence whose explicit [0] holds an implicit [0] fullName, that
        // is, the GeneralNames with one URI, as the CRL distribution points layout requires.
        byte[] crlDp = der(new DERSequence(new DERSequence(new com.lorvatix.util.pki.asn1.DERTaggedObject(0,
                new com.lorvatix.util.pki.asn1.DERTaggedObject(false, 0, new GeneralNames(
                        new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ca.crl")))))));
        add(ext, X509Extensions.CRLDistributionPoints, crlDp);
        byte[] aia = accessDescriptions();
        add(ext, X509Extensions.AuthorityInfoAccess, aia);

        // The flattened pair array becomes the extensions of a certificate with serial 7.
        X509Cert cert = TestPki.cert(SUBJECT, 7, keys, caKeys, ext.toArray());
        assertTrue(cert.getKeyUsage().getKeyUsageByName(KeyUsageExt.DIGITAL_SIGNATURE));
        assertTrue(cert.getKeyUsage().getKeyUsageByName(KeyUsageExt.DECIPHER_ONLY));
        assertFalse(cert.getKeyUsage().getKeyUsageByName(KeyUsageExt.NON_REPUDIATION));
        assertEquals("SI-001", cert.getInsuranceNumber().GetInsuranceNumber());
        assertEquals("IC-002", cert.getICRegistrationNumber().GetICRegistationNumber());
        assertEquals("TX-003", cert.getTaxationNumber().GetTaxationNumber());
        assertEquals("ORG-004", cert.getOrganizationCode().GetOrganizationCode());
        assertEquals("110101199001011234", cert.getIdentifyCode().getResidenterCardNumber());
        assertEquals("军字第001号", cert.getIdentifyCode().getMilitaryOfficerCardNumber());
        assertEquals("G1234567", cert.getIdentifyCode().getPassportNumber());
        assertEquals("自定义", cert.getSelfDefExtension("1.2.3.4.5").getExtensionValue());
        // The key identifier is 20 bytes, the size of a SHA-1 digest.
        assertEquals(20, cert.getSubjectKeyIdentifier().getSubKeyIdentifier().length);
        assertEquals(1, cert.getPolicyConstraints().getRequireExplicitPolicy());
        assertEquals(2, cert.getPolicyConstraints().getInhibitPolicyMapping());
        // Index 0 is the first mapping, and its subject-domain side is the second OID given,
        // 1.2.3.2.
        assertEquals("1.2.3.2", cert.getPolicyMappings().getSubjectDomainPolicy(0));
        // Index 1 is the second usage added, the encrypted file system one, read back by its OID.
        assertEquals("1.3.6.1.4.1.311.10.3.4", cert.getExtendedKeyUsage().getExtendedKeyUsage(1));
        assertEquals("obravik.com", cert.getNameConstraints().getPermittedForBase(0));
        assertEquals("example.com", cert.getNameConstraints().getExcludedForBase(0));
        // For these extensions, the getter's encode must reproduce exactly the bytes that were put
        // in.
        assertArrayEquals(aki.encode(), cert.getAuthorityKeyIdentifier().encode());
        assertArrayEquals(basic, cert.getBasicConstraints().encode());
        assertArrayEquals(policies, cert.getCertificatePolicies().encode());
        assertArrayEquals(altName, cert.getSubjectAltName().encode());
        assertArrayEquals(issuerAlt, cert.getIssuerAlternativeNames().encode());
        assertArrayEquals(crlDp, cert.getCRLDistributionPoints().encode());
        assertArrayEquals(aia, cert.getAuthorityInfoAccess().encode());
        assertEquals(X509Extensions.AuthorityInfoAccess.getId(), cert.getAuthorityInfoAccess().getOID());
        // Extensions added through these helpers come back non-critical.
        assertFalse(cert.getBasicConstraints().getCritical());
    }

    /** an information access value with an OCSP URI and a CA issuers directory name */
    private static byte[] accessDescriptions() throws PKIException {
        Vector<AccessDescription> v = new Vector<AccessDescription>();
        AccessDescription ocsp = new AccessDescription();
        ocsp.setAccessMethod(new DERObjectIdentifier("1.3.6.1.5.5.7.48.1"));
        ocsp.setAccessLocation(new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ocsp"));
        v.add(ocsp);
        AccessDescription ca = new AccessDescription();
        ca.setAccessMethod(new DERObjectIdentifier("1.3.6.1.5.5.7.48.2"));
        ca.setAccessLocation(new GeneralName(new com.lorvatix.util.pki.asn1.x509.X509Name(TestPki.CA_DN)));
        v.add(ca);
        return der(new com.lorvatix.util.pki.asn1.x509.AuthorityInformationAccess(v));
    }

    @Test
    public void subjectInformationAccessReadsEveryDescription() throws Exception {
        SubjectInformationAccessExt sia = new SubjectInformationAccessExt(
                (com.lorvatix.util.pki.asn1.ASN1Sequence) Parser.writeBytes2DERObj(accessDescriptions()));
        // The bytes come from an authority access structure, yet the subject access wrapper
        // reports its own OID. Both extensions use the same sequence of access descriptions.
        assertEquals(X509Extensions.SubjectInfoAccess.getId(), sia.getOID());
        assertEquals(2, sia.getAccessDescription().length);
        // A URI location comes back as the URI text, and a directory name comes back as the DN
        // string equal to CA_DN.
        assertEquals("http://127.0.0.1/ocsp", sia.getAccessDescription()[0].getAccessLocation());
        assertEquals(TestPki.CA_DN, sia.getAccessDescription()[1].getAccessLocation());
        // Re-encoding the parsed descriptions must give back exactly the bytes they were read
        // from.
        assertArrayEquals(accessDescriptions(), sia.encode());
    }

    @Test
    public void accessDescriptionsAndNamesEncodeAndParseBack() throws Exception {
        byte[] ip = der(new AuthorityInformationAccess(AuthorityInformationAccess.ID_AD_CA_ISSUERS,
                new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        AuthorityInformationAccess parsed = AuthorityInformationAccess.getInstance(Parser.writeBytes2DERObj(ip));
        // toString shows only the access method's OID.
        assertEquals("AuthorityInformationAccess: Oid(1.3.6.1.5.5.7.48.2)", parsed.toString());
        SubjectInformationAccessExt sia = new SubjectInformationAccessExt((ASN1Sequence) Parser.writeBytes2DERObj(ip));
        assertEquals("127.0.0.1", sia.getAccessDescription()[0].getAccessLocation());
        assertArrayEquals(ip, sia.encode());

        OtherName other = new OtherName(new DERObjectIdentifier("1.2.3.4"), new DERUTF8String("名称"));
        // After an encode and getInstance round trip, the inner value is compared through the UTF8
        // string's equals.
        assertEquals(new DERUTF8String("名称"), OtherName.getInstance(Parser.writeBytes2DERObj(der(other))).getValue());

        NameConstraintsExt permittedOnly = new NameConstraintsExt();
        permittedOnly.addPermitted(NameConstraintsExt.DNSNAME, "obravik.com", null, null);
        // Built from permitted subtrees only, the parsed constraints report no excluded entries.
        NameConstraintsExt names = new NameConstraintsExt((ASN1Sequence) Parser.writeBytes2DERObj(permittedOnly.encode()));
        assertEquals("obravik.com", names.getPermittedForBase(0));
        assertEquals(0, names.getExcludedCount());
    }

    @Test
    public void uniqueIdsAreReadFromTheirOwnFields() throws Exception {
        // Uses the lower-level generator so the issuer and subject unique ids can be set, each as
        // a bit string of eight flags.
        com.lorvatix.util.pki.bc.x509.X509V3CertificateGenerator gen =
                new com.lorvatix.util.pki.bc.x509.X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.TEN);
        gen.setIssuerDN(new com.lorvatix.util.pki.asn1.x509.X509Name(TestPki.CA_DN));
        gen.setSubjectDN(new com.lorvatix.util.pki.asn1.x509.X509Name(SUBJECT));
        gen.setNotBefore(new Date());
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(Parser.convertPublicKey(keys.getPublicKey()));
        gen.setSignatureAlgorithm("SHA1WithRSAEncryption");
        gen.setIssuerUniqueID(new boolean[]{true, false, false, false, false, false, false, false});
        gen.setSubjectUniqueID(new boolean[]{false, true, false, false, false, false, false, false});
        X509Cert cert = new X509Cert(gen.generate(Parser.convertPrivateKey(caKeys.getPrivateKey()), "BC").getEncoded());
        // Each id is one byte: the first flag set gives 0x80 and the second gives 0x40, so swapped
        // fields would fail both checks.
        assertArrayEquals(new byte[]{(byte) 0x80}, cert.getIssuerUniqueId());
        assertArrayEquals(new byte[]{0x40}, cert.getSubjectUniqueId());
    }

    /**
     * Produces a CRL signed by the CA that revokes two serials and carries a CRL number and an
     * authority key identifier, then checks what parsing returns.
     */
    @Test
    public void crlGenerateParseAndVerify() throws Exception {
        X509Cert revoked = TestPki.cert(SUBJECT, 0xabc, keys, caKeys);
        X509CRLGenerator gen = new X509CRLGenerator();
        gen.setIssuer(TestPki.CA_DN);
        // Milliseconds are dropped so the time survives the CRL's second-level encoding. For
        // example, 12345 ms becomes 12000, so getThisUpdate can equal now exactly.
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
        gen.setThisUpdate(now);
        gen.setNextUpdate(new Date(now.getTime() + 3600000L));
        gen.setSignatureAlg("SHA1withRSAEncryption");
        // One entry is added by serial number with a reason, the other by a hex string without
        // one.
        gen.addRevokeCert(revoked.getSerialNumber(), now, X509CRLGenerator.KEY_COMPROMISE);
        gen.addRevokeCert("b22222222222222", now);
        CRLNumberExt number = new CRLNumberExt();
        number.SetCRLNumber(BigInteger.valueOf(500));
        gen.addExtension(number);
        AuthorityKeyIdentifierExt aki = new AuthorityKeyIdentifierExt(caKeys.getPublicKey());
        gen.addExtension(aki);

        X509CRL crl = new X509CRL(gen.generateCRL(caKeys.getPrivateKey(), session));
        assertEquals(TestPki.CA_DN, crl.getIssuer());
        assertEquals("SHA1withRSAEncryption", crl.getSignatureAlgName());
        assertEquals(now, crl.getThisUpdate());
        assertEquals(now.getTime() + 3600000L, crl.getNextUpdate().getTime());
        // Lookup works by certificate, by hex string in either letter case, and by number, and a
        // serial not listed gives false.
        assertTrue(crl.isRevoke(revoked));
        assertTrue(crl.isRevoke("B22222222222222"));
        assertTrue(crl.isRevoke(new BigInteger("abc", 16)));
        assertFalse(crl.isRevoke(BigInteger.ONE));
        assertArrayEquals(aki.encode(), crl.getAuthorityKeyIdentifierExt().encode());
        // Only the CA key verifies the CRL, and the subject key must fail.
        assertTrue(crl.verify(caKeys.getPublicKey(), session));
        assertFalse(crl.verify(keys.getPublicKey(), session));
        // Re-parsing the encoded CRL keeps the revoked entries.
        assertTrue(new X509CRL(crl.getEncoded()).isRevoke(revoked));
    }

    @Test
    public void crlGeneratorRules() throws Exception {
        X509CRLGenerator gen = new X509CRLGenerator();
        try {
            // An algorithm the generator doesn't accept fails at once with 850400.
            gen.setSignatureAlg("SHA512withRSAEncryption");
            fail();
        } catch (PKIException ex) {
            assertEquals("850400", ex.getErrCode());
        }
        gen.setSignatureAlg("SHA1withRSAEncryption");
        try {
            // Generating before the issuer is set fails with 850403.
            gen.generateCRL(caKeys.getPrivateKey(), session);
            fail();
        } catch (PKIException ex) {
            assertEquals("850403", ex.getErrCode());
        }
        gen.setIssuer(TestPki.CA_DN);
        try {
            // With the issuer set but the other fields still unset, generation still fails, now
            // with 850413.
            gen.generateCRL(caKeys.getPrivateKey(), session);
            fail();
        } catch (PKIException ex) {
            assertEquals("850413", ex.getErrCode());
        }
    }
}
