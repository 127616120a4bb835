package cfca.mobile.constant;

/**
 * What the device's driver takes: the DER headers that turn the PKCS#1 RSA public key that the
 * device returns into an X.509 SubjectPublicKeyInfo, and the driver's names for the algorithm and
 * signature constants.
 */
public class PKCSUtil {

	/** SEQUENCE { rsaEncryption, NULL } BIT STRING header for a 1024-bit key */
	public static final byte[] CERT_1024_HEADER = hex("30819F300D06092A864886F70D010101050003818D00");

	/** SEQUENCE { rsaEncryption, NULL } BIT STRING header for a 2048-bit key */
	public static final byte[] CERT_2048_HEADER = hex("30820122300D06092A864886F70D01010105000382010F00");

	/** The driver's signature type for a PKCS#1 signature */
	public static final int SIGNATURE_PKCS1 = 1;

	/** The JCA name of the algorithm, as the driver takes it. */
	public static String getStringFromAlgorithm(CFCAPublicConstant.HashAlgorithm hashAlgorithm) {
		switch (hashAlgorithm) {
		case SHA1_RSA:
		default:
			return "SHA1withRSA";
		}
	}

	public static int getSignatureType(CFCAPublicConstant.SignatureType signatureType) {
		switch (signatureType) {
		case SIGN_PKCS1:
		default:
			return SIGNATURE_PKCS1;
		}
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
