package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedData;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cipher.param.PBEParam;

public class PKCS7EncryptedData {

	public static final String DATA = PKCS7SignedData.DATA;

	public static final String SIGNED_DATA = PKCS7SignedData.SIGNED_DATA;

	public static final String ENVELOPED_DATA = PKCS7SignedData.ENVELOPED_DATA;

	public static final String SIGNED_ENVELOPED_DATA = PKCS7SignedData.SIGNED_ENVELOPED_DATA;

	public static final String DIGESTED_DATA = PKCS7SignedData.DIGESTED_DATA;

	public static final String ENCRYPTED_DATA = PKCS7SignedData.ENCRYPTED_DATA;

	// session used for the cryptographic operations
	private Session session = null;

	/**
	 * Constructor
	 * 
	 * @param session
	 *            session used for encryption and decryption
	 */
	public PKCS7EncryptedData(Session session) {
		this.session = session;
	}

	/**
	 * Generates the encrypted content info
	 * 
	 * @param contentType
	 *            content type OID, one of the PKCS7 constants
	 * @param encryptionMech
	 *            encryption mechanism
	 * @param data
	 *            data to encrypt
	 * @param jkey
	 *            encryption key
	 * @return encrypted data in PKCS7 format
	 * @exception PKIException
	 *                if the mechanism is not supported or encryption fails
	 */
	public EncryptedContentInfo generateEncryptedContentInfo(
			String contentType, Mechanism encryptionMech, byte[] data,
			JKey jkey) throws PKIException {

		EncryptedContentInfo info = null;
		AlgorithmIdentifier encryptionAlg = null;

		DERObjectIdentifier encryptOID = getAlgOID(encryptionMech);
		encryptionAlg = new AlgorithmIdentifier(encryptOID, null);

		if (encryptionMech.getMechanismType().toUpperCase().indexOf("PBE") != -1) {
			info = generatePBEECI(new DERObjectIdentifier(contentType), encryptionMech,
					encryptOID, jkey, data);

		} else {

			if (encryptionMech.getMechanismType().toUpperCase().indexOf("CBC") != -1) {

				Object param = encryptionMech.getParam();
				if (param == null) {
					throw new PKIException("850611",
							"\u4ea7\u751f\u52a0\u5bc6\u6570\u636e\uff0c\u52a0\u5bc6\u673a\u5236\u4e2d\u7684CBC\u53c2\u6570\u4e3a\u7a7a");
				}

				CBCParam cbcParam = (CBCParam) encryptionMech.getParam();

				DEROctetString doct = new DEROctetString(cbcParam.getIv());

				// the IV is carried as the algorithm parameter
				encryptionAlg = new AlgorithmIdentifier(encryptOID, doct);
			}

			byte[] encryptedData = session.encrypt(encryptionMech, jkey, data);

			DEROctetString encryptedContent = new DEROctetString(encryptedData);

			info = new EncryptedContentInfo(
					new DERObjectIdentifier(contentType), encryptionAlg,
					encryptedContent);

		}

		return info;
	}

	/**
	 * Generates the encrypted content info for PBE encryption
	 */
	private EncryptedContentInfo generatePBEECI(DERObjectIdentifier contentType,
			Mechanism cryptoM, DERObjectIdentifier cryptoOID, JKey jkey,
			byte[] data) throws PKIException {

		PBEParam pbeParam = (PBEParam) cryptoM.getParam();
		if (pbeParam == null) {
			throw new PKIException(PKIException.NULL_PBE_PARAM_ERR, PKIException.NULL_PBE_PARAM_ERR_DES);
		}

		ASN1EncodableVector derV = new ASN1EncodableVector();

		DEROctetString derO = new DEROctetString(pbeParam.getSalt());

		DERInteger derI = new DERInteger(pbeParam.getIterations());

		// PBE parameters: { salt, iterationCount }
		derV.add(derO);
		derV.add(derI);

		DERSequence derS = new DERSequence(derV);
		AlgorithmIdentifier encryptionAlg = new AlgorithmIdentifier(
				cryptoOID, derS);

		byte[] encryptedData = session.encrypt(cryptoM, jkey, data);

		DEROctetString encryptedContent = new DEROctetString(encryptedData);

		return new EncryptedContentInfo(
				contentType, encryptionAlg, encryptedContent);

	}

