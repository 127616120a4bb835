/*
 * Produces the authority key identifier value in one of two modes: it wraps a parsed sequence, or
 * it derives the value from an issuer public key when encode runs. The issuer name and serial
 * number setters matter only in key mode, and only when both are set.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.AuthorityKeyIdentifier;
import com.lorvatix.util.pki.asn1.x509.GeneralName;
import com.lorvatix.util.pki.asn1.x509.GeneralNames;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.cipher.JKey;

import java.math.BigInteger;

/**
 * 机构密钥标识符扩展域：解析得到，或由颁发者公钥（及可选的颁发者名称与证书序列号）产生。
 */
public class AuthorityKeyIdentifierExt extends AbstractStandardExtension {
	/**
	 * Set only by the sequence constructor; in key mode it stays null.
	 */
	private AuthorityKeyIdentifier aki = null;
	private JKey issuerPublicKey = null;
	private String authorityCertIssuer = null;
	private BigInteger authorityCertSerialNumber = null;

	public AuthorityKeyIdentifierExt(ASN1Sequence seq) {
		OID = X509Extensions.AuthorityKeyIdentifier.getId();
		aki = AuthorityKeyIdentifier.getInstance(seq);
	}

	public AuthorityKeyIdentifierExt(JKey issuerPublicKey) {
		OID = X509Extensions.AuthorityKeyIdentifier.getId();
		critical = false;
		this.issuerPublicKey = issuerPublicKey;
	}

	public void setAuthorityCertIssuer(String authorityCertIssuer) {
		this.authorityCertIssuer = authorityCertIssuer;
	}

	public void setAuthorityCertSerialNumber(BigInteger authorityCertSerialNumber) {
		this.authorityCertSerialNumber = authorityCertSerialNumber;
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
		AuthorityKeyIdentifier value = aki;
		// The key wins: when a key is present, the stored aki is ignored and a new identifier is
		// built from the key's SubjectPublicKeyInfo.
		if (issuerPublicKey != null) {
			SubjectPublicKeyInfo spki = Parser.key2SPKI(issuerPublicKey);
			// Issuer and serial are used only as a pair; with just one of them set, the identifier
			// holds the key part alone.
			if (authorityCertIssuer != null && authorityCertSerialNumber != null) {
				// The issuer string is parsed as an X.500 name and becomes the only entry of a
				// GeneralNames.
				GeneralNames issuer = new GeneralNames(new GeneralName(new X509Name(authorityCertIssuer)));
				value = new AuthorityKeyIdentifier(spki, issuer, authorityCertSerialNumber);
			} else {
				value = new AuthorityKeyIdentifier(spki);
			}
		}
		return Parser.writeDERObj2Bytes(value);
	}
}
