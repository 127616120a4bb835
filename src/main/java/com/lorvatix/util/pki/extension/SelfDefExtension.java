/*
 * Holds a custom certificate extension whose value is kept as text and turned into encoded bytes
 * according to a chosen encoding label. The same six labels ("Boolean", "IA5 String", "Integer",
 * "Printable String", "User Defined", "UTF-8 String") drive both directions. The two-argument
 * constructor reads a parsed ASN.1 object into text, and encode rebuilds the ASN.1 object from
 * that text. Callers set the encoding, OID and value through the setters before calling encode,
 * which fails if no encoding was set.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DERBoolean;
import com.lorvatix.util.pki.asn1.DERIA5String;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.DERUTF8String;
import com.lorvatix.util.pki.encoders.Base64;

import java.math.BigInteger;

public class SelfDefExtension extends AbstractSelfDefExtension {
	private String encoding = null; // 编码类型
	private String extensionValue = null; // 扩展域值

	public SelfDefExtension() {
		critical = false;
	}

	/**
	 * The type label is compared case-sensitively, and a null or unknown label leaves the value
	 * null. obj must be of the class that matches the label, or the cast throws
	 * ClassCastException. Only the text is kept, so encode needs a matching setEncoding call to
	 * rebuild the bytes.
	 */
	public SelfDefExtension(DERObject obj, String type) {
		if (type == null)
			extensionValue = null;
		else if (type.equals("Boolean")) {
			if (((DERBoolean) obj).isTrue())
				extensionValue = "true";
			else
				extensionValue = "false";
		} else if (type.equals("IA5 String"))
			extensionValue = ((DERIA5String) obj).getString();
		else if (type.equals("Integer"))
			extensionValue = String.valueOf(((DERInteger) obj).getValue()
					.longValue());
		else if (type.equals("Printable String"))
			extensionValue = ((DERPrintableString) obj).getString();
		else if (type.equals("User Defined")) {
			// Raw octets are stored as Base64 text so that the "User Defined" branch of encode can
			// decode them back unchanged.
			extensionValue = new String(Base64.encode((((DEROctetString) obj)
					.getOctets())));
		} else if (type.equals("UTF-8 String")) {
			extensionValue = ((DERUTF8String) obj).getString();
		} else
			extensionValue = null;
	}

	/**
	 * 设置扩展域的编码类型
	 * 
	 * @param encoding
	 *            - 编码类型
	 * @throws PKIException
	 */
	public void setEncoding(String encoding) throws PKIException {
		// Only emptiness is checked here; a label that matches none of the six is rejected later
		// by encode.
		if (encoding == null || encoding.equals(""))
			throw new PKIException("8505850524", "构造自定义扩展域失败,编码类型不能为空");
		this.encoding = encoding;
	}

	/**
	 * 获取编码类型
	 * 
	 * @return 编码类型
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * 设置扩展域的OID
	 * 
	 * @param oid
	 *            - 扩展域OID
	 * @throws PKIException
	 */
	public void setOID(String oid) throws PKIException {
		if (oid == null || oid.equals(""))
			throw new PKIException("8505850513",
					"构造自定义扩展域失败，扩展域OID不能为空");
		OID = oid;
	}

	/**
	 * 获取扩展域的OID
	 * 
	 * @return 扩展域OID
	 */
	public String getOID() {
		return OID;
	}

	/**
	 * 设置扩展域是否紧急
	 * 
	 * @param critical
	 *            - <code>true</code>为紧急，<code>false</code>为不紧急
	 */
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	/**
	 * 获取扩展域的紧急标志
	 * 
	 * @return <code>true</code>为紧急，<code>false</code>为不紧急
	 */
	public boolean getCritical() {
		return critical;
	}

	/**
	 * 设置扩展域值
	 * 
	 * @param value
	 *            - 扩展域值
	 * @throws PKIException
	 */
	public void setExtensionValue(String value) throws PKIException {
		if (value == null || value.equals(""))
			throw new PKIException("8505850525", "构造自定义扩展域失败,扩展域值不能为空");
		else
			extensionValue = value;
	}

	/**
	 * 获取扩展域值
	 * 
	 * @return 扩展域值
	 */
	public String getExtensionValue() {
		return extensionValue;
	}

	/**
	 * 按编码类型编码扩展域值
	 * 
	 * @return 编码后的字节数组
	 * @throws PKIException
	 */
	public byte[] encode() throws PKIException {
		byte[] value = null;
		if (encoding == null)
			throw new PKIException("850500", "自定义扩展域编码类型为空");
		// Boolean.valueOf yields true only for "true" in any letter case, so "TRUE" encodes as
		// true while "yes" or a null value encodes as false.
		if (encoding.equals("Boolean")) {
			DERBoolean derBoolean = new DERBoolean(Boolean.valueOf(
					extensionValue).booleanValue());
			DEROctetString octetValue = new DEROctetString(derBoolean
					.getDERObject());
			value = octetValue.getOctets();
		} else if (encoding.equals("IA5 String")) {
			DERIA5String ia5String = new DERIA5String(extensionValue);
			DEROctetString octetValue = new DEROctetString(ia5String
					.getDERObject());
			value = octetValue.getOctets();
		} else if (encoding.equals("Integer")) {
			// new BigInteger throws NumberFormatException, not PKIException, when the value is
			// null or is not a decimal number such as "255".
			DERInteger derInteger = new DERInteger(new BigInteger(
					extensionValue));
			DEROctetString octetValue = new DEROctetString(derInteger
					.getDERObject());
			value = octetValue.getOctets();
		} else if (encoding.equals("Printable String")) {
			DERPrintableString derPrintString = new DERPrintableString(
					extensionValue);
			DEROctetString octetValue = new DEROctetString(derPrintString
					.getDERObject());
			value = octetValue.getOctets();
		} else if (encoding.equals("User Defined")) {
			// The value must be Base64 text, and its decoded bytes are wrapped as they are, with
			// no further ASN.1 type around them.
			DEROctetString octetValue = new DEROctetString(Base64
					.decode(extensionValue));
			value = octetValue.getOctets();
		} else if (encoding.equals("UTF-8 String")) {
			DERUTF8String derUTF8String = new DERUTF8String(extensionValue);		
			DEROctetString octetValue = new DEROctetString(derUTF8String.getDERObject());
			value = octetValue.getOctets();
		} else
			throw new PKIException("850501", "自定义扩展域编码类型不支持");
		// A label outside the six branches reaches the final else and throws error 850501 before
		// this line.
		return value;
	}

}
