/*
 * Builds and opens PKCS#7/CMS digital envelopes for byte messages and for files, plus a
 * signed-and-enveloped variant produced through PKCS7EnvelopedData. Callers first register
 * recipient certificates with addRecipient, and may call setCMSFlag to identify recipients by
 * subject key identifier. envelopeMessage and envelopeFile then read that shared list and flag;
 * envelopeMS and openEnvelopedMS take their keys and certificates as arguments instead. The two
 * opening methods search the envelope's recipient infos for the one matching the given
 * certificate, then decrypt with the converted private key through the "BC" provider. Message
 * envelopes travel as Base64 bytes, file envelopes are streamed in bufferSize chunks, and failures
 * surface as PKIException with the codes listed below.
 */
package com.lorvatix.util.pki.api;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.lib.JSoftLib;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cms.CMSEnvelopedData;
import com.lorvatix.util.pki.cms.CMSEnvelopedDataGenerator;
import com.lorvatix.util.pki.cms.CMSEnvelopedDataParser;
import com.lorvatix.util.pki.cms.CMSEnvelopedDataStreamGenerator;
import com.lorvatix.util.pki.cms.CMSProcessableByteArray;
import com.lorvatix.util.pki.cms.RecipientId;
import com.lorvatix.util.pki.cms.RecipientInformation;
import com.lorvatix.util.pki.cms.RecipientInformationStore;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.extension.SubjectKeyIdentifierExt;
import com.lorvatix.util.pki.pkcs.PKCS7EncryptedData;
import com.lorvatix.util.pki.pkcs.PKCS7EnvelopedData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * 该类中的方法抛出的异常为{@link com.lorvatix.util.pki.PKIException}，异常中包含异常代码和异常信息，该类包含错误码如下所示：
 * <p/>
 * <ul>
 * <li>850634&nbsp;&nbsp;使用的私钥证书和封装数字信封的公钥证书不匹配</li>
 * <li>850916&nbsp;&nbsp;不支持的加密算法类型</li>
 * <li>850917&nbsp;&nbsp;数字信封接收者证书为空</li>
 * <li>850918&nbsp;&nbsp;接收者私钥和证书不能为空</li>
 * <li>850919&nbsp;&nbsp;产生文件数字信封失败</li>
 * <li>850923&nbsp;&nbsp;不支持的文摘算法类型</li>
 * <li>850932&nbsp;&nbsp;产生消息数字信封失败</li>
 * <li>850933&nbsp;&nbsp;证书中不包含主题密钥标识符</li>
 * <li>850934&nbsp;&nbsp;解析文件数字信封失败</li>
 * <li>850935&nbsp;&nbsp;解析消息数字信封失败</li>
 * </ul>
 */

public class EnvelopUtil {

    /**
     * MD5 摘要算法的OID
     */
    public static final String DIGEST_MD5 = "1.2.840.113549.2.5";

    /**
     * SHA-1 摘要算法的OID
     */
    public static final String DIGEST_SHA1 = "1.3.14.3.2.26";

    /**
     * RC4加密算法
     */
    public static final String RC4 = "RC4";

    /**
     * DES 加密算法《密钥ECB模式》
     */
    public static final String DES_ECB = "DES/ECB/PKCS7Padding";

    /**
     * DES 加密算法《密钥CBC模式》
     */
    public static final String DES_CBC = "DES/CBC/PKCS7Padding";

    /**
     * DES3 加密算法《密钥ECB模式3次DES加密》
     */
    public static final String DES3_ECB = "DESede/ECB/PKCS7Padding";

    /**
     * DES3 加密算法《密钥CBC模式3次DES加密》
     */
    public static final String DES3_CBC = "DESede/CBC/PKCS7Padding";

    /**
     * 数字信封接收者证书列表
     */
    private List recipientCerts = new ArrayList();

    /**
     * 是否生成CMS的数字信封，默认是P7格式
     */
    public boolean cmsFlag = false;

