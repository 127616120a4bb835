/*
 * Wraps one parsed X.509 certificate and exposes its fields, a signature check and its extensions.
 * Constructors that take raw input first normalise it to DER in parseCertData, which accepts
 * Base64 text, PEM with BEGIN/END markers, or DER as is. They then decode it into an
 * X509CertificateStructure in initCert. Plain getters read straight from that structure. verify
 * chooses a signature mechanism from the outer signature algorithm OID and hands the DER TBS bytes
 * and the signature to a caller-supplied session. Most extension getters call getExtensionData and
 * then getExtensionCritical, which share the extensions field, so the lookup must run first.
 */
package com.lorvatix.util.pki.cert;

import com.lorvatix.util.pki.PKIConstant;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERPrintableString;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.BaseX509Extensions;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.TBSCertificateStructure;
import com.lorvatix.util.pki.asn1.x509.Time;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.asn1.x509.X509Extension;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.bc.util.io.Streams;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.extension.AuthorityInformationAccessExt;
import com.lorvatix.util.pki.extension.AuthorityKeyIdentifierExt;
import com.lorvatix.util.pki.extension.BasicConstraintsExt;
import com.lorvatix.util.pki.extension.CRLDistributionPointsExt;
import com.lorvatix.util.pki.extension.CertificatePoliciesExt;
import com.lorvatix.util.pki.extension.ExtendedKeyUsageExt;
import com.lorvatix.util.pki.extension.Extension;
import com.lorvatix.util.pki.extension.ICRegistrationNumberExt;
import com.lorvatix.util.pki.extension.IdentifyCodeExt;
import com.lorvatix.util.pki.extension.InsuranceNumberExt;
import com.lorvatix.util.pki.extension.IssuerAlternativeNamesExt;
import com.lorvatix.util.pki.extension.KeyUsageExt;
import com.lorvatix.util.pki.extension.NameConstraintsExt;
import com.lorvatix.util.pki.extension.OrganizationCodeExt;
import com.lorvatix.util.pki.extension.PolicyConstraintsExt;
import com.lorvatix.util.pki.extension.PolicyMappingsExt;
import com.lorvatix.util.pki.extension.SelfDefExtension;
import com.lorvatix.util.pki.extension.SubjectAltNameExt;
import com.lorvatix.util.pki.extension.SubjectKeyIdentifierExt;
import com.lorvatix.util.pki.extension.TaxationNumberExt;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds a single certificate in cert, which is set only at construction. The extensions field is
 * overwritten by every extension lookup and is read afterwards to copy the critical flag.
 */
public class X509Cert {

    // 证书前缀标识
    private final String head = "-----BEGIN CERTIFICATE-----";
    // 证书后缀标识
    private final String end = "-----END CERTIFICATE-----";
    // 内部证书结构
    private X509CertificateStructure cert = null;
    // 内部X509证书扩展项
    private BaseX509Extensions extensions = null;

    /**
     * Mutable out-parameter used by getSelfDefExtensionData to pass back the ASN.1 type name it
     * recognised, alongside the DERObject it returns.
     */
    private class DERObjectType {

        /**
         * Stays null until getSelfDefExtensionData sets it. Each branch of that method's switch
         * sets it whenever the extension data is non-null.
         */
        private String Type = null;

        public void SetType(String value) {
            this.Type = value;
        }

        public String GetType() {
            return Type;
        }
    }

    /**
     * 根据内部证书结构实例化X509Cert
     *
     * @param cert 内部证书结构
     */
    public X509Cert(X509CertificateStructure cert) {
        // Keeps the given structure by reference without re-parsing or checking it. Every getter
        // dereferences cert, so a null passed here only shows up later as a NullPointerException.
        this.cert = cert;
    }

    /**
     * 根据输入流实例化X509Cert
     *
     * @param is 输入流
     * @throws PKIException
     */
    public X509Cert(InputStream is) throws PKIException {
        byte[] certIS;
        try {
            // Reads the whole stream into memory before closing it, so the same three-format
            // detection as the byte-array constructor applies.
            certIS = Streams.readAll(is);
            is.close();
        } catch (IOException ex) {
            // An I/O failure while reading or closing is reported with the same code as a parse
            // failure, 850411, with the cause attached.
            throw new PKIException("850411",
                    "解析证书时初始化证书失败", ex);
        }

        // The order matters: the input is normalised to DER first and then decoded, so initCert
        // never sees Base64 or PEM text.
        byte[] derData = parseCertData(certIS);
        initCert(derData);
    }

    /**
     * 根据DER/BASE64/PEM编码的字节数组实例化X509Cert
     *
     * @param certData DER/BASE64/PEM编码的字节数组
     * @throws PKIException
     */
    public X509Cert(byte[] certData) throws PKIException {
        byte[] derData = parseCertData(certData);
        initCert(derData);
    }

