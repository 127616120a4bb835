/*
 * Keeps one PFX certificate store in SharedPreferences as Base64 under "pfxDataBase64". The store
 * can be imported from a file or from bytes, written back to a file, returned as bytes, or saved
 * again under a new password. Imports and file exports go ahead only when PFXControl can open the
 * data with the given password, and otherwise nothing is written. Small helpers beside these test
 * strings, build the certificate folder, read the service URL and send a handler message.
 */
package org.melrodex.cert.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.melrodex.pdfdroid.analysis.FileUtils;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.melrodex.pdfdroid.servert.ConnectionDetector;
import org.melrodex.pdfdroid.sql.SqlServlet;

public class UtilsInfo {

	public static boolean isNUll(String input) {
		boolean fal = false;
		if (null == input || "".equals(input)) {
			fal = true;
		}
		return fal;
	}
	/**
	 * Appends "esa" to the SD path with no separator, then "/cert", creating each folder that does
	 * not exist, and returns the cert folder path.
	 */
	public static String setPFXFilePath() {
		FileUtils fileUtils = new FileUtils();
		String pathesa = fileUtils.getSDPATH().concat("esa");
		if (!fileUtils.isFileExist(pathesa)) {
			fileUtils.creatSDDir(pathesa);
		}
		String certpath = pathesa.concat("/cert");
		if (!fileUtils.isFileExist(certpath)) {
			fileUtils.creatSDDir(certpath);
		}
		return certpath;
	}
	public static String getDateTimeMillis() {
		long time = System.currentTimeMillis();
		return Long.toString(time);
	}
	/**
	 * Missing or empty file data leaves the stored certificate untouched.
	 */
	public static void importPFXCert(String pfxCertPath, String certPwd,
			SharedPreferences mPre, Context activity) {
		byte[] pfxData = FileUtils.getPFXFileData(pfxCertPath);
		if (null != pfxData && pfxData.length > 0) {
			importPFXCert(pfxData, certPwd, mPre, activity);
		}
	}

	public static void importPFXCert(byte[] pfxData, String certPwd,
			SharedPreferences mPre, Context activity) {
		// Opening the data with the password is the only check; a successful open replaces any
		// store saved before.
		Certificate cert = new PFXControl().getCertificate(pfxData, null,
				certPwd);
		if (null != cert) {
			String pfxDataBase64 = Xmlread.getFromBASE64StringEncode(pfxData);
			mPre.edit().putString("pfxDataBase64", pfxDataBase64).commit();
		}
	}

	public static void exportPFXCert(String PFXCertPath, String certPwd,
			SharedPreferences mPre, Context activity) {
		String pfxDataBase64 = mPre.getString("pfxDataBase64", null);
		if (null != pfxDataBase64) {
			byte[] pfxData = Xmlread.getFromBASE64Byte(pfxDataBase64);
			if (pfxData != null && pfxData.length > 0) {
				PFXControl rpfx = new PFXControl();
				Certificate cert = rpfx.getCertificate(pfxData, null, certPwd);
				if (null != cert) {
					FileUtils fileUtils = new FileUtils();
					fileUtils.write2SDFromInput(PFXCertPath, pfxData);
				}
			}
		}
	}

	/**
	 * Unlike the file export, this does no password check; it returns null when nothing is stored.
	 */
	public static byte[] exportPFXCert(String certPwd,
			SharedPreferences mPre, Context activity) {
		byte[] pfxData = null;
		String pfxDataBase64 = mPre.getString("pfxDataBase64", null);
		if (null != pfxDataBase64) {
			pfxData = Xmlread.getFromBASE64Byte(pfxDataBase64);
		}
		return pfxData;
	}

	 /**
	  * Opens the store with the old password, rebuilds it around the same certificate and key
	  * under the new password, and replaces the stored value. A wrong old password or any
	  * exception leaves the stored value as it was.
	  */
	 public static void alertPFXCert(String TFCardOldPwd, String TFCardNewPwd,
			SharedPreferences mPre, Context activity) {
		try {
			String pfxDataBase64 = mPre.getString("pfxDataBase64", null);
			if (null != pfxDataBase64) {
				byte[] pfxData = Xmlread.getFromBASE64Byte(pfxDataBase64);
				if (pfxData != null && pfxData.length > 0) {
					PFXControl rpfx = new PFXControl();
					Certificate cert = rpfx.getCertificate(pfxData, null,
							TFCardOldPwd);
					PrivateKey privateKey = rpfx.getPrivateKey(pfxData,
							null, TFCardOldPwd);
					if (null != cert) {
						byte[] pfxNewData = PFXControl.createPfx(TFCardNewPwd,
								(X509Certificate) cert, privateKey);
						String pfxDataNewBase64 = Xmlread
								.getFromBASE64StringEncode(pfxNewData);
						mPre.edit().putString("pfxDataBase64", pfxDataNewBase64)
								.commit();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "urlSign", or null if unset, and as a side effect passes the stored "APP_VERSION",
	 * possibly null, to SqlServlet.
	 */
	public static String getServceUrl(SharedPreferences mPre, Context activity){
		 String conUrl = mPre.getString("urlSign", null);
		 String APP_VERSION = mPre.getString("APP_VERSION", null);
		 SqlServlet.setSofft(APP_VERSION);
		return conUrl;
	}
	/**
	 * True only for exactly "successful"; calling equals on the literal makes null give false.
	 */
	public static boolean ReturnServiceRelust(String falg){
		boolean is = false;
		 if("successful".equals(falg)){
			 is =true;
		 }
		return is;
	}
	public static boolean isInternetPresent(Context activity ){
		ConnectionDetector cd = new  ConnectionDetector( activity.getApplicationContext()); 
		return cd.isConnectingToInternet();
	}
	/**
	 * Sends an empty message with what 12; the handler that receives it decides what it means.
	 */
	public static void setMessage(Handler myHandler) {
	       Message msg = myHandler.obtainMessage();
	       msg.what = 12; 
	       myHandler.sendMessage(msg);
	}
}
