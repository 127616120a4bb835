/*
 * Bundles what describes one seal: operator id and name, organization code, certificate id, seal
 * name, raw certificate and image bytes, a certificate password, image size and an error text.
 * Values pass through unchanged, and no field is checked or derived from another.
 */
package org.melrodex.pdfdroid.entiy;

public class Seal {
    private String operID;
    private String operName;
    private String orgCode;
    private String certID;
    private String sealName;
    /**
     * The byte array getters and setters keep and return the same array object, so editing it
     * after a set or get alters this seal's data.
     */
    private byte[] pfxData;
    private byte[] sealImgData;
    
    private String certPwd;
    private String error;

    /**
     * Height and width are strings; a caller that needs numbers must parse them and handle null.
     */
    private String imgHeight;
    private String imgWidth;
    
    

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(String imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(String imgWidth) {
		this.imgWidth = imgWidth;
	}

	public String getCertPwd() {
		return certPwd;
	}

	public void setCertPwd(String certPwd) {
		this.certPwd = certPwd;
	}

	public String getOperID() {
		return operID;
	}

	public void setOperID(String operID) {
		this.operID = operID;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getCertID() {
		return certID;
	}

	public void setCertID(String certID) {
		this.certID = certID;
	}

	public String getSealName() {
		return sealName;
	}

	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	public byte[] getPfxData() {
		return pfxData;
	}

	public void setPfxData(byte[] pfxData) {
		this.pfxData = pfxData;
	}

	public byte[] getSealImgData() {
		return sealImgData;
	}

	public void setSealImgData(byte[] sealImgData) {
		this.sealImgData = sealImgData;
	}

   
}
