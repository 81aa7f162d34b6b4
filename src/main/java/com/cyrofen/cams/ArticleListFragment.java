/*
 * Shows one channel's articles as a paged list that grows as the user scrolls. The column id,
 * feature and tab title come from newInstance arguments. The list is fetched in pages: page 1 on
 * the first view, pull-to-refresh and setKeyword; later pages when scrolling reaches the end.
 * mIsRequest blocks overlapping scroll loads, and mIsRequestStop ends paging once all items have
 * arrived or a page comes back empty. Answers for a page number that has since changed are
 * dropped. The host context must implement OnListFragmentInteractionListener, whose callback is
 * given to the adapter for item taps.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ArticleListPagerViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class ArticleListFragment extends Fragment {

    private final static String TAG = "ArticleListFragment";
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_PAGE_TITLE = "page-title";
    private static final String ARG_PAGE_CATID = "page-catId";
    private static final String ARG_PAGE_FEATURE = "page-feature";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mRecyclerView;

    private GridLayoutManager mManager;

    private ArticlePagerViewArticleRecyclerViewAdapter mArticleAdapter;

    private List<ArticleListPagerViewModel.ArticleBean.QueryBean> mArticleList;

    private Context mContext;

    /**
     * Page number sent with the next request; it is set to 1 by refresh and setKeyword, raised by
     * scrolling and lowered again when a later page fails.
     */
    private int mCurPage = 1;

    /**
     * Inflated once and reused, so the list and its scroll state survive the view being torn down
     * and rebuilt.
     */
    private View mView;

    /**
     * mIsRequest is true while a request is in flight; mIsRequestStop is true once the last page
     * is known. Either one stops scroll-triggered loads.
     */
    private boolean mIsRequest = false;
    private boolean mIsRequestStop = false;

    private String mCatId;
    private String mFeature;
    /**
     * Not saved in the arguments, so after recreation the list loads without a keyword.
     */
    private String mKeyword;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ArticleListFragment() {
    }

    /**
     * channel must be non-null. Its title, column id and feature become arguments, so they survive
     * recreation by the fragment manager.
     */
    public static ArticleListFragment newInstance(int columnCount, ArticleListPagerViewModel.ArticleChannelBean.QueryBean channel) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_PAGE_TITLE,channel.getTabTitle());
        args.putString(ARG_PAGE_CATID,channel.getColId());
        args.putString(ARG_PAGE_FEATURE,channel.getFeature());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the column count, feature and column id are read here; the title is read from the
     * arguments whenever a request is logged or tagged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCurPage = 1;
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            mFeature = getArguments().getString(ARG_PAGE_FEATURE);
            mCatId = getArguments().getString(ARG_PAGE_CATID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call builds the view and starts the page 1 request. Later calls detach the
        // cached view from its old parent, because a view that still has a parent cannot be added
        // to another.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_article_page, container, false);
            initLayout();
            initEvent();
            articleRequest();
        }else{
            ViewGroup parent = (ViewGroup) mView.getParent();
            if(parent != null){
                parent.removeView(mView);
            }
        }
        return mView;
    }

    private void initLayout(){
        // 初始化RecyclerView
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.grid_swipe_refresh);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
        // mContext is set in onAttach, which runs before onCreateView.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mArticleList = new ArrayList<>();
        // The adapter holds the same list object, so clearing or adding to mArticleList followed
        // by notifyDataSetChanged updates the screen.
        mArticleAdapter = new ArticlePagerViewArticleRecyclerViewAdapter(mArticleList, mListener);

        // 间距
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        //设置适配器
        mRecyclerView.setAdapter(mArticleAdapter);
    }
    private void initEvent(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger a load.
                if(dy > 0){
                    int visibleItemCount = mManager.getChildCount(); //当前可见的item数
                    int totalItemCount = mManager.getItemCount(); //总共多少个item
                    int pastVisiblesItems = mManager.findFirstVisibleItemPosition();
                    if (!mIsRequest && !mIsRequestStop){
                        // Example: 4 children visible from position 6 of 10 items gives 4 + 6 = 10
                        // >= 10, so page 2 is requested.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            mCurPage ++;
                            articleRequest();
                        }
                    }
                }
            }
        });

        setRefreshListener();
    }

    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull always restarts from page 1, so the success handler clears the
                        // list before adding results.
                        mCurPage = 1;
                        if(mCurPage == 1){
                            mSwipeRefreshLayout.setRefreshing(true);
                        }
                        articleRequest();
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host does not implement the listener, since the adapter receives it
        // for item clicks.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ArticleListPagerViewModel.ArticleBean.QueryBean item);
    }

    /**
     * 按关键字重新加载第一页，null 为不按关键字
     */
    public void setKeyword(String keyword) {
        // Returns to page 1, so the results replace the list; pass null to load without a keyword.
        mKeyword = keyword;
        mCurPage = 1;
        articleRequest();
    }

    private void articleRequest(){
        // Set before sending so that scroll events during the request do not raise mCurPage again.
        mIsRequest = true;
        // Page 1 re-enables paging and shows the refresh spinner; a later page shows the loading
        // footer instead.
        if(mCurPage == 1){
            mIsRequestStop = false;
            mSwipeRefreshLayout.setRefreshing(true);
        }else{
            if(mArticleAdapter!=null&&mArticleAdapter.mFooterViewHolder!=null) {
                mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }

        String url = MyApplication.getInstance().getConfig().getServer() + "/api/article/article-list";
        Map<String,Object> map = new HashMap<>();
        map.clear();
        map.put("page",mCurPage);
        if(mKeyword!=null){
            map.put("mKeyword",mCatId);
        }
        map.put("keyword",mKeyword);
        if(mCatId!=null){
            map.put("catId",mCatId);
        }
        if(mFeature!=null){
            map.put("feature",mFeature);
        }

        MyLog.e(getArguments().getString(ARG_PAGE_TITLE),map.toString());
        // The page is captured so the callbacks can tell whether mCurPage moved, for example when
        // a refresh starts while page 3 is still loading.
        final int page = mCurPage;
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + getArguments().getString(ARG_PAGE_TITLE) + "_article-list", map,new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // An answer for a page that a refresh has since replaced is dropped.
                if(page != mCurPage){
                    return;
                }
                mIsRequest = false;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.i(TAG,response.toString());
                try {
                    ArticleListPagerViewModel.ArticleBean viewModel = JsonUtils.jsonToBean(response.getString("data"),ArticleListPagerViewModel.ArticleBean.class);
                    // Page 1 replaces the list; later pages append to it.
                    if(mCurPage == 1){
                        mArticleList.clear();
                    }
                    mArticleList.addAll(viewModel.getQuery());
                    mArticleAdapter.notifyDataSetChanged();
                    mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);
                    // 已加载全部或本页为空时停止加载
                    if(mArticleList.size() == viewModel.getTotalCount() || viewModel.getQuery().size() == 0){
                        mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                        mIsRequestStop = true;
                    }
                } catch (Exception e) {
                    // A parse failure leaves the list unchanged and mIsRequest already false, so a
                    // later scroll can try again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                if(page != mCurPage){
                    return;
                }
                // Clearing the flag lets the next scroll send a request again, for the page that
                // failed.
                mIsRequest = false;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                // Only a failed later page is rolled back, so the next scroll asks for the same
                // page; a failed page 1 just stops the spinner.
                if(mCurPage > 1){
                    mCurPage--;
                    mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.NetWorkError);
                }
            }
        });
    }
}
