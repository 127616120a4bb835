/*
 * Hosts the Cordova web view and picks its page: onCreate loads the bundled index page when the
 * PLUGIN extra is set, otherwise the obravikUrl extra if a network is available, or else the
 * bundled network-check page. onResume opens a pending notification link when not on the home or
 * exit page, and every onResume path clears the three shared notification fields.
 */
package com.obravik.sign.cordova;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;

public class MyCordovaActivity extends CordovaActivity {
    /**
     * Static, so shared by every instance in the process; onResume acts on them only when all
     * three are non-empty.
     */
    public static String notificationTitle="";
    public static String notificationContent="";
    public static String notificationLink="";
    private ConnectivityManager connectivity;
    /**
     * Captured once in onCreate and reused by onResume rather than queried again.
     */
    private NetworkInfo info;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CordovaMain","onCreate");
        // Reset first so values left in the static fields by an earlier instance cannot trigger a
        // redirect on the next resume.
        clearData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            if (bundle.getBoolean("cdvStartInBackground", false)) {
                moveTaskToBack(true);
            }
        }
        connectivity = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        info = connectivity.getActiveNetworkInfo();

        if(getIntent().getBooleanExtra("PLUGIN",false)){
            loadUrl("file:///android_asset/www/index.html");
        }else{
            // 获取管理对象
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            // 获取网络信息对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // 判断是否网络已连接
            if (networkInfo != null && networkInfo.isAvailable()) {
                String url=getIntent().getStringExtra("obravikUrl");
                loadUrl(url);
            }else{
                loadUrl("file:///android_asset/www/checknetwork.html");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CordovaMain","onResume");
        String home=getIntent().getStringExtra("obravikUrl");
        // No redirect while on the home URL or on home plus index/intoExit.htm; matching is exact
        // string equality.
        if(appView.getUrl().toString().equals(home)||appView.getUrl().toString().equals(home+"index/intoExit.htm")){
            clearData();
        }else{
            if(!notificationTitle.equals("")&&!notificationContent.equals("")&&!notificationLink.equals("")){
                if (info != null && info.isAvailable()) {
                    loadUrl(notificationLink);
                    clearData();
                }else{
                    loadUrl("file:///android_asset/www/checknetwork.html");
                    clearData();
                }
            }else{
                clearData();
            }
        }
    }
    private void clearData(){
        notificationTitle="";
        notificationContent="";
        notificationLink="";
    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
