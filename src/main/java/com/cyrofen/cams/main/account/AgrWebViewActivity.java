/*
 * Fetches one article from the server and shows it in a WebView built from a local HTML template.
 * onCreate inflates a hidden body, sets up the toolbar and WebView, then posts the article id
 * taken from the intent. On success, the JSON "data" becomes a bean whose title, contents, image
 * tags and app name are substituted into the template, which is loaded against the assets html
 * folder. Rewritten image nodes call window.Android.openImage, and JsListener answers by opening
 * PhotoViewActivity with the image list from the same response. MyWebViewClient records load
 * failures in the shared isNetworkError flag, and pull-to-refresh repeats the same request.
 */
package com.cyrofen.cams.main.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ArticleDetailActivity;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.PhotoViewActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.ArticleDetailViewModel;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgrWebViewActivity extends BaseActivity {

    private final static String TAG = "AgrWebViewActivity";

    private Context mContext;

    private Toolbar mToolbar;
    private TextView mTitleTv;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * body_layout starts invisible and is made visible only inside the success callback of the
     * article request.
     */
    private View mMainView;

    private Animation animation;

    private WebView mWebView;
    private MyWebViewClient mWebViewClient;
    /**
     * mHtmlTemplate is read once in initLayout, while mHtmlString is rebuilt from it on every
     * createHtmlPage call, so placeholders are always replaced in a fresh copy.
     */
    private String mHtmlString;
    private String mHtmlTemplate;
    private ProgressBar mProgressbar;

    /**
     * Message.what tag that MyHandler checks before treating arg1 as a progress value.
     */
    private static final int CODE_CHANGE_PROGRESS_VALUE = 0x0014;
    /**
     * Latest WebView progress from 0 to 100, written by WebChromeClient.onProgressChanged and read
     * by ProgressThread on its own thread.
     */
    private int REAL_PROGRESS_VALUE = 0;

    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread constructing the activity.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Image URLs in response order; the index that createHtmlPage bakes into each onclick is a
     * position in this list.
     */
    private ArrayList<String> mImages;

    private ArticleDetailViewModel webViewModel;

    /**
     * Set by MyWebViewClient.onReceivedError and reset to false just before each
     * loadDataWithBaseURL; onPageFinished reads it to hide or show the WebView.
     */
    private boolean isNetworkError;
    /**
     * Draft comment text keyed by node index as a decimal string; a second close for the same
     * index overwrites the earlier text.
     */
    private Map<String, String> cmtTempMap = new ArrayMap<>();
    private JsListener mJsInteration;

    private String mArticleId;
    private String mUrl;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.activity_agr_web_view, null, true);
        mMainView = view.findViewById(R.id.body_layout);
        mMainView.setVisibility(View.INVISIBLE);

        setContentView(view);

        mContext = this;
        // Must exist before initLayout, because InitWebView registers this object as
        // window.Android.
        mJsInteration = new JsListener(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.like_puls_one);

        webViewModel = new ArticleDetailViewModel();
        mArticleId = getIntent().getStringExtra("articleId");

        initLayout();
        initEvent();
        // Runs after initLayout because the request callbacks use mSwipeRefreshLayout and the
        // WebView.
        articleDetailRequest();

        // The dialog is closed in both the success and the error callback of the request.
        LoadingDialog.show(mContext, "");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The WebView is reloaded and then paused before the superclass pause runs.
        mWebView.reload();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();

        // Loading is stopped, cache (disk included, argument true) and history are dropped, then
        // the WebView is destroyed last so no later call touches it.
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroy();
    }

    private void initLayout()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        mTitleTv = (TextView) findViewById(R.id.toolbar_title_tv);
        mTitleTv.setText("正文");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressbar = (ProgressBar) findViewById(R.id.web_pb);

        // The template is read through the classpath, and the bytes become text with the platform
        // default charset.
        InputStream input = getClass().getResourceAsStream("/assets/html/agr-detail-template.html");
        mHtmlTemplate = new String(InputStreamToByte(input));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.grid_swipe_refresh);

        InitWebView();
    }

    private void initEvent()
    {
        setRefreshListener();
    }

    public interface JavascriptCallback {
    }

    public void onWriteCommentClose(int nodeIndex, String text) {
        // For example, index 3 with text "hi" stores "3" → "hi".
        cmtTempMap.put("" + nodeIndex, text);
    }

    public void onWriteCommentSuccess(int index, String cmtId, String agree, String disagree) {

    }

    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off again in both request callbacks.
                mSwipeRefreshLayout.setRefreshing(true);

                articleDetailRequest();
            }
        });
    }

    private void articleDetailRequest() {
        // mServer is not declared in this class; it is inherited and supplies the server base
        // address.
        final String postUrl = mServer + "/api/article/article-detail";

        Map<String, Object> postParams = new HashMap<String, Object>();
        //公布ID
        postParams.put("id", mArticleId);

        NetworkService.httpPostJsonObjectRequest(mContext, postUrl, postUrl, postParams, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();

                if (null != mMainView) {
                    mMainView.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);

                MyLog.d(TAG, response.toString());

                try {
                    // Any parse failure, such as a missing "data" key, lands in the catch and is
                    // only printed. If createHtmlPage throws, mImages keeps the list from the
                    // previous response.
                    ArticleDetailViewModel.ArticleDetailBean articleDetailBean = JsonUtils.jsonToBean(response.getString("data"), ArticleDetailViewModel.ArticleDetailBean.class);
                    webViewModel.setArticleDetailBean(articleDetailBean);

                    createHtmlPage(articleDetailBean);

                    mImages = new ArrayList<String>();
                    for (int i = 0; i < articleDetailBean.getImages().size(); ++i) {
                        mImages.add(articleDetailBean.getImages().get(i).getSrc());
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);

                // An alert appears only when a ResponseError is supplied; otherwise the dialog and
                // spinner are just closed.
                if (null != responseError) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void createHtmlPage(ArticleDetailViewModel.ArticleDetailBean articleDetailBean) {
        mHtmlString = mHtmlTemplate;
        // String.replace swaps every occurrence of each placeholder, not only the first.
        mHtmlString = mHtmlString.replace("<!--tag:title-->", articleDetailBean.getTitle());
        mHtmlString = mHtmlString.replace("<!--tag:contents-->", articleDetailBean.getContents());

        for (int i = 0; i < articleDetailBean.getImages().size(); ++i)
        {
            ArticleDetailViewModel.ArticleDetailBean.ImagesBean imgNode = articleDetailBean.getImages().get(i);
            // For example, image i = 2 with src "a.jpg" and alt "x" becomes an img tag whose
            // onclick calls window.Android.openImage(this.src,2), so the JS index matches the
            // position in mImages.
            String newImgNode = "<img src=\"" + imgNode.getSrc() + "\" alt=\"" + imgNode.getAlt() + "\"" + " onclick=\"window.Android.openImage(this.src," + i + ")\" class=\"img-responsive center-block\">";
            // The bean's tag string is the literal marker in the contents that this image node
            // replaces.
            mHtmlString = mHtmlString.replace(imgNode.getTag(), newImgNode);
        }

        mHtmlString = mHtmlString.replace("<!--tag:copyright-->", "" + getResources().getString(R.string.app_name));

        MyLog.d(TAG, mHtmlString);
        isNetworkError = false;
        // The asset base URL lets relative paths in the template, such as stylesheets, resolve
        // inside assets/html.
        mWebView.loadDataWithBaseURL("file:///android_asset/html/", mHtmlString, "text/html", "utf-8", null);
    }

    private byte[] InputStreamToByte(InputStream is)
    {
        try
        {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            // Reads one byte at a time until read returns -1; both streams are closed only on this
            // success path, and any exception makes the method return null.
            while ((ch = is.read()) != -1)
            {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            is.close();

            return imgdata;
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }
        return null;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void InitWebView()
    {
        WebSettings webSettings = mWebView.getSettings();

        // JavaScript must be on for the onclick handlers that call window.Android.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        // The name "Android" must match the window.Android calls written into the image tags.
        mWebView.addJavascriptInterface(mJsInteration,"Android");

        mWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                MyLog.d(TAG, "WebChromeClient --> onReceivedTitle");

                super.onReceivedTitle(view, title);

                // A page title containing "Not Found" is treated as a failure by calling the
                // client's onReceivedError directly with code -5, which blanks the view and sets
                // isNetworkError; the article id is passed as the failing URL.
                if (title.contains("Not Found"))
                {
                    mWebViewClient.onReceivedError(mWebView, -5, "404，你懂的！", mArticleId);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only records the value; the progress bar changes only through ProgressThread and
                // MyHandler.
                REAL_PROGRESS_VALUE = newProgress;

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 判断当前版本是否为Lollipop及以上
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 创建子线程，模拟缓慢加载
     */
    class ProgressThread extends Thread {
        /**
         * Progress rises by 1 every 20 ms up to 60, then chases REAL_PROGRESS_VALUE in steps of 3
         * every 10 ms, clamped to it; for example, at 60 with real 70 it goes 63, 66, 69, 70, then
         * polls every 50 ms.
         */
        int progressValue = 0;  //记录进度百分比

        public ProgressThread() {
            // Runs on the thread that constructs the object, so the bar is shown there before run
            // starts.
            mProgressbar.setVisibility(View.VISIBLE);
        }

        public void run() {
            while (true) {
                // A message is sent on every pass, including waiting passes, so the handler may
                // receive the same value repeatedly.
                Message msg = myHandler.obtainMessage();  //获取Message
                msg.what = CODE_CHANGE_PROGRESS_VALUE;    //将Message的what设置为标记常量

                if (progressValue < 60) {
                    //如果当前进度在60以内，则每次加1
                    progressValue ++;

                    SystemClock.sleep(20);
                }
                else if (REAL_PROGRESS_VALUE > progressValue) {
                    //如果当前进度在60以上，且落后于真实进度，则追赶真实进度
                    progressValue += 3;
                    if (progressValue > REAL_PROGRESS_VALUE) {
                        progressValue = REAL_PROGRESS_VALUE;
                    }

                    SystemClock.sleep(10);
                }
                else {
                    //已追上真实进度，等待
                    SystemClock.sleep(50);
                }

                msg.arg1 = progressValue; //将Message的arg1设置为当前进度
                myHandler.sendMessage(msg);   //发送Message

                // The loop ends only when progress reaches 100, which past 60 needs
                // REAL_PROGRESS_VALUE to reach 100.
                if (progressValue >= 100) {
                    //进度终值
                    return;
                }
            }
        }
    }

    /**
     * 定义一个Handler，用于刷新进度；
     */
    static class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the activity alive.
         */
        public final WeakReference<AgrWebViewActivity> mActivity;

        public MyHandler(AgrWebViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AgrWebViewActivity activity = mActivity.get();

            if (msg.what == CODE_CHANGE_PROGRESS_VALUE) {
                //如果这个Message的标记常量一致，则进度增加
                activity.mProgressbar.setProgress(msg.arg1);
                // The bar is hidden only at exactly 100, the value on which ProgressThread stops.
                if (msg.arg1 == 100) {
                    //如果进度条完成，隐藏
                    activity.mProgressbar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Implements ArticleDetailActivity's JavascriptCallback, not the empty interface nested in
     * this class.
     */
    public class JsListener implements ArticleDetailActivity.JavascriptCallback {

        private Context mContext;
        public JsListener(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void openImage(String img, int index) {
            // Invoked from page JavaScript; the img argument is not read, and index selects the
            // starting image in the "uris" list.
            Intent intent = new Intent(mContext, PhotoViewActivity.class);
            intent.putExtra("index", index);
            intent.putStringArrayListExtra("uris", mImages);

            ArrayList<Integer> xs = new ArrayList<Integer>();
            ArrayList<Integer> ys = new ArrayList<Integer>();
            // xs and ys hold one zero per image, keeping them the same length as "uris".
            for (int k = 0; k < mImages.size(); ++k) {
                xs.add(0);
                ys.add(0);
            }
            intent.putIntegerArrayListExtra("xs", xs);
            intent.putIntegerArrayListExtra("ys", ys);

            startActivity(intent);
        }
    }

    /**
     * 定制WebViewClient更利于对html文档的控制
     *
     */
    public class MyWebViewClient extends WebViewClient {
        String cacheFirstLoadImageUrl = null;

        @Override
        public void onPageFinished (WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onPageFinished");

            // The WebView is hidden whenever a failure was recorded since the last
            // loadDataWithBaseURL.
            if (isNetworkError || view == null) {
                view.setVisibility(View.GONE);
            }
            else {
                view.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MyLog.d(TAG, "MyWebViewClient --> onReceivedError");

            // Clearing history afterwards keeps back navigation from returning to the failed page.
            view.loadUrl("about:blank"); // 避免出现默认的错误界面
            view.clearHistory();
            isNetworkError = true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onLoadResource");

            super.onLoadResource(view, url);
        }

        @Override
        @SuppressLint("JavascriptInterface")
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            MyLog.d(TAG, "MyWebViewClient --> shouldOverrideUrlLoading");

            // Returning false lets the WebView load every requested URL itself.
            return false;
        }

        /**
         * 证书校验失败时取消加载
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Loading is cancelled on every SSL error, whatever its kind.
            handler.cancel();
        }

        /**
         * 判断scheme-拦截是否是普通的url跳转
         */
        private boolean parseScheme(String url) {
            if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
                return false;
            } else if (url.indexOf("://") > -1) {
                return true;
            }

            return false;
        }
    }
}
