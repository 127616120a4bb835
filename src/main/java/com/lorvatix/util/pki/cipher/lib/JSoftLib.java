/*
 * Gives software implementations of the Session crypto operations (hashing, HMAC, signing,
 * symmetric and asymmetric key generation, random bytes and encryption) through the standard JCA
 * engine classes, always naming the provider in PROVIDER. Each public operation first checks the
 * mechanism name against its own list of accepted names, then builds a fresh engine, so calls
 * share no mutable state. Keys arrive and leave as JKey values, and Parser turns them into JCA key
 * objects. Both encrypt/decrypt pairs go through a private doCipher overload, which picks PBE, CBC
 * or plain cipher initialisation from the mechanism name and its parameter object. Failures are
 * caught and rethrown as PKIException with a numeric code per operation, while the certificate and
 * key-store methods throw UnsupportedOperationException.
 */
package com.lorvatix.util.pki.cipher.lib;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cipher.param.PBEParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public class JSoftLib implements Session {
    /**
     * Every getInstance call in this class passes this provider name, so Bouncy Castle must be
     * registered with java.security.Security under "BC". Otherwise each call throws
     * NoSuchProviderException, and callers see it wrapped in a PKIException.
     */
    public static final String PROVIDER = "BC";

    @Override
    public byte[] digest(Mechanism mechanism, byte[] sourceData)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        // The match is exact and case-sensitive, so only these four names pass, and "SHA-256" is
        // rejected even though the provider knows it; a name that passes is handed to the provider
        // unchanged.
        if (!(mType.equals("MD2") || mType.equals("MD5") || mType.equals("SHA1") || mType.equals("SHA256"))) {
            throw new PKIException("850202", "文摘操作失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            MessageDigest m = MessageDigest.getInstance(mType, PROVIDER);
            m.update(sourceData);

            // digest() returns the hash of all bytes passed to update and resets the engine; the
            // engine is discarded anyway.
            return m.digest();

        } catch (Exception ex) {
            throw new PKIException("850202", "文摘操作失败", ex);
        }
    }

    @Override
    public byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        // Only these three HMac names pass, and the accepted name is given to Mac.getInstance
        // unchanged.
        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5") || mType.equals("HMac-SHA1"))) {
            throw new PKIException("850203", "MAC操作失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            Mac mac = Mac.getInstance(mechanism.getMechanismType(), PROVIDER);
            // If Parser cannot turn the JKey into a SecretKey, the exception is caught below and
            // reported under code 850203.
            mac.init(Parser.convertSecretKey(key));
            mac.update(sourceData);

            return mac.doFinal();
        } catch (Exception ex) {
            throw new PKIException("850203", "MAC操作失败", ex);
        }
    }

    @Override
    public boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData,
                             byte[] macData) throws PKIException {
        String mType = mechanism.getMechanismType();

        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5") || mType.equals("HMac-SHA1"))) {
            throw new PKIException("850204", "验证MAC操作失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            // The MAC is recomputed through mac(), which repeats the mechanism check and throws
            // its own PKIException 850203; the catch below rewraps that under 850204.
            byte tmp[] = mac(mechanism, key, sourceData);
            // isEqual compares lengths first, so a truncated or overlong macData gives false
            // instead of an exception.
            return MessageDigest.isEqual(tmp, macData);
        } catch (Exception ex) {
            throw new PKIException("850204", "验证MAC操作失败", ex);
        }
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey prvKey, byte[] sourceData)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        // Eight names pass here, including NONEwithECDSA, which signs sourceData as given without
        // hashing it first, so the caller must supply the digest itself.
        if (!(mType.equals("MD2withRSAEncryption") || mType.equals("MD5withRSAEncryption") ||
                mType.equals("SHA1withRSAEncryption") || mType.equals("SHA256withRSAEncryption") || mType.equals("SHA1withDSA") ||
                mType.equals("SHA1withECDSA") || mType.equals("SHA256withECDSA") || mType.equals("NONEwithECDSA"))) {
            throw new PKIException("850205", "签名操作失败 本操作不支持此种机制类型 " + mType);
        }
        try {
            Signature signature = Signature.getInstance(mType, PROVIDER);
            // The converted private key must match the algorithm in the mechanism name (an RSA key
            // for the RSA names, and so on); otherwise initSign throws and the caller gets code
            // 850205.
            signature.initSign(Parser.convertPrivateKey(prvKey));
            signature.update(sourceData);

            return signature.sign();
        } catch (Exception ex) {
            throw new PKIException("850205", "签名操作失败", ex);
        }
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey pubKey,
                              byte[] sourceData, byte[] signData) throws PKIException {
        String mType = mechanism.getMechanismType();

        if (!(mType.equals("MD2withRSAEncryption") || mType.equals("MD5withRSAEncryption") ||
                mType.equals("SHA1withRSAEncryption") || mType.equals("SHA256withRSAEncryption") || mType.equals("SHA1withDSA")
                || mType.equals("SHA1withECDSA") || mType.equals("SHA256withECDSA") || mType.equals("NONEwithECDSA"))) {
            throw new PKIException("850206", "验证签名操作失败 本操作不支持此种机制类型 " + mType);
        }
        try {
            Signature signature = Signature.getInstance(mechanism.getMechanismType(),
                    PROVIDER);
            signature.initVerify(Parser.convertPublicKey(pubKey));
            signature.update(sourceData);

            // A well-formed but wrong signature gives false, while a signature the engine cannot
            // parse may throw instead, and that surfaces as PKIException 850206 rather than false.
            return signature.verify(signData);

        } catch (Exception ex) {
            throw new PKIException("850206", "验证签名操作失败", ex);
        }
    }

    /**
     * Both doCipher overloads search for these substrings in the mechanism name to decide which
     * parameter spec the cipher is initialised with.
     */
    private static final String PBE_ID = "PBE";
    private static final String CBC_ID = "CBC";

    @Override
    public byte[] encrypt(Mechanism mechanism, JKey enKey, byte[] sourceData)
            throws PKIException {
        try {
            // No name check happens here: any transformation the provider knows reaches doCipher.
            // Every exception from it, including doCipher's own PKIException for a missing
            // parameter, is rewrapped under code 850200.
            return doCipher(mechanism, enKey, true, sourceData);
        } catch (Exception ex) {
            throw new PKIException("850200", "加密操作失败", ex);
        }
    }

    @Override
    public byte[] decrypt(Mechanism mechanism, JKey deKey, byte[] encryptedData)
            throws PKIException {
        try {
            return doCipher(mechanism, deKey, false, encryptedData);
        } catch (Exception ex) {
            throw new PKIException("850201", "解密操作失败", ex);
        }
    }

    @Override
    public JKey generateKey(Mechanism mechanism, int keyLength)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        // Seven symmetric algorithm names are accepted, again compared exactly and
        // case-sensitively.
        if (!(mType.equals("DES") || mType.equals("DESede") ||
                mType.equals("RC2") || mType.equals("RC4") ||
                mType.equals("CAST5") || mType.equals("IDEA") || mType.equals("AES"))) {
            throw new PKIException("850200", "产生对称密钥操作失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(mechanism
                    .getMechanismType(), PROVIDER);
            // keyLength is the key size in bits as the provider reads it, for example 128, 192 or
            // 256 for AES. A size the algorithm does not accept makes init throw, which is
            // reported under code 850200.
            keyGen.init(keyLength);
            SecretKey key = keyGen.generateKey();

            // The key is tagged with the algorithm name reported by the generated key, for example
            // "AES", and holds its raw encoded bytes.
            return new JKey(key.getAlgorithm(), key.getEncoded());
        } catch (Exception ex) {
            throw new PKIException("850200", "产生对称密钥操作失败", ex);
        }
    }

    @Override
    public JKeyPair generateKeyPair(Mechanism mechanism, int keyLength) throws PKIException {
        String mType = mechanism.getMechanismType();
        if (!(mType.equals("RSA") || mType.equals("DSA") || mType.equals("EC"))) {
            throw new PKIException("850201", "产生非对称密钥对失败 本操作不支持此种机制类型 " + mType);
        }
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(mType, PROVIDER);
            // A new SecureRandom is used for each key pair, and keyLength is passed to the
            // generator as the key size.
            keyPairGen.initialize(keyLength, new SecureRandom());
            KeyPair keyPair = keyPairGen.generateKeyPair();

            PublicKey pubKey = keyPair.getPublic();
            PrivateKey prvKey = keyPair.getPrivate();
            // For JCA public and private keys, getEncoded gives the X.509 SubjectPublicKeyInfo and
            // PKCS#8 encodings, and these are the bytes stored in the JKeys.
            byte[] pubKeyEncoded = pubKey.getEncoded();
            byte[] prvKeyEncoded = prvKey.getEncoded();

            JKey jPrvKey, jPubKey;
            // The tag strings matter elsewhere: doCipher compares against "RSA_Public" and
            // "RSA_Private" to read the modulus length. The final else covers EC, the only other
            // name that passes the guard.
            if (mechanism.getMechanismType().equals("RSA")) {
                jPubKey = new JKey("RSA_Public", pubKeyEncoded);
                jPrvKey = new JKey("RSA_Private", prvKeyEncoded);
            } else if (mechanism.getMechanismType().equals("DSA")) {
                jPubKey = new JKey("DSA_Public", pubKeyEncoded);
                jPrvKey = new JKey("DSA_Private", prvKeyEncoded);
            } else {
                jPubKey = new JKey("ECDES_Public", pubKeyEncoded);
                jPrvKey = new JKey("ECDES_Private", prvKeyEncoded);
            }

            return new JKeyPair(jPubKey, jPrvKey);
        } catch (Exception e) {
            throw new PKIException("850201", "产生非对称密钥对失败", e);
        }
    }

    @Override
    public boolean destroyKeyPair(Mechanism mechanism) throws PKIException {
        throw new UnsupportedOperationException("Method destroyKeyPair() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public JKey generatePBEKey(Mechanism mechanism, char[] password)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        // Eight PBE cipher names are accepted; the same name must later be used as the
        // transformation passed to encrypt or decrypt.
        if (!(mType.equals("PBEWithMD5AndDES") ||
                mType.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC") ||
                mType.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC") ||
                mType.equals("PBEWITHSHAAND40BITRC4") ||
                mType.equals("PBEWITHSHAAND128BITRC4") ||
                mType.equals("PBEWithMD5AndRC2") ||
                mType.equals("PBEWithSHA1AndRC2") ||
                mType.equals("PBEWithSHA1AndDES"))
                ) {
            throw new PKIException("850202", "产生PBE密钥失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            // The JKey holds only the password characters, encoded with the platform default
            // charset. The salt and iteration count are supplied only when doCipher initialises
            // the cipher with a PBEParameterSpec.
            byte[] keyData = new String(password).getBytes();
            // Each branch tags the key with the same string that passed the guard, so the result
            // is equivalent to new JKey(mType, keyData); the last fallback is reached only for
            // PBEWithSHA1AndDES.
            return mType.equals("PBEWithMD5AndDES")
                    ? new JKey("PBEWithMD5AndDES", keyData)
                    : (mType.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")
                    ? new JKey("PBEWITHSHAAND2-KEYTRIPLEDES-CBC", keyData)
                    : (mType.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")
                    ? new JKey("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", keyData)
                    : (mType.equals("PBEWITHSHAAND40BITRC4")
                    ? new JKey("PBEWITHSHAAND40BITRC4", keyData)
                    : (mType.equals("PBEWITHSHAAND128BITRC4")
                    ? new JKey("PBEWITHSHAAND128BITRC4", keyData)
                    : (mType.equals("PBEWithMD5AndRC2")
                    ? new JKey("PBEWithMD5AndRC2", keyData)
                    : (mType.equals("PBEWithSHA1AndRC2")
                    ? new JKey("PBEWithSHA1AndRC2", keyData)
                    : new JKey("PBEWithSHA1AndDES", keyData)))))));
        } catch (Exception ex) {
            throw new PKIException("850202", "产生PBE密钥失败", ex);
        }
    }

    @Override
    public byte[] generateRandom(Mechanism mechanism, int length)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        // "Random" is the only accepted mechanism name.
        if (!(mechanism.getMechanismType().equals("Random"))) {
            throw new PKIException("850203", "产生随机数失败 本操作不支持此种机制类型 " + mType);
        }
        // There is no try block here, so a negative length throws NegativeArraySizeException
        // directly instead of a PKIException, and a length of 0 returns an empty array.
        SecureRandom sRandom = new SecureRandom();
        byte[] data = new byte[length];
        sRandom.nextBytes(data);

        return data;
    }

    /**
     * The whole input goes through a single doFinal call, so both the input and the result are
     * held in memory at once.
     */
    private byte[] doCipher(Mechanism mechanism, JKey jkey, boolean isEncrypt,
                            byte[] data) throws Exception {
        String mType = mechanism.getMechanismType();

        // The value stays -1 when the key tag is neither "RSA_Public" nor "RSA_Private", and -1
        // passes the size check below.
        int rsaKeyLen = -1;
        // Unlike the other checks in this class, this one ignores case, and it covers only this
        // exact transformation; other RSA transformation strings skip the size check.
        if (mType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING")) {
            if (jkey.getKeyType().equals("RSA_Public")) {
                RSAPublicKey pubKey = (RSAPublicKey) Parser.convertPublicKey(jkey);
                // bitLength of the modulus gives the key size: a 2048-bit key yields 2048 and
                // passes, while a 3072-bit key yields 3072 and is rejected before any Cipher is
                // created.
                rsaKeyLen = pubKey.getModulus().bitLength();
            } else if (jkey.getKeyType().equals("RSA_Private")) {
                RSAPrivateKey prvKey = (RSAPrivateKey) Parser.convertPrivateKey(jkey);
                rsaKeyLen = prvKey.getModulus().bitLength();
            }
            // RSA keys longer than 2048 bits are not handled here
            if (rsaKeyLen > 2048) {
                throw new PKIException("RSA密钥长度超过2048位");
            }
        }

        // An unknown transformation name or an unregistered provider throws here, before the mode
        // or parameters are looked at.
        Cipher cipher = Cipher.getInstance(mType, PROVIDER);
        int cipherMode = Cipher.DECRYPT_MODE;
        if (isEncrypt) {
            cipherMode = Cipher.ENCRYPT_MODE;
        }

        // The PBE test comes before the CBC test, so "PBEWITHSHAAND3-KEYTRIPLEDES-CBC", which
        // contains both substrings, takes this branch and needs a PBEParam. "DES/CBC/PKCS5Padding"
        // takes the CBC branch. The match is case-sensitive, so a lowercase "cbc" falls through to
        // the plain init.
        if (mType.indexOf(PBE_ID) != -1) {
            // If the mechanism carries a parameter of another class, this cast throws
            // ClassCastException, which the public caller wraps like any other failure.
            PBEParam pbeParam = (PBEParam) mechanism.getParam();
            if (pbeParam == null) {
                throw new PKIException("PBE参数为空");
            }

            PBEParameterSpec pbeSpec = new PBEParameterSpec(pbeParam.getSalt(),
                    pbeParam.getIterations());
            cipher.init(cipherMode, Parser.convertKey(jkey), pbeSpec);
        } else if (mType.indexOf(CBC_ID) != -1) {
            CBCParam cbcParam = (CBCParam) mechanism.getParam();
            if (cbcParam == null) {
                throw new PKIException("CBC参数为空");
            }

            // The IV length must equal the cipher's block size, for example 8 bytes for DES or 16
            // for AES, or init throws.
            IvParameterSpec iv = new IvParameterSpec(cbcParam.getIv());
            cipher.init(cipherMode, Parser.convertKey(jkey), iv);
        } else {
            cipher.init(cipherMode, Parser.convertKey(jkey));
        }

        // doFinal applies the transformation's padding, so with AES/CBC/PKCS5Padding a 20-byte
        // input encrypts to 32 bytes, and decryption strips the padding again.
        return cipher.doFinal(data);
    }

    @Override
    public byte[] digest(Mechanism mechanism, InputStream sourceData,
                         int bufferSize) throws PKIException {
        String mType = mechanism.getMechanismType();

        if (!(mType.equals("MD2") || mType.equals("MD5") || mType.equals("SHA1") || mType.equals("SHA256"))) {
            throw new PKIException("850202", "文摘操作失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            // A zero or negative bufferSize, for example 0 or -1, falls back to CIPHER_BLOCK_SIZE.
            int size = bufferSize <= 0 ? CIPHER_BLOCK_SIZE : bufferSize;
            MessageDigest m = MessageDigest.getInstance(mType, PROVIDER);
            byte[] buffer = new byte[size];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is hashed
            // only up to the number of bytes actually read.
            while ((len = sourceData.read(buffer)) > 0) {
                m.update(buffer, 0, len);
            }

            byte[] digest = m.digest();
            // The stream is closed only after the digest has been computed.
            sourceData.close();
            return digest;

        } catch (Exception ex) {
            throw new PKIException("850202", "文摘操作失败", ex);
        }
    }

    @Override
    public byte[] mac(Mechanism mechanism, JKey key, InputStream sourceData)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5") || mType.equals("HMac-SHA1"))) {
            throw new PKIException("850203", "MAC操作失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            Mac mac = Mac.getInstance(mechanism.getMechanismType(), PROVIDER);
            mac.init(Parser.convertSecretKey(key));
            // This overload reads in fixed 1024-byte chunks and never closes sourceData, so the
            // caller still owns the stream after the call.
            byte[] buffer = new byte[1024];
            int i;
            while ((i = sourceData.read(buffer)) > 0) {
                mac.update(buffer, 0, i);
            }
            return mac.doFinal();
        } catch (Exception ex) {
            throw new PKIException("850203", "MAC操作失败", ex);
        }
    }

    @Override
    public boolean verifyMac(Mechanism mechanism, JKey key,
                             InputStream sourceData, byte[] macData) throws PKIException {
        String mType = mechanism.getMechanismType();

        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5") || mType.equals("HMac-SHA1"))) {
            throw new PKIException("850204", "验证MAC操作失败 本操作不支持此种机制类型 " + mType);
        }

        try {
            // mac() consumes the stream to its end, so the same stream cannot be read again after
            // verification.
            byte tmp[] = mac(mechanism, key, sourceData);

            return MessageDigest.isEqual(tmp, macData);
        } catch (Exception ex) {
            throw new PKIException("850204", "验证MAC操作失败", ex);
        }
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey prvKey, InputStream sourceData)
            throws PKIException {
        String mType = mechanism.getMechanismType();

        // Seven names pass here; NONEwithECDSA, accepted by the byte-array form, is not accepted
        // for streams.
        if (!(mType.equals("MD2withRSAEncryption") || mType.equals("MD5withRSAEncryption") ||
                mType.equals("SHA1withRSAEncryption") || mType.equals("SHA256withRSAEncryption") || mType.equals("SHA1withDSA") ||
                mType.equals("SHA1withECDSA") || mType.equals("SHA256withECDSA"))) {
            throw new PKIException("850205", "签名操作失败 本操作不支持此种机制类型 " + mType);
        }
        try {
            Signature signature = Signature.getInstance(mType, PROVIDER);
            signature.initSign(Parser.convertPrivateKey(prvKey));
            byte[] buffer = new byte[1024];
            int i;
            while ((i = sourceData.read(buffer)) > 0) {
                signature.update(buffer, 0, i);
            }
            byte[] signData = signature.sign();
            // The input stream is closed once the signature has been produced.
            sourceData.close();
            return signData;

        } catch (Exception ex) {
            throw new PKIException("850205", "签名操作失败", ex);
        }
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey pubKey,
                              InputStream sourceData, byte[] signData) throws PKIException {
        String mType = mechanism.getMechanismType();

        if (!(mType.equals("MD2withRSAEncryption") || mType.equals("MD5withRSAEncryption") ||
                mType.equals("SHA1withRSAEncryption") || mType.equals("SHA256withRSAEncryption") || mType.equals("SHA1withDSA") ||
                mType.equals("SHA1withECDSA") || mType.equals("SHA256withECDSA"))) {
            throw new PKIException("850206", "验证签名操作失败 本操作不支持此种机制类型 " + mType);
        }
        try {
            Signature signature = Signature.getInstance(mechanism.getMechanismType(),
                    PROVIDER);
            signature.initVerify(Parser.convertPublicKey(pubKey));
            byte[] buffer = new byte[1024];
            int i;
            while ((i = sourceData.read(buffer)) > 0) {
                signature.update(buffer, 0, i);
            }
            // The stream has been read to its end and is closed before the signature is checked.
            sourceData.close();

            return signature.verify(signData);
        } catch (Exception ex) {
            throw new PKIException("850206", "验证签名操作失败", ex);
        }
    }

    @Override
    public void encrypt(Mechanism mechanism, JKey enKey, String sourceData,
                        String encFile, int bufferSize) throws PKIException {
        try {
            // Here sourceData is the path of the plaintext file to read and encFile is the path of
            // the ciphertext file to write.
            doCipher(mechanism, enKey, true, sourceData, encFile, bufferSize);
        } catch (Exception ex) {
            throw new PKIException("850200", "加密操作失败", ex);
        }
    }

    @Override
    public void decrypt(Mechanism mechanism, JKey deKey, String encryptedData,
                        String srcFile, int bufferSize) throws PKIException {
        try {
            doCipher(mechanism, deKey, false, encryptedData, srcFile, bufferSize);
        } catch (Exception ex) {
            throw new PKIException("850201", "解密操作失败", ex);
        }
    }

    /**
     * Picks the parameter spec in the same PBE-before-CBC order as the byte-array doCipher, then
     * streams data (an input file path) into file (an output file path) through the cipher.
     */
    private void doCipher(Mechanism mechanism, JKey jkey, boolean isEncrypt,
                          String data, String file, int bufferSize) throws Exception {
        String mType = mechanism.getMechanismType();

        Cipher cipher = Cipher.getInstance(mType, PROVIDER);
        int cipherMode = Cipher.DECRYPT_MODE;
        if (isEncrypt) {
            cipherMode = Cipher.ENCRYPT_MODE;
        }

        if (mType.indexOf(PBE_ID) != -1) {
            PBEParam pbeParam = (PBEParam) mechanism.getParam();
            if (pbeParam == null) {
                throw new PKIException("PBE参数为空");
            }

            PBEParameterSpec pbeSpec = new PBEParameterSpec(pbeParam.getSalt(),
                    pbeParam.getIterations());
            cipher.init(cipherMode, Parser.convertKey(jkey), pbeSpec);
        } else if (mType.indexOf(CBC_ID) != -1) {
            CBCParam cbcParam = (CBCParam) mechanism.getParam();
            if (cbcParam == null) {
                throw new PKIException("CBC参数为空");
            }

            IvParameterSpec iv = new IvParameterSpec(cbcParam.getIv());
            cipher.init(cipherMode, Parser.convertKey(jkey), iv);
        } else {
            cipher.init(cipherMode, Parser.convertKey(jkey));
        }

        // The same fallback as the stream digest: a zero or negative size becomes
        // CIPHER_BLOCK_SIZE, and that size is used for the copy buffer and both buffered streams.
        if (bufferSize <= 0) {
            bufferSize = CIPHER_BLOCK_SIZE;
        }

        byte[] buffer = new byte[bufferSize];
        if (isEncrypt) {
            // Opening the FileOutputStream creates the output file, or truncates an existing one,
            // before any input is read.
            FileOutputStream fos = new FileOutputStream(file);
            CipherOutputStream cipherOutStream = new CipherOutputStream(fos,
                    cipher);
            // Bytes written to bufferOS pass through the CipherOutputStream, which encrypts them
            // before they reach the file.
            BufferedOutputStream bufferOS = new BufferedOutputStream(
                    cipherOutStream, bufferSize);
            BufferedInputStream bufferIS = new BufferedInputStream(
                    new FileInputStream(data), bufferSize);
            int len;
            while ((len = bufferIS.read(buffer)) > 0) {
                bufferOS.write(buffer, 0, len);
            }
            // Closing bufferOS flushes it and closes the CipherOutputStream, which finishes the
            // cipher and writes the final padded block. The output file is complete only after
            // this close.
            bufferOS.close();
            bufferIS.close();
        } else {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bufferOS = new BufferedOutputStream(fos,
                    bufferSize);
            // In decrypt mode the cipher sits on the input side: the CipherInputStream decrypts as
            // bytes are read and finishes the cipher when the file ends, so only plaintext reaches
            // the output file.
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new FileInputStream(data), cipher);
            BufferedInputStream bufferIS = new BufferedInputStream(
                    cipherInputStream, bufferSize);
            int len;
            while ((len = bufferIS.read(buffer)) > 0) {
                bufferOS.write(buffer, 0, len);
            }
            bufferOS.close();
            bufferIS.close();
        }
    }

    @Override
    public boolean createCertObject(byte[] dn, byte[] certData, byte[] keyId)
            throws PKIException {
        // This and the following methods always throw UnsupportedOperationException, which is
        // unchecked, so a caller that catches only PKIException will not catch it.
        throw new UnsupportedOperationException("Method createCertObject() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public boolean destroyCertObject(byte[] dn, byte[] keyId)
            throws PKIException {
        throw new UnsupportedOperationException("Method destroyCertObject() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] getCertObject(byte[] keyId) throws PKIException {
        throw new UnsupportedOperationException("Method getCertObject() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public JKey getKeyInfo(JKey key) throws PKIException {
        throw new UnsupportedOperationException("Method getKeyInfo() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] keyDiv(Mechanism mechanism, JKey workKey, JKey transKey,
                         byte[] sourceData) throws PKIException {
        throw new UnsupportedOperationException("Method keyDiv() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] transKeyToLMKEnc(Mechanism mechanism, JKey transKey,
                                   byte[] encryptedData) throws PKIException {
        throw new UnsupportedOperationException("Method transKeyToLMKEnc() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public byte[] lmkTotransKeyEnc(Mechanism mechanism, JKey transKey,
                                   byte[] encryptedData) throws PKIException {
        throw new UnsupportedOperationException("Method lmkTotransKeyEnc() not yet implemented in JSOFT_LIB.");
    }

    @Override
    public JKeyPair generateKeyPair(Mechanism mechanism, int keyLength, int keyE) throws PKIException {
        // Delegates to the two-argument generateKeyPair, so the same mechanism check and key tags
        // apply.
        return generateKeyPair(mechanism, keyLength);
    }
}
