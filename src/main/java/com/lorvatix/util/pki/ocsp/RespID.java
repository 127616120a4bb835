package com.lorvatix.util.pki.ocsp;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1OutputStream;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.ocsp.ResponderID;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.cipher.JKey;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * Holds an OCSP responder identifier built either from a distinguished name or from a SHA-1 hash
 * of the responder's public key. The two getters show which form is held by returning null for the
 * other form. Equality and hashing delegate to the wrapped ResponderID, so two RespIDs of the same
 * form and value compare equal.
 */
public class RespID {
    ResponderID id;

    public RespID(ResponderID id) {
        this.id = id;
    }

    /**
     * <p>
     * 功能描述：<br>
     * 由响应者名字构造一个RespID
     * </p>
     */
    public RespID(String respName) {
        id = new ResponderID(new X509Name(respName));
    }

    /**
     * <p>
     * 功能描述：<br>
     * 由响应者公钥的SHA1 Hash值构造一个RespID
     * </p>
     */
    public RespID(JKey pubKey) throws PKIException {
        try {
            // Only the key object from the subject public key info is encoded and hashed, not the
            // whole structure with its algorithm identifier. The resulting 20-byte SHA-1 digest
            // becomes the by-key form.
            SubjectPublicKeyInfo info = Parser.key2SPKI(pubKey);

            MessageDigest digest = MessageDigest.getInstance("SHA1");

            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            ASN1OutputStream aOut = new ASN1OutputStream(bOut);

            aOut.writeObject(info.getPublicKey());

            digest.update(bOut.toByteArray());

            ASN1OctetString keyHash = new DEROctetString(digest.digest());
            id = new ResponderID(keyHash);
        } catch (Exception e) {
            // Any failure, including a key conversion error or an unavailable digest, becomes
            // error 850811.
            throw new PKIException("850811", "构造状态查询响应中的响应者ID失败", e);
        }
    }

    /**
     * 获得响应者标识的名字
     */
    public String getIDByName() {
        // Returns the name only when the ResponderID reports its ID as a String, so a by-key ID
        // yields null.
        Object idByName = id.getID();

        if (idByName instanceof String) {
            idByName = (String) idByName;
        } else {
            idByName = null;
        }

        return (String) idByName;
    }

    /**
     * 获得响应者标识的Hash值
     */
    public byte[] getIDByKey() {
        // Works like getIDByName: a byte array means the by-key form, and anything else yields
        // null.
        Object idByKey = id.getID();

        return (byte[]) ((idByKey instanceof byte[]) ? idByKey : null);
    }

    /**
     * 作为ASN1对象返回 ResponderID
     */
    public ResponderID toASN1Object() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (!(o instanceof RespID)) {
            equal = false;
        } else {
            RespID obj = (RespID) o;
            equal = id.equals(obj.id);
        }
        return  equal;
}

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
