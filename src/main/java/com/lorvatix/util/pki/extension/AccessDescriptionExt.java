/*
 * Holds one access description as an access method OID, a location string and the GeneralName tag
 * of that location, and turns a tagged GeneralName into display text.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1TaggedObject;
import com.lorvatix.util.pki.asn1.DERString;
import com.lorvatix.util.pki.asn1.x509.GeneralName;
import com.lorvatix.util.pki.asn1.x509.X509Name;

/**
 * 信息访问扩展域中的一项：访问方法OID及访问位置（缺省为URI类型）。
 */
public class AccessDescriptionExt {
	private String accessMethod = null;
	private String accessLocation = null;
	/**
	 * Starts as the URI tag constant from SubjectInformationAccessExt; it changes only through
	 * setAccessLocationType.
	 */
	private int accessLocationType = SubjectInformationAccessExt.URI_TYPE_NAME;

	public String getAccessMethod() {
		return accessMethod;
	}

	public void setAccessMethod(String accessMethod) {
		this.accessMethod = accessMethod;
	}

	public String getAccessLocation() {
		return accessLocation;
	}

	public void setAccessLocation(String accessLocation) {
		this.accessLocation = accessLocation;
	}

	public int getAccessLocationType() {
		return accessLocationType;
	}

	public void setAccessLocationType(int accessLocationType) {
		this.accessLocationType = accessLocationType;
	}

	/**
	 * GeneralName的文本形式：字符串类型取其文本，目录名取DN，IP地址取点分形式。
	 */
	public static String GeneralNameToString(ASN1TaggedObject tagObj) {
		GeneralName name = GeneralName.getInstance(tagObj);
		switch (name.getTagNo()) {
			// A directory name is parsed as an X509Name and returned in its DN text form.
			case GeneralName.directoryName:
				return X509Name.getInstance(name.getName()).toString();
			case GeneralName.iPAddress: {
				// Each octet is masked with 0xff so bytes above 127 print unsigned; octets C0 A8
				// 00 01 give 192.168.0.1.
				byte[] ip = ASN1OctetString.getInstance(name.getName()).getOctets();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ip.length; i++) {
					sb.append(i == 0 ? "" : ".").append(ip[i] & 0xff);
				}
				return sb.toString();
			}
			default:
				// Any other tag gives the string's own text when the name is a DERString,
				// otherwise the object's toString.
				return name.getName() instanceof DERString
						? ((DERString) name.getName()).getString() : name.getName().toString();
		}
	}
}