    /**
     * 验证证书数据类型（PEM、BASE64、DER）
     *
     * @param certData DER/BASE64/PEM编码的字节数组
     * @return 证书DER编码的字节数组
     * @throws PKIException
     */
    private byte[] parseCertData(byte[] certData) throws PKIException {
        try {
            // Buffer sized to the 27-character BEGIN marker, so the leading bytes of the input can
            // be compared against it.
            byte[] tempHead =
                    new byte[head.length()];

            // If the input is shorter than 27 bytes, arraycopy throws and the catch below turns it
            // into 850411. Even raw DER must therefore be at least 27 bytes long to get past this
            // point.
            System.arraycopy(certData, 0, tempHead, 0, tempHead.length);
            // The Base64 test runs before the PEM test. When Parser.isBase64Encode accepts the
            // data, it goes through Parser.convertBase64 and is decoded, and the PEM branch is
            // skipped. If neither branch matches, certData is returned unchanged and treated as
            // DER.
            if (Parser.isBase64Encode(certData)) {
                certData = Base64.decode(Parser.convertBase64(certData));
            } else if (Arrays.equals(tempHead, head.getBytes())) {
                int length = certData.length;

                // Drops the BEGIN marker. For example, a 1,027-byte PEM input leaves a 1,000-byte
                // array starting right after the marker.
                byte[] withoutHead =
                        new byte[length
                                - head.length()];

                System.arraycopy(certData, head.length(), withoutHead, 0,
                        withoutHead.length);
                // the base64 text ends where the END marker starts
                byte[] withoutEnd =
                        new byte[new String(withoutHead, "ISO-8859-1").indexOf(end)];

                // ISO-8859-1 maps each byte to exactly one char, so the indexOf result above is
                // also a byte offset. Everything from the END marker onward is discarded. If the
                // END marker is missing, indexOf returns -1, the array allocation throws
                // NegativeArraySizeException, and that is reported as 850411.
                System.arraycopy(withoutHead, 0, withoutEnd, 0,
                        withoutEnd.length);

                // The text between the markers gets the same Parser.convertBase64 preprocessing as
                // the plain Base64 branch before decoding.
                byte[] withoutEnter = Parser.convertBase64(withoutEnd);
                certData = Base64.decode(withoutEnter);
            }
        } catch (Exception ex) {
            // Any failure in detection or decoding, including malformed Base64, is reported as
            // 850411 with the cause attached.
            throw new PKIException("850411",
                    "解析证书时初始化证书失败", ex);
        } catch (Throwable e) {
            // Errors that are not Exceptions are converted to the same code, but without a cause.
            throw new PKIException("850411",
                    "解析证书时初始化证书失败");
        }
        return certData;
    }

