/*
 * Builds Intents that open ViewerActivity on a local PDF and tell it what to do through extras.
 * Each launch method sets the file URI with the PDF MIME type plus its own set of keys, such as
 * infaceType, ocationMode, page and positioning values. It then hands the Intent to
 * openPDFSignInface, which adds isTitleShow and starts the activity for a result from the given
 * context cast to Activity. The isInface flag, fixed by the constructor, goes into every Intent,
 * and loginname goes into all of them except the one from pdfSingAPPInface. pdfSingAPPInface fills
 * its extras from a JSONArray and returns the Intent without starting it. setCertificate only
 * writes a string to shared preferences.
 */
package org.melrodex.openApp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.melrodex.ui.viewer.ViewerActivity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 接入pdf阅读: 通过Intent打开ViewerActivity.
 * 
 * infaceType: '2','扫码加章','3','扫码批注','6','扫码写字','7','扫码批量'.
 *
 */

public class JarOpenPDFSignInface {
    /**
     * Name of the private preferences file that setCertificate writes to.
     */
    private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
    /**
     * Stays null until setCertificate is called with a non-null argument.
     */
    SharedPreferences mPre = null;
    
  

    /**
     * Must be an Activity, because openPDFSignInface casts the context it receives to Activity
     * before starting the viewer.
     */
    Context context;
    /**
     * Sent as ocationMode by the coordinate-based seal, notation and text methods.
     */
    private final int coorOcationMode = 1;// 坐标定位标识
    /**
     * Sent as ocationMode by the keyword-based methods, which also send theKeyword, offX, offY and
     * position.
     */
    private final int theKeyWordOcationMode = 2;// 关键字定位标识
    /**
     * The one-argument constructor sets this to true and the others copy their argument, so the
     * false default is never what gets sent.
     */
    private boolean isTitleShow = false;//是否要标题

	/**
	 * Left null by the first two constructors, so their Intents carry a null loginname extra.
	 */
	private String loginname;

	
	/**
	 * Every constructor overwrites this initial value.
	 */
	private boolean isInface =true;



    /**
     * Shortcut constructor: title shown, isInface false, no login name.
     */
    public JarOpenPDFSignInface(Context context) {
        this.context = context;
        isTitleShow =true;
        this.isInface =false;

    }
    public JarOpenPDFSignInface(Context context,boolean isTitleShow,boolean isInface) {
        this.context = context;
        this.isTitleShow =isTitleShow;
        this.isInface =isInface;

    }
    
    
    
    /**
     * @param context
     * @param isTitleShow
     * @param loginName
     *            登入用户名
     * @param isInface
     */
    public JarOpenPDFSignInface(Context context, boolean isTitleShow,String loginName,boolean isInface
    		) {
        // The only constructor that sets loginname.
        this.context = context;
        this.loginname =loginName;
        this.isTitleShow =isTitleShow;
        this.isInface =isInface;
    }


    /**
     * Delegates with coordinates 0,0, page 1 and "2", so the viewer gets isPassSignLocation false
     * and ignores the zero coordinates in favour of its default location.
     */
    public  void addSealInface(String docId,String pdfpath,String fileName ) {
        int page = 1;
        String isPassSignLocation = "2";
        addSealFormCoordInface(docId,pdfpath,fileName,0, 0,page, isPassSignLocation);
    }
    /**
     * Same defaults as addSealInface, but also passes the byte array on as the "Bitmap" extra.
     */
    public  void addSealFormImageInface(String docId,String pdfpath,String fileName ,byte[] Bitmap) {
        int page = 1;
        String isPassSignLocation = "2";
        addSealFormImageOrCoor(docId,pdfpath,fileName,0, 0,page, isPassSignLocation,Bitmap);
    }


    public  void addSealFormCoordInface(String docId,String filePath,String fileName ,int docX,int docY,int page,String isPassSignLocation ) {

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        // Data and type are set in one call because on Android setData clears the type and setType
        // clears the data.
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("docX", docX);
        intent.putExtra("docY", docY);
        intent.putExtra("page", page);//pdf默认显示页
        // Only "1" gives true; "2", null or any other string leaves false, so for example "3" also
        // means no positioning at the coordinates.
        boolean fal = false;
        if ("1".equals(isPassSignLocation)) {
            fal = true;
        }
        if ("2".equals(isPassSignLocation)) {
            fal = false;
        }
        intent.putExtra("isPassSignLocation",fal);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "2");//'2','扫码加章'
        intent.putExtra("ocationMode",coorOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);

