/*
 * Records one recipient entry of a document: who received it, when, its index and a status, all as
 * strings.
 */
package org.melrodex.pdfdroid.entiy;

public class ReceiveDetails {
    private String receiveUser;
    private String receiveTime;
    /**
     * The index is kept as text, so comparing it as a string puts "10" before "2" unless it is
     * converted to a number first.
     */
    private String receiveIndex;
    private String receivestatus;

	public String getReceiveIndex() {
		return receiveIndex;
	}

	public void setReceiveIndex(String receiveIndex) {
		this.receiveIndex = receiveIndex;
	}

	public String getReceiveUser() {
		return receiveUser;
	}

	public void setReceiveUser(String receiveUser) {
		this.receiveUser = receiveUser;
	}


	public String getReceivestatus() {
		return receivestatus;
	}

	public void setReceivestatus(String receivestatus) {
		this.receivestatus = receivestatus;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
    
}
