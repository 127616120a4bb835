package org.melrodex.ui.viewer;

/**
 * The server's answer to a sign or delete log, read by Xmlread.getSignOrDelectAnalysis.
 */
public class SignOrDelectLog {
	private String falg;

	public void setFalg(String falg) {
		this.falg = falg;
	}
}
