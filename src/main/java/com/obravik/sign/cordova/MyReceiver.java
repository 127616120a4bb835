package com.obravik.sign.cordova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push service's "notification opened": hands title, content and link to MyCordovaActivity
 * and brings the running app back to the front, where its onResume opens the link.
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            MyCordovaActivity.notificationTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "");
            MyCordovaActivity.notificationContent = bundle.getString(JPushInterface.EXTRA_ALERT, "");
            try {
                MyCordovaActivity.notificationLink = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}")).optString("link");
            } catch (JSONException e) {
                MyCordovaActivity.notificationLink = "";
            }
            Intent front = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            front.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(front);
        }
    }
}
