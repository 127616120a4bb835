/*
 * Cordova plugin that, on "callPhone", opens a phone intent for the number in args[0]; args[1]
 * chooses between showing the dialer and calling at once.
 */
package com.obravik.sign.cordova;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CallPhonePlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private PluginResult mPlugin;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("callPhone")) {
			this.callPhone(args);
		}
		return true;
	}

	private void callPhone(JSONArray args) throws JSONException {
		Intent intent;
		// With "0", ACTION_DIAL only fills in the dialer for the user to confirm; any other value
		// uses ACTION_CALL, which places the call directly.
		if(args.getString(1).equals("0")){
			intent = new Intent(
                    Intent.ACTION_DIAL);
		}else{
			intent = new Intent(
	                Intent.ACTION_CALL);// 如果要呼叫请加上权限并在设置页面给予拨打电话的权限
		}
		
		// The number goes after the tel: scheme unchanged, so "12345" becomes tel:12345.
		Uri data = Uri.parse("tel:" + args.getString(0));
		intent.setData(data);
		cordova.getActivity().startActivity(intent);
	}

	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}
}
