/*
 * Keeps a CRL distribution points sequence read from a certificate and writes it back as DER; the
 * OID is fixed in the constructor.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * CRL分布点扩展域，保存证书中解析出的值。
 */
public class CRLDistributionPointsExt extends AbstractStandardExtension {
	private ASN1Sequence value;

	public CRLDistributionPointsExt(ASN1Sequence value) {
		OID = X509Extensions.CRLDistributionPoints.getId();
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
