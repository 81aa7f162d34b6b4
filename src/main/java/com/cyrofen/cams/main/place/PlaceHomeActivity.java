/*
 * Shows a place's home page titled with its name, or a generic title when the "placeName" extra is
 * absent, with the place id as subtitle.
 */
package com.cyrofen.cams.main.place;

import android.os.Bundle;

import com.cyrofen.cams.BaseActivity;

/**
 * 礼堂主页：extras "placeId"、"placeName"
 */
public class PlaceHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String placeName = getIntent().getStringExtra("placeName");
        showPlainPage(placeName == null ? "礼堂" : placeName, "礼堂编号：" + getIntent().getStringExtra("placeId"));
    }
}
