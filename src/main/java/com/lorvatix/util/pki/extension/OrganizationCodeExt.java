/*
 * Holds the organization code extension as a single string. The string is set by a constructor or
 * by SetOrganizationCode, or taken from a parsed PrintableString. encode wraps it in
 * OrganizationCode and returns the DER bytes.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.x509.OrganizationCode;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 组织机构代码扩展域类.
 *
 */
public class OrganizationCodeExt extends AbstractStandardExtension
{
	private String organizationcode = null;

	/**
	 * 生成构造函数.
	 */
	public OrganizationCodeExt()
	{
		super();
		super.OID = X509Extensions.OrganizationCode.getId();
		super.critical = false;
	}

	/**
	 * 解析构造函数.
	 *
	 * @param obj 组织机构代码的ASN1对象
	 */
	public OrganizationCodeExt(DERPrintableString obj)
	{
		super();
		super.OID = X509Extensions.OrganizationCode.getId();
		// This parsing constructor does not assign critical, so that flag keeps the value the
		// superclass gives it.
		organizationcode = obj.getString();
	}

	/**
	 * 生成构造函数,生成并设置组织机构代码。
	 *
	 * @param organizationcode 组织机构代码
	 */
	public OrganizationCodeExt(String organizationcode)
	{
		super();
		super.OID = X509Extensions.OrganizationCode.getId();
		super.critical = false;
		this.organizationcode = organizationcode;
	}

	/**
	 * 设置组织机构代码。
	 *
	 * @param value 组织机构代码
	 */
	public void SetOrganizationCode(String value)
	{
		organizationcode = value;
	}

	/**
	 * 得到组织机构代码。
	 *
	 * @return 组织机构代码
	 */
	public String GetOrganizationCode()
	{
		return organizationcode;
	}

	public byte[] encode() throws PKIException
	{
		// Only null is refused here, with 850503; any other text is passed to OrganizationCode as
		// it is.
		if (organizationcode != null) {
			return new DEROctetString(new OrganizationCode(organizationcode).getDERObject()).getOctets();
		} else {
			throw new PKIException("850503", "扩展域的数据项为空");
		}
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
