/*
 * Holds an encryption algorithm identifier and the encrypted key bytes as a two-element sequence,
 * either decoded from a parsed sequence or built from given values. The sequence constructor and
 * getDERObject keep the same order, with the algorithm first and the data second, so a decoded
 * value re-encodes in the order it was read.
 */
package com.lorvatix.util.pki.asn1.pkcs.pkcs8;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

public class EncryptedPrivateKeyInfo implements PKCSObjectIdentifiers, DEREncodable {

    private AlgorithmIdentifier encryptionAlgId;
    private ASN1OctetString encryptedData;

    public EncryptedPrivateKeyInfo(ASN1Sequence seq) {
        // Only the first two elements are read, and any further ones are ignored. The element
        // order is assumed, not checked.
        Enumeration e = seq.getObjects();

        encryptionAlgId = new AlgorithmIdentifier((ASN1Sequence) e.nextElement());
        encryptedData = (ASN1OctetString) e.nextElement();
    }

    public EncryptedPrivateKeyInfo(AlgorithmIdentifier algId, byte[] encoding) {
        encryptionAlgId = algId;
        encryptedData = new DEROctetString(encoding);
    }

    public AlgorithmIdentifier getEncryptionAlgorithm() {
        return encryptionAlgId;
    }

    public byte[] getEncryptedData() {
        return encryptedData.getOctets();
    }

    public DERObject getDERObject() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(encryptionAlgId);
        v.add(encryptedData);

        return new DERSequence(v);
    }
}
