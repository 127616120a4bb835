/*
 * Implements a key device on top of a CFCAKeyDriver. It caches the device's certificates as
 * wrapper objects and routes deletion, import, PIN change and certificate-request creation to the
 * driver. getInstance loads the first certificate list, and delete and import reload it through
 * initCerts afterwards. Certificate requests are built here as PKCS#10 structures whose key is
 * generated and signed inside the device.
 */
package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.constant.PKCSUtil;
import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.NJGovPrivateInterface;
import cfca.mobile.scap.CFCACertificate;
import cfca.mobile.scap.CFCAKeyDevice;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequest;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequestInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CFCAKeyDeviceImpl implements CFCAKeyDevice, Serializable {

	private static final long serialVersionUID = -3537793758228766276L;

	/**
	 * @uml.property  name="driver"
	 * @uml.associationEnd  
	 */
	private CFCAKeyDriver driver;
	 
	private int publicKeyLen_1024 = 1024;
	
	private int publicKeyLen_2048 = 2048;

	/**
	 * @uml.property  name="certificates"
	 */
	private List<CFCACertificate> certificates;
	/**
	 * Private, so instances come only from getInstance, which sets the driver and the certificate
	 * list together.
	 */
	private CFCAKeyDeviceImpl(){}
	
	/**
	 * @return
	 * @uml.property  name="driver"
	 */
	public CFCAKeyDriver getDriver() {
		return driver;
	}
	/**
	 * @param driver
	 * @uml.property  name="driver"
	 */
	public void setDriver(CFCAKeyDriver driver) {
		this.driver = driver;
	}
	/**
	 * @param certificates
	 * @uml.property  name="certificates"
	 */
	public void setCertificates(List<CFCACertificate> certificates) {
		this.certificates = certificates;
	}
	@Override
	public List<CFCACertificate> getCertificates() {
		return certificates;
	}
	
	/**
	 * Reads the device's DER certificates through the driver and wraps each with a back-reference
	 * to the new device. A null or empty driver list gives an empty list, not null.
	 */
	public static CFCAKeyDeviceImpl getInstance(CFCAKeyDriver driver, int deviceType, String deviceName, Context context) throws CodeException{
			
			CFCAKeyDeviceImpl cfcaDeviceImp = new CFCAKeyDeviceImpl();
			cfcaDeviceImp.setDriver(driver);
			List<byte[]> certDers = driver.getX509Certificates(context);
			List<CFCACertificate> certList = new ArrayList<CFCACertificate>();

			if (certDers != null && certDers.size() > 0) {
				for (Iterator item = certDers.iterator(); item.hasNext();){
					byte[] certDer = (byte[]) item.next();
					certList.add(CFCACertificateImpl.getInstance(certDer, cfcaDeviceImp));
				}
			}
			cfcaDeviceImp.setCertificates(certList);
			return cfcaDeviceImp;
			
	}
	
	/**
	 * Loads the same way as getInstance but installs a new list object, so a list obtained earlier
	 * from getCertificates keeps its old contents.
	 */
	private void initCerts(Context context) throws CodeException{
		List<byte[]> certDers = driver.getX509Certificates(context);
		List<CFCACertificate> certList = new ArrayList<CFCACertificate>();

		if (certDers != null && certDers.size() > 0) {
			for (Iterator item = certDers.iterator(); item.hasNext();){
				byte[] certDer = (byte[]) item.next();
				certList.add(CFCACertificateImpl.getInstance(certDer, this));
			}
		}
		this.setCertificates(certList);
	}
	@Override
	public void deleteCertificate(Context context, CFCACertificate cert)
			throws CodeException {
		// After this check the driver is cast to NJGovPrivateInterface, so a driver that does not
		// implement it throws ClassCastException. The list is reloaded only after the deletion
		// returns.
		if(context == null || cert == null)
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效!");
		((NJGovPrivateInterface)driver).deleteCertificate(context, cert);
		
		initCerts(context);
	}

	/**
	 * A length that is not a multiple of 4 is rejected before decoding: a 4-character input passes
	 * and a 3-character one fails. Decoding errors get the same invalid-parameter code.
	 */
	@Override
	public void importX509Certificate(String strCert, Context context) throws CodeException {
		/**
		 * 调用控件的接口，把证书写入CFCA手机证书介质中
		 */
		byte[] certBytes;
		//长度必须是4的正整数倍
				if(strCert == null || strCert.length() == 0 || context == null || strCert.length() % 4 != 0)
					throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
		try{
			certBytes = Base64.decode(strCert);
		} catch (Exception e) {
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");		
		}
		

		// The certificate list is reloaded only when the driver import returns without throwing.
		driver.importX509Certificate(certBytes, context);
		
		/**重新刷新证书列表
		*/
		initCerts(context);
	}

	@Override
	public String createCertReq(CFCAPublicConstant.CertificateType certType, String pinCode, Context context) throws CodeException {
		
		if(pinCode == null || pinCode.length() == 0 || context == null)
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
		
		String p10 = null;
		System.out.println("DevideImpl.createCertReq()");
		// A CodeException from createP10Req passes through unchanged, so the caller sees the
		// driver's own code.
		try {
			p10 = createP10Req(certType, pinCode, context);
		} catch (CodeException e) {
			throw e;
		}
		return p10;

	}

	private String createP10Req(CFCAPublicConstant.CertificateType certType, String pinCode, Context context) throws CodeException {
		//入参判断
		if(pinCode == null || pinCode.length() == 0 || context == null)
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
		
		try{

			// Any type other than RSA2048, null included, selects a 1024-bit key and the matching
			// header.
			int keyLen = publicKeyLen_1024;
			byte[] certHeader = PKCSUtil.CERT_1024_HEADER;
			if(certType == CFCAPublicConstant.CertificateType.RSA2048){
				keyLen = publicKeyLen_2048;
				certHeader = PKCSUtil.CERT_2048_HEADER;
			}
			// The device generates the key under the PIN and returns public key bytes. The header
			// is prepended so that JKey receives header length plus key length bytes.
			byte[] publicKey = driver.createRSAKey(pinCode, context, keyLen);
			// 在设备返回的公钥前加上DER编码头部
			byte[] newPublicKey = new byte[certHeader.length + publicKey.length];
			System.arraycopy(certHeader, 0, newPublicKey, 0, certHeader.length);
			System.arraycopy(publicKey, 0, newPublicKey, certHeader.length, publicKey.length);
			
			JKey pubKey = new JKey("RSA_Public", newPublicKey);
		
		//请求主题
		String subject = "CN=CFCA@Mobile@Android@1.0,OU=Customers,O=CFCA,C=CN";
		
		// The subject is fixed and does not depend on the device or the PIN.
		X509Name p10Subject = new X509Name(subject);
		
		//创建P10结构
		
		DERObjectIdentifier signOID = PKCSObjectIdentifiers.sha1WithRSAEncryption;
		AlgorithmIdentifier algID = new AlgorithmIdentifier(signOID, null);
		SubjectPublicKeyInfo spki = Parser.key2SPKI(pubKey);
		// No attributes are added, and the signature below covers the DER encoding of this request
		// info.
		CertificationRequestInfo crqInfo = new CertificationRequestInfo(p10Subject, spki, null);
		//签名
		byte[] b_crqInfo = Parser.writeDERObj2Bytes(crqInfo.getDERObject());
		
		// The raw public key bytes are passed in the certificate position, with SHA1 with RSA,
		// PKCS1 signature type and empty extended content.
		byte[] signData = driver.signMessage(publicKey, pinCode, context, b_crqInfo, PKCSUtil.getStringFromAlgorithm(CFCAPublicConstant.HashAlgorithm.SHA1_RSA), PKCSUtil.getSignatureType(CFCAPublicConstant.SignatureType.SIGN_PKCS1), "");
		
		DERBitString signature = new DERBitString(signData);
		
		//DER编码
		
		byte[] p10 = Base64.encode(Parser.writeDERObj2Bytes(new CertificationRequest(crqInfo,algID,signature).getDERObject()));
		
		// Base64 output is ASCII, so converting it to a String keeps its characters.
		return new String(p10);
		
		}catch (CodeException e) {
			throw e;
		} catch (PKIException e) {
			// PKI library failures become an unknown-error CodeException with the cause attached.
			throw new CodeException(CodeException.S_UNKOWN_ERROR, "产生证书申请失败！", e);
		}
	
	}

	@Override
	public void changePassword(String oldPinCode, String newPinCode,
			Context context, CFCACertificate cert) throws CodeException {
		//入参判断
		if(oldPinCode == null || oldPinCode.length() == 0 || newPinCode == null || newPinCode.length() == 0 || context == null)
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效");
		//存在证书
		if(certificates== null || certificates.size() == 0){
			// Only the cached list's non-emptiness is checked; cert itself is not matched against
			// it.
			throw new CodeException(CodeException.S_INVALID_CERTIFICATE, "文件证书修改pin码必须存在证书");
		}

		if((oldPinCode == null) || (oldPinCode.length() == 0)
				|| (newPinCode == null) || (newPinCode.length() == 0)) {
			throw new CodeException(CodeException.S_INVALID_PARAMETER, "传入的pin码参数无效");
		}

		System.out.println("Certificate is:" + cert.getCertEncode());
		// The certificate's Base64 form is decoded back to DER bytes for the driver.
		driver.changePassword(Base64.decode(cert.getCertEncode()), oldPinCode, newPinCode, context);
		
		
	}
}
