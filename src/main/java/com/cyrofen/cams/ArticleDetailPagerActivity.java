/*
 * Shows one article as a two-page pager: page 0 holds an ArticleDetailFragment and page 1 an
 * ArticleCommentFragment, with a bottom bar for liking, writing a comment and opening the comment
 * list. The detail fragment reports the loaded article through onArticleDetailFragmentInteraction,
 * which sets the like state and counts, enables or disables comments, and stores a share model in
 * Constants.Config for the share sheet. Liking changes the label at once and undoes the change if
 * likeRequest fails. The write-comment fragment reports back through showCommentDialog's listener,
 * which either refreshes the comment page or keeps an unsent draft per comment type.
 */
package com.cyrofen.cams;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ArticleDetailViewModel;
import com.cyrofen.cams.extended.CustomViewPager;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.WxShareUtils;
import com.cyrofen.cams.network.NetworkService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticleDetailPagerActivity extends BaseActivity implements ArticleDetailFragment.OnFragmentInteractionListener, View.OnClickListener {

    private String TAG = "ArticleDetailPagerActivity";

    private Context mContext;

    private Toolbar mToolbar;

    private TextView mTitleTv;

    private TextView mSubTitleTv;

    private CustomViewPager mViewPager;

    /**
     * Page list handed to the adapter: index 0 is the article body, index 1 the comment list,
     * matching the titles in onPageSelected.
     */
    private List<Fragment> fragments;

    private MyPagerAdapter mPageAdapter;

    public Button mCommentWriteBtn;

    public Button mCommentListBtn;

    /**
     * Set only by onArticleDetailFragmentInteraction; onClick checks it before either comment
     * button acts.
     */
    public boolean mIsOpenComment;

    private String mArticleId;

    /**
     * Last page reported by onPageSelected; onKeyDown reads it to decide between stepping back a
     * page and finishing.
     */
    private int mCurrentPageIndex;

    private ArticleCommentFragment mArticleCommentFragment;

    private WxShareUtils wxShare;

    /**
     * Becomes true on the first of two events, a share button click or the thumbnail finishing
     * loading; whichever event comes later finds it true and calls wxShare.start.
     */
    private boolean mIsWxShareAction;

    /**
     * 0 for the friend share button, 1 for the friend-line button; passed to wxShare.start,
     * including a start delayed until the thumbnail arrives.
     */
    private int mWxShareActionFlag;

    private TextView mLikeBtnTv;

    private TextView addLikeTv;

    private Animation animation;

    /**
     * Current like state shown by the button; setLikeBtnTvStyle picks the icon from it and
     * likeRequest's onError flips it back.
     */
    public boolean mIsLike = false;

    private FragmentManager fragmentManager;

    private ClipboardManager mClipboard = null;

    private ArticleWriteCommentFragment mCommentFragment;

    //储存评论草稿
    private Map<String, String> cmtTempMap = new ArrayMap<>();

    /**
     * mArticleId must be read before initLayout, because both page fragments are created with it,
     * and fragmentManager must be set before showCommentDialog runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail_page);

        this.mContext = this;
        wxShare = new WxShareUtils(this);
        mArticleId = getIntent().getStringExtra("articleId");
        fragmentManager = getSupportFragmentManager();

        initLayout();
        initEvent();
    }

    private void initLayout(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mTitleTv = (TextView) findViewById(R.id.toolbar_title_tv);
        mTitleTv.setText("正文");
        mSubTitleTv = (TextView) findViewById(R.id.toolbar_subTitle_tv);
        mSubTitleTv.setVisibility(View.GONE);

        // init toolbar
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (CustomViewPager) findViewById(R.id.view_pager);

        fragments = new ArrayList<>();
        fragments.add(ArticleDetailFragment.newInstance(null,mArticleId));
        // After a recreation the pager shows the restored comment page, already set in
        // onAttachFragment, so that one is kept.
        if (mArticleCommentFragment == null) {
            mArticleCommentFragment = ArticleCommentFragment.newInstance(null,mArticleId);
        }
        fragments.add(mArticleCommentFragment);

        mViewPager.setOffscreenPageLimit(0);
        mPageAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener());

        mCommentWriteBtn = (Button) findViewById(R.id.article_comment_write_btn);
        mCommentListBtn = (Button) findViewById(R.id.article_comment_message_btn);
        mLikeBtnTv = (TextView) findViewById(R.id.article_like_btn_tv);
        addLikeTv = (TextView) findViewById(R.id.puls_one_tv);
        // Animation played on the floating "+1"/"-1" label each time the like button is toggled.
        animation = AnimationUtils.loadAnimation(this,R.anim.like_puls_one);
    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ArticleCommentFragment) {
            mArticleCommentFragment = (ArticleCommentFragment) fragment;
        }
    }

    private void initEvent(){
        mLikeBtnTv.setOnClickListener(this);
        mCommentWriteBtn.setOnClickListener(this);
        mCommentListBtn.setOnClickListener(this);
    }


    /**
     * The selected index is stored for onKeyDown and chooses the toolbar title: 0 shows the
     * article text title, any other index the latest comments title.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener(){
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MyLog.d(TAG,"onPageSelected " + position);
                mCurrentPageIndex = position;
                if(mCurrentPageIndex == 0){
                    mTitleTv.setText("正文");
                }else{
                    mTitleTv.setText("最新评论");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG,"onPageScrolled " + position + "|" + positionOffset + "|" + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MyLog.d(TAG,"onPageScrollStateChanged " + state);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.web_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The more action opens the share sheet; the home arrow finishes the activity. Both cases
     * still fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.web_action_more:
                LayoutInflater inflater = LayoutInflater.from(this);
                ViewGroup alertView = (ViewGroup) inflater.inflate(R.layout.layout_share, null);
                MMAlert.showAlert(mContext, alertView, new MMAlert.OnAlert() {
                    @Override
                    public void onClick(int tag) {
                        MyLog.d(TAG,"" + tag);
                    }

                    @Override
                    public void onClickButtonId(int buttonId) {
                        switch (buttonId){
                            // If the thumbnail already loaded, the share starts now; otherwise the
                            // flag is set and onLoadingComplete starts it with the flag stored
                            // here.
                            case R.id.share_wx_friend_btn:
                                mWxShareActionFlag = 0;
                                if(mIsWxShareAction){
                                    wxShare.start(mWxShareActionFlag);
                                }
                                mIsWxShareAction = true;
                                break;
                            case R.id.share_wx_friendline_btn:
                                mWxShareActionFlag = 1;
                                if(mIsWxShareAction){
                                    wxShare.start(mWxShareActionFlag);
                                }
                                mIsWxShareAction = true;
                                break;
                            case R.id.copy_link_btn:
                                // Copies the share URL that onArticleDetailFragmentInteraction
                                // stored in Constants.Config.
                                copyFromText(Constants.Config.getWxShare().getUrl());
                                break;
                        }
                    }
                });
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The clipboard service is looked up on first use and reused; the clip is plain text with the
     * label "mUrl".
     */
    private void copyFromText(String copyText){
        String label = "mUrl";
        if(mClipboard == null){
            mClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        ClipData clip = ClipData.newPlainText(label, copyText);
        mClipboard.setPrimaryClip(clip);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.article_like_btn_tv:
                // The label must hold an integer, which onArticleDetailFragmentInteraction writes
                // from the like count; a non-numeric label throws here.
                int likeCount = Integer.valueOf(mLikeBtnTv.getText().toString());
                // Without a token only the login screen is started, with request code 1001.
                if(mToken == null){
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.putExtra("QUESID",999);
                    startActivityForResult(i,1001);
                    break;
                }
                // The label and icon change before the server answers. onError shows a message
                // and undoes the toggle.
                if(mIsLike){
                    // Example: liked with label 5 becomes unliked with label 4 and a "-1" flash;
                    // unliked with label 5 becomes liked with label 6 and "+1".
                    mIsLike = false;
                    likeCount--;
                    addLikeTv.setText("-1");
                    mLikeBtnTv.setText(String.valueOf(likeCount));
                }else{
                    mIsLike = true;
                    addLikeTv.setText("+1");
                    mLikeBtnTv.setText(String.valueOf(likeCount+1));
                }
                setLikeBtnTvStyle();
                addLikeTv.setVisibility(View.VISIBLE);
                addLikeTv.startAnimation(animation);
                likeRequest();

                // Hides the "+1"/"-1" label 1000 ms after the tap, whatever state the animation is
                // in.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        ArticleDetailPagerActivity.this.addLikeTv.setVisibility(View.GONE);
                    }
                }, 1000);
                break;
            case R.id.article_comment_write_btn:
                // mIsOpenComment stays false until onArticleDetailFragmentInteraction reports that
                // comments are open, so until then both comment buttons do nothing.
                if(!mIsOpenComment)return;
                if(mToken == null){
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.putExtra("QUESID",999);
                    startActivityForResult(i,1001);
                }else{
                    showCommentDialog(0,null,null);
                }
                break;
            case R.id.article_comment_message_btn:
                if(!mIsOpenComment)return;
                // Page 1 is the comment list; this also fires onPageSelected, which updates the
                // title and mCurrentPageIndex.
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * The same POST is sent for both like and unlike, with topicId set to the article id and
     * topicType 1; on success the answer is only logged, since the UI already changed in onClick.
     */
    private void likeRequest(){
        String url = super.mServer + "/api/user/like";
        Map<String,Object> map = new HashMap<>();
        map.put("topicId", mArticleId);
        map.put("topicType", 1);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_like", map,new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                MyLog.d(TAG,response.toString());
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                // Reverting the toggle also reverses the count: an unlike that failed at label 4
                // sets mIsLike true again and shows 5.
                mIsLike = !mIsLike;
                mLikeBtnTv.setText(String.valueOf(Integer.valueOf(mLikeBtnTv.getText().toString()) + (mIsLike ? 1 : -1)));
                setLikeBtnTvStyle();
                if(responseError != null){
                    MMAlert.showAlert(mContext,responseError.getMsg(),"温馨提示");
                }
            }
        });
    }

    /**
     * 打开写评论对话框，草稿按 commentType 取回
     * @param commentType
     * @param parentId
     * @param replyToId
     */
    public void showCommentDialog(int commentType,String parentId,String replyToId){
        // The draft is looked up by the comment type as a string, so type 0 uses key "0"; null
        // means no draft was kept. The fragment is added with no container view under the tag
        // "commentFragment".
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mCommentFragment = ArticleWriteCommentFragment.newInstance(commentType,mArticleId,parentId,replyToId,cmtTempMap.get(""+commentType));
        mCommentFragment.setOnWriteListener(new ArticleWriteCommentFragment.OnWriteCommentListener() {
            @Override
            public void onSuccess(int commentType,String parentId,String replyToId,String content) {
                onWriteCommentSuccess(commentType,parentId,replyToId,content);
            }

            @Override
            public void onClose(int commentType,String content) {
                onWriteCommentClose(commentType,content);
            }
        });
        transaction.add(mCommentFragment,"commentFragment").commit();
    }

    public void onWriteCommentSuccess(int commentType,String parentId,String replyToId,String content){
        // After a comment is posted the pager moves to the comment page and that fragment reloads
        // its list.
        mViewPager.setCurrentItem(1);
        mArticleCommentFragment.refreshComment();
    }
    public void onWriteCommentClose(int commentType,String content){
        // Any text left when the dialog closes replaces the earlier draft for that type, so the
        // next showCommentDialog with that type starts from it.
        cmtTempMap.put(""+commentType,content);
    }

    private void setLikeBtnTvStyle(){
        // Filled heart when liked, outline heart otherwise; each drawable is sized to its minimum
        // width and height.
        if(mIsLike){
            Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_like_full);
            // setCompoundDrawables draws nothing without bounds.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            mLikeBtnTv.setCompoundDrawables(drawableLeft, null, null, null);
        }else{
            Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_like_line);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            mLikeBtnTv.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }
    /**
     * 接收ArticleDetailFragment 的接口
     *
     * @param viewModel
     */
    @Override
    public void onArticleDetailFragmentInteraction(ArticleDetailViewModel.ArticleDetailBean viewModel) {
        // Runs each time the detail fragment delivers its data, overwriting the like state, both
        // counters and the comment switch.
        mIsLike = viewModel.isLike();
        mLikeBtnTv.setText(""+viewModel.getLikeCount());
        mCommentListBtn.setText(""+viewModel.getCommentCount());

        setLikeBtnTvStyle();

        // With comments closed the write button is disabled and relabelled, and
        // setScanScroll(false) is applied to the pager, so neither swiping nor the comment buttons
        // should reach page 1.
        if(!viewModel.isIsOpenComment()){
            mIsOpenComment = false;
            mCommentWriteBtn.setText("评论已关闭");
            mCommentWriteBtn.setEnabled(false);
            mViewPager.setScanScroll(false);
        }else{
            mIsOpenComment = true;
            mCommentWriteBtn.setText("写评论");
            mCommentWriteBtn.setEnabled(true);
            mViewPager.setScanScroll(true);
        }
        //微信分享
        final Constants.WxShareModel shareModel = new Constants.WxShareModel();
        shareModel.setUrl(viewModel.getShare().getUrl());
        shareModel.setTitle(viewModel.getShare().getTitle());
        shareModel.setContent(viewModel.getShare().getContent());
        ImageLoader.getInstance().loadImage(viewModel.getShare().getThumbUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The loaded bitmap is turned into a byte array with ImageUtils.sizeCompress and
                // attached as the share thumbnail.
                byte[] thumb = ImageUtils.sizeCompress(bitmap,128,16 * 1024);
                shareModel.setThumb(thumb);
                // Same handshake as the share buttons: a share requested before the image arrived
                // starts now, otherwise the flag lets the next button click start at once.
                if(mIsWxShareAction){
                    wxShare.start(mWxShareActionFlag);
                }
                mIsWxShareAction = true;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // Stored right away, before the thumbnail arrives; the copy-link button reads its URL from
        // here.
        Constants.Config.setWxShare(shareModel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the comment page returns to the article without animation; back on the article
        // page finishes. Both cases consume the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(mCurrentPageIndex > 0){
                mViewPager.setCurrentItem(mCurrentPageIndex -1,false);
                return true;
            }else{
                finish();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Adapter pager
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private String TAG = "MyPagerAdapter";
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int index) {
            MyLog.d(TAG, "fragment index:" + index);
            // The title comes from each fragment's "page-title" argument.
            return fragments.get(index).getArguments().getString("page-title");
        }
    }

}
