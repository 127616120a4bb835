/*
 * Defines names for eight signature algorithms and two lookup tables that translate between those
 * names and their ASN.1 object identifiers. A static initializer fills both tables once with the
 * same eight pairs, one table per direction. A name looked up in sigAlgName2OID and then in
 * oid2SigAlgName therefore returns itself.
 */
package com.lorvatix.util.pki;

import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import com.lorvatix.util.pki.asn1.x9.X9ObjectIdentifiers;

import java.util.Hashtable;

/**
 * 公钥基础软件常量类
 */
public class PKIConstant
{
    public static final String MD2_WITH_RSA = "MD2withRSAEncryption";
    public static final String MD5_WITH_RSA = "MD5withRSAEncryption";
    public static final String SHA1_WITH_RSA = "SHA1withRSAEncryption";
    public static final String SHA256_WITH_RSA = "SHA256withRSAEncryption";
    public static final String SHA1_WITH_ECDSA = "SHA1withECDSA";
    public static final String SHA256_WITH_ECDSA = "SHA256withECDSA";
    public static final String SCH_WITH_ECDSA = "SCHwithECDSA";
    public static final String SHA1_WITH_DSA = "SHA1withDSA";

    /**
     * Hashtables keyed by name and by identifier object; looking up a name or OID that is not
     * listed returns null.
     */
    public static final Hashtable sigAlgName2OID = new Hashtable();
    public static final Hashtable oid2SigAlgName = new Hashtable();


    static
    {
        // The keys are literals matching the constants above. A new algorithm needs an entry in
        // both tables to keep them inverse.
        sigAlgName2OID.put("SHA1withRSAEncryption",     PKCSObjectIdentifiers.sha1WithRSAEncryption);
        sigAlgName2OID.put("SHA256withRSAEncryption",   PKCSObjectIdentifiers.sha256WithRSAEncryption);
        sigAlgName2OID.put("MD2withRSAEncryption",      PKCSObjectIdentifiers.md2WithRSAEncryption);
        sigAlgName2OID.put("MD5withRSAEncryption",      PKCSObjectIdentifiers.md5WithRSAEncryption);
        sigAlgName2OID.put("SHA1withECDSA",             X9ObjectIdentifiers.ecdsa_with_SHA1);
        sigAlgName2OID.put("SHA256withECDSA",           X9ObjectIdentifiers.ecdsa_with_SHA256);
        // The SCHwithECDSA name is paired with the sm3_with_SM2 identifier in both directions.
        sigAlgName2OID.put("SCHwithECDSA",              X9ObjectIdentifiers.sm3_with_SM2);
        sigAlgName2OID.put("SHA1withDSA",               PKCSObjectIdentifiers.sha1WithDSA);

        oid2SigAlgName.put(PKCSObjectIdentifiers.sha1WithRSAEncryption,     "SHA1withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha256WithRSAEncryption,   "SHA256withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.md2WithRSAEncryption,      "MD2withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.md5WithRSAEncryption,      "MD5withRSAEncryption");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA1,             "SHA1withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA256,           "SHA256withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.sm3_with_SM2,                "SCHwithECDSA");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha1WithDSA,               "SHA1withDSA");
    }
}
