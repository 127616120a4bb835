/*
 * Wraps a PrintableString and adds only a getter that returns its text through getString; content
 * checks are left to the parent.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERPrintableString;

public class InsuranceNumber extends DERPrintableString {

    public InsuranceNumber(byte[] string) {
        super(string);
    }

    public InsuranceNumber(String string) {
        super(string);

    }

    public String getInsuranceNumber() {
        return this.getString();
    }
}
