/*
 * Carries one seal as set field by field: its identifiers, name, type, organisation, an error
 * field and the image bytes. Only sealId, sealName, sealType and sealImg have getters, so those
 * four are all that can be read back.
 */
package org.melrodex.pdfdroid.entiy;

/**
 * The seal image and its details that Xmlread.sealImgAnalysis reads from the server's reply.
 */
public class SealImag {
	private String error;
	private String sealId;
	private String sealCode;
	private String sealName;
	private String sealType;
	private String sealOrgName;
	/**
	 * The array is stored and returned as the same reference, so changing it after setSealImg or
	 * getSealImg changes this seal's image.
	 */
	private byte[] sealImg;

	public void setError(String error) {
		this.error = error;
	}

	public String getSealId() {
		return sealId;
	}

	public void setSealId(String sealId) {
		this.sealId = sealId;
	}

	public void setSealCode(String sealCode) {
		this.sealCode = sealCode;
	}

	public String getSealName() {
		return sealName;
	}

	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	public String getSealType() {
		return sealType;
	}

	public void setSealType(String sealType) {
		this.sealType = sealType;
	}

	public void setSealOrgName(String sealOrgName) {
		this.sealOrgName = sealOrgName;
	}

	public byte[] getSealImg() {
		return sealImg;
	}

	public void setSealImg(byte[] sealImg) {
		this.sealImg = sealImg;
	}
}
