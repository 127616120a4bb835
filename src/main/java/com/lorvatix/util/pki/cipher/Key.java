/*
 * ASN.1 form of a key: a SEQUENCE of an INTEGER key type followed by an OCTET STRING of key bytes,
 * read from a sequence and written back in the same order.
 */
package com.lorvatix.util.pki.cipher;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERSequence;

/*
 * ASN.1 sequence of a key type and the key bytes.
 */
public class Key
implements DEREncodable
{
    private DERInteger keyType;
    private ASN1OctetString key;
    
    public static Key getInstance(Object obj)
    {
        // Null comes back as null and an existing Key is returned as is; any type other than a
        // sequence is rejected.
        if(obj == null || (obj instanceof Key))
        {
            return (Key)obj;
        }
        if(obj instanceof ASN1Sequence)
        {
            return new Key((ASN1Sequence)obj);
        } else
        {
            throw new IllegalArgumentException("unknown object in factory " + obj.getClass().getName());
        }
    }
    
    public Key(DERInteger _keyType,ASN1OctetString _key)
    {
        keyType=_keyType;
        key=_key;
    }
    
    public Key(ASN1Sequence seq)
    {
    	// Elements are taken by position: element 0 must be an INTEGER and element 1 an OCTET
    	// STRING, otherwise the cast throws.
    	keyType = (DERInteger)seq.getObjectAt(0);
        key = (ASN1OctetString)seq.getObjectAt(1);
    }

	public DERInteger getKeyType() {
		return keyType;
	}

	public ASN1OctetString getKey() {
		return key;
	}
    
    public DERObject getDERObject()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Written in the same order the sequence constructor reads, so encoding and decoding
        // round-trip.
        v.add(keyType);
        v.add(key);
        return new DERSequence(v);
    }
}