    static {
        // DES_ECB and DES3_ECB envelopes carry the OIW OIDs (CMSEnvelopedDataGenerator), which the
        // "BC" provider knows by no name: the same ciphers as DES and DESede, ECB with padding by default
        Provider provider = Security.getProvider("BC");
        // When no provider is registered under "BC", the whole block does nothing and the OID
        // aliases are never added.
        if (provider != null) {
            // Each pair maps a PKCS OID string to the standard algorithm name the provider already
            // serves.
            for (String[] alias : new String[][]{{PKCSObjectIdentifiers.desEncryption.getId(), "DES"},
                    {PKCSObjectIdentifiers.des3Encryption.getId(), "DESede"}}) {
                // Aliases are needed for both lookups, since an envelope needs a key generator for
                // the content key and a cipher for the content.
                for (String type : new String[]{"KeyGenerator", "Cipher"}) {
                    // A missing service for one type is skipped without affecting the other type
                    // or the other pair.
                    Provider.Service service = provider.getService(type, alias[1]);
                    if (service != null) {
                        // Registers "Type.OID" with the same implementation class, so a lookup by
                        // the OID string resolves to the DES or DESede implementation.
                        provider.put(type + "." + alias[0], service.getClassName());
                    }
                }
            }
        }
    }

    /**
     * 增加封装数字信封的接收者证书
     *
     * @param receiveCert
     * @throws com.lorvatix.util.pki.PKIException
     */
    public void addRecipient(X509Cert receiveCert) throws PKIException {
        // The list is not checked for null or duplicates: a certificate added twice is passed to
        // the generator twice, and entries build up across calls because nothing in this class
        // removes them.
        recipientCerts.add(receiveCert);
    }

    /**
     * 设置封装数字信封对象为CMS类型的数字信封
     */
    public void setCMSFlag() {
        // Only envelopeMessage and envelopeFile read this flag, and no method here sets it back to
        // false; the public field can be assigned directly.
        this.cmsFlag = true;
    }

    /**
     * 生成消息的数字信封
     *
     * @param content 消息明文数据
     * @return byte[] 数字信封字节流
     * @throws com.lorvatix.util.pki.PKIException
     */
    public byte[] envelopeMessage(byte[] content, String encryptType,
                                  Session session) throws PKIException {
        // The match is exact and case-sensitive against the five constants; a null encryptType
        // throws NullPointerException from equals instead of a PKIException.
        if (!encryptType.equals(RC4)
                && !encryptType.equals(DES_ECB)
                && !encryptType.equals(DES_CBC)
                && !encryptType.equals(DES3_ECB)
                && !encryptType.equals(DES3_CBC)) {
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }

        // The generator is bound to the caller's session and is built before the recipient check,
        // so an empty list still fails with 850917 afterwards.
        CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator(session);
        // Here the algorithm is checked first, so a call with both a bad type and no recipients
        // reports 850916, while envelopeFile reports 850917.
        if (this.recipientCerts.size() == 0) {
            throw new PKIException("850917",
                    "数字信封接收者证书为空");
        }
        Iterator certItera = this.recipientCerts.iterator();
        while (certItera.hasNext()) {
            X509Cert x509Cert = (X509Cert) certItera.next();
            // With cmsFlag set, each recipient is registered by public key plus subject key
            // identifier; otherwise the whole certificate is handed to the generator, and
            // openEnvelopedMessage then falls back to matching issuer and serial number.
            if (this.cmsFlag) {
                JKey pubKey = x509Cert.getPublicKey();
                // One certificate without a subject key identifier aborts the whole call with
                // 850933, even when earlier recipients were already added to the generator.
                if (x509Cert.getSubjectKeyIdentifier() == null) {
                    throw new PKIException(
                            "850933",
                            "证书中不包含主题密钥标识符");
                }
                byte[] subKeyID = x509Cert.getSubjectKeyIdentifier()
                        .getSubKeyIdentifier();
                edGen.addKeyTransRecipient(pubKey, subKeyID);
            } else {
                edGen.addKeyTransRecipient(x509Cert);
            }

        }
        // 确定加密算法
        Mechanism encryptMech;
        if (encryptType.indexOf("CBC") > 0 && encryptType.indexOf("AES") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(EncryptUtil.IV_16);
            encryptMech = new Mechanism(encryptType, cbc);
        } else if (encryptType.indexOf("CBC") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(EncryptUtil.IV_8);
            encryptMech = new Mechanism(encryptType, cbc);
        } else {
            // RC4 and both ECB types reach this branch because "CBC" is not found (indexOf gives
            // -1), so their Mechanism carries no parameter.
            encryptMech = new Mechanism(encryptType);
        }
        try {
            // The plaintext is wrapped as processable content and encrypted for every registered
            // recipient in one generate call.
            CMSEnvelopedData ed = edGen.generate(
                    new CMSProcessableByteArray(content), encryptMech);
            // The encoded envelope is returned Base64-encoded, which is why openEnvelopedMessage
            // decodes its input first.
            return Base64.encode(ed.getEncoded());
        } catch (Exception ex) {
            // Any failure while generating or encoding becomes 850932, with the original exception
            // kept as cause.
            throw new PKIException("850932",
                    "产生消息数字信封失败", ex);
        }
    }

