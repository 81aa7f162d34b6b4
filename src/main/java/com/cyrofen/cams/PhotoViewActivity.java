/*
 * Shows one image from the "uris" list extra at position "index" (default 0) in the plain page's
 * image view, which is made visible here.
 */
package com.cyrofen.cams;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 看图：显示 extras "uris" 中第 "index" 张
 */
public class PhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra("index", 0);
        ArrayList<String> uris = getIntent().getStringArrayListExtra("uris");
        // The title is 1-based: index 2 of a 5-item list shows "3/5".
        showPlainPage((index + 1) + "/" + uris.size(), "");
        ImageView imageView = (ImageView) findViewById(R.id.image_iv);
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(uris.get(index), imageView);
    }
}
