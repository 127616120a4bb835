/*
 * Pairs a list of seal entries with an error string; the list reference is stored and returned as
 * given.
 */
package org.melrodex.pdfdroid.entiy;

import java.util.ArrayList;

public class SignSealList {
	private String error;
	private ArrayList<SealList> seList;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public ArrayList<SealList> getSeList() {
		return seList;
	}

	public void setSeList(ArrayList<SealList> seList) {
		this.seList = seList;
	}
	
}
