/*
 * Provides the OCSP no-check extension, which carries no data: encode returns the DER encoding of
 * NULL, and the other methods only expose the OID and the critical flag.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * OCSPNoCheck扩展域类.
 *
 */
public class OCSPNoCheckExtension extends AbstractStandardExtension
{
	/**
	 * 构造函数.
	 */
	public OCSPNoCheckExtension()
	{
		super();
		super.OID = X509Extensions.OCSPNoCheck.getId();
		super.critical = false;
		extensionValue = new byte[0];
	}

	private byte[] extensionValue = null;

	public byte[] encode() throws PKIException
	{
		// The value is a fixed DER NULL that depends on no field of the instance.
		return new DEROctetString(DERNull.INSTANCE.getDERObject()).getOctets();
	}

	/**
	 * 获取Critical属性值.
	 *
	 * @return Critical属性值
	 */
	public boolean getCritical()
	{
		return super.critical;
	}

	public String getOID()
	{
		return super.OID;
	}

	public void setCritical(boolean critical)
	{
		super.critical = critical;
	}
}
