/*
 * Wraps a parsed X.509 certificate revocation list and answers queries about it. Each constructor
 * leaves the same two fields set: the CertificateList and the revoked entries taken from its TBS
 * part. Every isRevoke overload scans those entries linearly by serial number. The header
 * accessors read straight from the CertificateList. verify maps the signature algorithm OID to a
 * Mechanism name, re-encodes the TBS part to DER and hands both, with the stored signature bits,
 * to the given Session.
 */
package com.lorvatix.util.pki.crl;

import com.lorvatix.util.pki.PKIConstant;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.CertificateList;
import com.lorvatix.util.pki.asn1.x509.TBSCertList;
import com.lorvatix.util.pki.asn1.x509.Time;
import com.lorvatix.util.pki.asn1.x509.X509Extension;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.extension.AuthorityKeyIdentifierExt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

public class X509CRL {
    private CertificateList certList = null;
    /**
     * Revoked entries cached at construction and may be null; the isRevoke overloads treat null as
     * an empty list and return false.
     */
    private TBSCertList.CRLEntry[] crlEntries = null;

    /**
     * 初始化CRL,用来对已有的CRL进行操作
     *
     * @param certList CertificateList
     */
    public X509CRL(CertificateList certList) {
        this.certList = certList;
        // Takes the entries from the given list's TBS part, so a null certList fails here with a
        // NullPointerException.
        this.crlEntries = certList.getTBSCertList().getRevokedCertificates();
    }


    /**
     * 初始化CRL,用来对已有的CRL进行操作
     *
     * @param is InputStream
     */
    public X509CRL(InputStream is) throws PKIException {
        try {
            ASN1InputStream dis = new ASN1InputStream(is);
            // Reads only the first ASN.1 object from the stream and casts it to a sequence; any
            // other object type raises ClassCastException, which is wrapped below as PKIException
            // 850416.
            ASN1Sequence seq = (ASN1Sequence) dis.readObject();
            this.certList = new CertificateList(seq);
            this.crlEntries = certList.getTBSCertList().getRevokedCertificates();
            // Closes the caller's stream once parsing has succeeded.
            is.close();
        } catch (Exception ex) {
            throw new PKIException("850416", "解析CRL时初始化CRL失败", ex);
        } catch (Throwable e) {
            throw new PKIException("850416", "解析CRL时初始化CRL失败");
        }
    }


