/*
 * Wraps a session-backed crypto API in digest, PKCS#1 and CMS/PKCS#7 signing, re-signing and
 * verification calls, taking and returning Base64 bytes. Each signing method first checks signAlg
 * against the three RSA constants and maps it to a digest mechanism or digest OID. It then passes
 * the work to Session, PKCS7SignedData or a CMSSignedDataStreamGenerator, and the file variants
 * stream the source through the generator in bufferSize chunks. The verify methods store their
 * outcome in instance fields: two flags, signer certificates, embedded content and a MAC string.
 * getSignedContent, getSigerCert and getSignedMAC read those fields, so they must run after a
 * verify call and they reflect whichever verify call ran last on the same instance.
 */
package com.lorvatix.util.pki.api;

import com.lorvatix.util.ini.MACAddressUtil;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.cms.Attribute;
import com.lorvatix.util.pki.asn1.cms.AttributeTable;
import com.lorvatix.util.pki.asn1.cms.CMSAttributes;
import com.lorvatix.util.pki.asn1.cms.Time;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.DigestInfo;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cms.CMSAttributeTableGenerator;
import com.lorvatix.util.pki.cms.CMSException;
import com.lorvatix.util.pki.cms.CMSSignedData;
import com.lorvatix.util.pki.cms.CMSSignedDataParser;
import com.lorvatix.util.pki.cms.CMSSignedDataStreamGenerator;
import com.lorvatix.util.pki.cms.CMSTypedStream;
import com.lorvatix.util.pki.cms.DefaultSignedAttributeTableGenerator;
import com.lorvatix.util.pki.cms.SignerInformation;
import com.lorvatix.util.pki.cms.SignerInformationStore;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.pkcs.PKCS7SignedData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 摘要、签名及验签相关的接口。
 *
 * 签名格式支持PKCS#1以及CMS(PKCS#7)，结果以Base64编码输出。
 */
public class SignatureUtil {
	
	/**
	 * MAC text from the signed attributes, set by p7VerifySignMessage, p7VerifySignMessageDetached
	 * and the three streaming file verifications. The P1 verifications, p7VerifySignByHash and
	 * verifyTimeStamp leave it unchanged.
	 */
	private String signedMAC=null;
	
	/**
	 * Embedded content, stored only by p7VerifySignMessage. Every other verify call leaves
	 * whatever was stored before, which is null on a fresh instance.
	 */
	private byte[] signedContent=null;

	/**
	 * Every certificate found in the signed data by the streaming verifications and
	 * verifyTimeStamp, not only the ones matching a SignerInfo. getSigerCert converts these into
	 * X509Cert when verifyFileOpt is the deciding flag.
	 */
	private List signerCertsList=null;

	/**
	 * Result array of getSigerCert. The in-memory P7 verifications assign it directly; on the file
	 * path getSigerCert rebuilds it from signerCertsList on each call. The P1 verifications do not
	 * touch it.
	 */
	private X509Cert[] sigerX509Cert=null;

	/**
	 * Set by the streaming verifications and verifyTimeStamp, and never cleared by the in-memory
	 * ones. getSigerCert tests verifyMsgOpt first, so a later in-memory verification takes
	 * precedence even while this flag is still true.
	 */
	private boolean verifyFileOpt=false;

	/**
	 * Set by every in-memory P1 and P7 verification and cleared by the streaming ones.
	 * getSignedContent requires it, so after a file verification that method throws 850913.
	 */
	private boolean verifyMsgOpt=false;

	/**
     * MD5算法
     */
	public static final String MD5="MD5";

    /**
     * SHA1算法
     */
	public static final String SHA1="SHA1";

    /**
     * MD5withRSA算法
     */	
	public static final String MD5_RSA="MD5withRSAEncryption";

    /**
     * SHA1withRSA算法
     */	
	public static final String SHA1_RSA="SHA1withRSAEncryption";

    /**
     * SHA256withRSA算法
     */
	public static final String SHA256_RSA="SHA256withRSAEncryption";

	/**
	 * Prefix added before the local MAC address when the MAC attribute is built, and searched for
	 * when it is read back. getSignedMAC strips a fixed 9 characters, which is this constant's
	 * length, so the prefix and that count must change together.
	 */
	final static String CFCA_MAC_ID="CFCASECLD";

	/**
	 * 制作原文文摘，文摘算法为MD5或SHA1，
	 * 对文摘进行Base64编码后输出。
	 * 
	 * @param src
	 *            待签名信息原文
	 * @param hashAlg
	 *            文摘算法，支持MD5、SHA1
	 * @param session
	 *            用于算法的加密机session
	 * @return Base64编码的文摘 
	 * 
	 * @exception PKIException
	 */
	public  byte[] hash(byte[] src, String hashAlg, Session session)
			throws PKIException {
		// Only the exact, case-sensitive names MD5 and SHA1 pass. A null hashAlg throws
		// NullPointerException from equals rather than a PKIException.
		if (!hashAlg.equals(MD5) && !hashAlg.equals(SHA1)) {
			throw new PKIException("850923", "不支持的文摘算法类型");
		}
		// The session computes the raw digest, 16 bytes for MD5 or 20 for SHA1, and the method
		// returns its Base64 text as bytes. With standard padding that is 24 and 28 bytes
		// respectively.
		byte[] hash = session.digest(new Mechanism(hashAlg), src);
		return Base64.encode(hash);
	}

	/**
	 * 制作文件文摘，文摘算法为MD5或SHA1，
	 * 对文摘进行Base64编码后输出。
	 * 
	 * @param sourceFilePath
	 *            待签名文件路径
	 * @param bufferSize
	 *            生成摘要每次更新数据的大小
	 * @param hashAlg
	 *            文摘算法，支持MD5、SHA1
	 * @param session the session
	 * @return Base64编码的文摘 
	 * 
	 * @exception PKIException
	 * 
	 */
	public  byte[] hash(String sourceFilePath, int bufferSize, String hashAlg, Session session)
			throws PKIException {
		// The algorithm is checked before the file is opened, so a rejected name never opens a
		// stream.
		if (!hashAlg.equals(MD5) && !hashAlg.equals(SHA1)) {
			throw new PKIException("850923", "不支持的文摘算法类型");
		}
		InputStream fis;
		try {
			// Only a missing or unreadable path is mapped here, to 850924. The stream is handed to
			// session.digest and is not closed in this method.
			fis = new FileInputStream(sourceFilePath);
		} catch (FileNotFoundException ex) {
			throw new PKIException("850924", "对文件做HASH失败 " + ex.getMessage(),
					ex);
		}
		// bufferSize sets how many bytes the session reads per digest update, so a 10,000-byte
		// file with bufferSize 4096 is fed in three updates.
		byte[] hash = session.digest(new Mechanism(hashAlg), fis, bufferSize);
		return Base64.encode(hash);
	}

