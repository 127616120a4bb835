package com.lorvatix.util.pki.asn1.pkcs;

import com.lorvatix.util.pki.asn1.DERObjectIdentifier;

/**
 * BouncyCastle's PKCS object identifiers (BasePKCSObjectIdentifiers) plus the digest, signature
 * and content-encryption algorithms this library names. Every value is distinct, since
 * PKCS7EnvelopedData keys its tables by them.
 */
public interface PKCSObjectIdentifiers extends BasePKCSObjectIdentifiers
{
    // digests
    static final DERObjectIdentifier sha1 = new DERObjectIdentifier("1.3.14.3.2.26");
    static final DERObjectIdentifier sha256 = new DERObjectIdentifier("2.16.840.1.101.3.4.2.1");
    static final DERObjectIdentifier sm3 = new DERObjectIdentifier("1.2.156.10197.1.401");

    static final DERObjectIdentifier sha1WithDSA = new DERObjectIdentifier("1.2.840.10040.4.3");

    // content encryption (OIW DES modes, RSADSI encryptionAlgorithm arc, NIST AES-128)
    static final DERObjectIdentifier desEncryption = new DERObjectIdentifier("1.3.14.3.2.6");
    static final DERObjectIdentifier desCBCEncryption = new DERObjectIdentifier("1.3.14.3.2.7");
    static final DERObjectIdentifier des3Encryption = new DERObjectIdentifier("1.3.14.3.2.17");
    static final DERObjectIdentifier des3CBCEncryption = new DERObjectIdentifier("1.2.840.113549.3.7");
    static final DERObjectIdentifier rc2CBCEncryption = new DERObjectIdentifier("1.2.840.113549.3.2");
    static final DERObjectIdentifier rc2Encryption = new DERObjectIdentifier("1.2.840.113549.3.3");
    static final DERObjectIdentifier rc4Encryption = new DERObjectIdentifier("1.2.840.113549.3.4");
    static final DERObjectIdentifier AES_ECB = new DERObjectIdentifier("2.16.840.1.101.3.4.1.1");
    static final DERObjectIdentifier AES_CBC = new DERObjectIdentifier("2.16.840.1.101.3.4.1.2");

    // PKCS#12 PBE
    static final DERObjectIdentifier pbeWithSHAAnd3DESCBC = pbeWithSHAAnd3_KeyTripleDES_CBC;
    static final DERObjectIdentifier pbeWithSHAAnd2DESCBC = pbeWithSHAAnd2_KeyTripleDES_CBC;

    /**
     * Signed attribute carrying the signer's MAC address. No published OID exists for it, so it
     * has a UUID-based one (X.667, arc 2.25).
     */
    static final DERObjectIdentifier id_ct_MACAddress = new DERObjectIdentifier("2.25.199752607620519964894060550039645085523");
}
