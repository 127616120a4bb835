package com.lorvatix.util.pki.asn1.x509;

import com.lorvatix.util.pki.asn1.DERObjectIdentifier;

import java.util.Hashtable;

/**
 * BouncyCastle's X509Extensions (BaseX509Extensions) plus the extension OIDs of this library:
 * the Chinese certificate identity extensions (GM/T 0015 arc 1.2.156.10260.4.1), the PKIX
 * information access, Netscape certificate type and OCSP no-check extensions.
 */
public class X509Extensions extends BaseX509Extensions
{
    public static final DERObjectIdentifier IdentifyCode = new DERObjectIdentifier("1.2.156.10260.4.1.1");
    public static final DERObjectIdentifier InsuranceNumber = new DERObjectIdentifier("1.2.156.10260.4.1.2");
    public static final DERObjectIdentifier TaxationNumber = new DERObjectIdentifier("1.2.156.10260.4.1.3");
    public static final DERObjectIdentifier ICRegistrationNumber = new DERObjectIdentifier("1.2.156.10260.4.1.4");
    public static final DERObjectIdentifier OrganizationCode = new DERObjectIdentifier("1.2.156.10260.4.1.5");
    /** No published OIDs exist for these two, so they have UUID-based ones (X.667, arc 2.25). */
    public static final DERObjectIdentifier StationCode = new DERObjectIdentifier("2.25.335646415692185648816543176426089521454");
    public static final DERObjectIdentifier CasteCode = new DERObjectIdentifier("2.25.137344394116106301050524427652046054961");

    public static final DERObjectIdentifier AuthorityInformationAccess = AuthorityInfoAccess;
    public static final DERObjectIdentifier SubjectInformationAccess = SubjectInfoAccess;
    public static final DERObjectIdentifier NetscapeCertType = new DERObjectIdentifier("2.16.840.1.113730.1.1");
    public static final DERObjectIdentifier OCSPNoCheck = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.5");

    public X509Extensions(Hashtable extensions)
    {
        super(extensions);
    }
}
