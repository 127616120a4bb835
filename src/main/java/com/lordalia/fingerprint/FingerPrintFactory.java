/*
 * Opens the fingerprint device through LibFp when set up with drive type 1, retrying once after a
 * root-access request if the open fails with FP_ERROR_OPEN.
 */
package com.lordalia.fingerprint;

public class FingerPrintFactory {
	public static final int FP_OK = 0;
	public static final int FP_NO_FINGER = 2;
	public static final int FP_ERROR_OPEN = 0x102;
	public static final int FP_ERROR_DRIVE = 0x104;

	private int openDriveType = 0;
	/**
	 * Static, so it is created once by the first initFPFactory(1) call and shared by all
	 * factories.
	 */
	public static LibFp fpAnHanDaInfa = null;

	public void initFPFactory(int openDriveType) {

		this.openDriveType = openDriveType;

		if (openDriveType == 1 && fpAnHanDaInfa == null) {
			fpAnHanDaInfa = new LibFp();
		}
	}

	public int getInstance() {
		// Stays -1 unless the drive type is 1.
		int instanse = -1;

		if (this.openDriveType == 1) {
			instanse = LibFp.FpOpenEx((short) 0x2101, (short) 0x7638);
			if (instanse == FP_ERROR_OPEN) {
				// driver could not be opened: obtain root access and retry once
				LibFp.GetRootRight();
				instanse = LibFp.FpOpenEx((short) 0x2101, (short) 0x7638);
			}
		}

		return instanse;
	}
}
