/*
 * Holds one signature's details, filled through setters. Only isValidation and subject have
 * getters, so a reader gets just the result code and the signer's subject.
 */
package org.melrodex.ui.viewer;

/**
 * One signature of a batch validation, read by Xmlread.batchValidationAnalysis; result "0" is a
 * signature that verifies.
 */
public class BatchValidation {
	private String id;
	private String sealType;
	/**
	 * A string code compared as text rather than parsed; per the class comment "0" is a signature
	 * that verifies, so null or any other value is not one.
	 */
	private String isValidation;
	private String signTime;
	private String validtime;
	private String subject;
	private String issuer;

	public void setId(String id) {
		this.id = id;
	}

	public void setSealType(String sealType) {
		this.sealType = sealType;
	}

	public String getIsValidation() {
		return isValidation;
	}

	public void setIsValidation(String isValidation) {
		this.isValidation = isValidation;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
}