    /**
     * 解开消息的数字信封
     *
     * @param envelopData  文件数字信封
     * @param privateKey   接收者私钥
     * @param recipientCert     接收者证书
     * @param session      会话对象
     * @return byte[] 文件数字信封明文
     * @throws com.lorvatix.util.pki.PKIException
     */
    public byte[] openEnvelopedMessage(byte[] envelopData,
                                       JKey privateKey,
                                       X509Cert recipientCert,
                                       Session session) throws PKIException {
        // 定义输出
        byte[] recData = null;
        // 根据文件数字信封，证书和私钥进行解析
        try {
            // This check sits inside the try, so its 850918 exception is caught below and rethrown
            // as 850935 with the original as cause.
            if (recipientCert == null || privateKey == null) {
                throw new PKIException("850918",
                        "解析文件数字信封，接收者私钥和证书不能为空");
            }
            // The input must be Base64 text such as envelopeMessage returns; raw DER input fails
            // here or in parsing and ends as 850935.
            byte[] bEnvelop = Base64.decode(envelopData);
            RecipientInformationStore recipients = new CMSEnvelopedData(
                    bEnvelop).getRecipientInfos();
            // 取出数字信封接收者信息，包括发布者和序列号
            X500Principal recipientIssuer = Parser.convertX509Cert(recipientCert).getIssuerX500Principal();
            // The issuer comes from the JDK certificate conversion so it can be compared with the
            // X500Principal that RecipientId returns.
            BigInteger recipientSN = recipientCert.getSerialNumber();
            SubjectKeyIdentifierExt recipientSKI = recipientCert.getSubjectKeyIdentifier();
            // A certificate without a subject key identifier leaves this null; Arrays.equals with
            // a null and a non-null array is false, so only issuer and serial can then match.
            byte[] subjectPubKeyID = recipientSKI == null ? null : recipientSKI.getSubKeyIdentifier();
            boolean hasRecipent = false;
            Iterator it = recipients.getRecipients().iterator();
            // Recipients are tried in envelope order and the first one that matches is used.
            while (it.hasNext()) {
                RecipientInformation recipient = (RecipientInformation) it
                        .next();
                // A recipient matches when its non-null subject key identifier bytes equal the
                // certificate's, or when both the issuer principals are equal and the serial
                // numbers compare as numerically equal.
                RecipientId recipientID = recipient.getRID();
                // 获取发布者
                X500Principal issuer = recipientID.getIssuer();
                // 获取序列号
                BigInteger sn = recipientID.getSerialNumber();
                // 主题密钥标识符
                byte[] recipientSubjectKeyID = recipientID
                        .getSubjectKeyIdentifier();
                // 优先利用主题密钥标识符进行验证,然后利用证书的发布者和序列号验证
                if ((recipientSubjectKeyID != null && Arrays.equals(recipientSubjectKeyID, subjectPubKeyID))
                        || (recipientIssuer.equals(issuer) && (recipientSN.compareTo(sn) == 0))) {
                    // The converted private key opens the content key and the content through the
                    // "BC" provider; a wrong key throws here and is reported as 850935.
                    hasRecipent = true;
                    // 接收者提供自己的私钥进行解析文件数字信封列表
                    recData = recipient.getContent(
                            Parser.convertPrivateKey(privateKey), "BC");
                    // Stopping at the first match means later recipient infos for the same
                    // certificate are never tried.
                    break;
                }
            }
            // No matching recipient gives 850634, which the catch below also rewraps as 850935.
            if (!hasRecipent) {
                throw new PKIException("850634",
                        "使用的私钥证书和封装数字信封的公钥证书不匹配");
            }
        } catch (Exception ex) {
            // ex.toString() puts the inner exception's class and message into the text, so the
            // inner code stays visible in the 850935 message.
            throw new PKIException("850935",
                    "解析消息数字信封失败 " + ex.toString(), ex);
        }
        // Null is never returned here: either the content was assigned above or an exception was
        // thrown.
        return recData;
    }

