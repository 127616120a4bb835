/*
 * Models PKCS#7 EnvelopedData as three positional fields. The sequence constructor decodes them in
 * order and toASN1Object writes them back in the same order; only the recipient set and the
 * encrypted content have getters.
 */
package com.lorvatix.util.pki.asn1.pkcs.pkcs7;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1Set;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERSequence;

/**
 * PKCS#7 EnvelopedData ::= SEQUENCE { version, recipientInfos SET OF RecipientInfo,
 *     encryptedContentInfo }
 */
public class EnvelopedData extends ASN1Encodable {
    /**
     * Kept only so toASN1Object can write it back; no getter exposes it.
     */
    private DERInteger version;
    private ASN1Set recipientInfos;
    private EncryptedContentInfo encryptedContentInfo;

    public static EnvelopedData getInstance(Object obj) {
        if (obj == null || obj instanceof EnvelopedData) {
            return (EnvelopedData) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new EnvelopedData((ASN1Sequence) obj);
        }
        // Anything other than null, an EnvelopedData or an ASN1Sequence is rejected, with the
        // class name in the message.
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public EnvelopedData(DERInteger version, ASN1Set recipientInfos,
            EncryptedContentInfo encryptedContentInfo) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    /**
     * Reads elements 0 to 2 by position; any element after the third is ignored and is lost on
     * re-encoding.
     */
    public EnvelopedData(ASN1Sequence seq) {
        version = DERInteger.getInstance(seq.getObjectAt(0));
        recipientInfos = ASN1Set.getInstance(seq.getObjectAt(1));
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(2));
    }

    public ASN1Set getRecipientInfos() {
        return recipientInfos;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(encryptedContentInfo);
        return new DERSequence(v);
    }
}
