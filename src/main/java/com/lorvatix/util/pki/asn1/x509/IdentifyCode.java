/*
 * Holds up to three alternative identity numbers as a set of tagged strings: tags 0 and 2 carry
 * PrintableStrings and tag 1 carries a UTF8String. Both constructors fill the typed fields and the
 * set. getDERObject returns the stored set itself rather than rebuilding it from the fields. Kinds
 * absent from the set stay null, and the getters return them unchanged.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.DERTaggedObject;
import com.lorvatix.util.pki.asn1.DERUTF8String;

public class IdentifyCode implements DEREncodable {

    private ASN1Set set = null;

    private DERPrintableString residenterCardNumber = null;
    private DERUTF8String militaryOfficerCardNumber = null;
    private DERPrintableString passportNumber = null;

    public IdentifyCode(ASN1Set set) {
        // The parsed set is kept as given and later returned unchanged by getDERObject. All
        // elements must be tagged. Tags other than 0, 1 and 2 are skipped, and a repeated tag
        // leaves the last value.
        this.set = set;
        for (int i = 0; i < set.size(); i++) {
            ASN1TaggedObject tagObj = (ASN1TaggedObject) set.getObjectAt(i);
            switch (tagObj.getTagNo()) {
                case 0:
                    this.residenterCardNumber = DERPrintableString.getInstance(tagObj);
                    break;
                case 1:
                    this.militaryOfficerCardNumber = DERUTF8String.getInstance(tagObj);
                    break;
                case 2:
                    this.passportNumber = DERPrintableString.getInstance(tagObj);
            }
        }
    }

    public IdentifyCode(DERPrintableString residenterCardNumber, DERUTF8String militaryOfficerCardNumber, DERPrintableString passportNumber) {
        this.residenterCardNumber = residenterCardNumber;
        this.militaryOfficerCardNumber = militaryOfficerCardNumber;
        this.passportNumber = passportNumber;

        // A value is left out when it or its string is null, so null arguments yield a smaller
        // set; for example, giving only passportNumber produces a set holding just the tag 2
        // element.
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (residenterCardNumber != null && residenterCardNumber.getString() != null) {
            v.add(new DERTaggedObject(0, this.residenterCardNumber));
        }
        if (militaryOfficerCardNumber != null && militaryOfficerCardNumber.getString() != null) {
            v.add(new DERTaggedObject(1, this.militaryOfficerCardNumber));
        }
        if (passportNumber != null && passportNumber.getString() != null) {
            v.add(new DERTaggedObject(2, this.passportNumber));
        }
        this.set = new DERSet(v);
    }

    public static IdentifyCode getInstance(Object obj) {
        // Null passes through as null instead of throwing.
        if (obj == null || obj instanceof IdentifyCode) {
            return (IdentifyCode) obj;
        }

        if (obj instanceof ASN1Set) {
            return new IdentifyCode((ASN1Set) obj);
        }

        throw new IllegalArgumentException("Invalid CFCAIdentifyCode: " + obj.getClass().getName());
    }

    public DERPrintableString getResidenterCardNumber() {
        if (residenterCardNumber != null) {
            return residenterCardNumber;
        }
        return null;
    }

    public DERUTF8String getMilitaryOfficerCardNumber() {
        if (militaryOfficerCardNumber != null) {
            return militaryOfficerCardNumber;
        }
        return null;
    }

    public DERPrintableString getPassportNumber() {
        if (passportNumber != null) {
            return passportNumber;
        }
        return null;
    }

    public DERObject getDERObject() {
        return this.set;
    }
}
