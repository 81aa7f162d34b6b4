/*
 * Shows places grouped into town tabs plus a final search tab, and opens a place's home screen
 * when one is picked. onCreate sets up the toolbar and then posts a place-list request. Only when
 * that request succeeds are the tabs created: one page per town header, plus the trailing search
 * page, all bound to the ViewPager. The options menu adds a SearchView: opening it jumps to the
 * search page, and typing filters the loaded places into the shared searchList that the search
 * page shows. Selecting the last page in turn opens the SearchView through reflection, so the tab
 * and the search box stay in step.
 */
package com.cyrofen.cams.main.place;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.PlacesViewModel;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlacesActivity extends BaseActivity implements PlacesPageFragment.OnListFragmentInteractionListener{
    private String TAG = "PlacesActivity";
    public ViewPager mViewPager;
    private PlacesViewModel viewModel;
    private List<Fragment> fragments;
    private Context mContext;
    private TabLayout mTabLayout;
    /**
     * Index of the selected page, updated at the end of onPageSelected after the search-page
     * check.
     */
    private int mCurrentPageIndex;
    /**
     * Previous value of mCurrentPageIndex, saved on each page selection.
     */
    private int mLastPageIndex;

    private PlacesPagerAdapter mPageAdapter;
    private SearchView mSearchView;
    private String mKeyword;
    /**
     * A single list instance handed to the search page when the tabs are built, then cleared and
     * refilled in place on each query change, so the page and this activity keep referring to the
     * same object.
     */
    private List<PlacesViewModel.PlaceBean.QueryBean> searchList = new ArrayList<>();
    /**
     * Set only when the search box opens; the text listener uses it to refresh the search page.
     */
    private PlacesPageFragment mSearchFragment;
    protected LoadingFooter.FooterState mState = LoadingFooter.FooterState.Normal;
    private SearchView.SearchAutoComplete mSearchAutoComplete;//定义输入文字框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        mContext = this;
        getIntent();
        // Holds the parsed place data once the request returns; the search filter reads the places
        // from here.
        viewModel = new PlacesViewModel();
        initLayout();
    }

    private void  initLayout(){
        Toolbar toolbarTop = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);              //向左的小箭头(默认的icon是一个返回的图标)
        getSupportActionBar().setDisplayShowTitleEnabled(false);            //隐藏自带的title

        mTabLayout = (TabLayout) this.findViewById(R.id.town_tabLayout);
        mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        fragments = new ArrayList<>();

        // Tabs and pages are created only inside the success callback, so until the response
        // arrives the pager has no adapter and fragments stays empty.
        placeListRequest(new PlaceListResponseCallback() {
            @Override
            public void onSuccess(final PlacesViewModel.PlaceBean data) {
                viewModel.setPlaceBean(data);
                // Each header yields one tab and one page holding the places whose town id matches
                // it and whose name is set. For headers of towns 1 and 2 and places of towns 1, 2,
                // 1, the first page gets two places and the second page gets one.
                for (int i = 0; i < data.getHeaders().size(); i++) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(data.getHeaders().get(i).getTitle()));
                    List<PlacesViewModel.PlaceBean.QueryBean> pageFragmentList = new ArrayList<>();
                    for (int j = 0; j < data.getQuery().size(); j++) {
                        PlacesViewModel.PlaceBean.QueryBean place = data.getQuery().get(j);
                        if(place.getTownId() == data.getHeaders().get(i).getTownId()){
                            if(place.getName() != null){
                                pageFragmentList.add(place);
                            }
                        }
                    }
                    PlacesPageFragment placesPageFragment = PlacesPageFragment.newInstance(data.getHeaders().get(i));

                    placesPageFragment.setAdapterData(pageFragmentList);
                    fragments.add(placesPageFragment);
                }

                // The search page is always appended last, which is why other code finds it at
                // fragments.size() - 1. Its header uses town id -1 and it is fed the shared
                // searchList.
                mTabLayout.addTab(mTabLayout.newTab().setText("搜索"));
                PlacesViewModel.PlaceBean.HeadersBean headersBean = new PlacesViewModel.PlaceBean.HeadersBean();
                headersBean.setTitle("搜索");
                headersBean.setTownId(-1);
                PlacesPageFragment searchPlacePageFragment = PlacesPageFragment.newInstance(headersBean);
                searchPlacePageFragment.setAdapterData(searchList);
                fragments.add(searchPlacePageFragment);
                mViewPager.setOffscreenPageLimit(0);
                mPageAdapter = new PlacesPagerAdapter(getSupportFragmentManager(), fragments);
                mViewPager.setAdapter(mPageAdapter);
                mTabLayout.setupWithViewPager(mViewPager);

                mViewPager.addOnPageChangeListener(onPageChangeListener());
            }
        });
    }

    @Override
    public void onListFragmentInteraction(PlacesViewModel.PlaceBean.QueryBean item) {
        // Passes the chosen place's name and id to the place home screen under the keys placeName
        // and placeId.
        Intent intent = new Intent(mContext, PlaceHomeActivity.class);
        intent.putExtra("placeName", item.getName());
        intent.putExtra("placeId", item.getId());
        this.startActivity(intent);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener(){
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position表示滑动到了第几个界面，
                // positionOffset表示从当前（position）界面页面的滑动距离（注意方向）和总宽度之比（0~1）
                // positionOffserPixels表示从当前（position）界面页面的滑动距离
                Log.d(TAG,"onPageScrolled " + position + "|" + positionOffset + "|" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                MyLog.d(TAG, "onPageSelected " + position);
                mLastPageIndex = mCurrentPageIndex;
                try {
                    // Swiping onto the search page invokes SearchView's private onSearchClicked
                    // through reflection to expand the search box. Any failure, including
                    // mSearchView still being null before the menu exists, is only printed, and
                    // the index is still updated.
                    if (position == fragments.size() - 1) {
                        Method method = mSearchView.getClass().getDeclaredMethod("onSearchClicked");
                        method.setAccessible(true);
                        method.invoke(mSearchView);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                mCurrentPageIndex = position;
            }



            @Override
            public void onPageScrollStateChanged(int state) {
                // 静止寂、滑动中、加载完三种状态
                MyLog.d(TAG, "onPageScrollStateChanged " + state + "");
            }
        };
    }

    /**
     * Receives the parsed place data. There is no error method, so a failed or unparsable request
     * produces no call.
     */
    public interface PlaceListResponseCallback {
        void onSuccess(PlacesViewModel.PlaceBean data);
    }

    /**
     * Posts an empty parameter map to the place-list endpoint, tagged with a name derived from
     * TAG. On success the loading dialog is closed and the response's data field is parsed into a
     * PlaceBean before the callback runs; a missing field or parse failure is printed and the
     * callback is skipped. On error only the dialog is closed.
     */
    public void placeListRequest(final PlaceListResponseCallback callback) {
        String path = mServer + "/api/place/place-list";
        Map<String, String> params = new HashMap<>();
        NetworkService.httpPostJsonObjectRequest(
                mContext, path, TAG + "_place-list", params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.close();
                        Log.i(TAG, result.toString());
                        try {
                            PlacesViewModel.PlaceBean placeBean = JsonUtils.jsonToBean(result.getString("data"), PlacesViewModel.PlaceBean.class);
                            callback.onSuccess(placeBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        LoadingDialog.close();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.places_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The search view comes from the menu item's action view, so it exists only after the menu
        // has been created; the page listener depends on this field.
        mSearchView = (SearchView) searchItem.getActionView();
        if (null != mSearchView) {
            //SearchView打开监听
            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragments.isEmpty()) {
                        // The search stays closed until the place list has arrived.
                        mSearchView.setIconified(true);
                        return;
                    }
                    // Jumps to the trailing search page and remembers its fragment for the text
                    // listener below.
                    mViewPager.setCurrentItem(fragments.size() - 1);
                    mSearchFragment = (PlacesPageFragment) fragments.get(fragments.size() - 1);
                }
            });
            //SearchView的点击提交监听
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mKeyword = query;
                    if (query.length() > 0) {

                    }
                    // Returning false leaves the default submit handling to SearchView.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    //输入文字改变监听
                    mKeyword = newText;
                    // Filters the loaded places into searchList by case-sensitive substring match
                    // on the name, skipping nameless ones, then refreshes the search page. Typing
                    // Hall keeps East Hall and drops West Gate; clearing the text empties the
                    // list. This relies on mSearchFragment and the view model's data, both set by
                    // earlier steps.
                    PlacesViewModel.PlaceBean placeBean = viewModel.getPlaceBean();
                    List<PlacesViewModel.PlaceBean.QueryBean> querys = placeBean.getQuery();
                    if (newText.length() > 0) {
                        searchList.clear();
                        for (PlacesViewModel.PlaceBean.QueryBean q:querys) {
                            if(q.getName() != null && q.getName().contains(newText)){
                                searchList.add(q);
                            }
                        }
                        mSearchFragment.updateAdapterData(searchList);
                    }
                    if(newText.length() == 0){
                        searchList.clear();
                        mSearchFragment.updateAdapterData(searchList);
                    }
                    return false;
                }
            });
            //SearchView即将关闭监听
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false lets SearchView clear and collapse itself in the usual way.
                    return false;
                }
            });
            mSearchView.setSubmitButtonEnabled(false);
            mSearchView.setQueryHint("搜索礼堂");
            // Starts collapsed to an icon and expands through the open listener or the page
            // listener.
            mSearchView.setIconifiedByDefault(true);
            mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView
                    .findViewById(R.id.search_src_text);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //创建菜单的点击监听
            case android.R.id.home:
                // The toolbar's up arrow closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 反射来修改指示器
     *
     * @param tabs     TabLayout
     * @param leftDip  左边距
     * @param rightDip 右边距
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private mTabStrip field by reflection and gives every tab view equal
        // width (zero width, weight 1), no padding and the given side margins. Dips are converted
        // to pixels with the system display density and truncated: 5 dip at density 1.5 gives 7.5,
        // stored as 7 px.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
