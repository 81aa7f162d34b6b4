/*
 * Shows news articles grouped by channel, with one swipeable page per channel. On creation it
 * posts a request for the channel list, and only when that succeeds does it build one
 * ArticleListFragment per channel inside a ViewPager tied to a TabLayout. The toolbar search box
 * sends its query to the fragment at mCurrentPageIndex, which the page-change listener keeps in
 * step with the page on screen. Until the channels arrive, fragments is null and opening the
 * search is refused. Tapping an article in any page reaches onListFragmentInteraction, which opens
 * ArticleDetailPagerActivity with that article's id.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ArticleListPagerViewModel;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.network.NetworkService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ArticleListPagerActivity extends BaseActivity implements ArticleListFragment.OnListFragmentInteractionListener {

    /**
     * Hands the parsed channel list from articleChannelRequest back to the caller. It has no error
     * method, so only a successful response that parses is ever delivered.
     */
    public interface ChannelResponseCallback {
        void onSuccess(List<ArticleListPagerViewModel.ArticleChannelBean.QueryBean> channels);
    }
    private static String TAG = "ArticleListPagerActivity";
    public ViewPager mViewPager;
    private Toolbar mToolbar;
    private TextView mTitleTv;
    private SearchView mSearchView;
    private Context mContext;
    private ArticleListPagerViewModel viewModel;
    /**
     * Starts empty and is replaced by the server's list in the request callback. initLayout reads
     * it, so its size decides how many tabs and pages exist.
     */
    private List<ArticleListPagerViewModel.ArticleChannelBean.QueryBean> mArticleChannels;
    /**
     * Holds one fragment per channel, in channel order, so a page index is also an index into this
     * list. It stays null until the channel request succeeds.
     */
    private List<Fragment> fragments;
    private TabLayout tabLayout = null;
    private ArticleListFragment mArticleFragment;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts at 0, the first page, and only onPageSelected changes it. Both search callbacks use
     * it to pick the fragment that receives the keyword.
     */
    private int mCurrentPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_pager);
        mContext = this;
        viewModel = new ArticleListPagerViewModel();
        mArticleChannels = new ArrayList<>();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle("");
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tabs and pages are built inside this callback, so they appear only after the network
        // reply. If the request fails, nothing is built and only the error alert can appear.
        articleChannelRequest(new ChannelResponseCallback() {
            @Override
            public void onSuccess(List<ArticleListPagerViewModel.ArticleChannelBean.QueryBean> channels) {
                mArticleChannels = channels;
                initLayout();
                initEvent();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_home_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        mSearchView = (SearchView) searchItem.getActionView();
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        MyLog.d(TAG, "屏幕宽度：" + screenWidth);
        // Caps the search box at two thirds of the screen. For example, a width of 1080 gives 1080
        // - 360 = 720 pixels.
        mSearchView.setMaxWidth(screenWidth - screenWidth / 3);
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    MyLog.d(TAG, "onQueryTextSubmit --> " + query);
                    // A non-empty submit shows the loading dialog and hands the query to the page
                    // on screen, and an empty one is only logged. Returning false leaves the
                    // default submit handling to the SearchView.
                    if (query.length() > 0) {
                        LoadingDialog.show(mContext, "");
                        ((ArticleListFragment) fragments.get(mCurrentPageIndex)).setKeyword(query);
                    }else {
                        MyLog.d(TAG, "已清空");
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    MyLog.d(TAG, "onQueryTextChange --> " + newText);

                    // Clearing the query also shows the loading dialog and reloads the page without
                    // a keyword.
                    if (newText.length() == 0) {
                        LoadingDialog.show(mContext, "");
                        ((ArticleListFragment) fragments.get(mCurrentPageIndex)).setKeyword(null);
                    }
                    return false;
                }
            });

            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragments == null) {
                        // The search stays closed until the channels have arrived.
                        mSearchView.setIconified(true);
                        return;
                    }
                    mTitleTv.setSelected(true);
                    MyLog.d(TAG, "已打开搜索");
                }
            });

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    mTitleTv.setSelected(false);
                    MyLog.d(TAG, "已关闭搜索");
                    return false;
                }
            });

            // The box starts as an icon and shows a submit button once expanded. The submit button
            // is what drives onQueryTextSubmit above.
            mSearchView.setSubmitButtonEnabled(true);
            mSearchView.setQueryHint("搜索资讯");
            mSearchView.setIconifiedByDefault(true);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this activity rather than navigating to a parent
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initEvent() {

    }

    /**
     * 初始化View
     */
    private void initLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        if(mArticleChannels.size()>5) {
            //频道较多时改为可滚动模式
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The tab bar is made visible only now that there are channels to fill it.
        tabLayout.setVisibility(View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        for (int i = 0; i < mArticleChannels.size(); i++) {
            // Each page receives its own channel bean. Because fragments are added in channel
            // order, tab i, page i and fragments.get(i) all refer to the same channel.
            fragments.add(ArticleListFragment.newInstance(1, mArticleChannels.get(i)));
        }

        mViewPager.setOffscreenPageLimit(0);

        // The same list goes to the adapter, so the pager shows exactly these fragments in this
        // order.
        ArticleListPagerAdapter adapter = new ArticleListPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // Links the tabs and the pager so that selecting a tab moves the page, and swiping a page
        // moves the selected tab.
        tabLayout.setupWithViewPager(mViewPager);
        // This listener is the only thing that updates mCurrentPageIndex. Without it, search would
        // always target the first page.
        mViewPager.addOnPageChangeListener(onPageChangeListener());
    }

    private ViewPager.OnPageChangeListener onPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                MyLog.d(TAG, "onPageSelected " + position);
                // Only a settled selection changes the index. The two scroll callbacks below just
                // log.
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MyLog.d(TAG, "onPageScrolled " + position + "|" + positionOffset + "|" + positionOffsetPixels);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MyLog.d(TAG, "onPageScrollStateChanged " + state);

            }
        };

    }

    @Override
    public void onListFragmentInteraction(ArticleListPagerViewModel.ArticleBean.QueryBean item) {
        // The article id travels under the key "articleId", so the detail activity must read that
        // same key.
        Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
        intent.putExtra("articleId", item.getId());
        startActivity(intent);
    }

    /**
     * 资讯频道
     */
    public void articleChannelRequest(final ChannelResponseCallback callback) {
        // mServer comes from BaseActivity, and the request carries an empty parameter map.
        String url = mServer + "/api/article/article-channel";
        HashMap<String, Object> params = new HashMap<String, Object>();

        // The tag TAG+"_article-list" is passed to NetworkService to label this request.
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG+"_article-list", params, new ResponseJsonCallback() {

            @Override
            public void onError(VolleyError error, ResponseError resError) {
                // The loading dialog is closed on both error and success, and an error is shown.
                LoadingDialog.close();
                if (resError != null) {
                    // The alert appears only when the network layer supplies a ResponseError. A
                    // bare VolleyError just closes the dialog without any message.
                    MMAlert.showAlert(mContext, resError.getMsg(), "温馨提示");
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog.close();
                Log.i(TAG, result.toString());
                ArticleListPagerViewModel.ArticleChannelBean viewModel;

                try {
                    // The response's "data" string is parsed into ArticleChannelBean, and its
                    // query list becomes the channels. Any exception, whether from parsing or from
                    // initLayout inside the callback, is caught and only printed, which leaves the
                    // screen without tabs.
                    viewModel = JsonUtils.jsonToBean(result.getString("data"), ArticleListPagerViewModel.ArticleChannelBean.class);
                    callback.onSuccess(viewModel.getQuery());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 给TabLayout设置下划线左右间隔
     *
     * @param leftDip  dp为单位
     * @param rightDip dp为单位
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the TabLayout's private field "mTabStrip" by reflection. Without that field the
        // tabs are left as they are.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels using the system display metrics, and the cast truncates the
        // result. For example, 10 dp at density 3.0 gives 30 pixels.
        int left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,leftDip,
                Resources.getSystem().getDisplayMetrics());
        int right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 shares the strip evenly among the tabs. The padding is
            // cleared above so that only these left and right margins set the gaps.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
