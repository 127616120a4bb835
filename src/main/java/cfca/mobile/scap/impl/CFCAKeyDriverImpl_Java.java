package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.KeyDeviceDriver;
import cfca.mobile.keydevice.NJGovPrivateInterface;
import cfca.mobile.scap.CFCACertificate;

import java.util.List;

/**
 * CFCAKeyDriver over a Java driver (language "java" in CfcaScap's configuration): the
 * KeyDeviceDriver class named in the configuration, loaded by name.
 */
public class CFCAKeyDriverImpl_Java implements CFCAKeyDriver, NJGovPrivateInterface {

	private static final long serialVersionUID = 6042957218412283374L;

	private final KeyDeviceDriver driver;

	/**
	 * @param driverName full name of a KeyDeviceDriver class with a public no-argument constructor
	 * @throws Exception when the class cannot be loaded or made
	 */
	public CFCAKeyDriverImpl_Java(String driverName) throws Exception {
		driver = (KeyDeviceDriver) Class.forName(driverName).getDeclaredConstructor().newInstance();
	}

	/** KeyDeviceDriver counts the retries without a certificate: no PIN is checked. */
	@Override
	public int getPasswordCanRetries(byte[] b_cert) throws CodeException {
		return driver.getPwdCanRetries(null);
	}

	@Override
	public void changePassword(byte[] b_cert, String oldPassword, String newPassword, Context context) throws CodeException {
		driver.changePassword(b_cert, oldPassword, newPassword, context);
	}

	@Override
	public byte[] signMessage(byte[] b_cert, String pwd, Context context, byte[] b_signData, String hashAlgid, int signType, String extendContent) throws CodeException {
		return driver.signData(b_cert, pwd, context, b_signData, hashAlgid);
	}

	@Override
	public byte[] createRSAKey(String pwd, Context context, int keyLen) throws CodeException {
		return driver.createRSAKey(pwd, context, keyLen);
	}

	@Override
	public boolean isConnected() throws CodeException {
		return driver.isConnected();
	}

	/** A Java driver has no picture. */
	@Override
	public byte[] getViewImage() {
		return null;
	}

	@Override
	public List<byte[]> getX509Certificates(Context context) throws CodeException {
		return driver.getX509Certificates(context);
	}

	@Override
	public void importX509Certificate(byte[] certBytes, Context context) throws CodeException {
		driver.importX509Certificate(certBytes, context);
	}

	@Override
	public byte[] decyptEnvelope(byte[] b_envelopeCert, String pwd, Context context, byte[] b_envelopeData) throws CodeException {
		return driver.decryptEnvelopeData(b_envelopeCert, pwd, context, b_envelopeData);
	}

	@Override
	public String getDeviceSerialNumber(Context mContext) throws CodeException {
		return driver.getDeviceSerialNumber(mContext);
	}

	/** Deletes through the driver, which must also implement NJGovPrivateInterface. */
	@Override
	public void deleteCertificate(Context context, CFCACertificate cert) throws CodeException {
		((NJGovPrivateInterface) driver).deleteCertificate(context, cert);
	}
}
