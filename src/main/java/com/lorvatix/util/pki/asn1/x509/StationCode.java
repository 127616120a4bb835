package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERPrintableString;

/**
 * A PrintableString holding the station code.
 */
public class StationCode extends DERPrintableString {
    public StationCode(String string) {
        super(string);
    }
}
