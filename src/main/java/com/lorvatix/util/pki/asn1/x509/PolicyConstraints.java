/*
 * Encodes the two optional skip-certificate counts of a policy constraints extension as a sequence
 * of implicitly tagged integers. It only builds the value and offers no decoding.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERTaggedObject;

/**
 * PolicyConstraints ::= SEQUENCE {
 *     requireExplicitPolicy [0] IMPLICIT SkipCerts OPTIONAL,
 *     inhibitPolicyMapping  [1] IMPLICIT SkipCerts OPTIONAL }
 * A null value is left out.
 */
public class PolicyConstraints extends ASN1Encodable {
    private DERInteger requireExplicitPolicy;
    private DERInteger inhibitPolicyMapping;

    public PolicyConstraints(DERInteger requireExplicitPolicy, DERInteger inhibitPolicyMapping) {
        this.requireExplicitPolicy = requireExplicitPolicy;
        this.inhibitPolicyMapping = inhibitPolicyMapping;
    }

    /**
     * With both counts null, the result is an empty sequence.
     */
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (requireExplicitPolicy != null) {
            // Implicit tagging, as the syntax requires, so [0] replaces the INTEGER tag rather
            // than wrapping it.
            v.add(new DERTaggedObject(false, 0, requireExplicitPolicy));
        }
        if (inhibitPolicyMapping != null) {
            v.add(new DERTaggedObject(false, 1, inhibitPolicyMapping));
        }
        return new DERSequence(v);
    }
}
