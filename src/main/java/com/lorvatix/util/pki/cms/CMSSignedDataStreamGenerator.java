/*
 * Adapts the streaming signed-data generator to this library's keys and certificates. Each
 * addSigner converts the private key and certificate through Parser and passes them on with the
 * provider name "BC".
 */
package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Session;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * BouncyCastle's streaming CMS signed-data generator taking this library's keys and
 * certificates. Signing uses the JCA provider "BC".
 */
public class CMSSignedDataStreamGenerator extends BaseCMSSignedDataStreamGenerator
{
    /**
     * Every signer added here is bound to this JCA provider name.
     */
    private static final String PROVIDER = "BC";

    public CMSSignedDataStreamGenerator(Session session)
    {
        super();
    }

    public void addSigner(JKey prvKey, X509Cert cert, String digestOID)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, PKIException
    {
        // The digest algorithm is given as an OID string and is passed through unchanged.
        addSigner(Parser.convertPrivateKey(prvKey), Parser.convertX509Cert(cert), digestOID, PROVIDER);
    }

    public void addSigner(JKey prvKey, X509Cert cert, String digestOID,
            CMSAttributeTableGenerator signedAttrGenerator, CMSAttributeTableGenerator unsignedAttrGenerator)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, PKIException
    {
        // The two attribute table generators go to the base class as they are: the first for
        // signed attributes, the second for unsigned ones.
        addSigner(Parser.convertPrivateKey(prvKey), Parser.convertX509Cert(cert), digestOID,
                signedAttrGenerator, unsignedAttrGenerator, PROVIDER);
    }
}
