/*
 * Wraps a PrintableString value and adds only a getter that returns its text through getString.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERPrintableString;

public class CasteCode extends DERPrintableString {

    public CasteCode(byte[] string) {
        super(string);
    }

    public CasteCode(String string) {
        super(string);

    }

    public String getCasteCode() {
        return this.getString();
    }
}
