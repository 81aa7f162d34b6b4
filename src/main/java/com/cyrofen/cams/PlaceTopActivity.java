package com.cyrofen.cams;

import com.cyrofen.cams.main.place.PlaceAssessRankingActivity;

/**
 * 轮播图 ranking 打开的礼堂排名
 */
public class PlaceTopActivity extends PlaceAssessRankingActivity {
}
