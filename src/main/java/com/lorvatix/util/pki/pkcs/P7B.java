/*
 * Reads and writes PKCS#7 certs-only SignedData certificate chains and keeps no state between
 * calls. Parsing goes from a file name or stream to a byte array, then through optional Base64
 * decoding to a ContentInfo, and finally from its certificate set to an X509Cert array. Generation
 * wraps the certificates in a SignedData with no signers and no content. The result is emitted as
 * a ContentInfo, a DER file, DER bytes or Base64 bytes, and every output form is built on
 * generateP7b.
 */
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DEROutputStream;
import com.lorvatix.util.pki.asn1.DERSet;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import com.lorvatix.util.pki.asn1.pkcs.pkcs7.SignedData;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.bc.util.io.Streams;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * 功能描述：<br>
 * 对P7B数字证书链的封装
 * </p>
 */
public class P7B {

    /**
     * 从PKCS7对象中解析出证书链
     */
    public X509Cert[] parseP7b(ContentInfo contentInfo) throws PKIException {

        // Only the signedData content type carries a certificate set, so any other type is
        // rejected with its dotted identifier in the message.
        if (!contentInfo.getContentType().equals(PKCSObjectIdentifiers.signedData)) {
            throw new PKIException("850601", "解析P7B证书链结构失败 证书链类型不匹配 " + contentInfo.getContentType().getId());
        }

        SignedData signedData = SignedData.getInstance(contentInfo.getContent());

        ASN1Set certSet = signedData.getCertificates();

        Enumeration enumeration = certSet.getObjects();

        Vector v = new Vector();

        // Certificates are kept in enumeration order, so a set of three yields three X509Cert
        // objects in that same order. The chain is not ordered or validated.
        while (enumeration.hasMoreElements()) {
            X509CertificateStructure certStruc = X509CertificateStructure.getInstance(enumeration.nextElement());

            X509Cert cert = new X509Cert(certStruc);
            v.add(cert);
        }

        X509Cert[] certs = new X509Cert[v.size()];
        v.toArray(certs);
        return certs;
    }

    /**
     * <p>
     * 功能描述：<br>
     * 从文件中读取P7B(PKCS#7)证书链数据,并解析出其中的证书
     *
     * @param fileName 证书链文件路径 如果文件非法,或非P7B格式,则解析失败
     * @return 返回X509Cert的数组
     */
    public X509Cert[] parseP7b(String fileName) throws PKIException {
        byte[] data;
        try {
            // Reads the file into memory and then follows the byte path, where format detection
            // happens.
            FileInputStream fin = new FileInputStream(fileName);
            data = new byte[fin.available()];
            fin.read(data);
            fin.close();
        } catch (Exception e) {
            throw new PKIException("850601", "解析P7B证书链结构失败", e);
        }

        return parseP7b(data);
    }

    /**
     * <p>
     * 功能描述：<br>
     * 从输入流中读取P7B(PKCS#7)证书链数据,并解析出其中的证书
     *
     * @param ins 证书链数据输入流,读取后由本方法关闭
     * @return 返回X509Cert的数组
     */
    public X509Cert[] parseP7b(InputStream ins) throws PKIException {
        try {
            // The stream is closed after reading. A PKIException raised by parseP7b(byte[]) is
            // caught here and wrapped again under the same code 850601.
            byte[] content = Streams.readAll(ins);
            ins.close();
            return parseP7b(content);
        } catch (Exception ex) {
            throw new PKIException("850601", "解析P7B证书链结构失败", ex);
        }
    }

