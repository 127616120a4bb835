package com.lorvatix.util.pki.asn1;

/**
 * A DER sequence that is filled one element at a time.
 */
public class ASN1SequenceExt extends DERSequence {
    public void addObject(DEREncodable obj) {
        super.addObject(obj);
    }
}
