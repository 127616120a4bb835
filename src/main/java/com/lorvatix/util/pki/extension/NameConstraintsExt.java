/*
 * Builds or reads the X.509 name constraints extension, a list of permitted and a list of excluded
 * GeneralSubtree entries. For generating, addPermitted and addExcluded turn a name type, value and
 * optional minimum and maximum into an encoded GeneralSubtree through GenDerObject, TypeConversion
 * and the IPv4 helpers. encode then wraps the non-empty lists under implicit tags 0 and 1. For
 * reading, the sequence constructor keeps the tagged subsequences, and the indexed getters decode
 * one GeneralSubtree per call, with GeneralNameToString rendering its base as text. The getters
 * read only the parsed sequences, so on a generating instance they report zero counts and null or
 * zero values.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.ASN1SequenceExt;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DERIA5String;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.DERTaggedObject;
import com.lorvatix.util.pki.asn1.x509.GeneralName;
import com.lorvatix.util.pki.asn1.x509.GeneralSubtree;
import com.lorvatix.util.pki.asn1.x509.NameConstraints;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.asn1.x509.X509Name;

import java.math.BigInteger;

/**
 * 名称约束扩展域类。
 *
 */

public class NameConstraintsExt extends AbstractStandardExtension
{
	/**
	 * The rfc822Name, the same range and type, as the form-sgmlize in DNS, &lt;local part&gt; "@" &lt;dnsname&gt;.
*/
	public static final short RFC822NAME = 1;

	/**
	 * The dNSName, the full-qualified name to a system.
	 */
	public static final short DNSNAME = 2;

	/**
	 * The X.400 address.
	 */
	public static final short X400ADDRESS = 3;

	/**
	 * The directoryName, the Subject name in X.500 style.
	 */
	public static final short DIRECTORYNAME = 4;

	/**
	 * The uniformResourceIdentifier.
	 */
	public static final short UNIFORMRESOURCEIDENTIFIER = 6;

	/**
	 * The IP address, 32 bits long, or "addr/mask" in dotted form.
*/
	public static final short IPADDRESS = 7;

	//named or date/time or group attributes are not supported now.

	private ASN1EncodableVector Permitted = new ASN1EncodableVector();

	/**
	 * Permitted and Excluded hold encoded GeneralSubtree entries that encode consumes; at least
	 * one must be non-empty there.
	 */
	private ASN1EncodableVector Excluded = new ASN1EncodableVector();

	/**
	 * Permitted subtrees as parsed from tag 0; the field stays null when the extension had none,
	 * and the getters treat that as zero entries.
	 */
	private ASN1Sequence seqPermitted = null;

	/**
	 * Excluded subtrees from tag 1, with the same meaning for null.
	 */
	private ASN1Sequence seqExcluded = null;

	/**
	 * 生成构造函数.
	 */

	public NameConstraintsExt()
	{
		super();
		super.OID = X509Extensions.NameConstraints.getId();
		super.critical = false;
	}

	/**
	 * 解析构造函数.
	 *
	 * @param asn1Sequence 名称约束项的ASN1对象
	 */
	public NameConstraintsExt(ASN1Sequence asn1Sequence)
	{
		super();
		super.OID = X509Extensions.NameConstraints.getId();
		// 标签0为PermittedSubtrees，标签1为ExcludedSubtrees
		for (int i = 0; i < asn1Sequence.size(); i++) {
			// Each element is cast to DERTaggedObject, so an untagged element throws
			// ClassCastException; tag numbers other than 0 and 1 are ignored.
			DERTaggedObject tempDERTaggedObject = (DERTaggedObject)asn1Sequence
					.getObjectAt(i).getDERObject();
			switch (tempDERTaggedObject.getTagNo()) {
				case 0:
					// false means implicit tagging: the context tag replaces the SEQUENCE tag, so
					// the content is read back as a sequence.
					seqPermitted = ASN1Sequence.getInstance(tempDERTaggedObject, false);
					break;
				case 1:
					seqExcluded = ASN1Sequence.getInstance(tempDERTaggedObject, false);
					break;
				default:
					break;
			}
		}

		// Parsed entries are also copied into Permitted and Excluded, so a parsed instance can be
		// re-encoded and extended with addPermitted or addExcluded.
		if (seqPermitted != null) {
			for (int i = 0; i < seqPermitted.size(); i++) {
				Permitted.add(seqPermitted.getObjectAt(i));
			}
		}

		if (seqExcluded != null) {
			for (int i = 0; i < seqExcluded.size(); i++) {
				Excluded.add(seqExcluded.getObjectAt(i));
			}
		}
	}

	public int getPermittedCount()
	{
		return (seqPermitted == null) ? 0 : seqPermitted.size();
	}

	public int getExcludedCount()
	{
		return (seqExcluded == null) ? 0 : seqExcluded.size();
	}

