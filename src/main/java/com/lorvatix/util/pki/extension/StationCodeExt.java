/*
 * Builds the station code certificate extension under the OID taken from X509Extensions, with the
 * critical flag false by default. The code string comes from a constructor or from SetStationCode.
 * encode wraps it in a StationCode ASN.1 object and returns the octet bytes.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.StationCode;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

public class StationCodeExt extends AbstractStandardExtension {

	private String stationcode = null;

	public StationCodeExt() {
		OID = X509Extensions.StationCode.getId();
		critical = false;
	}

	public StationCodeExt(String value) {
		OID = X509Extensions.StationCode.getId();
		critical = false;
		stationcode = value;
	}

	public void SetStationCode(String value) {
		stationcode = value;
	}

	/**
	 * 返回当前对象的字节数组
	 * 
	 * @return 当前对象的字节数组
	 * @throws PKIException
	 */
	public byte[] encode() throws PKIException {
		byte[] value = null;
		// SetStationCode accepts null, so a missing value is only caught here, with error 850503.
		if (stationcode == null)
			throw new PKIException("850503", "扩展域的数据项为空");
		else
			value = new DEROctetString(new StationCode(stationcode)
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
