/*
 * Subject alternative name built from a parsed GeneralNames sequence; this class only adds the
 * OID.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 主题备用名扩展域
 */
public class SubjectAltNameExt extends GeneralNamesExt {
	public SubjectAltNameExt(ASN1Sequence asn1Sequence) {
		super(asn1Sequence);
		OID = X509Extensions.SubjectAlternativeName.getId();
	}
}
