/*
 * Builds and parses PKCS#10 certification requests, doing every signature and verification through
 * the supplied Session. Generation maps an algorithm name to its OID via algs, DER-encodes a
 * CertificationRequestInfo made from subject, SPKI and attributes, and signs those bytes with the
 * Mechanism that oids pairs with the OID; the DER and Base64 variants only encode that result.
 * Parsing accepts PEM-armored, bare Base64 or raw DER bytes, reduces them to DER, then resolves
 * the mechanism, optionally verifies, and fills the subject, public key and attributes fields.
 * Each generate or load call overwrites those shared fields, so getters reflect the latest call.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIBaseConfig;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequest;
import com.lorvatix.util.pki.asn1.pkcs.pkcs10.CertificationRequestInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.RSAPublicKeyStructure;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * PKCS10 证书申请包
 */
public class PKCS10 {
	/**
	 * MD2_RSA FOR SIGN
	 */
	public final static String MD2_RSA = "MD2withRSAEncryption";
	/**
	 * MD5_RSA FOR SIGN
	 */
	public final static String MD5_RSA = "MD5withRSAEncryption";
	/**
	 * SHA1_RSA FOR SIGN
	 */
	public final static String SHA1_RSA = "SHA1withRSAEncryption";

	/**
	 * SHA256_RSA FOR SIGN
	 */
	public final static String SHA256_RSA = "SHA256withRSAEncryption";

	/**
	 * SHA1_DSA FOR SIGN
	 */
	public final static String SHA1_DSA = "SHA1withDSA";
	
	/**
	 * SHA1_EC_DES FOR SIGN
	 */
	public final static String SHA1_EC_DES = "SHA1withECDSA";
	
	/**
	 * SHA256_EC_DES FOR SIGN
	 */
	public final static String SHA256_EC_DES = "SHA256withECDSA";

	/**
	 * Maps each accepted algorithm name to its signature OID; only generation reads it, with
	 * exact, case-sensitive string keys.
	 */
	private static Hashtable algs = new Hashtable();
	/**
	 * Reverse map from OID to a Mechanism built from the same name; both maps must list an
	 * algorithm, or generation finds the OID while oids.get returns null for the mechanism passed
	 * to sign.
	 */
	private static Hashtable oids = new Hashtable();

	/**
	 * getTmpPupKeyFromAttributes requires this attribute type at index 1 of the attribute set.
	 */
	public final static DERObjectIdentifier OID_PKCS9_63 = new DERObjectIdentifier("1.2.840.113549.1.9.63");
	public final static DERObjectIdentifier OID_PKCS9_62 = new DERObjectIdentifier("1.2.840.113549.1.9.62");

