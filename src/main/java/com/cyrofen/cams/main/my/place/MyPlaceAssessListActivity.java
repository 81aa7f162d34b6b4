/*
 * Shows the assessment page for one place, titled with the place name, and shows the place icon
 * when its bytes were passed in.
 */
package com.cyrofen.cams.main.my.place;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;

/**
 * 我的礼堂的考评上报：extras "placeId"、"placeName"，礼堂图标载入后还有 "placeBitmap"
 */
public class MyPlaceAssessListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage("考评上报", getIntent().getStringExtra("placeName"));
        byte[] bytes = getIntent().getByteArrayExtra("placeBitmap");
        // Without "placeBitmap" the image view is left untouched; otherwise the whole byte array
        // is decoded into a bitmap and the view is shown.
        if (bytes != null) {
            ImageView imageView = (ImageView) findViewById(R.id.image_iv);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
