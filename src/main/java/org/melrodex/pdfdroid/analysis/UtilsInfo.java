/*
 * Static helpers for the signing app. They clamp menu settings, prepare SD-card folders, keep one
 * PKCS#12 certificate as Base64 text under the "pfxDataBase64" preference, query the device and
 * network, and convert dates, Bitmaps and Base64. The certificate methods all share that one
 * preference entry. Import writes it only after PFXControl yields a certificate for the given
 * password, export reads it back through Xmlread's Base64 decoding, and the password change
 * rewrites it. The date helpers chain into each other, so longToString goes long → Date → String →
 * Date → String.
 */
package org.melrodex.pdfdroid.analysis;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obravik.sign.R;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.melrodex.pdfdroid.servert.ConnectionDetector;
import org.melrodex.pdfdroid.sql.SqlServlet;

public class UtilsInfo {
	/**
	 * 判断是否为null 或者空
	 * null 返回 true
	 * else 返回 false
	 * @param exlFilePath
	 * @return
	 */
	public static boolean isNUll(String exlFilePath)
	{
		boolean fal = false;
		// Both null and "" give true; a string of spaces is not empty here, so "  " gives false.
		if(exlFilePath == null || "".equals(exlFilePath))
		{
			fal = true;
		}
		return fal;
	}
	/**
	 * 如果设定签名配置中的～菜单显示属性发生错误时menu 默认1
	 */
	public static int isMenuSet(int menu)
	{
		int falg = menu;
		// Any value other than 1 or 2 falls back to 1, so 0 or 3 both return 1.
		if(menu!=1 && menu!=2)
		{
			falg = 1;
		}
		return falg;
	}
	/**
	 * 是否显示按钮
	 */
	public static boolean isMenuShouw(int menu)
	{
		boolean fal = false;
		// Only 1 gives true; 2 and every other value give false.
		if(menu==1){
			fal = true;
		}else if(menu==2){
			fal = false;
		}
		return fal;
	}
	/**
	 * 返回印章导入状态状态
	 */
	public static String signInfoTransform(int sealNumber, Context activity)
	{
		String sealFalg="";
		// Codes -1 through 9 each map to a string resource; any other code returns the empty
		// string.
		if(sealNumber==-1){sealFalg = activity.getString(R.string.seal_failgf1);}
		else if(sealNumber==0){sealFalg = activity.getString(R.string.seal_failg0);}
		else if(sealNumber==1){sealFalg = activity.getString(R.string.seal_failg1);}
		else if(sealNumber==2){sealFalg = activity.getString(R.string.seal_failg2);}
		else if(sealNumber==3){sealFalg = activity.getString(R.string.seal_failg3);}
		else if(sealNumber==4){sealFalg = activity.getString(R.string.seal_failg4);}
		else if(sealNumber==5){sealFalg = activity.getString(R.string.seal_failg5);}
		else if(sealNumber==6){sealFalg = activity.getString(R.string.seal_failg6);}
		else if(sealNumber==7){sealFalg = activity.getString(R.string.seal_failg7);}
		else if(sealNumber==8){sealFalg = activity.getString(R.string.seal_failg8);}
		else if(sealNumber==9){sealFalg = activity.getString(R.string.seal_failg9);}
		return sealFalg;
	}
	public static String setPFXFilePath()
     {
   	  FileUtils fileUtils = new FileUtils();
   	  // "esa" is appended straight onto getSDPATH()'s result, so that path must already end with a
   	  // separator for the folder to land inside it.
   	  String pathesa = fileUtils.getSDPATH().concat("esa");
   	  boolean fal = fileUtils.isFileExist(pathesa);
   	  if(!fal)
   	  {
   		  fileUtils.creatSDDir(pathesa);;
   	  }
   	  // The parent folder is ensured first, then "cert" beneath it; the returned path has no
   	  // trailing slash, unlike setAPPFilePath.
   	  String certpath = pathesa.concat("/cert");
   	  boolean falcert = fileUtils.isFileExist(certpath);
   	  if(!falcert)
   	  {
   		  fileUtils.creatSDDir(certpath);;
   	  }
     	return certpath;
     }
     public static String setAPPFilePath()
     {
    	  FileUtils fileUtils = new FileUtils();
    	  String pathesa = fileUtils.getSDPATH().concat("esa");
    	  boolean fal = fileUtils.isFileExist(pathesa);
    	  if(!fal)
    	  {
    		  fileUtils.creatSDDir(pathesa);;
    	  }
      	// Unlike setPFXFilePath, the result ends with "/" so a file name can be appended directly.
      	return pathesa+"/";
     }
     public static String getDateTimeMillis()
     {
         // Returns epoch milliseconds as decimal text.
         long time = System.currentTimeMillis(); 
        return Long.toString(time);
     }
     