        openPDFSignInface(context,intent);

    }
    /**
     * Builds the same extras as addSealFormCoordInface, plus the raw byte array under "Bitmap".
     */
    public  void addSealFormImageOrCoor(String docId,String filePath,String fileName , int docX, int docY, int page, String isPassSignLocation,byte[] Bitmap) {

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("docX", docX);
        intent.putExtra("docY", docY);
        intent.putExtra("page", page);//pdf默认显示页
        intent.putExtra("loginname", loginname);
        boolean fal = false;
        if ("1".equals(isPassSignLocation)) {
            fal = true;
        }
        if ("2".equals(isPassSignLocation)) {
            fal = false;
        }
        intent.putExtra("isPassSignLocation",fal);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("Bitmap",Bitmap);
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "2");//'2','扫码加章'
        intent.putExtra("ocationMode",coorOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("isInface", this.isInface);

        openPDFSignInface(context, intent);

    }
    /**
     * Coordinate mode with no docX or docY extras and isPassSignLocation false, so the viewer only
     * opens at the given page for annotation.
     */
    public  void addNotationInface(String docId,String filePath,String fileName, int page) {
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("isPassSignLocation",false);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("page", page);//pdf默认显示页
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "3");//'3','扫码批注'
        intent.putExtra("ocationMode",coorOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);

        openPDFSignInface(context, intent);
    }
    /**
     * Same extras as addNotationInface, except that infaceType is "6".
     */
    public  void addTextInface(String docId,String filePath, String fileName,int page) {

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("page", page);//pdf默认显示页
        intent.putExtra("isPassSignLocation",false);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("ocationMode",coorOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "6");//'6','扫码写字'
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);

        openPDFSignInface(context,intent);

    }

    /**
     * Sends no isPassSignLocation extra; placement comes from theKeyword, shifted by offX/offY,
     * with position selecting among matches as the viewer interprets it.
     */
    public  void addSignFormTheKeyWord(String docId,String filePath,String fileName,String theKeyword ,int offX, int offY, int position, int page) {

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("offX", offX);
        intent.putExtra("offY", offY);
        intent.putExtra("position", position);
        intent.putExtra("page", page);//pdf默认显示页
        intent.putExtra("ocationMode",theKeyWordOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "2");//'2','扫码加章'
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);
        intent.putExtra("theKeyword", theKeyword);
        openPDFSignInface(context, intent);

    }

    /**
     * Same as addSignFormTheKeyWord plus the "Bitmap" byte array; note that page is the last
     * parameter here, after the array.
     */
    public void addSignFormTheKeyWordOrBitmap(String docId,String filePath, String fileName,String theKeyword, int offX, int offY, int position, byte[] bit,int page) {

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("offX", offX);
        intent.putExtra("offY", offY);
        intent.putExtra("position", position);
        intent.putExtra("page", page);//pdf默认显示页
        intent.putExtra("Bitmap", bit);
        intent.putExtra("ocationMode",theKeyWordOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "2");//'2','扫码加章'
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("theKeyword", theKeyword);
        intent.putExtra("isInface", this.isInface);

        openPDFSignInface(context, intent);

    }

    /**
     * Keyword-mode counterpart of addNotationInface, with infaceType "3".
     */
    public  void addNotationFormTheKeyWord(String docId,String filePath,String fileName,String theKeyword , int offX, int offY, int position, int page) {

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("offX", offX);
        intent.putExtra("offY", offY);
        intent.putExtra("position", position);
        intent.putExtra("page", page);//pdf默认显示页
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "3");//'3','扫码批注'
        intent.putExtra("ocationMode",theKeyWordOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);
        intent.putExtra("theKeyword", theKeyword);
        openPDFSignInface(context, intent);

    }

    /**
     * Keyword-mode counterpart of addTextInface, with infaceType "6".
     */
    public  void addTextFormTheKeyWord(String docId,String filePath,String fileName,String theKeyword , int offX, int offY, int position, int page) {

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("offX", offX);
        intent.putExtra("offY", offY);
        intent.putExtra("position", position);
        intent.putExtra("page", page);//pdf默认显示页
        intent.putExtra("ocationMode",theKeyWordOcationMode);//定位模式 1 坐标定位 2 关键字定位
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "6");//'6','扫码写字'
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);
        intent.putExtra("theKeyword", theKeyword);

        openPDFSignInface(context, intent);
    }

    /**
     * Sends no page and no ocationMode, so the viewer falls back to whatever it uses when these
     * are absent.
     */
    public  void batchValidation(String docId,String filePath,String fileName) {
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("isPassSignLocation",false);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("module", "-1");
        intent.putExtra("infaceType", "7");//'7','扫码批量'
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);

        openPDFSignInface(context, intent);
    }


    /**
     * Sends no infaceType; isLongTermOrTemporary 1 is what sets this overload apart from the one
     * that sends certificate data.
     */
    public  void openAPPInface(String docId,String filePath,String fileName,String conUrl) {
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("isPassSignLocation",false);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("module", "-1");
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);
        intent.putExtra("conUrl",conUrl);
        intent.putExtra("isLongTermOrTemporary",1);//短期 1
        openPDFSignInface(context, intent);
    }
    /**
     * Sends the certificate bytes, their password under the key "certPassword" and the image
     * bytes, with isLongTermOrTemporary 2.
     */
    public  void openAPPInface(String docId,String filePath,String fileName,String conUrl,byte[] pfxData,String certPaasWord,byte[] Bitmap) {
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("docId", docId);//doc id
        Uri uri = Uri.parse("file://"+filePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("fileName",fileName);
        intent.putExtra("isPassSignLocation",false);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("module", "-1");
        intent.putExtra("loginname", this.loginname);
        intent.putExtra("isInface", this.isInface);
        intent.putExtra("conUrl",conUrl);
        intent.putExtra("isLongTermOrTemporary",2);//长期 2
        intent.putExtra("pfxData",pfxData);
        intent.putExtra("certPassword",certPaasWord);
        intent.putExtra("Bitmap",Bitmap);

        openPDFSignInface(context, intent);
    }
    /**
     * Adds isTitleShow here because the Intent is returned rather than passed through
     * openPDFSignInface, so the caller must start it. No docId, fileName or loginname extras are
     * set.
     */
    public Intent pdfSingAPPInface(String pdfpath,
                                          byte[] pfxData,
                                          byte[] Bitmap,
                                          String module,
                                          JSONArray args){
        Intent intent = new Intent(context, ViewerActivity.class);
        Uri uri = Uri.parse("file://"+pdfpath);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("isPassSignLocation",false);//是否定位到坐标处 false 默认最有一处签名处
        intent.putExtra("module",module);//模块控制
        intent.putExtra("isInface", this.isInface);
        intent.putExtra("isLongTermOrTemporary",2);//长期 2
        intent.putExtra("isTitleShow",isTitleShow);

        intent.putExtra("pfxData",pfxData);
        intent.putExtra("Bitmap",Bitmap);
        // args must not be null. Index 1 is never read, and index 4 is read only when index 5 is
        // "1". The guard checks only for more than two entries; indexes 3 to 7 that are missing
        // give empty extras, so each extra present is still passed on.
        if(args.length()>2) {
            try {
                // getString throws JSONException when the value is missing or cannot be read as a
                // string; optString returns "" instead.
                intent.putExtra("downCertImageUrl", args.getString(0));
                intent.putExtra("uploadSignPdfFileUrl", args.getString(2));
                intent.putExtra("sendPhoneCodeUrl", args.optString(3));
                intent.putExtra("sendMyselfPhotoBoolean", args.optString(5));
                intent.putExtra("keyWord", args.optString(6));
                intent.putExtra("needVeriCode", args.optString(7));
                // optString never returns null, so calling equals on it cannot throw.
                if(args.optString(5).equals("1")) {
                    intent.putExtra("uploadImageFileUrl", args.getString(4));
                }
            } catch (JSONException e) {
                // If a getString call throws, the extras put before it stay, the later ones are
                // skipped, and the Intent is still returned.
                e.printStackTrace();
            }
        }
        intent.putExtra("pdfpath",pdfpath);
        return intent;
    }
     // ps: 证书信息base64
    public boolean setCertificate(String pfxDataBase64) {
        // Stores the string under "pfxDataBase64" without checking its format; the returned true
        // reflects only the null check.
        boolean result = false;

        if(pfxDataBase64 != null) {
            mPre = context.getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,
                    Context.MODE_PRIVATE);

            // commit writes synchronously, and its own success flag is not returned to the caller.
            mPre.edit().putString("pfxDataBase64", pfxDataBase64).commit();

            result = true;
        } else {
            result = false;
        }

        return result;
    }
    /**
     * Uses the context parameter, not the field; every method here passes the field. The result
     * arrives in that Activity's onActivityResult.
     */
    public void openPDFSignInface(Context context,Intent intent){

        // Every launch uses request code 1, so onActivityResult cannot tell from the code alone
        // which method started the viewer.
        int requestCode = 1;
        intent.putExtra("isTitleShow", isTitleShow);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }


}
