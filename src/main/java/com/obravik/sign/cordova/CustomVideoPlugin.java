/*
 * Cordova plugin that records a video and then uploads it, chaining two screens through
 * onActivityResult. execute saves the upload address and user id and opens the capture screen. A
 * capture result with resultCode 1 leads to a thumbnail being saved in the user's cache folder and
 * the upload screen being opened. The upload screen's resultCode 2 then answers the JS callback or
 * restarts capture. Both screens use request code 1, so only the result code tells them apart.
 */
package com.obravik.sign.cordova;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obravik.sign.constant.Constants;
import com.obravik.sign.tool.BitmapTool;
import com.obravik.sign.tool.DateTool;
import com.obravik.sign.tool.SdTool;
import com.obravik.sign.video.VideoCaptureActivity;
import com.obravik.sign.video.VideoUploadActivity;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomVideoPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private PluginResult mPlugin;
	private String url;
	private String userid;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("customVideo")) {
			url = args.getString(0);
			this.userid = args.getString(1);
			this.customVideo();
		}
		return true;
	}

	private void customVideo() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		intent.putExtra("data", bundle);
		intent.setClass(cordova.getActivity(), VideoCaptureActivity.class);
		cordova.startActivityForResult(this, intent, 1);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Runs on every return, keeping the JS callback open across the capture-then-upload chain.
		this.callbackContext.sendPluginResult(mPlugin);
		if(resultCode==1) {
			// From the capture screen, RESULT is the recorded video path when RESULTFLAG is true,
			// and an error message when it is false.
			Boolean resultflag = intent.getBooleanExtra("RESULTFLAG", false);

			String result =  intent.getStringExtra("RESULT");
			if(resultflag){
				String videoCacheRoot = SdTool.getSDPath()+"/"+ Constants.LOCAL_VIDEOCACHE_PATH;
				File userDir = new File(videoCacheRoot +"/"+userid);
				if(!isInsideDir(new File(videoCacheRoot), userDir)){
					this.callbackContext.error("录像失败");
					return;
				}
				// The thumbnail is named after DateTool.getDate() and placed in the user's video
				// cache folder, the same folder checked above.
				String thumbnail_iv_Path = userDir.toString()+"/"+ DateTool.getDate()+".jpg";
				if(result!=null && !result.equals("")){
					// A null bitmap, for example when the file is not a readable video, ends in
					// the recording error.
					Bitmap thumbnail_iv_bitmap = ThumbnailUtils.createVideoThumbnail(result, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					if(thumbnail_iv_bitmap!=null){
						//设置缩略图背景路径，存储本地路径
						boolean fg = BitmapTool.bitmapSave(thumbnail_iv_bitmap, thumbnail_iv_Path);
						if(fg){
							Intent uploadIntent = new Intent();
							uploadIntent.setClass(cordova.getActivity(), VideoUploadActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("thumbnailIvPath", thumbnail_iv_Path);
							bundle.putString("result", result);
							bundle.putString("url", url);
							bundle.putString("userid", userid);
							uploadIntent.putExtra("data", bundle);
							cordova.startActivityForResult(this, uploadIntent, 1);
						}else{
							this.callbackContext.error("录像失败");
						}
					}else{
						this.callbackContext.error("录像失败");
					}
				}else{
					this.callbackContext.error("录像失败");
				}
			}else{
				this.callbackContext.error(result);
			}

		}
		if(resultCode==2) {
			// From the upload screen, a missing RESULTFLAG counts as 1, an error. 0 succeeds, and
			// any other value, such as 2, reopens the capture screen.
			int resultflag = intent.getIntExtra("RESULTFLAG",1);
			if(resultflag==0) {
				this.callbackContext.success(intent.getStringExtra("RESULT"));
			}else if(resultflag==1) {
				this.callbackContext.error(intent.getStringExtra("RESULT"));
			}else {
				customVideo();
			}

		}
	}

	/**
	 * Same canonical-path containment test as in the video player plugin: true for base itself or
	 * for a path below base plus the separator.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}
}
