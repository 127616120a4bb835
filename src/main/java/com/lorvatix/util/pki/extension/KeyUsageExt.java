/*
 * Builds or reads the X.509 key usage extension. A generating instance, made with the no-argument
 * constructor, collects usage names through addKeyUsage or setKeyUsage and turns them into bits
 * only when encode runs, returning the DER bytes of a KeyUsage bit string. A parsing instance
 * wraps a received bit string in KeyUsage, and getKeyUsageForBoolean and getKeyUsageByName read
 * from it. The name list is created only by the no-argument constructor and the KeyUsage object
 * only by the bit-string one, so each instance serves one direction.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.KeyUsage;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Vector;

/**
 * 证书密钥用法扩展域.
 *
 */
public class KeyUsageExt extends AbstractStandardExtension
{

	/**
	 * 数字签名.
	 */
	public static final String DIGITAL_SIGNATURE = "digitalSignature";

	/**
	 * 不可否认.
	 */
	public static final String NON_REPUDIATION = "nonRepudiation";

	/**
	 * 密钥加密.
	 */
	public static final String KEY_ENCIPHERMENT = "keyEncipherment";

	/**
	 * 数据加密.
	 */
	public static final String DATA_ENCIPHERMENT = "dataEncipherment";

	/**
	 * 密钥协商.
	 */
	public static final String KEY_AGREEMENT = "keyAgreement";
	/**
	 * 验证证书签名.
	 */
	public static final String KEY_CERT_SIGN = "keyCertSign";

	/**
	 * 验证证书吊销列表(CRL)签名.
	 */
	public static final String CRL_SIGN = "cRLSign";

	/**
	 * 在密钥协商时只可加密数据（此位若设置了，KeyAgreement要同时设置）.
	 */
	public static final String ENCIPHER_ONLY = "encipherOnly";

	/**
	 * 在密钥协商时只可解密数据（此位若设置了，KeyAgreement要同时设置）.
	 */

	public static final String DECIPHER_ONLY = "decipherOnly";

	/**
	 * Bit mask built by encode; it is zeroed only in the no-argument constructor, so bits set by
	 * one encode call stay set for later calls on the same instance.
	 */
	private int iKeyUsage = 0;

	/**
	 * Usage names in the order added; duplicates change nothing because encode only tests
	 * membership with contains, which compares with equals and is therefore case-sensitive.
	 */
	private Vector keyUsageVector = null;

	/**
	 * Decoded usage from the parsing constructor; it stays null on instances built for generating.
	 */
	private KeyUsage keyUsage = null;

	/**
	 * 构造函数，用于生成
	 */
	public KeyUsageExt()
	{
		super();
		iKeyUsage = 0;
		keyUsageVector = new Vector();
		super.critical = false;
		super.OID = X509Extensions.KeyUsage.getId();
	}

	/**
	 * Constructs an KeyUsageExt object with bit string.
	 *
	 * @param derBitString the bit string.
	 */
	public KeyUsageExt(DERBitString derBitString)
	{
		super();
		super.OID = X509Extensions.KeyUsage.getId();
		keyUsage = new KeyUsage(derBitString);
	}

	public void setCritical(boolean critical)
	{
		super.critical = critical;
	}

	public boolean getCritical()
	{
		return super.critical;
	}

	public String getOID()
	{
		return super.OID;
	}

	/**
	 * 设置证书密钥用法项.
	 *
	 * @param keyUsageItem 密钥用法项
	 */
	public void addKeyUsage(String keyUsageItem)
	{
		keyUsageVector.add(keyUsageItem);
	}

	/**
	 * 批量设置证书密钥用法项.
	 *
	 * @param keyUsageVector 密钥用法项
	 */
	public void setKeyUsage(Vector keyUsageVector)
	{
		for (int i = 0; i < keyUsageVector.size(); i++) {
			// Each element is cast to String, so a non-String element throws ClassCastException;
			// the elements are appended to the names already held, not put in their place.
			this.keyUsageVector.add((String)keyUsageVector.get(i));
		}
	}

	/**
	 * 获取证书密钥用法项.
	 *
	 * @return 证书密钥用法项
	 */
	public Vector getKeyUsage()
	{
		// Returns the field itself, so changes the caller makes to this list show up in the next
		// encode.
		return keyUsageVector;
	}

