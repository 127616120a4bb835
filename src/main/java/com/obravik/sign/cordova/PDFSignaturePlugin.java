/*
 * Cordova plugin that downloads a contract PDF and hands it to an external signing activity.
 * execute routes openPDF and signaturePDF to pdfload with a different URL argument and module
 * value. pdfload shows a loading dialog, then on a worker thread fetches JSON, decodes the Base64
 * content into a timestamped cache folder and starts the signing activity. onActivityResult
 * reports the outcome through the callback saved by the latest execute call.
 */
package com.obravik.sign.cordova;

import android.app.Dialog;
import android.content.Intent;

import com.obravik.sign.R;
import com.obravik.sign.httpHelper.HttpHelper;
import com.obravik.sign.tool.BaseTool;
import com.obravik.sign.tool.DateTool;
import com.obravik.sign.tool.FileUtil;
import com.obravik.sign.tool.SdTool;
import com.obravik.sign.view.WaitingDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.melrodex.openApp.service.JarOpenPDFSignInface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class PDFSignaturePlugin extends CordovaPlugin {
    private CallbackContext callbackContext;
    private PluginResult mPlugin;
    private String pdfpath;
    private Dialog loadingView;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Overwritten on every call, so results of an earlier call still in progress go to the
        // newer callback.
        this.callbackContext = callbackContext;
        // Kept-alive empty result, sent first in onActivityResult before the final success or
        // error.
        mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
        mPlugin.setKeepCallback(true);
        if (action.equals("openPDF")) {
            openPDF(args);
        }
        if (action.equals("signaturePDF")) {
            signaturePDF(args);
        }
        return true;
    }
    private void signaturePDF(JSONArray args) throws JSONException {
        /**
         * 用来签名
         */
        final String downContractFileUrl=args.getString(1); //下载合同的文件地址
        pdfload(downContractFileUrl,"-1",args);
    }
    private void openPDF(JSONArray args) throws JSONException{
        /**
         * 用来打开后审阅或者下载
         */
        final String downContractFileUrl = args.getString(0);
        // openPDF reads the URL at index 0 and passes module "2"; signaturePDF reads index 1 and
        // passes "-1"; the whole args array goes on to the signing interface.
        pdfload(downContractFileUrl,"2",args);

    }
    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // Null expresses no opinion, leaving the bridge-access decision to other plugins or
        // Cordova's default.
        return null;
    }
    private void pdfload(final String downContractFileUrl, final String module,final JSONArray args){
        loadingView = new Dialog(cordova.getActivity(), R.style.loading_dialog);
        WaitingDialog.createCustomDialog(cordova.getActivity(), loadingView).show();
        Thread pdfloadThread=  new Thread(new Runnable() {
            @Override
            public void run() {
                String url = downContractFileUrl;
                try {
                    FileUtil.deletepdfcacheFile();
                    String contractResult = HttpHelper.request(url, null);
                    // HttpHelper returns an empty string for a non-200 response or any exception.
                    if (contractResult.equals("")) {
                        loadDialogcancel();
                        callbackContext.error("服务器请求失败");
                    } else {
                        JSONObject result = new JSONObject(contractResult);
                        // Only code "0000" leads on to the data object; any other code reports the
                        // server's message field as the error.
                        if (result.getString("code").equals("0000")) {
                            loadDialogcancel();
                            JSONObject data = new JSONObject(result.getString("data"));
                            String pdfDir = SdTool.getSDPath() + "/zoomlioncache/pdf/" + DateTool.getSystemTime();
                            pdfpath = pdfDir
                                    + "/" + data.getString("fileNameTitle") + data.getString("format");
                            // Title and format come from the server, so the file is written only
                            // if the resolved path stays inside pdfDir; a title of ../x with
                            // format .pdf resolves into the parent folder and is rejected.
                            if (isInsideFolder(pdfDir, pdfpath)
                                    && FileUtil.writeFile(pdfpath, BaseTool.getFromBASE64Byte(data.getString("content")))) {
                                openAnySignPdfFile(module, args);
                            } else {
                                callbackContext.error("pdf文档下载失败");
                            }
                        }else {
                            loadDialogcancel();
                            callbackContext.error(result.getString("message"));
                        }
                    }
                }catch(Exception e){
                    loadDialogcancel();
                    e.printStackTrace();
                    callbackContext.error("打开失败");
                }
            }
        });
        pdfloadThread.start();
    }
    private static boolean isInsideFolder(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Canonical paths resolve .. segments; the trailing separator keeps a sibling folder whose
        // name merely begins with dir's name from matching, and dir itself also fails.
        return target.startsWith(base + File.separator);
    }
    private void openAnySignPdfFile(String module,JSONArray args){
        JarOpenPDFSignInface jopsi= new JarOpenPDFSignInface(cordova.getActivity());
        Intent intent = jopsi.pdfSingAPPInface(pdfpath,null,null, module,args);
        // Request code 1 routes the result back to this plugin's onActivityResult.
        cordova.startActivityForResult(this, intent, 1);
    }
    //取消加载对话框
    public  void loadDialogcancel(){
        // Does nothing when no dialog was created or it is already closed, so repeated calls have
        // no effect.
        if(loadingView!=null) {
            if (loadingView.isShowing()) {
                loadingView.cancel();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackContext.sendPluginResult(mPlugin);
        // Success needs result code 1 and a true RESULTFLAG extra; a cancelled or empty result
        // reports the unsigned error.
        if (resultCode == 1 && data != null && data.getBooleanExtra("RESULTFLAG", false)) {
            callbackContext.success();
        } else {
            callbackContext.error("文档未签署");
        }
    }
}
