/*
 * Converts the OID-and-value pair to and from its sequence form, stripping the [0] tag on decode
 * and adding it back on encode. As a result, getValue holds the inner object rather than the
 * tagged wrapper. The getInstance overloads accept null, an existing instance, a tagged object or
 * a sequence.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERTaggedObject;

/**
 * The OtherName object.
 * <pre>
 * OtherName ::= SEQUENCE {
 *     type-id    OBJECT IDENTIFIER,
 *     value      [0] EXPLICIT ANY DEFINED BY type-id }
 * </pre>
 */
public class OtherName implements DEREncodable {
    private DERObjectIdentifier typeID = null;
    private DEREncodable value = null;

    public OtherName(ASN1Sequence seq) {
        this.typeID = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        // Element 1 must be a DERTaggedObject, or the cast fails. getObject strips the tag, so
        // only the content is stored.
        this.value = ((DERTaggedObject) seq.getObjectAt(1)).getObject();
    }

    public OtherName(DERObjectIdentifier _typeID, DEREncodable _value) {
        this.typeID = _typeID;
        this.value = _value;
    }

    public static OtherName getInstance(ASN1TaggedObject o,boolean explicit) {
        return new OtherName(ASN1Sequence.getInstance(o, explicit));
    }

    public static OtherName getInstance(Object obj) {
        if (obj == null || obj instanceof OtherName) {
            return (OtherName) obj;
        } else if (obj instanceof ASN1TaggedObject) {
            // A tagged object reaching this overload is unwrapped implicitly. An explicitly tagged
            // OtherName needs the two-argument overload with true instead.
            return getInstance((ASN1TaggedObject) obj, false);
        } else if (obj instanceof ASN1Sequence) {
            return new OtherName(ASN1Sequence.getInstance(obj));
        }
        throw new IllegalArgumentException("unknown object in factory:" + obj.getClass().getName());
    }

    public DERObjectIdentifier getTypeID() {
        return this.typeID;
    }

    public DEREncodable getValue() {
        return this.value;
    }

    public DERObject getDERObject() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.typeID);
        // Re-adds the explicit [0] tag around the stored content, undoing what the sequence
        // constructor stripped.
        v.add(new DERTaggedObject(true, 0, this.value));
        return new DERSequence(v);
    }
}
