/*
 * Cordova plugin that plays a video for the web page, either from a per-user cache on external
 * storage or, on a cache miss, after downloading it. customVideoPlay builds the cache path from
 * the JS arguments and checks that it stays under the video cache root. It then plays the file at
 * once, or starts a background thread that fetches a JSON reply, decodes its Base64 content into
 * the cache file and plays it. Errors go to the JS callback, and playback hands the file to an
 * external player through the FileProvider.
 */
package com.obravik.sign.cordova;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.obravik.sign.R;
import com.obravik.sign.constant.Constants;
import com.obravik.sign.httpHelper.HttpHelper;
import com.obravik.sign.tool.BaseTool;
import com.obravik.sign.tool.FileUtil;
import com.obravik.sign.tool.SdTool;
import com.obravik.sign.view.WaitingDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomVideoPlayPlugin extends CordovaPlugin {

	private PluginResult mPlugin;
	private CallbackContext callbackContext;
	/**
	 * Arguments of the latest call, kept in fields so the download thread can read them.
	 */
	private String url;
	private String userid;
	private String filename;
	private String videoType;
	private Dialog loadDialog;
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

		}

	};
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("customVideoPlay")) {
			this.customVideoPlay(args);
		}
		return true;
	}

	private void customVideoPlay(JSONArray args) throws JSONException {
		// Keeps the JS callback open while the download or the player runs.
		this.callbackContext.sendPluginResult(mPlugin);
		url = args.getString(0);
		userid = args.getString(1);
		filename = args.getString(2);
		// videoType is appended to filename with no separator, so it must include the dot: "clip"
		// and ".mp4" give <root>/<userid>/clip.mp4.
		videoType = args.getString(3);
		String videoCacheRoot = SdTool.getSDPath()+"/"+Constants.LOCAL_VIDEOCACHE_PATH;
		String videoCacheUserPath = videoCacheRoot + "/"+userid;
		final String filepath = videoCacheUserPath+"/"+filename+videoType;
		//判断视频是否已缓存，存在就直接播放，不存在就下载
		File file = new File(filepath);
		File userDir = new File(videoCacheUserPath);
		// Both checks resolve ".." and links, so a userid such as "../x", or a filename that
		// leaves the user folder, fails here before any file is read or written.
		if(!isInsideDir(new File(videoCacheRoot), userDir) || !isInsideDir(userDir, file)) {
			callbackContext.error("播放失败");
			return;
		}
		if(file.exists()) {
			videoplay(filepath);
		}else {
			loadDialog = new Dialog(cordova.getActivity(),R.style.loading_dialog);
			WaitingDialog.createCustomDialog(cordova.getActivity(),loadDialog).show();

			Thread videoloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, String> map = new HashMap<>();
						String result = HttpHelper.request(url, map);
						// An empty string from HttpHelper.request is treated as a failed request.
						if(result.equals("")){
							if(loadDialog.isShowing()) {
								loadDialog.cancel();
							}
							callbackContext.error("服务器请求失败");

						}else{
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.getString("code").equals("0000")){
								// The "data" field holds JSON as a string, so it is parsed a
								// second time; its "content" field is the Base64-encoded video.
								JSONObject data = new JSONObject(jsonObject.getString("data"));
								String format = data.getString("format");
								String videoContent = data.getString("content");
								String name = data.getString("description");
								String description = data.getString("description");
								// Only a successful write leads to playback. In every branch the
								// dialog is closed before the callback is answered.
								if(FileUtil.writeFile(filepath,BaseTool.getFromBASE64Byte(videoContent))){
									if(loadDialog.isShowing()) {
										loadDialog.cancel();
									}
									videoplay(filepath);
								}else{
									if(loadDialog.isShowing()) {
										loadDialog.cancel();
									}
									callbackContext.error("播放失败");
								}
							}else{
								if(loadDialog.isShowing()) {
									loadDialog.cancel();
								}
								callbackContext.error(jsonObject.getString("message"));
							}
						}
					} catch (Exception e) {
						// Any parse or I/O exception, including a missing JSON key, ends in the
						// same generic playback error.
						if(loadDialog.isShowing()) {
							loadDialog.cancel();
						}
						callbackContext.error("播放失败");
					}
				
				}
			});
			videoloadThread.start();
		}
		
	}

	/**
	 * Compares canonical paths and returns true when file is base itself or lies below it. Adding
	 * the separator stops /sd/video2/x from matching base /sd/video, and an IOException counts as
	 * outside.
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

	public void videoplay(String videoPath) {
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		// The player, another app, reads the file through the app's FileProvider.
		videoIntent.setDataAndType(FileProvider.getUriForFile(cordova.getActivity(),
				cordova.getActivity().getPackageName() + ".fileprovider", new File(videoPath)), "video/*");
		// Without this flag the player app could not open the content URI.
		videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		//找不到播放器时不会闪退
		try {
			cordova.getActivity().startActivity(videoIntent);
		} catch (ActivityNotFoundException e) { }
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}
}
