/*
 * Adapts the streaming enveloped-data generator to this library's types. Recipients are converted
 * through Parser into JCA keys and certificates, and open turns a Mechanism into a
 * content-encryption OID before the base class starts writing.
 */
package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * BouncyCastle's streaming CMS enveloped-data generator taking this library's keys,
 * certificates and mechanisms, as CMSEnvelopedDataGenerator does.
 */
public class CMSEnvelopedDataStreamGenerator extends BaseCMSEnvelopedDataStreamGenerator
{
    public CMSEnvelopedDataStreamGenerator(Session session)
    {
        super();
    }

    public void addKeyTransRecipient(X509Cert cert) throws PKIException
    {
        // Parser converts the library certificate into the form the base class accepts.
        addKeyTransRecipient(Parser.convertX509Cert(cert));
    }

    public void addKeyTransRecipient(JKey pubKey, byte[] subKeyId) throws PKIException
    {
        addKeyTransRecipient(Parser.convertPublicKey(pubKey), subKeyId);
    }

    public OutputStream open(OutputStream out, Mechanism mechanism)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, IOException, PKIException
    {
        // encryptionOID throws PKIException for any mechanism other than RC4 and the DES or DESede
        // CBC and ECB modes with PKCS7Padding, so an unsupported mechanism fails before the stream
        // opens.
        return open(out, CMSEnvelopedDataGenerator.encryptionOID(mechanism), CMSEnvelopedDataGenerator.PROVIDER);
    }
}