    /**
     * 初始化CRL,用来对已有的CRL进行操作
     *
     * @param derCRL byte[]
     */
    public X509CRL(byte[] derCRL) throws PKIException {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(derCRL);
            ASN1InputStream dis = new ASN1InputStream(bis);
            // Same single-object parse as the stream constructor: only the first ASN.1 object in
            // the array is read.
            ASN1Sequence seq = (ASN1Sequence) dis.readObject();

            this.certList = new CertificateList(seq);
            this.crlEntries = certList.getTBSCertList().getRevokedCertificates();
        } catch (Exception ex) {
            throw new PKIException("850416", "解析CRL时初始化CRL失败", ex);
        } catch (Throwable e) {
            throw new PKIException("850416", "解析CRL时初始化CRL失败");
        }
    }


    /**
     * 获得CRL的CertificateList
     *
     * @return CertificateList
     */
    public CertificateList getCertificateList() {
        return this.certList;
    }


    /**
     * 获得CRL编码
     *
     * @return byte[]
     * @throws PKIException PKIException
     */
    public byte[] getEncoded() throws PKIException {
        try {
            // Builds the bytes by DER-encoding the held CertificateList, because the class keeps
            // no copy of the input bytes.
            return Parser.writeDERObj2Bytes(this.certList);
        } catch (Exception ex) {
            throw new PKIException("850417", "获得CRL编码失败", ex);
        }
    }


    /**
     * 获得CRL版本
     *
     * @return int
     */
    public int getVersion() {
        return certList.getVersion();
    }


    /**
     * 获得CRL颁发者名称
     *
     * @return String
     */
    public String getIssuer() {
        X509Name x509Issuer = certList.getIssuer();
        return x509Issuer.toString();
    }


    /**
     * 获得CRL签名算法
     *
     * @return String
     */
    public String getSignatureAlgName() {
        AlgorithmIdentifier algID = certList.getSignatureAlgorithm();
        DERObjectIdentifier oid = algID.getObjectId();

        // When the signature OID has no entry in oid2SigAlgName, falls back to the dotted OID
        // text, so callers get either a mapped name or the numeric OID.
        boolean isContain = PKIConstant.oid2SigAlgName.containsKey(oid);
        if (!isContain) {
            return getSignatureAlgOID();
        } else {
            return (String) PKIConstant.oid2SigAlgName.get(oid);
        }
    }


    /**
     * 获得CRL签名算法OID
     *
     * @return String
     */
    public String getSignatureAlgOID() {
        AlgorithmIdentifier algID = certList.getSignatureAlgorithm();
        DERObjectIdentifier oid = algID.getObjectId();

        return oid.getId();
    }


    /**
     * 获得CRL本次更新时间
     *
     * @return Date
     */
    public Date getThisUpdate() {
        Time thisUpdate = certList.getThisUpdate();
        return thisUpdate.getDate();
    }


    /**
     * 获得CRL下次更新时间,如果证书里面没有指定下次更新时间,就返回null,需要判断非空
     *
     * @return Date
     */
    public Date getNextUpdate() {
        Time nextUpdate = certList.getNextUpdate();
        return nextUpdate == null ? null : nextUpdate.getDate();
    }


    /**
     * 获得签名值
     *
     * @return byte[]
     */
    public byte[] getSignature() {
        DERBitString derBit = certList.getSignature();
        return derBit.getBytes();
    }


    /**
     * 获得TBS CRL
     *
     * @return TBS CRL byte数组
     */
    public byte[] getTBSCertList() throws PKIException {
        try {
            // verify passes this DER re-encoding of the TBS part as the signed data.
            return Parser.writeDERObj2Bytes(certList.getTBSCertList().getDERObject());
        } catch (Exception e) {
            throw new PKIException("850415", "TBS CRL转byte[]数组失败", e);
        }
    }


    /**
     * 获取AuthorityKeyIdentifierExt扩展域
     *
     * @return AuthorityKeyIdentifierExt
     * @throws PKIException PKIException
     */
    public AuthorityKeyIdentifierExt getAuthorityKeyIdentifierExt() throws PKIException {
        try {
            TBSCertList tbsCertList = this.certList.getTBSCertList();
            // A missing AuthorityKeyIdentifier inside an existing extensions block returns null
            // below; if getExtensions yields null, the resulting exception is wrapped as
            // PKIException 850417.
            X509Extension extension = tbsCertList.getExtensions().getExtension(X509Extensions.AuthorityKeyIdentifier);

            if (extension == null) {
                return null;
            } else {
                // The extension value is an OCTET STRING that holds the DER of the extension body,
                // so its octets are parsed again as a sequence.
                byte[] data = extension.getValue().getOctets();
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ASN1InputStream derIns = new ASN1InputStream(bis);
                DERObject derObj = derIns.readObject();
                return new AuthorityKeyIdentifierExt((ASN1Sequence) derObj);
            }
        } catch (Exception e) {
            throw new PKIException("850417", "获得CRL编码失败", e);
        }
    }


    /**
     * 判证书是否被CRL吊销
     *
     * @param certSerialNumber String
     * @return boolean
     */
    public boolean isRevoke(String certSerialNumber) {
        if (crlEntries != null) {
            // Parses the argument as hexadecimal, so "1A" becomes 26 and matches an entry whose
            // serial is 26. Leading zeros make no difference, and a non-hex string throws
            // NumberFormatException.
            BigInteger bigIntSN = new BigInteger(certSerialNumber, 16);
            // Linear scan that returns true at the first entry with an equal serial value.
            for (int i = 0; i < crlEntries.length; i++) {
                BigInteger tmpSN = crlEntries[i].getUserCertificate().getValue();
                if (bigIntSN.equals(tmpSN)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判证书是否被CRL吊销
     *
     * @param certSerialNumber BigInteger
     * @return boolean
     */
    public boolean isRevoke(BigInteger certSerialNumber) {
        if (crlEntries != null) {
            for (int i = 0; i < crlEntries.length; i++) {
                BigInteger tmpSN = crlEntries[i].getUserCertificate().getValue();
                // Each serial is compared by value, so a null argument throws NullPointerException
                // once the list has at least one entry.
                if (certSerialNumber.equals(tmpSN)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判证书是否被CRL吊销
     *
     * @param cert X509Cert
     * @return boolean true:吊销,false:没吊销
     */
    public boolean isRevoke(X509Cert cert) {
        if (crlEntries != null) {
            // Uses the certificate's serial number and compares it by value with each entry's
            // userCertificate, as the other overloads do.
            BigInteger sn = cert.getSerialNumber();
            for (int i = 0; i < crlEntries.length; i++) {
                BigInteger tmpSN = crlEntries[i].getUserCertificate().getValue();
                if (sn.equals(tmpSN)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 验证CRL签名
     *
     * @param pubKey 签名者公钥
     * @throws PKIException PKIException
     * @return boolean true:验证成功 false:验证失败
     */
    public boolean verify(JKey pubKey,Session session) throws PKIException {
        // Accepts only the eight OIDs listed below. Each maps to the same Mechanism name that the
        // generator's setSignatureAlg uses for that algorithm, and any other OID throws 850400
        // before any data is encoded.
        DERObjectIdentifier oid = certList.getSignatureAlgorithm().getObjectId();
        Mechanism mechanism;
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
        } else if(oid.equals(X9ObjectIdentifiers.sm3_with_SM2)) {
            mechanism = new Mechanism("SCHwithECDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithDSA)) {
            mechanism = new Mechanism("SHA1withDSA");
        } else {
            throw new PKIException("850400", "不支持的签名算法:" + oid.getId());
        }

        // A TBS encoding failure arrives here as PKIException 850415 from getTBSCertList, outside
        // the try block below.
        byte[] tbsData = this.getTBSCertList();
        try {
            // Returns the Session's verdict as given; only exceptions thrown by verifySign are
            // wrapped, as code 06.
            return session.verifySign(mechanism, pubKey, tbsData, getSignature());
        } catch (Exception ex) {
            throw new PKIException("06", "验证签名操作失败", ex);
        }
    }

}
