/*
 * Shows a paged feed of media posts and lets the user refresh it, load more by scrolling, like,
 * comment, delete, filter and report. Every list load goes through weMediaRequest, which sends the
 * mBefore cursor to the server: zero asks for the first page. Pull-to-refresh, login, posting and
 * filter changes all reset mBefore to 0 before calling it, while the scroll listener calls it with
 * the cursor the last response returned. mMediaList is the one list handed to the adapter, and the
 * like, comment and delete handlers edit it in place and notify the adapter around their own
 * server calls. The host context must implement OnListFragmentInteractionListener, and onAttach
 * must run before onCreate because onCreate reads mContext.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.WeMediaListViewModel;
import com.cyrofen.cams.extended.FloatingDraftButton;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.location.LocationService;
import com.cyrofen.cams.main.setting.ReportActivity;
import com.cyrofen.cams.main.user.MediaUserInfoDialogFragment;
import com.cyrofen.cams.main.wemedia.WeMediaItemRecyclerViewAdapter;
import com.cyrofen.cams.main.wemedia.WeMediaPostActivity;
import com.cyrofen.cams.main.wemedia.WeMediaWriteCommentFragment;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its root view is inflated once and kept in mView, so the list, the cursor and the filters stay
 * as they are when the fragment's view is created again.
 */
public class WeMediaFragment extends BaseFragment {

    private static final String TAG = "WeMediaFragment";

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Used as the grid span count in initLayout; with this default of 1 every row holds one post.
     */
    private int mColumnCount = 1;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * whether the first page is reloaded.
     */
    private static final int GO_POST_MEDIA_REQUEST = 101;
    private static final int GO_PICTURE_VIEWER_REQUEST = 102;
    private static final int GO_USER_BASIC_REQUEST = 103;
    private static final int GO_LOGIN_REQUEST = 1001;

    private OnListFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private List<WeMediaListViewModel.MediaListBean.QueryBean> mMediaList;
    private WeMediaItemRecyclerViewAdapter mMediaAdapter;
    /**
     * True from the moment weMediaRequest starts until its answer is accepted; while it is set the
     * scroll listener starts no further page load.
     */
    private boolean mIsRequest;
    /**
     * Set once a page comes back shorter than the server's page size, which stops load-more; every
     * first-page request clears it again.
     */
    private boolean mIsRequestStop = false;
    /**
     * Paging cursor sent as "before": 0 asks for the first page, and after each accepted page it
     * holds the value the server returned.
     */
    private long mBefore;
    private long mCursorLast;
    private static final int PAGE_INDEX = 1;

    private GridLayoutManager mManager;
    private RecyclerView mRecyclerView;
    private int lastVisibleItem;
    private ItemTouchHelper itemTouchHelper;

    private FloatingDraftButton mFabBtn;
    private ImageButton mAddWeMediaBtn;

    private Context mContext;
    private SharedPreferences mPreferences;

    private Animation animation;

    /**
     * Unsent comment drafts keyed by the item position as a string; closing the writer on item 3
     * stores its text under "3", and reopening the writer on item 3 gets that text back.
     */
    private Map<String, String> cmtTempMap = new ArrayMap<>();

    private WeMediaWriteCommentFragment mCommentFragment;
    private MediaUserInfoDialogFragment mUserInfoDialogFragment;

    /**
     * Last coordinate from the location service, or null after a location error; the add button
     * passes it to the post screen.
     */
    private String mLocation;
    private boolean mIsViewVisible;

    /**
     * At most one of these two is non-null: each user-info action that sets one clears the other,
     * and weMediaRequest sends singleUserId before it looks at filterUserId.
     */
    private String mSingleUserId;
    private String mFilterUserId;

    private CoordinatorLayout coordinatorLayout;

    private FragmentManager fragmentManager;

    private int townId = 0;

    public WeMediaFragment() {
    }

