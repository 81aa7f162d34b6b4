/*
 * Shows one article in a WebView. The fragment posts the article id to the server, parses the
 * returned "data" into an ArticleDetailBean, fills placeholder tags in an HTML template read from
 * the assets, and loads the result with the asset folder as base URL. onAttach stores the host as
 * the listener, onCreate reads the arguments, and onCreateView builds the views once, sets up the
 * WebView and starts the request. Page progress flows from the WebChromeClient through MyHandler
 * to the progress bar. Image taps in the page call JsListener.openImage, which opens
 * PhotoViewActivity with the image list collected after each load.
 */
package com.cyrofen.cams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ArticleDetailViewModel;
import com.cyrofen.cams.ViewModel.ZonePagerViewModel;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.network.NetworkService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 依照ViewModel，產生html
 */
public class ArticleDetailFragment extends BaseFragment {
    private static final String TAG = "ArticleDetailFragment";
    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_ID = "page-id";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";

    /**
     * Message code that onProgressChanged sends and MyHandler matches.
     */
    private static final int CODE_CHANGE_PROGRESS_VALUE = 0x14;

    private String mTabId;
    private String mTabTitle;
    private int mTabFeature;
    private OnFragmentInteractionListener mListener;
    private View mMainView;

    /*control*/
    private Toolbar mToolbar;
    private TextView mTitleTv,mSubTitleTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public String mArticleId;
    private WebView mWebView;
    public ProgressBar mProgressbar;
    private String mHtmlString;
    private String mHtmlTemplate;
    private JsListener mJsInteration;
    private MyWebViewClient mWebViewClient;
    private ArrayList<String> mImages;
    private boolean isNetworkError;
    /**
     * Last progress value reported by the WebChromeClient, written in onProgressChanged.
     */
    private int REAL_PROGRESS_VALUE = 0;

    /*model*/
    private ArticleDetailViewModel webViewModel;

    /**
     * The Handler is created during field initialisation, so it binds to the looper of the thread
     * that constructs the fragment.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Holds the fragment through a WeakReference so queued progress messages do not keep it
     * reachable.
     */
    static class MyHandler extends Handler {
        public final WeakReference<ArticleDetailFragment> mFragment;

        public MyHandler(ArticleDetailFragment fragment) {
            mFragment = new WeakReference<ArticleDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ArticleDetailFragment fragment = mFragment.get();
            switch (msg.what) {
                // Every progress value updates the bar, and only 100 hides it. For example, 45
                // shows 45 and keeps the bar visible.
                case CODE_CHANGE_PROGRESS_VALUE:
                    fragment.mProgressbar.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        fragment.mProgressbar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    public ArticleDetailFragment() {
    }

    /**
     * With a null tab only the article id is stored, so onCreate reads a null title and id and a
     * feature of 0, the getInt default. With a tab, the page id is stored as an empty string.
     */
    public static ArticleDetailFragment newInstance(ZonePagerViewModel.HeadersBean tab, String articleId) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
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
        // A new JsListener and view model are made on every pass, but InitWebView runs only when
        // mView is built, so the WebView keeps the listener registered on the first pass.
        mJsInteration = new JsListener(mContext);
        webViewModel = new ArticleDetailViewModel();

        // mView is cached across view recreations, and the request runs only on the first build.
        // On reuse the view is detached from its old parent, because a View that still has a
        // parent cannot be added to the new container.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_article_detail, container, false);
            initLayout();
            initEvent();
            articleDetailRequest();
            LoadingDialog.show(mContext, "");//loading
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes hidden and the WebView exists, super.onPause() runs the parent's
        // onPause, not this class's override, so mWebView.onPause is not called here. The page is
        // then reloaded.
        if (isVisibleToUser) {
            Log.d(TAG, "onResume");
        } else {
            Log.d(TAG, "pause");
            if (mWebView != null) {
                super.onPause();
                mWebView.reload();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause can arrive before onCreateView has built the WebView, hence the null check.
        if(mWebView!=null){
            mWebView.onPause();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mWebView.destroy();
    }

    private void initLayout() {
        mWebView = (WebView) mView.findViewById(R.id.web_view);
        mProgressbar = (ProgressBar) mView.findViewById(R.id.web_pb);

        // The template is read from the classpath as raw bytes, and new String(byte[]) decodes it
        // with the platform default charset.
        InputStream inputStream = this.getClass().getResourceAsStream("/assets/html/article-detail-template.html");
        mHtmlTemplate = new String(InputStreamToByte(inputStream));

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.grid_swipe_refresh);

        InitWebView();
    }

    private void initEvent() {
        setRefreshListener();
    }

    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the same request, and both callbacks set refreshing back to
                // false.
                mSwipeRefreshLayout.setRefreshing(true);
                articleDetailRequest();
            }
        });
    }

