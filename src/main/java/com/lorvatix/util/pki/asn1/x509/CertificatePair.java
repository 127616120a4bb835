/*
 * Holds an optional forward and an optional reverse certificate and converts them to and from a
 * sequence of explicitly tagged elements, tag 0 for forward and tag 1 for reverse. Decoding
 * dispatches every element on its tag. Encoding writes only the non-null certificates, always
 * forward before reverse. The getInstance factories accept an existing pair, a sequence, or a
 * tagged object that is first unwrapped to a sequence.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERTaggedObject;

import java.util.Enumeration;

public class CertificatePair implements DEREncodable {

    private X509CertificateStructure forward = null;
    private X509CertificateStructure reverse = null;

    public CertificatePair(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();
        while (e.hasMoreElements()) {
            // Every element must be tagged, or the cast fails. If a tag repeats, the later element
            // replaces the earlier one, and a tag that never appears leaves that side null.
            ASN1TaggedObject obj = (ASN1TaggedObject) e.nextElement();
            int tag = obj.getTagNo();

            switch (tag) {
                case 0:
                    forward = X509CertificateStructure.getInstance(obj, true);
                    break;
                case 1:
                    reverse = X509CertificateStructure.getInstance(obj, true);
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag in CertificatePair");
            }
        }
    }

    public CertificatePair(X509CertificateStructure forward, X509CertificateStructure reverse) {
        this.forward = forward;
        this.reverse = reverse;
    }

    public X509CertificateStructure getForward() {
        return this.forward;
    }

    public X509CertificateStructure getReverse() {
        return this.reverse;
    }

    public static CertificatePair getInstance(Object obj) {
        if (obj instanceof CertificatePair) {
            return (CertificatePair) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new CertificatePair((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory:" + obj.getClass().getName());
    }

    public static CertificatePair getInstance(ASN1TaggedObject tagObj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(tagObj, explicit));
    }

    public DERObject getDERObject() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // A pair with neither side set encodes as an empty sequence. Both sides use explicit
        // tagging, which matches how the sequence constructor reads them with getInstance(obj,
        // true).
        if (forward != null) {
            v.add(new DERTaggedObject(true, 0, forward));
        }
        if (reverse != null) {
            v.add(new DERTaggedObject(true, 1, reverse));
        }
        return new DERSequence(v);
    }
}
