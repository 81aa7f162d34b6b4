/*
 * Opens a screen that shows a plain page titled with the culture resources heading and an empty
 * subtitle.
 */
package com.cyrofen.cams;

import android.os.Bundle;

/**
 * 文化资源，由首页的“文化资源”打开
 */
public class ZoneTopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage("文化资源", "");
    }
}
