/*
 * Builds, co-signs, loads and verifies PKCS #7 SignedData structures, handing every digest,
 * signature and key operation to the Session given to the constructor. The generate methods build
 * a new SignedData from content or from a precomputed hash and return its DER encoding with no
 * ContentInfo wrapper; generateSignedDataContent adds that wrapper. The load methods parse a
 * ContentInfo-wrapped package into the signedData field, which the reSign, getContent,
 * getSignerCerts and verify methods then read, so a load must come first. Verification finds each
 * SignerInfo's certificate by issuer and serial number and needs every signer to pass; the
 * attribute-based path also stores a MAC attribute for getSignedMAC.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.ini.MACAddressUtil;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.BERSet;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.SignedData;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.SignerInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.CertificateList;
import com.lorvatix.util.pki.asn1.x509.DigestInfo;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.bc.util.io.Streams;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.crl.X509CRL;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Each instance holds at most one loaded SignedData at a time: a later load replaces it, and the
 * reSign methods change it in place.
 */
public class PKCS7SignedData {
	/**
	 * Prefix that generateSignedDataWithMAC writes before the MAC address in the MAC attribute;
	 * verifySignerInfo looks for it and strips its nine characters to recover the address.
	 */
	static final String CFCA_MAC_ID = "CFCASECLD";
	/**
	 * Arc shared by the content-type constants below, each of which appends one final component,
	 * so DATA is pkcs_7 + ".1", that is 1.2.840.113549.1.7.1.
	 */
	static final String pkcs_7 = "1.2.840.113549.1.7";

	/**
	 * Dotted-string forms of the content types, usable as the contentType argument of the generate
	 * methods, which turn it back into an object identifier.
	 */
	public static final String DATA = (new DERObjectIdentifier(pkcs_7 + ".1"))
			.getId();
	public static final String SIGNED_DATA = (new DERObjectIdentifier(pkcs_7
			+ ".2")).getId();
	public static final String ENVELOPED_DATA = (new DERObjectIdentifier(
			pkcs_7 + ".3")).getId();
	public static final String SIGNED_ENVELOPED_DATA = (new DERObjectIdentifier(
			pkcs_7 + ".4")).getId();
	public static final String DIGESTED_DATA = (new DERObjectIdentifier(
			pkcs_7 + ".5")).getId();
	public static final String ENCRYPTED_DATA = (new DERObjectIdentifier(
			pkcs_7 + ".6")).getId();
	/**
	 * Set as a side effect of verifySignerInfo when a signer's authenticated attributes carry the
	 * MAC attribute; no other call changes it, so it keeps the value from the most recent
	 * verification that found one.
	 */
	private String signedMAC = null;

	/**
	 * Performs every digest, sign, encrypt, decrypt and verify operation in this class.
	 */
	private Session session = null;
	/**
	 * The package being worked on: the load methods set it, getContent, getSignerCerts and the
	 * verify methods read it, and the reSign methods extend it in place. It stays null until a
	 * load call, and the generate methods neither read nor set it.
	 */
	private SignedData signedData = null;

	/**
	 * Keeps the session as given; no data is loaded until one of the load methods runs.
	 */
	public PKCS7SignedData(Session session) {
		this.session = session;
	}

	/**
	 * 产生PKCS #7签名数据包.
	 * 
	 * @param withCont
	 *            数据包是否包含签名前的原文.
	 * @param contentType
	 *            原文的类型
	 * @param isData
	 *            待签名的数据的输入流.
	 * @param digestAlg
	 *            签名时使用的摘要算法.
	 * @param privateKey
	 *            签名时使用的私钥.
	 * @param cert
	 *            证书的链路.
	 * @param crl
	 *            CRL的链路.
	 * @return 返回签名之后的数据包.
	 * @throws PKIException
	 */
	public byte[] generateSignedData(boolean withCont, String contentType,
			InputStream isData, Mechanism digestAlg, JKey privateKey,
			X509Cert[] cert, X509CRL[] crl) throws PKIException {
		// Any failure, including a PKIException from the byte-array overload, is wrapped again
		// with code 850614, so callers of this entry point see a single error code.
		try {
			// The whole stream is read into memory and closed here, so the caller cannot use it
			// afterwards; the byte-array overload then does all the work.
			byte[] sourceData = Streams.readAll(isData);
			isData.close();
			
			return generateSignedData(withCont, contentType, sourceData,
					digestAlg, privateKey, cert, crl); 
		} catch (Exception ex) {
			throw new PKIException("850614", "产生签名数据包失败", ex);
		}
	}
	
	/**
	 * 产生PKCS #7签名数据包.
	 * @param withCont 数据包是否包含签名前的原文.
	 * @param contentType 原文的类型
	 * @param sourceData 待签名的数据.
	 * @param digestAlg 签名时使用的摘要算法.
	 * @param privateKey 签名时使用的私钥.
	 * @param cert 证书的链路.
	 * @param crl CRL的链路.
	 * @return 返回签名之后的数据包.
	 * @throws PKIException
	 */
	public byte[] generateSignedDataWithMAC(boolean withCont, String contentType,
			byte[] sourceData, Mechanism digestAlg, JKey privateKey, 
			X509Cert[] cert, X509CRL[] crl) throws PKIException{
		// cert[0] is treated as the signer: its issuer and serial number become the
		// IssuerAndSerialNumber that getSignerCert later uses to find the certificate. An empty
		// array passes this check but throws ArrayIndexOutOfBoundsException at cert[0].
		if(cert == null){
			throw new PKIException("850615", "产生签名数据，证书集合为空");
		}
		
		BigInteger sn = cert[0].getSerialNumber();
		String issuer = cert[0].getIssuer();
		IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(
				new X509Name(issuer), sn);

		// 获取私钥的签名算法和摘要算法
		AlgorithmIdentifier digestAlgorithm = null;
		AlgorithmIdentifier digestEncryptAlg = null;
		Mechanism signMechansim = null;
		// The key type chooses the signature family and the requested digest chooses the exact
		// mechanism; for example an RSA_Private key with SHA256 gives sha256 as digest algorithm,
		// rsaEncryption as digest-encryption algorithm and SHA256withRSAEncryption for
		// session.sign. Any other key type throws 850653.
		if (privateKey.getKeyType().equals("RSA_Private")
				|| privateKey.getKeyType().equals("RSA_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			if (digestAlg.getMechanismType().equals("MD2")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md2, new DERNull());
				signMechansim = new Mechanism("MD2withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("MD5")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md5, new DERNull());
				signMechansim = new Mechanism("MD5withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withRSAEncryption");
			}
		} else if (privateKey.getKeyType().equals("ECDES_Private")
				|| privateKey.getKeyType().equals("ECDES_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
			if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withECDSA");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withECDSA");
			} else if (digestAlg.getMechanismType().equals("SCH")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sm3, new DERNull());
				signMechansim = new Mechanism("SCHwithECDSA");
			}
		} else {
			throw new PKIException("850653", "产生签名数据时私钥类型不支持");
		}

		// First authenticated attribute: the content type, always the data identifier whatever the
		// contentType argument says.
		DERObjectIdentifier authContentInfoID = PKCSObjectIdentifiers.pkcs_9_at_contentType;
		DERObjectIdentifier authContentInfoIDD = PKCSObjectIdentifiers.data;
		DERSet authConInfoIDSet = new DERSet(authContentInfoIDD);
		ASN1EncodableVector authConInfoIDVec = new ASN1EncodableVector();
		authConInfoIDVec.add(authContentInfoID);
		authConInfoIDVec.add(authConInfoIDSet);
		DERSequence authConInfoIDSeq = new DERSequence(authConInfoIDVec);

