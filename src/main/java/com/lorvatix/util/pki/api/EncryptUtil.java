/*
 * Wraps symmetric-key and password-based encryption of byte arrays and files behind static
 * methods. The key-based methods check the algorithm name against the five symmetric constants and
 * build a Mechanism, adding a CBCParam with a fixed IV for CBC modes. They then pass the work to
 * the caller's Session; the in-memory encrypt returns Base64 text and the in-memory decrypt
 * expects it. The password methods do not use the Session; they go through pbeCipherMessage or
 * pbeCipherFile, which derive a DES key from a SHA-1 digest of the password and run a BouncyCastle
 * CBC cipher with IV_8. Failures in these methods surface as PKIException with an error code.
 */
package com.lorvatix.util.pki.api;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>提供软件加密相关操作方法。</p>
 * <p/>
 * <ol>
 * <li>使用对称密钥进行加密、解密，支持基于内存的加密解密操作，还支持基于文件的加密解密操作。</li>
 * <li>使用用户口令进行加密、解密，支持基于内存的加密解密操作，还支持基于文件的加密解密操作。</li>
 * </ol>
 */
public class EncryptUtil {

    // 对称算法
    public static final String RC4 = "RC4";
    /**
     * The key-based methods accept only these exact strings plus RC4; equals is case-sensitive, so
     * a name such as des/ecb/pkcs7padding is rejected with code 850916.
     */
    public static final String DES_ECB = "DES/ECB/PKCS7Padding";
    public static final String DES_CBC = "DES/CBC/PKCS7Padding";
    public static final String DES3_ECB = "DESede/ECB/PKCS7Padding";
    public static final String DES3_CBC = "DESede/CBC/PKCS7Padding";


    // 基于口令的加密
    public static final String PBE_MD5_DES = "PBEWithMD5AndDES";
    /**
     * Only PBE_MD5_DES and this name pass the check in pbeCipherMessage and pbeCipherFile, and
     * both are processed the same way there, with a key taken from a SHA-1 digest.
     */
    public static final String PBE_SHA1_DES = "PBEWithSHA1AndDES";
    /**
     * This name and PBE_SHA1_RC4 fail the algorithm check in the password methods and raise
     * 850916.
     */
    public static final String PBE_SHA1_3DES = "PBEWITHSHAAND3-KEYTRIPLEDES-CBC";
    public static final String PBE_SHA1_RC4 = "PBEWITHSHAAND128BITRC4";

    /**
     * Eight bytes, one DES block: the IV for the CBC key-based modes and for every password-based
     * cipher, so decryption only works while these contents match those used at encryption.
     */
    public static final byte[] IV_8 = {
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39};

    /**
     * Sixteen-byte IV, chosen only when the algorithm name contains both CBC and AES past its
     * first character.
     */
    public static final byte[] IV_16 = {
            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x01, 0x02,
            0x03, 0x04, 0x05, 0x06, 0x07, 0x08};


