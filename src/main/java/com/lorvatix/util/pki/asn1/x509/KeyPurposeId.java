package com.lorvatix.util.pki.asn1.x509;

/**
 * BouncyCastle's KeyPurposeId (BaseKeyPurposeId) plus Microsoft's encrypting file system purpose.
 */
public class KeyPurposeId extends BaseKeyPurposeId
{
    public static final KeyPurposeId id_kp_encryptedFileSystem = new KeyPurposeId("1.3.6.1.4.1.311.10.3.4");

    private KeyPurposeId(String id)
    {
        super(id);
    }
}
