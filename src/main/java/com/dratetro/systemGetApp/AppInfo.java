package com.dratetro.systemGetApp;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the share picker shows it.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable appIcon;
}
