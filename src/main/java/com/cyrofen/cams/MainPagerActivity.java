/*
 * Main screen with two tabs in a ViewPager. An inline adapter builds each page, and the tab titles
 * come from a fixed array. The activity is the listener for both page fragments. Tapping a news
 * item opens the article detail pager with the article id as an extra, while the other two
 * callbacks do nothing.
 */
package com.cyrofen.cams;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cyrofen.cams.ViewModel.HomeViewModel;

/**
 * 首页：第 0 页 HomeFragment，第 1 页 WeMediaFragment
 */
public class MainPagerActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener,
        HomeFragment.OnListFragmentInteractionListener, WeMediaFragment.OnListFragmentInteractionListener {

    private static final String[] PAGE_TITLES = {"首页", "动态"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets a WeMediaFragment built with argument 1. getItem
                // is only asked for positions below getCount, so that is position 1.
                return position == 0 ? new HomeFragment() : WeMediaFragment.newInstance(1);
            }

            @Override
            public int getCount() {
                // The page count follows the title array, so a new page needs both a title and a
                // branch in getItem.
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public void onHomeFragmentInteraction(Uri uri) {
    }

    @Override
    public void onHomeNewsListFragmentInteraction(HomeViewModel.ArticleBean.QueryBean item) {
        // Only the article id is passed. The detail screen has to load everything else itself.
        Intent intent = new Intent(this, ArticleDetailPagerActivity.class);
        intent.putExtra("articleId", item.getId());
        startActivity(intent);
    }

    @Override
    public void OnWeMediaRedNotInteraction(int sum) {
    }
}
