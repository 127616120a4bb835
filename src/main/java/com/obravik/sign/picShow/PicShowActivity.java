/*
 * Shows one local image in a zoomable PhotoView, taking its file path from the "path" entry of the
 * bundle stored under the "data" extra of the launching intent. The header's back button only
 * finishes the activity.
 */
package com.obravik.sign.picShow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravik.sign.R;
import com.obravik.sign.base.BaseActivity;
import com.obravik.sign.tool.BitmapTool;

import uk.co.senab.photoview.PhotoView;

public class PicShowActivity extends BaseActivity {
    private PhotoView iv_photo1;
    private LinearLayout button_back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_show);

        iv_photo1 = (PhotoView) findViewById(R.id.iv_photo1);
        title = (TextView) findViewById(R.id.title);
        button_back = (LinearLayout) findViewById(R.id.button_back);
        title.setText("图片预览");
        button_back.setOnClickListener(myOnClickListener);

        // The caller must supply a bundle under "data". If it is absent, bundle is null and
        // getString throws inside onCreate.
        Bundle bundle = getIntent().getBundleExtra("data");
        String path=bundle.getString("path");
        localImage(path);



    }
    private void localImage(String path) {
        Bitmap bm ;
        try {
            // Any exception from loading is only printed, so the PhotoView stays empty and the
            // activity remains open.
            bm = BitmapTool.loadBitmap(path,true,PicShowActivity.this);
            iv_photo1.setImageBitmap(bm);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PicShowActivity.this.finish();
        }
    };
}
