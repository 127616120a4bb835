/*
 * Shows a swipeable pager of the picture paths passed in the launching intent and opens it at the
 * requested page.
 */
package com.obravik.sign.picShow;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obravik.sign.R;
import com.obravik.sign.base.BaseActivity;

import java.util.List;

/** Browses the pictures handed on under "images", starting at "position". */
public class ImageBrowseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_browse);
        // The list is null when the extra is absent, and it is passed to ViewPageAdapter as it is.
        List<String> images = getIntent().getStringArrayListExtra("images");
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPageAdapter(this, images));
        // When the intent has no position, the pager opens at 0, the first picture.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
