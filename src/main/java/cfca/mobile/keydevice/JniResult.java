package cfca.mobile.keydevice;

import java.io.Serializable;

/**
 * What a native driver call hands back: errorCode 0 on success, else the device's error code and
 * message; resultValue holds the call's value (Boolean, Integer, String, byte[] or List of byte[]).
 */
public class JniResult implements Serializable {

	private static final long serialVersionUID = 2350224718645021857L;

	private int errorCode;
	private String errorMessage;
	private Object resultValue;

	public JniResult(int errorCode, String errorMessage, Object resultValue) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.resultValue = resultValue;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Object getResultValue() {
		return resultValue;
	}
}
