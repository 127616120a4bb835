package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * BouncyCastle's CMS enveloped-data generator taking this library's keys, certificates and
 * mechanisms. Encryption uses the JCA provider "BC"; the content-encryption IV is the
 * generator's own and travels in the algorithm parameters.
 */
public class CMSEnvelopedDataGenerator extends BaseCMSEnvelopedDataGenerator
{
    static final String PROVIDER = "BC";

    public CMSEnvelopedDataGenerator(Session session)
    {
        super();
    }

    public void addKeyTransRecipient(X509Cert cert) throws PKIException
    {
        addKeyTransRecipient(Parser.convertX509Cert(cert));
    }

    public void addKeyTransRecipient(JKey pubKey, byte[] subKeyId) throws PKIException
    {
        addKeyTransRecipient(Parser.convertPublicKey(pubKey), subKeyId);
    }

    public CMSEnvelopedData generate(CMSProcessable content, Mechanism mechanism)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, PKIException
    {
        return generate(content, encryptionOID(mechanism), PROVIDER);
    }

    /**
     * CMS content-encryption OID of a mechanism; the ECB modes take the OIW ones, as
     * PKCS7EnvelopedData does (EnvelopUtil makes the "BC" provider know them).
     */
    static String encryptionOID(Mechanism mechanism) throws PKIException
    {
        String type = mechanism.getMechanismType();
        if (type.equals("RC4")) {
            return PKCSObjectIdentifiers.rc4Encryption.getId();
        } else if (type.equals("DES/CBC/PKCS7Padding")) {
            return PKCSObjectIdentifiers.desCBCEncryption.getId();
        } else if (type.equals("DESede/CBC/PKCS7Padding")) {
            return DES_EDE3_CBC;
        } else if (type.equals("DES/ECB/PKCS7Padding")) {
            return PKCSObjectIdentifiers.desEncryption.getId();
        } else if (type.equals("DESede/ECB/PKCS7Padding")) {
            return PKCSObjectIdentifiers.des3Encryption.getId();
        }
        throw new PKIException("850916", "不支持的加密算法类型 " + type);
    }
}
