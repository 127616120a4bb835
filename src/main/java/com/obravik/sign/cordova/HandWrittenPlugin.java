/*
 * Cordova plugin that collects a handwritten signature and uploads it as a Base64 PNG. handWritten
 * opens the WriteSignature screen with a height, and onActivityResult takes the image bytes that
 * screen returns. upLoadImage then posts them on a background thread while a waiting dialog shows,
 * and answers the JS callback. The upload address and height are kept in fields between these
 * steps.
 */
package com.obravik.sign.cordova;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fenmevo.signature.WriteSignature;
import com.obravik.sign.R;
import com.obravik.sign.httpHelper.HttpHelper;
import com.obravik.sign.tool.BaseTool;
import com.obravik.sign.view.WaitingDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandWrittenPlugin  extends CordovaPlugin {
	private CallbackContext callbackContext;
	private PluginResult mPlugin;
	/**
	 * Signature height passed to WriteSignature; it stays 150 until a call with at least two
	 * arguments sets it.
	 */
	private int height = 150;
	private Dialog loadDialog;
	private String upLoadUrl;
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

		}

	};
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("handWritten")) {
			handWritten(args);
		}
		return true;
	}

	private void handWritten(JSONArray args) throws JSONException {
		this.callbackContext.sendPluginResult(mPlugin);
		// Height and upload address are read only when two or more arguments arrive. Otherwise the
		// values left by an earlier call are reused, and upLoadUrl is null if none was ever set.
		if(args.length() > 1){
			height = args.getInt(0);
			upLoadUrl = args.getString(1);
		}
		Intent intent = new Intent();
		intent.putExtra("HEIGHT", height);
		intent.setClass(cordova.getActivity(),  WriteSignature.class);
		cordova.startActivityForResult(this, intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode 5 means the signature screen returned an image in the "handWrittenData"
		// extra; any other code is reported as a cancelled signature.
		if(resultCode==5){
			Bundle bd = intent.getExtras();

			final byte[] sealImgData = bd.getByteArray("handWrittenData");

			// A missing or empty byte array is treated as no signature drawn.
			if(sealImgData!=null && sealImgData.length>0){
				String imagebase = BaseTool.getFromBASE64StringEncode(sealImgData);
				upLoadImage(imagebase);
			}else {
				this.callbackContext.error("你没有签名，请重新签名");
			}
		}else {
			this.callbackContext.error("已取消手写签名");
		}
	}
	private void upLoadImage(final String image) {
		loadDialog = new Dialog(cordova.getActivity(),R.style.loading_dialog);
		WaitingDialog.createCustomDialog(cordova.getActivity(),loadDialog).show();
		Thread upLoadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<>();
					// The server receives the image as Base64 text in imageContent with a fixed
					// ".png" format, and a "0000" code in the JSON reply means success.
					map.put("imageFormat", ".png");
					map.put("imageContent", image);

					String result = HttpHelper.request(upLoadUrl, map);
					if(result.equals("")){
						loadDialogcancel();
						callbackContext.error("服务器请求失败");

					}else{
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("code").equals("0000")){
							loadDialogcancel();
							callbackContext.success("success");
						}else {
							loadDialogcancel();
							callbackContext.error(jsonObject.getString("message"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadDialogcancel();
					callbackContext.error("上传手写签名失败");

				}
			}
		});
		upLoadThread.start();
	}
	/**
	 * The null check is needed because the dialog field is set only once an upload starts.
	 */
	public void loadDialogcancel(){
		if(loadDialog!=null&&loadDialog.isShowing()){
			loadDialog.cancel();
		}
	}
	public static void writeFile(byte[] bfile, String str) {
		// Writes to <external storage root>/<str>.png, replacing any existing content. Exceptions
		// are only printed, so callers get no failure signal.
		String newfile = Environment.getExternalStorageDirectory() + "/"+str+".png";
		try {
			File file = new File(newfile);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream filestream  = new FileOutputStream(file);
			filestream.write(bfile);
			filestream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap changeSize(Bitmap b, int high){
		int width=b.getWidth();
		int height=b.getHeight();
		// Scales both axes by high/height so the aspect ratio holds: 400x200 with high 150 gives a
		// factor of 0.75 and a 300x150 bitmap.
		float sy=(float)high/height;
		Matrix matrix = new Matrix();
		matrix.postScale(sy, sy);
		return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
	}
	/**
	 * 把Bitmap 转成 byte[]类型
	 * @param bm：Bitmap
	 * @return byte[]类型
	 */
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		final int IO_BUFFER_SIZE = bm.getWidth() * bm.getHeight();
		//1:ByteArrayOutputStream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		//2：选择compress,当options=100时应该是压缩率最低,画质越好
		//compress(Bitmap.CompressFormat format, int quality, OutputStream stream)接收三个参数
		//format:压缩成哪种格式
		//quality:图片质量
		//stream:OutputStream对象
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		//3：bitmap转byte字节
		BufferedOutputStream bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);
		// The result is the PNG that compress wrote into baos; PNG is lossless, so the quality
		// value of 100 has no effect.
		return baos.toByteArray();
	}

	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}


}
