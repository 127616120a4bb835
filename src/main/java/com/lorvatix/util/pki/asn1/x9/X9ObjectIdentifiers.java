package com.lorvatix.util.pki.asn1.x9;

import com.lorvatix.util.pki.asn1.DERObjectIdentifier;

/**
 * BouncyCastle's X9 object identifiers (BaseX9ObjectIdentifiers) plus SM2 with SM3.
 */
public interface X9ObjectIdentifiers extends BaseX9ObjectIdentifiers
{
    static final DERObjectIdentifier sm3_with_SM2 = new DERObjectIdentifier("1.2.156.10197.1.501");
}
