/*
 * Cordova plugin that, on "getJPushRegistrationIDInfo", returns a JSON string with the push
 * registration ID, the device ID from TelephonyManager and the fixed platform "Android".
 */
package com.obravik.sign.cordova;

import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class JPushRegIdPlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
	private PluginResult mPlugin;


	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("getJPushRegistrationIDInfo")) {
			this.getJPushRegistrationIDInfo(args);
		}
		return true;
	}

	private void getJPushRegistrationIDInfo(JSONArray args) throws JSONException {
		// A NO_RESULT with keep-callback is sent first, and success then answers the same callback
		// right away.
		this.callbackContext.sendPluginResult(mPlugin);
		String rid = JPushInterface.getRegistrationID(cordova.getActivity());
		TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(cordova.getActivity().TELEPHONY_SERVICE);
		// getDeviceId requires the READ_PHONE_STATE permission; Gson stores a null ID as JSON
		// null.
		String uuid = tm.getDeviceId();
		String platform="Android";
		JsonObject json = new JsonObject();
        json.addProperty("registrationID",rid);
        json.addProperty("uuid",uuid);
        json.addProperty("platform",platform);
		// toString gives compact JSON text, for example
		// {"registrationID":"…","uuid":"…","platform":"Android"}, which the page must parse
		// itself.
		callbackContext.success(json.toString());
	}

	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}


}
