/*
 * Shows one article's comments as a paged, pull-to-refresh list. The first onCreateView builds the
 * layout, wires the scroll, refresh and item listeners, and asks for page 1. Scrolling down to the
 * last row asks for the next page, while a pull or refreshComment restarts at page 1. Each request
 * posts the article id and page number; its callbacks drop answers for pages no longer current,
 * then replace or extend the list shared with ArticleCommentAdapter and set the adapter's footer
 * state. mIsRequest keeps scrolling from starting a second request while one is in flight.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ArticleDetailViewModel;
import com.cyrofen.cams.ViewModel.ZonePagerViewModel;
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

public class ArticleCommentFragment extends BaseFragment {
    private static final String TAG = "ArticleCommentFragment";
    private Context mContext;
    private ArticleCommentAdapter mCommentAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;
    private View mView;
    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_ID = "page-id";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";
    private String mTabTitle;
    private String mTabId;
    private int mTabFeature;
    /**
     * The page being requested or last loaded, starting at 1; page 1 replaces the list and higher
     * pages append to it.
     */
    private int mCurPage = 1;
    /**
     * True from the start of a request until its matching callback runs; only the scroll listener
     * checks it.
     */
    private boolean mIsRequest;
    private String mArticleId;
    /**
     * The same list instance the adapter displays, so after changing it the fragment must call
     * notifyDataSetChanged.
     */
    private List<ArticleDetailViewModel.ArticleCommentBean.QueryBean> mCommentList;
    private static int mPageSize = 30;

    public ArticleCommentFragment() {

    }

    /**
     * A null tab leaves the three tab arguments out, so onCreate reads them back as null and 0.
     * The article id is always stored, under the key articleId.
     */
    public static ArticleCommentFragment newInstance(ZonePagerViewModel.HeadersBean tab, String articleId) {
        ArticleCommentFragment fragment = new ArticleCommentFragment();
        Bundle args = new Bundle();
        if (tab != null) {
            args.putString(ARG_TAB_PAGE_TITLE, tab.getTitle());
            args.putString(ARG_TAB_PAGE_ID, "");
            args.putInt(ARG_TAB_PAGE_FEATURE, tab.getIndex());
        }
        args.putString("articleId", articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabId = getArguments().getString(ARG_TAB_PAGE_ID);
            mTabTitle = getArguments().getString(ARG_TAB_PAGE_TITLE);
            mTabFeature = getArguments().getInt(ARG_TAB_PAGE_FEATURE);
            mArticleId = getArguments().getString("articleId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and set up only once per fragment instance. When the fragment's
        // view is recreated, the same view is reused, and it must first leave its old parent
        // because a view that has a parent cannot be added to another.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_article_comment, container, false);
            initLayout();
            initEvent();
            articleCommentRequest();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    private void initLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.grid_swipe_refresh);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
        // A one-span grid lays the comments out as a single column. mContext is already set,
        // because onAttach runs before onCreateView.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);
        mCommentList = new ArrayList<>();
        mCommentAdapter = new ArticleCommentAdapter(mCommentList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mCommentAdapter);
    }


    private void initEvent() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls check for the end. When the first visible index plus the
                // visible count reaches the item count, which includes the footer, the next page
                // is requested: with 30 comments plus the footer (31 items), first visible 22 and
                // 9 visible gives 31 >= 31, so page 2 is fetched.
                if (dy > 0) {
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int pastVisibleItems = mManager.findFirstVisibleItemPosition();
                    if (!mIsRequest) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // The page is advanced before the request so that the request and its
                            // callbacks see the new number; onError steps it back.
                            mCurPage = mCurPage + 1;
                            articleCommentRequest();
                        }
                    }
                }
            }
        });


        mCommentAdapter.setOnListListener(new ArticleCommentAdapter.OnListListener() {

            @Override
            public void onListInteraction(ArticleDetailViewModel.ArticleCommentBean.QueryBean item) {

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 even while a request is in flight. A later-page answer still
                // pending then fails the page check in its callback and is dropped.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                articleCommentRequest();
            }
        });
    }

    /**
     * Does the same as a pull to refresh, for callers outside the fragment. It uses
     * mSwipeRefreshLayout, so onCreateView must have run first.
     */
    public void refreshComment() {
        mCurPage = 1;
        mSwipeRefreshLayout.setRefreshing(true);
        articleCommentRequest();
    }

    private void articleCommentRequest() {
        mIsRequest = true;
        // Page 1 shows progress in the swipe layout. Later pages show it in the footer, but only
        // if the adapter has already created one.
        if (mCurPage == 1) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            if (mCommentAdapter != null && mCommentAdapter.mFooterViewHolder != null) {
                mCommentAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }
        String url = mConfig.getServer() + "/api/article/article-comment-list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", mArticleId);
        params.put("page", mCurPage);
        // The page is captured so that each callback can tell whether its answer still matches
        // mCurPage.
        final int page = mCurPage;
        NetworkService.httpPostJsonObjectRequest(mContext, url, "ArticleCommentFragment_org-list", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // An answer for a page that a refresh has since replaced is dropped.
                if (page != mCurPage) {
                    return;
                }
                mIsRequest = false;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, "" + response.toString());
                try {
                    ArticleDetailViewModel.ArticleCommentBean commentBean = JsonUtils
                            .jsonToBean(response.getString("data"), ArticleDetailViewModel.ArticleCommentBean.class);
                    // len counts only this page's comments. Zero on a later page means there are
                    // no more; zero on page 1 leaves the list empty after the clear, so the
                    // article has none.
                    int len = commentBean.getQuery().size();
                    // Page 1 replaces the list, for the first load and for a refresh; other pages
                    // append to it.
                    if (mCurPage == 1) {
                        mCommentList.clear();
                    }
                    mCommentList.addAll(commentBean.getQuery());
                    mCommentAdapter.notifyDataSetChanged();
                    // The footer is reset to Normal first, then switched to TheEnd or Empty when
                    // the page came back with nothing.
                    mCommentAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);
                    if (len == 0 && mCurPage > 1) {
                        mCommentAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                    }
                    if (len == 0) {
                        if (mCurPage > 1) {
                            mCommentAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                        } else {
                            if (mCommentList.size() == 0) {
                                mCommentAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this block, such as a missing data key, a parse failure or
                    // a footer not yet created, is only printed. The flag and spinner were already
                    // reset above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                if (page != mCurPage) {
                    return;
                }
                // Clearing the flag lets a later downward scroll start another request, and a
                // failed later page is asked for again.
                mIsRequest = false;
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
                // A failed page 1 only stops the spinner and keeps the current list. A failed
                // later page steps mCurPage back, for example from 3 to 2, and shows the
                // network-error footer.
                if (mCurPage > 1) {
                    mCurPage--;
                    mCommentAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.NetWorkError);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager and the network calls made after attachment.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
