/*
 * Builds and opens PKCS#7 EnvelopedData structures: a random session key encrypts the content, and
 * that key is encrypted under each recipient's public key. The shared Session performs every key
 * generation, encryption and decryption. Generation runs from the mechanism name to an OID via
 * MECH_OID, then to an AlgorithmIdentifier carrying any CBC IV, then to a fresh session key, then
 * to one RecipientInfo per certificate, and ends as DER bytes of a bare EnvelopedData. Opening
 * needs a load call first; the load methods that take bytes, files or streams expect a ContentInfo
 * wrapper, and each load stores the EnvelopedData in a field. getContent or
 * getContentExtendCryptoAPI then finds the recipient, decrypts the session key, maps the content
 * OID back through OID_MECH and decrypts. The CryptoAPI variants also wrap a CMS SignedData inside
 * the envelope and verify it on the way out.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.BERSet;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERNull;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.EnvelopedData;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.lib.JSoftLib;
import com.lorvatix.util.pki.cipher.param.CBCParam;
import com.lorvatix.util.pki.cms.CMSException;
import com.lorvatix.util.pki.cms.CMSProcessable;
import com.lorvatix.util.pki.cms.CMSProcessableByteArray;
import com.lorvatix.util.pki.cms.CMSSignedData;
import com.lorvatix.util.pki.cms.CMSSignedDataGenerator;
import com.lorvatix.util.pki.cms.SignerInformation;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

/**
 * 封装PKCS#7 EnvelopedData数据包
 *
 */
public class PKCS7EnvelopedData {
    /**
     * Performs all key generation, encryption and decryption in this class; it is set only by the
     * constructor and used by every generate and getContent method.
     */
    private Session session = null;
    /**
     * Holds the envelope to be opened; it is null until a load method succeeds. Calling getContent
     * or getContentExtendCryptoAPI before any load ends in PKIException 850624 or 850637, each
     * wrapping the null dereference.
     */
    private EnvelopedData envelopedData = null;
    /**
     * Recipients gathered by addRecipient, read only by the list-based generateEnvelopedData; the
     * list is never cleared, so each later call again encrypts for every certificate added so far.
     */
    private List<X509Cert> recipientCerts = new ArrayList<X509Cert>();

    /**
     * Maps mechanism type strings, as returned by Mechanism.getMechanismType, to the OIDs written
     * into the content encryption AlgorithmIdentifier; a name absent here gives a null OID. The
     * table is public and mutable, so entries added elsewhere affect every instance.
     */
    public static Hashtable MECH_OID = new Hashtable();
    /**
     * Reverse table used when opening an envelope: the content encryption OID read from the data
     * is looked up here to pick the mechanism and the key type. It holds every MECH_OID pair
     * reversed, plus two PBE-with-RC2 OIDs that MECH_OID lacks.
     */
    public static Hashtable OID_MECH = new Hashtable();

