package com.obravik.sign.tool;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

/**
 * Initializes ShareSDK once with the application context when the app process starts.
 */
public class Myapplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        ShareSDK.initSDK(this);
    }
}
