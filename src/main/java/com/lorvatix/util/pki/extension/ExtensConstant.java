/*
 * Holds two lookup tables between certificate extension OID strings and short camel-case extension
 * names, filled once by the static initializer when the class loads. oidAndName maps each OID
 * taken from X509Extensions to its name, and nameAndOid holds the same 31 pairs reversed, so
 * either side can be found from the other. The constants and both tables are package-private, so
 * only classes in this package can read them. Nothing here changes the tables after loading,
 * although each Hashtable itself stays mutable.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Hashtable;

/**
 * 
 * 扩展域名称与oid的映射
 * 
 * 
 */
public class ExtensConstant {
	/**
	 * Each of these strings is a key of nameAndOid and must match exactly, since Hashtable lookup
	 * is case-sensitive; for example, "identifycode" finds nothing and get returns null.
	 */
	static final String IDENTIFY_CODE = "IdentifyCode";

	static final String INSURANCE_NUMBER = "InsuranceNumber";

	static final String ICREGISTRATION_NUMBER = "ICRegistrationNumber";

	static final String ORGANIZATION_CODE = "OrganizationCode";

	static final String TAXATION_NUMBER = "TaxationNumber";

	static final String STATION_CODE = "StationCode";

	static final String SUBJECT_KEY_IDENTIFIER = "SubjectKeyIdentifier";

	static final String KEY_USAGE = "KeyUsage";

	static final String PRIVATEKEY_USAGE_PERIOD = "PrivateKeyUsagePeriod";

	static final String SUBJECT_ALTERNATIVE_NAME = "SubjectAlternativeName";

	static final String BASIC_CONSTRAINTS = "BasicConstraints";

	static final String CRL_NUMBER = "CRLNumber";

	static final String REASON_CODE = "ReasonCode";

	static final String INSTRUCTION_CODE = "InstructionCode";

	static final String INVALIDITY_DATE = "InvalidityDate";

	static final String DELTA_CRL_INDICATOR = "DeltaCRLIndicator";

	static final String ISSUING_DISTRIBUTION_POINT = "IssuingDistributionPoint";

	static final String CERTIFICATE_ISSUER = "CertificateIssuer";

	static final String NAME_CONSTRAINTS = "NameConstraints";

	static final String CRL_DISTRIBUTION_POINTS = "CRLDistributionPoints";

	static final String CERTIFICATE_POLICIES = "CertificatePolicies";

	static final String POLICY_MAPPINGS = "PolicyMappings";

	static final String AUTHORITY_KEY_IDENTIFIER = "AuthorityKeyIdentifier";

	static final String POLICY_CONSTRAINTS = "PolicyConstraints";

	static final String EXTENDED_KEY_USAGE = "ExtendedKeyUsage";

	static final String INHIBIT_ANY_POLICY = "InhibitAnyPolicy";

	/**
	 * Lookups go by the string value "SubjectDirectoryAttributes", not by this constant's name.
	 */
	static final String SUBJECT_DIRECTRY_ATTRIBUTES = "SubjectDirectoryAttributes";

	/**
	 * The name is the short "AuthorityInfoAccess" while its OID comes from
	 * X509Extensions.AuthorityInformationAccess, so a lookup by name must use the short form.
	 */
	static final String AUTHORITY_INFO_ACCESS = "AuthorityInfoAccess";

	static final String NETSCAPE_CERT_TYPE = "NetscapeCertType";

	/**
	 * Declared near the end, but put into both tables together with the first seven entries;
	 * Hashtable keeps no insertion order, so where a pair is added has no effect on lookups.
	 */
	static final String CASTE_CODE = "CasteCode";

	static final String ISSUER_ALTERNATIVE_NAME = "IssuerAlternativeName";

	/**
	 * oid为key, 扩展域名称为value
	 */
	static final Hashtable oidAndName = new Hashtable();

