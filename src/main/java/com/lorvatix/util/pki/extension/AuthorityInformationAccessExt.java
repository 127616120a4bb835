/*
 * Wraps an authority information access sequence read from a certificate and writes it back as
 * DER; critical stays false unless setCritical changes it.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.AuthorityInformationAccess;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 机构信息访问扩展域，保存证书中解析出的访问描述。
 */
public class AuthorityInformationAccessExt extends AbstractStandardExtension {
	private AuthorityInformationAccess value;

	public AuthorityInformationAccessExt(ASN1Sequence seq) {
		OID = X509Extensions.AuthorityInfoAccess.getId();
		// The sequence is wrapped in AuthorityInformationAccess, and encode writes that wrapper to
		// DER bytes.
		value = new AuthorityInformationAccess(seq);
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
