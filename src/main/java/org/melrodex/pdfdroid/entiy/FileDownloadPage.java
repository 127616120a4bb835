/*
 * Groups one document's name, creator, status and time, all kept as strings, with its signing and
 * receiving records and an error text. Every field is null until its setter runs, and nothing here
 * checks or converts the values.
 */
package org.melrodex.pdfdroid.entiy;

import java.util.ArrayList;

public class FileDownloadPage {
    /**
     * Both list getters hand back the stored list itself, so a caller that adds or removes entries
     * changes this object's contents.
     */
    private ArrayList<SignDetails> signDetailsList;
    private ArrayList<ReceiveDetails> receiveDetailsList;
    private String docTime;
    private String docStatus;
    private String docName;
    private String docCreater;
    private String error;
    
    
    
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public ArrayList<SignDetails> getSignDetailsList() {
		return signDetailsList;
	}
	public void setSignDetailsList(ArrayList<SignDetails> signDetailsList) {
		this.signDetailsList = signDetailsList;
	}
	public ArrayList<ReceiveDetails> getReceiveDetailsList() {
		return receiveDetailsList;
	}
	public void setReceiveDetailsList(ArrayList<ReceiveDetails> receiveDetailsList) {
		this.receiveDetailsList = receiveDetailsList;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getDocCreater() {
		return docCreater;
	}
	public void setDocCreater(String docCreater) {
		this.docCreater = docCreater;
	}
	public String getDocStatus() {
		return docStatus;
	}
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	public String getDocTime() {
		return docTime;
	}
	public void setDocTime(String docTime) {
		this.docTime = docTime;
	}
    
}
