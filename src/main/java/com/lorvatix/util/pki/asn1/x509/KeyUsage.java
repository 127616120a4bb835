package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERBitString;

/**
 * BouncyCastle's KeyUsage (BaseKeyUsage) with the bits read back as flags.
 */
public class KeyUsage extends BaseKeyUsage
{
    public KeyUsage(int usage)
    {
        super(usage);
    }

    public KeyUsage(DERBitString usage)
    {
        super(usage);
    }

    /**
     * @return the nine flags digitalSignature(0) .. decipherOnly(8), in the bit order of RFC 5280
     */
    public boolean[] getKeyUsage()
    {
        byte[] bytes = getBytes();
        boolean[] usage = new boolean[9];
        for (int i = 0; i < usage.length && i / 8 < bytes.length; i++) {
            usage[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
        }
        return usage;
    }
}
