/*
 * Holds the subject information access extension as a list of access descriptions. Each entry is
 * an access-method OID plus a location string and its GeneralName tag number. Entries come either
 * from a parsed ASN.1 sequence or from addAccessDescription, and they are kept in insertion order.
 * encode turns each entry back into an AccessDescription, picking the GeneralName form from the
 * stored tag. It then serializes the list through AuthorityInformationAccess, which shares the
 * SEQUENCE OF AccessDescription syntax that this extension uses.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DERIA5String;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.x509.AccessDescription;
import com.lorvatix.util.pki.asn1.x509.AuthorityInformationAccess;
import com.lorvatix.util.pki.asn1.x509.GeneralName;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.asn1.x509.X509Name;

import java.util.Vector;

public class SubjectInformationAccessExt extends AbstractStandardExtension {

	/**
	 * These are the tag numbers of the X.509 GeneralName choices: uniformResourceIdentifier 6,
	 * rfc822Name 1, directoryName 4, dNSName 2 and iPAddress 7.
	 */
	public static final int URI_TYPE_NAME = 6;
	public static final int RFC822_TYPE_NAME = 1;
	public static final int DN_TYPE_NAME = 4;
	public static final int DNSNALE_TYPE_NAME = 2;
	public static final int IPADDRESS_TYPE_NAME = 7;

	/**
	 * Holds AccessDescriptionExt objects. Both constructors create the Vector, so add and encode
	 * never see null.
	 */
	private Vector accessDescriptionExts = null;

	public SubjectInformationAccessExt() {
		OID = X509Extensions.SubjectInformationAccess.getId();
		critical = false;
		accessDescriptionExts = new Vector();
	}

	/**
	 * Each element must be a SEQUENCE of an access-method OID followed by a tagged GeneralName, or
	 * a cast throws ClassCastException. The location is kept as text, with its GeneralName type.
	 */
	public SubjectInformationAccessExt(ASN1Sequence asn1Sequence) {
		OID = X509Extensions.SubjectInformationAccess.getId();
		accessDescriptionExts = new Vector();
		int size = asn1Sequence.size();
		for (int i = 0; i < size; i++) {
			ASN1Sequence seq = (ASN1Sequence) asn1Sequence.getObjectAt(i);
			DERObjectIdentifier method = (DERObjectIdentifier) seq
					.getObjectAt(0);
			AccessDescriptionExt accessDescription = new AccessDescriptionExt();
			accessDescription.setAccessMethod(method.getId());
			ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(1);
			String location = AccessDescriptionExt.GeneralNameToString(tagObj);
			accessDescription.setAccessLocation(location);
			// Keeping the tag number lets encode choose the same GeneralName branch when the entry
			// is written back.
			accessDescription.setAccessLocationType(tagObj.getTagNo());
			accessDescriptionExts.add(accessDescription);
		}

	}

	public void addAccessDescription(AccessDescriptionExt accessDescription) {
		accessDescriptionExts.add(accessDescription);
	}

	public AccessDescriptionExt[] getAccessDescription() {

		// The array is sized exactly to the list, so toArray fills it and returns it. Callers get
		// a new array that holds the same entry objects.
		AccessDescriptionExt[] accessDescriptions = new AccessDescriptionExt[accessDescriptionExts
				.size()];

		return (AccessDescriptionExt[]) accessDescriptionExts
				.toArray(accessDescriptions);
	}

	/**
	 * 取得对象的OID
	 * 
	 * @return 对象的OID字符串
	 */
	public String getOID() {
		return OID;
	}

	/**
	 * 设置对象的紧急标志
	 * 
	 * @param critical
	 *            - <code>true</code>表示紧急，<code>false</code>表示不紧急
	 */
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	/**
	 * 取得对象的紧急标志
	 * 
	 * @return <code>true</code> 表示紧急，<code>false</code>表示不紧急
	 */
	public boolean getCritical() {
		return critical;
	}

	/**
	 * 获得扩展域编码后的字节数组
	 * 
	 * @return 编码后的字节数组
	 * @throws PKIException
	 */
	public byte[] encode() throws PKIException {

		Vector vAccessDesExt = new Vector();
		DERObjectIdentifier idAccessMethod = null;
		AccessDescription accessDes = null;

		for (int i = 0; i < accessDescriptionExts.size(); i++) {
			AccessDescriptionExt accessDesExt = (AccessDescriptionExt) accessDescriptionExts
					.get(i);

			idAccessMethod = new DERObjectIdentifier(accessDesExt
					.getAccessMethod());
			GeneralName nameAccessLocation = null;

			// URI, email and DNS names are all encoded as IA5 strings built from the location's
			// bytes in the platform default charset; they differ only in their tag.
			if (accessDesExt.getAccessLocationType() == URI_TYPE_NAME) {
				DERIA5String ia5DPName = new DERIA5String(accessDesExt
						.getAccessLocation().getBytes());
				nameAccessLocation = new GeneralName(ia5DPName,
						URI_TYPE_NAME);

			} else if (accessDesExt.getAccessLocationType() == DN_TYPE_NAME) {
				// For a directory name, the location must be a distinguished-name string that
				// X509Name can parse.
				nameAccessLocation = new GeneralName(new X509Name(accessDesExt
						.getAccessLocation()));
			}

			else if (accessDesExt.getAccessLocationType() == RFC822_TYPE_NAME) {
				DERIA5String ia5DPName = new DERIA5String(accessDesExt
						.getAccessLocation().getBytes());
				nameAccessLocation = new GeneralName(ia5DPName,
						RFC822_TYPE_NAME);
			}

			else if (accessDesExt.getAccessLocationType() == IPADDRESS_TYPE_NAME) {

				// The dotted (or IPv6) text becomes the 4 or 16 address octets.
				nameAccessLocation = new GeneralName(IPADDRESS_TYPE_NAME,
						accessDesExt.getAccessLocation());
			}

			else if (accessDesExt.getAccessLocationType() == DNSNALE_TYPE_NAME) {
				DERIA5String ia5DPName = new DERIA5String(accessDesExt
						.getAccessLocation().getBytes());
				nameAccessLocation = new GeneralName(ia5DPName,
						DNSNALE_TYPE_NAME);
			}

			accessDes = new AccessDescription();
			accessDes.setAccessMethod(idAccessMethod);
			accessDes.setAccessLocation(nameAccessLocation);
			vAccessDesExt.add(accessDes);

		}

		// The extension OID and the critical flag are not part of these bytes; they come from
		// getOID and getCritical.
		AuthorityInformationAccess authInfoAccess = new AuthorityInformationAccess(
				vAccessDesExt);
		DEROctetString octetValue = new DEROctetString(authInfoAccess
				.getDERObject());
		return octetValue.getOctets();
	}

}
