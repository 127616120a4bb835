/*
 * Holds the details of one signature annotation: its rectangle, flag, signing date, reason,
 * contact, location, and certificate subject and issuer. It is a plain holder filled through
 * setters; readSignInfo reads its certificate, contact, date, reason and flag values into message
 * 19.
 */
package org.melrodex.ui.viewer;

import android.graphics.Rect;

public class SignInfo {
	private Rect rect;
	/**
	 * Boxed, so getFlag returns null until setFlag is called.
	 */
	private Integer flag;

	/**
	 * Builds a new Rect on each call, so an earlier Rect from getRect is left unchanged.
	 */
	public void setRect(int left, int top, int right, int bottom) {
		this.rect = new Rect();
		this.rect.left = left;
		this.rect.top = top;
		this.rect.right = right;
		this.rect.bottom = bottom;
	}

	/**
	 * Stores the given reference, so later changes to that Rect show through getRect.
	 */
	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public Rect getRect() {
		return rect;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	private String signDate;
	private String signReason;
	private String contactInfo;
	private String Location;

	public String getSignDate() {
		return signDate;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getSignReason() {
		return signReason;
	}

	public void setSignReason(String signReason) {
		this.signReason = signReason;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	private String cert_subject;
	private String cert_issuer;

	public String getCert_subject() {
		return cert_subject;
	}

	public void setCert_subject(String cert_subject) {
		this.cert_subject = cert_subject;
	}

	public String getCert_issuer() {
		return cert_issuer;
	}

	public void setCert_issuer(String cert_issuer) {
		this.cert_issuer = cert_issuer;
	}
}
