/*
 * Common base for extensions whose value is a GeneralNames sequence. Subclasses supply the OID,
 * and encode writes the sequence as DER.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DERSequence;

/**
 * 以GeneralNames为值的扩展域（主题备用名、颁发者备用名），子类设置OID。
 */
public abstract class GeneralNamesExt extends AbstractStandardExtension {
	private ASN1Sequence generalNames;

	public GeneralNamesExt() {
		critical = false;
		// The no-argument form starts from an empty sequence, so encode gives an empty SEQUENCE.
		generalNames = new DERSequence();
	}

	public GeneralNamesExt(ASN1Sequence generalNames) {
		// This constructor leaves critical at the base default of false.
		this.generalNames = generalNames;
	}

	public String getOID() {
		return OID;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public boolean getCritical() {
		return critical;
	}

	public byte[] encode() throws PKIException {
		return Parser.writeDERObj2Bytes(generalNames);
	}
}