	/**
	 * Maps an encryption mechanism to its algorithm OID
	 * 
	 * @param mechanism
	 * @return
	 * @throws PKIException
	 *             if the mechanism is not supported
	 */
	private DERObjectIdentifier getAlgOID(Mechanism mechanism) throws PKIException {
		DERObjectIdentifier oid;
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("DES/ECB/PKCS7Padding")) {
			oid = PKCSObjectIdentifiers.desEncryption;
		} else if (mechType.equals("DES/CBC/PKCS7Padding")) {
			oid = PKCSObjectIdentifiers.desCBCEncryption;
		} else if (mechType.equals("DESede/ECB/PKCS7Padding")) {
			oid = PKCSObjectIdentifiers.des3Encryption;
		} else if (mechType.equals("DESede/CBC/PKCS7Padding")) {
			oid = PKCSObjectIdentifiers.des3CBCEncryption;
		} else if (mechType.equals("RC2/ECB/PKCS7Padding")) {
			oid = PKCSObjectIdentifiers.rc2Encryption;
		} else if (mechType.equals("RC2/CBC/PKCS7Padding")) {
			oid = PKCSObjectIdentifiers.rc2CBCEncryption;
		} else if (mechType.equals("PBEWithSHA1AndDES")) {
			oid = PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC;
		} else if (mechType.equals("PBEWithSHA1AndRC2")) {
			oid = PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC;
		} else if (mechType.equals("PBEWithMD5AndDES")) {
			oid = PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC;
		} else if (mechType.equals("PBEWithMD5AndRC2")) {
			oid = PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC;
		} else {
			throw new PKIException("850610",
					"\u4ea7\u751f\u52a0\u5bc6\u6570\u636e\uff0c\u52a0\u5bc6\u673a\u5236\u4e0d\u652f\u6301");
		}
		return oid;
	}

	/**
	 * Wraps encrypted data into a content info
	 * 
	 * @param encryptedData
	 * @return
	 */
	public ContentInfo generateEncryptedDataContent(EncryptedData encryptedData) {

		return new ContentInfo(
				PKCSObjectIdentifiers.encryptedData, encryptedData);

	}

	/**
	 * Extracts the encrypted data from a PKCS7 content info
	 * 
	 * @param contentInfo
	 *            encrypted data in PKCS7 format
	 * @return the encrypted data structure
	 * @throws PKIException
	 *             if the content type is not encrypted data
	 */
	public EncryptedData getEncryptedDataFromContent(ContentInfo contentInfo)
			throws PKIException {
		if (!contentInfo.getContentType().equals(
				PKCSObjectIdentifiers.encryptedData)) {
			throw new PKIException("850616",
					"\u89e3\u6790\u52a0\u5bc6\u6570\u636e,\u6570\u636e\u7c7b\u578b\u4e0d\u662f\u52a0\u5bc6\u6570\u636e");
		}
		return EncryptedData.getInstance(contentInfo.getContent());
	}

	/**
	 * Decrypts the content of the encrypted content info
	 * 
	 * @param encryptedContentInfo
	 *            encrypted content info taken from the encrypted data
	 * @param jkey
	 *            decryption key
	 * @return the decrypted content
	 * @throws PKIException
	 *             if parsing or decryption fails
	 */
	public byte[] getContent(EncryptedContentInfo encryptedContentInfo, JKey jkey)
			throws PKIException {
		try {
			byte[] content = null;

			if (encryptedContentInfo == null) {
				throw new PKIException("850616",
						"\u89e3\u6790\u52a0\u5bc6\u6570\u636e,\u6570\u636e\u5185\u5bb9\u4e3a\u7a7a");
			}

			if (encryptedContentInfo.getContentType().equals(
					PKCSObjectIdentifiers.data)) {
				if (encryptedContentInfo.getEncryptedContent() == null) {
					throw new PKIException("8506");
				} else {
					content = encryptedContentInfo.getEncryptedContent()
							.getOctets();
				}

			} else {

				// the ciphertext is the octets whatever the content type
				content = encryptedContentInfo.getEncryptedContent().getOctets();

			}

			// algorithm OID
			DERObjectIdentifier encryptionAlgId = encryptedContentInfo
					.getContentEncryptionAlgorithm().getObjectId();

			// algorithm with its parameters
			AlgorithmIdentifier alg = encryptedContentInfo
					.getContentEncryptionAlgorithm();

			// the parameters are an octet string (IV) only in CBC mode
			DEROctetString doct = null;
			if (alg.getParameters() instanceof DEROctetString) {
				doct = (DEROctetString) alg.getParameters();
			}

			byte[] iv = null;

			Mechanism mechanism = null;

			// mechanism name for the algorithm OID
			String algorithm = PKCS7EnvelopedData.OID_MECH.get(encryptionAlgId).toString();

			// CBC mode (the PBE names that carry CBC are handled below)
			if (algorithm.toUpperCase().indexOf("CBC") != -1 && algorithm.toUpperCase().indexOf("PBE") == -1) {

				CBCParam cbcParam = new CBCParam();
				iv = doct.getOctets();
				cbcParam.setIv(iv);

				if (algorithm.equals("DES/CBC/PKCS7Padding")) {

					mechanism = new Mechanism("DES/CBC/PKCS7Padding", cbcParam);

				} else if (algorithm.equals("DESede/CBC/PKCS7Padding")) {

					mechanism = new Mechanism("DESede/CBC/PKCS7Padding",
							cbcParam);

				} else if (algorithm.equals("RC2/CBC/PKCS7Padding")) {

					mechanism = new Mechanism("RC2/CBC/PKCS7Padding", cbcParam);

				}

			} else if (algorithm.toUpperCase().indexOf("PBE") != -1) {

				PBEParam pbeParam = new PBEParam();
				ASN1Sequence seq = (ASN1Sequence) alg.getParameters();

				if (seq == null) {
					throw new PKIException("850617",
							"\u4ea7\u751fPKCS7\u52a0\u5bc6\u6570\u636e\uff0c\u52a0\u5bc6\u673a\u5236\u4e2d\u7684PBE\u53c2\u6570\u4e3a\u7a7a");
				}

				byte[] salt = ((ASN1OctetString) seq.getObjectAt(0))
						.getOctets();
				int iterations = ((DERInteger) seq.getObjectAt(1))
						.getValue().intValue();

				pbeParam.setIterations(iterations);
				pbeParam.setSalt(salt);

				if (algorithm.equals("PBEWithMD5AndDES")) {

					mechanism = new Mechanism("PBEWithMD5AndDES", pbeParam);

				} else if (algorithm.equals("PBEWithSHA1AndDES")) {

					mechanism = new Mechanism("PBEWithSHA1AndDES", pbeParam);

				} else if (algorithm
						.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")) {

					mechanism = new Mechanism(
							"PBEWITHSHAAND3-KEYTRIPLEDES-CBC", pbeParam);

				} else if (algorithm
						.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")) {

					mechanism = new Mechanism(
							"PBEWITHSHAAND2-KEYTRIPLEDES-CBC", pbeParam);
				} else if (algorithm.equals("PBEWithSHA1AndRC2")) {

					mechanism = new Mechanism("PBEWithSHA1AndRC2", pbeParam);

				} else if (algorithm.equals("PBEWithMD5AndRC2")) {

					mechanism = new Mechanism("PBEWithMD5AndRC2", pbeParam);
				}

			} else {

				mechanism = new Mechanism(algorithm);
			}
			return session.decrypt(mechanism, jkey, content);
		} catch (Exception ex) {
			throw new PKIException("850618",
					"\u89e3\u6790\u52a0\u5bc6\u6570\u636e\u5305\u5931\u8d25", ex);
		}
	}
}
