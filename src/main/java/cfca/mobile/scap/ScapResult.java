package cfca.mobile.scap;

import cfca.mobile.exception.CodeException;

/**
 * Outcome of an operation. The scapType_* constants name operation kinds and the resulteType_*
 * constants name outcome kinds.
 */
public class ScapResult {

	public static int scapType_sign = 0x0002;
	public static int scapType_changePWD = 0x0003;
	
	public static int resulteType_sucesse = 0x0000;
	public static int resulteType_cancel = 0x0001;
	private int flag;
	private int scapType;
	/**
	 * Holds the failure, if there was one, instead of throwing it.
	 */
	private CodeException exception;
	/**
	 * 存放操作的返回结果值
	 */
	private byte[] resultValue;
	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * @return the scapType
	 */
	public int getScapType() {
		return scapType;
	}
	/**
	 * @param scapType the scapType to set
	 */
	public void setScapType(int scapType) {
		this.scapType = scapType;
	}
	/**
	 * @return the exception
	 */
	public CodeException getException() {
		return exception;
	}
	/**
	 * @param exception the exception to set
	 */
	public void setException(CodeException exception) {
		this.exception = exception;
	}
	/**
	 * @return the resultValue
	 */
	public byte[] getResultValue() {
		return resultValue;
	}
	/**
	 * @param resultValue the resultValue to set
	 */
	public void setResultValue(byte[] resultValue) {
		// Keeps the given array reference; no copy is made.
		this.resultValue = resultValue;
	}

}