    /**
      * 导入证书 证书跟路径 密码　以及配置保存 
      * @param pfxCertPath
      * @param certPwd
      * @return
      */
     public static boolean importPFXCert(String pfxCertPath,String certPwd, final SharedPreferences mPre, Context activity)
     {
     	boolean fal = false;
     	// Reads the file's bytes and delegates to the byte[] overload; a null or empty read
     	// returns false without touching preferences.
     	byte[] pfxData = FileUtils.getPFXFileData(pfxCertPath);
     	if(pfxData!=null&&pfxData.length>0){
     		fal = importPFXCert(pfxData, certPwd, mPre, activity);
     	}
     	return fal;
     }
     /**
      * 导入证书 证书二进制源 密码　以及配置保存 
      * @param pfxData
      * @param certPwd
      * @return
      */
     public static boolean importPFXCert(byte[] pfxData,String certPwd, final SharedPreferences mPre, Context activity)
     {
     	boolean fal = false;
     	PFXControl rpfx = new PFXControl();
		// The bytes are stored only when getCertificate returns a certificate for this password;
		// otherwise the stored entry is left as it was.
		Certificate cert = rpfx.getCertificate(pfxData, null, certPwd);
		if(cert!=null)
		{
			String pfxDataBase64 = Xmlread.getFromBASE64StringEncode(pfxData);
			// commit() writes synchronously, so the entry is persisted before true is returned.
			mPre.edit().putString("pfxDataBase64", pfxDataBase64).commit();
			fal = true;
		}
     	return fal;
     }
     /**
      * PFX安全证书 进行导入配置文件
      * @param pfxData
      * @param certPwd
      * @param mPre
      * @return
      */
     public static boolean importPFXCert(byte[] pfxData,String certPwd, final SharedPreferences mPre)
     {
     	boolean fal= false;
     	PFXControl rpfx = new PFXControl();
		// Same check-and-store steps and the same preference key as the overload above, without a
		// Context parameter.
		Certificate cert = rpfx.getCertificate(pfxData, null, certPwd);
		if(cert!=null)
		{
			String pfxDataBase64 = Xmlread.getFromBASE64StringEncode(pfxData);
			mPre.edit().putString("pfxDataBase64", pfxDataBase64).commit();
			fal = true;
		}
     	return fal;
     }
     /**
      * 从配置中获取证书并写入文件
      * @param PFXCertPath
      * @param certPwd
      * @param mPre
      * @return
      */
     public static boolean exportPFXCert(String PFXCertPath,String certPwd, final SharedPreferences mPre, Context activity)
     {
     	// Returns false when nothing is stored, when decoding yields no bytes, or when the
     	// password does not open the certificate.
     	String pfxDataBase64 = mPre.getString("pfxDataBase64", null);
 		if(pfxDataBase64!=null){
 			byte[] pfxData = Xmlread.getFromBASE64Byte(pfxDataBase64);
 			if(pfxData!=null&&pfxData.length>0){
 				PFXControl rpfx = new PFXControl();
 				Certificate cert = rpfx.getCertificate(pfxData, null, certPwd);
 				if(cert!=null) {
 					FileUtils fileUtils = new FileUtils();
 					// The file is written only after the password check passes; the stored bytes
 					// go out unchanged, so the file keeps the stored password.
 					fileUtils.write2SDFromInput(PFXCertPath, pfxData);
 					return true;
 				}
 			}
 		}
     	return false;
     }
     /**
      * 从配置获取二进制PFX证书
      */
     public static byte[] exportPFXCert(String certPwd, final SharedPreferences mPre, Context activity)
     {
     	// No password check happens here, unlike the file export; the result is null when nothing
     	// is stored.
     	String pfxDataBase64 = mPre.getString("pfxDataBase64", null);
         if(pfxDataBase64!=null){
     		return Xmlread.getFromBASE64Byte(pfxDataBase64);
         }
         return null;
     }
     /**
      * 修改移动设备证书密码
      * @param TFCardOldPwd
      * @param TFCardNewPwd
      */
     public static void alertPFXCert(String TFCardOldPwd,String TFCardNewPwd, final SharedPreferences mPre, Context activity)
     {
     	byte[] pfxData;
 		try {
 			String pfxDataBase64 = mPre.getString("pfxDataBase64", null);
 			if(pfxDataBase64!=null){
 				pfxData = Xmlread.getFromBASE64Byte(pfxDataBase64);
 				if(pfxData!=null&&pfxData.length>0){
 					PFXControl rpfx = new PFXControl();
 					Certificate cert = rpfx.getCertificate(pfxData,null,TFCardOldPwd);
 					// Both the certificate and the private key are opened with the old password;
 					// if the certificate is null nothing is written.
 					PrivateKey privateKey = rpfx.getPrivateKey(pfxData,null,TFCardOldPwd);
 					if(cert!=null) {
 						//修改证书密码
 						byte[] pfxNewData = PFXControl.createPfx(TFCardNewPwd, (X509Certificate)cert, privateKey);
 						String pfxDataNewBase64 = Xmlread.getFromBASE64StringEncode(pfxNewData);
							mPre.edit().putString("pfxDataBase64", pfxDataNewBase64).commit();
 					}
 				}
 			}
 		} catch (Exception e) {
 		}
     }
     /**
      * 获取服务接口地址
      * @return
      */
     public static String getServceUrl(final SharedPreferences mPre, Context activity)
     {
     	String conUrl = mPre.getString("urlSign", null);
     	// Either value may be null if never saved; the version is handed to SqlServlet before the
     	// URL is returned, so calling this also sets that state.
     	String APP_VERSION = mPre.getString("APP_VERSION", null);
     	SqlServlet.setSofft(APP_VERSION);
     	return conUrl;
     }
     /**
      * 判断接口返回状态
      * @param falg
      * @return
      */
     public static boolean ReturnServiceRelust(String falg)
     {
     	// Only the exact string "successful" gives true; null, a different case or extra
     	// whitespace give false.
     	if("successful".equals(falg))
     	{
     		return true;
     	}else
     	{
     		return false;
     	}
     }
     