	/**
	 * Returns the GeneralName tag of the base, which for names added here is one of the type
	 * constants above; index must be below getPermittedCount.
	 */
	public int getPermittedForBaseType(int index)
	{
		return (seqPermitted == null) ? 0 : new GeneralSubtree((ASN1Sequence)seqPermitted.getObjectAt(index))
				.getBase().getTagNo();
	}

	public String getPermittedForBase(int index)
	{
		return (seqPermitted == null) ? null : GeneralNameToString(new GeneralSubtree(
				(ASN1Sequence)seqPermitted.getObjectAt(index)).getBase());
	}

	public int getPermittedForMinmum(int index)
	{
		// A fresh GeneralSubtree is parsed from the sequence on every call; nothing is cached
		// between getters.
		return (seqPermitted == null) ? 0 : new GeneralSubtree((ASN1Sequence)seqPermitted.getObjectAt(index))
				.getMinimum().intValue();
	}

	public int getPermittedForMaxmum(int index)
	{
		int Maxmum;
		if (seqPermitted == null) {
			Maxmum = 0;
		} else {
			BigInteger tempMax = new GeneralSubtree((ASN1Sequence)seqPermitted.getObjectAt(index)).getMaximum();
			// An absent maximum means no upper bound and is reported as -1, distinct from the 0
			// returned when there are no permitted subtrees at all.
			Maxmum = tempMax == null ? -1 : tempMax.intValue();
		}
		return Maxmum;
	}

	public int getExcludedForBaseType(int index)
	{
		return (seqExcluded == null) ? 0 : new GeneralSubtree((ASN1Sequence)seqExcluded.getObjectAt(index)).getBase()
				.getTagNo();
	}

	public String getExcludedForBase(int index)
	{
		return (seqExcluded == null) ? null : GeneralNameToString(new GeneralSubtree(
				(ASN1Sequence)seqExcluded.getObjectAt(index)).getBase());
	}

	public int getExcludedForMinmum(int index)
	{
		return (seqExcluded == null) ? 0 : new GeneralSubtree((ASN1Sequence)seqExcluded.getObjectAt(index))
				.getMinimum().intValue();
	}

	public int getExcludedForMaxmum(int index)
	{
		int Maxmum;
		if (seqExcluded == null) {
			Maxmum = 0;
		} else {
			BigInteger tempMax = new GeneralSubtree((ASN1Sequence)seqExcluded.getObjectAt(index)).getMaximum();
			// An absent maximum gives -1 here as well, as on the permitted side.
			Maxmum = tempMax == null ? -1 : tempMax.intValue();
		}
		return Maxmum;
	}

	private String GeneralNameToString(GeneralName tempGeneralName)
	{
		String retString = null;
		// Tags 1, 2 and 6 hold IA5 text, 4 a directory name, 7 raw address bytes and 8 an object
		// identifier; any other tag returns null.
		switch (tempGeneralName.getTagNo()) {
			case 1:
			case 2:
			case 6:
				retString = ((DERIA5String)tempGeneralName.getName()).getString();
				break;
			case 4:
				retString = X509Name.getInstance(tempGeneralName.getName()).toString();
				break;
			case 7:
				StringBuffer tempSB = new StringBuffer();
				byte[] tempByte = ((DEROctetString)tempGeneralName.getName()).getOctets();
				int i;
				int tempInt;
				for (i = 0; i < 4; i++) {
					// Java bytes are signed, so negatives are shifted into 0 to 255: -64 becomes
					// 192.
					tempInt = (tempByte[i] >= 0) ? tempByte[i] : 256 + tempByte[i];
					tempSB.append(String.valueOf(tempInt));
					if (i < 3) {
						tempSB.append(".");
					}
				}
				if (tempByte.length > 4) {
					tempSB.append("/");
					for (i = 4; i < tempByte.length; i++) {
						tempInt = (tempByte[i] >= 0) ? tempByte[i] : 256 + tempByte[i];
						tempSB.append(String.valueOf(tempInt));
						if (i < tempByte.length - 1) {
							tempSB.append(".");
						}
					}
				}
				retString = tempSB.toString();
				break;
			case 8:
				retString = ((DERObjectIdentifier)tempGeneralName.getName()).getId();
				break;
		}
		return retString;
	}

	/**
	 * 设置名称约束允许的项.
	 *
	 * @param valueType 描述被约束的名称的结构的类型
	 * @param value     对应的被约束的名称
	 * @param max       约束的范围，与下面的猜测要联合使用。
	 * @param min       约束的范围的起始.
	 * @throws PKIException 生成错误的处理
	 */

	public void addPermitted(short valueType, String value, Integer max, Integer min) throws PKIException
	{
		Permitted.add(GenDerObject(valueType, value, max, min));
	}