	/**
	 * 扩展域名称为key, oid为value
	 */
	static final Hashtable nameAndOid = new Hashtable();
	static {

		// Hashtable.put throws NullPointerException on a null key or value, so a null id from
		// X509Extensions would make class loading fail with an ExceptionInInitializerError instead
		// of leaving a partly filled table.
		oidAndName.put(X509Extensions.IdentifyCode.getId(), IDENTIFY_CODE);
		oidAndName.put(X509Extensions.InsuranceNumber.getId(), INSURANCE_NUMBER);
		oidAndName.put(X509Extensions.ICRegistrationNumber.getId(), ICREGISTRATION_NUMBER);
		oidAndName.put(X509Extensions.OrganizationCode.getId(), ORGANIZATION_CODE);
		oidAndName.put(X509Extensions.TaxationNumber.getId(), TAXATION_NUMBER);
		oidAndName.put(X509Extensions.StationCode.getId(), STATION_CODE);
		oidAndName.put(X509Extensions.CasteCode.getId(), CASTE_CODE);

		// From here on, the entries cover X.509 certificate, CRL and CRL-entry extensions such as
		// ReasonCode and InvalidityDate; the group above holds the seven extra identifiers
		// declared first.
		oidAndName.put(X509Extensions.SubjectKeyIdentifier.getId(), SUBJECT_KEY_IDENTIFIER);
		oidAndName.put(X509Extensions.KeyUsage.getId(), KEY_USAGE);
		oidAndName.put(X509Extensions.PrivateKeyUsagePeriod.getId(), PRIVATEKEY_USAGE_PERIOD);
		oidAndName.put(X509Extensions.SubjectAlternativeName.getId(), SUBJECT_ALTERNATIVE_NAME);
		oidAndName.put(X509Extensions.IssuerAlternativeName.getId(), ISSUER_ALTERNATIVE_NAME);
		oidAndName.put(X509Extensions.BasicConstraints.getId(), BASIC_CONSTRAINTS);
		oidAndName.put(X509Extensions.CRLNumber.getId(), CRL_NUMBER);
		oidAndName.put(X509Extensions.ReasonCode.getId(), REASON_CODE);
		oidAndName.put(X509Extensions.InstructionCode.getId(), INSTRUCTION_CODE);

		oidAndName.put(X509Extensions.InvalidityDate.getId(), INVALIDITY_DATE);
		oidAndName.put(X509Extensions.DeltaCRLIndicator.getId(), DELTA_CRL_INDICATOR);
		oidAndName.put(X509Extensions.IssuingDistributionPoint.getId(), ISSUING_DISTRIBUTION_POINT);
		oidAndName.put(X509Extensions.CertificateIssuer.getId(), CERTIFICATE_ISSUER);
		oidAndName.put(X509Extensions.NameConstraints.getId(), NAME_CONSTRAINTS);

		oidAndName.put(X509Extensions.CRLDistributionPoints.getId(), CRL_DISTRIBUTION_POINTS);
		oidAndName.put(X509Extensions.CertificatePolicies.getId(), CERTIFICATE_POLICIES);
		oidAndName.put(X509Extensions.PolicyMappings.getId(), POLICY_MAPPINGS);
		oidAndName.put(X509Extensions.AuthorityKeyIdentifier.getId(), AUTHORITY_KEY_IDENTIFIER);
		oidAndName.put(X509Extensions.PolicyConstraints.getId(), POLICY_CONSTRAINTS);

		// The name side of this entry is EXTENDED_KEY_USAGE, the same OID that ExtendedKeyUsageExt
		// assigns to itself, so that class's getOID result maps back to "ExtendedKeyUsage".
		oidAndName.put(X509Extensions.ExtendedKeyUsage.getId(), EXTENDED_KEY_USAGE);
		oidAndName.put(X509Extensions.InhibitAnyPolicy.getId(), INHIBIT_ANY_POLICY);
		oidAndName.put(X509Extensions.SubjectDirectoryAttributes.getId(), SUBJECT_DIRECTRY_ATTRIBUTES);
		oidAndName.put(X509Extensions.AuthorityInformationAccess.getId(), AUTHORITY_INFO_ACCESS);
		oidAndName.put(X509Extensions.NetscapeCertType.getId(), NETSCAPE_CERT_TYPE);

		// The reverse table is built from the same constants, one put mirroring each put above;
		// for example, nameAndOid.get(KEY_USAGE) returns X509Extensions.KeyUsage.getId(), and
		// oidAndName.get of that id gives "KeyUsage" again.
		nameAndOid.put(IDENTIFY_CODE, X509Extensions.IdentifyCode.getId());
		nameAndOid.put(INSURANCE_NUMBER, X509Extensions.InsuranceNumber.getId());
		nameAndOid.put(ICREGISTRATION_NUMBER, X509Extensions.ICRegistrationNumber.getId());
		nameAndOid.put(ORGANIZATION_CODE, X509Extensions.OrganizationCode.getId());
		nameAndOid.put(TAXATION_NUMBER, X509Extensions.TaxationNumber.getId());
		nameAndOid.put(STATION_CODE, X509Extensions.StationCode.getId());
		nameAndOid.put(CASTE_CODE, X509Extensions.CasteCode.getId());

		nameAndOid.put(SUBJECT_KEY_IDENTIFIER, X509Extensions.SubjectKeyIdentifier.getId());
		nameAndOid.put(KEY_USAGE, X509Extensions.KeyUsage.getId());
		nameAndOid.put(PRIVATEKEY_USAGE_PERIOD, X509Extensions.PrivateKeyUsagePeriod.getId());
		nameAndOid.put(SUBJECT_ALTERNATIVE_NAME, X509Extensions.SubjectAlternativeName.getId());
		nameAndOid.put(ISSUER_ALTERNATIVE_NAME, X509Extensions.IssuerAlternativeName.getId());
		nameAndOid.put(BASIC_CONSTRAINTS, X509Extensions.BasicConstraints.getId());
		nameAndOid.put(CRL_NUMBER, X509Extensions.CRLNumber.getId());
		nameAndOid.put(REASON_CODE, X509Extensions.ReasonCode.getId());
		nameAndOid.put(INSTRUCTION_CODE, X509Extensions.InstructionCode.getId());

		nameAndOid.put(INVALIDITY_DATE, X509Extensions.InvalidityDate.getId());
		nameAndOid.put(DELTA_CRL_INDICATOR, X509Extensions.DeltaCRLIndicator.getId());
		nameAndOid.put(ISSUING_DISTRIBUTION_POINT, X509Extensions.IssuingDistributionPoint.getId());
		nameAndOid.put(CERTIFICATE_ISSUER, X509Extensions.CertificateIssuer.getId());
		nameAndOid.put(NAME_CONSTRAINTS, X509Extensions.NameConstraints.getId());

		nameAndOid.put(CRL_DISTRIBUTION_POINTS, X509Extensions.CRLDistributionPoints.getId());
		nameAndOid.put(CERTIFICATE_POLICIES, X509Extensions.CertificatePolicies.getId());
		nameAndOid.put(POLICY_MAPPINGS, X509Extensions.PolicyMappings.getId());
		nameAndOid.put(AUTHORITY_KEY_IDENTIFIER, X509Extensions.AuthorityKeyIdentifier.getId());
		nameAndOid.put(POLICY_CONSTRAINTS, X509Extensions.PolicyConstraints.getId());

		// When adding an extension, put it into both tables; a pair added to only one of them
		// would resolve one way but return null the other way.
		nameAndOid.put(EXTENDED_KEY_USAGE, X509Extensions.ExtendedKeyUsage.getId());
		nameAndOid.put(INHIBIT_ANY_POLICY, X509Extensions.InhibitAnyPolicy.getId());
		nameAndOid.put(SUBJECT_DIRECTRY_ATTRIBUTES, X509Extensions.SubjectDirectoryAttributes.getId());
		nameAndOid.put(AUTHORITY_INFO_ACCESS, X509Extensions.AuthorityInformationAccess.getId());
		nameAndOid.put(NETSCAPE_CERT_TYPE, X509Extensions.NetscapeCertType.getId());

	}

}