    private void initCert(byte[] certData) throws PKIException {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(certData);
            ASN1InputStream dis = new ASN1InputStream(bis);
            // Reads only the first ASN.1 object, and any bytes after it are not examined. A
            // top-level object that is not a SEQUENCE fails the cast and is reported as 850411.
            ASN1Sequence seq = (ASN1Sequence) dis.readObject();
            // The structure constructor splits the sequence into the TBS part, signature algorithm
            // and signature. A malformed sequence throws here and is wrapped the same way.
            this.cert = new X509CertificateStructure(seq);
        } catch (Exception ex) {
            throw new PKIException("850411",
                    "解析证书时初始化证书失败", ex);
        } catch (Throwable e) {
            // As in parseCertData, non-Exception throwables lose their cause when converted.
            throw new PKIException("850411",
                    "解析证书时初始化证书失败");
        }
    }

    /**
     * 获得经过解析后的内部证书结构
     *
     * @return 证书结构
     */
    public X509CertificateStructure getCertStructure() {
        return this.cert;
    }

    /**
     * 获得经过编码后的证书
     *
     * @return DER编码后的证书
     * @throws PKIException
     */
    public byte[] getEncoded() throws PKIException {
        try {
            // Re-encodes the held structure through Parser instead of returning the input bytes.
            // The result is DER even when the certificate was supplied as PEM or Base64.
            return Parser.writeDERObj2Bytes(this.cert);
        } catch (Exception ex) {
            throw new PKIException("850412",
                    "获得证书编码失败", ex);
        }
    }

    /**
     * 获得证书版本
     *
     * @return 证书版本（为正整数）
     */
    public int getVersion() {
        // Returns whatever the structure reports for the version, with no adjustment made here.
        return this.cert.getVersion();
    }

    /**
     * 获得证书颁发者
     *
     * @return 证书颁发者
     */
    public String getIssuer() {
        X509Name x509IssuerName = this.cert.getIssuer();
        // The issuer is rendered through X509Name.toString, so attribute order and separators are
        // whatever that class produces.
        return x509IssuerName.toString();
    }

    /**
     * 获得证书主题
     *
     * @return String形式的证书主题
     */
    public String getSubject() {
        X509Name x509SubjectName = this.cert.getSubject();
        return x509SubjectName.toString();
    }

    /**
     * 获得证书所有者
     *
     * @return 所有者信息
     */
    public X509Name getSubjectX509Name() {
        // Returns the name object itself, for callers that need individual attributes rather than
        // the flattened string from getSubject.
        return this.cert.getSubject();
    }

    /**
     * 获得证书起始时间
     *
     * @return 证书起始时间
     */
    public Date getNotBefore() {
        Time startTime =
                this.cert.getStartDate();
        // The validity start is converted to a Date by Time, whichever time encoding the
        // certificate stores.
        return startTime.getDate();
    }

    /**
     * 获得证书过期时间
     *
     * @return 证书过期时间
     */
    public Date getNotAfter() {
        Time endTime =
                this.cert.getEndDate();
        // Same conversion as getNotBefore, applied to the end of the validity period.
        return endTime.getDate();
    }

    /**
     * 获得证书序列号
     *
     * @return 证书序列号(BigInteger形式)
     */
    public BigInteger getSerialNumber() {
        DERInteger derSN = this.cert.getSerialNumber();
        return derSN.getValue();
    }

    /**
     * 获得证书序列号
     *
     * @return 证书序列号(String形式)
     */
    public String getStringSerialNumber() {
        DERInteger derSN = this.cert.getSerialNumber();
        // Same serial as getSerialNumber, written as upper-case hex with no prefix or leading
        // zeros. For example, a serial of 4660 gives "1234" and 255 gives "FF".
        return derSN.getValue().toString(16).toUpperCase();
    }

    /**
     * 获得签名算法名称
     *
     * @return 签名算法名称
     */
    public String getSignatureAlgName() {
        AlgorithmIdentifier algID =
                this.cert.getSignatureAlgorithm();
        DERObjectIdentifier oid =
                algID.getObjectId();
        // Looks the OID up in PKIConstant.oid2SigAlgName. An OID missing from that map falls back
        // to its dotted-number form from getSignatureAlgOID.
        return PKIConstant.oid2SigAlgName.containsKey(oid) ? (String) PKIConstant.oid2SigAlgName
                .get(oid) : getSignatureAlgOID();
    }

    /**
     * 获得签名算法OID
     *
     * @return String形式的签名算法OBJECT IDENTIFIER
     */
    public String getSignatureAlgOID() {
        AlgorithmIdentifier algID = this.cert.getSignatureAlgorithm();

        DERObjectIdentifier oid = algID.getObjectId();

        // Dotted-decimal form of the signature algorithm OID from the outer certificate, not from
        // the TBS part.
        return oid.getId();
    }

    /**
     * 获得证书中包含的公钥
     *
     * @return 公钥
     * @throws PKIException
     */
    public JKey getPublicKey() throws PKIException {
        SubjectPublicKeyInfo spki = this.cert.getSubjectPublicKeyInfo();
        try {
            // Parser.SPKI2Key turns the subject public key info into a JKey, and any failure there
            // is reported as 850305.
            return Parser.SPKI2Key(spki);
        } catch (Exception ex) {
            throw new PKIException("850305",
                    "主题公钥信息转换为公钥失败", ex);
        }
    }

    /**
     * 获得证书中包含的公钥
     *
     * @return 公钥字节数组
     * @throws PKIException
     */
    public byte[] getPublicKeyData() throws PKIException {
        SubjectPublicKeyInfo spki = this.cert.getSubjectPublicKeyInfo();
        // Returns only the contents of the subjectPublicKey BIT STRING, without the algorithm
        // identifier that getPublicKey also uses. No PKIException is thrown on this path.
        return spki.getPublicKeyData().getBytes();
    }

    /**
     * 获得TBS证书
     *
     * @return DER编码的字节数组
     * @throws PKIException
     */
    public byte[] getTBSCertificate() throws PKIException {
        TBSCertificateStructure tbsCertificate =
                this.cert.getTBSCertificate();
        try {
            // These are the bytes the issuer signed, and verify passes exactly this DER encoding
            // of the TBS part to the session. Failures are reported as 850409.
            return Parser.writeDERObj2Bytes(tbsCertificate.getDERObject());
        } catch (Exception ex) {
            throw new PKIException("850409",
                    "TBS证书转byte[]数组失败", ex);
        }
    }

    /**
     * 获得证书签名值
     *
     * @return 证书签名值
     */
    public byte[] getSignature() {
        DERBitString signature = this.cert.getSignature();
        // Bytes of the outer signature BIT STRING, which verify hands to the session as the value
        // to check.
        return signature.getBytes();
    }

    /**
     * 获得证书主题唯一ID
     *
     * @return 证书主题唯一ID
     */
    public byte[] getSubjectUniqueId() {
        DERBitString subjectUniqueId = this.cert.getTBSCertificate().getSubjectUniqueId();
        // The unique IDs are optional TBS fields. A null result means the certificate omits this
        // one.
        return subjectUniqueId != null ? subjectUniqueId.getBytes() : null;
    }

    /**
     * 获得证书颁发者唯一ID
     *
     * @return 证书颁发者唯一ID
     */
    public byte[] getIssuerUniqueId() {
        DERBitString issuerUniqueId = this.cert.getTBSCertificate().getIssuerUniqueId();
        // Same optional-field handling as getSubjectUniqueId: null when the issuer unique ID is
        // absent.
        return issuerUniqueId != null ? issuerUniqueId.getBytes() : null;
    }

    /**
     * 使用指定的公钥及密码会话验证证书签名
     *
     * @param pubKey 验证签名所用的公钥
     * @param session 密码会话
     * @return 签名是否有效
     * @throws PKIException
     */
    public boolean verify(JKey pubKey, Session session)
            throws PKIException {
        Mechanism mechanism = null;

        // The mechanism name is chosen from the outer signature algorithm OID, with one branch per
        // supported algorithm. For example, the sha256WithRSAEncryption OID selects
        // "SHA256withRSAEncryption".
        DERObjectIdentifier oid = this.cert.getSignatureAlgorithm()
                .getObjectId();

        if (oid.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)) {
            mechanism = new Mechanism("MD2withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) {
            mechanism = new Mechanism("MD5withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) {
            mechanism = new Mechanism("SHA1withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
            mechanism = new Mechanism("SHA256withRSAEncryption");
        } else if (oid.equals(X9ObjectIdentifiers.ecdsa_with_SHA1)) {
            mechanism = new Mechanism("SHA1withECDSA");
        } else if (oid.equals(X9ObjectIdentifiers.ecdsa_with_SHA256)) {
            mechanism = new Mechanism("SHA256withECDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithDSA)) {
            mechanism = new Mechanism("SHA1withDSA");
        } else if (oid.equals(X9ObjectIdentifiers.sm3_with_SM2)) {
            // The SM3-with-SM2 OID is given to the session under the mechanism name
            // "SCHwithECDSA".
            mechanism = new Mechanism("SCHwithECDSA");
        } else {
            // Any other OID is rejected with 850400 before the session is used, so no verification
            // is attempted.
            throw new PKIException("850400",
                    "不支持的签名算法:" + oid.getId());
        }
        // getTBSCertificate can throw its own 850409 here. That happens outside the try below, so
        // the code reaches the caller unchanged.
        byte[] tbsData = getTBSCertificate();
        boolean isOk;
        try {
            // The boolean from Session.verifySign is returned as is. Any exception it throws
            // becomes PKIException code 06 with the cause attached.
            isOk = session
                    .verifySign(mechanism, pubKey, tbsData, getSignature());
        } catch (Exception ex) {
            throw new PKIException("06", "验证签名操作失败", ex);
        }
        return isOk;
    }

    /**
     * 获得证书密钥用法扩展域对象
     *
     * @return 密钥用法扩展域
     * @throws PKIException
     */
    public KeyUsageExt getKeyUsage() throws PKIException {
        KeyUsageExt keyUsage = null;
        try {
            // Pattern shared by the extension getters. getExtensionData returns null when the
            // certificate has no extensions or none with this OID, and the getter then returns
            // null. Otherwise the decoded value is cast to the ASN.1 type this extension is
            // expected to hold. A different type fails the cast and is reported under the getter's
            // own error code.
            DERObject derObj = getExtensionData(X509Extensions.KeyUsage);
            if (derObj == null) {
                keyUsage = null;
            } else {
                keyUsage =
                        new KeyUsageExt((DERBitString) derObj);
                // Copies the critical flag from the certificate's entry onto the new object. This
                // relies on getExtensionData having just set the extensions field.
                getExtensionCritical(keyUsage);
            }
        } catch (Exception e) {
            throw new PKIException("850507",
                    "构造密钥用法扩展域对象失败", e);
        }
        return keyUsage;
    }

    /**
     * 获得个人社会保险号扩展域对象
     *
     * @return 个人社会保险号
     * @throws PKIException
     */
    public InsuranceNumberExt getInsuranceNumber() throws PKIException {
        InsuranceNumberExt insuranceNum = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.InsuranceNumber);
            if (derObj == null) {
                insuranceNum = null;
            } else {
                // The value must decode to a PrintableString. Any other string type fails the cast
                // and is reported as 850508.
                insuranceNum = new InsuranceNumberExt(
                        (DERPrintableString) derObj);
                getExtensionCritical(insuranceNum);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850508",
                    "构造个人社会保险号扩展域对象失败", e);
        }
        return insuranceNum;
    }

    /**
     * 获得工商执照注册号扩展域对象
     *
     * @return 工商执照注册号扩展域对象
     * @throws PKIException
     */
    public ICRegistrationNumberExt getICRegistrationNumber()
            throws PKIException {
        ICRegistrationNumberExt icRegistrationNum = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.ICRegistrationNumber);
            if (derObj == null) {
                icRegistrationNum = null;
            } else {
                // Same PrintableString requirement as the other number extensions. A mismatch is
                // reported as 850509.
                icRegistrationNum =
                        new ICRegistrationNumberExt(
                                (DERPrintableString) derObj);
                getExtensionCritical(icRegistrationNum);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850509",
                    "构造企业工商注册号扩展域对象失败",
                    e);
        }
        return icRegistrationNum;
    }

    /**
     * 获得税号扩展域对象
     *
     * @return 税号
     * @throws PKIException
     */
    public TaxationNumberExt getTaxationNumber() throws PKIException {
        TaxationNumberExt taxNum = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.TaxationNumber);
            if (derObj == null) {
                taxNum = null;
            } else {
                // The taxation number must also be a PrintableString, and a mismatch is reported
                // as 850511.
                taxNum =
                        new TaxationNumberExt((DERPrintableString) derObj);
                getExtensionCritical(taxNum);
            }
        } catch (Exception e) {
            throw new PKIException("850511",
                    "构造企业税号扩展域对象失败", e);
        }
        return taxNum;
    }

    /**
     * 获得企业组织机构代码扩展域对象
     *
     * @return 企业组织机构代码
     * @throws PKIException
     */
    public OrganizationCodeExt getOrganizationCode() throws PKIException {
        OrganizationCodeExt orgCode = null;
        try {
            DERObject derObj = getExtensionData(
                    X509Extensions.OrganizationCode);

            if (derObj == null) {
                orgCode = null;
            } else {
                // PrintableString cast again, and a mismatch is reported as 850510.
                orgCode = new OrganizationCodeExt(
                        (DERPrintableString) derObj);
                getExtensionCritical(orgCode);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850510",
                    "构造企业组织机构代码扩展域对象失败", e);
        }
        return orgCode;
    }

    /**
     * 获得个人身份标识码扩展域对象
     *
     * @return 个人身份标识码扩展域对象
     * @throws PKIException
     */
    public IdentifyCodeExt getIdentifyCode() throws PKIException {
        IdentifyCodeExt identifyCode = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.IdentifyCode);
            if (derObj == null) {
                identifyCode = null;
            } else {
                // This extension is expected to decode to a SET. This getter does not call
                // getExtensionCritical, so the object's critical setting is left as
                // IdentifyCodeExt initialises it.
                identifyCode = new IdentifyCodeExt((ASN1Set) derObj);
            }
        } catch (Exception e) {
            throw new PKIException("850512",
                    "构造个人身份标识码扩展域对象失败", e);
        }
        return identifyCode;
    }

    /**
     * 获得自定义扩展域对象
     *
     * @param oid 扩展域的OID
     * @return 自定义扩展域对象
     * @throws PKIException
     */
    public SelfDefExtension getSelfDefExtension(String oid) throws PKIException {
        SelfDefExtension selfDefExtesion = null;
        // A fresh holder is created per call, so the type name found by getSelfDefExtensionData
        // reaches the SelfDefExtension constructor.
        DERObjectType derobjtype = new DERObjectType();
        DERObject asnSet;
        try {
            // The OID is built from the string inside the try. A failure constructing it is
            // reported as 850526, together with lookup and decoding failures.
            asnSet =
                    getSelfDefExtensionData(new DERObjectIdentifier(oid),
                            derobjtype);
        } catch (Exception e) {
            throw new PKIException(
                    "850526", "8505构造自定义扩展域失败", e);
        }
        // null means the certificate has no extension with this OID, and the caller then gets
        // null.
        if (asnSet != null) {
            selfDefExtesion =
                    new SelfDefExtension(asnSet, derobjtype.GetType());
            // The caller's OID string is stored on the object, and getExtensionCritical then uses
            // it to find the entry again.
            selfDefExtesion.setOID(oid);
            getExtensionCritical(selfDefExtesion);
        }
        return selfDefExtesion;
    }

    /**
     * 获得主题密钥标识符扩展域对象
     *
     * @return 主题密钥标识符
     * @throws PKIException
     */
    public SubjectKeyIdentifierExt getSubjectKeyIdentifier()
            throws PKIException {
        SubjectKeyIdentifierExt subjectKeyId = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.SubjectKeyIdentifier);
            if (derObj == null) {
                subjectKeyId = null;
            } else {
                // The key identifier is carried as an OCTET STRING inside the extension value. The
                // value is decoded from the extension octets and then cast here.
                subjectKeyId =
                        new SubjectKeyIdentifierExt((DEROctetString) derObj);
                getExtensionCritical(subjectKeyId);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850514",
                    "构造主题密钥标识符扩展域对象失败", e);
        }
        return subjectKeyId;
    }

    /**
     * 获得基本限制扩展域对象
     *
     * @return 基本限制扩展域
     * @throws PKIException
     */
    public BasicConstraintsExt getBasicConstraints() throws PKIException {
        BasicConstraintsExt basicConstraints = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.BasicConstraints);
            if (derObj == null) {
                basicConstraints = null;
            } else {
                // Basic constraints must decode to a SEQUENCE. Anything else fails the cast and is
                // reported as 850516.
                ASN1Sequence seq = (ASN1Sequence) derObj;
                basicConstraints = new BasicConstraintsExt(seq);
                getExtensionCritical(basicConstraints);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850516", "构造基本限制扩展域对象失败",
                    e);
        }
        return basicConstraints;
    }

    /**
     * 获得策略限制扩展域对象
     *
     * @return 策略限制扩展域对象
     * @throws PKIException
     */
    public PolicyConstraintsExt getPolicyConstraints() throws PKIException {
        PolicyConstraintsExt policyConstraint = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.PolicyConstraints);
            if (derObj == null) {
                policyConstraint = null;
            } else {
                // Policy constraints are read from a SEQUENCE. A mismatch is reported as 850517.
                policyConstraint =
                        new PolicyConstraintsExt((ASN1Sequence) derObj);
                getExtensionCritical(policyConstraint);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850517", "构造策略限制扩展域对象失败",
                    e);
        }
        return policyConstraint;
    }

    /**
     * 获得证书策略扩展域对象
     *
     * @return 证书策略扩展域对象
     * @throws PKIException
     */
    public CertificatePoliciesExt getCertificatePolicies() throws PKIException {
        CertificatePoliciesExt certPolicy = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.CertificatePolicies);
            if (derObj == null) {
                certPolicy = null;
            } else {
                // Certificate policies arrive as a SEQUENCE of policy entries, which
                // CertificatePoliciesExt interprets.
                ASN1Sequence seq = (ASN1Sequence) derObj;
                certPolicy =
                        new CertificatePoliciesExt(seq);
                getExtensionCritical(certPolicy);
            }
        } catch (Exception e) {
            throw new PKIException("850515",
                    "构造证书策略扩展域对象失败", e);
        }
        return certPolicy;
    }

    /**
     * 获得策略映射扩展域对象
     *
     * @return 策略映射扩展域对象
     * @throws PKIException
     */
    public PolicyMappingsExt getPolicyMappings() throws PKIException {
        PolicyMappingsExt policyMappings = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.PolicyMappings);
            if (derObj == null) {
                policyMappings = null;
            } else {
                // Policy mappings require a SEQUENCE. A mismatch is reported as 850518.
                policyMappings = new PolicyMappingsExt(
                        (ASN1Sequence) derObj);
                getExtensionCritical(policyMappings);
            }
        } catch (Exception e) {
            throw new PKIException("850518",
                    "构造策略映射扩展域对象失败", e);
        }
        return policyMappings;
    }

    /**
     * 获得增强密钥用法扩展域对象
     *
     * @return 增强密钥用法扩展域对象
     * @throws PKIException
     */
    public ExtendedKeyUsageExt getExtendedKeyUsage() throws PKIException {
        ExtendedKeyUsageExt extendedKeyUsage = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.ExtendedKeyUsage);
            if (derObj == null) {
                extendedKeyUsage = null;
            } else {
                // Extended key usage is a SEQUENCE of purpose OIDs. Any other top-level type is
                // reported as 850519.
                ASN1Sequence seq = (ASN1Sequence) derObj;
                extendedKeyUsage = new ExtendedKeyUsageExt(seq);
                getExtensionCritical(extendedKeyUsage);
            }
        } catch (Exception e) {
            throw new PKIException("850519",
                    "构造增强密钥用法扩展域对象失败", e);
        }
        return extendedKeyUsage;
    }

    /**
     * 获得名称限制扩展域对象
     *
     * @return 名称限制扩展域对象
     * @throws PKIException
     */
    public NameConstraintsExt getNameConstraints() throws PKIException {
        NameConstraintsExt nameConstraints = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.NameConstraints);
            if (derObj == null) {
                nameConstraints = null;
            } else {
                // Name constraints must decode to a SEQUENCE, otherwise 850520 is reported.
                ASN1Sequence seq = (ASN1Sequence) derObj;
                nameConstraints = new NameConstraintsExt(seq);
                getExtensionCritical(nameConstraints);
            }
        } catch (Exception e) {
            throw new PKIException("850520",
                    "构造名称限制扩展域对象失败", e);
        }
        return nameConstraints;
    }

    /**
     * 获得颁发者备用名扩展域对象
     *
     * @return 颁发者备用名扩展域对象
     * @throws PKIException
     */
    public IssuerAlternativeNamesExt getIssuerAlternativeNames()
            throws PKIException {
        IssuerAlternativeNamesExt issuerAltName = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.IssuerAlternativeName);
            if (derObj == null) {
                issuerAltName = null;
            } else {
                // The issuer alternative names are decoded as a SEQUENCE of names. A mismatch is
                // reported as 850523.
                issuerAltName =
                        new IssuerAlternativeNamesExt((ASN1Sequence) derObj);
                getExtensionCritical(issuerAltName);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850523", "构造颁发者备用名扩展域对象失败",
                    e);
        }
        return issuerAltName;
    }

    /**
     * 获得主题替换名扩展域对象
     *
     * @return 主题替换名扩展域对象
     * @throws PKIException
     */
    public SubjectAltNameExt getSubjectAltName() throws PKIException {
        SubjectAltNameExt subjectAltName = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.SubjectAlternativeName);
            if (derObj == null) {
                subjectAltName = null;
            } else {
                // Subject alternative names use the same SEQUENCE form as issuer alternative
                // names, but report 850522 on failure.
                subjectAltName =
                        new SubjectAltNameExt((ASN1Sequence) derObj);
                getExtensionCritical(subjectAltName);
            }
        } catch (Exception e) {
            throw new PKIException("850522",
                    "构造主题替换名扩展域对象失败", e);
        }
        return subjectAltName;
    }

    /**
     * 获得CRL分布点扩展域对象
     *
     * @return CRL分布点扩展域对象
     * @throws PKIException
     */
    public CRLDistributionPointsExt getCRLDistributionPoints()
            throws PKIException {
        CRLDistributionPointsExt crlDistributPoints = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.CRLDistributionPoints);
            if (derObj == null) {
                crlDistributPoints = null;
            } else {
                // CRL distribution points are a SEQUENCE of entries. A mismatch is reported as
                // 850521.
                ASN1Sequence seq = (ASN1Sequence) derObj;
                crlDistributPoints =
                        new CRLDistributionPointsExt(seq);
                getExtensionCritical(crlDistributPoints);
            }
        } catch (Exception e) {
            throw new PKIException("850521",
                    "构造CRL分布点扩展域对象失败", e);
        }
        return crlDistributPoints;
    }

    /**
     * 获得机构信息访问扩展域对象
     *
     * @return 机构信息访问扩展域对象
     * @throws PKIException
     */
    public AuthorityInformationAccessExt getAuthorityInfoAccess()
            throws PKIException {
        AuthorityInformationAccessExt aia = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.AuthorityInfoAccess);
            if (derObj == null) {
                aia = null;
            } else {
                // Authority information access is a SEQUENCE of access descriptions. A mismatch is
                // reported as 850528.
                ASN1Sequence seq = (ASN1Sequence) derObj;
                aia = new AuthorityInformationAccessExt(seq);
                getExtensionCritical(aia);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850528", "解析机构信息访问控制扩展域对象失败",
                    e);
        }
        return aia;
    }

    /**
     * 解析扩展域数据
     *
     * @param oid 扩展域OID
     * @return 扩展域数据
     * @throws Exception
     */
    private DERObject getExtensionData(DERObjectIdentifier oid) throws Exception {
        // Combines the raw lookup with ASN.1 decoding. A null from the lookup passes straight
        // through as null.
        return ByteToDERObject(getExtensionByteData(oid));
    }

    /**
     * 字节数组转化为DERObj对象
     *
     * @param data 待转化数据
     * @return DERObj对象
     * @throws Exception
     */
    private DERObject ByteToDERObject(byte[] data) throws Exception {
        DERObject object = null;
        if (data == null) {
            object = null;
        } else {
            // Decodes only the first object in the extension value, and any trailing bytes are
            // ignored.
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ASN1InputStream derIns = new ASN1InputStream(bis);
            try {
                object = derIns.readObject();
            } catch (Exception ex) {
                // Decoding errors propagate unchanged, and each public getter wraps them in its
                // own PKIException code.
                throw ex;
            }
        }
        return object;
    }

    /**
     * 解析自定义扩展域数据
     *
     * @param oid 自定义扩展域OID
     * @return 自定义扩展域数据
     * @throws Exception
     */
    private DERObject getSelfDefExtensionData(DERObjectIdentifier oid, DERObjectType type)
            throws Exception {
        // The first byte of the extension value is its DER tag, and it decides the branch below.
        // An empty value makes data[0] throw, which getSelfDefExtension reports as 850526.
        byte[] data = getExtensionByteData(oid);
        DERObject object = null;
        if (data == null) {
            object = null;
        } else {
            // Recognised tags are 0x01 BOOLEAN, 0x02 INTEGER, 0x13 PrintableString, 0x16 IA5String
            // and 0x0c UTF8String. Each is decoded as a complete ASN.1 object, and the matching
            // type name is recorded.
            switch (data[0]) {
                case 0x01: {
                    type.SetType("Boolean");
                    object = ByteToDERObject(data);
                    break;
                }
                case 0x02: {
                    type.SetType("Integer");
                    object = ByteToDERObject(data);
                    break;
                }
                case 0x13: {
                    type.SetType("Printable String");
                    object = ByteToDERObject(data);
                    break;
                }
                case 0x16: {
                    type.SetType("IA5 String");
                    object = ByteToDERObject(data);
                    break;
                }
                case 0x0c: {
                    type.SetType("UTF-8 String");
                    object = ByteToDERObject(data);
                    break;
                }
                default: {
                    type.SetType("User Defined");
                    // Any other tag is not decoded. For example, with a SEQUENCE starting with
                    // 0x30, the whole value is wrapped in an octet string, including its tag and
                    // length bytes.
                    object = new DEROctetString(data);
                }
            }
        }
        return object;
    }

    /**
     * 获取扩展域数据字节数组
     *
     * @param oid 扩展域OID
     * @return 扩展域数据字节数组
     * @throws Exception
     */
    private byte[] getExtensionByteData(DERObjectIdentifier oid)
            throws Exception {
        byte[] bs =
                null;
        TBSCertificateStructure tbsCert = this.cert
                .getTBSCertificate();
        // The extensions are re-read from the TBS certificate on every lookup and stored in the
        // field that getExtensionCritical reads. The field always reflects the most recent lookup.
        this.extensions = tbsCert.getExtensions();
        if (this.extensions != null) {
            X509Extension extension =
                    this.extensions.getExtension(oid);
            if (extension != null) {
                // getOctets yields the contents of extnValue, that is, the DER encoding of the
                // extension's own value, which callers decode again.
                bs = extension.getValue().getOctets();
            }
        }
        return bs;
    }

    /**
     * 判断是否关键标识扩展
     *
     * @param extension 扩展域实例
     */
    private void getExtensionCritical(Extension extension) {
        // Rebuilds the OID from the extension object's string form to locate its entry.
        DERObjectIdentifier oid = new DERObjectIdentifier(extension.getOID());

        // Reads the extensions field left by the lookup that found this extension, rather than
        // reading the certificate again. Calling this before any lookup has set the field would
        // fail.
        X509Extension ext =
                this.extensions.getExtension(oid);
        // Only the critical flag is copied from the certificate's entry. Nothing else on the
        // extension object changes.
        extension.setCritical(ext.isCritical());
    }

    /**
     * 获取机构密钥标识（AuthorityKeyIdentifier）扩展域对象
     *
     * @return 机构密钥标识扩展域对象
     * @throws PKIException
     */
    public AuthorityKeyIdentifierExt getAuthorityKeyIdentifier()
            throws PKIException {
        AuthorityKeyIdentifierExt authorityKeyIdentifier = null;
        try {
            DERObject derObj =
                    getExtensionData(X509Extensions.AuthorityKeyIdentifier);
            if (derObj == null) {
                authorityKeyIdentifier = null;
            } else {
                // The authority key identifier must decode to a SEQUENCE. Other types fail the
                // cast and are reported as 850527.
                ASN1Sequence seq = (ASN1Sequence) derObj;
                authorityKeyIdentifier = new AuthorityKeyIdentifierExt(seq);
                getExtensionCritical(authorityKeyIdentifier);
            }
        } catch (Exception e) {
            throw new PKIException(
                    "850527",
                    "解析机构密钥标识符扩展域对象失败", e);
        }
        return authorityKeyIdentifier;
    }

    public static void main(String[] args) {
        try {
            // Demonstration run: initialise the crypto library, open a session, load two
            // certificates, and check the first one's signature with the second one's public key.
            JCrypto jcrypto = JCrypto.getInstance();
            jcrypto.initialize("JHARD_LIB", null);
            Session session = jcrypto.openSession("JHARD_LIB");

            InputStream is = new FileInputStream("c:/super.cer");
            X509Cert cert = new X509Cert(is);

            InputStream is2 = new FileInputStream("c:/33.cer");
            X509Cert ca = new X509Cert(is2);

            // The second certificate plays the issuer. verify uses its public key with the
            // algorithm named in the first certificate.
            boolean verify = cert.verify(ca.getPublicKey(), session);

            System.out.println(verify);
        } catch (Exception e) {
            // Any failure, including an unsupported algorithm, only prints a stack trace.
            e.printStackTrace();
        }
    }

}
