/*
 * Carries the CRL number for a CRL extension; SetCRLNumber must be called before encode, and
 * critical stays false unless it is set.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.x509.CRLNumber;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.math.BigInteger;

/**
 * CRL编号扩展域
 */
public class CRLNumberExt extends AbstractStandardExtension {
	private BigInteger crlNumber = null;

	public CRLNumberExt() {
		OID = X509Extensions.CRLNumber.getId();
		critical = false;
	}

	public void SetCRLNumber(BigInteger crlNumber) {
		this.crlNumber = crlNumber;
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
		// Without a number, encode throws PKIException code 850503 and writes nothing.
		if (crlNumber == null) {
			throw new PKIException("850503", "扩展域的数据项为空");
		}
		// The BigInteger is wrapped in CRLNumber and DER-encoded as an INTEGER.
		return Parser.writeDERObj2Bytes(new CRLNumber(crlNumber));
	}
}
