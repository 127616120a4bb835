/*
 * Models one PKCS#7 key-transport recipient. The sequence constructor decodes the four fields by
 * position, the getters expose all but the version, and toASN1Object writes them back in the same
 * order, so decoding and encoding stay symmetric.
 */
package com.lorvatix.util.pki.asn1.pkcs.pkcs7;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;

/**
 * PKCS#7 RecipientInfo ::= SEQUENCE { version, issuerAndSerialNumber,
 *     keyEncryptionAlgorithm, encryptedKey OCTET STRING }
 */
public class RecipientInfo extends ASN1Encodable {
    private DERInteger version;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private AlgorithmIdentifier keyEncryptionAlgorithm;
    /**
     * The content-encryption key, encrypted for this recipient under keyEncryptionAlgorithm.
     */
    private ASN1OctetString encryptedKey;

    public static RecipientInfo getInstance(Object obj) {
        // A null argument returns null, and an existing RecipientInfo is returned as is.
        if (obj == null || obj instanceof RecipientInfo) {
            return (RecipientInfo) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new RecipientInfo((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public RecipientInfo(DERInteger version, IssuerAndSerialNumber issuerAndSerialNumber,
            AlgorithmIdentifier keyEncryptionAlgorithm, ASN1OctetString encryptedKey) {
        this.version = version;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.encryptedKey = encryptedKey;
    }

    /**
     * Expects exactly the order version, issuerAndSerialNumber, keyEncryptionAlgorithm,
     * encryptedKey; each element goes through its type's getInstance, and elements past the fourth
     * are ignored.
     */
    public RecipientInfo(ASN1Sequence seq) {
        version = DERInteger.getInstance(seq.getObjectAt(0));
        issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(seq.getObjectAt(1));
        keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
        encryptedKey = ASN1OctetString.getInstance(seq.getObjectAt(3));
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    public ASN1OctetString getEncryptedKey() {
        return encryptedKey;
    }

    /**
     * Adds all four fields in decoding order; none of them is treated as optional.
     */
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(issuerAndSerialNumber);
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);
        return new DERSequence(v);
    }
}
