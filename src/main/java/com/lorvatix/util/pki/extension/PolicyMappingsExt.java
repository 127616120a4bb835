/*
 * Builds or reads the policy mappings extension, made of pairs of an issuer domain policy and a
 * subject domain policy. A generating instance collects pairs in a Hashtable, and encode hands the
 * table to PolicyMappings. A parsing instance keeps the sequence, and the indexed getters read the
 * two object identifiers of each pair. getPolicyMappingCount serves both kinds.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.PolicyMappings;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Hashtable;

/**
 * 策略映射扩展域类，表示两个不同组织之间的互认证书策略的映射关系.
 *
 */

public class PolicyMappingsExt extends AbstractStandardExtension
{
	/**
	 * Keyed by issuer policy, so a second mapping for the same issuer replaces the first;
	 * Hashtable also rejects null keys and values with NullPointerException.
	 */
	private Hashtable mappings = null;

	/**
	 * Set only by the parsing constructor, and read by the indexed getters.
	 */
	private ASN1Sequence seq = null;

	public PolicyMappingsExt()
	{
		super();
		super.OID = X509Extensions.PolicyMappings.getId();
		super.critical = false;
		mappings = new Hashtable();
	}

	public PolicyMappingsExt(ASN1Sequence asn1Sequence)
	{
		super.OID = X509Extensions.PolicyMappings.getId();
		this.seq = asn1Sequence;
	}

	public int getPolicyMappingCount()
	{
		// Works for either kind of instance: parsed entries when seq is set, otherwise added
		// mappings.
		return seq != null ? seq.size() : mappings.size();
	}

	public String getIssuerDomainPolicy(int index)
	{
		// Element 0 of each pair is the issuer policy OID and element 1 the subject policy OID;
		// index must be below getPolicyMappingCount.
		return ((DERObjectIdentifier)((ASN1Sequence)seq.getObjectAt(index)).getObjectAt(0)).getId();
	}

	public String getSubjectDomainPolicy(int index)
	{
		return ((DERObjectIdentifier)((ASN1Sequence)seq.getObjectAt(index)).getObjectAt(1)).getId();
	}

	public String getOID()
	{
		return super.OID;
	}

	public void setCritical(boolean critical)
	{
		super.critical = critical;
	}

	/**
	 * 获取Critical属性值.
	 *
	 * @return Critical属性值
	 */
	public boolean getCritical()
	{
		return super.critical;
	}

	/**
	 * 设置当前CA的证书策略与目标CA的证书策略间的映射关系.
	 *
	 * @param issuerDomainPolicy 当前CA的证书策略
	 * @param subjectDomainPolicy 目标CA的证书策略
	 */
	public void addPolicyMapping(String issuerDomainPolicy, String subjectDomainPolicy)
	{
		mappings.put(issuerDomainPolicy, subjectDomainPolicy);
	}

	public byte[] encode() throws PKIException
	{
		PolicyMappings policyMapping = new PolicyMappings(mappings);
		DEROctetString octetValue = new DEROctetString(policyMapping.getDERObject());

		return octetValue.getOctets();
	}
}