	/**
	 * 生成PKCS1签名数据，结果为Base64编码。
	 * @param src
	 *            待签名信息原文
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param privateKey
	 *            签名时使用的私钥
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p1SignMessage(byte[] src, String signAlg, JKey privateKey,
			Session session) throws PKIException {
		// The full signature name becomes the Mechanism, so the session hashes and signs src in
		// one step. p1SignByHash instead builds the DigestInfo itself from a hash the caller
		// supplies.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// src is the raw message, not Base64; only the resulting signature is Base64-encoded.
		byte[] signData = session.sign(new Mechanism(signAlg), privateKey, src);
		return Base64.encode(signData);
	}

	/**
	 * 产生PKCS1摘要加密后的签名结果
     * 本方法针对摘要数据进行PKCS1签名。 
     * 首先根据摘要算法的OID重新组装摘要数据，
     * 再用私钥对组装后的摘要数据进行私钥加密，最后对加密后的数据做Base64编码，结果输出。
	 * @param hash
	 *            Base64编码的待签名摘要数据，摘要算法需与signAlg一致 
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param privateKey
	 *            签名时使用的私钥
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p1SignByHash(byte[] hash, String signAlg,
			JKey privateKey, Session session) throws PKIException {
		// Here signAlg only selects which digest OID labels the caller's hash; no hashing happens
		// in this method.
		DERObjectIdentifier digestOID = null;
		if (signAlg.equals(MD5_RSA)) {
			digestOID = PKCSObjectIdentifiers.md5;
		} else if (signAlg.equals(SHA1_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha1;
		} else if (signAlg.equals(SHA256_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha256;
		} else {
			throw new PKIException("850911", "不支持的签名算法");
		}

		// The DigestInfo algorithm carries explicit NULL parameters. p1VerifySignByHash builds the
		// same structure, and its byte comparison depends on both sides encoding it identically.
		AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(digestOID,
				new DERNull());
		// The Base64-decoded hash is used as given; its length is not checked against the OID, so
		// a 20-byte value paired with SHA256_RSA is still wrapped and signed.
		DigestInfo digestInfo = new DigestInfo(digestAlg, Base64.decode(hash));
		// DER encoding fixes the exact bytes that are padded and transformed with the private key.
		byte[] bDigestInfo = Parser.writeDERObj2Bytes(digestInfo);
		// A PKCS#1 padded RSA operation with the private key over the DER DigestInfo.
		// p1VerifySignByHash reverses it with the certificate's public key and compares the
		// result.
		byte[] encryptHash = session.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), privateKey,
				bDigestInfo);
		return Base64.encode(encryptHash);
	}

	/**
	 * 验证PKCS1数字签名
	 * @param src
	 *            待验签名信息原文
	 * @param signData
	 *            Base64编码的PKCS#1签名结果
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param signerCert
	 *            签名者证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 验签结果
	 */
	public  boolean p1VerifySignMessage(byte[] src, byte[] signData,
			String signAlg, X509Cert signerCert, Session session)
			throws PKIException {
		// Same three-name check as the signing side. Any other string is rejected before the
		// signature is decoded.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// signData is Base64-decoded, while src is passed raw. The session recomputes the digest
		// of src under the named mechanism and checks it against the signature with the
		// certificate's public key.
		boolean verify = session.verifySign(new Mechanism(signAlg),
				signerCert.getPublicKey(), src, Base64.decode(signData));
		// Only the flag changes. sigerX509Cert and signedMAC keep the values an earlier call left,
		// so getSigerCert after this returns those earlier certificates, or null on a fresh
		// instance.
		verifyMsgOpt = true;
		return verify;
	}

