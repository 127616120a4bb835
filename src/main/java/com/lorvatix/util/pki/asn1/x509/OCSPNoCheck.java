/*
 * A NULL value type that adds no members of its own to DERNull.
 */
package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERNull;

public class OCSPNoCheck extends DERNull {

}
