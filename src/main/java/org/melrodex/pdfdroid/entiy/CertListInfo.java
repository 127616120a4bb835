/*
 * Carries a certificate list together with an error string; both start null and are only stored
 * and returned, never checked.
 */
package org.melrodex.pdfdroid.entiy;

import java.util.ArrayList;

public class CertListInfo {
	private String error;
	private ArrayList<CertInfo> certinfo;

	public ArrayList<CertInfo> getCertinfo() {
		return certinfo;
	}

	public void setCertinfo(ArrayList<CertInfo> certinfo) {
		this.certinfo = certinfo;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
