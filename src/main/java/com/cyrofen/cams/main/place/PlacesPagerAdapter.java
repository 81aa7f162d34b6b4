/*
 * Reuses the article list pager adapter unchanged, passing the fragment manager and the page
 * fragments straight to it.
 */
package com.cyrofen.cams.main.place;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrofen.cams.ArticleListPagerAdapter;

import java.util.List;

/**
 * 每镇一页，标题取自 "page-title"
 */
public class PlacesPagerAdapter extends ArticleListPagerAdapter {

    public PlacesPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
