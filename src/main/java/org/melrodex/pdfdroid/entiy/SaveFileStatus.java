package org.melrodex.pdfdroid.entiy;

/**
 * The server's answer to saving a PDF file, read by Xmlread.savePDFFile.
 */
public class SaveFileStatus {
	private String error;
	private String flag;

	public void setError(String error) {
		this.error = error;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
