/*
 * Cordova plugin that, on "picShow", opens a full-screen image browser. The JS arguments are image
 * addresses, and when more than one is given the last item is the start index.
 */
package com.obravik.sign.cordova;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obravik.sign.picShow.ImageBrowseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomPicShowPlugin extends CordovaPlugin {


	private PluginResult mPlugin;
	private CallbackContext callbackContext;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

		}

	};
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("picShow")) {
			picShow(args);
		}
		return true;
	}

	private void picShow(JSONArray args) throws JSONException {
		// Sends NO_RESULT with keep-callback, so the JS call stays pending while the browser is
		// shown.
		this.callbackContext.sendPluginResult(mPlugin);
		List<String> images = new ArrayList<String>();
		// A single argument is one image shown at index 0. Otherwise the last argument is the
		// index, so ["a.jpg","b.jpg","1"] gives images a.jpg and b.jpg, opened at position 1.
		if(args.length() == 1){
			images.add(args.getString(0));
		}else{
			for(int i=0 ; i<args.length()-1; i++){
				images.add(args.getString(i));
			}
		}

		Intent intent = new Intent(cordova.getActivity(), ImageBrowseActivity.class);
		intent.putStringArrayListExtra("images", (ArrayList<String>) images);
		int pos = 0;
		// A non-numeric last argument makes parseInt throw, and the catch leaves the position at
		// 0.
		try {
			if(args.length()>1) {
                pos = Integer.parseInt(args.getString(args.length() - 1));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra("position",pos);
		// With no arguments the browser is not started.
		if(args.length()>0){
			cordova.startActivityForResult(this, intent, 1);
		}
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
