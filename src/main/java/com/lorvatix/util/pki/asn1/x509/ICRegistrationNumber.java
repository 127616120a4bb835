/*
 * Wraps a PrintableString value and adds only a getter that returns its text through getString,
 * with no extra content checks.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERPrintableString;

public class ICRegistrationNumber extends DERPrintableString {

    public ICRegistrationNumber(byte[] string) {
        super(string);
    }

    public ICRegistrationNumber(String string) {
        super(string);
    }

    public String getICRegistrationNumber() {
        return this.getString();
    }
}
