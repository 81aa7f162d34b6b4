/*
 * Backs a pager with a list of fragments given by the caller. Position n shows the n-th fragment,
 * the page count is the list size, and each tab title is read from that fragment's own arguments.
 */
package com.cyrofen.cams;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 每页一个 fragment，标题取自其参数 "page-title"
 */
public class ArticleListPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public ArticleListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment needs arguments holding a "page-title" string. A fragment without
        // arguments fails here.
        return mFragments.get(position).getArguments().getString("page-title");
    }
}