    /**
     * <p>
     * 功能描述：<br>
     * 解析P7B编码(DER或Base64)中的证书链
     *
     * @param data 证书的P7B编码
     * @return 返回X509Cert的数组
     */
    public X509Cert[] parseP7b(byte[] data) throws PKIException {
        // Base64 input is decoded first so that the tag check below sees binary data, while DER
        // input passes through unchanged.
        boolean isB64 = Parser.isBase64Encode(data);
        if (isB64) {
            data = Base64.decode(Parser.convertBase64(data));
        }
        // 0x30 is the ASN.1 SEQUENCE tag that an encoded ContentInfo begins with, so any other
        // first byte is rejected before parsing.
        if (data[0] != 0x30) {
            throw new PKIException("850601", "解析P7B证书链结构失败", new Exception("The P7B certification chain content error."));
        }

        try {
            // A top-level object that is not a sequence fails this cast and is reported as the
            // same parse error.
            ASN1Sequence sequence = (ASN1Sequence) Parser.writeBytes2DERObj(data);
            ContentInfo contentInfo = ContentInfo.getInstance(sequence);

            return parseP7b(contentInfo);
        } catch (Exception ex) {
            throw new PKIException("850601", "解析P7B证书链结构失败", ex);
        }
    }

    /**
     * <p>
     * 功能描述：<br>
     * 产生PKCS#7证书链
     *
     * @param certs 待产生PKCS#7证书链的证书列表
     * @return ContentInfo 返回产生的证书链结构
     */
    public ContentInfo generateP7b(X509Cert[] certs) {
        // Each certificate adds its ASN.1 structure in array order, and an empty array produces an
        // empty certificate set.
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; i < certs.length; i++) {
            X509CertificateStructure certStruc = certs[i].getCertStructure();
            v.add(certStruc);
        }

        DERSet certSet = new DERSet(v);

        // The empty digest algorithm and signer info sets, together with inner content of type
        // data that holds nothing, make this a chain container with no signature.
        DERSet algs = new DERSet();

        DERSet signerInfos = new DERSet();

        ContentInfo ci = new ContentInfo(PKCSObjectIdentifiers.data, null);

        // Uses version 1 and passes null for the CRL field, so no revocation lists are included.
        SignedData signedData = new SignedData(new DERInteger(1), algs, ci, certSet, null, signerInfos);

        return new ContentInfo(PKCSObjectIdentifiers.signedData, signedData);
    }

    /**
     * <p>
     * 功能描述：<br>
     * 产生PKCS#7证书链,并输出到P7B文件
     *
     * @param certs    待产生PKCS#7证书链的证书列表
     * @param fileName 将要输出的P7文件路径
     */
    public void generateP7bFile(X509Cert[] certs, String fileName) throws PKIException {
        ContentInfo contentInfo = generateP7b(certs);

        try {
            // Writes the ContentInfo to the file in DER form, and any I/O failure becomes error
            // 850600.
            FileOutputStream fos = new FileOutputStream(fileName);
            DEROutputStream dos = new DEROutputStream(fos);
            dos.writeObject(contentInfo.getDERObject());
            dos.close();
            fos.close();
        } catch (Exception ex) {
            throw new PKIException("850600", "产生P7B证书链结构失败", ex);
        }
    }

    /**
     * <p>
     * 功能描述：<br>
     * 产生PKCS#7证书链,并输出DER编码值
     *
     * @param certs  待产生PKCS#7证书链的证书列表
     * @return 返回PKCS#7证书链输出的字节流，该字节流数据符合DER编码标准
     */
    public byte[] generateP7bData_DER(X509Cert[] certs) throws PKIException {
        ContentInfo contentInfo = generateP7b(certs);
        return Parser.writeDERObj2Bytes(contentInfo.getDERObject());
    }

    /**
     * <p>
     * 功能描述：<br>
     * 产生PKCS#7证书链,并输出Base64编码的DER字节流数据
     *
     * @param certs 待产生PKCS#7证书链的证书列表
     * @return 将PKCS#7证书链输出的字节流进行BASE64编码，并将编码后的数据返回
     */
    public byte[] generateP7bData_B64(X509Cert[] certs) throws PKIException {
        byte[] data = generateP7bData_DER(certs);
        // Returns the Base64 text of the DER bytes, which parseP7b(byte[]) decodes when
        // Parser.isBase64Encode recognizes it.
        return Base64.encode(data);
    }

}
