/*
 * Opens a plain page with the place ranking title and an empty subtitle, adding nothing else.
 */
package com.cyrofen.cams.main.place;

import android.os.Bundle;

import com.cyrofen.cams.BaseActivity;

/**
 * 礼堂排名，由首页的“礼堂排名”与轮播图的 ranking 打开
 */
public class PlaceAssessRankingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage("礼堂排名", "");
    }
}
