/*
 * Cordova plugin that, on "customShare", opens the OnekeyShare share panel, filled with a title
 * and text taken from the JS arguments.
 */
package com.obravik.sign.cordova;

import android.content.Intent;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomSharePlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private PluginResult mPlugin;


	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		if (action.equals("customShare")) {
			this.customShare(args);
		}
		return true;
	}

	/**
	 * No screen is started for a result here, so this override only passes through to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}

	/**
	 * args[0] is the share text and args[1] the title. A missing index makes getString throw
	 * JSONException, which propagates out of execute.
	 */
	private void customShare(JSONArray args) throws JSONException {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(args.getString(1));
		// text是分享文本，所有平台都需要这个字段
		oks.setText(args.getString(0));

		// 启动分享GUI
		oks.show(cordova.getActivity());
	}

}
