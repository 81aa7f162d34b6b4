/*
 * Shows the home screen: a collapsing app bar with an image carousel and a row of navigation
 * buttons, above a paged article list that loads more as the user scrolls down. onAttach supplies
 * the context and the listeners. onCreateView then builds the views in initLayout, wires the
 * clicks in initEvent and sends the first banner request and the page-one article request. Both
 * requests post to the configured server; each reply's "data" field is parsed into HomeViewModel
 * beans, which then refresh the carousel or the list. The isBannerRequest and isNewsRequest flags
 * are shared by the scroll, pull-to-refresh and reply code, so requests don't overlap and the
 * refresh spinner stops only when both have finished.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.HomeViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.AnimatorUtil;
import com.cyrofen.cams.helper.BannerImageLoader;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.place.PlaceAssessRankingActivity;
import com.cyrofen.cams.main.place.PlaceHomeActivity;
import com.cyrofen.cams.main.place.PlacesActivity;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.network.NetworkService;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class HomeFragment extends Fragment {
    /**
     * TAG is also the prefix of the two request tags, giving "HomeFragment_banner" and
     * "HomeFragment_home-articles".
     */
    private static final String TAG = "HomeFragment";
    private static final int PAGE_INDEX = 0;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View mView;
    private Button mNavTopBtn;
    private Button mNavNewsBtn;
    private Button mNavAssetBtn;
    private Button mNavPlaceBtn;
    private ImageButton mNewMessageBtn;

    private Context mContext;
    private CoordinatorLayout mCoordinatorLayout;
    private LinearLayout mNavLayout;
    private Banner mBanner;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HomeFragmentNewsAdapter mNewsAdapter;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Holds every article loaded so far, in page order. The same list object is given to the view
     * model's article bean and to the adapter, so replies change it in place and then notify the
     * adapter.
     */
    private List<HomeViewModel.ArticleBean.QueryBean> mNewsList;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mManager;
    private GridLayoutManager mLayoutManager;
    private int mLastVisibleItem =0;
    private HomeViewModel viewModel;

    private MyApplication myApplication;

    private OnFragmentInteractionListener mListener;
    private OnListFragmentInteractionListener mNewsListener;

    private String mParam1;
    private String mParam2;

    /**
     * Page number of the latest article request, starting at 1. It is raised before a load-more
     * request and lowered again if that request fails.
     */
    private int mCurPage = 1;
    private List<String> mNavNames = new ArrayList<>();
    private List<Button> mNavBtns = new ArrayList<>();
    /**
     * Collapse state computed on each app bar offset change, using the same 0/1 values as
     * mLastNavMenuType below.
     */
    private int notifyNavMenuType = 0;
    /* collapsing type
    0 means expanded,
    1 means fully collapsed
     */
    private int mLastNavMenuType = 0;
    /**
     * Full height in pixels of the navigation row. A value of 0 means it is not yet known, and the
     * pre-draw listener fills it in.
     */
    private int mNavLayoutHeight = 0;
    private int mBannerHeight;
    private boolean mNewsRequestStop; //newslist加载完成后停止请求标识


    public HomeFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the argument bundle rather than in fields, so onCreate can read them
     * back when the framework recreates the fragment with its saved arguments.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before initLayout runs, since every findViewById there reads from
        // mView.
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        initLayout();
        initEvent();
        return mView;
    }

    /**
     * 布局初始化
     */
    public void initLayout() {
        // mContext was set in onAttach, which the fragment lifecycle runs before onCreateView. The
        // application cast below depends on that order.
        viewModel = new HomeViewModel();
        //创建myApplication对象
        myApplication = (MyApplication) mContext.getApplicationContext();
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);

        //轮播图
        mBanner = (Banner) mView.findViewById(R.id.banner);

        //消息按钮
        mNewMessageBtn = (ImageButton) mView.findViewById(R.id.new_message);

        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");
        //挤压标题的方法
        AppBarLayout appBarLayout = (AppBarLayout) mView.findViewById(R.id.appbar);
        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses, so -verticalOffset is how far the bar has scrolled away.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mBannerHeight = mBanner.getHeight();
                // The bar counts as collapsed once the scrolled distance reaches the banner
                // height. With a 400 px banner, an offset of -400 gives type 1 and -399 gives type
                // 0. The height is read on every call rather than cached.
                if (mBannerHeight <= -verticalOffset) {
                    Log.d(TAG, "折叠完成" + mBannerHeight + "|" + (-verticalOffset));
                    notifyNavMenuType = 1;
                } else {
                    Log.d(TAG, "折叠展开" + mBannerHeight + "|" + (-verticalOffset));
                    notifyNavMenuType = 0;
                }
                // setNavMenuType ignores repeated values, so calling it on every offset change
                // animates only when the state actually flips.
                setNavMenuType(notifyNavMenuType);
                //验证AppBarLayout的偏移量，禁止SwipeRefreshLayout的刷新
                if (verticalOffset >= 0){
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        mNavLayout = (LinearLayout) mView.findViewById(R.id.nav_layout);

        // The listener stays registered and runs before every draw. The zero check makes it record
        // only the first nonzero measured height, and returning true lets each draw go ahead.
        mNavLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mNavLayoutHeight == 0) //避免重复计算mNavLayoutHeight
                    mNavLayoutHeight = mNavLayout.getMeasuredHeight();
                return true;
            }
        });
        mNavTopBtn = (Button) mView.findViewById(R.id.top_btn);
        mNavNewsBtn = (Button) mView.findViewById(R.id.news_btn);
        mNavAssetBtn = (Button) mView.findViewById(R.id.resource_btn);
        mNavPlaceBtn = (Button) mView.findViewById(R.id.place_btn);
        // The four buttons go into mNavBtns in the same order as the four labels added to
        // mNavNames below, so index i of one list matches index i of the other.
        mNavBtns.add(mNavTopBtn);
        mNavBtns.add(mNavNewsBtn);
        mNavBtns.add(mNavAssetBtn);
        mNavBtns.add(mNavPlaceBtn);
        mNavNames.add("礼堂排名");
        mNavNames.add("动态要闻");
        mNavNames.add("文化资源");
        mNavNames.add("礼堂·预约");

        //加载新闻列表
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.news_list_rv);
        mManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mManager);
        mNewsList = new ArrayList<>();
        // A new view starts with an empty list, so paging starts again at page 1.
        mCurPage = 1;
        mNewsRequestStop = false;
        // Hands the empty list to the view model before any reply. A successful reply later
        // replaces the view model's article bean with the parsed one, while mNewsList stays the
        // list the adapter was given.
        viewModel.getArticleBean().setQuery(mNewsList);
        mNewsAdapter = new HomeFragmentNewsAdapter(mNewsList, mNewsListener);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mNewsAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG, "-----------onScrollStateChanged-----------");
                Log.i(TAG, "newState: " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (positive dy) can trigger a load, so layout passes with dy
                // 0 and upward scrolls never request a page.
                if (dy > 0) {
                    /**
                     * 可见的item数：mManager.getChildCount()
                     *
                     * 当前mManager.getItemCount()，总共可见的itemCount=mManager.findFirstVisibleItemPosition()+新增item可见数量
                     */
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    // The end counts as reached when the first visible position plus the visible
                    // child count covers the item count. With 20 items, first visible 14 and 6
                    // children, 14 + 6 = 20 asks for the next page, unless the last page was
                    // already seen or a request is still running.
                    if (visibleItemCount + mManager.findFirstVisibleItemPosition() >= totalItemCount && !mNewsRequestStop
                            && !isNewsRequest) {
                        // The page is raised before the call because homeNewsRequest sends
                        // mCurPage as is; its error path lowers it again.
                        mCurPage ++;
                        homeNewsRequest();
                    }
                }
            }
        });

        // Both first requests start together. Each reply clears its own flag and calls
        // stopRefreshing.
        homeBannerRequest();
        homeNewsRequest();
    }
    private void initEvent(){
        //刷新事件
        setRefreshListener();
        // Each navigation button opens its own activity with a bare intent and passes no extras.
        mNavPlaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlacesActivity.class);
                startActivity(intent);
            }
        });
        mNavTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlaceAssessRankingActivity.class);
                startActivity(intent);
            }
        });
        mNavNewsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleListPagerActivity.class);
                startActivity(intent);
            }
        });
        mNavAssetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZoneTopicActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 消息按钮事件
         */
        mNewMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MMAlert.showAlert(mContext, "暂无消息","");
            }
        });

    }

    /**
     * 设置刷新事件的监听者
     */
    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that arrives while either request is still running is dropped. The
                // spinner keeps showing until those requests reply and stopRefreshing finds both
                // flags clear.
                if (isBannerRequest || isNewsRequest)   return; //判断正在刷新的HTTP请求是否完成
                // Resets paging so the reply clears mNewsList and refills it from page 1, and
                // re-enables load-more in case the end had been reached.
                mCurPage = 1;
                mNewsRequestStop = false;
                homeNewsRequest();
                homeBannerRequest();
            }
        });
    }

    /**
     * Each flag is true from the start of its request until its reply or error. They are read by
     * the refresh listener, the scroll listener, homeNewsRequest and stopRefreshing.
     */
    boolean isNewsRequest, isBannerRequest;
    /**
     * Acts only when the state changes. Type 0 passes 70 dp as the start height and
     * mNavLayoutHeight as the end height to AnimatorUtil.animHeightToView; any other type passes
     * them the other way round.
     */
    private void setNavMenuType(int type) {
        if (type == mLastNavMenuType) return;
        mLastNavMenuType = type;
        if (type == 0) {
            AnimatorUtil.animHeightToView(mNavLayout, dip2px(mContext, 70), mNavLayoutHeight, true, 300);
        } else {
            AnimatorUtil.animHeightToView(mNavLayout, mNavLayoutHeight, dip2px(mContext, 70), true, 300);
        }
    }

    /**
     * applyDimension scales by the display density, and the cast drops the fraction: 70 dp at
     * density 2.75 is 192.5, returned as 192.
     */
    private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,context.getResources().getDisplayMetrics());
    }
    /**
     * Leaves only the item at index visible and hides the rest. An index below 0 or at least
     * menu.size() hides every item.
     */
    public void setMenuVisible(Menu menu, int index) {
        int countMenuItem = menu.size();
        for (int i = 0; i < countMenuItem; i++) {
            MenuItem item = menu.getItem(i);
            if (i == index) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "--------------- onStart ---------------");
        // Reads the laid-out height, which is 0 if the row has not been laid out yet; in that case
        // the pre-draw listener fills it in while it is still 0.
        mNavLayoutHeight = mNavLayout.getHeight();
        Log.d(TAG, "" + mNavLayoutHeight);
    }

    /**
     * Unlike homeNewsRequest, this method has no in-flight guard of its own. Only the refresh
     * listener's flag check stands between it and a second banner request.
     */
    public void homeBannerRequest() {
        isBannerRequest = true;
        String url = myApplication.getConfig().getServer() +"/api/setting/banner";
        Map<String, Object> params = new HashMap<>();
        params.put("tag", "home_banner");
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_banner", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The flag is cleared and stopRefreshing is called before parsing, so a parse
                // failure below still lets the spinner stop.
                isBannerRequest = false;
                LoadingDialog.close();
                stopRefreshing();
                Log.i(TAG, response.toString());
                try {
                    String bannerJson = response.getString("data");
                    HomeViewModel.BannerBean bannerBean = JsonUtils.jsonToBean(bannerJson, HomeViewModel.BannerBean.class);
                    viewModel.setBannerModel(bannerBean);

                    // images, titles and options are filled in parallel from the same query list,
                    // so carousel position i maps to options.get(i) in the click handler. A null
                    // title becomes an empty string.
                    List<String> images = new ArrayList<>();
                    List<String> titles = new ArrayList<>();
                    final List<String> options = new ArrayList<>();
                    List<HomeViewModel.BannerBean.QueryBean> queryBeanList = bannerBean.getQuery();
                    for (int i = 0; i < queryBeanList.size(); i++) {

                        HomeViewModel.BannerBean.QueryBean queryBean = queryBeanList.get(i);
                        images.add(queryBean.getImgUrl());
                        titles.add(queryBean.getTitle() == null ? "" : queryBean.getTitle());
                        options.add(queryBean.getOptions());
                    }
                    mBanner.setImageLoader(new BannerImageLoader());
                    mBanner.setBannerStyle(5);
                    mBanner.setIndicatorGravity(7);
                    mBanner.setDelayTime(4000);
                    mBanner.setBannerTitles(titles);
                    mBanner.setImages(images);
                    mBanner.isAutoPlay(true);

                    mBanner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            String option = options.get(position);
                            if (option == null) return;
                            // The checks run in order, so an option containing "article" is
                            // handled here even if it also contains "place" or "ranking". The id
                            // is everything after the first eight characters, the seven letters of
                            // "article" plus one more: "article/42" gives "42".
                            if(option.indexOf("article") > -1) {
                                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                                intent.putExtra("articleId", option.substring(8));
                                startActivity(intent);
                            } else if (option.indexOf("place") > -1) {
                                Intent intent = new Intent(mContext, PlaceHomeActivity.class);
                                intent.putExtra("placeId", option.substring(6));
                                startActivity(intent);
                            } else if (option.indexOf("ranking") > -1) {
                                Intent intent = new Intent(mContext, PlaceTopActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    mBanner.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError stateError) {
                LoadingDialog.close();
                isBannerRequest = false;
                stopRefreshing();
            }
        });
    }

    /**
     * 获取首页文章列表
     */
    public void homeNewsRequest() {
        // Returns at once while a page request is running, so scrolling and refreshing can't send
        // two at the same time.
        if (isNewsRequest)   return;

        // Page 1 (the first load or a refresh) shows no loading footer. Later pages show it until
        // the reply sets Normal, TheEnd or NetWorkError.
        if (mCurPage > 1) {
            mNewsAdapter.setFooterState(ListFooterModel.FooterState.Loading);
        }
        isNewsRequest = true;
        String url = myApplication.getConfig().getServer() +"/api/article/home-articles";

        Map<String, Object> params = new HashMap<>();
        params.put("page", mCurPage);
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_home-articles", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                isNewsRequest = false;
                stopRefreshing();
                Log.i(TAG, response.toString());
                try {
                    String articleJson = response.getString("data");
                    HomeViewModel.ArticleBean articleBean = JsonUtils.jsonToBean(articleJson, HomeViewModel.ArticleBean.class);
                    viewModel.setArticleBean(articleBean);
                    // A page-1 reply replaces the list rather than appending to it, so a refresh
                    // doesn't add a second copy of the first page.
                    if (mCurPage == 1) {
                        mNewsList.clear();
                    }
                    mNewsList.addAll(articleBean.getQuery());
                    // Loading stops when the collected count equals the server's totalCount. With
                    // totalCount 25 and pages of 10, page 3 brings the list to 25, sets the TheEnd
                    // footer and blocks further scroll loads.
                    if (mNewsList.size() == articleBean.getTotalCount()) {
                        mNewsRequestStop = true;
                        mNewsAdapter.setFooterState(ListFooterModel.FooterState.TheEnd);
                    } else {
                        mNewsAdapter.setFooterState(ListFooterModel.FooterState.Normal);
                    }
                    mNewsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError stateError) {

                // A failed page-1 request leaves the list and footer unchanged. Only later pages
                // roll back mCurPage and show the error footer.
                LoadingDialog.close();
                isNewsRequest = false;
                // A failed later page is not counted, so the next scroll to the end asks for it
                // again.
                if (mCurPage > 1) {
                    mCurPage --;
                    mNewsAdapter.setFooterState(ListFooterModel.FooterState.NetWorkError);
                    mNewsAdapter.notifyDataSetChanged();
                }
                stopRefreshing();
            }
        });
    }

    /**
     * Hides the spinner only when neither request is running, so whichever reply arrives last
     * stops it.
     */
    private void stopRefreshing() {
        if (!isBannerRequest && !isNewsRequest) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Forwards to the host only while attached, since mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onHomeFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Throws RuntimeException unless the host implements both listener interfaces. The context
        // is stored only after both checks pass, and initLayout and both requests use it.
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof OnListFragmentInteractionListener) {
            mNewsListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        mContext = context;
    }

    @Override
    public void onDetach() {
        // Only mListener is cleared here; mNewsListener and mContext keep their values.
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onHomeFragmentInteraction(Uri uri);
    }

    /**
     * mNewsListener, the host cast to this interface, is passed to HomeFragmentNewsAdapter when
     * the list is built.
     */
    public interface OnListFragmentInteractionListener {
        void onHomeNewsListFragmentInteraction(HomeViewModel.ArticleBean.QueryBean item);
    }

    static {
        // Runs once when the class is loaded and turns on AppCompat's support for vector drawables
        // referenced from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The message action is consumed without doing anything, while every other item goes to
        // the default handling.
        if (item.getItemId() == R.id.home_action_message) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
