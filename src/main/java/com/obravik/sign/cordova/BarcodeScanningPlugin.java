/*
 * Cordova plugin that opens a scanning screen on the "scan" action and reports that screen's
 * result to the JavaScript callback; execute stores the callback, and onActivityResult later
 * answers it.
 */
package com.obravik.sign.cordova;

import android.content.Intent;

import com.obravik.sign.scan.MipcaActivityCapture;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class BarcodeScanningPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private PluginResult mPlugin;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		// A NO_RESULT with keep-callback keeps the JS callback open until the scan screen returns.
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("scan")) {
			this.scan();
		}

		return true;
	}

	private void scan() {
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), MipcaActivityCapture.class);
		cordova.startActivityForResult(this, intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 is handled: RESULTFLAG "0" carries the scanned text in RESULT, "1"
		// carries an error message, and other codes leave the callback unanswered.
		if(resultCode==1) {
			String resultflag = data.getStringExtra("RESULTFLAG");
			callbackContext.sendPluginResult(mPlugin);
			if(resultflag.equals("0")) {
				this.callbackContext.success(data.getStringExtra("RESULT"));
			}else if(resultflag.equals("1")) {
				this.callbackContext.error(data.getStringExtra("RESULT"));
			}

		}
	}

	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}
}