	/**
	 * 设置名称约束禁止的项.
	 *
	 * @param valueType 描述被约束的名称的结构的类型
	 * @param value     对应的被约束的名称
	 * @param max       约束的范围，与下面的猜测要联合使用。
	 * @param min       约束的范围的起始.
	 * @throws PKIException 生成错误的处理
	 */
	public void addExcluded(short valueType, String value, Integer max, Integer min) throws PKIException
	{
		Excluded.add(GenDerObject(valueType, value, max, min));
	}

	public byte[] encode() throws PKIException
	{
		// An empty list is left out. With neither permitted nor excluded entries, encoding fails
		// with 850503.
		if (Permitted.size() > 0 || Excluded.size() > 0) {
			ASN1SequenceExt subtrees = new ASN1SequenceExt();

			// Both tagged lists are built first, but each is added only when non-empty, so a
			// one-sided constraint encodes just one of tags 0 and 1, with permitted always ahead
			// of excluded.
			DERTaggedObject dto_Permitted = new DERTaggedObject(false, 0, new DERSequence(Permitted));
			DERTaggedObject dto_Excluded = new DERTaggedObject(false, 1, new DERSequence(Excluded));

			if (Permitted.size() > 0) {
				subtrees.addObject(dto_Permitted);
			}
			if (Excluded.size() > 0) {
				subtrees.addObject(dto_Excluded);
			}

			// The NameConstraints DER becomes the extension value bytes.
			return new DEROctetString(new NameConstraints(subtrees).getDERObject()).getOctets();

		} else {
			throw new PKIException("850503", "扩展域的数据项为空");
		}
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

	//外部用户传入类型所对应的值得到该类型所对应的DERObject对象。
	private DERObject GenDerObject(short valueType, String value, Integer max, Integer min) throws PKIException
	{
		ASN1SequenceExt temp = new ASN1SequenceExt();
		// The base name is tagged with valueType, and that tag is what the base-type getters
		// report after parsing.
		temp.addObject(new DERTaggedObject(valueType, TypeConversion(valueType, value)));

		// Minimum goes before maximum, under tags 0 and 1, following the GeneralSubtree field
		// order; a null bound is left out.
		if (min != null) {
			temp.addObject(new DERTaggedObject(0, new DERInteger(min.intValue())));
		}
		if (max != null) {
			temp.addObject(new DERTaggedObject(1, new DERInteger(max.intValue())));
		}
		return new GeneralSubtree(temp).getDERObject();
	}

	//外部输入的类型及对应的值转化为ASN.1结构
	private DEREncodable TypeConversion(short valueType, String value) throws PKIException
	{
		DEREncodable derencodable = null;
		// Types without a case here, such as 5 or 8, leave derencodable null and fail with the
		// same 850504 as X.400 addresses.
		switch (valueType) {
			case X400ADDRESS:
				throw new PKIException("850504", "扩展域的数据类型在该方法中不支持");
			case DIRECTORYNAME:
				derencodable = new X509Name(value);
				break;
			case DNSNAME:
			case RFC822NAME:
			case UNIFORMRESOURCEIDENTIFIER:
				derencodable = new DERIA5String(value);
				break;
			// Address text becomes 4 bytes, or 8 with a mask, through IP4Address.
			case IPADDRESS:
				//注意转化处理
				derencodable = new DEROctetString(IP4Address(value));
				break;
		}
		if (derencodable == null) {
			throw new PKIException("850504", "扩展域的数据类型在该方法中不支持");
		} else {
			return derencodable;
		}
	}

	//处理IP地址以字符串表示形式到字节数组的转化
	private byte[] IP4Address(String value)
	{
		String[] allip = value.split("/");
		byte[] ip4_byte = null;
		if (allip.length == 2) {
			ip4_byte = new byte[8];
			GenIP4Address(ip4_byte, allip[0]);
			byte[] ip4_mask = new byte[4];
			GenIP4Address(ip4_mask, allip[1]);

			System.arraycopy(ip4_mask, 0, ip4_byte, 4, 4);
		} else if (allip.length == 1) {
			ip4_byte = new byte[4];
			GenIP4Address(ip4_byte, value);
		}
		return ip4_byte;
	}

	private void GenIP4Address(byte[] ip4_byte, String value)
	{
		int pos;
		// Reads four dotted decimal parts; each is narrowed with byteValue, so 255 is stored as
		// -1, which has the same bits as unsigned 255.
		for (int i = 0; i < 4; i++) {
			pos = value.indexOf(".");
			if (pos == -1) {
				ip4_byte[i] = Integer.valueOf(value).byteValue();
			} else {
				ip4_byte[i] = Integer.valueOf(value.substring(0, pos)).byteValue();
			}
			// On the last part indexOf returns -1, so substring(0) keeps the whole remaining text;
			// a part that is not a number throws NumberFormatException.
			value = value.substring(pos + 1, value.length());
		}
	}
}
