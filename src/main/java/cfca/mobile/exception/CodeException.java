package cfca.mobile.exception;

/**
 * A failed certificate-device operation. The code tells what failed: one of the S_* codes below,
 * or the error code that the device's driver reported.
 */
public class CodeException extends Exception {

	private static final long serialVersionUID = 4079338152486542208L;

	/** A required argument is missing or not well formed. */
	public static final int S_INVALID_PARAMETER = 0x1001;
	/** The device configuration or the device's driver library could not be loaded. */
	public static final int S_LIB_INITIALIZATION_FAILED = 0x1002;
	/** The certificate is missing, not well formed or not on the device. */
	public static final int S_INVALID_CERTIFICATE = 0x1003;
	/** Any other failure. */
	public static final int S_UNKOWN_ERROR = 0x1FFF;

	private final int code;

	public CodeException(int code, String message) {
		super(message);
		this.code = code;
	}

	public CodeException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
