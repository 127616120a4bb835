/*
 * Builds the Netscape certificate type extension from usage names. Names are gathered through
 * addCertType or setCertType and are turned into a bit mask only when encode runs; encode wraps
 * the mask in NetscapeCertType and returns the DER bytes of that bit string.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.NetscapeCertType;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Vector;

/**
 * Netscape 证书类型扩展域.
 * <p>
 * Netscape 证书类型扩展域是保存客户端，服务器或CA所使用的用途。
 * 在该组件中，各种用途都是用字符串表示。
 * </p>
 *
 */

public class NetscapeCertTypeExt extends AbstractStandardExtension
{

	/**
	 * 用于对ssl客户端进行认证.
	 */
	public static final String SSL_CLIENT = "sslClient";

	/**
	 * 用于对ssl服务器端进行认证.
	 */
	public static final String SSL_SERVER = "sslServer";

	/**
	 * 发送E-mail.
	 */
	public static final String SMIME = "smime";

	/**
	 * 对软件包进行数据签名.
	 */
	public static final String OBJECT_SIGNING = "objectSigning";

	/**
	 * 根证书服务器.
	 */
	public static final String SSL_CA = "sslCA";

	/**
	 * 签发E-mail证书.
	 */
	public static final String SMIME_CA = "smimeCA";

	/**
	 * 签发对象证书.
	 */
	public static final String OBJECT_SIGNING_CA = "objectSigningCA";

	/**
	 * Names in insertion order; encode only tests membership, so duplicates and unknown names have
	 * no effect, and matching is case-sensitive.
	 */
	private Vector certTypeVector = null;
	/**
	 * Mask built by encode and zeroed only in the constructor, so bits from an earlier encode call
	 * stay set.
	 */
	private int certType = 0;

	/**
	 * 构造函数.
	 */
	public NetscapeCertTypeExt()
	{
		super();
		super.OID = X509Extensions.NetscapeCertType.getId();
		super.critical = false;
		certType = 0;
		certTypeVector = new Vector();
	}

	public String getOID()
	{
		return super.OID;
	}

	public void setCritical(boolean critical)
	{
		super.critical = critical;
	}

	public boolean getCritical()
	{
		return super.critical;
	}

	/**
	 * 设置证书用途项.
	 *
	 * @param certType 证书用途项
	 */
	public void addCertType(String certType)
	{
		certTypeVector.add(certType);
	}

	/**
	 * 批量设置证书用途项.
	 *
	 * @param certTypes 证书用途项列表
	 */
	public void setCertType(Vector certTypes)
	{
		for (int i = 0; i < certTypes.size(); i++) {
			// Elements are appended to the names already held; a non-String element throws
			// ClassCastException.
			this.certTypeVector.add((String)certTypes.get(i));
		}
	}

	public byte[] encode() throws PKIException
	{
		//---------------生成证书类型--------------------------
		if (certTypeVector.contains(SSL_CLIENT)) {
			// The first usage takes the top bit of the byte: sslClient plus sslServer gives 0x80 |
			// 0x40 = 0xC0. No name here sets bit 3.
			certType = certType | (1 << 7);
		}
		if (certTypeVector.contains(SSL_SERVER)) {
			certType = certType | (1 << 6);
		}
		if (certTypeVector.contains(SMIME)) {
			certType = certType | (1 << 5);
		}
		if (certTypeVector.contains(OBJECT_SIGNING)) {
			certType = certType | (1 << 4);
		}
		if (certTypeVector.contains(SSL_CA)) {
			certType = certType | (1 << 2);
		}
		if (certTypeVector.contains(SMIME_CA)) {
			certType = certType | (1 << 1);
		}
		if (certTypeVector.contains(OBJECT_SIGNING_CA)) {
			certType = certType | (1 << 0);
		}
		//---------------换成ASN格式----------------------------------------
		NetscapeCertType nsCertType = new NetscapeCertType(certType);
		DEROctetString octetValue = new DEROctetString(nsCertType.getDERObject());

		return octetValue.getOctets();
	}
}
