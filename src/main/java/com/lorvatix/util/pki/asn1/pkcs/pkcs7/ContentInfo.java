/*
 * Models a PKCS#7 ContentInfo. getInstance or the sequence constructor decodes it, and the other
 * constructors build it. toASN1Object writes the type followed by the optional content under an
 * explicit [0] tag, the inverse of the decoding.
 */
package com.lorvatix.util.pki.asn1.pkcs.pkcs7;

import com.lorvatix.util.pki.asn1.ASN1Encodable;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERTaggedObject;

/**
 * PKCS#7 ContentInfo ::= SEQUENCE { contentType ContentType,
 *     content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * A null content is left out (detached signatures, certificate-only bags).
 */
public class ContentInfo extends ASN1Encodable {
    private DERObjectIdentifier contentType;
    private DEREncodable content;

    public static ContentInfo getInstance(Object obj) {
        if (obj == null || obj instanceof ContentInfo) {
            // A null argument returns null rather than throwing.
            return (ContentInfo) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new ContentInfo((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public ContentInfo(ASN1Sequence seq) {
        // The first element must be the object identifier; a sequence with only that element
        // leaves content null.
        contentType = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        if (seq.size() > 1) {
            // Unwraps the explicit [0] wrapper; if the second element is not a tagged object, the
            // cast throws ClassCastException.
            content = ((ASN1TaggedObject) seq.getObjectAt(1)).getObject();
        }
    }

    public ContentInfo(DERObjectIdentifier contentType) {
        this(contentType, null);
    }

    public ContentInfo(DERObjectIdentifier contentType, DEREncodable content) {
        this.contentType = contentType;
        this.content = content;
    }

    public DERObjectIdentifier getContentType() {
        return contentType;
    }

    public DEREncodable getContent() {
        return content;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(contentType);
        if (content != null) {
            // Explicit tagging wraps the content whole, so the sequence constructor's getObject
            // call recovers it unchanged.
            v.add(new DERTaggedObject(true, 0, content));
        }
        return new DERSequence(v);
    }
}
