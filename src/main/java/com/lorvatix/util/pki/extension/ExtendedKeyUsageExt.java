package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.ExtendedKeyUsage;
import com.lorvatix.util.pki.asn1.x509.KeyPurposeId;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Vector;

/**
 * 
 * 扩展域“扩展密钥用途”
 * 
 * 
 */
public class ExtendedKeyUsageExt extends AbstractStandardExtension {
	/**
	 * 用于指示属性域为“任意密钥用途”
	 */
	public static final String ANY_EXTENED_KEYUSAGE = KeyPurposeId.anyExtendedKeyUsage.getId();
	/**
	 * 用于指示属性域为“客户身份认证”
	 */
	public static final String CLIENT_AUTH = KeyPurposeId.id_kp_clientAuth.getId();
	/**
	 * 用于指示属性域为“代码签名”
	 */
	public static final String CODE_SIGNING = KeyPurposeId.id_kp_codeSigning.getId();
	/**
	 * 用于指示属性域为“电子邮件保护”
	 */
	public static final String EMAIL_PROTECTION = KeyPurposeId.id_kp_emailProtection.getId();
	/**
	 * 用于指示属性域为“加密文件系统”
	 */
	public static final String ENCRYPTED_FILE_SYSTEM = KeyPurposeId.id_kp_encryptedFileSystem.getId();
	/**
	 * 用于指示属性域为“IP安全端系统”
	 */
	public static final String IPSEC_END_SYSTEM = KeyPurposeId.id_kp_ipsecEndSystem.getId();
	/**
	 * 用于指示属性域为“IP安全隧道”
	 */
	public static final String IPSEC_TUNNEL = KeyPurposeId.id_kp_ipsecTunnel.getId();
	/**
	 * 用于指示属性域为“IP安全用户”
	 */
	public static final String IPSEC_USER = KeyPurposeId.id_kp_ipsecUser.getId();
	/**
	 * 用于指示属性域为“OCSP签名”
	 */
	public static final String OCSP_SIGNING = KeyPurposeId.id_kp_OCSPSigning.getId();
	/**
	 * 用于指示属性域为“服务器身份认证”
	 */
	public static final String SERVER_AUTH = KeyPurposeId.id_kp_serverAuth.getId();
	/**
	 * 用于指示属性域为“智能卡登陆”
	 */
	public static final String SMART_CARD_LOGON = KeyPurposeId.id_kp_smartcardlogon.getId();
	/**
	 * 用于指示属性域为“时间戳服务器”
	 */
	public static final String TIME_STAMPING = KeyPurposeId.id_kp_timeStamping.getId();

	/**
	 * Holds the purposes as dotted OID strings in insertion order. encode writes them in that same
	 * order and keeps any duplicates.
	 */
	private Vector extKeyUsageVector = null;

	public ExtendedKeyUsageExt() {
		critical = false;
		OID = X509Extensions.ExtendedKeyUsage.getId();
		extKeyUsageVector = new Vector();
	}

	/**
	 * Every element must be an object identifier, otherwise the cast throws ClassCastException.
	 * critical is not assigned here, so it keeps the value set by the parent class.
	 */
	public ExtendedKeyUsageExt(ASN1Sequence asn1Sequence) {
		OID = X509Extensions.ExtendedKeyUsage.getId();
		extKeyUsageVector = new Vector();
		for (int i = 0; i < asn1Sequence.size(); i++) {
			extKeyUsageVector.add(((DERObjectIdentifier) asn1Sequence.getObjectAt(i)).getId());
		}
	}

	public int getExtendedKeyUsageCount() {
		return extKeyUsageVector.size();
	}

	public String getExtendedKeyUsage(int index) {
		return (String) extKeyUsageVector.get(index);
	}

	@Override
	public String getOID() {
		return this.OID;
	}

	@Override
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	@Override
	public boolean getCritical() {
		return this.critical;
	}

	/**
	 * adds a single extended key usage to the list.
	 * 
	 * @param extKeyUsage
	 *            will be A valid OID in the form of a string delimited by dots
	 */
	public void addExtendedKeyUsage(String extKeyUsage) {
		// The string is stored without any check; it is parsed only when encode builds its
		// identifier.
		extKeyUsageVector.add(extKeyUsage);
	}

	/**
	 * appends a list of extended key usages to the list.
	 * 
	 * @param extKeyUsageVector
	 *            each element is A valid OID in the form of a string delimited
	 *            by dots
	 */
	public void setExtendedKeyUsage(Vector extKeyUsageVector) {
		// This appends to the current list and does not replace it. A null argument throws
		// NullPointerException, and a non-String element throws ClassCastException.
		for (int i = 0; i < extKeyUsageVector.size(); i++)
			this.extKeyUsageVector.add((String) extKeyUsageVector.get(i));
	}

	/**
	 * get the extended key usages.
	 * 
	 * @return a vector of extended key usage OID strings.
	 */
	public Vector getExtendedKeyUsage() {
		// Returns the internal list itself, so changes made through it are seen by encode.
		return extKeyUsageVector;
	}

	@Override
	public byte[] encode() {
		// Each stored string becomes one entry of the key-purpose sequence. The returned bytes are
		// that sequence's DER as held inside the octet string, not the octet string wrapper.
		int size = extKeyUsageVector.size();
		Vector tempVector = new Vector();
		String strOID = null;

		for (int i = 0; i < size; i++) {
			strOID = (String) extKeyUsageVector.get(i);
			DERObjectIdentifier kpID = new DERObjectIdentifier(strOID);
			tempVector.add(kpID);
		}

		ExtendedKeyUsage extendeKeyUsage = new ExtendedKeyUsage(tempVector);

		DEROctetString octetValue = new DEROctetString(extendeKeyUsage.getDERObject());
		return octetValue.getOctets();
	}
}
