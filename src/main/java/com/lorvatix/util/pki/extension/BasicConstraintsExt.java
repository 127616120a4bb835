/*
 * Keeps a basic constraints sequence read from a certificate and writes it back as DER; the OID is
 * fixed in the constructor.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 基本限制扩展域，保存证书中解析出的值。
 */
public class BasicConstraintsExt extends AbstractStandardExtension {
	private ASN1Sequence value;

	public BasicConstraintsExt(ASN1Sequence value) {
		OID = X509Extensions.BasicConstraints.getId();
		// encode writes this exact sequence, so its content is whatever the caller passed in.
		this.value = value;
	}

	public String getOID() {
		return OID;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public boolean getCritical() {
		return critical;
	}

	public byte[] encode() throws PKIException {
		return Parser.writeDERObj2Bytes(value);
	}
}