    /**
     * 生成消息的MS数字信封+未加密签名,
     *
     * @param content       文件明文数据
     * @param encryptType
     * @param digestAlg     摘要算法
     * @param signPriKey    签名私钥
     * @param recipientCert     接收者证书
     * @param signerCert    签名者证书
     * @param session       会话对象
     * @return byte[] 文件数字信封
     * @throws com.lorvatix.util.pki.PKIException
     */
    public byte[] envelopeMS(byte[] content, String encryptType,
                             String digestAlg, JKey signPriKey,
                             X509Cert recipientCert, X509Cert signerCert,
                             Session session) throws PKIException {
        // Same exact five-way algorithm check as envelopeMessage.
        if (!encryptType.equals(RC4)
                && !encryptType.equals(DES_ECB)
                && !encryptType.equals(DES_CBC)
                && !encryptType.equals(DES3_ECB)
                && !encryptType.equals(DES3_CBC)) {
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }
        // Only the two OID strings are accepted; algorithm names such as "SHA1" are rejected with
        // 850923.
        if (!digestAlg.equals(DIGEST_SHA1)
                && !digestAlg.equals(DIGEST_MD5)) {
            throw new PKIException("850923",
                    "不支持的文摘算法类型");
        }

        // 确定加密算法
        Mechanism encryptMech;
        // Same IV choice as envelopeMessage: CBC types get IV_8, and RC4 and ECB types get no
        // parameter.
        if (encryptType.indexOf("CBC") > 0 && encryptType.indexOf("AES") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(EncryptUtil.IV_16);
            encryptMech = new Mechanism(encryptType, cbc);
        } else if (encryptType.indexOf("CBC") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(EncryptUtil.IV_8);
            encryptMech = new Mechanism(encryptType, cbc);
        } else {
            encryptMech = new Mechanism(encryptType);
        }
        // This method ignores recipientCerts and cmsFlag: it signs with signPriKey and signerCert
        // and envelopes for the single recipientCert argument.
        PKCS7EnvelopedData P7SignEnvData = new PKCS7EnvelopedData(session);
        // The signed-and-enveloped bytes built by this first call are the input to
        // generateCryptoAPISignAndEnvContent, so the two calls must run in this order.
        byte[] cryptoAPICMS = P7SignEnvData.generateSignAndEnvDataExtendCryptAPI(
                PKCS7EncryptedData.DATA, content, digestAlg, encryptMech,
                signPriKey, signerCert, recipientCert);

        // The final content is Base64-encoded, matching the loadBase64 call in openEnvelopedMS.
        return Base64.encode(P7SignEnvData.generateCryptoAPISignAndEnvContent(cryptoAPICMS));
    }

