/*
 * Adds nothing to DERObjectIdentifier beyond a constructor that takes the identifier string.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERObjectIdentifier;

public class CertPolicyId extends DERObjectIdentifier {

    public CertPolicyId(String id) {
        super(id);
    }

}
