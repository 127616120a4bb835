// Stand-in for the certificate key device and its native driver library (libKeyDeviceDriver),
// which can't be had. Under Robolectric System.loadLibrary does nothing, and this shadow (listed
// in robolectric.properties) answers NativeKeyDeviceDriver's native methods as a soft token: RSA
// keys made with the JDK, one PIN with a retry counter (a wrong PIN counts down, 0 locks the
// device), signing with the requested JCA algorithm, an in-memory certificate list and a serial
// number. plugIn() attaches a fresh device (tests call it first: Robolectric keeps a shadow's
// static state between tests), unplug() takes it away. decryptEnvelopeData, which nothing in the
// app calls, is not answered.
package stubs.cfca;

import android.content.Context;

import cfca.mobile.constant.PKCSUtil;
import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.JniResult;
import cfca.mobile.keydevice.NativeKeyDeviceDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@Implements(NativeKeyDeviceDriver.class)
public class ShadowNativeKeyDeviceDriver {
	/** The device's own error codes */
	public static final int PIN_INCORRECT = 0x2001, PIN_LOCKED = 0x2002, NOT_CONNECTED = 0x2003,
			NO_KEY = 0x2004, DEVICE_ERROR = 0x2005;
	/** PIN of a fresh device, and how many wrong PINs lock it */
	public static final String FIRST_PIN = "123456";
	public static final int MAX_RETRIES = 6;

	private static boolean connected;
	private static String pin;
	private static int retries;
	private static String serial;
	private static final List<KeyPair> keys = new ArrayList<>();
	private static final List<byte[]> certs = new ArrayList<>();

	static {
		plugIn();
	}

	/** A fresh device: no keys, no certificates, PIN FIRST_PIN with all its tries, a new serial number. */
	public static void plugIn() {
		connected = true;
		pin = FIRST_PIN;
		retries = MAX_RETRIES;
		serial = String.format(Locale.ROOT, "SOFT%012X", new Random().nextLong() & 0xFFFFFFFFFFFFL);
		keys.clear();
		certs.clear();
	}

	public static void unplug() {
		connected = false;
	}

	private static JniResult ok(Object value) {
		return new JniResult(0, "", value);
	}

	private static JniResult fail(int code, String message) {
		return new JniResult(code, message, null);
	}

	/** null when the PIN opens the device, else the failure; a wrong PIN counts down. */
	private static JniResult checkPin(String pwd) {
		if (!connected)
			return fail(NOT_CONNECTED, "设备未连接");
		if (retries == 0)
			return fail(PIN_LOCKED, "PIN码已锁定");
		if (!pin.equals(pwd)) {
			retries--;
			return fail(retries == 0 ? PIN_LOCKED : PIN_INCORRECT, "PIN码错误，还可重试" + retries + "次");
		}
		retries = MAX_RETRIES;
		return null;
	}

	private static X509Certificate parse(byte[] der) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			return null;
		}
	}

	/** The raw PKCS#1 public key: the SubjectPublicKeyInfo less its header. */
	private static byte[] raw(KeyPair key) {
		byte[] spki = key.getPublic().getEncoded();
		int headerLength = spki.length > 200 ? PKCSUtil.CERT_2048_HEADER.length : PKCSUtil.CERT_1024_HEADER.length;
		return Arrays.copyOfRange(spki, headerLength, spki.length);
	}

	/** The key of a certificate, or of a raw public key as createRSAKey gave it. */
	private static KeyPair keyFor(byte[] certOrPublicKey) {
		X509Certificate cert = certOrPublicKey == null ? null : parse(certOrPublicKey);
		for (KeyPair key : keys) {
			if (cert != null ? Arrays.equals(cert.getPublicKey().getEncoded(), key.getPublic().getEncoded())
					: Arrays.equals(raw(key), certOrPublicKey))
				return key;
		}
		return null;
	}

	private static int indexOf(byte[] cert) {
		for (int i = 0; i < certs.size(); i++) {
			if (Arrays.equals(certs.get(i), cert))
				return i;
		}
		return -1;
	}

	@Implementation
	protected JniResult isConnected() {
		return ok(connected);
	}

	@Implementation
	protected JniResult getVImage() {
		return ShadowNativeViewImageDriver.newPicture();
	}

	/** The device has one PIN for all its keys and certificates. */
	@Implementation
	protected JniResult getPasswordCanRetries(byte[] cert) {
		return connected ? ok(retries) : fail(NOT_CONNECTED, "设备未连接");
	}

	@Implementation
	protected JniResult getX509Certificates(Context context) {
		if (!connected)
			return fail(NOT_CONNECTED, "设备未连接");
		List<byte[]> list = new ArrayList<>();
		for (byte[] cert : certs)
			list.add(cert.clone());
		return ok(list);
	}

	@Implementation
	protected JniResult importX509Certificate(byte[] certBytes, Context context) {
		if (!connected)
			return fail(NOT_CONNECTED, "设备未连接");
		if (certBytes == null || parse(certBytes) == null)
			return fail(CodeException.S_INVALID_CERTIFICATE, "证书格式错误");
		if (indexOf(certBytes) < 0)
			certs.add(certBytes.clone());
		return ok(null);
	}

	@Implementation
	protected JniResult signMessage(byte[] cert, String pwd, Context context, byte[] data,
			String hashAlgorithm, int signatureType, String content) {
		if (data == null || hashAlgorithm == null || signatureType != PKCSUtil.SIGNATURE_PKCS1)
			return fail(CodeException.S_INVALID_PARAMETER, "参数无效");
		JniResult refused = checkPin(pwd);
		if (refused != null)
			return refused;
		KeyPair key = keyFor(cert);
		if (key == null)
			return fail(NO_KEY, "设备内没有该证书的私钥");
		try {
			Signature signature = Signature.getInstance(hashAlgorithm);
			signature.initSign(key.getPrivate());
			signature.update(data);
			return ok(signature.sign());
		} catch (Exception e) {
			return fail(DEVICE_ERROR, "签名失败：" + e.getMessage());
		}
	}

	@Implementation
	protected JniResult createRSAKey(String pwd, Context context, int keyLength) {
		if (keyLength != 1024 && keyLength != 2048)
			return fail(CodeException.S_INVALID_PARAMETER, "不支持的密钥长度" + keyLength);
		JniResult refused = checkPin(pwd);
		if (refused != null)
			return refused;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(keyLength);
			KeyPair key = generator.generateKeyPair();
			keys.add(key);
			return ok(raw(key));
		} catch (Exception e) {
			return fail(DEVICE_ERROR, "产生密钥失败：" + e.getMessage());
		}
	}

	@Implementation
	protected JniResult deleteCertificate(byte[] cert, Context context) {
		if (!connected)
			return fail(NOT_CONNECTED, "设备未连接");
		int index = cert == null ? -1 : indexOf(cert);
		if (index < 0)
			return fail(CodeException.S_INVALID_CERTIFICATE, "设备内没有该证书");
		certs.remove(index);
		return ok(null);
	}

	@Implementation
	protected JniResult changePassword(byte[] cert, String oldPassword, String newPassword, Context context) {
		if (newPassword == null || newPassword.isEmpty())
			return fail(CodeException.S_INVALID_PARAMETER, "参数无效");
		JniResult refused = checkPin(oldPassword);
		if (refused != null)
			return refused;
		pin = newPassword;
		return ok(null);
	}

	@Implementation
	protected JniResult getDeviceSerialNumber(Context context) {
		return connected ? ok(serial) : fail(NOT_CONNECTED, "设备未连接");
	}
}