	public byte[] encode()
	{
		// Names map to bits in KeyUsage bit-string order, with the first usage in the highest bit
		// of the first byte; for example, digitalSignature plus keyCertSign gives 0x80 | 0x04 =
		// 0x84.
		if (keyUsageVector.contains(DIGITAL_SIGNATURE)) {
			iKeyUsage = iKeyUsage | (1 << 7);
		}
		if (keyUsageVector.contains(NON_REPUDIATION)) {
			iKeyUsage = iKeyUsage | (1 << 6);
		}
		if (keyUsageVector.contains(KEY_ENCIPHERMENT)) {
			iKeyUsage = iKeyUsage | (1 << 5);
		}
		if (keyUsageVector.contains(DATA_ENCIPHERMENT)) {
			iKeyUsage = iKeyUsage | (1 << 4);
		}
		if (keyUsageVector.contains(KEY_AGREEMENT)) {
			iKeyUsage = iKeyUsage | (1 << 3);
		}
		if (keyUsageVector.contains(KEY_CERT_SIGN)) {
			iKeyUsage = iKeyUsage | (1 << 2);
		}
		if (keyUsageVector.contains(CRL_SIGN)) {
			iKeyUsage = iKeyUsage | (1 << 1);
		}
		if (keyUsageVector.contains(ENCIPHER_ONLY)) {
			iKeyUsage = iKeyUsage | (1 << 0);
		}
		if (keyUsageVector.contains(DECIPHER_ONLY)) {
			// decipherOnly is the ninth usage, so it falls into the top bit of the second byte,
			// which KeyUsage takes as 1 << 15.
			iKeyUsage = iKeyUsage | (1 << 15);
		}
		//---------------换成ASN格式----------------------------------------
		KeyUsage keyUsage = new KeyUsage(iKeyUsage);
		// Wrapping the KeyUsage DER in DEROctetString and taking getOctets yields the DER bytes of
		// the bit string as the extension value.
		DEROctetString octetValue = new DEROctetString(keyUsage.getDERObject());

		return octetValue.getOctets();
	}

	/**
	 * 获取密钥用法.
	 *
	 * @return 密钥用法
	 */
	public boolean[] getKeyUsageForBoolean()
	{
		// Null on generating instances, since only the bit-string constructor sets keyUsage.
		return (null == keyUsage) ? null : keyUsage.getKeyUsage();
	}

	/**
	 * 依照密钥用法名称获取值.
	 * <p>
	 * 常用密钥用法名称为：<br>
	 * 数字签名：KeyUsageExt.DIGITAL_SIGNATURE <br>
	 * 不可否认：KeyUsageExt.NON_REPUDIATION <br>
	 * 密钥加密：KeyUsageExt.KEY_ENCIPHERMENT <br>
	 * 数据加密：KeyUsageExt.DATA_ENCIPHERMENT <br>
	 * 密钥协商：KeyUsageExt.KEY_AGREEMENT <br>
	 * 证书签名：KeyUsageExt.KEY_CERT_SIGN <br>
	 * 证书吊销列表签名：KeyUsageExt.CRL_SIGN <br>
	 * 密钥协商中的仅加密数据：KeyUsageExt.ENCIPHER_ONLY <br>
	 * 密钥协商中的仅解密数据：KeyUsageExt.DECIPHER_ONLY
	 *
	 * @param name 密钥用法名称
	 * @return 密钥用法对应值，true: 允许使用，false: 不允许使用
	 */
	public boolean getKeyUsageByName(String name)
	{
		// name must not be null because it is trimmed first; matching ignores case, so "
		// KeyCertSign " finds index 5.
		name = name.trim();
		boolean result = false;
		boolean[] array = getKeyUsageForBoolean();
		// With no decoded usage every name answers false; a name that matches none of the
		// constants also leaves result false.
		if (null == array) {
			result = false;
		} else if (DIGITAL_SIGNATURE.equalsIgnoreCase(name)) {
			// Indexes 0 to 8 follow the same usage order as the bits set in encode.
			result = array[0];
		} else if (NON_REPUDIATION.equalsIgnoreCase(name)) {
			result = array[1];
		} else if (KEY_ENCIPHERMENT.equalsIgnoreCase(name)) {
			result = array[2];
		} else if (DATA_ENCIPHERMENT.equalsIgnoreCase(name)) {
			result = array[3];
		} else if (KEY_AGREEMENT.equalsIgnoreCase(name)) {
			result = array[4];
		} else if (KEY_CERT_SIGN.equalsIgnoreCase(name)) {
			result = array[5];
		} else if (CRL_SIGN.equalsIgnoreCase(name)) {
			result = array[6];
		} else if (ENCIPHER_ONLY.equalsIgnoreCase(name)) {
			result = array[7];
		} else if (DECIPHER_ONLY.equalsIgnoreCase(name)) {
			result = array[8];
		}
		return result;
	}

}
