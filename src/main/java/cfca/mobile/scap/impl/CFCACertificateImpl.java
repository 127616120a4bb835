package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.constant.PKCSUtil;
import cfca.mobile.exception.CodeException;
import cfca.mobile.scap.CFCACertificate;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.encoders.Base64;

import java.math.BigInteger;
import java.util.Date;

/**
 * A certificate on a key device: its fields as the PKI library's X509Cert reads them from the
 * device's DER bytes, and signing with its key through the device's driver.
 */
public class CFCACertificateImpl implements CFCACertificate {

	private static final long serialVersionUID = 7186021534417389123L;

	private final byte[] certDer;
	private final CFCAKeyDeviceImpl device;
	private final Date notBefore;
	private final Date notAfter;
	private final String subjectDN;
	private final String issuerDN;
	private final BigInteger serialNumber;

	private CFCACertificateImpl(byte[] certDer, X509Cert cert, CFCAKeyDeviceImpl device) {
		this.certDer = certDer;
		this.device = device;
		notBefore = cert.getNotBefore();
		notAfter = cert.getNotAfter();
		subjectDN = cert.getSubject();
		issuerDN = cert.getIssuer();
		serialNumber = cert.getSerialNumber();
	}

	/**
	 * @param certDer the certificate's DER encoding, as the device holds it
	 * @param device the device that holds the certificate and its key
	 * @throws CodeException S_INVALID_CERTIFICATE when the bytes are not an X.509 certificate
	 */
	public static CFCACertificateImpl getInstance(byte[] certDer, CFCAKeyDeviceImpl device) throws CodeException {
		try {
			return new CFCACertificateImpl(certDer, new X509Cert(certDer), device);
		} catch (PKIException e) {
			throw new CodeException(CodeException.S_INVALID_CERTIFICATE, "证书解析失败", e);
		}
	}

	@Override
	public Date getNotBefore() {
		return notBefore;
	}

	@Override
	public Date getNotAfter() {
		return notAfter;
	}

	@Override
	public String getSubjectDN() {
		return subjectDN;
	}

	@Override
	public String getIssuerDN() {
		return issuerDN;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public String getCertEncode() {
		return new String(Base64.encode(certDer));
	}

	@Override
	public byte[] signMessage(String pinCode, Context context, byte[] b_hashData,
			CFCAPublicConstant.HashAlgorithm hashAlgorithm, CFCAPublicConstant.SignatureType signatureType) throws CodeException {
		if (pinCode == null || pinCode.length() == 0 || context == null || b_hashData == null)
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
		return device.getDriver().signMessage(certDer, pinCode, context, b_hashData,
				PKCSUtil.getStringFromAlgorithm(hashAlgorithm), PKCSUtil.getSignatureType(signatureType), "");
	}
}
