/*
 * A plain holder filled only through setters. Only the seal id and the name can be read back,
 * through their two getters; the cert id, code and imei have setters alone.
 */
package org.melrodex.pdfdroid.entiy;

/**
 * One seal of the list that Xmlread.sealFileListAnalysis reads from the server's reply.
 */
public class SealList {
	private String certId;
	private String sealId;
	private String name;
	private String code;
	private String imei;

	public void setCertId(String certId) {
		this.certId = certId;
	}

	public String getSealId() {
		return sealId;
	}

	public void setSealId(String sealId) {
		this.sealId = sealId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