    /**
     * 解析接收者MS数字信封的签名。
     *
     * @param envelopData  文件数字信封
     * @param revPriKey    接收者私钥
     * @param session      会话对象
     * @return byte[] 文件数字信封明文
     * @throws com.lorvatix.util.pki.PKIException
     */
    public byte[] openEnvelopedMS(byte[] envelopData,
                                  JKey revPriKey, Session session)
            throws PKIException {

        // Only the key is checked, although the message text also mentions the certificate; this
        // method has no certificate parameter.
        if (revPriKey == null) {
            throw new PKIException("850918",
                    "解析文件数字信封，接收者私钥和证书不能为空");
        }
        PKCS7EnvelopedData p7EnvelopedData = new PKCS7EnvelopedData(session);
        // The envelope must be Base64 as returned by envelopeMS; it is decoded and parsed before
        // decryption.
        p7EnvelopedData.loadBase64(envelopData);
        // The result comes back unwrapped, so errors keep whatever codes PKCS7EnvelopedData gives
        // them rather than 850935.
        return p7EnvelopedData.getContentExtendCryptoAPI(revPriKey);
    }

    /**
     * 给文件加数字信封，不包含私钥
     *
     * @param srcFilePath 原始文件路径
     * @param envFilePath 加密后的文件路径
     * @param bufferSize  首先将原始文件分包加密，然后数字信封化
     * @param encryptType
     * @param session     会话对象
     * @throws com.lorvatix.util.pki.PKIException
     */
    public void envelopeFile(String srcFilePath, String envFilePath,
                             int bufferSize, String encryptType,
                             Session session) throws PKIException {
        // A streaming generator is used so the file is encrypted as it is written instead of being
        // held in memory.
        CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator(session);
        // The recipient check runs before the algorithm check, the reverse of envelopeMessage's
        // order.
        if (this.recipientCerts.size() == 0) {
            throw new PKIException("850917", "数字信封接收者证书为空");
        }

        if (!encryptType.equals(RC4)
                && !encryptType.equals(DES_ECB)
                && !encryptType.equals(DES_CBC)
                && !encryptType.equals(DES3_ECB)
                && !encryptType.equals(DES3_CBC)) {
            throw new PKIException("850916",
                    "不支持的加密算法类型");
        }
        // 确定加密算法
        Mechanism encryptMech;
        if (encryptType.indexOf("CBC") > 0 && encryptType.indexOf("AES") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(EncryptUtil.IV_16);
            encryptMech = new Mechanism(encryptType, cbc);
        } else if (encryptType.indexOf("CBC") > 0) {
            CBCParam cbc = new CBCParam();
            cbc.setIv(EncryptUtil.IV_8);
            encryptMech = new Mechanism(encryptType, cbc);
        } else {
            encryptMech = new Mechanism(encryptType);
        }
        // The same recipient registration as envelopeMessage, including the 850933 abort on a
        // certificate without a subject key identifier.
        Iterator certItera = this.recipientCerts.iterator();
        while (certItera.hasNext()) {
            X509Cert x509Cert = (X509Cert) certItera.next();
            if (this.cmsFlag) {
                JKey pubKey = x509Cert.getPublicKey();
                if (x509Cert.getSubjectKeyIdentifier() == null) {
                    throw new PKIException(
                            "850933",
                            "证书中不包含主题密钥标识符");
                }
                byte[] subKeyID = x509Cert.getSubjectKeyIdentifier()
                        .getSubKeyIdentifier();
                edGen.addKeyTransRecipient(pubKey, subKeyID);
            } else {
                edGen.addKeyTransRecipient(x509Cert);
            }
        }
        try {
            // Both branches perform the same streaming steps; the session type only selects which
            // block runs.
            if (session instanceof JSoftLib) {
                // The target file is created or truncated before the source is opened, so a
                // missing source still leaves an envFilePath file behind.
                FileOutputStream fos = new FileOutputStream(envFilePath);
                // Bytes written to the stream returned by open go into the encrypted content of
                // the envelope that is written to fos.
                OutputStream out = edGen.open(fos, encryptMech);
                // bufferSize must be positive, because BufferedOutputStream rejects zero or a
                // negative size and that error ends as 850919.
                BufferedOutputStream bfOut = new BufferedOutputStream(out,
                        bufferSize);
                FileInputStream srcFIS = new FileInputStream(srcFilePath);
                BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
                        bufferSize);
                // The expected length comes from available(), which for a plain file is the bytes
                // left to read, taken as an int.
                int fileLen = srcFIS.available();
                int readTotalLen = 0;
                byte[] data = new byte[bufferSize];
                // With bufferSize 4096 and a 10000-byte file, the reads return 4096, 4096 and 1808
                // until readTotalLen reaches 10000; an empty file skips the loop and yields an
                // envelope of empty content.
                while (readTotalLen < fileLen) {
                    int readLen = srcBufIS.read(data);
                    if (readLen != -1) {
                        bfOut.write(data, 0, readLen);
                        readTotalLen = readTotalLen + readLen;
                    } else if (fileLen != readTotalLen) {
                        throw new Exception("读取原文数据错误");
                    } else {
                        break;
                    }
                }
                srcBufIS.close();
                // Closing bfOut flushes the last buffered plaintext into the envelope stream and
                // closes it, so it must come before fos is closed.
                bfOut.close();
                fos.close();
                return;
            } else {
                // Same steps as the branch above: create the target, open the envelope stream,
                // then copy the source in bufferSize chunks.
                FileOutputStream fos = new FileOutputStream(envFilePath);
                OutputStream out = edGen.open(fos, encryptMech);
                BufferedOutputStream bfOut = new BufferedOutputStream(out,
                        bufferSize);
                FileInputStream srcFIS = new FileInputStream(srcFilePath);
                BufferedInputStream srcBufIS = new BufferedInputStream(srcFIS,
                        bufferSize);
                int fileLen = srcFIS.available();
                int readTotalLen = 0;
                byte[] data = new byte[bufferSize];
                while (readTotalLen < fileLen) {
                    int readLen = srcBufIS.read(data);
                    if (readLen != -1) {
                        bfOut.write(data, 0, readLen);
                        readTotalLen = readTotalLen + readLen;
                    } else if (fileLen != readTotalLen) {
                        throw new Exception("读取原文数据错误");
                    } else {
                        break;
                    }
                }
                srcBufIS.close();
                bfOut.close();
                fos.close();
                return;
            }
        } catch (Exception ex) {
            // Unlike the message methods, only ex.getMessage() is added to the text, not the
            // exception class.
            throw new PKIException("850919",
                    "产生文件数字信封失败 " + ex.getMessage(), ex);
        }
    }

    /**
     * 解数字信封
     *
     * @param srcFilePath 原始文件路径
     * @param envFilePath 加密后的文件路径
     * @param bufferSize  首先将文件分包解密
     * @param privateKey  接收者私钥
     * @param recipientCert    接收者证书
     * @param session     会话对象
     * @throws com.lorvatix.util.pki.PKIException
     */
    public void openEnvelopedFile(String srcFilePath, String envFilePath,
                                  int bufferSize, JKey privateKey,
                                  X509Cert recipientCert, Session session)
            throws PKIException {


        // 根据文件数字信封，证书和私钥进行解析
        try {
            // 检查证书和私钥存在
            if (recipientCert == null || privateKey == null) {
                // srcFilePath receives the decrypted output and envFilePath is the envelope being
                // read; this 850918 is rewrapped as 850934 below.
                throw new PKIException("850918",
                        "解析文件数字信封，接收者私钥和证书不能为空");
            }
            // 取出数字信封接收者信息，包括发布者和序列号
            X500Principal recipientIssuer = Parser.convertX509Cert(recipientCert).getIssuerX500Principal();
            BigInteger recipientSN = recipientCert.getSerialNumber();
            SubjectKeyIdentifierExt recipientSKI = recipientCert.getSubjectKeyIdentifier();
            // Null when the certificate has no subject key identifier, leaving issuer and serial
            // as the only way to match.
            byte[] subjectPubKeyID = recipientSKI == null ? null : recipientSKI.getSubKeyIdentifier();

            // 读入信封文件
            FileInputStream fis = new FileInputStream(envFilePath);
            // bufferSize must be positive here as well, or the BufferedInputStream constructor
            // throws and the call fails with 850934.
            BufferedInputStream srcBufIS = new BufferedInputStream(fis,
                    bufferSize);
            // The parser reads the recipient infos from the head of the stream before any content,
            // so recipients can be checked before decryption.
            CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser(srcBufIS);
            Iterator it = ep.getRecipientInfos().getRecipients().iterator();
            boolean hasRecipent = false;
            while (it.hasNext()) {
                RecipientInformation recipient = (RecipientInformation) it
                        .next();
                // 获取接收者信息对象的标识
                RecipientId recipientID = recipient.getRID();
                // 获取发布者
                X500Principal issuer = recipientID.getIssuer();
                // 获取序列号
                BigInteger sn = recipientID.getSerialNumber();
                // 主题密钥标识符
                byte[] recipientSubjectKeyID = recipientID
                        .getSubjectKeyIdentifier();
                // 优先利用主题密钥标识符进行验证,然后利用证书的发布者和序列号验证

                if ((recipientSubjectKeyID != null && Arrays.equals(recipientSubjectKeyID, subjectPubKeyID))
                        || (recipientIssuer.equals(issuer) && (recipientSN.compareTo(sn) == 0))) {
                    hasRecipent = true;
                } else {
                    // Non-matching recipients are skipped, and the output file is not touched for
                    // them.
                    continue;
                }

                // 取得内容对象流
                InputStream srcIS = recipient.getContentStream(Parser.convertPrivateKey(privateKey), "BC").getContentStream();
                // The decrypted content is read as a stream from the "BC" provider, so large files
                // are not loaded whole.
                BufferedInputStream srcBufferIS = new BufferedInputStream(srcIS,
                        bufferSize);
                // The output file is created only after a matching recipient is found, so a
                // mismatch leaves no file at srcFilePath.
                FileOutputStream srcFOS = new FileOutputStream(srcFilePath);
                BufferedOutputStream srcBufferOut = new BufferedOutputStream(
                        srcFOS, bufferSize);
                int readLen = 0;
                byte[] data = new byte[bufferSize];
                // Copies until read returns -1 at end of stream; each chunk holds at most
                // bufferSize bytes.
                while ((readLen = srcBufferIS.read(data, 0, data.length)) > 0) {
                    srcBufferOut.write(data, 0, readLen);
                }
                srcBufferIS.close();
                srcBufferOut.close();
                // Only the first matching recipient is decrypted, just as in openEnvelopedMessage.
                break;
            }
            // The parser is closed before the mismatch check, so it is released even when no
            // recipient matched.
            ep.close();

            // No match gives 850634, which the catch below rewraps as 850934.
            if (!hasRecipent) {
                throw new PKIException("850634",
                        "使用的私钥证书和封装数字信封的公钥证书不匹配");
            }
        } catch (Exception ex) {
            // Every failure, including the 850918 and 850634 thrown above, leaves this method as
            // 850934 with the cause attached.
            throw new PKIException("850934",
                    "解析文件数字信封失败 " + ex.toString(), ex);
        }

    }


}
