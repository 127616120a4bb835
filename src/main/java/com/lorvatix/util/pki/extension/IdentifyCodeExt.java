/*
 * Models a personal identity-code extension with three optional numbers: residence card, military
 * officer card and passport. It keeps two separate states. The three strings are set by the
 * three-argument constructor or the setters and are read only by encode(). The parsed IdentifyCode
 * is set only by the ASN1Set constructor and is read only by the getters. Values written through
 * the setters are therefore never returned by the getters, and an object built from an ASN1Set has
 * null strings, so encode() throws until a setter is called.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.DERUTF8String;
import com.lorvatix.util.pki.asn1.x509.IdentifyCode;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 
 * 扩展域“个人身份码”
 * 
 * 
 */
public class IdentifyCodeExt extends AbstractStandardExtension {
	private String residenterCardNumber = null;

	private String militaryOfficerCardNumber = null;

	private String passportNumber = null;

	private IdentifyCode jitIdentifyCode = null;

	public IdentifyCodeExt() {
		OID = X509Extensions.IdentifyCode.getId();
		critical = false;
	}

	/**
	 * 由已解码的ASN.1集合构造
	 * 
	 * @param obj
	 */
	public IdentifyCodeExt(ASN1Set obj) {
		// critical is left unassigned here, unlike in the other two constructors.
		OID = X509Extensions.IdentifyCode.getId();
		jitIdentifyCode = new IdentifyCode(obj);
	}

	public IdentifyCodeExt(String residenterCardNumber, String militaryOfficerCardNumber,
			String passportNumber) {
		OID = X509Extensions.IdentifyCode.getId();

		critical = false;

		this.residenterCardNumber = residenterCardNumber;
		this.militaryOfficerCardNumber = militaryOfficerCardNumber;
		this.passportNumber = passportNumber;
	}

	/**
	 * 功能说明:获取身份证号(仅对由ASN.1集合构造的对象有值)
	 * 
	 * @return String
	 */
	public String getResidenterCardNumber() {
		// A null here means no parsed value, even if setResidenterCardNumber was called.
		if (jitIdentifyCode == null)
			return null;
		else
			return jitIdentifyCode.getResidenterCardNumber().getString();
	}

	/**
	 * 功能说明:获取军官号(仅对由ASN.1集合构造的对象有值)
	 * 
	 * @return String
	 */
	public String getMilitaryOfficerCardNumber() {

		if (jitIdentifyCode == null)
			return null;
		else
			return jitIdentifyCode.getMilitaryOfficerCardNumber().getString();
	}

	/**
	 * 功能说明:获取护照号(仅对由ASN.1集合构造的对象有值)
	 * 
	 * @return String
	 */
	public String getPassportNumber() {
		if (jitIdentifyCode == null)
			return null;
		else
			return jitIdentifyCode.getPassportNumber().getString();
	}

	/**
	 * 功能说明:设置身份证号
	 * @param value
	 */
	public void setResidenterCardNumber(String value) {
		this.residenterCardNumber = value;
	}

	/**
	 * 功能说明:设置军官号
	 * @param value
	 */
	public void setMilitaryOfficerCardNumber(String value) {
		this.militaryOfficerCardNumber = value;
	}

	/**
	 * 功能说明:设置护照号
	 * @param value
	 */
	public void setPassportNumber(String value) {
		this.passportNumber = value;
	}

	/**
	 * 功能说明:获取该扩展域的编码字串
	 * @return byte[] 
	 * @throws PKIException  
	 */
	@Override
	public byte[] encode() throws PKIException {
		// This check fails only when all three are null; when at least one is set, the null ones
		// are still passed on to the string wrappers below.
		if ((residenterCardNumber == null) && (militaryOfficerCardNumber == null)
				&& (passportNumber == null)) {
			throw new PKIException("850503", "扩展域的数据项为空");
		}

		// The military officer number alone is wrapped as a UTF8String; the residence card and
		// passport numbers are wrapped as PrintableString.
		DEROctetString octetValue = new DEROctetString(
				(new IdentifyCode(
						new DERPrintableString(residenterCardNumber),
						new DERUTF8String(militaryOfficerCardNumber),
						new DERPrintableString(passportNumber)))
						.getDERObject());

		return octetValue.getOctets();
	}

	/**
	 * 功能说明:获取该扩展域是否为关键域
	 * @return boolean
	 */
	@Override
	public boolean getCritical() {
		return this.critical;
	}

	/**
	 * 功能说明:获取该扩展域的OID
	 * @return String
	 */
	@Override
	public String getOID() {
		return this.OID;
	}

	/**
	 * 功能说明:设置该扩展域是否为关键域
	 * @param critical
	 */
	@Override
	public void setCritical(boolean critical) {
		this.critical = critical;
	}
}
