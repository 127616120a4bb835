/*
 * Models PKCS#7 SignedData. The sequence constructor reads three fixed elements and then sorts the
 * rest by tag, and the setters let a caller replace the digest, certificate, CRL and signer sets.
 * toASN1Object writes whatever the fields hold at that moment and leaves out null certificate and
 * CRL sets.
 */
package com.lorvatix.util.pki.asn1.pkcs.pkcs7;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERTaggedObject;

/**
 * PKCS#7 SignedData ::= SEQUENCE { version, digestAlgorithms SET, contentInfo,
 *     certificates [0] IMPLICIT SET OPTIONAL, crls [1] IMPLICIT SET OPTIONAL, signerInfos SET }
 * The sets can be replaced, as a co-signature adds a signer, its certificates and its digest.
 */
public class SignedData extends ASN1Encodable {
    /**
     * No getter reads it; it is kept for re-encoding.
     */
    private DERInteger version;
    private ASN1Set digestAlgorithms;
    private ContentInfo contentInfo;
    private ASN1Set certificates;
    private ASN1Set crls;
    private ASN1Set signerInfos;

    public static SignedData getInstance(Object obj) {
        if (obj == null || obj instanceof SignedData) {
            return (SignedData) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new SignedData((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public SignedData(DERInteger version, ASN1Set digestAlgorithms, ContentInfo contentInfo,
            ASN1Set certificates, ASN1Set crls, ASN1Set signerInfos) {
        this.version = version;
        this.digestAlgorithms = digestAlgorithms;
        this.contentInfo = contentInfo;
        this.certificates = certificates;
        this.crls = crls;
        this.signerInfos = signerInfos;
    }

    /**
     * Requires version, digestAlgorithms and contentInfo as the first three elements; the
     * remaining elements are sorted by tag, whatever their order.
     */
    public SignedData(ASN1Sequence seq) {
        version = DERInteger.getInstance(seq.getObjectAt(0));
        digestAlgorithms = ASN1Set.getInstance(seq.getObjectAt(1));
        contentInfo = ContentInfo.getInstance(seq.getObjectAt(2));
        // Example: the five elements version, digests, contentInfo, [0] certs and a signer set
        // give certificates at i=3 and signerInfos at i=4, and crls stays null.
        for (int i = 3; i < seq.size(); i++) {
            DEREncodable obj = seq.getObjectAt(i);
            if (obj instanceof ASN1TaggedObject) {
                ASN1TaggedObject tagged = (ASN1TaggedObject) obj;
                if (tagged.getTagNo() == 0) {
                    // false means implicit tagging, which matches the [0] IMPLICIT SET of the
                    // syntax and the false used in toASN1Object.
                    certificates = ASN1Set.getInstance(tagged, false);
                } else if (tagged.getTagNo() == 1) {
                    crls = ASN1Set.getInstance(tagged, false);
                } else {
                    throw new IllegalArgumentException("unknown tag in SignedData: " + tagged.getTagNo());
                }
            } else {
                // Any untagged element is taken as the signer set; if several appear, the last one
                // wins.
                signerInfos = ASN1Set.getInstance(obj);
            }
        }
    }

    public ASN1Set getDigestAlgorithms() {
        return digestAlgorithms;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public ASN1Set getCertificates() {
        return certificates;
    }

    public ASN1Set getCrls() {
        return crls;
    }

    public ASN1Set getSignerInfos() {
        return signerInfos;
    }

    /**
     * The setters only swap references, so a change shows up in the next toASN1Object call.
     */
    public void setDigestAlgorithms(ASN1Set digestAlgorithms) {
        this.digestAlgorithms = digestAlgorithms;
    }

    public void setCertificates(ASN1Set certificates) {
        this.certificates = certificates;
    }

    public void setCrls(ASN1Set crls) {
        this.crls = crls;
    }

    public void setSignerInfos(ASN1Set signerInfos) {
        this.signerInfos = signerInfos;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(digestAlgorithms);
        v.add(contentInfo);
        // Setting certificates or crls to null drops that element from the encoding.
        if (certificates != null) {
            v.add(new DERTaggedObject(false, 0, certificates));
        }
        if (crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
        }
        // Always written as the last element, after the optional tagged sets.
        v.add(signerInfos);
        return new DERSequence(v);
    }
}