		DERObjectIdentifier authContentInfoDigID = PKCSObjectIdentifiers.pkcs_9_at_messageDigest;
		// Second attribute: the digest of the full source data under the caller's digest
		// mechanism; verifySignerInfo computes this digest again over the content and compares the
		// two.
		byte[] digestContInfo = session.digest(digestAlg, sourceData);
		DEROctetString derOctetDigetCont = new DEROctetString(digestContInfo);
		DERSet authContentInfoDig = new DERSet(derOctetDigetCont);
		ASN1EncodableVector authConInfoDigVec = new ASN1EncodableVector();
		authConInfoDigVec.add(authContentInfoDigID);
		authConInfoDigVec.add(authContentInfoDig);
		DERSequence authConInfoDigSeq = new DERSequence(authConInfoDigVec);

		DERObjectIdentifier authMACAddressID = PKCSObjectIdentifiers.id_ct_MACAddress;
		
		String strAuthMACAddress = null;
		try {
			// Third attribute: CFCA_MAC_ID followed by the local MAC address from MACAddressUtil;
			// an IOException there stops signing with code 850614.
			strAuthMACAddress = CFCA_MAC_ID + MACAddressUtil.getMacAddress();
		} catch (IOException e) {
			throw new PKIException("850614", "产生签名数据包失败", e);
		}
		
		// getBytes uses the platform default charset, and verifySignerInfo decodes with new
		// String, also in the default charset, so both sides depend on the same charset.
		DEROctetString derOctetMACAddress = new DEROctetString(strAuthMACAddress.getBytes());
		DERSet authOctetMACAddress = new DERSet(derOctetMACAddress);
		ASN1EncodableVector authMacAddressVect = new ASN1EncodableVector();
		authMacAddressVect.add(authMACAddressID);
		authMacAddressVect.add(authOctetMACAddress);
		DERSequence authMacAddressSeq = new DERSequence(authMacAddressVect);
		
		// The attributes are added as content type, message digest, then MAC address; the DER
		// encoding of this set, not the source data, is what gets signed.
		ASN1EncodableVector authenticatedAttributesVect = new ASN1EncodableVector();
		authenticatedAttributesVect.add(authConInfoIDSeq);
		authenticatedAttributesVect.add(authConInfoDigSeq);
		authenticatedAttributesVect.add(authMacAddressSeq);
		
		DERSet authenticatedAttributes = new DERSet(authenticatedAttributesVect); 

		// The signature covers these encoded attribute bytes; verifySignerInfo encodes again the
		// set it reads back from the SignerInfo and checks the signature against that, so the
		// attributes must encode to the same bytes.
		byte[] bAuthenticatedAttributes = Parser
				.writeDERObj2Bytes(authenticatedAttributes);
		byte[] encryptedSignature = session.sign(signMechansim, privateKey,
				bAuthenticatedAttributes);

		DEROctetString encryptedData = new DEROctetString(encryptedSignature);
		// Version 1 SignerInfo that carries the attribute set; the last argument, the
		// unauthenticated attributes, is null.
		SignerInfo signerInfo = new SignerInfo(new DERInteger(1), issuerAndSn,
				digestAlgorithm, authenticatedAttributes, digestEncryptAlg,
				encryptedData, null);

		DEROctetString derSourceData = new DEROctetString(sourceData);
		ContentInfo contentInfo;
		// withCont embeds the source bytes as an octet string; otherwise the ContentInfo carries
		// only the type and the package is detached, so verifiers must supply the content. A null
		// contentType falls back to the data identifier.
		if (withCont) {
			if (contentType == null) {
				contentInfo = new ContentInfo(PKCSObjectIdentifiers.data,
						derSourceData);
			} else {
				contentInfo = new ContentInfo(
						new DERObjectIdentifier(contentType), derSourceData);
			}
		} else {
			if (contentType == null) {
				contentInfo = new ContentInfo(PKCSObjectIdentifiers.data);
			} else {
				contentInfo = new ContentInfo(
						new DERObjectIdentifier(contentType));
			}
		}
		// The package starts with exactly one digest algorithm and one SignerInfo; the reSign
		// methods append to these sets later.
		ASN1EncodableVector derV = new ASN1EncodableVector();
		derV.add(digestAlgorithm);

		ASN1Set digestAlgorithms = new BERSet(derV);
		ASN1EncodableVector derV1 = new ASN1EncodableVector();
		derV1.add(signerInfo);
		ASN1Set signerInfos = new DERSet(derV1);

		ASN1EncodableVector v = new ASN1EncodableVector();
		// Every certificate in the chain is embedded, not just cert[0].
		for (int i = 0; i < cert.length; i++) {
			X509CertificateStructure certStruc = cert[i].getCertStructure();
			v.add(certStruc);
		}
		ASN1Set setCert = new BERSet(v);

		ASN1Set setCRL = null;
		// CRLs are optional; when crl is null the crls field of the SignedData is left absent.
		if (crl != null) {
			ASN1EncodableVector crlsVec = new ASN1EncodableVector();
			for (int i = 0; i < crl.length; i++) {
				CertificateList certList = crl[i].getCertificateList();
				crlsVec.add(certList);
			}
			setCRL = new BERSet(crlsVec);
		}

