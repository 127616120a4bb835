/*
 * File and storage helpers for the app's external-storage area. They build and create the "esa"
 * folder tree, read whole files into byte arrays, write byte arrays to paths and report free
 * space. They also serialize JDOM request documents to bytes. Instances carry a root path chosen
 * by the constructor, while the static status string is shared by all callers.
 */
package org.melrodex.pdfdroid.analysis;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 文件操作工具类
 */

public class FileUtils {
	/**
	 * Root path set once by the constructor. The no-argument form ends it with "/".
	 */
	private String SDPATH;
	/**
	 * Shared across all instances; starts as "0" and changes only through the setter.
	 */
	private static String isSuesss = "0";

	public static String getIsSuesss() {
		return isSuesss;
	}

	public static void setIsSuesss(String isSuesss) {
		FileUtils.isSuesss = isSuesss;
	}

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * Uses the mounted external-storage root with a trailing "/", else the fixed "/sdcard/"
	 * fallback.
	 */
	public FileUtils() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		} else
			SDPATH = "/sdcard/";
	}

	/**
	 * Sign is appended directly, with no separator after it.
	 */
	public FileUtils(String Sign) {
		SDPATH = "/sdcard/esa/" + Sign;
	}

	/**
	 * Returns null when storage is not mounted.
	 */
	public static File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir;
	}

	/**
	 * createNewFile does nothing if the file exists, and the File is returned either way. Parent
	 * directories are not created.
	 */
	public File creatSDFile1(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * mkdir creates only the last path level. Its result is ignored, so the returned File may not
	 * exist.
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(dirName);
		dir.mkdir();
		return dir;
	}

	public File creatSDDir1(String dirName) {
		File dir = new File(dirName);
		dir.mkdir();
		return dir;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public static boolean isSdCardExist() {
		// 判断sd卡是否存在
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取存放要签名的pdf文档的路径
	 */
	public String getPdfFilePath(FileUtils fileUtils, String path,
			String signatureStutis) {
		// concat adds no separator, so path must end with "/". For example, "/sdcard/" becomes
		// "/sdcard/esa".
		String pathesa = path.concat("esa");
		if (!fileUtils.isFileExist(pathesa)) {
			fileUtils.creatSDDir(pathesa);
		}
		String pathsignature = null;
		// Status "0"→NeedSigns, "1"→NotNeedSigns, "2"→download, "3"→upload. Any other value leaves
		// pathsignature null, and new File(null) in isFileExist then throws NullPointerException.
		if ("0".equals(signatureStutis)) {
			pathsignature = pathesa.concat("/NeedSigns");
		} else if ("1".equals(signatureStutis)) {
			pathsignature = pathesa.concat("/NotNeedSigns");
		} else if ("2".equals(signatureStutis)) {
			pathsignature = pathesa.concat("/download");
		} else if ("3".equals(signatureStutis)) {
			pathsignature = pathesa.concat("/upload");
		}
		if (!fileUtils.isFileExist(pathsignature)) {
			fileUtils.creatSDDir(pathsignature);
		}
		return pathsignature;
	}

	/**
	 * 创建日志信息的xml文件
	 *
	 */
	public static byte[] createSaveLogXml(String sealId, String sealName,
			String docId, String mac, String userId, String signLogInfo,
			String certId, String isSystemOutputOrInput, String operation) {
		// 根节点数据
		Element element = new Element("DATA");
		Document document = new Document(element);
		Element content = new Element("DOCUMENT");
		content.setAttribute("sealId", sealId);
		content.setAttribute("userId", userId);
		content.setAttribute("sealName", sealName);
		content.setAttribute("mac", mac);
		content.setAttribute("signLogInfo", signLogInfo);
		content.setAttribute("docId", docId);
		content.setAttribute("certId", certId);
		content.setAttribute("operation", operation);
		content.setAttribute("isSystemOutputOrInput", isSystemOutputOrInput);
		element.addContent(content);

		/******* 设置xml的输出格式 *****************/
		Format format = Format.getPrettyFormat();
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Any serialization error is swallowed, and whatever bytes were already written are
		// returned.
		try {
			xmlout.output(document, out);
			out.toString("gbk");
			out.close();
		} catch (Exception e) {
		}
		return out.toByteArray();
	}

	/**
	 * 创建获取印章列表信息的xml文件
	 *
	 */
	public static byte[] createGetSealListXml(String loginname,
			String xmlbasecertdata, String certPassword, String userId,
			String sealType) {
		Element element = new Element("DATA");//创建根节点
		Document document = new Document(element);
		Element content = new Element("UserInfo");
		content.setAttribute("loginname", loginname);
		content.setAttribute("sealType", sealType);
		content.setAttribute("userId", userId);
		element.addContent(content);
		Element cert = new Element("CerData");
		cert.setAttribute("certPwd", certPassword);
		content.addContent(cert);
		cert.setText(xmlbasecertdata);//证书原文
		Format format = Format.getPrettyFormat();
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			xmlout.output(document, out);
			out.toString("gbk");
			out.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
	/**
	 * 创建获取印章列表信息的xml文件
	 * 
	 */
	public static byte[] createGetSealListXml(String loginname,
			String xmlbasecertdata, String userId) {
		Element element = new Element("DATA");//创建根节点
		Document document = new Document(element);
		Element content = new Element("UserInfo");
		content.setAttribute("loginname", loginname);
		content.setAttribute("userId", userId);
		element.addContent(content);
		Element cert = new Element("CerData");
		content.addContent(cert);
		cert.setText(xmlbasecertdata);//证书原文
		Format format = Format.getPrettyFormat();
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			xmlout.output(document, out);
			out.toString("gbk");
			out.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * 读取文件数据为字符串
	 */

	public String readdata(String str) {
		// Sizes the buffer from the file length and fills it with one read call. The bytes are
		// decoded with the platform default charset. Returns null if the file is missing.
		File f = null;
		FileInputStream bi = null;
		f = new File(str);
		byte[] buffer = null;
		String status = null;
		try {
			bi = new FileInputStream(f);
			buffer = new byte[(int) f.length()];
			bi.read(buffer);
			status = new String(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	public byte[] readPDFData(String str) {
		// Returns null when the file does not exist.
		File f = null;
		FileInputStream bi = null;
		f = new File(str);
		byte[] buffer = null;
		try {
			if (f.exists()) {
				bi = new FileInputStream(f);
				buffer = new byte[(int) f.length()];
				bi.read(buffer);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 将字节数组写入到SD卡中
	 */
	public boolean write2SDFromInput(String path, String fileName,
			byte[] buffer) {
		boolean fal = false;
		// Creates at most one missing directory level, then joins path and name with "/" and
		// overwrites any existing file. Returns true only after close succeeds.
		try {
			if (!isFileExist(path)) {
				creatSDDir1(path);
			}
			String pdfpath = path + "/" + fileName;
			File file = new File(pdfpath);
			FileOutputStream os = new FileOutputStream(file);
			os.write(buffer);
			os.flush();
			os.close();
			fal = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fal;
	}

	/**
	 * 将字节数组写入到SD卡中
	 */
	public boolean write2SDFromInput(String path, byte[] buffer) {
		// Errors are silently turned into a false result.
		boolean fal = false;
		try {
			File file = new File(path);
			FileOutputStream os = new FileOutputStream(file);
			os.write(buffer);
			os.flush();
			os.close();
			fal = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return fal;
	}

	/**
	 * 获取SD卡的可用容量
	 */
	public static long getAvailaleSize() {
		// Result is in kilobytes: for example, 1000 available blocks × 4096 bytes / 1024 = 4000.
		// The product is formed in long before the division. Returns -1 when storage is not
		// mounted.
		long len = 0;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			len = availableBlocks * blockSize / 1024;
		} else {
			len = -1;
		}
		return len;
	}

	/**
	 * 获取证书文件
	 */
	public static byte[] getCertificateData(String path) {
		// Null when the file is absent or reading fails.
		byte[] buffer = null;
		FileInputStream fis;
		try {
			File file = new File(path);
			if (file.exists()) {
				fis = new FileInputStream(file);
				buffer = new byte[(int) file.length()];
				fis.read(buffer);
				fis.close();
			}

		} catch (IOException e) {
			buffer = null;
		}
		return buffer;
	}

	// 获取PDF文件
	/**
	 * 读取分析文件
	 */
	public static byte[] getPDFFileData(File file) {
		// A missing file throws FileNotFoundException, an IOException, so the result is null.
		byte[] buffer;
		try {
			FileInputStream fis = new FileInputStream(file);
			buffer = new byte[(int) file.length()];
			fis.read(buffer);
			fis.close();
		} catch (IOException e) {
			buffer = null;
		}
		return buffer;
	}

	/**
	 * 根据路径读取PDF文件数据
	 */
	public static byte[] getPDFFileData(String path) {
		byte[] buffer;
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			buffer = new byte[(int) file.length()];
			fis.read(buffer);
			fis.close();
		} catch (IOException e) {
			buffer = null;
		}
		return buffer;
	}

	/**
	 * 从sd卡获取PFX证书文件
	 */
	public static byte[] getPFXFileData(String path) {
		// Same whole-file read as getPDFFileData.
		return getPDFFileData(path);
	}

	/**
	 * 从sd卡获印章数据
	 */
	public static byte[] getDatFileData(String path) {
		return getPDFFileData(path);
	}

}
