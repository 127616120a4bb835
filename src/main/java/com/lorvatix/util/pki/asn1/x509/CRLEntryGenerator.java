/*
 * Builds a CRL entry: callers set the serial number, the revocation time and optional extensions
 * through setters, and generateCRLEntry assembles them into a sequence wrapped as a CRLEntry. The
 * generator keeps its values, so it can be called again after a setter changes one of them.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERSequence;

public class CRLEntryGenerator {

    private DERInteger userCertificate = null;
    private Time revocationDate = null;
    private X509Extensions crlEntryExtensions = null;

    public CRLEntryGenerator() {

    }

    public void setUserCertificate(DERInteger CertSerialNumber) {
        this.userCertificate = CertSerialNumber;
    }

    public void setRevocationDate(Time revocationDate) {
        this.revocationDate = revocationDate;
    }

    public void setCrlEntryExtensions(X509Extensions crlEntryExtensions) {
        this.crlEntryExtensions = crlEntryExtensions;
    }

    public CRLEntry generateCRLEntry() throws Exception {
        // Serial and date are required. Extensions alone are optional, and when set they become
        // the third element after those two.
        if (userCertificate == null || revocationDate == null) {
            throw new Exception("userCertificate and revocationDate must be set");
        }
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.userCertificate);
        v.add(this.revocationDate);
        if (this.crlEntryExtensions != null) {
            v.add(this.crlEntryExtensions);
        }
        DERSequence seq = new DERSequence(v);
        return new CRLEntry(seq);
    }
}
