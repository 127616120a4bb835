/*
 * Pairs an access method OID with a GeneralName location and encodes them as a two-element
 * sequence, method first. The no-argument constructor leaves both null, so the setters can fill
 * them before toASN1Object is called.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;

public class AccessDescription extends ASN1Encodable {

    /**
     * These fields are package-private, so classes in this package can read or replace them
     * directly without going through the setters.
     */
    DERObjectIdentifier accessMethod = null;
    GeneralName accessLocation = null;

    public AccessDescription() {
        accessMethod = null;
        accessLocation = null;
    }

    /**
     * Element 0 must be an OID, or the cast fails; element 1 is read as a GeneralName.
     */
    public AccessDescription(
        ASN1Sequence seq) {
        accessMethod = (DERObjectIdentifier) seq.getObjectAt(0);
        // GeneralName.getInstance lets element 1 arrive in any form that factory accepts, while
        // element 0 must already be the OID type itself.
        accessLocation = GeneralName.getInstance(seq.getObjectAt(1));
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector accessDescription = new ASN1EncodableVector();

        // Both fields are added exactly as they stand, so the output reflects the most recent
        // setter values.
        accessDescription.add(accessMethod);
        accessDescription.add(accessLocation);

        return new DERSequence(accessDescription);
    }

    public GeneralName getAccessLocation() {
        return accessLocation;
    }

    public DERObjectIdentifier getAccessMethod() {
        return accessMethod;
    }

    public void setAccessLocation(GeneralName accessLocation) {
        this.accessLocation = accessLocation;
    }

    public void setAccessMethod(DERObjectIdentifier accessMethod) {
        this.accessMethod = accessMethod;
    }
}
