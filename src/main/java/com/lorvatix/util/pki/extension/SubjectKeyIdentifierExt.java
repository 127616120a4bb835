/*
 * Represents the subject key identifier extension in two modes. Built from an existing
 * DEROctetString, it only carries the identifier bytes. Built from a public key, it computes the
 * identifier when encode runs, by converting the key to SubjectPublicKeyInfo through
 * Parser.key2SPKI and deriving the identifier from that.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.SubjectKeyIdentifier;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.cipher.JKey;

/**
 * 使用者公钥标识符扩展域
 * 
 */
public class SubjectKeyIdentifierExt extends AbstractStandardExtension {

	private JKey subjectPublicKey = null;

	private SubjectKeyIdentifier ski = null;

	public SubjectKeyIdentifierExt(DEROctetString obj) {
		OID = X509Extensions.SubjectKeyIdentifier.getId();
		ski = new SubjectKeyIdentifier(obj.getOctets());
	}

	public SubjectKeyIdentifierExt(JKey subjectPublicKey) {
		this.subjectPublicKey = subjectPublicKey;
		OID = X509Extensions.SubjectKeyIdentifier.getId();
		critical = false;
	}

	/**
	 * Returns null for an instance built from a public key, because only the DEROctetString
	 * constructor sets ski.
	 */
	public byte[] getSubKeyIdentifier() {
		return (ski != null ? ski.getKeyIdentifier() : null);
	}

	/**
	 * 取得对象的OID
	 * 
	 * @return 对象的OID字符串
	 */
	public String getOID() {
		return OID;
	}

	/**
	 * 设置对象的紧急标志
	 * 
	 * @param critical
	 *            - <code>true</code>表示紧急，<code>false</code>表示不紧急
	 */
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	/**
	 * 取得对象的紧急标志
	 * 
	 * @return <code>true</code> 表示紧急，<code>false</code>表示不紧急
	 */
	public boolean getCritical() {
		return critical;
	}

	public JKey getSubjectPublicKey() {
		return subjectPublicKey;
	}

	/**
	 * 获得扩展域编码后的字节数组
	 * 
	 * @return 编码后的字节数组
	 * @throws PKIException
	 */
	public byte[] encode() throws PKIException {
		// encode always works from subjectPublicKey and ignores ski, so parsed identifier bytes
		// are not what it writes.
		SubjectPublicKeyInfo spki;
		try {
			spki = Parser.key2SPKI(subjectPublicKey);
		} catch (PKIException ex) {
			throw ex;
		}
		SubjectKeyIdentifier subjectKeyID = new SubjectKeyIdentifier(spki);
		DEROctetString octetValue = new DEROctetString(subjectKeyID
				.getDERObject());
		return octetValue.getOctets();
	}
}
