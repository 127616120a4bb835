/*
 * Records one signing entry of a document: an id, the signer, the time, an index and a status, all
 * as strings that stay null until set.
 */
package org.melrodex.pdfdroid.entiy;

public class SignDetails {
	/**
	 * signId is the only field ReceiveDetails lacks; otherwise the two classes mirror each other.
	 */
	private String signId;
    private String signUser;
    private String signTime;
    private String signIndex;
    private String signstatus;

    public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getSignIndex() {
		return signIndex;
	}

	public void setSignIndex(String signIndex) {
		this.signIndex = signIndex;
	}

	public String getSignUser() {
		return signUser;
	}

	public void setSignUser(String signUser) {
		this.signUser = signUser;
	}


	public String getSignstatus() {
		return signstatus;
	}

	public void setSignstatus(String signstatus) {
		this.signstatus = signstatus;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}
    
}
