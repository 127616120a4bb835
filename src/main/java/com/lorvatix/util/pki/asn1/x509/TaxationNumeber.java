package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERPrintableString;

/**
 * A PrintableString holding the taxation number.
 */
public class TaxationNumeber extends DERPrintableString {
    public TaxationNumeber(String string) {
        super(string);
    }
}