	static {
		algs.put(SHA1_RSA, PKCSObjectIdentifiers.sha1WithRSAEncryption);
		algs.put(SHA256_RSA, PKCSObjectIdentifiers.sha256WithRSAEncryption);
		algs.put(MD5_RSA, PKCSObjectIdentifiers.md5WithRSAEncryption);
		algs.put(MD2_RSA, PKCSObjectIdentifiers.md2WithRSAEncryption);
		algs.put(SHA1_DSA, PKCSObjectIdentifiers.sha1WithDSA);
		algs.put(SHA1_EC_DES, X9ObjectIdentifiers.ecdsa_with_SHA1);
		algs.put(SHA256_EC_DES, X9ObjectIdentifiers.ecdsa_with_SHA256);
		// This name has no constant, so the literal here and the one in the oids entry for
		// sm3_with_SM2 must stay identical.
		algs.put("SCHwithECDSA", X9ObjectIdentifiers.sm3_with_SM2);

		oids.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, new Mechanism(SHA256_RSA));
		oids.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, new Mechanism(SHA1_RSA));
		oids.put(PKCSObjectIdentifiers.md5WithRSAEncryption, new Mechanism(MD5_RSA));
		oids.put(PKCSObjectIdentifiers.md2WithRSAEncryption, new Mechanism(MD2_RSA));
		oids.put(PKCSObjectIdentifiers.sha1WithDSA, new Mechanism(SHA1_DSA));
		oids.put(X9ObjectIdentifiers.ecdsa_with_SHA1, new Mechanism(SHA1_EC_DES));
		oids.put(X9ObjectIdentifiers.ecdsa_with_SHA256, new Mechanism(SHA256_EC_DES));
		oids.put(X9ObjectIdentifiers.sm3_with_SM2, new Mechanism("SCHwithECDSA"));
	}


       public static boolean LoadedConfigFile = false;

	private String subject = null;
	private JKey pubKey = null;
	private ASN1Set attributes = null;

	private Session session = null;

	/**
	 * Reassigned from PKIBaseConfig on every load, so it only reflects the configuration at the
	 * most recent load.
	 */
	private boolean needVerify = false ;

	/**
	 * Constructor
	 * @param session
	 */
	public PKCS10(Session session) {

		// Both generation and load call sign or verifySign on this session, so it must be usable
		// before either is called.
		this.session = session;
	}

	/**
	 * 产生P10申请包
	 * @param signatureAlgorithm
	 * @param subject
	 * @param pubKey
	 * @param attributes
	 * @param signingKey
	 * @return
	 * @throws PKIException
	 */
	public CertificationRequest generateCertificationRequest(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey)
			throws PKIException {

		// Fields are assigned before any argument check, so a call that throws still leaves these
		// new values visible through the getters.
		this.subject = subject;
		this.pubKey = pubKey;
		this.attributes = attributes;

		// get the P10 Subject
		X509Name p10Subject = new X509Name(subject);
		// find oid by the sign alg.
		DERObjectIdentifier signOID = (DERObjectIdentifier) algs.get(signatureAlgorithm);
		// Lookup is by exact name: "SHA256withRSAEncryption" resolves, while "sha256WithRSA"
		// throws code 850602.
		if (signOID == null) {
			throw new PKIException("850602",
					"\u4ea7\u751fP10\u7533\u8bf7\u4e66\u5931\u8d25 \u4e0d\u652f\u6301\u7684\u7b7e\u540d\u7b97\u6cd5 "
					+ signatureAlgorithm);
		}
		if (subject == null) {
			throw new PKIException("850602",
					"\u4ea7\u751fP10\u7533\u8bf7\u4e66\u5931\u8d25 \u4e3b\u9898\u4fe1\u606f\u5fc5\u987b\u4e0d\u4e3a\u7a7a");
		}
		if (pubKey == null) {
			throw new PKIException("850602",
					"\u4ea7\u751fP10\u7533\u8bf7\u4e66\u5931\u8d25 \u516c\u94a5\u5fc5\u987b\u4e0d\u4e3a\u7a7a");
		}
		if (signingKey == null) {
			throw new PKIException("850602",
					"\u4ea7\u751fP10\u7533\u8bf7\u4e66\u5931\u8d25 \u7b7e\u540d\u79c1\u94a5\u5fc5\u987b\u4e0d\u4e3a\u7a7a");
		}
		// the signature ALG OID with the param.
		AlgorithmIdentifier algID = new AlgorithmIdentifier(signOID, null);
		// transform pubkey to spki
		SubjectPublicKeyInfo spki = Parser.key2SPKI(pubKey);
		// set CertificationRequestInfo
		CertificationRequestInfo crqInfo = new CertificationRequestInfo(p10Subject, spki, attributes);
		// The signature covers only this DER encoding of the request info, not the outer
		// structure; load re-encodes the same element to verify it.
		byte b_crqInfo[] = Parser.writeDERObj2Bytes(crqInfo.getDERObject());
		// get signature
		byte signData[] = this.session.sign((Mechanism) oids.get(signOID), signingKey, b_crqInfo);
		// set signature
		DERBitString signature = new DERBitString(signData);
		// generate CertificationRequest
		return new CertificationRequest(crqInfo, algID, signature);
	}

	/**
	 * 产生P10申请包(二进制数据，DER编码)
	 * @param signatureAlgorithm
	 * @param subject
	 * @param pubKey
	 * @param attributes
	 * @param signingKey
	 * @return
	 * @throws PKIException
	 */
	public byte[] generateCertificationRequestData_DER(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey)
			throws PKIException {

		// get CertificationRequest
		CertificationRequest certReq = this.generateCertificationRequest(signatureAlgorithm, subject, pubKey, attributes, signingKey);
		// Raw DER of the whole request, a form load(byte[]) accepts directly since it starts with
		// the SEQUENCE tag.
		return Parser.writeDERObj2Bytes(certReq.getDERObject());
	}

	/**
	 * 产生P10申请包(B64数据)
	 * @param signatureAlgorithm
	 * @param subject
	 * @param pubKey
	 * @param attributes
	 * @param signingKey
	 * @return
	 * @throws PKIException
	 */
	public byte[] generateCertificationRequestData_B64(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey)
			throws PKIException {

		// get CertificationRequest
		CertificationRequest certReq = this.generateCertificationRequest(signatureAlgorithm, subject, pubKey, attributes, signingKey);
		byte data[] = Parser.writeDERObj2Bytes(certReq.getDERObject());
		// Base64 without PEM header or footer lines; load(byte[]) recognises this form through
		// Parser.isBase64Encode.
		return Base64.encode(data);
	}

	/**
	 * 解析P10申请包
	 * @param certficationRequest
	 * @throws PKIException
	 */
	public void load(CertificationRequest certficationRequest) throws PKIException {

		// The request's own algorithm OID picks the mechanism; an OID absent from oids is rejected
		// before the key is parsed.
		DERObjectIdentifier signOID = certficationRequest.getSignatureAlgorithm().getObjectId();
		Mechanism signM = (Mechanism) oids.get(signOID);
		if (signM == null) {
			throw new PKIException("850602",
					"\u4ea7\u751fP10\u7533\u8bf7\u4e66\u5931\u8d25 \u4e0d\u652f\u6301\u7684\u7b7e\u540d\u7b97\u6cd5 "
					+ signOID.toString());
		}
		// get signature
		byte signData[] = certficationRequest.getSignature().getBytes();

		// get Information of CertificationRequest
		CertificationRequestInfo crqInfo = certficationRequest.getCertificationRequestInfo();
		// Verification runs over this re-encoding of the parsed request info, not over the bytes
		// originally received.
		byte b_crqInfo[] = Parser.writeDERObj2Bytes(crqInfo.getDERObject());
		// get the public key in Information
		SubjectPublicKeyInfo spki = crqInfo.getSubjectPublicKeyInfo();
		// transform SPKI to Public Key
		pubKey = Parser.SPKI2Key(spki);
		// verify signature use the public key
	       needVerify = PKIBaseConfig.isVerifyP10Signature() ;
                // With verification disabled in the configuration, any request whose OID is known
                // loads without its signature being checked.
                if (needVerify) {
		      boolean verified = this.session.verifySign(signM, pubKey, b_crqInfo, signData);
			if (!verified) {
				throw new PKIException("850603",
						"\u89e3\u6790P10\u7533\u8bf7\u4e66\u5931\u8d25 \u7b7e\u540d\u9a8c\u8bc1\u5931\u8d25");
			}
                }
		// get subject
		subject = crqInfo.getSubject().toString();

		// get attributes
		attributes = crqInfo.getAttributes();
	}

	/**
	 * 从一个字节流解析P10申请包
	 * @param data
	 * @throws PKIException
	 */
	public void load(byte[] data) throws PKIException {
            // Only the first line, read with the platform default charset, decides whether the
            // input is treated as PEM.
            BufferedReader bufferReader=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            try {
                String str=bufferReader.readLine();
                // PEM armored request: collect the Base64 body between the header and footer lines
                if (str.toUpperCase().matches(".*BEGIN (NEW )?CERTIFICATE REQUEST.*")) {
                    StringBuffer strBuffer=new StringBuffer();
                    while((str=bufferReader.readLine())!=null)
                    {
                        // The footer stops collection and later lines are ignored; without a
                        // footer every remaining line is appended.
                        if (str.toUpperCase().matches(".*END (NEW )?CERTIFICATE REQUEST.*")) {
                            break;
                        }
                        strBuffer.append(str);
                    }
                    // Body lines are joined without separators and passed through
                    // Parser.convertBase64 before decoding.
                    data=Base64.decode(Parser.convertBase64(strBuffer.toString().getBytes()));
                }else{
                    // Without a PEM header the whole input is tested; raw DER is left unchanged
                    // when not detected as Base64.
                    boolean isB64 = Parser.isBase64Encode(data);
                    if (isB64) {
                        data = Base64.decode(Parser.convertBase64(data));
                    }
                }
                
            } catch (IOException ex) {
		throw new PKIException("850603", "\u89e3\u6790P10\u7533\u8bf7\u4e66\u5931\u8d25", ex) ;
            }

            CertificationRequest certificationRequest = null;
            try {
                // 0x30 is the DER SEQUENCE tag; this check, a failed cast or a parse error all end
                // in the same PKIException 850603, dropping the original cause.
                if (data[0] != 0x30) {
                    throw new Exception();
                }
                ASN1Sequence sequence = (ASN1Sequence) Parser.writeBytes2DERObj(data);
                certificationRequest = new CertificationRequest(sequence);
            } catch (Exception e) {
                throw new PKIException("850603", "\u89e3\u6790P10\u7533\u8bf7\u4e66\u5931\u8d25",
                        new Exception("The PKCS10 CertificationRequest content error."));
            }
            // Delegates mechanism lookup, optional verification and field population to the
            // structure-level load.
            load(certificationRequest);
	}

	/**
	 * 获取属性集
	 * @return ASN1Set
	 */
	public ASN1Set getAttributes() {
		// Null until a generate or load call sets it; generation stores the argument as given,
		// including null.
		return attributes;
	}

	/**
	 * 从属性集提取临时公钥方式
	 * @param attributes
	 * @return
	 * @throws PKIException
	 */
	public String getTmpPupKeyFromAttributes(ASN1Set attributes) throws PKIException {

		String tmpPubKey = null;
		// Only index 1 is examined; a set with one or no element returns null without error, while
		// a null set throws NullPointerException.
		if (attributes.size() > 1) {
			ASN1Sequence sequence = (ASN1Sequence) attributes.getObjectAt(1);
			// Each attribute is a SEQUENCE whose element 0 is the type OID and element 1 its
			// value.
			DERObjectIdentifier oid = DERObjectIdentifier.getInstance(sequence.getObjectAt(0));
			if (!oid.equals(OID_PKCS9_63)) {
				throw new PKIException("850603", "\u9519\u8bef\u7684\u5c5e\u6027\u7c7b\u578b",
						new Exception("Not support the Attributes[1] Type ID:" + oid.getId()));
			}
			ASN1OctetString oct = ASN1OctetString.getInstance(sequence.getObjectAt(1));

			// The octet string's content is parsed as a sequence by Parser.oct2Seq, and its
			// element 1 must be an octet string holding the key bytes.
			byte data[] = ((ASN1OctetString) Parser.oct2Seq(oct).getObjectAt(1)).getOctets();

			// The format is chosen by this object's own key type, so a prior generate or load must
			// have set pubKey or getKeyType throws NullPointerException.
			if (this.getPubKey().getKeyType().equals("RSA_Public")) {
				// RSA bytes are parsed and re-encoded through RSAPublicKeyStructure before Base64;
				// other key types are Base64-encoded as received.
				DERSequence keySeq = (DERSequence) Parser.writeBytes2DERObj(data);
				RSAPublicKeyStructure pubKeyStructure = new RSAPublicKeyStructure(keySeq);
				byte[] pubKey = Parser.writeDERObj2Bytes(pubKeyStructure.getDERObject());
				tmpPubKey = new String(Base64.encode(pubKey));
			} else {
				tmpPubKey = new String(Base64.encode(data));
			}

		}
		return tmpPubKey;
	}

	/**
	 * Get public key
	 * @return public key
	 */
	public JKey getPubKey() {

		return pubKey;
	}

	/**
	 * Get subject
	 * @return subject
	 */
	public String getSubject() {

		return subject;
	}

	/**
	 * Demonstration: opens a "JHARD_LIB" session, generates a 256-bit EC key pair and builds a
	 * Base64 SHA1withECDSA request with no attributes, discarding it and printing either OK or the
	 * exception text.
	 */
	public static void main(String args[]) {
		try {
			JCrypto jcrypto = JCrypto.getInstance();
			jcrypto.initialize("JHARD_LIB", null);
			Session session = jcrypto.openSession("JHARD_LIB");
			JKeyPair keypair = session.generateKeyPair(new Mechanism("EC"), 256);
			PKCS10 p10 = new PKCS10(session);
			p10.generateCertificationRequestData_B64(PKCS10.SHA1_EC_DES,
					"CN=041@112341234@1243124@00000001,OU=Customers,O=ExampleOrg,C=CN", keypair.getPublicKey(), null, keypair.getPrivateKey());
			System.out.println("OK");
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
}
