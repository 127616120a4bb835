/*
 * Parses the signing server's XML replies into entity objects and supplies the Base64 helpers that
 * UtilsInfo also uses. Each parser builds a JDOM document from the reply with external entities
 * resolved to empty input. Most parsers copy the root's ERROR attribute and read child elements
 * only when it is "0". Parse or I/O failures set the error field to "error", except that
 * batchValidationAnalysis returns null and getServiceTimeAnalysis returns "". Base64 attributes
 * are decoded by getFromBASE64String (text read as GBK) or getFromBASE64Byte (raw bytes).
 */
package org.melrodex.pdfdroid.analysis;

import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.melrodex.pdfdroid.entiy.SaveFileStatus;
import org.melrodex.pdfdroid.entiy.Seal;
import org.melrodex.pdfdroid.entiy.SealImag;
import org.melrodex.pdfdroid.entiy.SealList;
import org.melrodex.pdfdroid.entiy.SignSealList;
import org.melrodex.ui.viewer.BatchValidation;
import org.melrodex.ui.viewer.SignOrDelectLog;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Xmlread {
	
	/**
	 * 外部实体一律解析为空内容
	 */
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		// Answers every external DTD or entity lookup with an empty stream, so a DOCTYPE reference
		// never opens a file or URL while parsing.
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * 列出签章印章
	 * @param xmlDoc
	 * @return
	 */
	public static SignSealList sealFileListAnalysis(String xmlDoc) {
		StringReader xmlString = new StringReader(xmlDoc);
		InputSource source = new InputSource(xmlString);
		SAXBuilder saxb = new SAXBuilder();	
		saxb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		SignSealList signSealList = new SignSealList();
		ArrayList<SealList> sList = new ArrayList<SealList>();
		try {
			Document doc = saxb.build(source);
			Element root = doc.getRootElement();
			// The raw ERROR value is stored first, so callers see "1", "0", null or any other
			// text; children are read only when it is "0".
			signSealList.setError(root.getAttributeValue("ERROR"));
			if("1".equals(root.getAttributeValue("ERROR"))){
				
			}else if("0".equals(root.getAttributeValue("ERROR"))){
				List node = root.getChildren();
				for (int i = 0; i < node.size(); i++) {
					Element e = (Element) node.get(i);
					// Only direct children named exactly "Seal" count. Name and Code are decoded
					// as GBK, and a malformed value becomes null.
					if("Seal".equals(e.getName())){
						SealList seallist = new SealList();
						seallist.setCertId(e.getAttributeValue("ID"));
						seallist.setSealId(e.getAttributeValue("sealId"));
						seallist.setName(getFromBASE64String(e.getAttributeValue("Name")));
						seallist.setCode(getFromBASE64String(e.getAttributeValue("Code")));
						seallist.setImei(e.getAttributeValue("LoginName"));
						sList.add(seallist);
					}
				}
				// On any ERROR other than "0", the list is never set on the result.
				signSealList.setSeList(sList);
			}

		} catch (JDOMException e) {
			signSealList.setError("error");
		} catch (IOException e) {
			signSealList.setError("error");
		}
		return signSealList;
	}

	/**

	*获取印章根据印章id

	*@param xmlDoc

	*@return

	*/
	public static SealImag sealImgAnalysis(String xmlDoc) {
		StringReader xmlString = new StringReader(xmlDoc);
		InputSource source = new InputSource(xmlString);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		
		SealImag sealimg = new SealImag();
		try {
			Document doc = saxb.build(source);
			Element root = doc.getRootElement();
			sealimg.setError(root.getAttributeValue("ERROR"));
			if("1".equals(root.getAttributeValue("ERROR"))){
				
			}else if("0".equals(root.getAttributeValue("ERROR"))){
				List node = root.getChildren();
				for (int i = 0; i < node.size(); i++) {
					Element e = (Element) node.get(i);
					// The element name is trimmed before comparing. With several IMGFIlE children,
					// each overwrites the previous fields, so the last one wins.
					if("IMGFIlE".equals(e.getName().trim())){
						sealimg.setSealId(e.getAttributeValue("SEALID"));
						sealimg.setSealCode(e.getAttributeValue("SEALCODE"));
						sealimg.setSealName(getFromBASE64String(e.getAttributeValue("SEALNAME")));
						sealimg.setSealType(e.getAttributeValue("SEALTYPE"));
						sealimg.setSealOrgName(getFromBASE64String(e.getAttributeValue("SEALORGNAME")));
						// Literal CDATA markers are removed from the text before decoding; text
						// that cannot be decoded leaves a null image.
						sealimg.setSealImg(getFromBASE64Byte(delectSign(e.getText())));
					}
				}
			}
		} catch (JDOMException e) {
			sealimg.setError("error");
		} catch (IOException e) {
			sealimg.setError("error");
		}
	return sealimg;
	}

	/**
	 * 服务器证书解析 (SqlServlet.getURLDownloadCertInfo). The reply's one form, for the viewer and
	 * the signing server alike: <CERT ERROR="0" CERTID="id" CERTPWD="password" PFX="Base64 of the
	 * PKCS#12" SEALNAME="name" SEALIMG="Base64 of the seal's image"/>, the seal only when the
	 * holder has one; any other ERROR carries nothing else.
	 * @param xmlDoc
	 * @return
	 */
	public static Seal certDataAnalysis(String xmlDoc) {
		StringReader xmlString = new StringReader(xmlDoc);
		InputSource source = new InputSource(xmlString);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Seal seal = new Seal();
		try {
			Element root = saxb.build(source).getRootElement();
			seal.setError(root.getAttributeValue("ERROR"));
			// Attributes are read whatever ERROR says; missing ones give null, which
			// getFromBASE64Byte passes through, so an error reply yields null fields.
			seal.setCertID(root.getAttributeValue("CERTID"));
			seal.setCertPwd(root.getAttributeValue("CERTPWD"));
			seal.setPfxData(getFromBASE64Byte(root.getAttributeValue("PFX")));
			seal.setSealName(root.getAttributeValue("SEALNAME"));
			seal.setSealImgData(getFromBASE64Byte(root.getAttributeValue("SEALIMG")));
		} catch (JDOMException e) {
			seal.setError("error");
		} catch (IOException e) {
			seal.setError("error");
		}
		return seal;
	}

	/**
	 * 批量验证结果解析
	 * @param xmlDoc
	 * @return
	 */
	public static ArrayList<BatchValidation> batchValidationAnalysis(String xmlDoc) {
		StringReader xmlString = new StringReader(xmlDoc);
		InputSource source = new InputSource(xmlString);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		BatchValidation batchVali;
		ArrayList<BatchValidation> batchValilist = new ArrayList<BatchValidation>();
		try {
			Document doc = saxb.build(source);
			Element root = doc.getRootElement();
			List node = root.getChildren();
			for (int i = 0; i < node.size(); i++) {
				Element e = (Element) node.get(i);
				// There is no ERROR check: every direct "SIG" child becomes an entry, with all
				// values kept as raw strings.
				if ("SIG".equals(e.getName())) {
					batchVali = new BatchValidation();
					batchVali.setId(e.getAttributeValue("id"));
					batchVali.setSealType(e.getAttributeValue("type"));
					batchVali.setIsValidation(e.getAttributeValue("result"));
					batchVali.setSignTime(e.getAttributeValue("datetime"));
					batchVali.setValidtime(e.getAttributeValue("validtime"));
					batchVali.setSubject(e.getAttributeValue("cert_subject"));
					batchVali.setIssuer(e.getAttributeValue("cert_issuer"));
					batchValilist.add(batchVali);
				}
			}
		} catch (JDOMException e) {
			// Failure returns null rather than an empty list, so callers must tell unparseable
			// (null) apart from no SIG elements (empty).
			batchValilist = null;
		} catch (IOException e) {
			batchValilist = null;
		}
		return batchValilist;
	}
	/**
	 * 获取服务器时间
	 * @param xmlDoc
	 * @return
	 */
	public static String getServiceTimeAnalysis(String xmlDoc) {
		StringReader xmlString = new StringReader(xmlDoc);
		InputSource source = new InputSource(xmlString);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		String time = "";
		try {
			Document doc = saxb.build(source);
			Element root = doc.getRootElement();
			// A missing DOCUMENT child, as in an error reply, and parse failures return "".
			Element element = root.getChild("DOCUMENT");
			if (element != null) time = element.getAttributeValue("TIME");
		} catch (JDOMException e) {
		} catch (IOException e) {
		}

		return time;
	}

	/**
	 * 标准base64解码
	 * 根据base64字符串，生成gbk字符串
	 * @param s
	 * @return
	 */
	public static String getFromBASE64String(String s) 
	{
		String s1 = null;
		if (s != null) {
			try {
				// Base64 text is ASCII, so the platform charset used by getBytes() leaves it
				// unchanged; the decoded bytes are read as GBK, and any error leaves null.
				byte b[] = Base64.decode(s.getBytes(), Base64.DEFAULT);
				s1 = new String(b,"gbk");
			} catch (Exception e) {
			
			}
		}
		return s1;
	}

	/**
	 * 标准base64解码
	 * 根据base64字符串，生成byte数组
	 * @param s
	 * @return
	 */
	public static byte[] getFromBASE64Byte(String s) 
	{
	byte[] bs = null;
		if (s != null) {
			try {
				// Returns null for null input or when decoding throws on malformed text.
				bs = Base64.decode(s.getBytes(), Base64.NO_WRAP);
			} catch (Exception e) {
			
			}
		}
		return bs;
	}
	/**
	 * 保存PDF文件
	 * @param xmlDoc
	 * @return
	 */
	public static SaveFileStatus savePDFFile(String xmlDoc) {
		StringReader xmlString = new StringReader(xmlDoc);
		InputSource source = new InputSource(xmlString);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		
		SaveFileStatus pdfFile = new SaveFileStatus();
		try {
			Document doc = saxb.build(source);
			Element root = doc.getRootElement();
			pdfFile.setError(root.getAttributeValue("ERROR"));
			if("1".equals(root.getAttributeValue("ERROR"))){
				
			}else if("0".equals(root.getAttributeValue("ERROR"))){
				List node = root.getChildren();
				for (int i = 0; i < node.size(); i++) {
					Element e = (Element) node.get(i);
					if("DOCUMENT".equals(e.getName())){
						// With several DOCUMENT children, the last RESULT wins.
						pdfFile.setFlag(e.getAttributeValue("RESULT"));
					}
				}
			}
		} catch (JDOMException e) {
			pdfFile.setError("error");
		} catch (IOException e) {
			pdfFile.setError("error");
		}
		return pdfFile;
	}
	/**
	 * byte数组base64编码
	 * @param input
	 * @return
	 */
	public static byte[] getFromBASE64ByteEncode(byte input[])
	{
		byte[] bs = null;
		if (input.length>=0) {
			try {
				// NO_WRAP output has no line breaks, unlike the DEFAULT output of
				// getFromBASE64StringEncode.
				bs = Base64.encode(input, Base64.NO_WRAP);
			} catch (Exception e) {
				
			}
		}
		return bs;
	}
	/**
	 * 签章日志获取解析
	 */
	public static SignOrDelectLog getSignOrDelectAnalysis(String xmlDoc) {
		StringReader xmlString = new StringReader(xmlDoc);
		InputSource source = new InputSource(xmlString);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		SignOrDelectLog conSignList = new SignOrDelectLog();
		try {
			Document doc = saxb.build(source);
			Element root = doc.getRootElement();
			// Only ERROR is copied; the rest of the reply is ignored.
			conSignList.setFalg(root.getAttributeValue("ERROR")); 
		} catch (JDOMException e) {
			conSignList.setFalg("error"); 
		} catch (IOException e) {
			conSignList.setFalg("error"); 
		}
		return conSignList;
	}
	/**
	 * 根据byte数组，生成base64字符串
	 * @param input
	 * @return
	 */
	public static String getFromBASE64StringEncode(byte input[])
	{
		String s = null;
		if (input.length>=0) {
			try {
				// DEFAULT inserts line breaks into the output, so the string that UtilsInfo stores
				// in preferences contains newlines.
				byte[] b = Base64.encode(input, Base64.DEFAULT);
				s = new String(b);
			} catch (Exception e) {
				
			}
		}
		return s;
	}
	/**
	 * 字符串(utf-8)base64编码
	 * @param input
	 * @return
	 */
	public static String getFromBASE64ByteEncode(String input)
	{
		String s = null;
		if (input!=null) {
			try {
				// Input is encoded as UTF-8 while getFromBASE64String decodes as GBK, so for
				// non-ASCII text the two do not give back the same string.
				byte[] b = Base64.encode(input.getBytes("utf-8"), Base64.DEFAULT);
				s = new String(b);
			} catch (Exception e) {
				
			}
		}
		return s;
	}
	/**
	 * 去掉图片CDATA标签
	 * @param str
	 * @return
	 */
	public static String delectSign(String str)
	{
		// Removes every occurrence of both markers anywhere in the string; a null argument throws
		// NullPointerException.
		return str.replace("<![CDATA[", "").replace("]]>", "");
	}
}
