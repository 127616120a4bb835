/*
 * Represents one extension as an OID, a criticality flag and an octet-string value, built directly
 * or decoded from a sequence. The flag defaults to false when a constructor or the decoded
 * sequence leaves it out. getDERObject always writes all three fields, so a decoded two-element
 * extension re-encodes with three elements.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DERBoolean;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;

public class Extension implements DEREncodable {

    private DERObjectIdentifier extnID = null;
    private DERBoolean critical = new DERBoolean(false);
    private ASN1OctetString extnValue = null;

    public Extension(DERObjectIdentifier extnID, ASN1OctetString extnValue) {
        this.extnID = extnID;
        this.extnValue = extnValue;
    }

    public Extension(DERObjectIdentifier extnID, DERBoolean critical, ASN1OctetString extnValue) {
        this.extnID = extnID;
        this.critical = critical;
        this.extnValue = extnValue;
    }

    public Extension(ASN1Sequence seq) {
        // The size decides the layout. Exactly two elements means ID and value with the default
        // flag. Any other size reads the flag at index 1 and the value at index 2; for example, a
        // three-element sequence yields ID, flag and value.
        if (seq.size() == 2) {
            this.extnID = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
            this.extnValue = ASN1OctetString.getInstance(seq.getObjectAt(1));
        }
        else {
            this.extnID = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
            this.critical = DERBoolean.getInstance(seq.getObjectAt(1));
            this.extnValue = ASN1OctetString.getInstance(seq.getObjectAt(2));
        }
    }

    public DERObjectIdentifier getExtnID() {
        return this.extnID;
    }

    public DERBoolean getCritical() {
        return this.critical;
    }

    public ASN1OctetString getExtnValue() {
        return this.extnValue;
    }

    /**
     * Unwraps the tagged object to its inner sequence using the explicit flag, then decodes it as
     * the Object overload does.
     */
    public static Extension getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static Extension getInstance(Object obj) {
        if (obj instanceof Extension) {
            return (Extension) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new Extension((ASN1Sequence) obj);
        } else {
            throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
        }
    }

    public DERObject getDERObject() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.extnID);
        v.add(this.critical);
        v.add(this.extnValue);
        return new DERSequence(v);
    }

}