	/**
	 * 验证PKCS1摘要签名结果。 本方法可以与p1SignByHash()方法结对使用。
	 * 
	 * @param hash
	 *            Base64编码的待验签摘要数据，摘要算法需与signAlg一致 
	 * @param signData
	 *            Base64编码的PKCS#1摘要加密结果
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param signerCert
	 *            签名者证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 验签结果
	 */
	public  boolean p1VerifySignByHash(byte[] hash, byte[] signData,
			String signAlg, X509Cert signerCert, Session session)
			throws PKIException {
		// Rebuilds the DigestInfo that p1SignByHash would have produced for this hash and
		// algorithm, so the two methods must map signAlg to the same OIDs.
		DERObjectIdentifier digestOID = null;
		if (signAlg.equals(MD5_RSA)) {
			digestOID = PKCSObjectIdentifiers.md5;
		} else if (signAlg.equals(SHA1_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha1;
		} else if (signAlg.equals(SHA256_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha256;
		} else {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// NULL parameters are added exactly as p1SignByHash adds them; otherwise the DER bytes
		// would differ and verification would return false.
		AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(digestOID,
				new DERNull());
		DigestInfo digestInfo = new DigestInfo(digestAlg, Base64.decode(hash));
		byte[] bDigestInfo = Parser.writeDERObj2Bytes(digestInfo);
		// Applying the public key to the decoded signature recovers the signer's DigestInfo bytes,
		// as long as the session strips the PKCS#1 padding.
		byte[] decryptHash = session.decrypt(new Mechanism("RSA/ECB/PKCS1PADDING"),
				signerCert.getPublicKey(), Base64.decode(signData));
		// The flag is set before the comparison, so it is set even when the result is false.
		verifyMsgOpt = true;
		// Byte-for-byte comparison: a different OID, hash length or a single changed digest byte
		// yields false rather than an exception.
		return Arrays.equals(decryptHash, bDigestInfo);
	}

	/**
	 * 生成P7签名数据
	 * 
	 * @param encapsulated
	 *            签名结果中是否包含原文
	 * @param srcMsg
	 *            待签名数据
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCerts
	 *            签名证书链， 按证书链的顺序排序 
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7SignMessage(boolean encapsulated, byte[] srcMsg,
			String signAlg, JKey prvKey, X509Cert[] signCerts, Session session)
			throws PKIException {
		// Rejects unknown names before PKCS7SignedData is built, so an unsupported algorithm never
		// reaches the session.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// This PKCS7SignedData instance is bound to the session that will perform the digest and
		// private-key operations.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		Mechanism mechanism = null;
		// MD5_RSA maps to MD5 and SHA256_RSA to the literal "SHA256". The final else is reached
		// only by SHA1_RSA, because the check above has already excluded everything else.
		if (signAlg.equals(MD5_RSA)) {
			mechanism = new Mechanism(MD5);
		} else if (signAlg.equals(SHA256_RSA)) {
			mechanism = new Mechanism("SHA256");
		} else {
			mechanism = new Mechanism(SHA1);
		}
		// encapsulated decides whether srcMsg is embedded in the result. The content type is
		// PKCS7SignedData.DATA and the last argument is passed as null.
		byte[] signData = p7.generateSignedData(encapsulated,
				PKCS7SignedData.DATA, srcMsg, mechanism, prvKey, signCerts,
				null);
		// The signed data goes through generateSignedDataContent before Base64 encoding. That is
		// the form the p7Verify methods hand back to loadBase64.
		return Base64.encode(p7.generateSignedDataContent(signData));
	}

	/**
	 * 生成P7签名数据，在签名时会自动添加MAC地址。
	 * 
	 * @param encapsulated
	 *            签名结果中是否包含原文
	 * @param srcMsg
	 *            待签名数据
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCerts
	 *            签名证书链， 按证书链的顺序排序。 
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7SignMessageWithMAC(boolean encapsulated, byte[] srcMsg,
			String signAlg, JKey prvKey, X509Cert[] signCerts, Session session)
			throws PKIException {
		// Same validation and algorithm mapping as p7SignMessage; the only difference is the
		// generator call below.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// The PKCS7SignedData instance is built fresh for each call, so no state carries over
		// between signatures.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		Mechanism mechanism = null;
		// MD5_RSA maps to MD5 and SHA256_RSA to "SHA256"; only SHA1_RSA reaches the else.
		if (signAlg.equals(MD5_RSA)) {
			mechanism = new Mechanism(MD5);
		} else if (signAlg.equals(SHA256_RSA)) {
			mechanism = new Mechanism("SHA256");
		} else {
			mechanism = new Mechanism(SHA1);
		}
		// The WithMAC generator adds the MAC attribute. p7VerifySignMessage and
		// p7VerifySignMessageDetached later expose it through getSignedMAC.
		byte[] signData = p7.generateSignedDataWithMAC(encapsulated,
				PKCS7SignedData.DATA, srcMsg, mechanism, prvKey, signCerts,
				null);
		// Produces the same encoded, Base64 form as p7SignMessage.
		return Base64.encode(p7.generateSignedDataContent(signData));
	}

	/**
	 * 针对消息文摘生成P7签名数据，本方法为分离数字签名方法。 
	 * 消息原文不会包含在签名结果中。
	 * 
	 * @param abstract_
	 *            Base64编码的待签名消息的摘要
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCerts
	 *            签名证书链 
	 *            按证书链的顺序排序。
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7SignByHash(byte[] abstract_, String signAlg, JKey prvKey,
			X509Cert[] signCerts, Session session) throws PKIException {
		// Rejects unknown names; the digest in abstract_ must have been made with the hash
		// matching signAlg.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// A fresh PKCS7SignedData bound to the session performs the private-key step.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		Mechanism mechanism = null;
		// Same mapping: MD5, "SHA256", or SHA1 for SHA1_RSA.
		if (signAlg.equals(MD5_RSA)) {
			mechanism = new Mechanism(MD5);
		} else if (signAlg.equals(SHA256_RSA)) {
			mechanism = new Mechanism("SHA256");
		} else {
			mechanism = new Mechanism(SHA1);
		}
		// There is no encapsulated flag, because only the decoded digest is available. The result
		// is always detached and can be checked with p7VerifySignByHash or, given the message,
		// p7VerifySignMessageDetached.
		byte[] signData = p7.generateSignedDataByHash(PKCS7SignedData.DATA,
				Base64.decode(abstract_), mechanism, prvKey, signCerts, null);
		// Encoded the same way as the other P7 signing methods.
		return Base64.encode(p7.generateSignedDataContent(signData));
	}

	/**
	 * 对P7签名数据重新进行签名。 本方法为融合模式签名。 
	 * 输入的签名结果中必须有消息原文。
	 * 
	 * @param signedMsg
	 *            已有的签名数据
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCerts
	 *            签名证书链， 按证书链的顺序排序
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7ReSignMessage(byte[] signedMsg, String signAlg,
			JKey prvKey, X509Cert[] signCerts, Session session)
			throws PKIException {
		// Checked before the existing signature is parsed, so a bad name never triggers parsing.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// A fresh PKCS7SignedData bound to the session holds the loaded structure.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		// loadBase64 must run before reSignSignedData, which adds a signer to the structure loaded
		// here. The input has to carry the original content, because no message is passed.
		p7.loadBase64(signedMsg);
		Mechanism mechanism = null;
		// Same mapping as the other P7 methods.
		if (signAlg.equals(MD5_RSA)) {
			mechanism = new Mechanism(MD5);
		} else if (signAlg.equals(SHA256_RSA)) {
			mechanism = new Mechanism("SHA256");
		} else {
			mechanism = new Mechanism(SHA1);
		}
		// The new signer uses this mechanism, key and chain; existing signers in the loaded data
		// are handled by reSignSignedData.
		byte[] signData = p7.reSignSignedData(mechanism, prvKey, signCerts,
				null);
		// Output is encoded the same way as a fresh signature.
		return Base64.encode(p7.generateSignedDataContent(signData));
	}

	/**
	 * 对P7签名数据重新进行签名。 本方法为分离数字签名，
	 * 进行签名时需要传入原文。
	 * 
	 * @param message
	 *            待签名数据
	 * @param signedMsg
	 *            已有的签名数据
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCerts
	 *            签名证书链， 按证书链的顺序排序
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7ReSignMessageDetached(byte[] message, byte[] signedMsg,
			String signAlg, JKey prvKey, X509Cert[] signCerts, Session session)
			throws PKIException {
		// Same algorithm check as p7ReSignMessage.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// A fresh PKCS7SignedData bound to the session.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		// Loads the existing detached signature. Because it carries no content, the message must
		// be passed again below.
		p7.loadBase64(signedMsg);
		Mechanism mechanism = null;
		// Same mapping as the other P7 methods.
		if (signAlg.equals(MD5_RSA)) {
			mechanism = new Mechanism(MD5);
		} else if (signAlg.equals(SHA256_RSA)) {
			mechanism = new Mechanism("SHA256");
		} else {
			mechanism = new Mechanism(SHA1);
		}
		// message must be the content the existing signature covers, since the new signer signs it
		// and the result stays detached.
		byte[] signData = p7.reSignSignedData(message, mechanism, prvKey,
				signCerts, null);
		// Encoded the same way as the other P7 signing methods.
		return Base64.encode(p7.generateSignedDataContent(signData));
	}

	/**
	 * 针对原文摘要对P7签名数据重新做签名，本方法为分离数字签名。 
	 * 
	 * @param abstract_
	 *            Base64编码的待签名消息的摘要
	 * @param signedMsg
	 *            已有的签名数据
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCerts
	 *            签名证书链， 按证书链的顺序排序
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7ReSignByHash(byte[] abstract_, byte[] signedMsg,
			String signAlg, JKey prvKey, X509Cert[] signCerts, Session session)
			throws PKIException {
		// Same algorithm check; abstract_ must be a digest made with the hash that matches
		// signAlg.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// A fresh PKCS7SignedData bound to the session.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		// The existing signature is loaded first so the new signer can be added to it.
		p7.loadBase64(signedMsg);
		Mechanism mechanism = null;
		// Same mapping as the other P7 methods.
		if (signAlg.equals(MD5_RSA)) {
			mechanism = new Mechanism(MD5);
		} else if (signAlg.equals(SHA256_RSA)) {
			mechanism = new Mechanism("SHA256");
		} else {
			mechanism = new Mechanism(SHA1);
		}
		// Only the decoded digest is signed, so the result remains a detached signature.
		byte[] signData = p7.reSignSignedDataByHash(Base64.decode(abstract_),
				mechanism, prvKey, signCerts, null);
		// Encoded the same way as the other P7 signing methods.
		return Base64.encode(p7.generateSignedDataContent(signData));
	}

	/**
	 * 验证P7分离数字签名
     * 
	 * @param srcMsg
	 *            待验签信息原文
	 * @param signData
	 *            P7签名数据
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 验签结果
	 */
	public  boolean p7VerifySignMessageDetached(byte[] srcMsg,
			byte[] signData, Session session) throws PKIException {
		// A fresh PKCS7SignedData bound to the session.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		// signData is the Base64 output of the P7 signing methods.
		p7.loadBase64(signData);
		// The caller supplies the content because the loaded structure does not carry it.
		boolean verifyed = p7.verifyP7SignedData(srcMsg);
		// Reads the MAC only after verification has run, and stores it even when verification
		// returned false.
		signedMAC=p7.getSignedMAC();
		// signedContent is not set here, so getSignedContent then returns whatever an earlier call
		// left, or null on a fresh instance.
		verifyMsgOpt = true;
		// These certificates become the result of getSigerCert, because verifyMsgOpt is now true.
		sigerX509Cert = p7.getSignerCerts();
		return verifyed;
	}

	/**
	 * 验证对原文摘要的P7分离数字签名
	 * 
	 * @param abstract_
	 *            Base64编码的待验签信息的摘要
	 * @param signData
	 *            P7签名数据
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 验签结果 
	 */
	public  boolean p7VerifySignByHash(byte[] abstract_, byte[] signData,
			Session session) throws PKIException {
		// A fresh PKCS7SignedData bound to the session.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		// The existing signature is parsed first.
		p7.loadBase64(signData);
		// Checks the signature against the decoded digest; the message itself is never needed.
		boolean verifyed = p7.verifyP7SignedDataByHash(Base64.decode(abstract_));
		// signedMAC is not updated here, so getSignedMAC keeps the value from an earlier
		// verification.
		verifyMsgOpt = true;
		// These certificates become the result of getSigerCert.
		sigerX509Cert = p7.getSignerCerts();
		return verifyed;
	}

	/**
	 * 验证P7融合签名
     * 验签完成后，可调用getSignedContent获取签名中的消息原文。
	 * 
	 * @param signData
	 *            P7签名数据
	 * @param session
	 *            用于算法的加密机session
	 * @return 验签结果
	 * @exception PKIException
	 */
	public  boolean p7VerifySignMessage(byte[] signData, Session session)
			throws PKIException {
		// A fresh PKCS7SignedData bound to the session.
		PKCS7SignedData p7 = new PKCS7SignedData(session);
		// The encapsulated signature is parsed first.
		p7.loadBase64(signData);
		// The no-argument call verifies against the content embedded in the signature.
		boolean verifyed = p7.verifyP7SignedData();
		// signedMAC is taken from the verified structure, even when the result is false.
		signedMAC=p7.getSignedMAC();
		// The flag is set even when verification fails, so the getters still return data from an
		// unverified signature.
		verifyMsgOpt = true;
		// This is the only method that fills signedContent.
		signedContent = p7.getContent();
		// These certificates become the result of getSigerCert.
		sigerX509Cert = p7.getSignerCerts();
		return verifyed;
	}

	/**
	 * 获取P7融合签名中的消息原文
	 * 
	 * @return 签名中的消息原文
	 * @exception PKIException
	 */
	public  byte[] getSignedContent() throws PKIException {
		// Gate on verifyMsgOpt only. After a file verification this throws, and after an in-memory
		// verification other than p7VerifySignMessage it may return stale or null content.
		if (!verifyMsgOpt) {
			throw new PKIException("850913", "没有执行验签名操作");
		}
		return signedContent;
	}

	/**
	 * 取签名者证书。本方法在验签后调用，
	 * 用于取得签名数据中的证书，而不用自己解签名数据取证书
	 * 
	 * @exception PKIException
	 * @return 签名者证书
	 */
	public  X509Cert[] getSigerCert() throws PKIException {
		// verifyMsgOpt is tested first, so the array stored by an in-memory P7 verification wins
		// over the file-side list.
		if (verifyMsgOpt) {
			return sigerX509Cert;
		} else if (verifyFileOpt) {
			// An empty list returns null, not an empty array.
			int size = signerCertsList.size();
			if (size == 0) {
				return null;
			}
			// The array is rebuilt and replaced on every call. For example, a signature carrying a
			// signer certificate and two chain certificates yields three entries, in the order the
			// certificate store returned them.
			sigerX509Cert = new X509Cert[size];
			for (int i = 0; i < size; i++) {
				try {
					// Each JCA certificate is re-encoded and parsed into an X509Cert; an encoding
					// failure maps to 850915.
					sigerX509Cert[i] = new X509Cert(((X509Certificate) signerCertsList
							.get(i)).getEncoded());
				} catch (CertificateEncodingException ex) {
					throw new PKIException("850915",
							"获得签名者证书的X509Certificate编码失败 "
									+ ex.getMessage(), ex);
				}
			}
			return this.sigerX509Cert;
		} else {
			// Neither flag is set, so no verification has run on this instance.
			throw new PKIException("850913", "没有执行验签名操作");
		}
	}

	/**
	 * 对文件的数字签名
	 * 
	 * @param encapsulated
	 *            签名结果中是否包含原文
	 * @param srcFilePath
	 *            待签名的文件路径
	 * @param signFilePath
	 *            P7签名文件输出路径
	 * @param bufferSize
	 *            读写缓冲区大小
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCert
	 *            签名证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 */
	public  void p7SignFile(boolean encapsulated, String srcFilePath,
			String signFilePath, int bufferSize, String signAlg, JKey prvKey,
			X509Cert signCert, Session session) throws PKIException {

		// Validated before the generator is created, so an unsupported name fails with 850911
		// before anything else happens.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// The generator does its hashing and signing through the session.
		CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(
				session);
		String digestOID = null;
		// The generator takes the digest OID as a string; SHA1_RSA falls to the else branch.
		if (signAlg.equals(MD5_RSA)) {
			digestOID = PKCSObjectIdentifiers.md5.getId();
		} else if (signAlg.equals(SHA256_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha256.getId();
		} else {
			digestOID = PKCSObjectIdentifiers.sha1.getId();
		}
		try {
			// The signer and certificates must be registered before gen.open below, which starts
			// writing the output.
			gen.addSigner(prvKey, signCert, digestOID);
		} catch (InvalidKeyException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		// Only the signer's own certificate is embedded, even though signCert may belong to a
		// longer chain.
		List certList = new ArrayList();
		certList.add(Parser.convertX509Cert(signCert));
		CertStore certs;
		try {
			// Uses the "Collection" store type from the provider registered as "BC". If that
			// provider is not installed, this fails with 850912.
			certs = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		try {
			gen.addCertificatesAndCRLs(certs);
		} catch (CMSException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (CertStoreException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		FileOutputStream fos;
		// The output file is created or truncated before the source is read, so a later failure
		// leaves whatever was written so far in it.
		File file = new File(signFilePath);
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		try {
			// Bytes written to sigOut are digested and, when encapsulated is true, also copied
			// into the signed-data output.
			OutputStream sigOut = gen.open(fos, encapsulated);
			BufferedOutputStream bfOut = new BufferedOutputStream(sigOut,
					bufferSize);
			FileInputStream srcFIS = new FileInputStream(srcFilePath);
			BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
					bufferSize);
			// The loop target is the byte count that available() reports before reading. For a
			// 10,000-byte file with bufferSize 4096, the reads return 4096, 4096 and 1808 bytes.
			int fileLen = srcFIS.available();
			int readTotalLen = 0, readLen = 0;
			byte[] data = new byte[bufferSize];
			while (readTotalLen < fileLen) {
				readLen = srcBufIS.read(data);
				// An end of stream before fileLen bytes have been read is reported as a read
				// error.
				if (readLen == -1) {
					if (fileLen != readTotalLen) {
						throw new Exception("读取原文数据错误");
					}
					break;
				}
				bfOut.write(data, 0, readLen);
				readTotalLen += readLen;
			}
			srcBufIS.close();
			// Closing bfOut also closes sigOut, which completes the signed-data structure. fos is
			// closed after that, so the trailing bytes reach the file.
			bfOut.close();
			fos.close();
		} catch (Exception ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

	}

	/**
	 * 对文件的数字签名
     * 在产生P7签名时，签名信息中会自动包含MAC地址。
	 * @param encapsulated
	 *            签名结果中是否包含原文
	 * @param srcFilePath
	 *            待签名的文件路径
	 * @param signFilePath
	 *            P7签名文件输出路径
	 * @param bufferSize
	 *            读写缓冲区大小
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCert
	 *            签名证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 */
	public  void p7SignFileWithMAC(boolean encapsulated, String srcFilePath,
			String signFilePath, int bufferSize, String signAlg, JKey prvKey,
			X509Cert signCert, Session session) throws PKIException {

		// Same check and mapping as p7SignFile; the difference is the signed attribute added
		// below.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// The generator does its hashing and signing through the session.
		CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(
				session);
		// SHA1_RSA falls to the else branch.
		String digestOID = null;
		if (signAlg.equals(MD5_RSA)) {
			digestOID = PKCSObjectIdentifiers.md5.getId();
		} else if (signAlg.equals(SHA256_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha256.getId();
		} else {
			digestOID = PKCSObjectIdentifiers.sha1.getId();
		}
		try {
			// Builds an Attribute, SEQUENCE { OID, SET { OCTET STRING } }, whose single value is
			// the prefix followed by the local MAC address.
			DERObjectIdentifier authMACAddressID = PKCSObjectIdentifiers.id_ct_MACAddress;
			String strAuthMACAddress = CFCA_MAC_ID
					+ MACAddressUtil.getMacAddress();
			// getBytes uses the platform default charset; getSignedMAC decodes with the same
			// default when reading the value back.
			DEROctetString derOctetMACAddress = new DEROctetString(strAuthMACAddress.getBytes());
			DERSet authOctetMACAddress = new DERSet(derOctetMACAddress);

			ASN1EncodableVector authMacAddressVect = new ASN1EncodableVector();
			authMacAddressVect.add(authMACAddressID);
			authMacAddressVect.add(authOctetMACAddress);
			DERSequence authMacAddressSeq = new DERSequence(
					authMacAddressVect);

			ASN1EncodableVector authMacAddVecFinal = new ASN1EncodableVector();
			authMacAddVecFinal.add(authMacAddressSeq);
			// The table holds this single attribute. DefaultSignedAttributeTableGenerator puts it
			// into the signed attributes, so the signature covers it.
			AttributeTable attTable = new AttributeTable(authMacAddVecFinal);
			CMSAttributeTableGenerator signedAttrGenerator = new DefaultSignedAttributeTableGenerator(
					attTable);
			// The null argument means no unsigned-attribute generator is supplied.
			gen.addSigner(prvKey, signCert, digestOID, signedAttrGenerator,
					null);
		} catch (InvalidKeyException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (IOException e) {
			throw new PKIException("850614", "产生签名数据包失败", e);
		}
		// Only the signer's own certificate is embedded.
		List certList = new ArrayList();
		certList.add(Parser.convertX509Cert(signCert));
		CertStore certs;
		try {
			// Requires the "BC" provider, as in p7SignFile.
			certs = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		try {
			// Certificates are added before gen.open.
			gen.addCertificatesAndCRLs(certs);
		} catch (CMSException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (CertStoreException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		FileOutputStream fos;
		// The output file is created or truncated before the source is read.
		File file = new File(signFilePath);
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		try {
			// encapsulated controls whether the file content is also written into the output.
			OutputStream sigOut = gen.open(fos, encapsulated);
			BufferedOutputStream bfOut = new BufferedOutputStream(sigOut,
					bufferSize);
			FileInputStream srcFIS = new FileInputStream(srcFilePath);
			BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
					bufferSize);
			// The loop stops at the length available() reports at the start.
			int fileLen = srcFIS.available();
			int readTotalLen = 0, readLen = 0;
			byte[] data = new byte[bufferSize];
			while (readTotalLen < fileLen) {
				readLen = srcBufIS.read(data);
				if (readLen == -1) {
					if (fileLen != readTotalLen) {
						throw new Exception("读取原文数据错误");
					}
					break;
				}
				bfOut.write(data, 0, readLen);
				readTotalLen += readLen;
			}
			srcBufIS.close();
			// Closing the buffered stream completes the signed data before fos is closed.
			bfOut.close();
			fos.close();
		} catch (Exception ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

	}

	/**
	 * 对文件的数字签名，签名结果输出到内存中
     * 本方法输出文件的P7分离数字签名结果，签名结构中不包含原文。 
	 * @param srcFilePath
	 *            待签名的文件路径
	 * @param bufferSize
	 *            读写缓冲区大小
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCert
	 *            签名证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7SignFileDetachedOutMsg(String srcFilePath,
			int bufferSize, String signAlg, JKey prvKey, X509Cert signCert,
			Session session) throws PKIException {

		// Same check and mapping as p7SignFile, but the result stays in memory.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// The generator does its hashing and signing through the session.
		CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(
				session);
		// SHA1_RSA falls to the else branch.
		String digestOID = null;
		if (signAlg.equals(MD5_RSA)) {
			digestOID = PKCSObjectIdentifiers.md5.getId();
		} else if (signAlg.equals(SHA256_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha256.getId();
		} else {
			digestOID = PKCSObjectIdentifiers.sha1.getId();
		}
		try {
			// Adds the signer before certificates and before the generator is opened.
			gen.addSigner(prvKey, signCert, digestOID);
		} catch (InvalidKeyException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		// Only the signer's certificate is embedded.
		List certList = new ArrayList();
		certList.add(Parser.convertX509Cert(signCert));
		CertStore certs = null;
		try {
			// Requires the "BC" provider.
			certs = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		try {
			gen.addCertificatesAndCRLs(certs);
		} catch (CMSException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (CertStoreException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		// Holds only the signed-data structure. With encapsulation off, its size does not grow
		// with the size of the source file.
		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		try {
			// false forces a detached result whatever the caller wants.
			OutputStream sigOut = gen.open(byteArrayOS, false);
			BufferedOutputStream bfOut = new BufferedOutputStream(sigOut,
					bufferSize);
			FileInputStream srcFIS = new FileInputStream(srcFilePath);
			BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
					bufferSize);
			// Reads until the length available() reported at the start has been consumed.
			int fileLen = srcFIS.available();
			int readTotalLen = 0, readLen = 0;
			byte[] data = new byte[bufferSize];
			while (readTotalLen < fileLen) {
				readLen = srcBufIS.read(data);
				if (readLen == -1) {
					if (fileLen != readTotalLen) {
						throw new Exception("读取原文数据错误");
					}
					break;
				}
				bfOut.write(data, 0, readLen);
				readTotalLen += readLen;
			}
			srcBufIS.close();
			// Closing bfOut completes the structure; toByteArray is read only after that, so the
			// SignerInfo is included.
			bfOut.close();
			byteArrayOS.close();
			// Returns Base64 that p7VerifySignFileDetachedOutMsg and p7ReSignFileDetachedOutMsg
			// decode.
			return Base64.encode(byteArrayOS.toByteArray());
		} catch (Exception ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

	}

	/**
	 * 对文件的数字签名，签名结果输出到内存中
	 * 本方法输出文件的P7分离数字签名结果，签名结构中不包含原文。 
     * 在产生P7签名时，签名信息中会自动包含MAC地址。
	 * @param srcFilePath
	 *            待签名的文件路径
	 * @param bufferSize
	 *            读写缓冲区大小
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCert
	 *            签名证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7SignFileDetachedOutMsgWithMAC(String srcFilePath,
			int bufferSize, String signAlg, JKey prvKey, X509Cert signCert,
			Session session) throws PKIException {

		// Same check and mapping as p7SignFileDetachedOutMsg, with the MAC attribute added as in
		// p7SignFileWithMAC.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		// The generator does its hashing and signing through the session.
		CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(
				session);
		// SHA1_RSA falls to the else branch.
		String digestOID = null;
		if (signAlg.equals(MD5_RSA)) {
			digestOID = PKCSObjectIdentifiers.md5.getId();
		} else if (signAlg.equals(SHA256_RSA)) {
			digestOID = PKCSObjectIdentifiers.sha256.getId();
		} else {
			digestOID = PKCSObjectIdentifiers.sha1.getId();
		}
		try {
			// Builds the same single-attribute table as p7SignFileWithMAC: the OID with one octet
			// string holding the prefix and the MAC address.
			DERObjectIdentifier authMACAddressID = PKCSObjectIdentifiers.id_ct_MACAddress;
			String strAuthMACAddress = SignatureUtil.CFCA_MAC_ID
					+ MACAddressUtil.getMacAddress();
			DEROctetString derOctetMACAddress = new DEROctetString(strAuthMACAddress.getBytes());
			DERSet authOctetMACAddress = new DERSet(derOctetMACAddress);
			ASN1EncodableVector authMacAddressVect = new ASN1EncodableVector();
			authMacAddressVect.add(authMACAddressID);
			authMacAddressVect.add(authOctetMACAddress);
			DERSequence authMacAddressSeq = new DERSequence(
					authMacAddressVect);
			ASN1EncodableVector authMacAddVecFinal = new ASN1EncodableVector();
			authMacAddVecFinal.add(authMacAddressSeq);
			AttributeTable attTable = new AttributeTable(authMacAddVecFinal);
			CMSAttributeTableGenerator signedAttrGenerator = new DefaultSignedAttributeTableGenerator(
					attTable);
			// No unsigned attributes are supplied.
			gen.addSigner(prvKey, signCert, digestOID, signedAttrGenerator,
					null);
		} catch (InvalidKeyException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (IOException e) {
			throw new PKIException("850614", "产生签名数据包失败", e);
		}
		// Only the signer's certificate is embedded.
		List certList = new ArrayList();
		certList.add(Parser.convertX509Cert(signCert));
		CertStore certs;
		try {
			// Requires the "BC" provider.
			certs = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
		} catch (NoSuchProviderException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}
		try {
			// Certificates are registered before open.
			gen.addCertificatesAndCRLs(certs);
		} catch (CMSException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		} catch (CertStoreException ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		try {
			// Always detached; only the signature structure is held in memory.
			OutputStream sigOut = gen.open(byteArrayOS, false);
			BufferedOutputStream bfOut = new BufferedOutputStream(sigOut,
					bufferSize);
			FileInputStream srcFIS = new FileInputStream(srcFilePath);
			BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
					bufferSize);
			// Reads until the initial available() count has been consumed.
			int fileLen = srcFIS.available();
			int readTotalLen = 0, readLen = 0;
			byte[] data = new byte[bufferSize];
			while (readTotalLen < fileLen) {
				readLen = srcBufIS.read(data);
				if (readLen == -1) {
					if (fileLen != readTotalLen) {
						throw new Exception("读取原文数据错误");
					}
					break;
				}
				bfOut.write(data, 0, readLen);
				readTotalLen += readLen;
			}
			srcBufIS.close();
			// The structure is completed before toByteArray is read.
			bfOut.close();
			byteArrayOS.close();
			// Returns the result in the same Base64 form as p7SignFileDetachedOutMsg.
			return Base64.encode(byteArrayOS.toByteArray());
		} catch (Exception ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

	}

	/**
	 * 对已有的文件分离数字签名进行重新签名
	 * 本方法为分离数字签名
     * 
	 * @param srcFilePath
	 *            待签名的文件路径
	 * @param origiSignFilePath
	 *            原P7签名文件路径
	 * @param reSignFilePath
	 *            重新签名后的P7签名文件输出路径
	 * @param bufferSize
	 *            读写缓冲区大小
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCert
	 *            签名证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 */
	public  void p7ReSignFileDetached(String srcFilePath,
			String origiSignFilePath, String reSignFilePath, int bufferSize,
			String signAlg, JKey prvKey, X509Cert signCert, Session session)
			throws PKIException {

		// Validated before either file is opened.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		try {
			// The original detached signature is read completely into a CMSSignedData before any
			// output is created. An unparsable original therefore fails before reSignFilePath is
			// touched.
			FileInputStream signData = new FileInputStream(origiSignFilePath);
			BufferedInputStream bis = new BufferedInputStream(signData,
					bufferSize);
			// Parsing happens in the CMSSignedData constructor, so an unparsable original throws
			// before reSignFilePath is opened.
			CMSSignedData originalSignedData = new CMSSignedData(bis);
			// The original's embedded certificates and SignerInfos are carried into the new
			// signature.
			CertStore originalCertCrlStore = originalSignedData
					.getCertificatesAndCRLs("Collection", "BC");
			SignerInformationStore originalSignerInfo = originalSignedData
					.getSignerInfos();
			// A null selector returns every certificate in the store.
			Collection certStore = originalCertCrlStore
					.getCertificates(null);
			// SHA1_RSA falls to the else branch.
			String digestOID = null;
			if (signAlg.equals(MD5_RSA)) {
				digestOID = PKCSObjectIdentifiers.md5.getId();
			} else if (signAlg.equals(SHA256_RSA)) {
				digestOID = PKCSObjectIdentifiers.sha256.getId();
			} else {
				digestOID = PKCSObjectIdentifiers.sha1.getId();
			}
			// The output is opened only after the original has been parsed.
			FileOutputStream fos = new FileOutputStream(reSignFilePath);

			CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(
					session);
			gen.addSigner(prvKey, signCert, digestOID);
			// The original SignerInfos are copied as they are. They stay valid only if srcFilePath
			// holds the same bytes that were originally signed.
			gen.addSigners(originalSignerInfo);

			// The new signer's certificate comes first, then every original one. The list is not
			// deduplicated, so a signer who signs again is listed twice.
			List certList = new ArrayList();
			certList.add(Parser.convertX509Cert(signCert));
			certList.addAll(certStore);
			// Requires the "BC" provider.
			CertStore newCerts = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
			gen.addCertificatesAndCRLs(newCerts);
			// The source is streamed again below so the new signer's digest can be computed.
			OutputStream sigOut = gen.open(fos);
			BufferedOutputStream bfOut = new BufferedOutputStream(sigOut,
					bufferSize);
			FileInputStream srcFIS = new FileInputStream(srcFilePath);
			BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
					bufferSize);
			// Reads until the initial available() count has been consumed.
			int fileLen = srcFIS.available();
			int readTotalLen = 0, readLen = 0;
			byte[] data = new byte[bufferSize];
			while (readTotalLen < fileLen) {
				readLen = srcBufIS.read(data);
				if (readLen == -1) {
					if (fileLen != readTotalLen) {
						throw new Exception("读取数据错误");
					}
					break;
				}
				bfOut.write(data, 0, readLen);
				readTotalLen += readLen;
			}
			srcBufIS.close();
			// Closing bfOut completes the new structure; the original signature stream and fos are
			// closed after it.
			bfOut.close();
			bis.close();
			fos.close();
		} catch (Exception ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

	}

	/**
	 * 对已有的文件分离数字签名进行重新签名, 将签名结果输出到内存中
	 * 本方法为分离数字签名
     * 
	 * @param srcFilePath
	 *            待签名的文件路径
	 * @param origiSignData
	 *            原始签名数据
	 * @param bufferSize
	 *            读写缓冲区大小
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCert
	 *            签名证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 编码后的签名数据
	 */
	public  byte[] p7ReSignFileDetachedOutMsg(String srcFilePath,
			byte[] origiSignData, int bufferSize, String signAlg, JKey prvKey,
			X509Cert signCert, Session session) throws PKIException {

		// Same flow as p7ReSignFileDetached, except that the original signature arrives as Base64
		// and the result is returned.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		try {
			// The Base64 signature is decoded completely before parsing.
			ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(
					Base64.decode(origiSignData));
			BufferedInputStream bis = new BufferedInputStream(byteArrayIS,
					bufferSize);
			// The original structure, certificates and signers are extracted before the new
			// generator is built.
			CMSSignedData originalSignedData = new CMSSignedData(bis);
			CertStore originalCertCrlStore = originalSignedData
					.getCertificatesAndCRLs("Collection", "BC");
			SignerInformationStore originalSignerInfo = originalSignedData
					.getSignerInfos();
			// Every original certificate is carried over.
			Collection certStore = originalCertCrlStore
					.getCertificates(null);
			// SHA1_RSA falls to the else branch.
			String digestOID = null;
			if (signAlg.equals(MD5_RSA)) {
				digestOID = PKCSObjectIdentifiers.md5.getId();
			} else if (signAlg.equals(SHA256_RSA)) {
				digestOID = PKCSObjectIdentifiers.sha256.getId();
			} else {
				digestOID = PKCSObjectIdentifiers.sha1.getId();
			}
			// Collects the new signed-data structure in memory.
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(
					session);
			// The new signer is added first, then the original SignerInfos unchanged.
			gen.addSigner(prvKey, signCert, digestOID);
			gen.addSigners(originalSignerInfo);

			// The new signer's certificate comes first, followed by the originals, without
			// removing duplicates.
			List certList = new ArrayList();
			certList.add(Parser.convertX509Cert(signCert));
			certList.addAll(certStore);
			// Requires the "BC" provider.
			CertStore newCerts = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
			gen.addCertificatesAndCRLs(newCerts);
			// The source file is digested again for the new signer.
			OutputStream sigOut = gen.open(byteArrayOS);
			BufferedOutputStream bfOut = new BufferedOutputStream(sigOut,
					bufferSize);
			FileInputStream srcFIS = new FileInputStream(srcFilePath);
			BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
					bufferSize);
			// Reads until the initial available() count has been consumed.
			int fileLen = srcFIS.available();
			int readTotalLen = 0, readLen = 0;
			byte[] data = new byte[bufferSize];
			while (readTotalLen < fileLen) {
				readLen = srcBufIS.read(data);
				if (readLen == -1) {
					if (fileLen != readTotalLen) {
						throw new Exception("读取数据错误");
					}
					break;
				}
				bfOut.write(data, 0, readLen);
				readTotalLen += readLen;
			}
			srcBufIS.close();
			// The output is completed before the bytes are read.
			bfOut.close();
			bis.close();
			byteArrayOS.close();
			// Returns the same Base64 form that the verify methods decode.
			return Base64.encode(byteArrayOS.toByteArray());
		} catch (Exception ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

	}

	/**
	 * 验证文件分离数字签名。
	 * 
	 * @param srcFilePath
	 *            待验签信息文件路径
	 * @param signFilePath
	 *            P7签名文件路径
	 * @param bufferSize
	 *            读取缓冲区大小
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 验签结果
	 */
	public  boolean p7VerifySignFileDetached(String srcFilePath,
			String signFilePath, int bufferSize, Session session)
			throws PKIException {

		// The signature file and the source file are opened separately; each missing path is
		// reported as 850914.
		FileInputStream fis;
		try {
			fis = new FileInputStream(signFilePath);
		} catch (FileNotFoundException ex) {
			throw new PKIException("850914", "解析文件签名失败 " + ex.getMessage(), ex);
		}
		// The signature is read through a buffer of bufferSize bytes.
		BufferedInputStream bis = new BufferedInputStream(fis, bufferSize);
		FileInputStream srcFis;
		try {
			srcFis = new FileInputStream(srcFilePath);
		} catch (FileNotFoundException ex) {
			throw new PKIException("850914", "解析文件签名失败 " + ex.getMessage(), ex);
		}
		// Wraps the source file as plain data content so the parser can digest it as the detached
		// content.
		CMSTypedStream cmsTypeStream = new CMSTypedStream(
				PKCSObjectIdentifiers.data.getId(), srcFis, bufferSize);
		boolean verify = false;
		try {
			// The parser takes the external content stream and the signature stream.
			CMSSignedDataParser sp = new CMSSignedDataParser(cmsTypeStream, bis);
			// Draining pushes the whole source through the digest calculators. This must finish
			// before the SignerInfos are verified, because their digests are computed during the
			// drain.
			sp.getSignedContent().drain();
			// Signer certificates are looked up in this store, using the "BC" provider.
			CertStore certStore = sp.getCertificatesAndCRLs("Collection", "BC");
			// 逐个验证签名者的签名
			Iterator it = sp.getSignerInfos().getSigners().iterator();
			while (it.hasNext()) {
				// Takes the first certificate that matches the SignerInfo's identifier. With no
				// match, next() throws, and that is reported as 850914 rather than returning
				// false.
				SignerInformation signer = (SignerInformation) it.next();
				X509Certificate cert = (X509Certificate) certStore
						.getCertificates(signer.getSID()).iterator().next();
				verify = signer.verify(cert, "BC");
				// Stops at the first failed signer. With no signers at all, verify stays false.
				if (!verify)
					break;
				// Overwritten after each signer that verifies, so it ends holding the last
				// verified signer's MAC, or null if that signer has none.
				signedMAC=getSignedMAC(signer);
			}
			// Collects every certificate in the signature for getSigerCert, not only those matched
			// to signers.
			Iterator certIntera = certStore.getCertificates(null)
					.iterator();
			this.signerCertsList = new ArrayList();
			while (certIntera.hasNext()) {
				signerCertsList.add(certIntera.next());
			}

			sp.close();
			// After a file verification, getSigerCert uses signerCertsList and getSignedContent
			// throws.
			verifyFileOpt = true;
			verifyMsgOpt = false;
			return verify;
		} catch (Exception e) {
			throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
		}
	}

	/**
	 * 验证文件分离数字签名，签名数据来自内存。
	 * 
	 * @param srcFilePath
	 *            待验签信息文件路径
	 * @param signData
	 *            P7签名数据
	 * @param bufferSize
	 *            读取缓冲区大小
	 * @param session
	 *            用于算法的加密机session
	 * @return 验签结果
	 * @exception PKIException
	 */
	public  boolean p7VerifySignFileDetachedOutMsg(String srcFilePath,
			byte[] signData, int bufferSize, Session session)
			throws PKIException {
		// Base64 decoding happens before the try block, so a decoding failure is not wrapped as
		// 850914.
		ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(
				Base64.decode(signData));
		BufferedInputStream bis = new BufferedInputStream(byteArrayIS,
				bufferSize);
		// Only the source path is opened from disk; the signature comes from memory.
		FileInputStream srcFis;
		try {
			srcFis = new FileInputStream(srcFilePath);
		} catch (FileNotFoundException ex) {
			throw new PKIException("850914", "解析文件签名失败 " + ex.getMessage(), ex);
		}
		// Wraps the source file as plain data content for the parser.
		CMSTypedStream cmsTypeStream = new CMSTypedStream(
				PKCSObjectIdentifiers.data.getId(), srcFis, bufferSize);
		boolean verify = false;
		try {
			// Same verification flow as p7VerifySignFileDetached.
			CMSSignedDataParser sp = new CMSSignedDataParser(cmsTypeStream, bis);
			// Drains the source through the digests before the SignerInfos are read.
			sp.getSignedContent().drain();
			// Signer certificates are looked up in this store, using the "BC" provider.
			CertStore certStore = sp.getCertificatesAndCRLs("Collection", "BC");
			// 逐个验证签名者的签名
			Iterator it = sp.getSignerInfos().getSigners().iterator();
			while (it.hasNext()) {
				// A SignerInfo without a matching certificate causes an exception, reported as
				// 850914.
				SignerInformation signer = (SignerInformation) it.next();
				X509Certificate cert = (X509Certificate) certStore
						.getCertificates(signer.getSID()).iterator().next();
				verify = signer.verify(cert, "BC");
				// Stops at the first failed signer; with no signers, verify stays false.
				if (!verify)
					break;
				// Keeps the last verified signer's MAC.
				signedMAC=getSignedMAC(signer);
			}
			// Every embedded certificate is collected for getSigerCert.
			Iterator certIntera = certStore.getCertificates(null)
					.iterator();
			this.signerCertsList = new ArrayList();
			while (certIntera.hasNext()) {
				signerCertsList.add(certIntera.next());
			}

			sp.close();
			// getSigerCert then takes the file branch.
			verifyFileOpt = true;
			verifyMsgOpt = false;
			return verify;
		} catch (Exception e) {
			throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
		}
	}

	/**
	 * 验证文件融合数字签名。
	 * 
	 * @param srcFilePath
	 *            签名中原文的文件路径
	 * @param signFilePath
	 *            签名后的P7文件路径
	 * @param bufferSize
	 *            读取缓冲区大小
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 * @return 验签结果
	 */
	public  boolean p7VerifySignFile(String srcFilePath,
			String signFilePath, int bufferSize, Session session)
			throws PKIException {
		// The signature file contains the content, so only this file is opened here.
		FileInputStream fis;
		try {
			fis = new FileInputStream(signFilePath);
		} catch (FileNotFoundException ex) {
			throw new PKIException("850914", "解析文件签名失败 " + ex.getMessage(), ex);
		}
		// The signature is read through a buffer of bufferSize bytes.
		BufferedInputStream bis = new BufferedInputStream(fis, bufferSize);
		boolean verify = false;
		try {
			// The single-argument parser reads the embedded content from the signature stream
			// itself.
			CMSSignedDataParser sp = new CMSSignedDataParser(bis);
			// The content is fully drained here, and srcFilePath is passed to the drain, before
			// the certificates and SignerInfos that follow it are read.
			sp.getSignedContent().drain(srcFilePath);
			// Signer certificates are looked up in this store, using the "BC" provider.
			CertStore storeCertCrl = sp.getCertificatesAndCRLs("Collection",
					"BC");
			// 逐个验证签名者的签名
			Iterator it = sp.getSignerInfos().getSigners().iterator();
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				// A missing matching certificate throws, reported as 850914.
				X509Certificate cert = (X509Certificate) storeCertCrl
						.getCertificates(signer.getSID()).iterator().next();
				verify = signer.verify(cert, "BC");
				// Stops at the first failed signer; with no signers, verify stays false.
				if (!verify){
					break;
				}
				// Keeps the last verified signer's MAC.
				signedMAC=getSignedMAC(signer);
			}
			Iterator certIntera = storeCertCrl.getCertificates(null)
					.iterator();
			// Every embedded certificate is collected for getSigerCert.
			signerCertsList = new ArrayList();
			while (certIntera.hasNext()) {
				signerCertsList.add(certIntera.next());
			}
			sp.close();
			verifyFileOpt = true;
			// getSigerCert then takes the file branch.
			verifyMsgOpt = false;
			return verify;
		} catch (Exception e) {
			throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
		}
	}

	/**
	* 将融合模式签名重新签名后以融合方式输出
     * 
	 * @param origiSignFilePath
	 *            原P7签名文件路径
	 * @param reSignFilePath
	 *            重新签名后的P7签名文件输出路径
	 * @param bufferSize
	 *            读写缓冲区大小
	 * @param signAlg
	 *            签名算法，支持MD5RSA、SHA1RSA、SHA256RSA
	 * @param prvKey
	 *            签名时使用的私钥
	 * @param signCert
	 *            签名证书
	 * @param session
	 *            用于算法的加密机session
	 * @exception PKIException
	 */
	public  void p7ReSignFile(String origiSignFilePath, String reSignFilePath,
			int bufferSize, String signAlg, JKey prvKey, X509Cert signCert,
			Session session) throws PKIException {
		// Validated before the original file is opened.
		if (!signAlg.equals(MD5_RSA) && !signAlg.equals(SHA1_RSA) && !signAlg.equals(SHA256_RSA)) {
			throw new PKIException("850911", "不支持的签名算法");
		}
		try {
			// The original must be an encapsulated signature, because its content is re-signed.
			FileInputStream signData = new FileInputStream(origiSignFilePath);
			BufferedInputStream bis = new BufferedInputStream(signData,
					bufferSize);
			// The parser reads sequentially, so the content has to be consumed before the
			// certificates and SignerInfos that follow it.
			CMSSignedDataParser sp = new CMSSignedDataParser(bis);
			// The whole embedded content is buffered in memory, because the original stream cannot
			// be read again once the new generator starts writing.
			ByteArrayOutputStream bufferOS = new ByteArrayOutputStream();
			sp.getSignedContent().drain(bufferOS);
			// The original certificates and SignerInfos are read only after the drain.
			CertStore originalCertCrlStore = sp.getCertificatesAndCRLs(
					"Collection", "BC");
			SignerInformationStore originalSignerInfo = sp.getSignerInfos();
			// Every original certificate is carried over.
			Collection certStore = originalCertCrlStore
					.getCertificates(null);
			// SHA1_RSA falls to the else branch.
			String digestOID = null;
			if (signAlg.equals(MD5_RSA)) {
				digestOID = PKCSObjectIdentifiers.md5.getId();
			} else if (signAlg.equals(SHA256_RSA)) {
				digestOID = PKCSObjectIdentifiers.sha256.getId();
			} else {
				digestOID = PKCSObjectIdentifiers.sha1.getId();
			}
			// The output is opened only after the original has been parsed and buffered.
			FileOutputStream fos = new FileOutputStream(reSignFilePath);
			CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator(
					session);
			// The new signer is added first; the original SignerInfos are copied unchanged, and
			// they still cover the same buffered content.
			gen.addSigner(prvKey, signCert, digestOID);
			gen.addSigners(originalSignerInfo);
			// The new signer's certificate comes first, followed by the originals, without
			// removing duplicates.
			List certList = new ArrayList();
			certList.add(Parser.convertX509Cert(signCert));
			certList.addAll(certStore);
			// Requires the "BC" provider.
			CertStore newCerts = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
			gen.addCertificatesAndCRLs(newCerts);
			// true embeds the buffered content again, so the output is still encapsulated.
			OutputStream sigOut = gen.open(fos, true);
			BufferedOutputStream bfOut = new BufferedOutputStream(sigOut,
					bufferSize);
			// Writing the buffered content computes the new signer's digest and copies the content
			// into the output.
			bufferOS.writeTo(bfOut);
			// Closing bfOut completes the new structure before the remaining streams are closed.
			bfOut.close();
			bufferOS.close();
			sp.close();
			fos.close();
		} catch (Exception ex) {
			throw new PKIException("850912", "产生文件签名失败 " + ex.getMessage(), ex);
		}

	}

	/**
     * 验证一个Base64编码的时间戳的签名是否合法。
	 * 
	 * @param bTimeStamp
	 *            为PKCS7格式的时间戳，Base64编码
	 * @param session
	 *            用于算法的加密机session
	 * @return 验签结果 
	 * @exception PKIException
	 */
	public  boolean verifyTimeStamp(byte[] bTimeStamp, Session session)
			throws PKIException {
		// The token passes through Parser.convertBase64 and is then Base64-decoded before parsing.
		byte[] base64TimeStamp = Parser.convertBase64(bTimeStamp);
		boolean verify = false;
		try {
			// The token is parsed as an encapsulated signed-data structure from memory.
			CMSSignedDataParser sp = new CMSSignedDataParser(
					new ByteArrayInputStream(Base64.decode(base64TimeStamp)));
			// The content is drained before the SignerInfos can be read.
			sp.getSignedContent().drain();
			// Signer certificates are looked up in this store, using the "BC" provider.
			CertStore certStore = sp.getCertificatesAndCRLs("Collection", "BC");
			// 逐个验证签名者的签名
			Iterator it = sp.getSignerInfos().getSigners().iterator();
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				// Each SignerInfo is checked only against the certificate found inside the token
				// itself.
				X509Certificate cert = (X509Certificate) certStore
						.getCertificates(signer.getSID()).iterator().next();
				verify = signer.verify(cert, "BC");
				// Stops at the first failed signer; a token with no signers yields false.
				if (!verify) {
					break;
				}
			}
			// The token's certificates become the result of getSigerCert.
			Iterator certIntera = certStore.getCertificates(null)
					.iterator();
			this.signerCertsList = new ArrayList();
			while (certIntera.hasNext()) {
				signerCertsList.add(certIntera.next());
			}

			sp.close();
			// Sets the file-side flags, so getSigerCert returns the token's certificates.
			// signedMAC is not changed.
			verifyFileOpt = true;
			verifyMsgOpt = false;
			return verify;
		} catch (Exception e) {
			throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
		}
	}

	/**
	 * 获得时间戳中的时间
	 * 
	 * @param bTimeStamp
	 *            为PKCS7格式的时间戳，Base64编码 
     * 
	 * @return 签名时间
	 * @exception PKIException
	 */
	public  String getTimeFromTimeStamp(byte[] bTimeStamp) throws PKIException {
		// Uses the same convertBase64-then-decode path as verifyTimeStamp, but no signature is
		// checked here.
		try {
			byte[] base64TimeStamp = Parser.convertBase64(bTimeStamp);
			CMSSignedDataParser sp = new CMSSignedDataParser(
					new ByteArrayInputStream(Base64.decode(base64TimeStamp)));
			// the streamed content comes before the signer infos and is read first
			sp.getSignedContent().drain();
			// Readable only because the content was drained on the line above.
			SignerInformationStore signers = sp.getSignerInfos();
			Collection c = signers.getSigners();
			Iterator it = c.iterator();

			// Stays null when the token has no signers, and that null is returned.
			String strSignDate = null;
			// 取最后一个签名者的签名时间
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				// A signer without signed attributes or without signingTime causes a
				// NullPointerException, which is reported as 850914.
				AttributeTable attributeTable = signer.getSignedAttributes();
				Attribute signTimeAttri = attributeTable
						.get(CMSAttributes.signingTime);
				// Uses the first value of the signingTime attribute.
				Time time = Time.getInstance(signTimeAttri.getAttrValues()
						.getObjectAt(0).getDERObject());
				Date signTimeDate = time.getDate();
				// Formats in the JVM's default time zone, so a UTC signingTime of 02:05:09 prints
				// as 10:05:09 on a JVM set to UTC+8.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				strSignDate = format.format(signTimeDate);
			}
			// The parser is closed only on success; on failure the exception is reported as
			// 850914.
			sp.close();
			return strSignDate;
		} catch (Exception e) {
			throw new PKIException("850914", "解析文件签名失败 " + e.getMessage(), e);
		}
	}
	/**
	 * 签名者信息中带前缀的MAC地址属性去掉前缀后的值（与PKCS7SignedData的读取规则相同），没有时为null
	 */
	private static String getSignedMAC(SignerInformation signer) {
		// Reads the MAC attribute written by the WithMAC signing methods. The result is null if
		// there are no signed attributes, no MAC attribute, or the first value is not an octet
		// string.
		AttributeTable attributes = signer.getSignedAttributes();
		Attribute macAttribute = attributes == null ? null
				: attributes.get(PKCSObjectIdentifiers.id_ct_MACAddress);
		if (macAttribute == null
				|| !(macAttribute.getAttrValues().getObjectAt(0) instanceof ASN1OctetString)) {
			return null;
		}
		// The bytes are decoded with the platform default charset, matching the getBytes call used
		// when the attribute was built.
		String mac = new String(((ASN1OctetString) macAttribute.getAttrValues().getObjectAt(0)).getOctets());
		// If the prefix occurs in the value, everything after the first 9 characters is returned;
		// for the prefix followed by text M, the result is M. A value without the prefix gives
		// null.
		return mac.indexOf(CFCA_MAC_ID) == -1 ? null : mac.substring(9);
	}

	/**
	 * 获取最近一次验签得到的签名者信息中的SignedMac
	 *
	 * SignedMac：签名信息中带前缀的MAC地址
	 * 
	 * @return SignedMac值
	 */
	public String getSignedMAC() {
		// Null on a fresh instance, or when the latest verification that reads the MAC found none.
		return signedMAC;
	}
}