    static {
        // des
        MECH_OID.put("DES/CBC/PKCS7Padding", PKCSObjectIdentifiers.desCBCEncryption);
        MECH_OID.put("DES/ECB/PKCS7Padding", PKCSObjectIdentifiers.desEncryption);

        // 3des
        MECH_OID.put("DESede/CBC/PKCS7Padding", PKCSObjectIdentifiers.des3CBCEncryption);
        MECH_OID.put("DESede/ECB/PKCS7Padding", PKCSObjectIdentifiers.des3Encryption);

        // rsa
        MECH_OID.put("RSA/ECB/PKCS1PADDING", PKCSObjectIdentifiers.rsaEncryption);

        // eccpubkey
        MECH_OID.put("EC_DSA", X9ObjectIdentifiers.id_ecPublicKey);

        // rc2
        MECH_OID.put("RC2/CBC/PKCS7Padding", PKCSObjectIdentifiers.rc2CBCEncryption);
        MECH_OID.put("RC2/ECB/PKCS7Padding", PKCSObjectIdentifiers.rc2Encryption);
        
        //aes
        MECH_OID.put("AES/ECB/PKCS7Padding", PKCSObjectIdentifiers.AES_ECB);
        MECH_OID.put("AES/CBC/PKCS7Padding", PKCSObjectIdentifiers.AES_CBC);

        // rc4
        MECH_OID.put("RC4", PKCSObjectIdentifiers.rc4Encryption);

        // pbeWith
        MECH_OID.put("PBEWithMD5AndDES", PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC);
        MECH_OID.put("PBEWithSHA1AndDES", PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC);
        MECH_OID.put("PBEWITHSHAAND2-KEYTRIPLEDES-CBC", PKCSObjectIdentifiers.pbeWithSHAAnd2DESCBC);
        MECH_OID.put("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC);

        //des
        OID_MECH.put(PKCSObjectIdentifiers.desCBCEncryption, "DES/CBC/PKCS7Padding");
        OID_MECH.put(PKCSObjectIdentifiers.desEncryption, "DES/ECB/PKCS7Padding");

        //3des
        OID_MECH.put(PKCSObjectIdentifiers.des3CBCEncryption, "DESede/CBC/PKCS7Padding");
        OID_MECH.put(PKCSObjectIdentifiers.des3Encryption, "DESede/ECB/PKCS7Padding");

        //rsa
        OID_MECH.put(PKCSObjectIdentifiers.rsaEncryption, "RSA/ECB/PKCS1PADDING");

        //eccpubkey
        OID_MECH.put(X9ObjectIdentifiers.id_ecPublicKey, "EC_DSA");

        //rc2
        OID_MECH.put(PKCSObjectIdentifiers.rc2CBCEncryption, "RC2/CBC/PKCS7Padding");
        OID_MECH.put(PKCSObjectIdentifiers.rc2Encryption, "RC2/ECB/PKCS7Padding");

        //aes
        OID_MECH.put(PKCSObjectIdentifiers.AES_ECB, "AES/ECB/PKCS7Padding");
        OID_MECH.put(PKCSObjectIdentifiers.AES_CBC, "AES/CBC/PKCS7Padding");

        //rc4
        OID_MECH.put(PKCSObjectIdentifiers.rc4Encryption, "RC4");

        //pbeWith      
        OID_MECH.put(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC, "PBEWithMD5AndDES");
        OID_MECH.put(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC, "PBEWithSHA1AndDES");
        OID_MECH.put(PKCSObjectIdentifiers.pbeWithSHAAnd2DESCBC, "PBEWITHSHAAND2-KEYTRIPLEDES-CBC");
        OID_MECH.put(PKCSObjectIdentifiers.pbeWithSHAAnd3DESCBC, "PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
        // These two PBE-with-RC2 names exist only in this direction, so a generator here cannot
        // choose them. On decryption they match none of the CBC, ECB or RC4 branches, so
        // getContent rejects them with 850629, which reaches the caller wrapped as 850624.
        OID_MECH.put(PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC, "PBEWithMD5AndRC2");
        OID_MECH.put(PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC, "PBEWithSHA1AndRC2");
    }

    /**
     * 设置密码设备会话句柄
     *
     * @param session 会话句柄
     */
    public PKCS7EnvelopedData(Session session) {
        // Stores the session and nothing else, so recipients and envelope data must be supplied
        // through the other methods before they are used.
        this.session = session;
    }

    /**
     * 添加接收者证书
     *
     * @param recipientCert 接收者证书
     * @throws PKIException
     */
    public void addRecipient(X509Cert recipientCert) throws PKIException {
        // Appends the certificate as given; entries are read in insertion order by
        // generateEnvelopedData(String, byte[], Mechanism) and stay in the list for later calls.
        recipientCerts.add(recipientCert);
    }

    /**
     * 产生数字信封数据
     *
     * @param contentType          待封装的数据类型
     * @param data                 待封装的数据
     * @param contentEncryptionAlg 封装时使用的对称加密算法
     * @return 数字信封数据
     * @throws PKIException
     */
    public byte[] generateEnvelopedData(String contentType, byte[] data, Mechanism contentEncryptionAlg) throws PKIException {
        // A null content type falls back to PKCS7SignedData.DATA. This value is only the content
        // type label stored in EncryptedContentInfo and does not change how the data is encrypted.
        if (contentType == null) {
            contentType = PKCS7SignedData.DATA;
        }
        // With no recipients nothing could carry the session key, so generation stops before any
        // key is made.
        if (recipientCerts.size() == 0) {
            throw new PKIException("850619", "产生数字信封数据，接收者证书为空");
        }

        // Maps the mechanism name to an OID; for example "AES/CBC/PKCS7Padding" yields AES_CBC,
        // and a name missing from the table yields null here.
        DERObjectIdentifier tOID = (DERObjectIdentifier) MECH_OID.get(contentEncryptionAlg.getMechanismType());
        // Must run before getSessionKey because it checks the CBC parameter first; a CBC mechanism
        // without a CBCParam fails here with 850623.
        AlgorithmIdentifier contentEncryptAlg = getAlgorithmIdentifier(contentEncryptionAlg, tOID);
        // 产生会话密钥
        JKey sessionKey = getSessionKey(contentEncryptionAlg);
        // getSessionKey returns null for any mechanism name it does not branch on, such as the PBE
        // names or a NoPadding variant, and that null becomes 850620 here.
        if (sessionKey == null) {
            throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败");
        }
        // Collects one RecipientInfo per certificate in list order; every entry encrypts the same
        // session key.
        ASN1EncodableVector derV = new ASN1EncodableVector();
        // 产生加密过的会话密钥
        for (int i = 0; i < recipientCerts.size(); i++) {
            X509Cert recipientCert = recipientCerts.get(i);
            BigInteger sn = recipientCert.getSerialNumber();
            String issuer = recipientCert.getIssuer();
            // Identifies the recipient by issuer name plus serial number. getContent rebuilds this
            // same pair from the caller's certificate and compares the two.
            IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(new X509Name(issuer), sn);
            AlgorithmIdentifier keyEncryptionAlg;
            Mechanism encMechanism;
            // Chooses key transport from the certificate's signature algorithm name. A name
            // containing "RSA", such as "SHA256WithRSA", gives RSA PKCS#1; otherwise a name
            // containing "EC", such as "SHA256WithECDSA", gives EC_DSA. RSA is tested first. Any
            // other name aborts the whole envelope with 850621, even if earlier recipients were
            // already processed.
            if (recipientCert.getSignatureAlgName().indexOf("RSA") != -1) {
                keyEncryptionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());
                encMechanism = new Mechanism("RSA/ECB/PKCS1PADDING");
            } else if (recipientCert.getSignatureAlgName().indexOf("EC") != -1) {
                keyEncryptionAlg = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
                encMechanism = new Mechanism("EC_DSA");
            } else {
                throw new PKIException("850621", "产生数字信封数据,加密算法不支持");
            }
            JKey pubKey = recipientCert.getPublicKey();
            // Encrypts the raw session key bytes from getKey under this recipient's public key;
            // the result becomes the RecipientInfo's encryptedKey octet string.
            byte[] encryptedKey = session.encrypt(encMechanism, pubKey, sessionKey.getKey());
            // Builds a version 0 RecipientInfo whose key-encryption AlgorithmIdentifier carries a
            // NULL parameter, for both RSA and EC.
            RecipientInfo recipientInfo = new RecipientInfo(new DERInteger(0), issuerAndSn,
                    keyEncryptionAlg, new DEROctetString(encryptedKey));
            derV.add(recipientInfo);
        }
        // The collected RecipientInfos become the recipientInfos SET of the EnvelopedData.
        ASN1Set recipientInfos = new BERSet(derV);
        // 加密内容
        byte[] encryptedContent = session.encrypt(contentEncryptionAlg, sessionKey, data);
        // The result is a bare version 0 EnvelopedData, not a ContentInfo. Because load expects a
        // ContentInfo, wrap the output with generateEnvelopedDataContent before loading it back.
        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(new DERObjectIdentifier(contentType),
                contentEncryptAlg,
                new DEROctetString(encryptedContent));
        // Enveloped Data
        return Parser.writeDERObj2Bytes(new EnvelopedData(new DERInteger(0), recipientInfos, encryptedContentInfo));
    }

    /**
     * 产生数字信封数据
     *
     * @param contentType          待封装的数据类型
     * @param data                 待封装的数据
     * @param contentEncryptionAlg 封装时使用的对称加密算法
     * @param recipientCert        接收者证书
     * @return 数字信封数据
     * @throws PKIException
     */
    public byte[] generateEnvelopedData(String contentType, byte[] data, Mechanism contentEncryptionAlg,
                                        X509Cert recipientCert) throws PKIException {
        // Follows the same steps as the list-based overload, but for a single certificate passed
        // in; recipientCerts is neither read nor changed here.
        if (contentType == null) {
            contentType = PKCS7SignedData.DATA;
        }
        // Here a missing recipient means a null argument; it gets the same code 850619 as an empty
        // list.
        if (recipientCert == null) {
            throw new PKIException("850619", "产生数字信封数据，接收者证书为空");
        }
        BigInteger sn = recipientCert.getSerialNumber();
        String issuer = recipientCert.getIssuer();
        IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(new X509Name(issuer), sn);

        DERObjectIdentifier tOID = (DERObjectIdentifier) MECH_OID.get(contentEncryptionAlg.getMechanismType());
        AlgorithmIdentifier contentEncryptAlg = getAlgorithmIdentifier(contentEncryptionAlg, tOID);
        // 产生会话密钥
        JKey sessionKey = getSessionKey(contentEncryptionAlg);
        if (sessionKey == null) {
            throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败");
        }
        AlgorithmIdentifier keyEncryptionAlg;
        Mechanism encMechanism;
        // Uses the same RSA-then-EC choice from the signature algorithm name as the list overload.
        // Other names give 850621 after the session key exists but before the content is
        // encrypted.
        if (recipientCert.getSignatureAlgName().indexOf("RSA") != -1) {
            keyEncryptionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());
            encMechanism = new Mechanism("RSA/ECB/PKCS1PADDING");
        } else if (recipientCert.getSignatureAlgName().indexOf("EC") != -1) {
            keyEncryptionAlg = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, new DERNull());
            encMechanism = new Mechanism("EC_DSA");
        } else {
            throw new PKIException("850621", "产生数字信封数据,加密算法不支持");
        }
        JKey pubKey = recipientCert.getPublicKey();
        byte[] encryptedKey = session.encrypt(encMechanism, pubKey, sessionKey.getKey());
        // Builds the only RecipientInfo, version 0, which is then wrapped in a one-element SET.
        RecipientInfo recipientInfo = new RecipientInfo(new DERInteger(0), issuerAndSn,
                keyEncryptionAlg, new DEROctetString(encryptedKey));
        ASN1EncodableVector derV = new ASN1EncodableVector();
        derV.add(recipientInfo);
        ASN1Set recipientInfos = new BERSet(derV);
        // 加密内容
        byte[] encryptedContent = session.encrypt(contentEncryptionAlg, sessionKey, data);
        // Combines the content type label, the content algorithm with its IV and the ciphertext
        // into EncryptedContentInfo; the method again returns a bare EnvelopedData.
        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(new DERObjectIdentifier(contentType),
                contentEncryptAlg,
                new DEROctetString(encryptedContent));
        // Enveloped Data
        return Parser.writeDERObj2Bytes(new EnvelopedData(new DERInteger(0), recipientInfos, encryptedContentInfo));
    }

    /**
     * 将数字信封数据封装为PKCS#7 ContentInfo数据包
     *
     * @param content 数字信封数据
     * @return PKCS#7 ContentInfo数据包
     * @throws PKIException
     */
    public byte[] generateEnvelopedDataContent(byte[] content) throws PKIException {
        // Reparses DER bytes of a bare EnvelopedData, such as generateEnvelopedData returns. It
        // wraps them in a ContentInfo tagged with the envelopedData OID, which is the form that
        // load and getEnvelopedDataFromContentInfo read.
        EnvelopedData envelopedData = EnvelopedData.getInstance(Parser.writeBytes2DERObj(content));
        ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.envelopedData, envelopedData);
        return Parser.writeDERObj2Bytes(contentInfo);
    }

    /**
     * 将EnvelopedData数据封装为ContentInfo数据包
     *
     * @param content 由CryptoAPI产生的EnveloedData数字信封
     * @return ContentInfo数据包
     * @throws PKIException
     */
    public byte[] generateCryptoAPISignAndEnvContent(byte[] content) throws PKIException {
        // Performs exactly the wrapping of generateEnvelopedDataContent; the input is a bare
        // EnvelopedData such as generateSignAndEnvDataExtendCryptAPI returns.
        EnvelopedData envelopedData = EnvelopedData.getInstance(Parser.writeBytes2DERObj(content));
        ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.envelopedData, envelopedData);
        return Parser.writeDERObj2Bytes(contentInfo);
    }

    /**
     * 产生Crypto API格式的数字信封数据<br>
     * Extended GenerateEnvelopedData for CryptoAPI
     *
     * @param contentType          待封装的数据类型
     * @param data                 待封装的数据
     * @param digestAlg            签名使用的摘要算法
     * @param contentEncryptionAlg 封装时使用的对称加密算法
     * @param signerPriKey         用于签名的私钥
     * @param signerCert           用于签名的证书
     * @param recipientCert        接收者证书
     * @return 数字信封数据
     * @throws PKIException
     */
    public byte[] generateSignAndEnvDataExtendCryptAPI(String contentType, byte[] data, String digestAlg,
                                                       Mechanism contentEncryptionAlg, JKey signerPriKey,
                                                       X509Cert signerCert, X509Cert recipientCert) throws PKIException {
        // Signs the data as CMS SignedData first, then envelopes the encoded SignedData for one
        // RSA recipient, so a receiver must decrypt before verifying; getContentExtendCryptoAPI
        // performs that reverse. The recipient is checked first so that no signing work is done
        // for a null certificate.
        if (recipientCert == null) {
            throw new PKIException("850643", "产生Crypto API形式的签名数字信封数据，接收者证书为空");
        }
        // Converts the JKey into a java.security PrivateKey, the key type the CMS generator's
        // addSigner takes.
        PrivateKey javaSignerPriKey = Parser.convertPrivateKey(signerPriKey);
        X509Certificate javaSignerCert;
        try {
            // Re-decodes the signer certificate from its encoding through the standard X.509
            // CertificateFactory to obtain an X509Certificate for the generator; any decoding
            // failure becomes 850642.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(signerCert.getEncoded());
            javaSignerCert = (X509Certificate) cf.generateCertificate(bais);
        } catch (Exception ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        }
        // Builds a one-entry collection holding only the signer certificate, so the SignedData
        // embeds it and the receiver can find it by signer id.
        Collection collection = new ArrayList();
        collection.add(javaSignerCert);
        CollectionCertStoreParameters certStorePara = new CollectionCertStoreParameters(collection);
        CertStore certs;
        try {
            // Requests the store from the provider named BC; if that provider is not registered
            // this throws NoSuchProviderException, which maps to 850642 like every other failure
            // in this signing phase.
            certs = CertStore.getInstance("Collection", certStorePara, "BC");
        } catch (NoSuchProviderException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        }
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // Passes the digest algorithm string through unchanged for the generator to interpret.
        gen.addSigner(javaSignerPriKey, javaSignerCert, digestAlg);
        try {
            gen.addCertificatesAndCRLs(certs);
        } catch (CMSException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        } catch (CertStoreException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        }
        CMSProcessable cmsContent = new CMSProcessableByteArray(data);
        CMSSignedData signData;
        try {
            // The true argument encapsulates the content inside the SignedData, which
            // getContentExtendCryptoAPI relies on when it reads the signed content back after
            // verification.
            signData = gen.generate(cmsContent, true, "BC");
        } catch (CMSException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        } catch (NoSuchProviderException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        }
        byte[] cmsSignData;
        try {
            // The encoded SignedData, not the original data, becomes the plaintext of the
            // envelope.
            cmsSignData = signData.getEncoded();
        } catch (IOException ex) {
            throw new PKIException("850642", "产生Crypto API形式的签名数字信封数据失败", ex);
        }
        BigInteger sn = recipientCert.getSerialNumber();
        String issuer = recipientCert.getIssuer();
        IssuerAndSerialNumber issuerAndSn = new IssuerAndSerialNumber(new X509Name(issuer), sn);

        // From here the envelope is built as in generateEnvelopedData, but over cmsSignData, and
        // contentType is used as given with no DATA default.
        DERObjectIdentifier tOID = (DERObjectIdentifier) MECH_OID.get(contentEncryptionAlg.getMechanismType());
        AlgorithmIdentifier contentEncryptAlg = getAlgorithmIdentifier(contentEncryptionAlg, tOID);
        // 产生会话密钥
        JKey sessionKey = getSessionKey(contentEncryptionAlg);
        if (sessionKey == null) {
            throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败");
        }
        AlgorithmIdentifier KeyEncryptionAlg;
        // Accepts only RSA recipients; a certificate whose signature algorithm name lacks "RSA" is
        // rejected with 850621, including EC names that the plain generators accept.
        if (recipientCert.getSignatureAlgName().indexOf("RSA") != -1) {
            KeyEncryptionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());
        } else {
            throw new PKIException("850621", "产生数字信封数据,加密算法不支持");
        }
        JKey pubKey = recipientCert.getPublicKey();
        // Uses a fixed RSA PKCS#1 mechanism, matching the RSA-only check above and the fixed RSA
        // decryption in getContentExtendCryptoAPI.
        byte[] encryptedKey = session.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), pubKey, sessionKey.getKey());
        RecipientInfo recipientInfo = new RecipientInfo(new DERInteger(0), issuerAndSn,
                KeyEncryptionAlg, new DEROctetString(encryptedKey));

        ASN1EncodableVector derV = new ASN1EncodableVector();
        derV.add(recipientInfo);
        ASN1Set recipientInfos = new BERSet(derV);
        // 加密内容
        byte[] encryptedContent = session.encrypt(contentEncryptionAlg, sessionKey, cmsSignData);
        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(new DERObjectIdentifier(contentType),
                contentEncryptAlg,
                new DEROctetString(encryptedContent));

        // Returns a bare version 0 EnvelopedData; wrap it with generateCryptoAPISignAndEnvContent
        // to obtain the ContentInfo form that load reads.
        return Parser.writeDERObj2Bytes(new EnvelopedData(new DERInteger(0), recipientInfos, encryptedContentInfo));
    }

    /**
     * 从PKCS#7 ContentInfo中获取EnvelopedData数据
     *
     * @param bContentInfo PKCS#7 ContentInfo数字信封数据包
     * @return PKCS#7 EnvelopedData数据包
     * @throws PKIException
     */
    public byte[] getEnvelopedDataFromContentInfo(byte[] bContentInfo) throws PKIException {
        // Reverses generateEnvelopedDataContent: it parses a ContentInfo and rejects any content
        // type other than envelopedData with 850632 before reading the content.
        DERObject derObj = Parser.writeBytes2DERObj(bContentInfo);
        ContentInfo contentInfo = ContentInfo.getInstance(derObj);
        if (!contentInfo.getContentType().equals(PKCSObjectIdentifiers.envelopedData)) {
            throw new PKIException("850632", "数据类型不是数字信封");
        }
        // Re-encodes the inner EnvelopedData to DER on its own, so the result can go back into
        // generateEnvelopedDataContent.
        EnvelopedData envelopedData = EnvelopedData.getInstance(contentInfo.getContent());
        return Parser.writeDERObj2Bytes(envelopedData);
    }

    /**
     * Builds the content encryption AlgorithmIdentifier. The default is the OID with a NULL
     * parameter, as for ECB modes and RC4. When the mechanism name contains CBC in any case, the
     * parameter becomes an OCTET STRING holding the CBCParam's IV. For example,
     * AES/CBC/PKCS7Padding with a 16-byte IV gives AES_CBC with a 16-byte octet string, which
     * getContent later reads back as the IV.
     */
    private AlgorithmIdentifier getAlgorithmIdentifier(Mechanism contentEncryptionAlg, DERObjectIdentifier tOID)
            throws PKIException {
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(tOID, new DERNull());
        try {
            // The case-insensitive substring test also matches PBE names ending in -CBC, so those
            // names need a CBCParam as well.
            if (contentEncryptionAlg.getMechanismType().toUpperCase().indexOf("CBC") != -1) {
                Object param = contentEncryptionAlg.getParam();
                // The 850622 thrown here is caught by the catch below and rethrown as 850623 with
                // it as the cause. A parameter of another type fails the cast and also ends as
                // 850623.
                if (null == param) {
                    throw new PKIException("850622", "产生数字信封数据，CBC参数为空");
                }
                CBCParam cbcParam = (CBCParam) contentEncryptionAlg.getParam();
                DEROctetString doct = new DEROctetString(cbcParam.getIv());
                algorithmIdentifier = new AlgorithmIdentifier(tOID, doct);
            }
        } catch (Exception ex) {
            throw new PKIException("850623", "产生数字信封数据失败", ex);
        }
        return algorithmIdentifier;
    }

    /**
     * Generates the random content key through the session; the mechanism type decides both the
     * key algorithm and its length argument. DES gets 64, DESede 192, and RC2, IDEA, AES and RC4
     * get 128. CBC and ECB names must match exactly, case included, and any unlisted name returns
     * null, which callers turn into 850620.
     */
    private JKey getSessionKey(Mechanism contentEncryptionAlg) throws PKIException {
        try {
            JKey sessionKey = null;
            if (contentEncryptionAlg.getMechanismType().toUpperCase().indexOf("CBC") != -1) {
                CBCParam cbcParam = (CBCParam) contentEncryptionAlg.getParam();
                // A CBC mechanism must carry a CBCParam; the 850622 thrown here is rewrapped by
                // the catch below as 850620.
                if (null == cbcParam) {
                    throw new PKIException("850622", "产生数字信封数据，CBC参数为空");
                }
                new IvParameterSpec(cbcParam.getIv());
                if (contentEncryptionAlg.getMechanismType().equals("DES/CBC/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("DES"), 64);
                } else if (contentEncryptionAlg.getMechanismType().equals("DESede/CBC/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("DESede"), 192);
                } else if (contentEncryptionAlg.getMechanismType().equals("RC2/CBC/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("RC2"), 128);
                } else if (contentEncryptionAlg.getMechanismType().equals("IDEA/CBC/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("IDEA"), 128);
                } else if (contentEncryptionAlg.getMechanismType().equals("AES/CBC/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("AES"), 128);
                }
            } else if (contentEncryptionAlg.getMechanismType().toUpperCase().indexOf("ECB") != -1) {
                if (contentEncryptionAlg.getMechanismType().equals("DES/ECB/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("DES"), 64);
                } else if (contentEncryptionAlg.getMechanismType().equals("DESede/ECB/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("DESede"), 192);
                } else if (contentEncryptionAlg.getMechanismType().equals("RC2/ECB/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("RC2"), 128);
                } else if (contentEncryptionAlg.getMechanismType().equals("IDEA/ECB/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("IDEA"), 128);
                } else if (contentEncryptionAlg.getMechanismType().equals("AES/ECB/PKCS7Padding")) {
                    sessionKey = session.generateKey(new Mechanism("AES"), 128);
                }
            } else if (contentEncryptionAlg.getMechanismType().toUpperCase().equals("RC4")) {
                // RC4 is matched after upper-casing, unlike the CBC and ECB names, so a lower-case
                // "rc4" also yields a key.
                sessionKey = session.generateKey(new Mechanism("RC4"), 128);
            }
            return sessionKey;
        } catch (Exception ex) {
            // Reports any failure from the session, including a missing or wrongly typed CBC
            // parameter, uniformly as 850620 with the cause kept.
            throw new PKIException("850620", "产生数字信封数据，产生会话密钥失败", ex);
        }
    }

    /**
     * 装载数字信封数据(DER格式或Base64格式)
     *
     * @param data 数字信封数据
     * @throws PKIException
     */
    public void load(byte[] data) throws PKIException {
        // Accepts either encoding: data that Parser.isBase64Encode recognises goes through
        // Parser.convertBase64 and is decoded, and other data is parsed as DER. Both routes expect
        // a ContentInfo wrapping the EnvelopedData.
        boolean isB64 = Parser.isBase64Encode(data);
        byte[] bs = isB64 ? Base64.decode(Parser.convertBase64(data)) : data;
        ByteArrayInputStream bis = new ByteArrayInputStream(bs);
        load(bis);
    }

    /**
     * 装载数字信封数据(DER格式或Base64格式)
     *
     * @param fileName 包含数字信封数据的文件（DER格式或Base64格式）
     * @throws PKIException
     */
    public void load(String fileName) throws PKIException {
        byte[] data;
        try {
            // Reads the whole file into memory and hands it to load(byte[]), so format detection
            // is the same as for byte input; I/O failures become 850624.
            FileInputStream fin = new FileInputStream(fileName);
            data = new byte[fin.available()];
            fin.read(data);
            fin.close();
        } catch (Exception e) {
            throw new PKIException("850624", "解析数字信封数据失败", e);
        }
        load(data);
    }

    /**
     * 装载DER格式的数字信封数据
     *
     * @param data DER格式的数字信封数据
     * @throws PKIException
     */
    public void loadDer(byte[] data) throws PKIException {
        // Skips Base64 detection, so the bytes must already be the DER encoding of a ContentInfo.
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        load(bis);
    }

    /**
     * 装载BASE64格式的数字信封数据
     *
     * @param data BASE64格式的数字信封数据
     * @throws PKIException
     */
    public void loadBase64(byte[] data) throws PKIException {
        // Always decodes as Base64 after Parser.convertBase64, without the detection step that
        // load(byte[]) performs.
        byte[] tmpData = Parser.convertBase64(data);
        tmpData = Base64.decode(tmpData);
        ByteArrayInputStream bis = new ByteArrayInputStream(tmpData);
        load(bis);
    }

    /**
     * 装载DER格式的数字信封数据
     *
     * @param fileName 包含DER格式的数字信封数据的文件
     * @throws PKIException
     */
    public void loadDer(String fileName) throws PKIException {
        byte[] data;
        try {
            // Reads the file the same way as load(String), then forwards the bytes to
            // loadDer(byte[]).
            FileInputStream fin = new FileInputStream(fileName);
            data = new byte[fin.available()];
            fin.read(data);
            fin.close();
        } catch (Exception e) {
            throw new PKIException("850624", "解析数字信封数据失败", e);
        }
        loadDer(data);
    }

    /**
     * 装载BASE64格式的数字信封数据
     *
     * @param fileName 包含BASE64格式的数字信封数据的文件
     * @throws PKIException
     */
    public void loadBase64(String fileName) throws PKIException {
        byte[] data;
        try {
            // Reads the file the same way as load(String), then forwards the bytes to
            // loadBase64(byte[]).
            FileInputStream fin = new FileInputStream(fileName);
            data = new byte[fin.available()];
            fin.read(data);
            fin.close();
        } catch (Exception e) {
            throw new PKIException("850624", "解析数字信封数据失败", e);
        }
        loadBase64(data);
    }

    /**
     * 装载EnvelopedData
     *
     * @param envelopedData PKCS#7 EnveloedData数字信封数据包
     * @throws PKIException
     */
    public void load(EnvelopedData envelopedData) throws PKIException {
        // Stores an already parsed EnvelopedData directly, with no ContentInfo wrapper expected;
        // passing null leaves the instance in the same state as before any load.
        this.envelopedData = envelopedData;
    }

    /**
     * 装载EnvelopedData
     *
     * @param ins 包含EnvelopedData数字信封数据包的InputStream
     * @throws PKIException
     */
    private void load(InputStream ins) throws PKIException {
        // Reads a single ASN.1 object, which must be a SEQUENCE forming a ContentInfo. The content
        // type OID is not compared here; the content only has to parse as EnvelopedData, and bytes
        // after the first object are not read.
        ASN1InputStream ais = new ASN1InputStream(ins);
        try {
            ASN1Sequence seq = (ASN1Sequence) ais.readObject();
            ContentInfo contentInfo = ContentInfo.getInstance(seq);
            EnvelopedData tEnvelopedData = EnvelopedData.getInstance(contentInfo.getContent());
            ins.close();
            ais.close();
            // The field is assigned only after parsing succeeds, so a failed load leaves any
            // previously loaded envelope in place.
            this.envelopedData = tEnvelopedData;
        } catch (Exception ex) {
            throw new PKIException("850624", "解析数字信封数据失败", ex);
        }
    }

    /**
     * 解析数字信封数据
     *
     * @param recipientCert    接收者证书
     * @param recipientPriKey  接收者私钥
     * @return 原始数据
     * @throws PKIException
     */
    public byte[] getContent(X509Cert recipientCert, JKey recipientPriKey)
            throws PKIException {
        // Opens a previously loaded envelope in five steps. It reads the ciphertext, finds the
        // RecipientInfo whose issuer and serial number equal recipientCert's, and decrypts the
        // session key with recipientPriKey. It then rebuilds the content mechanism from the stored
        // OID and IV and decrypts. Every failure, including the specific codes thrown inside,
        // reaches the caller as 850624 with the inner exception as its cause.
        try {
            byte[] decryptedData = null;
            EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
            if (encryptedContentInfo == null) {
                throw new PKIException("850625", "待解析数字信封数据为空");
            }
            // 取ENCRYPTED_CONTENT字段值
            byte[] encryptedData;
            // For the data content type a missing ciphertext is reported explicitly; other content
            // types read the octets the same way without that check.
            if (encryptedContentInfo.getContentType().equals(PKCSObjectIdentifiers.data)) {
                if (null == encryptedContentInfo.getEncryptedContent()) {
                    throw new PKIException("850624", "解析数字信封数据失败", new Exception("no sourceData to be verify."));
                }
                encryptedData = encryptedContentInfo.getEncryptedContent().getOctets();
            } else {
                // the ciphertext is the octets whatever the content type
                encryptedData = encryptedContentInfo.getEncryptedContent().getOctets();
            }

            // get user's recipient info from data
            ASN1Set asn1Set = envelopedData.getRecipientInfos();
            boolean hasRecipent = false;
            // Examines every RecipientInfo, not just the first; each one that matches the
            // certificate decrypts again and replaces decryptedData.
            for (int i = 0; i < asn1Set.size(); i++) {
                RecipientInfo recipientInfo = RecipientInfo.getInstance(envelopedData.getRecipientInfos().getObjectAt(i));

                // try to match the client's issuer and serial number against the data's
                String issuer = recipientCert.getIssuer();
                BigInteger sn = recipientCert.getSerialNumber();
                IssuerAndSerialNumber userIssuerAndSN = new IssuerAndSerialNumber(
                        new X509Name(issuer), sn);
                IssuerAndSerialNumber actualIssuerAndSN = recipientInfo
                        .getIssuerAndSerialNumber();
                // Compares against the IssuerAndSerialNumber built exactly as during generation,
                // so the certificate must be the one the envelope was made for, not merely one
                // holding the same key.
                if (userIssuerAndSN.equals(actualIssuerAndSN)) {
                    hasRecipent = true;
                    // decrypt the enveloped key
                    byte[] encryptedKey = recipientInfo.getEncryptedKey().getOctets();
                    AlgorithmIdentifier alg = encryptedContentInfo.getContentEncryptionAlgorithm();
                    DERObjectIdentifier encryptionAlgId = alg.getObjectId();
                    Mechanism encMech;
                    // Picks the key-transport mechanism from the RecipientInfo's OID:
                    // rsaEncryption gives RSA PKCS#1 and any other OID is treated as EC_DSA,
                    // mirroring the two choices made during generation.
                    if (recipientInfo.getKeyEncryptionAlgorithm().getObjectId().getId().equals(
                            PKCSObjectIdentifiers.rsaEncryption.getId())) {
                        encMech = new Mechanism("RSA/ECB/PKCS1PADDING");
                    } else { // id-ecPublicKey
                        encMech = new Mechanism("EC_DSA");
                    }

                    // Recovers the raw session key bytes, the same bytes the generator encrypted
                    // from sessionKey.getKey().
                    byte[] decryptedKey = session.decrypt(encMech, recipientPriKey, encryptedKey);

                    // decrypt the enveloped data use the embedded session key
                    JKey sessionKey = null;
                    Mechanism mechanism = null;
                    // Turns the content OID back into a mechanism name through OID_MECH, for
                    // example AES_CBC into "AES/CBC/PKCS7Padding". Whether that name contains CBC
                    // or ECB or equals RC4 decides how the mechanism and key are rebuilt.
                    String encryptionAlgStr = (String) OID_MECH.get(encryptionAlgId);
                    if (encryptionAlgStr.indexOf("CBC") != -1) {
                        // For CBC modes the IV comes from the AlgorithmIdentifier's OCTET STRING
                        // parameter, where getAlgorithmIdentifier placed it, and is wrapped in a
                        // new CBCParam.
                        DEROctetString doct = (DEROctetString) alg.getParameters();
                        CBCParam cbcParam = new CBCParam();
                        byte[] iv = doct.getOctets();
                        cbcParam.setIv(iv);
                        if (encryptionAlgStr.equals("DES/CBC/PKCS7Padding")) {
                            mechanism = new Mechanism("DES/CBC/PKCS7Padding", cbcParam);
                            sessionKey = new JKey("DES", decryptedKey);
                        } else if (encryptionAlgStr.equals("DESede/CBC/PKCS7Padding")) {
                            mechanism = new Mechanism("DESede/CBC/PKCS7Padding", cbcParam);
                            sessionKey = new JKey("DESede", decryptedKey);
                        } else if (encryptionAlgStr.equals("RC2/CBC/PKCS7Padding")) {
                            mechanism = new Mechanism("RC2/CBC/PKCS7Padding", cbcParam);
                            sessionKey = new JKey("RC2", decryptedKey);
                        } else if (encryptionAlgStr.equals("AES/CBC/PKCS7Padding")) {
                            mechanism = new Mechanism("AES/CBC/PKCS7Padding", cbcParam);
                            sessionKey = new JKey("AES", decryptedKey);
                        }
                    } else if (encryptionAlgStr.indexOf("ECB") != -1) {
                        if (encryptionAlgStr.equals("DES/ECB/PKCS7Padding")) {
                            mechanism = new Mechanism("DES/ECB/PKCS7Padding");
                            sessionKey = new JKey("DES", decryptedKey);
                        } else if (encryptionAlgStr.equals("DESede/ECB/PKCS7Padding")) {
                            mechanism = new Mechanism("DESede/ECB/PKCS7Padding");
                            sessionKey = new JKey("DESede", decryptedKey);
                        } else if (encryptionAlgStr.equals("RC2/ECB/PKCS7Padding")) {
                            mechanism = new Mechanism("RC2/ECB/PKCS7Padding");
                            sessionKey = new JKey("RC2", decryptedKey);
                        } else if (encryptionAlgStr.equals("AES/ECB/PKCS7Padding")) {
                            mechanism = new Mechanism("AES/ECB/PKCS7Padding");
                            sessionKey = new JKey("AES", decryptedKey);
                        }
                    } else if (encryptionAlgStr.equals("RC4")) {
                        mechanism = new Mechanism("RC4");
                        // The RC4 key type name depends on the session implementation: "RC4" for
                        // JSoftLib and "RC4_KEY" for any other session.
                        if (session instanceof JSoftLib) {
                            sessionKey = new JKey("RC4", decryptedKey);
                        } else {
                            sessionKey = new JKey("RC4_KEY", decryptedKey);
                        }
                    } else {
                        // Covers names with no branch, such as the PBE-with-RC2 names; this code
                        // also ends up wrapped as 850624.
                        throw new PKIException("850629","产生签名数字信封数据,算法不支持"+"Algorithm is:"+encryptionAlgStr);
                    }
                    decryptedData = session.decrypt(mechanism, sessionKey, encryptedData);
                }
            }
            // Reached only after all RecipientInfos have been scanned; 850634 means none matched
            // the certificate, and the catch below rewraps it as 850624.
            if (!hasRecipent) {
                throw new PKIException("850634", "使用的私钥证书和封装数字信封的公钥证书不匹配");
            }
            return decryptedData;
        } catch (Exception ex) {
            throw new PKIException("850624", "解析数字信封数据失败", ex);
        }
    }

    /**
     * 解析Crypto API格式的签名数字信封数据
     *
     * @param recipientPriKey 接收者私钥
     * @return 原始数据
     * @throws PKIException
     */
    public byte[] getContentExtendCryptoAPI(JKey recipientPriKey) throws PKIException {
        // With no certificate the recipient match is skipped, and the first RecipientInfo is used
        // whichever recipient it names.
        return getContentExtendCryptoAPI(null, recipientPriKey);
    }

    /**
     * 解析Crypto API格式的签名数字信封数据
     *
     * @param recipientCert   接收者证书
     * @param recipientPriKey 接收者私钥
     * @return 原始数据
     * @throws PKIException
     */
    public byte[] getContentExtendCryptoAPI(X509Cert
                                                    recipientCert, JKey recipientPriKey) throws PKIException {
        // Opens an envelope made by generateSignAndEnvDataExtendCryptAPI. It decrypts the first
        // RecipientInfo's key with RSA only, then treats the plaintext as CMS SignedData. It
        // verifies the first signer against a certificate found inside that SignedData and returns
        // the encapsulated content. All failures reach the caller as 850637 with the cause kept.
        try {
            EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
            if (encryptedContentInfo == null) {
                throw new PKIException("850638", "待解析的Crypto API签名数字信封数据中,加密信息为空");
            }
            // 取ENCRYPTED_CONTENT字段值
            byte[] encryptedData;
            if (encryptedContentInfo.getContentType().equals(PKCSObjectIdentifiers.data)) {
                if (null == encryptedContentInfo.getEncryptedContent()) {
                    throw new PKIException("850637", "解析Crypto API的签名数字信封数据失败", new Exception("no sourceData to be verify."));
                }
                encryptedData = encryptedContentInfo.getEncryptedContent().getOctets();
            } else {
                // the ciphertext is the octets whatever the content type
                encryptedData = encryptedContentInfo.getEncryptedContent().getOctets();
            }

            // only the first recipient is used
            RecipientInfo recipientInfo = RecipientInfo.getInstance(envelopedData.getRecipientInfos().getObjectAt(0));

            byte[] encryptedKey = recipientInfo.getEncryptedKey().getOctets();

            // When a certificate is given it must match this single RecipientInfo exactly,
            // otherwise 850639 is thrown; no other RecipientInfo is tried.
            if (recipientCert != null) {
                String issuer = recipientCert.getIssuer();
                BigInteger sn = recipientCert.getSerialNumber();
                IssuerAndSerialNumber userIssuerAndSN = new IssuerAndSerialNumber(
                        new X509Name(issuer), sn);
                IssuerAndSerialNumber actualIssuerAndSN = recipientInfo.getIssuerAndSerialNumber();
                if (!userIssuerAndSN.equals(actualIssuerAndSN)) {
                    throw new PKIException("850639", "待解析的Crypto API签名数字信封数据中,接收者证书不匹配");
                }
            }
            AlgorithmIdentifier alg = encryptedContentInfo.getContentEncryptionAlgorithm();
            DERObjectIdentifier encryptionAlgId = alg.getObjectId();
            // Key transport is always RSA PKCS#1 here, matching the RSA-only check made during
            // generation.
            byte[] decryptedKey = session.decrypt(new Mechanism("RSA/ECB/PKCS1PADDING"),
                    recipientPriKey, encryptedKey);
            JKey sessionKey = null;
            Mechanism mechanism = null;
            String encryptionAlgStr = (String) OID_MECH.get(encryptionAlgId);
            // Rebuilds the content mechanism and key exactly as getContent does, with the IV taken
            // from the OCTET STRING parameter for CBC modes.
            if (encryptionAlgStr.indexOf("CBC") != -1) {
                DEROctetString doct = (DEROctetString) alg.getParameters();
                CBCParam cbcParam = new CBCParam();
                byte[] iv = doct.getOctets();
                cbcParam.setIv(iv);
                if (encryptionAlgStr.equals("DES/CBC/PKCS7Padding")) {
                    mechanism = new Mechanism("DES/CBC/PKCS7Padding", cbcParam);
                    sessionKey = new JKey("DES", decryptedKey);
                } else if (encryptionAlgStr.equals("DESede/CBC/PKCS7Padding")) {
                    mechanism = new Mechanism("DESede/CBC/PKCS7Padding", cbcParam);
                    sessionKey = new JKey("DESede", decryptedKey);
                } else if (encryptionAlgStr.equals("RC2/CBC/PKCS7Padding")) {
                    mechanism = new Mechanism("RC2/CBC/PKCS7Padding", cbcParam);
                    sessionKey = new JKey("RC2", decryptedKey);
                } else if (encryptionAlgStr.equals("AES/CBC/PKCS7Padding")) {
                    mechanism = new Mechanism("AES/CBC/PKCS7Padding", cbcParam);
                    sessionKey = new JKey("AES", decryptedKey);
                }
            } else if (encryptionAlgStr.indexOf("ECB") != -1) {
                if (encryptionAlgStr.equals("DES/ECB/PKCS7Padding")) {
                    mechanism = new Mechanism("DES/ECB/PKCS7Padding");
                    sessionKey = new JKey("DES", decryptedKey);
                } else if (encryptionAlgStr.equals("DESede/ECB/PKCS7Padding")) {
                    mechanism = new Mechanism("DESede/ECB/PKCS7Padding");
                    sessionKey = new JKey("DESede", decryptedKey);
                } else if (encryptionAlgStr.equals("RC2/ECB/PKCS7Padding")) {
                    mechanism = new Mechanism("RC2/ECB/PKCS7Padding");
                    sessionKey = new JKey("RC2", decryptedKey);
                } else if (encryptionAlgStr.equals("AES/ECB/PKCS7Padding")) {
                    mechanism = new Mechanism("AES/ECB/PKCS7Padding");
                    sessionKey = new JKey("AES", decryptedKey);
                }
            } else if (encryptionAlgStr.equals("RC4")) {
                mechanism = new Mechanism("RC4");
                if (session instanceof JSoftLib) {
                    sessionKey = new JKey("RC4", decryptedKey);
                } else {
                    sessionKey = new JKey("RC4_KEY", decryptedKey);
                }
            } else {
                throw new PKIException("850640", "解析的Crypto API签名数字信封数据,加密算法不支持" + "Algorithm is:" + encryptionAlgStr);
            }

            byte[] decryptedData = session.decrypt(mechanism, sessionKey, encryptedData);
            // 解签名
            CMSSignedData signData = new CMSSignedData(decryptedData);
            // The decrypted bytes must be an encoded SignedData; the certificates the generator
            // embedded are exposed as a Collection store from the provider named BC.
            CertStore certs = signData.getCertificatesAndCRLs("Collection", "BC");
            Iterator it = signData.getSignerInfos().getSigners().iterator();
            // A SignedData with no signers is rejected with 850641 rather than returned
            // unverified.
            if (!it.hasNext()) {
                throw new PKIException("850641", "850641");
            }
            // only the first signer is verified
            if (it.hasNext()) {
                SignerInformation signerInfo = (SignerInformation) it.next();
                // Looks up the signer's certificate in the embedded store by signer id and uses
                // the first match; if there is none, certIt.next() throws and the call ends as
                // 850637.
                Collection certCollection = certs.getCertificates(signerInfo.getSID());
                Iterator certIt = certCollection.iterator();
                X509Certificate cert = (X509Certificate) certIt.next();
                // Checks only the first signer; a failed signature check gives 850641, and later
                // signers are not examined.
                if (!signerInfo.verify(cert, "BC")) {
                    throw new PKIException("850641", "850641");
                }
                // 取得签名原文
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Returns the encapsulated content, which is the data originally passed to
                // generateSignAndEnvDataExtendCryptAPI, rather than the SignedData bytes.
                signData.getSignedContent().write(bos);
                decryptedData = bos.toByteArray();
            }
            return decryptedData;
        } catch (Exception ex) {
            throw new PKIException("850637", "解析Crypto API的签名数字信封数据失败", ex);
        }

    }
}