    /**
     * Stores the column count in the arguments bundle under ARG_COLUMN_COUNT.
     */
    public static WeMediaFragment newInstance(int columnCount) {
        WeMediaFragment fragment = new WeMediaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once and reused for the comment writer and the user info dialog.
        fragmentManager = getFragmentManager();

        mPreferences = mContext.getSharedPreferences("WeMedia", Context.MODE_PRIVATE);

        animation = AnimationUtils.loadAnimation(mContext, R.anim.like_puls_one);

        // Created here, before onCreateView, because initLayout passes this same list to the
        // adapter and every later handler edits it by position.
        mMediaList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates the layout, wires the listeners and starts the first load;
        // later calls hand back the cached view with its list intact.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_wemedia, container, false);
            initLayout();
            initEvent();
            weMediaRequest();
        } else {
            // A View can have only one parent, so the cached view is taken off its old container;
            // adding it to the new one while still attached would throw IllegalStateException.
            ViewGroup vg = (ViewGroup)mView.getParent();
            if (vg != null) {
                vg.removeView(mView);
            }
        }

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before the switch, so it reloads nothing and
        // super.onActivityResult is not called for it.
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "取消选择!");
            return;
        }

        switch (requestCode) {
            // After a post, a user with an empty nickname is asked to set one. "Later" reloads the
            // first page at once; the settings choice reloads it through GO_USER_BASIC_REQUEST
            // once that screen returns a result that is not cancelled.
            case GO_POST_MEDIA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    String nickName = mUser.getNickName();
                    if (nickName == null || nickName.length() == 0 ) {
                        String msg = "建议您设置一个响亮的昵称，请大家都记住你";
                        MMAlert.showAlert(mContext, msg, "温馨提示", "前往设置", "以后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent userBasicSettingIntent = new Intent(mContext, UserBasicSettingActivity.class);
                                userBasicSettingIntent.putExtra("from_in", "we_media_list");
                                startActivityForResult(userBasicSettingIntent, GO_USER_BASIC_REQUEST);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mBefore = 0;
                                weMediaRequest();
                            }
                        });
                    } else {
                        mBefore = 0;
                        weMediaRequest();
                    }
                }
                break;
            // Any result that is not cancelled reloads from the first page, since the nickname may
            // now differ.
            case GO_USER_BASIC_REQUEST:
                mBefore = 0;
                weMediaRequest();
                break;

            // Only RESULT_OK reloads; after that, control runs on into default, which only prints.
            case GO_LOGIN_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    mBefore = 0;
                    weMediaRequest();
                }
                // 继续执行 default

            default:
                System.out.println("default");
                break;
        }
        // Reached for every result that is not cancelled, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Acts as the resume and pause point of this page. On showing, it reloads the first page if
     * hasLoginStatusChanged() says so and starts location updates; on hiding, it stops them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MyApplication application = MyApplication.getInstance();
        LocationService locationService = application.locationService;
        mIsViewVisible = isVisibleToUser;
        if (isVisibleToUser) {
            Log.d(TAG,"onResume");
            if (hasLoginStatusChanged()) {
                mBefore = 0;
                weMediaRequest();
            }

            // onSuccess saves the coordinate both in mConfig and in mLocation; onError clears
            // both, so a position from an earlier success is not sent with a new post.
            locationService.getCoordinate(new LocationService.CoordinateCallback() {

                @Override
                public void onSuccess(String coordinateValue) {
                    MyLog.d(TAG, coordinateValue);
                    mConfig.setLocation(coordinateValue);
                    mLocation = coordinateValue;
                }

                @Override
                public void onError(String coordinateValue) {
                    MyLog.d(TAG, coordinateValue);
                    mConfig.setLocation(null);
                    mLocation = null;
                }
            });
            locationService.start();// 定位SDK
        } else {
            Log.d(TAG,"pause");
            locationService.stop();   //停止定位

        }
    }

    /**
     * Must run before initEvent, which attaches listeners to the views found here.
     */
    private void initLayout () {

        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // Blanks the toolbar title after it becomes the support action bar.
        toolbar.setTitle("");
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
        // Set the adapter
        mManager = new GridLayoutManager(mContext, mColumnCount);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(1));
        mMediaAdapter = new WeMediaItemRecyclerViewAdapter(mMediaList);
        mRecyclerView.setAdapter(mMediaAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.grid_swipe_refresh);
        mFabBtn = (FloatingDraftButton) mView.findViewById(R.id.add_webedia_fab);

        mAddWeMediaBtn = (ImageButton) mView.findViewById(R.id.we_media_add);
    }

    /**
     * Wires scroll paging, the adapter's item callbacks, pull-to-refresh and the two add buttons.
     */
    public void initEvent () {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Load-more is checked only while scrolling down (dy > 0).
                if (dy>0) { //向下滚动时检测
                    //当前可见的item数
                    int visibleItemCount= mManager.getChildCount();

                    //item的总数
                    int totalItemCount= mManager.getItemCount();

                    //第一个可见item的位置
                    int pastVisiblesItems= mManager.findFirstVisibleItemPosition();
                    if (!mIsRequest) { //未在请求状态
                        // Loads the next page once the last row is on screen. Example: 5 visible
                        // rows starting at position 15 with 20 items gives 5 + 15 = 20 >= 20, so a
                        // load starts; starting at 14 gives 19, so none. mIsRequest prevents a
                        // second load while one is in flight, and mIsRequestStop blocks any load
                        // after the last page.
                        if (!mIsRequestStop && visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            weMediaRequest();
                        }
                    }
                }
            }
        });


        mMediaAdapter.setListInteractionListener(new WeMediaItemRecyclerViewAdapter.OnListInteractionListener() {
            // Holds the item last touched by the like handler; it is reassigned on each like.
            public WeMediaListViewModel.MediaListBean.QueryBean mediaItem;

            // Only the confirm button calls deleteMediaRequest; the other button just closes the
            // dialog.
            public void onListDeleteInteraction(final int position) {
                String msg = "确定要删除吗？无法恢复哦" ;
                MMAlert.showAlert(mContext, msg, "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMediaRequest(position);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            // Without a token, the login screen opens and nothing is liked. Otherwise the change
            // is applied locally before the server call: a checked button counts as an existing
            // like, so likeCount 5 becomes 4, the count view shows "-1" and the user's entry
            // leaves the like list; an unchecked one makes it 6, shows "+1" and appends an entry
            // with the user's id and nickname.
            public void onListLikeInteraction(final View view, final TextView countView, final int position, int likeCount) {
                if (mUser.getToken() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("QUESID", 21);
                    startActivityForResult(intent, GO_LOGIN_REQUEST);
                } else {
                    mediaItem = mMediaList.get(position);
                    CheckedTextView likeBtn = (CheckedTextView) view;
                    if (likeBtn.isChecked()) {
                        countView.setText("-1");
                        likeCount -= 1;
                        mediaItem.setMyLike(false);
                    } else {
                        countView.setText("+1");
                        likeCount +=1;
                        mediaItem.setMyLike(true);
                    }
                    mediaItem.setLikeCount(likeCount);
                    // The loop keeps the last entry whose user id matches and only that one is
                    // removed; with no match the like list is left as it was.
                    int removeIndex = -1;
                    if (likeBtn.isChecked()) {
                        for(int index=0; index<mediaItem.getLikeQuery().size(); index++) {
                            if (mUser.getUserId().equals(mediaItem.getLikeQuery().get(index).getUserId())) {
                                removeIndex = index;
                            }
                        }
                        if (removeIndex>-1) {
                            mediaItem.getLikeQuery().remove(removeIndex);
                        }
                    } else {
                        WeMediaListViewModel.MediaListBean.QueryBean.LikeQueryBean likeQueryBean = new WeMediaListViewModel.MediaListBean.QueryBean.LikeQueryBean();
                        likeQueryBean.setNickName(mUser.getNickName());
                        likeQueryBean.setUserId(mUser.getUserId());
                        mediaItem.getLikeQuery().add(likeQueryBean);
                    }
                    // The request carries only the post id and topic type, not the new state; the
                    // row is redrawn right away, without waiting for the answer.
                    likeRequest(mediaItem.getId());

                    mMediaAdapter.notifyItemChanged(position);
                }
            }

            public void onListCommentInteraction(final int position, final String parentId, final String parentUser, final int cmtType) {
                if (mUser.getToken() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("QUESID", 21);
                    startActivityForResult(intent, GO_LOGIN_REQUEST);
                } else {
                    // cmtType 0 and 2 open the comment writer. cmtType 1 and 4 open the action
                    // menu, and only 4 adds a reply option. Any other value does nothing.
                    switch (cmtType) {
                        case 0:
                        case 2:
                            showCommentDialog(position, parentId, parentUser);
                            break;

                        case 1:
                            cmtActionDialog(position, parentId, parentUser,  cmtType);
                            break;

                        case 4:
                            cmtActionDialog(position, parentId, parentUser,  cmtType);
                            break;
                    }
                }
            }

            public void onListShowImageInteraction(View view, int position, ArrayList<String> imageUrls) {
            }

            // Opens the user info dialog for the item's author face. With flag 0, the filter and
            // single-user buttons set one filter, clear the other and reload from the first page,
            // and report sends the post id and the item's author id. With flag 2, filter stores
            // the user locally and report sends only the given userId.
            public void onListTopicUserInfoInteraction(final int position, final String userId, int flag) {
                if (mUser.getToken() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("QUESID", 21);
                    startActivityForResult(intent, GO_LOGIN_REQUEST);
                } else {
                    final WeMediaListViewModel.MediaListBean.QueryBean item = mMediaList.get(position);
                    mUserInfoDialogFragment = MediaUserInfoDialogFragment.newInstance(userId, item.getUserFace(), flag);
                    mUserInfoDialogFragment.setOnActionListener(new MediaUserInfoDialogFragment.OnActionListener() {
                        @Override
                        public void onActionComplete(int actionId, String userIdOrNickName, String nickName) {
                            if (flag == 0) {
                                switch (actionId) {
                                    case R.id.filterUser_btn:
                                        mSingleUserId = null;
                                        mFilterUserId = userIdOrNickName;
                                        mBefore = 0;
                                        weMediaRequest();
                                        break;

                                    case R.id.singleUser_btn:
                                        mFilterUserId = null;
                                        mSingleUserId = userIdOrNickName;
                                        mBefore = 0;
                                        weMediaRequest();
                                        break;

                                    case R.id.reportUser_btn:
                                        Intent intent = new Intent(mContext, ReportActivity.class);
                                        intent.putExtra("topicType", 4);
                                        intent.putExtra("topicId", item.getId());
                                        intent.putExtra("userId", item.getUserId());
                                        startActivity(intent);
                                        break;

                                }
                            } else if(flag == 2){
                                // The editor taken here is replaced by a fresh one inside the
                                // filter case before it is used.
                                SharedPreferences.Editor editor = mBasePreferences.edit();
                                switch (actionId) {
                                    case R.id.filterUser_btn:
                                        editor = mBasePreferences.edit();
                                        // The stored value is a JSON object mapping
                                        // userIdOrNickName to nickName; the "{}" default gives an
                                        // empty object on first use, and putting the same key
                                        // again overwrites it, so one user never gets two entries.
                                        // If parsing fails nothing is saved, but the list is still
                                        // redrawn.
                                        String filterUsersJson = mBasePreferences.getString("MEDIA_COMMENT_FILTER_USERS", "{}");

                                        try {
                                            JSONObject json = new JSONObject(filterUsersJson);
                                            json.put(userIdOrNickName, nickName);
                                            editor.putString("MEDIA_COMMENT_FILTER_USERS", json.toString());
                                            editor.apply();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        mMediaAdapter.notifyDataSetChanged();
                                        break;

                                    case R.id.reportUser_btn:
                                        Intent intent = new Intent(mContext, ReportActivity.class);
                                        intent.putExtra("topicType", 4);
                                        intent.putExtra("userId", userId);
                                        startActivity(intent);
                                        break;

                                }
                            }
                        }
                    });
                    mUserInfoDialogFragment.show(fragmentManager, "userInfoDialogFragment");
                }
            }

            // Unlike the other handlers, reporting from the item menu does not check the login
            // token first.
            public void onListReportInteraction(int position) {
                final WeMediaListViewModel.MediaListBean.QueryBean item = mMediaList.get(position);

                Intent intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("topicType", 4);
                intent.putExtra("topicId", item.getId());
                intent.putExtra("userId", item.getUserId());
                startActivity(intent);
            }

        });

        setRefreshListener();

        // Opens the post screen with an empty id and no location; it is not started for a result,
        // so returning from it does not reload the list.
        mFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WeMediaPostActivity.class);
                intent.putExtra("id", "");
                startActivity(intent);
            }
        });

        // Posting needs a token and isRoleLevel(20); otherwise the user is sent to login or shown
        // a notice. On success the post screen gets the current mLocation, which may be null, and
        // its result reloads the list through GO_POST_MEDIA_REQUEST.
        mAddWeMediaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mUser.getToken() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("QUESID", 21);
                    startActivityForResult(intent, GO_LOGIN_REQUEST);
                } else {
                    if (!mUser.isRoleLevel(20)) {
                        MMAlert.showAlert(mContext, "暂不对普通会员开放", "温馨提示");
                    } else {
                        Intent postMediaIntent = new Intent(mContext, WeMediaPostActivity.class);
                        postMediaIntent.putExtra("id", "");
                        postMediaIntent.putExtra("location", mLocation);
                        startActivityForResult(postMediaIntent, GO_POST_MEDIA_REQUEST);
                    }
                }

            }
        });
    }

    /**
     * Throws if the host does not implement the listener interface; mContext is only set after
     * that check passes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        this.mContext = context;
    }

    /**
     * Drops the host reference; mContext is kept.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * True on API level 21 and above.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Pull-to-refresh always reloads from the first page by resetting the cursor.
     */
    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mBefore = 0;
                weMediaRequest();
            }
        });
    }

    /**
     * Sends one page request and merges the answer into mMediaList. Called with mBefore at 0 it
     * replaces the list; otherwise it appends the next page.
     */
    private void weMediaRequest() {

        mIsRequest = true;
        // Only a first-page load shows the refresh spinner and clears mIsRequestStop; paging loads
        // run without a spinner.
        if (mBefore == 0) {
            mIsRequestStop = false;
            mSwipeRefreshLayout.setRefreshing(true);
        }

        String url = mConfig.getServer() + "/api/we-media/media-list";

        Map<String, Object> params = new HashMap<>();
        // Snapshot of the cursor this request was sent with, compared in both callbacks against
        // the current mBefore.
        final long before = mBefore;
        params.put("before", mBefore);
        // singleUserId wins if both were set; the user info actions keep at most one of the two
        // non-null.
        if (mSingleUserId != null) {
            params.put("singleUserId", mSingleUserId);

        } else if (mFilterUserId != null) {
            params.put("filterUserId", mFilterUserId);
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url, "WeMediaFragment_media-list",
                params, new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // A page asked for before a first-page load reset the cursor is dropped,
                        // here and on error; the newer request clears mIsRequest when it answers.
                        if (before != mBefore) return;
                        mIsRequest = false;
                        LoadingDialog.close();

                        mSwipeRefreshLayout.setRefreshing(false);

                        try {
                            WeMediaListViewModel.MediaListBean mediaListModel = JsonUtils.jsonToBean(jsonObject.getString("data"), WeMediaListViewModel.MediaListBean.class);
                            int dataCount = mediaListModel.getQuery().size();
                            // Since the snapshot matched, mBefore still 0 means this answers a
                            // first-page request, so the old list is replaced instead of extended.
                            if(mBefore == 0) {
                                mMediaList.clear();
                            }
                            mMediaList.addAll(mediaListModel.getQuery());
                            // Advances the cursor to the value the server returned, which the next
                            // scroll load sends.
                            mBefore = mediaListModel.getBefore();
                            mMediaAdapter.notifyDataSetChanged();

                            // An empty list shows the Empty footer. A short page ends paging: with
                            // pageSize 20 and 12 items back, TheEnd is shown and mIsRequestStop
                            // set. A full page of 20 lets the next scroll ask again, and if that
                            // returns 0 items the list is not empty and 0 < 20, so paging ends
                            // there.
                            if (mMediaList.size() == 0) {
                                mMediaAdapter.setFooterState(ListFooterModel.FooterState.Empty, "可尝试着下拉刷新");
                            } else if (dataCount < mediaListModel.getPageSize()) {
                                mMediaAdapter.setFooterState(ListFooterModel.FooterState.TheEnd);
                                mIsRequestStop = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, ResponseError responseError) {
                        // A failed load only clears the flags and the spinner; the cursor stays,
                        // so the next scroll or refresh asks for the same page.
                        if (before != mBefore) return;
                        mIsRequest = false;
                        LoadingDialog.close();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Removes the post locally before the server call. notifyItemRangeChanged rebinds the rows
     * after it so that the positions they report to the handlers match the shortened list. A
     * server error only shows its message.
     */
    private void deleteMediaRequest(final int position) {

        String id = mMediaList.get(position).getId();
        mMediaList.remove(position);
        mMediaAdapter.notifyItemRemoved(position);
        mMediaAdapter.notifyItemRangeChanged(position, mMediaList.size());

        String url = mConfig.getServer() + "/api/we-media/delete-media";
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        NetworkService.httpPostJsonObjectRequest(mContext, url, "WeMediaFragment_delete-media",
                params, new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.close();
                        MyLog.d(TAG, jsonObject.toString());
                    }

                    @Override
                    public void onError(VolleyError volleyError, ResponseError responseError) {
                        LoadingDialog.close();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (responseError != null) {
                            MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                        }
                    }
                });
    }

    /**
     * Sends topicType 4, the same type the report screens receive for these posts.
     */
    private void likeRequest(String id) {
        String url = mConfig.getServer() + "/api/user/like";
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", id);
        params.put("topicType", 4);

        NetworkService.httpPostJsonObjectRequest(mContext, url, "WeMediaFragment_like",
                params, new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.close();
                        MyLog.d(TAG, jsonObject.toString());
                    }

                    @Override
                    public void onError(VolleyError volleyError, ResponseError responseError) {
                        LoadingDialog.close();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (responseError != null) {
                            MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                        }
                    }
                });
    }

    /**
     * Opens the comment writer for one item, passing the draft saved for that position, or null if
     * there is none.
     */
    public void showCommentDialog(int position, String parentId, String parentNickName) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        mCommentFragment = WeMediaWriteCommentFragment.newInstance(
                position,
                mMediaList.get(position).getId(),
                parentId,
                parentNickName,
                cmtTempMap.get(""+position)
        );
        mCommentFragment.setOnWriteListener(new WeMediaWriteCommentFragment.OnWriteCommentListener() {
            @Override
            public void onSuccess(int position, String id, String message, String parentNickName) {
                onWriteCommentSuccess(position, id, message, parentNickName);
            }

            @Override
            public void onClose(int position, String cmtDraft) {
                onWriteCommentClose(position, cmtDraft);
            }
        });
        // The writer is added as a fragment without a container; its callbacks route to
        // onWriteCommentSuccess and onWriteCommentClose.
        transaction.add(mCommentFragment, "commentFragment").commit();
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Scrolls the commented item to the top edge, offset 0.
        manager.scrollToPositionWithOffset(position, 0);
    }


    /**
     * Adds the new comment locally once the writer reports success, without reloading the page.
     * The nickname falls back to the user name when empty, and a parent nickname marks it as a
     * reply.
     */
    public void onWriteCommentSuccess(int position, String id, String message, String parentNickName) {
        WeMediaListViewModel.MediaListBean.QueryBean mediaBean = mMediaList.get(position);
        WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean cmtQueryBean = new WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean();
        cmtQueryBean.setMessage(message);
        String nickName = mUser.getNickName();
        if (nickName == null || nickName.length() == 0 ) {
            nickName = mUser.getUserName();
        }

        cmtQueryBean.setId(id);
        cmtQueryBean.setNickName(nickName);
        cmtQueryBean.setUserId(mUser.getUserId());
        if (parentNickName!= null) {
            WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean.ParentsBean parentsBean = new WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean.ParentsBean();
            parentsBean.setNickName(parentNickName);
            cmtQueryBean.setParents(parentsBean);
        }

        // Inserted at index 0, so the new comment is listed first, and the count goes up by one to
        // match.
        mediaBean.getCmtQuery().add(0, cmtQueryBean);
        mediaBean.setCmtCount(mediaBean.getCmtCount() + 1);

        mMediaAdapter.notifyItemChanged(position);
    }

    public void onWriteCommentClose(int position, String cmtDraft) {
        // Keyed by position as a string, so 3 becomes "3", the same key showCommentDialog reads.
        cmtTempMap.put(""+position, cmtDraft);
    }


    private void cmtActionDialog(final int position, final String parentId, final String parentUser, int cmtType) {
        // The option index decides the action: 0 always deletes, and 1 (reply) exists only when
        // cmtType is 4.
        String[] cmtActionOptions = "删除".split(",");
        if (cmtType==4) {
            cmtActionOptions = "删除,回复".split(",");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(cmtActionOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which==0) {
                    // Deletion passes parentId as the id of the comment to delete.
                    deleteCommentRequest(position, parentId);
                } else if(which==1) {
                    showCommentDialog(position, parentId, parentUser);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The width is set after show(), once the dialog window exists: 180 dp converted to pixels
        // for this screen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = UnitConverterUtils.dip2px(mContext, 180.0F);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 删除评论
     * @param id 评论ID
     */
    private void deleteCommentRequest(final int position, final String id) {

        String url = mConfig.getServer() + "/api/user/delete-comment";
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        NetworkService.httpPostJsonObjectRequest(mContext, url, "WeMediaFragment_delete-comment",
                params, new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.close();
                        MyLog.d(TAG, jsonObject.toString());
                        // After the server confirms, searches the item's comment list for the
                        // deleted id; the last match is removed and the count drops by one. If no
                        // comment matches, nothing changes and the row is not redrawn.
                        int cmtLength = mMediaList.get(position).getCmtQuery().size();
                        int removeIndex = -1;
                        for (int index=0; index<cmtLength; index++) {
                            if (mMediaList.get(position).getCmtQuery().get(index).getId().equals(id)) {
                                removeIndex = index;
                            }
                        }
                        if(removeIndex>-1) {
                            mMediaList.get(position).getCmtQuery().remove(removeIndex);
                            mMediaList.get(position).setCmtCount(mMediaList.get(position).getCmtCount()-1);
                            mMediaAdapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, ResponseError responseError) {
                        LoadingDialog.close();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (responseError != null) {
                            MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                        }
                    }
                });
    }
    private void faceActionDialog( final int position, int cmtType) {

        String[] faceActionOptions = "不看他的".split(",");
        if (cmtType==4) {
            faceActionOptions = "不看他的,只看他的".split(",");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(faceActionOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = UnitConverterUtils.dip2px(mContext, 180.0F);
        dialog.getWindow().setAttributes(lp);
    }

    private void filterUserRequest( final int position) {

        String url = mConfig.getServer() + "/api/user/delete-comment";
        Map<String, Object> params = new HashMap<>();

        NetworkService.httpPostJsonObjectRequest(mContext, url, "WeMediaFragment_delete-comment",
                params, new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.close();
                    }

                    @Override
                    public void onError(VolleyError volleyError, ResponseError responseError) {
                        LoadingDialog.close();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (responseError != null) {
                            MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                        }
                    }
                });
    }

    /**
     * Fragment 向 Activity 传递数据的接口，宿主 Activity 须实现
     */
    public interface OnListFragmentInteractionListener {
        void OnWeMediaRedNotInteraction(int sum);
    }
}
