/*
 * Encrypts an RSA private key under a password into a DER-encoded PKCS#8 EncryptedPrivateKeyInfo,
 * and decrypts it back. Both directions use the session given to the constructor, the same PBE
 * triple-DES mechanism name and the same {salt, iterationCount} parameter layout, so decodeEPKI
 * reads exactly what generateEPKI writes. main runs one round trip and compares the key bytes.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.PBEParam;

public class PKCS8 {

	private Session session;

	public PKCS8(Session session) {
		this.session = session;
	}

	/**
	 * Generates the encrypted private key info in PKCS8 format:
	 * EncryptedPrivateKeyInfo := { encryptionAlgorithm, // for example,
	 * pbeWithSHAAnd3-KeyTripleDES-CBC { salt, iterationCount },
	 * encryptedData, // encrypted private key data }
	 * 
	 * @param prvKey
	 *            private key
	 * @param password
	 *            password
	 * @return encrypted private key info in PKCS8 format
	 * @exception PKIException
	 *                if the key type is not supported or encryption fails
	 */
	public byte[] generateEPKI(JKey prvKey, char[] password)
			throws PKIException {
		// Only the "RSA_Private" key type is accepted; a null type also fails this check, because
		// equals on the literal returns false.
		if (!"RSA_Private".equals(prvKey.getKeyType())) {
			throw new PKIException("850612",
					"\u4ea7\u751fPKCS8\u52a0\u5bc6\u79c1\u94a5\u4fe1\u606f\uff0c\u79c1\u94a5\u7c7b\u578b\u4e0d\u652f\u6301 : "
					+ prvKey.getKeyType());
		}
		byte[] keyData = prvKey.getKey();
		// A freshly constructed PBEParam supplies the salt and iteration count. These same values
		// are written into the algorithm parameters below, so decoding can rebuild the identical
		// parameters.
		PBEParam pbeParam = new PBEParam();
		byte[] salt = pbeParam.getSalt();
		int iterations = pbeParam.getIterations();
		Mechanism keyGenM = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
		// The PBE key is derived from the password alone; salt and iterations reach the cipher
		// only through the mechanism parameter on the next call.
		JKey pbeKey = session.generatePBEKey(keyGenM, password);
		Mechanism encryptM = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC",
				pbeParam);
		byte[] encryptedData = session.encrypt(encryptM, pbeKey, keyData);
		ASN1EncodableVector derV = new ASN1EncodableVector();
		DEROctetString derO = new DEROctetString(salt);
		DERInteger derI = new DERInteger(iterations);
		// The order must be salt first and then iterations, because decodeEPKI reads index 0 as
		// the octet string and index 1 as the integer.
		derV.add(derO);
		derV.add(derI);
		DERSequence derS = new DERSequence(derV);
		AlgorithmIdentifier algId = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC, derS);
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(algId,
				encryptedData);
		return Parser.writeDERObj2Bytes(epki);
	}

	/**
	 * Decodes the encrypted private key info in PKCS8 format
	 * 
	 * @param epkiData
	 *            encrypted private key info in PKCS8 format
	 * @param password
	 *            password
	 * @return the decrypted private key
	 * @exception PKIException
	 *                if the algorithm is not supported or decryption fails
	 */
	public JKey decodeEPKI(byte[] epkiData, char[] password)
			throws PKIException {
		ASN1Sequence asn1Seq = (ASN1Sequence) Parser
				.writeBytes2DERObj(epkiData);
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(asn1Seq);
		AlgorithmIdentifier algId = epki.getEncryptionAlgorithm();
		// Only the PBE-with-SHA and three-key triple-DES CBC OID is decoded; any other algorithm
		// throws with its dotted OID appended to the message.
		if (!algId.getObjectId().equals(PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC)) {
			throw new PKIException("850613",
					"\u89e3\u6790PKCS8\u52a0\u5bc6\u79c1\u94a5\u4fe1\u606f\uff0c\u52a0\u5bc6\u7b97\u6cd5\u4e0d\u652f\u6301 : "
							+ algId.getObjectId().getId());
		}
		// The casts assume the parameters are a sequence of an octet string followed by an
		// integer, as generateEPKI writes them. Any other shape fails with a ClassCastException
		// rather than a PKIException.
		ASN1Sequence pbeParams = (ASN1Sequence) algId.getParameters();
		ASN1OctetString asn1Oct = (ASN1OctetString) pbeParams.getObjectAt(0);
		DERInteger derInt = (DERInteger) pbeParams.getObjectAt(1);
		byte[] salt = asn1Oct.getOctets();
		// intValue keeps only the low 32 bits of the encoded integer.
		int iterations = derInt.getValue().intValue();
		PBEParam pbeParam = new PBEParam();
		pbeParam.setSalt(salt);
		pbeParam.setIterations(iterations);
		Mechanism keyGenM = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
		JKey pbeKey = session.generatePBEKey(keyGenM, password);
		Mechanism decryptM = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC",
				pbeParam);
		byte[] encryptedData = epki.getEncryptedData();
		byte[] keyData = session.decrypt(decryptM, pbeKey, encryptedData);
		// The result is always labelled "RSA_Private", which matches the only key type
		// generateEPKI accepts.
		return new JKey("RSA_Private", keyData);
	}

	public static void main(String[] args) {
		try {
			JCrypto jcrypto = JCrypto.getInstance();
			// The provider name passed to initialize must match the one given to openSession.
			jcrypto.initialize("JSOFT_LIB", null);
			Session session = jcrypto.openSession("JSOFT_LIB");
			JKeyPair keyPair = session.generateKeyPair(new Mechanism("RSA"),
					1024);
			JKey priKey = keyPair.getPrivateKey();
			byte[] priKeyData = priKey.getKey();

			PKCS8 p8 = new PKCS8(session);
			byte[] encryptedKey = p8.generateEPKI(priKey, "1234567".toCharArray());
			JKey decryptedPriKey = p8.decodeEPKI(encryptedKey, "1234567".toCharArray());

			byte[] decryptKeyData = decryptedPriKey.getKey();
			// "OK" is printed only when the decrypted key bytes equal the original key bytes
			// exactly.
			if (Parser.isEqualArray(priKeyData, decryptKeyData)) {
				System.out.println("OK");
			} else {
				System.out.println("ERROR");
			}
		} catch (Exception ex) {
			System.err.println(ex.toString());
		}
	}
}
