/*
 * Holds one insurance-number string and encodes it as certificate extension value bytes through
 * InsuranceNumber. The value is set by a constructor, from a string or a decoded
 * DERPrintableString, or later by SetInsuranceNumber.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.x509.InsuranceNumber;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * 
 * 扩展域“保险号”
 * 
 * 
 */
public class InsuranceNumberExt extends AbstractStandardExtension {

	private String insurancenumber = null;

	public InsuranceNumberExt() {
		OID = X509Extensions.InsuranceNumber.getId();
		critical = false;
	}

	/**
	 * This decoding constructor does not assign critical, unlike the other two.
	 */
	public InsuranceNumberExt(DERPrintableString obj) {
		this.OID = X509Extensions.InsuranceNumber.getId();
		this.insurancenumber = obj.getString();
	}

	public InsuranceNumberExt(String value) {
		this.OID = X509Extensions.InsuranceNumber.getId();
		this.critical = false;
		this.insurancenumber = value;
	}

	public void SetInsuranceNumber(String value) {
		insurancenumber = value;
	}

	public String GetInsuranceNumber() {
		return insurancenumber;
	}

	/**
	 * 功能说明:获取该扩展域的编码字串
	 * 
	 * @return byte[]
	 * @throws PKIException
	 */
	@Override
	public byte[] encode() throws PKIException {
		// A null value fails here with PKIException; an empty string is not caught and goes on to
		// be encoded.
		if (this.insurancenumber == null) {
			throw new PKIException("850503", "扩展域的数据项为空");
		}

		// The result is the DER encoding of the InsuranceNumber object, read back from the octet
		// string wrapper.
		DEROctetString octetValue = new DEROctetString(
				(new InsuranceNumber(this.insurancenumber)).getDERObject());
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
