/*
 * Models a list of access descriptions, each pairing a method OID with a location, and encodes the
 * list as a sequence of two-element sequences. Three constructors fill the list: from a parsed
 * sequence, from one method and location, or from a caller's Vector. Only the single-pair
 * constructor also sets the accessMethod and accessLocation fields that the getters return; the
 * other two leave them null. toASN1Object and toString read only the list.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;

import java.util.Enumeration;
import java.util.Vector;

public class AuthorityInformationAccess extends ASN1Encodable {

    /**
     * These are access-method identifiers for locating issuer certificates and an OCSP responder,
     * suitable as the oid constructor argument.
     */
    public final static DERObjectIdentifier ID_AD_CA_ISSUERS = new DERObjectIdentifier("1.3.6.1.5.5.7.48.2");
    public final static DERObjectIdentifier ID_AD_OCSP = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1");

    private DERObjectIdentifier accessMethod = null;
    private GeneralName accessLocation = null;
    private Vector vAccessDes = null;

    public AuthorityInformationAccess(ASN1Sequence seq) {
        vAccessDes = new Vector();
        Enumeration e = seq.getObjects();
        while (e.hasMoreElements()) {
            // Each inner element is cast to DERSequence, so an element of another type fails the
            // cast before the size check. Only a sequence of exactly two elements reaches
            // AccessDescription.
            DERSequence vec = (DERSequence) e.nextElement();
            if (vec.size() != 2)
                throw new IllegalArgumentException("wrong number of elements in inner sequence");

            AccessDescription accessDes = new AccessDescription(vec);
            vAccessDes.add(accessDes);
        }
    }

    /**
     * Sets the values returned by getAccessMethod and getAccessLocation, and makes them the one
     * description of the list.
     */
    public AuthorityInformationAccess(
        DERObjectIdentifier oid, GeneralName location) {
        accessMethod = oid;
        accessLocation = location;
        AccessDescription accessDes = new AccessDescription();
        accessDes.setAccessMethod(oid);
        accessDes.setAccessLocation(location);
        vAccessDes = new Vector();
        vAccessDes.add(accessDes);
    }

    public AuthorityInformationAccess(Vector vAccessDes) {
        // The caller's Vector is stored as is, so later changes to it show up in the encoding. It
        // must hold only AccessDescription objects for the cast in toASN1Object to succeed.
        this.vAccessDes = vAccessDes;
    }

    public static AuthorityInformationAccess getInstance(
        Object obj) {
        if (obj instanceof AuthorityInformationAccess) {
            return (AuthorityInformationAccess) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new AuthorityInformationAccess((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    public DERObjectIdentifier getAccessMethod() {
        return accessMethod;
    }

    public GeneralName getAccessLocation() {
        return accessLocation;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector vec = new ASN1EncodableVector();

        for (int i = 0; i < vAccessDes.size(); i++) {
            AccessDescription accessDes = (AccessDescription) vAccessDes.get(i);
            vec.add(accessDes.toASN1Object());
        }

        return new DERSequence(vec);
    }

    public String toString() {
        // Shows only the method OID of the first description, or null when the list is empty.
        return "AuthorityInformationAccess: Oid(" + (vAccessDes.isEmpty() ? null
                : ((AccessDescription) vAccessDes.get(0)).getAccessMethod().getId()) + ")";
    }

}