		// The result is a bare SignedData, not wrapped in a ContentInfo; pass it through
		// generateSignedDataContent before giving it to load, which expects the wrapper.
		return Parser.writeDERObj2Bytes(new SignedData(new DERInteger(1),
				digestAlgorithms, contentInfo, setCert, setCRL, signerInfos));
	}

	/**
	 * Produces a SignedData with no authenticated attributes: the session signs the raw source
	 * data with the chosen mechanism, so verifySignerInfo takes its no-attribute branch and checks
	 * the signature against the content directly. Embedding the content, the certificate and CRL
	 * sets and the output form follow the same rules as generateSignedDataWithMAC.
	 */
	public byte[] generateSignedData(boolean withCont, String contentType,
			byte[] sourceData, Mechanism digestAlg, JKey privateKey,
			X509Cert[] cert, X509CRL[] crl) throws PKIException {

		if(cert == null){
			throw new PKIException("850615", "产生签名数据，证书集合为空");
		}
		BigInteger sn = cert[0].getSerialNumber();
		String issuer = cert[0].getIssuer();
		IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(
				new X509Name(issuer), sn);

		AlgorithmIdentifier digestAlgorithm = null;
		AlgorithmIdentifier digestEncryptAlg = null;
		Mechanism signMechansim = null;
		if (privateKey.getKeyType().equals("RSA_Private")
				|| privateKey.getKeyType().equals("RSA_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			if (digestAlg.getMechanismType().equals("MD2")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md2, new DERNull());
				signMechansim = new Mechanism("MD2withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("MD5")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md5, new DERNull());
				signMechansim = new Mechanism("MD5withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withRSAEncryption");
			}
		} else if (privateKey.getKeyType().equals("ECDES_Private")
				|| privateKey.getKeyType().equals("ECDES_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
			if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withECDSA");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withECDSA");
			} else if (digestAlg.getMechanismType().equals("SCH")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sm3, new DERNull());
				signMechansim = new Mechanism("SCHwithECDSA");
			}
		} else {
			throw new PKIException("850653", "产生签名数据时私钥类型不支持");
		}

		// There is no separate digest step here, because a mechanism such as SHA1withECDSA hashes
		// sourceData itself.
		byte[] encryptedSignature = session.sign(signMechansim, privateKey,
				sourceData);
		DEROctetString encryptedData = new DEROctetString(encryptedSignature);
		// The null authenticated-attributes argument is what sends verifiers to check the
		// signature against the content itself.
		SignerInfo signerInfo = new SignerInfo(new DERInteger(1), issuerAndSn,
				digestAlgorithm, null, digestEncryptAlg, encryptedData, null);

		DEROctetString derSourceData = new DEROctetString(sourceData);

		ContentInfo contentInfo;
		if (withCont) {
			if (contentType == null) {
				contentInfo = new ContentInfo(PKCSObjectIdentifiers.data,
						derSourceData);
			} else {
				contentInfo = new ContentInfo(
						new DERObjectIdentifier(contentType), derSourceData);
			}
		} else {
			if (contentType == null) {
				contentInfo = new ContentInfo(PKCSObjectIdentifiers.data);
			} else {
				contentInfo = new ContentInfo(
						new DERObjectIdentifier(contentType));
			}
		}
		ASN1EncodableVector derV = new ASN1EncodableVector();
		derV.add(digestAlgorithm);

		ASN1Set digestAlgorithms = new BERSet(derV);
		ASN1EncodableVector derV1 = new ASN1EncodableVector();
		derV1.add(signerInfo);
		ASN1Set signerInfos = new DERSet(derV1);

		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < cert.length; i++) {
			X509CertificateStructure certStruc = cert[i].getCertStructure();
			v.add(certStruc);
		}
		ASN1Set setCert = new BERSet(v);

		ASN1Set setCRL = null;
		if (crl != null) {
			ASN1EncodableVector crlsVec = new ASN1EncodableVector();
			for (int i = 0; i < crl.length; i++) {
				CertificateList certList = crl[i].getCertificateList();
				crlsVec.add(certList);
			}
			setCRL = new BERSet(crlsVec);
		}

		return Parser.writeDERObj2Bytes(new SignedData(new DERInteger(1),
				digestAlgorithms, contentInfo, setCert, setCRL, signerInfos));
	}

	/**
	 * Signs a digest the caller has already computed instead of the content, so the package is
	 * always detached and holds no content bytes. The hash has to match digestAlg, because it goes
	 * into a DigestInfo under that algorithm; verifySignerInfoByHash checks the length against the
	 * algorithm.
	 */
	public byte[] generateSignedDataByHash(String contentType, byte[] hash,
			Mechanism digestAlg, JKey privateKey, X509Cert[] cert, X509CRL[] crl)
			throws PKIException {
		if(cert == null){
			throw new PKIException("850615", "产生签名数据，证书集合为空");
		}
		BigInteger sn = cert[0].getSerialNumber();
		String issuer = cert[0].getIssuer();
		IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(
				new X509Name(issuer), sn);

		// 获取私钥的签名算法和摘要算法
		AlgorithmIdentifier digestAlgorithm = null;
		AlgorithmIdentifier digestEncryptAlg = null;
		// The mapping here is narrower than in the content-based generate methods: RSA keys take
		// MD2, MD5 and SHA1, and EC keys take SHA1, SHA256 and SCH.
		if (privateKey.getKeyType().equals("RSA_Private")
				|| privateKey.getKeyType().equals("RSA_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			if (digestAlg.getMechanismType().equals("MD2")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md2, new DERNull());
			} else if (digestAlg.getMechanismType().equals("MD5")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md5, new DERNull());
			} else if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
			}
		} else if (privateKey.getKeyType().equals("ECDES_Private")
				|| privateKey.getKeyType().equals("ECDES_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
			if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
			} else if (digestAlg.getMechanismType().equals("SCH")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sm3, new DERNull());
			}
		} else {
			throw new PKIException("850653", "产生签名数据时私钥类型不支持");
		}
		// RSA产生的签名是PK #1签名, EC的签名是对摘要值的ECDSA签名
		byte[] bDigestInfo = Parser.writeDERObj2Bytes(new DigestInfo(
				digestAlgorithm, hash));
		// For RSA the DER DigestInfo, made of the algorithm identifier and the hash, is encrypted
		// with the private key under PKCS #1 v1.5 padding, which yields a PKCS #1 signature block;
		// for EC the raw hash is signed with NONEwithECDSA, which does no hashing of its own.
		byte[] encryptHash = digestEncryptAlg.getObjectId().equals(X9ObjectIdentifiers.id_ecPublicKey)
				? session.sign(new Mechanism("NONEwithECDSA"), privateKey, hash)
				: session.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), privateKey, bDigestInfo);

		DEROctetString encryptedData = new DEROctetString(encryptHash);
		SignerInfo signerInfo = new SignerInfo(new DERInteger(1), issuerAndSn,
				digestAlgorithm, null, digestEncryptAlg, encryptedData, null);

		ContentInfo contentInfo;
		// With no content to embed, contentType only labels the detached data and defaults to
		// data.
		if (contentType == null) {
			contentInfo = new ContentInfo(PKCSObjectIdentifiers.data);
		} else {
			contentInfo = new ContentInfo(new DERObjectIdentifier(contentType));
		}
		ASN1EncodableVector derV = new ASN1EncodableVector();
		derV.add(digestAlgorithm);

		ASN1Set digestAlgorithms = new BERSet(derV);
		ASN1EncodableVector derV1 = new ASN1EncodableVector();
		derV1.add(signerInfo);
		ASN1Set signerInfos = new DERSet(derV1);

		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < cert.length; i++) {
			X509CertificateStructure certStruc = cert[i].getCertStructure();
			v.add(certStruc);
		}
		ASN1Set setCert = new BERSet(v);

		ASN1Set setCRL = null;
		if (crl != null) {
			ASN1EncodableVector crlsVec = new ASN1EncodableVector();
			for (int i = 0; i < crl.length; i++) {
				CertificateList certList = crl[i].getCertificateList();
				crlsVec.add(certList);
			}
			setCRL = new BERSet(crlsVec);
		}

		return Parser.writeDERObj2Bytes(new SignedData(new DERInteger(1),
				digestAlgorithms, contentInfo, setCert, setCRL, signerInfos));
	}

	/**
	 * Adds a signer to the loaded SignedData over the content it already embeds. The new
	 * SignerInfo, the caller's certificates and CRLs and the digest algorithm are appended to the
	 * existing sets and written back into signedData, so the field itself changes and each further
	 * call adds one more signer.
	 */
	public byte[] reSignSignedData(Mechanism digestAlg, JKey privateKey,
			X509Cert[] cert, X509CRL[] crl) throws PKIException {
		if(cert == null){
			throw new PKIException("850615", "产生签名数据，证书集合为空");
		}
		 // Needs an earlier load. The content comes from the loaded package, so a detached package
		 // is refused with 850647 and the byte-array overload has to be used instead.
		 if(signedData == null){
			 throw new PKIException("850648",
			 "复签签名时，没有加载先前的签名数据");
		 }

		// 获取待签名的明文
		ContentInfo contentInfo = signedData.getContentInfo();
		if (contentInfo.getContent() == null) {
			throw new PKIException("850647", "复签签名时，没有待签名的明文");
		}
		byte[] sourceData = null;
		// Same content extraction as getContent: data and TSTInfo give the octet string's bytes,
		// and any other type is signed as the DER encoding of its content.
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.data)
				|| contentInfo.getContentType().equals(
						PKCSObjectIdentifiers.id_ct_TSTInfo)) {
			sourceData = ((ASN1OctetString) contentInfo.getContent())
					.getOctets();
		} else {
			sourceData = Parser.writeDERObj2Bytes(contentInfo.getContent()
					.getDERObject());
		}

		// 获取源签名组
		ASN1Set signerInfos = signedData.getSignerInfos();
		// The existing sets are read before any setter runs, so each merged set below starts from
		// the original members.
		ASN1Set signerCerts = signedData.getCertificates();
		ASN1Set signerCRLs = signedData.getCrls();
		ASN1Set digestAlgs = signedData.getDigestAlgorithms();

		// 产生新的签名
		// 获取证书序列号和颁发者
		BigInteger sn = cert[0].getSerialNumber();
		String issuer = cert[0].getIssuer();
		IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(
				new X509Name(issuer), sn);

		// 获取私钥的签名算法和摘要算法
		AlgorithmIdentifier digestAlgorithm = null;
		// Starts as rsaEncryption and is replaced only in the EC branch; any other key type throws
		// before it is used.
		AlgorithmIdentifier digestEncryptAlg = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption, new DERNull());

		Mechanism signMechansim = null;
		if (privateKey.getKeyType().equals("RSA_Private")
				|| privateKey.getKeyType().equals("RSA_PrivateID")) {
			if (digestAlg.getMechanismType().equals("MD2")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md2, new DERNull());
				signMechansim = new Mechanism("MD2withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("MD5")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md5, new DERNull());
				signMechansim = new Mechanism("MD5withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withRSAEncryption");
			}
		} else if (privateKey.getKeyType().equals("ECDES_Private")
				|| privateKey.getKeyType().equals("ECDES_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
			if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withECDSA");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withECDSA");
			} else if (digestAlg.getMechanismType().equals("SCH")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sm3, new DERNull());
				signMechansim = new Mechanism("SCHwithECDSA");
			}
		} else {
			throw new PKIException("850653", "产生签名数据时私钥类型不支持");
		}

		// As in generateSignedData, the new signer has no authenticated attributes and signs the
		// content directly.
		byte[] encryptedSignature = session.sign(signMechansim, privateKey,
				sourceData);
		DEROctetString encryptedData = new DEROctetString(encryptedSignature);
		SignerInfo signerInfo = new SignerInfo(new DERInteger(1), issuerAndSn,
				digestAlgorithm, null, digestEncryptAlg, encryptedData, null);
		ASN1EncodableVector signInfoDerVec = new ASN1EncodableVector();
		// Existing SignerInfos are copied in their order and the new one goes last; the signer set
		// is a DERSet while the certificate, CRL and digest-algorithm sets are BERSets, as in the
		// generate methods.
		Enumeration enumer = signerInfos.getObjects();
		while (enumer.hasMoreElements()) {
			signInfoDerVec.add((DEREncodable) enumer.nextElement());
		}
		signInfoDerVec.add(signerInfo);
		ASN1Set newSignerInfos = new DERSet(signInfoDerVec);
		signedData.setSignerInfos(newSignerInfos);

		ASN1EncodableVector certsVec = new ASN1EncodableVector();
		enumer = signerCerts.getObjects();
		while (enumer.hasMoreElements()) {
			certsVec.add((DEREncodable) enumer.nextElement());
		}

		// The new chain is appended with no duplicate check, so a certificate that is already
		// present ends up stored twice.
		for (int i = 0; i < cert.length; i++) {
			X509CertificateStructure certStruc = cert[i].getCertStructure();
			certsVec.add(certStruc);
		}
		ASN1Set setCert = new BERSet(certsVec);
		signedData.setCertificates(setCert);

		// When crl is null the original CRL set, possibly absent, is kept; otherwise the existing
		// CRLs are copied first and the new ones follow.
		ASN1Set setCRL = signerCRLs;
		if (crl != null) {
			ASN1EncodableVector crlsVec = new ASN1EncodableVector();
			if (signerCRLs != null) {
				enumer = signerCRLs.getObjects();
				while (enumer.hasMoreElements()) {
					crlsVec.add((DEREncodable) enumer.nextElement());
				}
			}

			for (int i = 0; i < crl.length; i++) {
				CertificateList certList = crl[i].getCertificateList();
				crlsVec.add(certList);
			}
			setCRL = new BERSet(crlsVec);
		}
		signedData.setCrls(setCRL);
		ASN1EncodableVector derV = new ASN1EncodableVector();
		// The new digest algorithm is appended even when an equal identifier is already listed.
		enumer = digestAlgs.getObjects();
		while (enumer.hasMoreElements()) {
			derV.add((DEREncodable) enumer.nextElement());
		}
		derV.add(digestAlgorithm);
		ASN1Set digestAlgorithms = new BERSet(derV);
		signedData.setDigestAlgorithms(digestAlgorithms);

		// Encodes the updated SignedData with no ContentInfo wrapper, as the generate methods do.
		return Parser.writeDERObj2Bytes(signedData);
	}

	/**
	 * 针对自己新生成的数据，重新签名.
	 * 
	 * @param sourceData
	 *            待签名的数据.
	 * @param digestAlg
	 *            签名时使用的摘要算法.
	 * @param privateKey
	 *            签名时使用的私钥.
	 * @param cert
	 *            证书的链路.
	 * @param crl
	 *            CRL的链路.
	 * @return 返回复签之后的数据包.
	 */
	public byte[] reSignSignedData(byte[] sourceData, Mechanism digestAlg,
			JKey privateKey, X509Cert[] cert, X509CRL[] crl) throws PKIException {
		// Unlike the overload above, the content comes from the caller and the package's own
		// content is never read, which allows adding a signer to a detached package. The whole
		// package only verifies if these are the same bytes the existing signers signed, since
		// verification checks every signer against one content.
		if(cert == null){
			throw new PKIException("850615", "产生签名数据，证书集合为空");
		}
		if (signedData == null) {
			throw new PKIException("850648", "复签签名时，没有加载先前的签名数据");
		}

		// 获取源签名组
		ASN1Set signerInfos = signedData.getSignerInfos();
		ASN1Set signerCerts = signedData.getCertificates();
		ASN1Set signerCRLs = signedData.getCrls();
		ASN1Set digestAlgs = signedData.getDigestAlgorithms();

		// 产生新的签名
		// 获取证书序列号和颁发者
		BigInteger sn = cert[0].getSerialNumber();
		String issuer = cert[0].getIssuer();
		IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(
				new X509Name(issuer), sn);

		// 获取私钥的签名算法和摘要算法
		AlgorithmIdentifier digestAlgorithm = null;
		AlgorithmIdentifier digestEncryptAlg = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption, new DERNull());

		Mechanism signMechansim = null;
		if (privateKey.getKeyType().equals("RSA_Private")
				|| privateKey.getKeyType().equals("RSA_PrivateID")) {
			if (digestAlg.getMechanismType().equals("MD2")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md2, new DERNull());
				signMechansim = new Mechanism("MD2withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("MD5")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md5, new DERNull());
				signMechansim = new Mechanism("MD5withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withRSAEncryption");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withRSAEncryption");
			}
		} else if (privateKey.getKeyType().equals("ECDES_Private")
				|| privateKey.getKeyType().equals("ECDES_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
			if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
				signMechansim = new Mechanism("SHA1withECDSA");
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
				signMechansim = new Mechanism("SHA256withECDSA");
			} else if (digestAlg.getMechanismType().equals("SCH")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sm3, new DERNull());
				signMechansim = new Mechanism("SCHwithECDSA");
			}
		} else {
			throw new PKIException("850653", "产生签名数据时私钥类型不支持");
		}

		// Signing and the merging of signer, certificates, CRLs and digest algorithm below match
		// the content-based overload step for step.
		byte[] encryptedSignature = session.sign(signMechansim, privateKey,
				sourceData);
		DEROctetString encryptedData = new DEROctetString(encryptedSignature);
		SignerInfo signerInfo = new SignerInfo(new DERInteger(1), issuerAndSn,
				digestAlgorithm, null, digestEncryptAlg, encryptedData, null);
		ASN1EncodableVector signInfoDerVec = new ASN1EncodableVector();
		Enumeration enumer = signerInfos.getObjects();
		while (enumer.hasMoreElements()) {
			signInfoDerVec.add((DEREncodable) enumer.nextElement());
		}
		signInfoDerVec.add(signerInfo);
		ASN1Set newSignerInfos = new DERSet(signInfoDerVec);
		signedData.setSignerInfos(newSignerInfos);

		ASN1EncodableVector certsVec = new ASN1EncodableVector();
		enumer = signerCerts.getObjects();
		while (enumer.hasMoreElements()) {
			certsVec.add((DEREncodable) enumer.nextElement());
		}

		for (int i = 0; i < cert.length; i++) {
			X509CertificateStructure certStruc = cert[i].getCertStructure();
			certsVec.add(certStruc);
		}
		ASN1Set setCert = new BERSet(certsVec);
		signedData.setCertificates(setCert);

		ASN1Set setCRL = signerCRLs;
		if (crl != null) {
			ASN1EncodableVector crlsVec = new ASN1EncodableVector();
			if (signerCRLs != null) {
				enumer = signerCRLs.getObjects();
				while (enumer.hasMoreElements()) {
					crlsVec.add((DEREncodable) enumer.nextElement());
				}
			}

			for (int i = 0; i < crl.length; i++) {
				CertificateList certList = crl[i].getCertificateList();
				crlsVec.add(certList);
			}
			setCRL = new BERSet(crlsVec);
		}
		signedData.setCrls(setCRL);
		ASN1EncodableVector derV = new ASN1EncodableVector();
		enumer = digestAlgs.getObjects();
		while (enumer.hasMoreElements()) {
			derV.add((DEREncodable) enumer.nextElement());
		}
		derV.add(digestAlgorithm);
		ASN1Set digestAlgorithms = new BERSet(derV);
		signedData.setDigestAlgorithms(digestAlgorithms);

		return Parser.writeDERObj2Bytes(signedData);
	}

	/**
	 * Hash-based counterpart of reSignSignedData: the new signer is made as in
	 * generateSignedDataByHash and appended to the loaded package, whose content is neither read
	 * nor required.
	 */
	public byte[] reSignSignedDataByHash(byte[] hash, Mechanism digestAlg,
			JKey privateKey, X509Cert[] cert, X509CRL[] crl)
			throws PKIException {
		if(cert == null){
			throw new PKIException("850615", "产生签名数据，证书集合为空");
		}
		if (signedData == null) {
			throw new PKIException("850648", "复签签名时，没有加载先前的签名数据");
		}

		// 获取源签名组
		ASN1Set signerInfos = signedData.getSignerInfos();
		ASN1Set signerCerts = signedData.getCertificates();
		ASN1Set signerCRLs = signedData.getCrls();
		ASN1Set digestAlgs = signedData.getDigestAlgorithms();

		// 产生新的签名
		// 获取证书序列号和颁发者
		BigInteger sn = cert[0].getSerialNumber();
		String issuer = cert[0].getIssuer();
		IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(
				new X509Name(issuer), sn);

		// 获取私钥的签名算法和摘要算法
		AlgorithmIdentifier digestAlgorithm = null;
		AlgorithmIdentifier digestEncryptAlg = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption, new DERNull());
		// RSA keys here map MD2, MD5 and SHA1; EC keys map SHA1, SHA256 and SCH.
		if (privateKey.getKeyType().equals("RSA_Private")
				|| privateKey.getKeyType().equals("RSA_PrivateID")) {
			if (digestAlg.getMechanismType().equals("MD2")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md2, new DERNull());

			} else if (digestAlg.getMechanismType().equals("MD5")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.md5, new DERNull());

			} else if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
			}
		} else if (privateKey.getKeyType().equals("ECDES_Private")
				|| privateKey.getKeyType().equals("ECDES_PrivateID")) {
			digestEncryptAlg = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
			if (digestAlg.getMechanismType().equals("SHA1")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha1, new DERNull());
			} else if (digestAlg.getMechanismType().equals("SHA256")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sha256, new DERNull());
			} else if (digestAlg.getMechanismType().equals("SCH")) {
				digestAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.sm3, new DERNull());
			}
		} else {
			throw new PKIException("850653", "产生签名数据时私钥类型不支持");
		}
		// RSA产生的签名是PK #1签名, EC的签名是对摘要值的ECDSA签名
		byte[] bDigestInfo = Parser.writeDERObj2Bytes(new DigestInfo(
				digestAlgorithm, hash));
		// Same signature forms as generateSignedDataByHash: PKCS #1 v1.5 encryption of the
		// DigestInfo for RSA, and NONEwithECDSA over the raw hash for EC.
		byte[] encryptHash = digestEncryptAlg.getObjectId().equals(X9ObjectIdentifiers.id_ecPublicKey)
				? session.sign(new Mechanism("NONEwithECDSA"), privateKey, hash)
				: session.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), privateKey, bDigestInfo);
		DEROctetString encryptedData = new DEROctetString(encryptHash);
		SignerInfo signerInfo = new SignerInfo(new DERInteger(1), issuerAndSn,
				digestAlgorithm, null, digestEncryptAlg, encryptedData, null);
		ASN1EncodableVector signInfoDerVec = new ASN1EncodableVector();
		Enumeration enumer = signerInfos.getObjects();
		while (enumer.hasMoreElements()) {
			signInfoDerVec.add((DEREncodable) enumer.nextElement());
		}
		// The new SignerInfo goes last; the rest of the merge updates signedData in place as in
		// the other reSign methods.
		signInfoDerVec.add(signerInfo);
		ASN1Set newSignerInfos = new DERSet(signInfoDerVec);
		signedData.setSignerInfos(newSignerInfos);

		ASN1EncodableVector certsVec = new ASN1EncodableVector();
		enumer = signerCerts.getObjects();
		while (enumer.hasMoreElements()) {
			certsVec.add((DEREncodable) enumer.nextElement());
		}

		for (int i = 0; i < cert.length; i++) {
			X509CertificateStructure certStruc = cert[i].getCertStructure();
			certsVec.add(certStruc);
		}
		ASN1Set setCert = new BERSet(certsVec);
		signedData.setCertificates(setCert);

		ASN1Set setCRL = signerCRLs;
		if (crl != null) {
			ASN1EncodableVector crlsVec = new ASN1EncodableVector();
			if (signerCRLs != null) {
				enumer = signerCRLs.getObjects();
				while (enumer.hasMoreElements()) {
					crlsVec.add((DEREncodable) enumer.nextElement());
				}
			}

			for (int i = 0; i < crl.length; i++) {
				CertificateList certList = crl[i].getCertificateList();
				crlsVec.add(certList);
			}
			setCRL = new BERSet(crlsVec);
		}
		signedData.setCrls(setCRL);
		ASN1EncodableVector derV = new ASN1EncodableVector();
		enumer = digestAlgs.getObjects();
		while (enumer.hasMoreElements()) {
			derV.add((DEREncodable) enumer.nextElement());
		}
		derV.add(digestAlgorithm);
		ASN1Set digestAlgorithms = new BERSet(derV);
		signedData.setDigestAlgorithms(digestAlgorithms);

		return Parser.writeDERObj2Bytes(signedData);
	}

	/**
	 * 将ContentContent的值生成签名数据包.
	 * 
	 * @param content
	 *            数据包原文的Data.
	 * @return 返回编码后的签名数据包.
	 * @throws PKIException
	 */
	public byte[] generateSignedDataContent(byte[] content) throws PKIException {
		// Parses content as a SignedData and wraps it in a ContentInfo of type signedData, which
		// turns the bare output of the generate and reSign methods into the form the load methods
		// read. The signedData field is not touched.
		SignedData signedData = SignedData.getInstance(Parser
				.writeBytes2DERObj(content));
		ContentInfo contentInfo = new ContentInfo(
				PKCSObjectIdentifiers.signedData, signedData);
		return Parser.writeDERObj2Bytes(contentInfo);
	}

	/**
	 * 加载签名数据包, 支持DER和Base64编码.
	 * 
	 * @param data
	 *            签名数据包.
	 * @throws PKIException
	 */
	public void load(byte[] data) throws PKIException {
		// The format is detected from the bytes: if Parser.isBase64Encode reports Base64,
		// convertBase64 prepares the text and Base64.decode turns it into DER; otherwise the bytes
		// are used as DER unchanged.
		boolean isB64 = Parser.isBase64Encode(data);

		byte[] derData = data;
		if (isB64) {
			byte[] tmpData = Parser.convertBase64(data);
			tmpData = Base64.decode(tmpData);
			derData = tmpData;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(derData);
		load(bis);
	}

	/**
	 * 加载Base64编码的签名数据包.
	 * 
	 * @param data
	 *            Base64编码的签名数据包.
	 * @throws PKIException
	 */
	public void loadBase64(byte[] data) throws PKIException {
		// No detection here: the input is always treated as Base64.
		byte[] tmpData = Parser.convertBase64(data);
		tmpData = Base64.decode(tmpData);
		ByteArrayInputStream bis = new ByteArrayInputStream(tmpData);
		load(bis);
	}

	/**
	 * The input is always treated as DER.
	 */
	public void loadDer(byte[] data) throws PKIException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		load(bis);
	}

	/**
	 * Installs an already parsed SignedData directly, skipping the ContentInfo step, so it accepts
	 * the bare structure the generate methods build.
	 */
	public void load(SignedData signedData) throws PKIException {
		this.signedData = signedData;
	}

	public void loadDer(String fileName) throws PKIException {
		byte[] data;
		try {
			// The buffer is sized from available() and filled by one read call; any I/O error
			// becomes 850604 before parsing starts.
			FileInputStream fin = new FileInputStream(fileName);
			data = new byte[fin.available()];
			fin.read(data);
			fin.close();
		} catch (Exception e) {
			throw new PKIException("850604", "解析PKCS7签名数据包失败", e);
		}
		loadDer(data);

	}

	/**
	 * File counterpart of loadBase64(byte[]): the file is read the same way as in loadDer and its
	 * contents are always treated as Base64.
	 */
	public void loadBase64(String fileName) throws PKIException {
		byte[] data;
		try {
			FileInputStream fin = new FileInputStream(fileName);
			data = new byte[fin.available()];
			fin.read(data);
			fin.close();
		} catch (Exception e) {
			throw new PKIException("850604", "解析PKCS7签名数据包失败", e);
		}
		loadBase64(data);
	}

	/**
	 * File counterpart of load(byte[]), so the Base64 or DER format is detected from the file
	 * contents.
	 */
	public void load(String fileName) throws PKIException {
		byte[] data;
		try {
			FileInputStream fin = new FileInputStream(fileName);
			data = new byte[fin.available()];
			fin.read(data);
			fin.close();
		} catch (Exception e) {
			throw new PKIException("850604", "解析PKCS7签名数据包失败", e);
		}
		load(data);
	}

	/**
	 * Reads exactly one ASN.1 object, which must be a SEQUENCE holding a ContentInfo whose content
	 * is a SignedData; anything else throws and comes back as 850604.
	 */
	private void load(InputStream ins) throws PKIException {
		SignedData sd;
		ASN1InputStream ais = new ASN1InputStream(ins);
		try {
			ASN1Sequence seq = (ASN1Sequence) ais.readObject();
			ContentInfo contentInfo = ContentInfo.getInstance(seq);
			sd = SignedData.getInstance(contentInfo.getContent());
			// The streams are closed only when parsing succeeds.
			ins.close();
			ais.close();
		} catch (Exception ex) {
			throw new PKIException("850604", "解析PKCS7签名数据包失败", ex);

		}
		// Assigned only after parsing succeeded, so a failed load keeps any earlier package in
		// place.
		signedData = sd;
	}

	/**
	 * Returns null for a detached package. Content of type data or TSTInfo comes back as raw
	 * octets, and any other type as the DER encoding of the embedded object, the same form the
	 * verify and reSign methods use.
	 */
	public byte[] getContent() throws PKIException {
		ContentInfo contentInfo = signedData.getContentInfo();
		byte[] sourceData = null;
		if (contentInfo.getContent() == null) {
			sourceData = null;
		} else if (contentInfo.getContentType().equals(
				PKCSObjectIdentifiers.data)
				|| contentInfo.getContentType().equals(
						PKCSObjectIdentifiers.id_ct_TSTInfo)) {
			sourceData = ((ASN1OctetString) contentInfo.getContent())
					.getOctets();
		} else {
			sourceData = Parser.writeDERObj2Bytes(contentInfo.getContent()
					.getDERObject());
		}
		return sourceData;
	}

	/**
	 * Converts every certificate embedded in the package, in set order; the result is not narrowed
	 * to the actual signers, and verifySignerInfo picks from it by issuer and serial number.
	 */
	public X509Cert[] getSignerCerts() throws PKIException {
		ASN1Set certSet = signedData.getCertificates();
		X509Cert[] signerCerts = new X509Cert[certSet.size()];
		for (int i = 0; i < certSet.size(); i++) {
			X509CertificateStructure certStru = X509CertificateStructure
					.getInstance(certSet.getObjectAt(i));
			signerCerts[i] = new X509Cert(certStru);
		}

		return signerCerts;
	}

	/**
	 * Returns true only if the set holds at least one SignerInfo and each of them verifies; the
	 * first signer that fails returns false, while a missing certificate or unsupported algorithm
	 * throws. With certs null, the embedded certificates are searched.
	 */
	private boolean verifySignerInfo(byte[] content, ASN1Set signerInfos,
			X509Cert[] certs) throws PKIException {
		try {
			boolean bResult = false;
			if (certs == null) {
				certs = getSignerCerts();
			}

			Enumeration signerEnumer = signerInfos.getObjects();
			while (signerEnumer.hasMoreElements()) {
				SignerInfo signerInfo = SignerInfo.getInstance(signerEnumer
						.nextElement());
				IssuerAndSerialNumber issuerAndSN = signerInfo
						.getIssuerAndSerialNumber();
				X509Cert signerCert = getSignerCert(certs, issuerAndSN);
				if (signerCert == null) {
					throw new PKIException("850649", "验证签名时，签名数据中缺少签名者证书");
				}
				DERObjectIdentifier encryptionId = signerInfo
						.getDigestEncryptionAlgorithm().getObjectId();
				// Only RSA and EC digest-encryption algorithms get past this check; the empty
				// branch is the accepted case.
				if (encryptionId.equals(PKCSObjectIdentifiers.rsaEncryption) || encryptionId.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
					
				} else {
					throw new PKIException("850629", "解析数字签名数据,算法不支持");
				}
				DERObjectIdentifier digestId = signerInfo.getDigestAlgorithm()
						.getObjectId();
				// The key family and the signer's digest algorithm give the verification
				// mechanism: RSA accepts MD2, MD5, SHA1 and SHA256, EC accepts SHA1, SHA256 and
				// SM3, with SM3 mapped to SCHwithECDSA; anything else throws 850629.
				Mechanism signM;
				if (encryptionId.equals(PKCSObjectIdentifiers.rsaEncryption)) {
					if (digestId.equals(PKCSObjectIdentifiers.md2)) {
						signM = new Mechanism("MD2withRSAEncryption");
					} else if (digestId.equals(PKCSObjectIdentifiers.md5)) {
						signM = new Mechanism("MD5withRSAEncryption");
					} else if (digestId.equals(PKCSObjectIdentifiers.sha1)) {
						signM = new Mechanism("SHA1withRSAEncryption");
					} else if (digestId.equals(PKCSObjectIdentifiers.sha256)) {
						signM = new Mechanism("SHA256withRSAEncryption");
					} else {
						throw new PKIException("850629", "解析数字签名数据,算法不支持");
					}
				} else {
					if (digestId.equals(PKCSObjectIdentifiers.sha1)) {
						signM = new Mechanism("SHA1withECDSA");
					} else if (digestId.equals(PKCSObjectIdentifiers.sha256)) {
						signM = new Mechanism("SHA256withECDSA");
					} else if (digestId.equals(PKCSObjectIdentifiers.sm3)) {
						signM = new Mechanism("SCHwithECDSA");
					} else {
						throw new PKIException("850629", "解析数字签名数据,算法不支持");
					}
				}
				JKey pubKey = signerCert.getPublicKey();
				byte[] signature = signerInfo.getEncryptedDigest().getOctets();

				ASN1Set authAttributes = signerInfo.getAuthenticatedAttributes();
				boolean signerVerified = false;
				// With authenticated attributes the signature covers their encoded set, not the
				// content; the content is tied in only through the message-digest attribute
				// compared below.
				if (authAttributes != null) {
					
					byte[] bAuthAttries = Parser.writeDERObj2Bytes(authAttributes);
					// If the signature over the attributes fails, signerVerified stays false and
					// the method returns false after this block. If it passes but no
					// message-digest attribute is found, the result is also false.
					if(session.verifySign(signM, pubKey, bAuthAttries, signature)){
						
						// Each attribute is read as a SEQUENCE of identifier and value set, and
						// only the first value is examined; identifiers are compared through their
						// string forms.
						for (int i = 0; i < authAttributes.size(); i++) {
							DERSequence derSeq = (DERSequence) authAttributes.getObjectAt(i).getDERObject();
							
							if(PKCSObjectIdentifiers.pkcs_9_at_messageDigest.toString().equalsIgnoreCase(derSeq.getObjectAt(0).toString())){
								DERSet derSet = (DERSet) derSeq.getObjectAt(1);
								DEREncodable derObj = derSet.getObjectAt(0);
								if (derObj instanceof ASN1OctetString) {
									byte[] msgDigest = ((ASN1OctetString) derObj).getOctets();
									
									// the digest algorithm the signer names
									Mechanism digMechanism = new Mechanism(
											digestId.equals(PKCSObjectIdentifiers.md2) ? "MD2"
											: digestId.equals(PKCSObjectIdentifiers.md5) ? "MD5"
											: digestId.equals(PKCSObjectIdentifiers.sha256) ? "SHA256"
											: digestId.equals(PKCSObjectIdentifiers.sm3) ? "SCH" : "SHA1");
									
									// The content is hashed with the digest the signer names, and
									// an identifier outside the listed ones falls back to SHA1.
									// For example a SignerInfo naming sha256 hashes the content
									// with SHA256 and compares it with the stored 32-byte value.
									byte[] newMsgDigest = session.digest(digMechanism, content);
									DEROctetString strMsgDigest = new DEROctetString(msgDigest);
									DEROctetString strNewMsgDigest = new DEROctetString(newMsgDigest);
									// Both digests are wrapped as octet strings and compared
									// through their string forms, ignoring case; a mismatch fails
									// the whole verification at once.
									if(strNewMsgDigest.toString().equalsIgnoreCase(strMsgDigest.toString())){
										signerVerified = true;
									}else{
										return false;
									}
								}
							}else if(PKCSObjectIdentifiers.id_ct_MACAddress.toString().equalsIgnoreCase(derSeq.getObjectAt(0).toString())){
								// MAC attribute as written by generateSignedDataWithMAC; it is
								// read only after the signature over the attributes has passed.
								DERSet derSet = (DERSet) derSeq.getObjectAt(1);
								DEREncodable derObj = derSet.getObjectAt(0);
								if (derObj instanceof ASN1OctetString) {
									byte[] signMACAdd = ((ASN1OctetString) derObj).getOctets();
									
									// 去掉MAC地址前的标识
									signedMAC = new String(signMACAdd);
									// A value that contains CFCA_MAC_ID has its first nine
									// characters, the length of that prefix, removed, leaving the
									// address that followed it; a value without the prefix sets
									// signedMAC to null.
									if(signedMAC.indexOf(CFCA_MAC_ID) == -1){
										signedMAC = null;
									}else{
										signedMAC = signedMAC.substring(9);
									}
								}
							}
						}
					}
					
					
				} else {
					// Without attributes the signature is checked directly over the content bytes,
					// which is the form generateSignedData and the reSign methods produce.
					signerVerified = session.verifySign(signM, pubKey, content, signature);
				}
				if (!signerVerified) {
					return false;
				}
				// bResult becomes true only after a signer passes, so an empty SignerInfo set
				// returns false.
				bResult = true;
			}
			return bResult;
		} catch (Exception ex) {
			// Every exception, including the PKIExceptions thrown above for a missing certificate
			// or unsupported algorithm, is wrapped again with code 850604.
			throw new PKIException("850604", "验证PKCS7签名失败", ex);
		}
	}

	/**
	 * Stream form of verifySignerInfo: each signature is checked with session.verifySign over the
	 * streamed content itself and authenticated attributes are not consulted, so it suits packages
	 * whose signers sign the content directly. It returns true and false under the same rules as
	 * the byte-array form.
	 */
	private boolean verifySignerInfo(InputStream content, ASN1Set signerInfos,
			X509Cert[] certs) throws PKIException {
		try {
			if (certs == null) {
				certs = getSignerCerts();
			}

			boolean bResult = false;
			// each check reads its stream to the end, so several signers each get a copy of the content
			byte[] data = null;
			// With one signer the caller's stream goes straight to the session and is not closed
			// here; with more, the stream is read into memory and closed once, and each signer
			// gets its own ByteArrayInputStream over that copy.
			if (signerInfos.size() > 1) {
				data = Streams.readAll(content);
				content.close();
			}
			Enumeration signerEnumer = signerInfos.getObjects();
			while (signerEnumer.hasMoreElements()) {
				SignerInfo signerInfo = SignerInfo.getInstance(signerEnumer
						.nextElement());
				IssuerAndSerialNumber issuerAndSN = signerInfo
						.getIssuerAndSerialNumber();
				X509Cert signerCert = getSignerCert(certs, issuerAndSN);
				if (signerCert == null) {
					throw new PKIException("850649", "验证签名时，签名数据中缺少签名者证书");
				}
				DERObjectIdentifier encryptionId = signerInfo.getDigestEncryptionAlgorithm().getObjectId();
				if (encryptionId.equals(PKCSObjectIdentifiers.rsaEncryption) || encryptionId.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
					
				} else {
					throw new PKIException("850629", "解析数字签名数据,算法不支持");
				}
				DERObjectIdentifier digestId = signerInfo.getDigestAlgorithm().getObjectId();
				Mechanism signM;
				if (encryptionId.equals(PKCSObjectIdentifiers.rsaEncryption)) {
					if (digestId.equals(PKCSObjectIdentifiers.md2)) {
						signM = new Mechanism("MD2withRSAEncryption");
					} else if (digestId.equals(PKCSObjectIdentifiers.md5)) {
						signM = new Mechanism("MD5withRSAEncryption");
					} else if (digestId.equals(PKCSObjectIdentifiers.sha1)) {
						signM = new Mechanism("SHA1withRSAEncryption");
					} else if (digestId.equals(PKCSObjectIdentifiers.sha256)) {
						signM = new Mechanism("SHA256withRSAEncryption");
					} else {
						throw new PKIException("850629", "解析数字签名数据,算法不支持");
					}
				} else {
					if (digestId.equals(PKCSObjectIdentifiers.sha1)) {
						signM = new Mechanism("SHA1withECDSA");
					} else if (digestId.equals(PKCSObjectIdentifiers.sha256)) {
						signM = new Mechanism("SHA256withECDSA");
					} else if (digestId.equals(PKCSObjectIdentifiers.sm3)) {
						signM = new Mechanism("SCHwithECDSA");
					} else {
						throw new PKIException("850629", "解析数字签名数据,算法不支持");
					}
				}
				
				byte[] signature = signerInfo.getEncryptedDigest().getOctets();
				JKey pubKey = signerCert.getPublicKey();
				if (!session.verifySign(signM, pubKey,
						data == null ? content : new ByteArrayInputStream(data), signature)) {
					return false;
				}
				bResult = true;
			}
			return bResult;
		} catch (Exception ex) {
			throw new PKIException("850604", "验证PKCS7签名失败", ex);
		}
	}

	/**
	 * Checks each signer against a hash the caller supplies instead of content. Returns true only
	 * if the set is not empty and every signer matches; a missing certificate, an unsupported
	 * algorithm or a hash of the wrong length throws.
	 */
	private boolean verifySignerInfoByHash(byte[] hash, ASN1Set signerInfos,
			X509Cert[] certs) throws PKIException {
		try {
			if (certs == null) {
				certs = getSignerCerts();
			}
			Enumeration signerEnumer = signerInfos.getObjects();

			boolean equals = false;
			while (signerEnumer.hasMoreElements()) {
				SignerInfo signerInfo = SignerInfo.getInstance(signerEnumer
						.nextElement());

				IssuerAndSerialNumber issuerAndSN = signerInfo
						.getIssuerAndSerialNumber();
				X509Cert signerCert = getSignerCert(certs, issuerAndSN);
				if (signerCert == null) {
					throw new PKIException("850649", "验证签名时，签名数据中缺少签名者证书");
				}

				DERObjectIdentifier encryptionId = signerInfo.getDigestEncryptionAlgorithm().getObjectId();
				if (encryptionId.equals(PKCSObjectIdentifiers.rsaEncryption) || encryptionId.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
					
				} else {
					throw new PKIException("850629", "解析数字签名数据,算法不支持");
				}

				DERObjectIdentifier digestId = signerInfo.getDigestAlgorithm().getObjectId();
				// Length check against the signer's digest: MD2 and MD5 give 16 bytes and SHA1
				// gives 20. Any other digest, SHA256 and SM3 included, throws 850629 here, so
				// hash-based verification covers only these three.
				if (digestId.equals(PKCSObjectIdentifiers.md2)
						|| digestId.equals(PKCSObjectIdentifiers.md5)) {
					if (hash.length != 16) {
						throw new PKIException("850652", "文摘值与签名数据中的签名算法不匹配");
					}
				} else if (digestId.equals(PKCSObjectIdentifiers.sha1)) {
					if (hash.length != 20) {
						throw new PKIException("850652", "文摘值与签名数据中的签名算法不匹配");
					}
				} else {
					throw new PKIException("850629", "解析数字签名数据,算法不支持");
				}

				byte[] signature = signerInfo.getEncryptedDigest().getOctets();

				JKey pubKey = signerCert.getPublicKey();
				// 将hash构造为PK #1 Info
				AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(digestId,
						new DERNull());
				// Builds again the DigestInfo an RSA signer encrypted, with a NULL parameter as in
				// generateSignedDataByHash, so the decrypted block can be compared byte for byte.
				DigestInfo digestInfo = new DigestInfo(digestAlg, hash);
				byte[] bDigestInfo = Parser.writeDERObj2Bytes(digestInfo);

				Mechanism mechanism;
				if (encryptionId.equals(PKCSObjectIdentifiers.rsaEncryption)) {
					mechanism = new Mechanism("RSA/ECB/PKCS1PADDING");
					// Decryption with the public key removes the PKCS #1 padding, and any
					// difference in the DigestInfo encoding makes the byte comparison fail.
					byte[] decryptHash = session.decrypt(mechanism, pubKey, signature);
					equals = Arrays.equals(decryptHash, bDigestInfo);
				} else {
					// an ECDSA signature is not decrypted but checked against the hash
					mechanism = new Mechanism("NONEwithECDSA");
					equals = session.verifySign(mechanism, pubKey, hash, signature);
				}
				if (!equals) {
					return false;
				}
			}
			// equals starts false and is set only inside the loop, so an empty SignerInfo set
			// returns false.
			return equals;
		} catch (Exception ex) {
			throw new PKIException("850604", "验证PKCS7签名失败", ex);
		}
	}

	/**
	 * Verifies against the content embedded in the loaded package, searching certs for signer
	 * certificates. Data and TSTInfo packages must carry content or 850604 is thrown; other types
	 * are verified against the DER encoding of their content.
	 */
	public boolean verifyP7SignedData(X509Cert[] certs) throws PKIException {
		byte[] sourceData;
		ContentInfo contentInfo = signedData.getContentInfo();
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.data) || 
				contentInfo.getContentType().equals(PKCSObjectIdentifiers.id_ct_TSTInfo)) {
			
			if (contentInfo.getContent() == null) {
				throw new PKIException("850604", "验证PKCS7签名失败", new Exception(
						"no sourceData to be verify."));
			}

			sourceData = ((ASN1OctetString) contentInfo.getContent()).getOctets();
		} else {
			sourceData = Parser.writeDERObj2Bytes(contentInfo.getContent().getDERObject());
		}
		ASN1Set aset = signedData.getSignerInfos();
		return verifySignerInfo(sourceData, aset, certs);
	}

	/**
	 * Same as the certs overload, but only the certificates embedded in the package are searched.
	 */
	public boolean verifyP7SignedData() throws PKIException {
		byte[] sourceData;
		ContentInfo contentInfo = signedData.getContentInfo();
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.data) 
				|| contentInfo.getContentType().equals(PKCSObjectIdentifiers.id_ct_TSTInfo)) {
			if (contentInfo.getContent() == null) {
				throw new PKIException("850604", "验证PKCS7签名失败", new Exception(
						"no sourceData to be verify."));
			}
			sourceData = ((ASN1OctetString) contentInfo.getContent()).getOctets();
		} else {
			sourceData = Parser.writeDERObj2Bytes(contentInfo.getContent().getDERObject());
		}
		ASN1Set aset = signedData.getSignerInfos();

		// The content array is cloned before verification, so verification works on its own copy
		// of the octets.
		return verifySignerInfo(sourceData.clone(), aset, null);
	}

	/**
	 * For detached packages: the caller supplies the signed content, and any content inside the
	 * package is ignored.
	 */
	public boolean verifyP7SignedData(byte[] sourceData, X509Cert[] certs)
			throws PKIException {
		ASN1Set aset = signedData.getSignerInfos();
		return verifySignerInfo(sourceData, aset, certs);
	}

	/**
	 * Same as the overload above, but signer certificates come only from the package.
	 */
	public boolean verifyP7SignedData(byte[] sourceData) throws PKIException {
		ASN1Set aset = signedData.getSignerInfos();
		return verifySignerInfo(sourceData, aset, null);
	}

	/**
	 * Hash-based verification with the embedded certificates; hashData must be the raw digest of
	 * the content under each signer's algorithm.
	 */
	public boolean verifyP7SignedDataByHash(byte[] hashData)
			throws PKIException {
		ASN1Set aset = signedData.getSignerInfos();
		return verifySignerInfoByHash(hashData, aset, null);
	}

	/**
	 * Same as the overload above, with signer certificates looked up in certs.
	 */
	public boolean verifyP7SignedDataByHash(byte[] hashData, X509Cert[] certs)
			throws PKIException {
		ASN1Set aset = signedData.getSignerInfos();
		return verifySignerInfoByHash(hashData, aset, certs);
	}

	/**
	 * Streams the content to each signer's check; buffering and closing follow the InputStream
	 * form of verifySignerInfo.
	 */
	public boolean verifyP7SignedData(InputStream sourceData, X509Cert[] certs)
			throws PKIException {
		ASN1Set aset = signedData.getSignerInfos();
		return verifySignerInfo(sourceData, aset, certs);
	}

	/**
	 * Same as the overload above, with the embedded certificates.
	 */
	public boolean verifyP7SignedData(InputStream sourceData)
			throws PKIException {
		ASN1Set aset = signedData.getSignerInfos();
		return verifySignerInfo(sourceData, aset, null);
	}

	/**
	 * Linear search for the first certificate whose issuer string equals the SignerInfo's issuer
	 * name and whose serial number is numerically equal; returns null when none matches, which the
	 * callers turn into 850649. A match needs both sides to render the issuer name as the same
	 * string.
	 */
	private X509Cert getSignerCert(X509Cert[] certs,
			IssuerAndSerialNumber issuerAndSN) throws PKIException {
		String issuer = issuerAndSN.getName().toString();
		BigInteger sn = issuerAndSN.getCertificateSerialNumber().getValue();
		for (int i = 0; i < certs.length; i++) {
			String tmpIssuer = certs[i].getIssuer();
			BigInteger tmpSN = certs[i].getSerialNumber();
			if (tmpIssuer.equals(issuer) && tmpSN.compareTo(sn) == 0) {
				return certs[i];
			}
		}
		return null;
	}

	/**
	 * Returns the MAC address found by the last attribute-based verification, or null if none has
	 * been read yet or the stored value lacked the CFCA_MAC_ID prefix.
	 */
	public String getSignedMAC() {
		return signedMAC;
	}

}
