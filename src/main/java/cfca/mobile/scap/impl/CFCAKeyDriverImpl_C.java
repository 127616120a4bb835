/*
 * Adapts the native key-device driver to the CFCAKeyDriver and NJGovPrivateInterface calls, one
 * native call per method. The constructor loads the library once into nativeDriver, and every
 * later call goes through that one instance. Each result passes through value(), which throws on a
 * device error, and is then cast to the type the interface method returns.
 */
package cfca.mobile.scap.impl;

import android.content.Context;
import android.util.Base64;

import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.JniResult;
import cfca.mobile.keydevice.NJGovPrivateInterface;
import cfca.mobile.keydevice.NativeKeyDeviceDriver;
import cfca.mobile.scap.CFCACertificate;

import java.util.List;

/**
 * CFCAKeyDriver over the device's native driver library (language "C" in CfcaScap's
 * configuration). Each native call hands back a JniResult; a non-zero error code becomes a
 * CodeException with that code and message, else the result value is handed on.
 */
public class CFCAKeyDriverImpl_C implements CFCAKeyDriver, NJGovPrivateInterface {

	private static final long serialVersionUID = -1733415874066323207L;

	private final NativeKeyDeviceDriver nativeDriver;

	/**
	 * @param driverName name of the native library (libdriverName.so)
	 * @throws CodeException S_LIB_INITIALIZATION_FAILED when the library cannot be loaded
	 */
	public CFCAKeyDriverImpl_C(String driverName) throws CodeException {
		// UnsatisfiedLinkError is an Error, not an Exception, so it has to be caught by name to
		// reach callers as a CodeException; anything else thrown here passes through unchanged.
		try {
			nativeDriver = new NativeKeyDeviceDriver(driverName);
		} catch (UnsatisfiedLinkError e) {
			throw new CodeException(CodeException.S_LIB_INITIALIZATION_FAILED, "加载驱动库" + driverName + "失败！", e);
		}
	}

	private static Object value(JniResult result) throws CodeException {
		// The device's own error code is passed on as it is, so callers see driver codes here, not
		// the S_* codes of CodeException.
		if (result.getErrorCode() != 0)
			throw new CodeException(result.getErrorCode(), result.getErrorMessage());
		return result.getResultValue();
	}

	@Override
	public int getPasswordCanRetries(byte[] b_cert) throws CodeException {
		// On success the native call must hold an Integer; a null or other value fails the
		// unboxing or cast with an unchecked exception, not a CodeException.
		return (Integer) value(nativeDriver.getPasswordCanRetries(b_cert));
	}

	@Override
	public void changePassword(byte[] b_cert, String oldPassword, String newPassword, Context context) throws CodeException {
		value(nativeDriver.changePassword(b_cert, oldPassword, newPassword, context));
	}

	@Override
	public byte[] signMessage(byte[] b_cert, String pwd, Context context, byte[] b_signData, String hashAlgid, int signType, String extendContent) throws CodeException {
		return (byte[]) value(nativeDriver.signMessage(b_cert, pwd, context, b_signData, hashAlgid, signType, extendContent));
	}

	@Override
	public byte[] createRSAKey(String pwd, Context context, int keyLen) throws CodeException {
		return (byte[]) value(nativeDriver.createRSAKey(pwd, context, keyLen));
	}

	@Override
	public boolean isConnected() throws CodeException {
		return (Boolean) value(nativeDriver.isConnected());
	}

	/** The device's picture; null when the device cannot give one. */
	@Override
	public byte[] getViewImage() {
		try {
			// Every driver error is swallowed, so a caller cannot tell a failed read from a device
			// without a picture.
			return (byte[]) value(nativeDriver.getVImage());
		} catch (CodeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<byte[]> getX509Certificates(Context context) throws CodeException {
		return (List<byte[]>) value(nativeDriver.getX509Certificates(context));
	}

	@Override
	public void importX509Certificate(byte[] certBytes, Context context) throws CodeException {
		value(nativeDriver.importX509Certificate(certBytes, context));
	}

	@Override
	public byte[] decyptEnvelope(byte[] b_envelopeCert, String pwd, Context context, byte[] b_envelopeData) throws CodeException {
		return (byte[]) value(nativeDriver.decryptEnvelopeData(b_envelopeCert, pwd, context, b_envelopeData));
	}

	@Override
	public String getDeviceSerialNumber(Context mContext) throws CodeException {
		return (String) value(nativeDriver.getDeviceSerialNumber(mContext));
	}

	@Override
	public void deleteCertificate(Context context, CFCACertificate cert) throws CodeException {
		// The certificate is turned back into its DER bytes by decoding the Base64 text of
		// getCertEncode, since the native call takes DER.
		value(nativeDriver.deleteCertificate(Base64.decode(cert.getCertEncode(), Base64.DEFAULT), context));
	}
}
