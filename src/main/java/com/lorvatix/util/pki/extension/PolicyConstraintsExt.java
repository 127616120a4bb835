/*
 * Builds or reads the policy constraints extension with its two optional skip counts. Both fields
 * use a negative value to mean absent. The int constructor stores the values as given, and the
 * sequence constructor leaves -1 in any field whose tag is missing. encode emits only fields that
 * are zero or more.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.PolicyConstraints;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

/**
 * <p>策略约束扩展域。</p>
 * <p>该扩展域有两个可选域：requireExplicitPolicy，inhibitPolicyMapping。</p>
 *
 */
public class PolicyConstraintsExt extends AbstractStandardExtension
{

	/**
	 * 可选域requireExplicitPolicy的值，小于0时不编码该域。
	 */
	private int requireExplicitPolicy = -1;

	/**
	 * 可选域inhibitPolicyMapping的值，小于0时不编码该域。
	 */
	private int inhibitPolicyMapping = -1;

	public PolicyConstraintsExt(int requireExplicitPolicy, int inhibitPolicyMapping)
	{
		super();
		super.OID = X509Extensions.PolicyConstraints.getId();
		super.critical = false;
		this.requireExplicitPolicy = requireExplicitPolicy;
		this.inhibitPolicyMapping = inhibitPolicyMapping;
	}

	public PolicyConstraintsExt(ASN1Sequence seq)
	{
		super();
		super.OID = X509Extensions.PolicyConstraints.getId();
		for (int i = 0; i < seq.size(); i++) {
			// Each element must be tagged: tag 0 is requireExplicitPolicy and tag 1 is
			// inhibitPolicyMapping, both read as implicit INTEGERs, and any other tag throws
			// IllegalArgumentException.
			ASN1TaggedObject obj = (ASN1TaggedObject)seq.getObjectAt(i);
			switch (obj.getTagNo()) {
				case 0:
					// intValue keeps only the low 32 bits of a larger INTEGER.
					this.requireExplicitPolicy = DERInteger.getInstance(obj, false).getValue().intValue();
					break;
				case 1:
					this.inhibitPolicyMapping = DERInteger.getInstance(obj, false).getValue().intValue();
					break;
				default:
					throw new IllegalArgumentException("illegal tag");
			}

		}
	}

	public int getRequireExplicitPolicy()
	{
		return this.requireExplicitPolicy;
	}

	public int getInhibitPolicyMapping()
	{
		return this.inhibitPolicyMapping;
	}

	public String getOID()
	{
		return super.OID;
	}

	public void setCritical(boolean critical)
	{
		super.critical = critical;
	}

	public boolean getCritical()
	{
		return super.critical;
	}

	public byte[] encode() throws PKIException
	{

		DERInteger require = null;
		// Zero is a real value and is encoded, so new PolicyConstraintsExt(0, -1) encodes
		// requireExplicitPolicy 0 and leaves inhibitPolicyMapping null.
		if (requireExplicitPolicy >= 0) {
			require = new DERInteger(requireExplicitPolicy);
		}
		DERInteger inhibit = null;
		if (inhibitPolicyMapping >= 0) {
			inhibit = new DERInteger(inhibitPolicyMapping);
		}
		PolicyConstraints policyConstraints = new PolicyConstraints(require, inhibit);

		DEROctetString octetValue = new DEROctetString(policyConstraints.getDERObject());

		return octetValue.getOctets();
	}
}
