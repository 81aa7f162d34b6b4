/*
 * Shows a toolbar page whose body text is the "placeName" string extra from the launching intent.
 */
package com.cyrofen.cams;

import android.os.Bundle;

/**
 * 我的礼堂的预约：extras "placeId"、"placeName"
 */
public class MyPlaceOrderListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage("礼堂预约", getIntent().getStringExtra("placeName"));
    }
}
