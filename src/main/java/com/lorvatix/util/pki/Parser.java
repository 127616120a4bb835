/*
 * Static helpers with no state beyond the provider name. DER bytes are read and written through
 * the library's ASN.1 streams, and the named provider rebuilds keys and certificates as JCE
 * objects. A failed conversion is rethrown as a PKIException with a code of its own, so callers
 * can tell which step failed. key2SPKI and SPKI2Key are inverses, because a public JKey holds the
 * whole SubjectPublicKeyInfo encoding.
 */
package com.lorvatix.util.pki;

import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROutputStream;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x509.SubjectPublicKeyInfo;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 编码与密钥转换工具：DER对象与字节数组、Base64数据、JKey与JCE密钥、证书之间的转换。
 * 公钥以X.509 SubjectPublicKeyInfo编码、私钥以PKCS#8编码存于JKey中。
 */
public class Parser
{
    /**
     * The Bouncy Castle provider name. Every JCE lookup here asks for it, so it has to be
     * registered; otherwise the lookup fails and is wrapped like any other failure.
     */
    private static final String PROVIDER = "BC";

    public static byte[] writeDERObj2Bytes(DEREncodable obj) throws PKIException
    {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            new DEROutputStream(bOut).writeObject(obj);
            return bOut.toByteArray();
        } catch (Exception ex) {
            throw new PKIException(PKIException.DEROBJ_BYTES, PKIException.DEROBJ_BYTES_DES, ex);
        }
    }

    public static DERObject writeBytes2DERObj(byte[] data) throws PKIException
    {
        try {
            return new ASN1InputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception ex) {
            throw new PKIException(PKIException.BYTES_DEROBJ, PKIException.BYTES_DEROBJ_DES, ex);
        }
    }

    public static ASN1Sequence oct2Seq(ASN1OctetString oct) throws PKIException
    {
        try {
            // Octets that hold any object other than a SEQUENCE fail the cast and come back as
            // OCTECT_DER_ERR.
            return (ASN1Sequence) writeBytes2DERObj(oct.getOctets());
        } catch (Exception ex) {
            throw new PKIException(PKIException.OCTECT_DER_ERR, PKIException.OCTECT_DER_ERR_DES, ex);
        }
    }

    /**
     * @return true when the data is non-empty Base64 text, line breaks and blanks allowed
     */
    public static boolean isBase64Encode(byte[] data)
    {
        if (data == null || data.length == 0) {
            return false;
        }
        // Only the character set is checked, not length or padding: QUJD followed by a line break
        // passes, and so does Q=Q, while QU-JD fails.
        for (int i = 0; i < data.length; i++) {
            if (!isBase64Char(data[i]) && data[i] != '\r' && data[i] != '\n'
                    && data[i] != ' ' && data[i] != '\t') {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the Base64 characters of the data, without line breaks or blanks
     */
    public static byte[] convertBase64(byte[] data)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            // Every byte outside the Base64 set is dropped, not only blanks, so QU-JD becomes
            // QUJD; null data throws NullPointerException.
            if (isBase64Char(data[i])) {
                bOut.write(data[i]);
            }
        }
        return bOut.toByteArray();
    }

    private static boolean isBase64Char(byte b)
    {
        return (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                || b == '+' || b == '/' || b == '=';
    }

    public static boolean isEqualArray(byte[] a, byte[] b)
    {
        // Two null arrays count as equal; null and an empty array do not.
        return Arrays.equals(a, b);
    }

    /**
     * 按JKey类型转换为JCE密钥：公钥、私钥、PBE口令密钥，其余作为对称密钥。
     */
    public static Key convertKey(JKey key) throws PKIException
    {
        String type = key.getKeyType();
        // The suffix checks run first, so a type ending in _Public or _Private is taken as an
        // asymmetric key whatever its prefix.
        if (type.endsWith("_Public")) {
            return convertPublicKey(key);
        } else if (type.endsWith("_Private")) {
            return convertPrivateKey(key);
        } else if (type.toUpperCase().startsWith("PBE")) {
            try {
                // The key bytes are the password, read as characters in the platform's default
                // charset; the type doubles as the factory's algorithm name.
                PBEKeySpec spec = new PBEKeySpec(new String(key.getKey()).toCharArray());
                return SecretKeyFactory.getInstance(type, PROVIDER).generateSecret(spec);
            } catch (Exception ex) {
                throw new PKIException(PKIException.COV_KEY, PKIException.COV_KEY_DES, ex);
            }
        }
        // Any other type becomes a raw secret key whose algorithm name is the type itself.
        return convertSecretKey(key);
    }

    public static SecretKey convertSecretKey(JKey key) throws PKIException
    {
        try {
            // SecretKeySpec rejects a null or empty key with IllegalArgumentException, which ends
            // here as COV_SYM_KEY.
            return new SecretKeySpec(key.getKey(), key.getKeyType());
        } catch (Exception ex) {
            throw new PKIException(PKIException.COV_SYM_KEY, PKIException.COV_SYM_KEY_DES, ex);
        }
    }

    public static PrivateKey convertPrivateKey(JKey key) throws PKIException
    {
        try {
            return KeyFactory.getInstance(keyAlgorithm(key), PROVIDER)
                    .generatePrivate(new PKCS8EncodedKeySpec(key.getKey()));
        } catch (Exception ex) {
            throw new PKIException(PKIException.COV_PRV_KEY, PKIException.COV_PRV_KEY_DES, ex);
        }
    }

    public static PublicKey convertPublicKey(JKey key) throws PKIException
    {
        try {
            return KeyFactory.getInstance(keyAlgorithm(key), PROVIDER)
                    .generatePublic(new X509EncodedKeySpec(key.getKey()));
        } catch (Exception ex) {
            throw new PKIException(PKIException.COV_PUB_KEY, PKIException.COV_PUB_KEY_DES, ex);
        }
    }

    private static String keyAlgorithm(JKey key)
    {
        String type = key.getKeyType();
        // Any type not starting with RSA or DSA is taken as EC; for example, ECDES_Public gives
        // EC.
        return type.startsWith("RSA") ? "RSA" : type.startsWith("DSA") ? "DSA" : "EC";
    }

    public static X509Certificate convertX509Cert(X509Cert cert) throws PKIException
    {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", PROVIDER);
            // The certificate is encoded and parsed again, so the JCE object is a separate object
            // from the X509Cert.
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        } catch (Exception ex) {
            throw new PKIException(PKIException.COV_CERT_ERR, PKIException.COV_CERT_ERR_DES, ex);
        }
    }

    public static SubjectPublicKeyInfo key2SPKI(JKey pubKey) throws PKIException
    {
        try {
            // The key bytes must be a full SubjectPublicKeyInfo encoding, as SPKI2Key produces.
            return new SubjectPublicKeyInfo((ASN1Sequence) writeBytes2DERObj(pubKey.getKey()));
        } catch (Exception ex) {
            throw new PKIException(PKIException.KEY_SPKI, PKIException.KEY_SPKI_DES, ex);
        }
    }

    /**
     * 公钥类型取自算法标识：RSA_Public、DSA_Public或ECDES_Public。
     */
    public static JKey SPKI2Key(SubjectPublicKeyInfo spki) throws PKIException
    {
        DERObjectIdentifier oid = spki.getAlgorithmId().getObjectId();
        String type;
        if (oid.equals(PKCSObjectIdentifiers.rsaEncryption)) {
            type = JKey.RSA_PUB_KEY;
        } else if (oid.equals(X9ObjectIdentifiers.id_dsa)) {
            type = JKey.DSA_PUB_KEY;
        } else if (oid.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
            type = JKey.EC_PUB_KEY;
        } else {
            // The dotted OID is added to the message so that the unsupported algorithm can be
            // named.
            throw new PKIException(PKIException.SPKI_KEY, PKIException.SPKI_KEY_DES + " " + oid.getId());
        }
        // The stored bytes are the whole SubjectPublicKeyInfo, not just the key, which is the form
        // convertPublicKey's X509EncodedKeySpec takes.
        return new JKey(type, writeDERObj2Bytes(spki));
    }
}
