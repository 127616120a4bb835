package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERObject;

/**
 * One revoked certificate of a CRL: SEQUENCE { userCertificate, revocationDate,
 * crlEntryExtensions OPTIONAL }, kept as the sequence it was built from.
 */
public class CRLEntry extends ASN1Encodable {
    private ASN1Sequence seq;

    public CRLEntry(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERObject toASN1Object() {
        return seq;
    }
}
