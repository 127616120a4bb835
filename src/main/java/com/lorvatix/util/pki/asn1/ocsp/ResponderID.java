/*
 * Holds an OCSP responder identity, either a name or a key hash, in one field. getInstance builds
 * it from parsed ASN.1, getID reads it back, and toASN1Object re-encodes it with a context tag
 * chosen by the value's type.
 */
package com.lorvatix.util.pki.asn1.ocsp;

import com.lorvatix.util.pki.asn1.ASN1Choice;
import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERTaggedObject;
import com.lorvatix.util.pki.asn1.x509.X509Name;

/**
 * ResponderID ::= CHOICE { byName [1] EXPLICIT Name, byKey [2] EXPLICIT KeyHash }
 */
public class ResponderID extends ASN1Encodable implements ASN1Choice {
    /**
     * Either an ASN1OctetString (key hash) or an X509Name; its type alone decides the encoding
     * tag.
     */
    private DEREncodable value;

    public ResponderID(ASN1OctetString value) {
        this.value = value;
    }

    public ResponderID(X509Name value) {
        this.value = value;
    }

    public static ResponderID getInstance(Object obj) {
        if (obj == null || obj instanceof ResponderID) {
            return (ResponderID) obj;
        } else if (obj instanceof ASN1OctetString) {
            return new ResponderID((ASN1OctetString) obj);
        } else if (obj instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagged = (ASN1TaggedObject) obj;
            // Tag 1 is read as a name; every other tag number, not only 2, is read as a key hash.
            if (tagged.getTagNo() == 1) {
                return new ResponderID(X509Name.getInstance(tagged, true));
            }
            return new ResponderID(ASN1OctetString.getInstance(tagged, true));
        }
        // An untagged object that is not an octet string is handed to X509Name.getInstance.
        return new ResponderID(X509Name.getInstance(obj));
    }

    /**
     * @return the key hash as a byte array, or the name as a String
     */
    public Object getID() {
        if (value instanceof ASN1OctetString) {
            return ((ASN1OctetString) value).getOctets();
        }
        return value.toString();
    }

    public DERObject toASN1Object() {
        // Explicit tagging: a key hash gets [2] and anything else gets [1], so a value parsed from
        // tag 1 or 2 re-encodes with the same tag.
        return new DERTaggedObject(true, value instanceof ASN1OctetString ? 2 : 1, value);
    }
}
