/*
 * Wraps a PrintableString value and adds only a getter that returns its text through getString,
 * with no extra content checks.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERPrintableString;

public class OrganizationCode extends DERPrintableString {
    public OrganizationCode(byte[] string) {
        super(string);
    }

    public OrganizationCode(String string) {
        super(string);

    }

    public String getOrganizationCode() {
        return this.getString();
    }
}
