/*
 * Builds the taxation number certificate extension around one string, under the OID from
 * X509Extensions. The string can come from a constructor, from a parsed DERPrintableString or from
 * SetTaxationNumber. encode wraps that string in a TaxationNumeber ASN.1 object and returns the
 * octet bytes.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.x509.TaxationNumeber;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

public class TaxationNumberExt extends AbstractStandardExtension {

	private String taxationnumber = null;

	public TaxationNumberExt() {
		OID = X509Extensions.TaxationNumber.getId();
		critical = false;
	}

	/**
	 * The parsed form reads the text of the printable string; critical is not assigned here.
	 */
	public TaxationNumberExt(DERPrintableString obj) {
		OID = X509Extensions.TaxationNumber.getId();
		taxationnumber = obj.getString();
	}

	public TaxationNumberExt(String value) {
		OID = X509Extensions.TaxationNumber.getId();
		critical = false;
		taxationnumber = value;
	}

	public void SetTaxationNumber(String value) {
		taxationnumber = value;
	}

	public String GetTaxationNumber() {

		return taxationnumber;

	}

	/**
	 * 返回当前对象的字节数组
	 * 
	 * @return 当前对象的字节数组
	 * @throws PKIException
	 */
	public byte[] encode() throws PKIException {
		byte[] value = null;
		// Null reaches this check when no value was supplied or when SetTaxationNumber(null) was
		// called, and it fails with error 850503.
		if (taxationnumber == null)
			throw new PKIException("850503", "扩展域的数据项为空");
		else
			value = new DEROctetString(new TaxationNumeber(taxationnumber)
					.getDERObject()).getOctets();
		return value;
	}

	/**
	 * 获取当前对象的紧急标志
	 * 
	 * @return 当前对象的紧急标志
	 */
	public boolean getCritical() {
		return critical;
	}

	/**
	 * 获取当前对象的OID
	 * 
	 * @return 当前对象的OID
	 */
	public String getOID() {
		return OID;
	}

	/**
	 * 设置当前对象的紧急标志
	 * 
	 * @param critical
	 *            - <code>true</code>表示紧急，<code>false</code>表示不紧急 。
	 */
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

}
