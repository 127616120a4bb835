/*
 * Carries one registration-number string as a certificate extension and encodes it on demand. The
 * value comes from a constructor, either a plain string or a decoded DERPrintableString, or from
 * SetICRegistationNumber, and encode() turns it into extension value bytes through
 * ICRegistrationNumber.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.x509.ICRegistrationNumber;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 
 * 扩展域“工商登记号”
 * 
 * 
 */
public class ICRegistrationNumberExt extends AbstractStandardExtension {

	private String icregistationnumber = null;

	public ICRegistrationNumberExt() {
		OID = X509Extensions.ICRegistrationNumber.getId();
		critical = false;
	}

	/**
	 * Unlike the other two constructors, this one leaves critical unassigned.
	 */
	public ICRegistrationNumberExt(DERPrintableString obj) {
		this.OID = X509Extensions.ICRegistrationNumber.getId();
		this.icregistationnumber = obj.getString();
	}

	public ICRegistrationNumberExt(String value) {
		this.OID = X509Extensions.ICRegistrationNumber.getId();
		this.critical = false;
		this.icregistationnumber = value;
	}

	public void SetICRegistationNumber(String value) {
		icregistationnumber = value;
	}

	public String GetICRegistationNumber() {
		return icregistationnumber;
	}

	/**
	 * 功能说明:获取该扩展域的编码字串
	 * 
	 * @return byte[]
	 * @throws PKIException
	 */
	@Override
	public byte[] encode() throws PKIException {
		// Only null is rejected; an empty string passes this check.
		if (this.icregistationnumber == null) {
			throw new PKIException("850503", "扩展域的数据项为空");
		}

		// The bytes returned are the DER encoding of the ICRegistrationNumber object, taken back
		// out of the octet string wrapper.
		DEROctetString octetValue = new DEROctetString(
				(new ICRegistrationNumber(this.icregistationnumber)).getDERObject());
		return octetValue.getOctets();
	}

	@Override
	public boolean getCritical() {
		return this.critical;
	}

	@Override
	public String getOID() {
		return this.OID;
	}

	@Override
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

}
