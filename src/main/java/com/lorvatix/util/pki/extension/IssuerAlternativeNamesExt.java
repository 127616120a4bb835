/*
 * Issuer alternative name extension that reuses GeneralNamesExt and changes only the OID, assigned
 * after super() so it replaces any OID the superclass sets.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

public class IssuerAlternativeNamesExt extends GeneralNamesExt {
	
	public IssuerAlternativeNamesExt(){
		OID = X509Extensions.IssuerAlternativeName.getId();
	}
	
	public IssuerAlternativeNamesExt(ASN1Sequence asn1Sequence) {
		super(asn1Sequence);
		OID = X509Extensions.IssuerAlternativeName.getId();
	}
}
