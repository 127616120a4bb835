/*
 * Lists the installed apps whose package names match the three fields, and sends the file named by
 * the "m_fileName" extra to whichever one is tapped. onCreate reads the extra and fills appList
 * through appInfo before building the adapter, then registers listeners and hands the adapter to
 * the scroller with initDatas. Each share builds an ACTION_SEND intent restricted to the tapped
 * package, with a FileProvider content URI and read permission granted to the receiver.
 */
package com.dratetro.systemGetApp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import com.obravik.sign.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetAPPActivity extends Activity {
    private MyHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;
    /**
     * Filled once in onCreate and holds only apps whose package name equals one of the three
     * fields below.
     */
    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>(); //用来存储获取的应用信息数据
    private String qqPackageName = "com.tencent.mobileqq";//qq包名
    private String emailPackageName = "com.android.email";//邮箱包名
    private String weiXiPackageName = "com.tencent.mm";//微信包名
    /**
     * Null if the extra is missing; a tap then throws NullPointerException when new File receives
     * it.
     */
    private String m_fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_app_show_list);
        m_fileName =getIntent().getStringExtra("m_fileName");

        // Must come before the adapter is created, since the adapter is given this list.
        appInfo();
        mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        //添加适配器
        mAdapter = new HorizontalScrollViewAdapter(this, appList);
        mHorizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
            @Override
            public void onCurrentImgChanged(int position, View viewIndicator) {
            }
        });

        //添加点击
        mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position)
            {
                // The click handler dispatches on package name; a name outside the three fields is
                // ignored.
                AppInfo appInfo = (AppInfo) mAdapter.getItem(position);
                if(emailPackageName.equals(appInfo.packageName)){//邮箱
                    startEmail(appInfo.packageName);
                }else if(qqPackageName.equals(appInfo.packageName)){//QQ
                    startQQ(appInfo.packageName);
                }else if(weiXiPackageName.equals(appInfo.packageName)){//微信
                    startWeiXin(appInfo.packageName);
                }
            }
        });
        //设置适配器
        mHorizontalScrollView.initDatas(mAdapter);
    }
    private void startWeiXin(String appPackageName){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(appPackageName);
        intent.setType("application/pdf");
        // The authority, package name plus ".fileprovider", must match the provider declared for
        // this app, or getUriForFile throws IllegalArgumentException; the type is always PDF here.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(m_fileName));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Throws ActivityNotFoundException if the target package has no activity for ACTION_SEND
        // with this type.
        startActivity(intent);
    }
    private void startQQ(String appPackageName){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(appPackageName);
        intent.setType("application/pdf");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(m_fileName));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
    private void startEmail(String appPackageName){
            File file = new File(m_fileName);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(appPackageName);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The type comes from the file suffix, case-sensitive: "log.gz" gives
            // application/x-gzip, "a.txt" gives text/plain, and "A.TXT" or any other name falls
            // back to application/pdf.
            if (file.getName().endsWith(".gz")) {
                intent.setType("application/x-gzip");
            } else if (file.getName().endsWith(".txt")) {
                intent.setType("text/plain");
            } else {
                intent.setType("application/pdf");
            }
            startActivity(intent);
    }

    /**
     * 1.初始化app信息
     */
    public void appInfo() {
        // Flags 0 asks for basic package data only.
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            AppInfo tmpInfo = new AppInfo();
            // Label and icon are loaded for every installed package, before the filter decides
            // whether to keep the entry.
            tmpInfo.appName = packageInfo.applicationInfo
                    .loadLabel(getPackageManager()).toString();//名称
            tmpInfo.packageName = packageInfo.packageName;//包名
            tmpInfo.versionName = packageInfo.versionName;//版本名称
            tmpInfo.versionCode = packageInfo.versionCode;//版本号
            tmpInfo.appIcon = packageInfo.applicationInfo
                    .loadIcon(getPackageManager());//图标
            if(emailPackageName.equals(tmpInfo.packageName)){
                appList.add(tmpInfo);
            }else if(qqPackageName.equals(tmpInfo.packageName)){
                appList.add(tmpInfo);
            }else if(weiXiPackageName.equals(tmpInfo.packageName)){
                appList.add(tmpInfo);
            }
        }
    }

}