    private void articleDetailRequest() {
        // The article id is posted under the key "id" to the article-detail endpoint on the
        // configured server.
        String url = mConfig.getServer() + "/api/article/article-detail";

        Map<String, Object> params = new HashMap<>();
        params.put("id", mArticleId);

        NetworkService.httpPostJsonObjectRequest(mContext, url, "ArticleDetailFragment_article-detail", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                if(mMainView!=null){
                    mMainView.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                MyLog.d(TAG, response.toString());

                try {
                    // Any exception while parsing or building the page, such as a missing "data"
                    // field, is caught. The WebView then keeps whatever it showed before.
                    ArticleDetailViewModel.ArticleDetailBean articleDetailBean = JsonUtils.jsonToBean(response.getString("data"), ArticleDetailViewModel.ArticleDetailBean.class);
                    webViewModel.setArticleDetailBean(articleDetailBean);

                    createHtmlPage(articleDetailBean);//產生html

                    // The list is rebuilt in image order, matching the index i that createHtmlPage
                    // writes into each onclick. For example, a tap on the third image calls
                    // openImage(src, 2), and index 2 here is that image's src.
                    mImages = new ArrayList<>();
                    for (int i = 0; i < articleDetailBean.getImages().size(); i++) {
                        mImages.add(articleDetailBean.getImages().get(i).getSrc());
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                // An alert appears only when the server gave a ResponseError, while other failures
                // just stop the loading dialog and spinner.
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /*建立html*/

    @SuppressLint("JavascriptInterface")
    private void createHtmlPage(ArticleDetailViewModel.ArticleDetailBean articleDetailBean) {
        // The host activity gets the bean before the HTML is built, on every successful load
        // including refreshes.
        mListener.onArticleDetailFragmentInteraction(articleDetailBean);

        // Each build starts again from the template, so a refresh finds fresh placeholders. The
        // template itself is never altered, because String.replace returns a new string.
        mHtmlString = mHtmlTemplate;
        // The title and author are HTML-encoded, but the contents are inserted as raw HTML. The
        // author tag is left in place when the author is null or empty.
        mHtmlString = mHtmlString.replace("<!--tag:title-->", TextUtils.htmlEncode(articleDetailBean.getTitle()));
        mHtmlString = mHtmlString.replace("<!--tag:contents-->", articleDetailBean.getContents());
        if (articleDetailBean.getAuthor() != null && articleDetailBean.getAuthor().length() > 0) {
            mHtmlString = mHtmlString.replace("<!--tag:author-->", "" + TextUtils.htmlEncode(articleDetailBean.getAuthor()));
        }
        mHtmlString = mHtmlString.replace("<!--tag:hits-->", "" + articleDetailBean.getHits());
        mHtmlString = mHtmlString.replace("<!--tag:created-->", "" + TimeUtils.formatLong(articleDetailBean.getCreated()));

        // Each image's own tag string is replaced, at every place it appears, by an img element.
        // String.valueOf turns a null src or alt into the text "null".
        for (int i = 0; i < articleDetailBean.getImages().size(); i++) {
            ArticleDetailViewModel.ArticleDetailBean.ImagesBean image = articleDetailBean.getImages().get(i);
            StringBuilder sb = new StringBuilder();

            sb.append("<img src=\"" + TextUtils.htmlEncode(String.valueOf(image.getSrc())) + "\" ");
            sb.append("alt=\"" + TextUtils.htmlEncode(String.valueOf(image.getAlt())) + "\" ");
            sb.append("onclick=\"window.Android.openImage(this.src," + i + ")\" ");
            sb.append("class=\"img-responsive center-block\">");
            mHtmlString = mHtmlString.replace(image.getTag(), sb.toString());
        }
        mHtmlString = mHtmlString.replace("<!--tag:copyright-->", "" + getResources().getString(R.string.app_name));

        MyLog.d(TAG, mHtmlString);

        // Clearing the flag lets onPageFinished show the view for this load.
        isNetworkError = false;
        // The base URL makes relative paths in the template resolve against the html folder in the
        // app assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/html/", mHtmlString, "text/html", "utf-8", null);
    }

    /*輸入流轉換為byte數組*/
    private byte[] InputStreamToByte(InputStream is) {
        // Reads one byte at a time until read returns -1, then closes both streams. If any step
        // throws, the method returns null.
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            is.close();
            return imgdata;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return null;

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void InitWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);//支援縮放
        settings.setDisplayZoomControls(false);//隱藏縮放工具
        settings.setBuiltInZoomControls(true);//放大或縮小網頁
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        // Exposes JsListener to page scripts as window.Android, which the generated onclick
        // handlers call.
        mWebView.addJavascriptInterface(mJsInteration, "Android");

        mWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                MyLog.d(TAG, "WebChromeClient --> onReceivedTitle");
                super.onReceivedTitle(view, title);
                // A page title containing "Not Found" goes through the same path as a load error,
                // passing the article id as the failing URL.
                if (title.contains("Not Found")) {
                    mWebViewClient.onReceivedError(mWebView, -5, "404，你懂的！", mArticleId);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                REAL_PROGRESS_VALUE = newProgress;
                // Each progress value is sent as arg1 of a message for MyHandler to apply.
                myHandler.obtainMessage(CODE_CHANGE_PROGRESS_VALUE, newProgress, 0).sendToTarget();
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /*判断是否是Android 5.0以上手机*/
    public static boolean isLollipop() {
        // True on API level 21 and above.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class MyWebViewClient extends WebViewClient {
        String cacheFirstLoadImageUrl = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onPageFinished");
            // A load that set isNetworkError ends with the WebView hidden, and any other load
            // shows it.
            if (isNetworkError || view == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MyLog.d(TAG, "MyWebViewClient --> onReceivedError");
            // The failed page is replaced with a blank one and the history is cleared, so back
            // navigation does not return to it. The flag makes the following onPageFinished hide
            // the view.
            view.loadUrl("about:blank");
            view.clearHistory();
            isNetworkError = true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onLoadResource");
            super.onLoadResource(view, url);
        }

        @SuppressLint("JavascriptInterface")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> shouldOverrideUrlLoading");
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 憑證無效時不載入
        }

        private boolean parseScheme(String url) {
            if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
                return false;
            } else if (url.indexOf("://") > -1) {
                return true;
            }
            return false;
        }
    }

    public interface JavascriptCallback {
    }

    /**
     * Called from page JavaScript, and reads the fragment's mImages and mActivity through the
     * inner-class reference.
     */
    public class JsListener implements JavascriptCallback {
        private Context mContext;

        public JsListener(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void openImage(String imageUrl, int position) {
            Intent intent = new Intent(mContext, PhotoViewActivity.class);
            intent.putExtra("index", position);
            intent.putStringArrayListExtra("uris", mImages);

            ArrayList<Integer> xs = new ArrayList<>();
            ArrayList<Integer> ys = new ArrayList<>();
            int width = ScreenUtils.getScreenWidth(mContext);
            int height = ScreenUtils.getScreenHeight(mContext);

            for(int i = 0; i< mImages.size(); i++){
                xs.add(width);
                ys.add(height);
            }

            intent.putIntegerArrayListExtra("xs", xs);
            intent.putIntegerArrayListExtra("ys", ys);

            startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws a
     * RuntimeException. The context is kept for dialogs, requests and intents.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the parsed bean from createHtmlPage before the page is rendered.
         */
        public void onArticleDetailFragmentInteraction(ArticleDetailViewModel.ArticleDetailBean articleDetailBean);
    }
}