    /**
     * <p>使用对称密钥进行加密。</p>
     *
     * @param encryptType 加密算法标识，取值范围如下：
     *                    <ul>
     *                    <li>RC4</li>
     *                    <li>DES/ECB/PKCS7Padding</li>
     *                    <li>DES/CBC/PKCS7Padding</li>
     *                    <li>DESede/ECB/PKCS7Padding</li>
     *                    <li>DESede/CBC/PKCS7Padding</li>
     *                    </ul>
     * @param key         密钥
     * @param sourceData  待加密数据
     * @param session     用于与底层密码设备或环境进行交互
     * @return  加密数据
     * @throws PKIException 错误时抛出此异常
     */
    public static byte[] encryptByKey(String encryptType, JKey key,
                                      byte[] sourceData, Session session) throws PKIException {
        Mechanism encryptMech;

        // Rejects any name outside the five symmetric constants before the session is touched; a
        // null encryptType throws NullPointerException here rather than PKIException.
        if (!encryptType.equals(RC4) &&
                !encryptType.equals(DES_ECB) &&
                !encryptType.equals(DES_CBC) &&
                !encryptType.equals(DES3_ECB) &&
                !encryptType.equals(DES3_CBC)) {
            // 850916 is the code each method here uses for an unsupported algorithm name.
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }


        // Picks mechanism parameters from the name: for DES/CBC/PKCS7Padding indexOf("CBC") is 4,
        // so a CBCParam carrying IV_8 is attached; for RC4 and the ECB names indexOf returns -1
        // and the mechanism carries no IV.
        if (encryptType.indexOf("CBC") > 0 && encryptType.indexOf("AES") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_16);
            encryptMech = new Mechanism(encryptType, cbc);
        } else if (encryptType.indexOf("CBC") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_8);
            encryptMech = new Mechanism(encryptType, cbc);
        } else {
            encryptMech = new Mechanism(encryptType);
        }
        // The session returns raw ciphertext, which is Base64-encoded here; with DES and PKCS7
        // padding, 5 plaintext bytes become one 8-byte block, which encodes to 12 Base64
        // characters.
        return (Base64.encode(session.encrypt(encryptMech, key,
                sourceData)));

    }

    /**
     * <p>使用对称密钥进行加密，源文件和加密文件为文件路径字符串。</p>
     *
     * @param encryptType 加密算法标识，取值范围如下：
     *                    <ul>
     *                    <li>RC4</li>
     *                    <li>DES/ECB/PKCS7Padding</li>
     *                    <li>DES/CBC/PKCS7Padding</li>
     *                    <li>DESede/ECB/PKCS7Padding</li>
     *                    <li>DESede/CBC/PKCS7Padding</li>
     *                    </ul>
     * @param key         密钥
     * @param srcFile     待加密源文件路径
     * @param encFile     加密后的目标文件
     * @param bufferSize  用于指定在对源文件进行读写过程中的缓冲大小。
     * @param session     用于与底层密码设备或环境进行交互
     * @throws PKIException 错误时抛出此异常
     */
    public static void encryptFileByKey(String encryptType, JKey key,
                                        String srcFile, String encFile, int bufferSize,
                                        Session session) throws PKIException {
        Mechanism encryptMech;

        // Same validation and mechanism choice as encryptByKey; it must match decryptFileByKey so
        // a file encrypted here is read back with the same IV.
        if (!encryptType.equals(RC4) &&
                !encryptType.equals(DES_ECB) &&
                !encryptType.equals(DES_CBC) &&
                !encryptType.equals(DES3_ECB) &&
                !encryptType.equals(DES3_CBC)) {
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }


        if (encryptType.indexOf("CBC") > 0 && encryptType.indexOf("AES") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_16);
            encryptMech = new Mechanism(encryptType, cbc);
        } else if (encryptType.indexOf("CBC") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_8);
            encryptMech = new Mechanism(encryptType, cbc);
        } else {
            encryptMech = new Mechanism(encryptType);
        }
        // The session reads and writes the files itself, so the output file holds raw ciphertext
        // with no Base64 layer, unlike encryptByKey.
        session.encrypt(encryptMech, key, srcFile, encFile, bufferSize);
    }

    /**
     * <p>使用对称密钥进行解密。</p>
     *
     * @param encryptType   加密算法标识，取值范围如下：
     *                      <ul>
     *                      <li>RC4</li>
     *                      <li>DES/ECB/PKCS7Padding</li>
     *                      <li>DES/CBC/PKCS7Padding</li>
     *                      <li>DESede/ECB/PKCS7Padding</li>
     *                      <li>DESede/CBC/PKCS7Padding</li>
     *                      </ul>
     * @param key           密钥
     * @param encryptedData 待解密数据
     * @param session       用于与底层密码设备或环境进行交互
     * @return 解密后的明文
     * @throws PKIException 错误时抛出此异常
     */
    public static byte[] decryptByKey(String encryptType, JKey key,
                                      byte[] encryptedData, Session session) throws PKIException {
        Mechanism encryptMech;

        if (!encryptType.equals(RC4) &&
                !encryptType.equals(DES_ECB) &&
                !encryptType.equals(DES_CBC) &&
                !encryptType.equals(DES3_ECB) &&
                !encryptType.equals(DES3_CBC)) {
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }


        if (encryptType.indexOf("CBC") > 0 && encryptType.indexOf("AES") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_16);
            encryptMech = new Mechanism(encryptType, cbc);
        } else if (encryptType.indexOf("CBC") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_8);
            encryptMech = new Mechanism(encryptType, cbc);
        } else {
            encryptMech = new Mechanism(encryptType);
        }

        // Base64-decodes the input first, so encryptedData must be the text produced by
        // encryptByKey, not raw ciphertext, and encryptType must be the one used to encrypt it.
        return session.decrypt(encryptMech, key, Base64.decode(encryptedData));    }

    /**
     * <p>使用对称密钥进行解密，源文件和加密文件为文件路径字符串。</p>
     *
     * @param encryptType 加密算法标识，取值范围如下：
     *                    <ul>
     *                    <li>RC4</li>
     *                    <li>DES/ECB/PKCS7Padding</li>
     *                    <li>DES/CBC/PKCS7Padding</li>
     *                    <li>DESede/ECB/PKCS7Padding</li>
     *                    <li>DESede/CBC/PKCS7Padding</li>
     *                    </ul>
     * @param key         密钥
     * @param encFile     待解密源文件路径
     * @param srcFile     解密后的目标文件
     * @param bufferSize  用于指定在对源文件进行读写过程中的缓冲大小。
     * @param session     用于与底层密码设备或环境进行交互
     * @throws PKIException 错误时抛出此异常
     */
    public static void decryptFileByKey(String encryptType, JKey key,
                                        String encFile, String srcFile, int bufferSize,
                                        Session session) throws PKIException {
        Mechanism encryptMech;

        if (!encryptType.equals(RC4) &&
                !encryptType.equals(DES_ECB) &&
                !encryptType.equals(DES_CBC) &&
                !encryptType.equals(DES3_ECB) &&
                !encryptType.equals(DES3_CBC)) {
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }


        if (encryptType.indexOf("CBC") > 0 && encryptType.indexOf("AES") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_16);
            encryptMech = new Mechanism(encryptType, cbc);
        } else if (encryptType.indexOf("CBC") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(IV_8);
            encryptMech = new Mechanism(encryptType, cbc);
        } else {
            encryptMech = new Mechanism(encryptType);
        }
        // Here encFile is the input and srcFile the output, the reverse of their roles in
        // encryptFileByKey; the input must be raw ciphertext.
        session.decrypt(encryptMech, key, encFile, srcFile, bufferSize);
    }

    /**
     * <p>使用口令字进行加密（基于口令加密）。</p>
     *
     * @param encryptType 加密算法标识，取值范围如下：<br>
     *                    <ul><li>PBEWithMD5AndDES</li>
     *                    <li>PBEWithSHA1AndDES</li></ul>
     * @param pwd         口令字
     * @param sourceData  待加密数据
     * @param session     会话（未使用）
     * @return 加密后的数据
     * @throws PKIException 错误时抛出此异常
     */
    public static byte[] encryptByPWD(String encryptType, String pwd,
                                      byte[] sourceData, Session session) throws PKIException {
        // pbeCipherMessage validates encryptType and returns raw ciphertext, which is
        // Base64-encoded to the form decryptByPWD expects.
        byte[] encData = pbeCipherMessage(encryptType, pwd, true, sourceData);
        return Base64.encode(encData);
    }

    /**
     * <p>使用口令字进行加密（基于口令加密）。</p>
     *
     * @param encryptType 加密算法标识，取值范围如下：<br>
     *                    <ul><li>PBEWithMD5AndDES</li>
     *                    <li>PBEWithSHA1AndDES</li></ul>
     * @param pwd         口令字
     * @param srcFile     待加密源文件路径
     * @param encFile     加密后的目标文件
     * @param bufferSize  用于指定在对源文件进行读写过程中的缓冲大小。
     * @param session     会话（未使用）
     * @throws PKIException 错误时抛出此异常
     */
    public static void encryptFileByPWD(String encryptType, String pwd,
                                        String srcFile, String encFile, int bufferSize, Session session) throws PKIException {
        // The file variant writes raw ciphertext, without the Base64 step used by encryptByPWD.
        pbeCipherFile(encryptType, pwd, true, srcFile, encFile, bufferSize);
    }

    /**
     * <p>使用口令字进行解密（基于口令加密）。</p>
     *
     * @param encryptType   加密算法标识，取值范围如下：<br>
     *                      <ul><li>PBEWithMD5AndDES</li>
     *                      <li>PBEWithSHA1AndDES</li></ul>
     * @param pwd           口令字
     * @param encryptedData 需要解密的数据
     * @param session       会话（未使用）
     * @return 解密后明文
     * @throws PKIException 错误时抛出此异常
     */
    public static byte[] decryptByPWD(String encryptType, String pwd,
                                      byte[] encryptedData, Session session) throws PKIException {
        // Decodes Base64 before the cipher runs, so only text in the form produced by encryptByPWD
        // will decrypt.
        return pbeCipherMessage(encryptType, pwd, false,
                Base64.decode(encryptedData));
    }

    /**
     * <p>使用口令字进行解密（基于口令加密），源文件和加密文件为文件路径字符串。</p>
     *
     * @param encryptType 加密算法标识，取值范围如下：<br>
     *                    <ul><li>PBEWithMD5AndDES</li>
     *                    <li>PBEWithSHA1AndDES</li></ul>
     * @param pwd         口令字
     * @param encFile     待解密源文件路径
     * @param srcFile     解密后的目标文件
     * @param bufferSize  用于指定在对源文件进行读写过程中的缓冲大小。
     * @param session     会话（未使用）
     * @throws PKIException 错误时抛出此异常
     */
    public static void decryptFileByPWD(String encryptType, String pwd,
                                        String encFile, String srcFile, int bufferSize, Session session)
            throws PKIException {
        pbeCipherFile(encryptType, pwd, false, srcFile, encFile, bufferSize);

    }


    /**
     * 使用 bouncycastle 进行基于口令的加解密
     *
     * @param encAlg    算法: PBE_SHA1_DES、PBE_MD5_DES
     * @param pwd       加解密用口令
     * @param encrypted true-加密，false-解密
     * @param data      源数据
     * @return 目标数据
     * @throws PKIException 错误时抛出此异常
     */
    private static byte[] pbeCipherMessage(String encAlg, String pwd,
                                           boolean encrypted, byte[] data) throws PKIException {
        // 检查加密算法
        if (!encAlg.equals(PBE_MD5_DES) &&
                !encAlg.equals(PBE_SHA1_DES)) {
            // Same 850916 code as the key-based methods; no digest or cipher object is created for
            // a rejected name.
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }

        try {
            // The key comes from one SHA-1 pass over the password bytes in the platform default
            // charset, for either accepted name, so the same password under a different default
            // charset can give a different key.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(pwd.getBytes());
            KeySpec dks;
            SecretKeyFactory keyFactory;
            Cipher cipher;
            if (encAlg.equals(PBE_MD5_DES) ||
                    encAlg.equals(PBE_SHA1_DES)) {
                // DES 加密时取摘要作为kek
                dks = new DESKeySpec(md.digest());
                // DESKeySpec, built just above, keeps only the first 8 of the 20 digest bytes as
                // the DES key.
                keyFactory = SecretKeyFactory.getInstance("DES");
                // Naming the BC provider requires BouncyCastle to be registered with the JCA; if
                // it is not, NoSuchProviderException is wrapped as PKIException 850936.
                // PKCS5Padding pads to the 8-byte block, so a 16-byte input gains a full extra
                // block and yields 24 bytes.
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "BC");
            } else {
                // 3DES 加密时取摘要作为kek
                dks = new DESedeKeySpec(md.digest());
                keyFactory = SecretKeyFactory.getInstance("DESede");
                cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "BC");
            }
            // 生成 key
            SecretKey key = keyFactory.generateSecret(dks);
            // The IV is the constant IV_8 in both modes, so no IV needs to travel with the data,
            // and the same data and password give the same ciphertext each time.
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_8);
            if (encrypted) {
                cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            }
            // 对数据运算
            return cipher.doFinal(data);
        } catch (GeneralSecurityException ex) {
            // 加密异常
            throw new PKIException("850936",
                    "使用口令加解密安全参数错误", ex);
        }
    }

    /**
     * 使用 bouncycastle 进行基于口令的加解密
     *
     * @param encAlg       算法: PBE_SHA1_DES、PBE_MD5_DES
     * @param pwd          加解密用口令
     * @param encrypted    true-加密，false-解密
     * @param sourceFile   源数据文件
     * @param encFile       目标数据文件
     * @param bytesPerRead 文件缓冲区大小
     * @throws PKIException 错误时抛出此异常
     */
    private static void pbeCipherFile(String encAlg, String pwd,
                                      boolean encrypted, String sourceFile, String encFile,
                                      int bytesPerRead) throws PKIException {
        // 检查加密算法
        if (!encAlg.equals(PBE_MD5_DES) &&
                !encAlg.equals(PBE_SHA1_DES)) {
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }

        try {
            // Key derivation and cipher setup repeat pbeCipherMessage step for step, so output
            // from either method decrypts with the other once the Base64 layer is accounted for.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(pwd.getBytes());
            KeySpec dks;
            SecretKeyFactory keyFactory;
            Cipher cipher;
            if (encAlg.equals(PBE_MD5_DES) ||
                    encAlg.equals(PBE_SHA1_DES)) {
                // DES 加密时取摘要作为kek
                dks = new DESKeySpec(md.digest());
                keyFactory = SecretKeyFactory.getInstance("DES");
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "BC");
            } else {
                // 3DES 加密时取摘要作为kek
                dks = new DESedeKeySpec(md.digest());
                keyFactory = SecretKeyFactory.getInstance("DESede");
                cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "BC");
            }
            // 生成 key
            SecretKey key = keyFactory.generateSecret(dks);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_8);

            if (encrypted) {
                cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            }
            // 对文件进行加解密
            byte[] buffer = new byte[bytesPerRead];
            // Encryption pulls the plain sourceFile through a CipherInputStream and writes
            // encFile; the cipher runs as bytes are read, and the final padded block is emitted
            // when the source reaches end of stream.
            if (encrypted) {
                // Opening the output truncates an existing encFile before the source is read. A
                // bytesPerRead below one throws an unchecked exception from the array or
                // buffered-stream constructors, which is not wrapped in PKIException.
                FileOutputStream fos = new FileOutputStream(encFile);
                BufferedOutputStream bufferOS =
                        new BufferedOutputStream(fos, bytesPerRead);
                CipherInputStream cipherInputStream =
                        new CipherInputStream(new FileInputStream(sourceFile), cipher);
                BufferedInputStream bufferIS =
                        new BufferedInputStream(cipherInputStream, bytesPerRead);
                int len= 0;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually filled.
                while ((len = bufferIS.read(buffer)) > 0) {
                    bufferOS.write(buffer, 0, len);
                }
                // Closing the buffered output flushes its remaining bytes to the file; closing the
                // buffered input also closes the CipherInputStream and the FileInputStream beneath
                // it.
                bufferOS.close();
                bufferIS.close();
            } else {
                // Decryption mirrors the branch above: ciphertext is read from encFile and
                // plaintext is written to sourceFile, with padding removed at end of stream.
                FileOutputStream fos = new FileOutputStream(sourceFile);
                BufferedOutputStream bufferOS =
                        new BufferedOutputStream(fos, bytesPerRead);
                CipherInputStream cipherInputStream =
                        new CipherInputStream(new FileInputStream(encFile), cipher);
                BufferedInputStream bufferIS =
                        new BufferedInputStream(cipherInputStream, bytesPerRead);
                int len = 0;
                while ((len = bufferIS.read(buffer)) > 0) {
                    bufferOS.write(buffer, 0, len);
                }
                bufferOS.close();
                bufferIS.close();
            }
        } catch (IOException ex) {
            // 文件操作异常
            throw new PKIException("850937",
                    "使用口令加解密文件操作失败", ex);
        } catch (GeneralSecurityException ex) {
            // 加密异常
            throw new PKIException("850936",
                    "使用口令加解密安全参数错误", ex);
        }
    }

    /**
     * Demo: initializes the crypto library, opens a session under the same name, encrypts "hello"
     * with password 11111111 to Base64 and prints it, then decrypts it back. It then encrypts a
     * file with a 1048576-byte (1024*1024) buffer; any exception is only printed.
     */
    public static void main(String[] args) {
        try {
            JCrypto jcrypto = JCrypto.getInstance();
            jcrypto.initialize("JSOFT_LIB", null);
            Session session = jcrypto.openSession("JSOFT_LIB");
            byte[] cipher = encryptByPWD(PBE_SHA1_DES,"11111111","hello".getBytes(),session);
            // The Base64 output is ASCII, so converting it with the default charset prints it
            // unchanged.
            System.out.println(new String(cipher));
            byte[] content = decryptByPWD(PBE_SHA1_DES,"11111111",cipher,session);
            // Prints hello again when the round trip succeeds, since the same password and IV_8
            // were used both ways.
            System.out.println(new String(content));
            encryptFileByPWD(PBE_SHA1_DES,"11111111","F:\\test\\测试100M.doc","F:\\test\\测试100M.doc.enc",1024*1024,session);

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }
}
