/*
 * Wraps a decoded OCSP response structure. The byte-array and stream constructors both pass an
 * ASN1InputStream to the private constructor, which reads one ASN.1 object and converts it.
 * getStatus reads the top-level response status, getResponseObject unpacks the embedded response
 * bytes by their type identifier, and getEncoded serializes the held structure again.
 */
package com.lorvatix.util.pki.ocsp;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1OutputStream;
import com.lorvatix.util.pki.asn1.ocsp.BasicOCSPResponse;
import com.lorvatix.util.pki.asn1.ocsp.OCSPObjectIdentifiers;
import com.lorvatix.util.pki.asn1.ocsp.OCSPResponse;
import com.lorvatix.util.pki.asn1.ocsp.ResponseBytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 功能描述：<br>
 * 对证书状态查询响应(OCSP Response)的封装<br>
 * </p>
 */
public class OCSPResp {
    private OCSPResponse resp;

    public OCSPResp(OCSPResponse resp) {
        this.resp = resp;
    }

    /**
     * <p>
     * 功能描述：<br>
     * 从编码数据构造证书状态查询响应
     * </p>
     */
    public OCSPResp(byte[] resp) throws PKIException {
        this(new ASN1InputStream(resp));
    }

    public OCSPResp(InputStream in) throws PKIException {
        this(new ASN1InputStream(in));
    }

    /**
     * IllegalArgumentException, IOException and ClassCastException all map to the same error code
     * 850819, so callers cannot tell a read failure from a structure mismatch.
     */
    private OCSPResp(ASN1InputStream aIn) throws PKIException {
        try {
            this.resp = OCSPResponse.getInstance(aIn.readObject());
        } catch (IllegalArgumentException e) {
            throw new PKIException("850819", "构造OCSP Resp失败", e);
        } catch (IOException e) {
            throw new PKIException("850819", "构造OCSP Resp失败", e);
        } catch (ClassCastException e) {
            throw new PKIException("850819", "构造OCSP Resp失败", e);
        }
    }

    /**
     * <p>
     * 功能描述：<br>
     * 获得代表OCSP响应状态具体内容的整数值
     *
     * </p>
     *
     * @return int 返回OCSP响应状态
     */
    public int getStatus() {
        return resp.getResponseStatus().getValue().intValue();
    }

    /**
     * <p>
     * 功能描述：<br>
     * 获得一个可表示 OCSPResponse内容的对象<br>
     * 基本响应类型时返回 {@link BasicOCSPResp},其他类型返回原始响应数据,无响应内容时返回null,
     * 调用者需用instanceof判断返回对象的类型
     * </p>
     *
     * @return Object 返回 {@link BasicOCSPResp}、原始响应数据或null
     */
    public Object getResponseObject() throws PKIException {
        // Response bytes are optional in an OCSP response, so their absence yields null rather
        // than an error.
        ResponseBytes rb = resp.getResponseBytes();

        if (rb == null) {
            return null;
        } else if (rb.getResponseType().equals(
                OCSPObjectIdentifiers.id_pkix_ocsp_basic)) {
            // Only the basic OCSP type is decoded. Its octet string holds a nested encoding that
            // is parsed a second time into a BasicOCSPResponse, and any failure in that parse
            // becomes error 850814.
            try {
                ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(rb
                        .getResponse().getOctets()));

                return new BasicOCSPResp(BasicOCSPResponse.getInstance(aIn
                        .readObject()));
            } catch (Exception e) {
                throw new PKIException("850814", "从证书状态查询响应中,获得基本响应失败", e);
            }
        } else {
            // Any other type identifier returns the raw octet string object without decoding it.
            return rb.getResponse();
        }
    }

    /**
     * <p>
     * 功能描述：<br>
     * 获得OCSPResponse的编码
     * </p>
     *
     * @return byte[] 返回编码后的数据
     */
    public byte[] getEncoded() throws PKIException {
        // Encodes into an in-memory buffer, and any write failure becomes error 850813.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ASN1OutputStream aOut = new ASN1OutputStream(bOut);

        try {
            aOut.writeObject(this.resp);
        } catch (Exception ex) {
            throw new PKIException("850813", "获得OCSP响应的编码失败", ex);
        }

        return bOut.toByteArray();
    }

}