     /**
      * 判断网络
      * @return
      */
     public static boolean isInternetPresent(Context activity)
     {
     	ConnectionDetector cd;
     	cd = new ConnectionDetector(activity.getApplicationContext());
     	return cd.isConnectingToInternet();
     }
     /**
      * 是否为pad
      * 
      * @return
      */
     @TargetApi(Build.VERSION_CODES.DONUT)
     public static boolean isTabletDevice(Context activity) {
     	WindowManager mWinMan=(WindowManager)activity.getSystemService(activity.WINDOW_SERVICE);
     	Display display = mWinMan.getDefaultDisplay();
     	float xw = display.getWidth();
     	float xh = display.getHeight();
         DisplayMetrics dm = new DisplayMetrics();
         display.getMetrics(dm);
         // The diagonal in inches comes from pixels over physical dpi. For example, 1600×2560 px
         // at 320 dpi gives 5 by 8 inches, so the diagonal is sqrt(25+64) ≈ 9.43 and this counts
         // as a tablet. int divided by float is a float division, so no truncation occurs.
         double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
         double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
         double screenInches = Math.sqrt(x + y);
         return screenInches >= 8.0;
     }
     /**
      * 获取机器唯一标记
      * @return
      */
     public static String getSimSerialNumber(Context activity){
     	String s;
     	TelephonyManager tm = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
     	// Tablets get a UUID built from three identifiers; other devices return getDeviceId()
     	// directly.
     	boolean fal = isTabletDevice(activity);
     	if(fal)
     	{
 	        final String tmDevice, tmSerial, androidId;
 	        // Prefixing "" turns a null result into the text "null", so the hashCode() calls below
 	        // never meet a null.
 	        tmDevice = "" + tm.getDeviceId();
 	        tmSerial = "" + tm.getSimSerialNumber();
 	        androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(),
 	                android.provider.Settings.Secure.ANDROID_ID);
 	        // The Android ID hash fills the high 64 bits. In the low 64 bits, the device-ID hash
 	        // is shifted left 32 and OR-ed with the SIM serial hash. That int is sign-extended to
 	        // long, so a negative serial hash also sets all 32 upper bits.
 	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
 	        s = deviceUuid.toString();
     	}else
     	{
     		s = tm.getDeviceId();
     	}
         return s;
     }
     /**
      * 发送线上程
      * @param myHandler
      */
     public static void setMessage(Handler myHandler)
     {
         // The message is obtained from this handler, so sendMessage delivers it back to the same
         // handler; what = 12 is the code its receiver must match.
         Message msg = myHandler.obtainMessage();
         msg.what = 12;
         myHandler.sendMessage(msg);
     }
   
     /**
      * 日期转字符串
      * date:日期
      * format:字符串时间格式：2014-01-02 05:06:07->"yyyy-MM-dd HH:mm:ss"
      * @return
      */
     public static String dateToString(Date data, String formatType) {
         // A new SimpleDateFormat per call, using the default locale and time zone.
         return new SimpleDateFormat(formatType).format(data);
     }
     /**
      * long转字符串 
      * currentTime:要转化的long类型的时间 
      * formatType:要转化的string类型的时间格式
      * 
      */
     public static String longToString(long currentTime, String formatType) throws ParseException {
         // The round trip truncates to the pattern's precision; for example, "yyyy-MM-dd" drops
         // the time of day.
         Date date = longToDate(currentTime, formatType); // long转Date
         return dateToString(date, formatType); // date类型转成String
     }
     /**
      * 字符串转日期
      * strTime:要转换的字符串
      * formatType:字符串时间格式：2014-01-02 05:06:07->"yyyy-MM-dd HH:mm:ss"
      * @return
      */
     public static Date stringToDate(String strTime, String formatType)throws ParseException {
         SimpleDateFormat formatter = new SimpleDateFormat(formatType);
         return formatter.parse(strTime);
     }
     /**
      * 转换 long型转成Date类型
      * currentTime:要转换的long类型的时间long currentTime = System.currentTimeMillis();
      * formatType:要转换的时间格式yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒
      * @throws ParseException
      */
     public static Date longToDate(long currentTime, String formatType)throws ParseException {
         // Formatting and then parsing zeroes every field the pattern lacks; with "yyyy-MM-dd
         // HH:mm", seconds and milliseconds become 0.
         Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
         String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
         return stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
     }
     /**
      * 把时间根据时间格式转换为时间戳
      */
     public static long stringToLong(String strTime, String formatType)throws ParseException {
         // Text that does not match the pattern propagates as ParseException to the caller.
         Date date = stringToDate(strTime, formatType); // String类型转成date类型
         if (date == null) {
             return 0;
         } else {
             return dateToLong(date); // date类型转成long类型
         }
     }
     
     /**
      * 把时间转换成时间戳
      */
     public static long dateToLong(Date date) {
         return date.getTime();
     }
     /**
      * 图片格式转换
      */
     public static Bitmap stringtoBitmap(String string) {
         Bitmap bitmap = null;
         try {
             // Malformed Base64 throws and is caught here; bad input or bytes that are not an
             // image both lead to a null return.
             byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
             bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                     bitmapArray.length);
         } catch (Exception e) {
             e.printStackTrace();
         }
     	
         return bitmap;
     }
     public static String bitmaptoString(Bitmap bitmap){
         ByteArrayOutputStream bStream = new ByteArrayOutputStream();
         // PNG is lossless, so the quality value has no effect; DEFAULT flags insert line breaks
         // into the Base64 output.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
         byte[] bytes = bStream.toByteArray();
         return Base64.encodeToString(bytes, Base64.DEFAULT);
     }
     public static byte[] bitmaptoByte(Bitmap bitmap){
         ByteArrayOutputStream bStream = new ByteArrayOutputStream();
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
         // The same PNG bytes that bitmaptoString encodes, returned without Base64.
         return bStream.toByteArray();
     }
}
