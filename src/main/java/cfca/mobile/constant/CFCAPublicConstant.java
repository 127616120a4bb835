package cfca.mobile.constant;

/**
 * Constants that callers of the certificate-device API pass in.
 */
public class CFCAPublicConstant {

	/** 签名算法 */
	public enum HashAlgorithm {
		SHA1_RSA
	}

	/** 签名类型 */
	public enum SignatureType {
		SIGN_PKCS1
	}

	/** 证书类型: RSA key length of a certificate request */
	public enum CertificateType {
		RSA1024, RSA2048
	}
}
