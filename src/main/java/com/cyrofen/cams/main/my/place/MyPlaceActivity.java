/*
 * Shows one place's summary screen, keyed by the "placeId" intent extra. The main layout stays
 * hidden until a POST to the place-info endpoint succeeds; then the name, logo, ranking and
 * counters are filled in and the layout is revealed. The logo loads asynchronously. Once loaded,
 * it is kept in memory and also saved as a Base64 string in the base preferences. Row clicks open
 * the assess list or the order list and pass along the id and the name from the response. onCreate
 * binds the views before sending the request, because the callbacks write straight into those
 * fields.
 */
package com.cyrofen.cams.main.my.place;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyPlaceOrderListActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.MyPlaceViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPlaceActivity extends BaseActivity {

    /**
     * Used as the log tag and as the prefix of the network request tag.
     */
    private static String TAG = "MyPlaceActivity";

    private Context mContext;

    private View mMainView;

    private ImageView mLogoIv;
    private TextView mNameTv;
    private TextView topSumTv;
    private TextView mScoreValueTv;
    private TextView mAssessValueTv;
    private TextView mNewsValueTv;
    private TextView mHotsValueTv;
    private TextView mPlaceOrderValueTv;

    public ImageLoader mImageLoader;           // 图片异步加载服务类

    /**
     * Stays null until the image loader reports completion, so the assess-row click checks it
     * before attaching the logo.
     */
    private Bitmap mPlaceLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_my_place, null, true);
        mMainView = contentView.findViewById(R.id.main_layout);
        // Hidden until the success callback has filled every field. With no placeId, a failed
        // request or a parse error, the screen stays blank.
        mMainView.setVisibility(View.INVISIBLE);

        setContentView(contentView);

        mContext = this;

        // May be null. In that case no request is sent and the main layout never becomes visible.
        mPlaceId = getIntent().getStringExtra("placeId");

        mImageLoader = ImageLoader.getInstance();

        initLayout();                                           // 初始化布局

        initEvent();                                            // 绑定事件

        if(mPlaceId != null) {
            placeInfoRequest();
        }

    }

    private void initLayout() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The title from the layout is read before setTitleCenter and set again after it, so the
        // toolbar keeps that title.
        String title = toolbar.getTitle().toString();
        setTitleCenter(toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLogoIv = (ImageView) findViewById(R.id.logo_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        topSumTv = (TextView) findViewById(R.id.top_sum_tv);
        // Bound to year_value_tv. It shows the yearly assess score.
        mScoreValueTv = (TextView) findViewById(R.id.year_value_tv);
        mAssessValueTv = (TextView) findViewById(R.id.assess_value_tv);
        mNewsValueTv = (TextView) findViewById(R.id.news_value_tv);
        mHotsValueTv = (TextView) findViewById(R.id.hots_value_tv);
        mPlaceOrderValueTv = (TextView) findViewById(R.id.place_order_value_tv);
    }

    private void initEvent() {
        findViewById(R.id.comment_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPlaceActivity.this, MyPlaceAssessListActivity.class);
                intent.putExtra("placeId", mPlaceId);
                // mPlaceName is null until the place-info request has succeeded, so an early click
                // passes a null name.
                intent.putExtra("placeName", mPlaceName);
                if (mPlaceLogo != null) {
                    // Sent only when the logo has finished loading, compressed through
                    // sizeCompress with 680 as its limit.
                    intent.putExtra("placeBitmap", ImageUtils.sizeCompress(mPlaceLogo, 680));
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.place_order_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPlaceActivity.this, MyPlaceOrderListActivity.class);
                intent.putExtra("placeId", mPlaceId);
                intent.putExtra("placeName", mPlaceName);
                startActivity(intent);
            }
        });
        findViewById(R.id.more_arrow_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the more arrow only shows a notice.
                MMAlert.showAlert(mContext, "尚在完善中，敬请期待。", "温馨提示");
            }
        });
    }

    /**
     * Holds the intent extra and is reused as the request parameter, the extra for the child
     * screens and part of the preference key.
     */
    private String mPlaceId;
    private String mPlaceName;
    // 获取结构信息
    private void placeInfoRequest() {

        // Closed in both onSuccess and onError, so it never stays open after a reply.
        LoadingDialog.show(mContext, "");

        final String URL = mServer + "/api/myplace/place-info";

        Map<String,String> postParams = new HashMap<>();
        postParams.put("placeId", mPlaceId);

        NetworkService.httpPostJsonObjectRequest(mContext, URL, TAG + "_my-info", postParams,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        LoadingDialog.close();

                        Log.i(TAG, jsonObject.toString());

                        try {

                            // The payload sits under "data". A missing key or a failed conversion
                            // throws, and the catch below then leaves the layout hidden.
                            MyPlaceViewModel.PlaceInfoBean placeInfoBean =
                                    JsonUtils.jsonToBean(jsonObject.getString("data"), MyPlaceViewModel.PlaceInfoBean.class);

                            mNameTv.setText(placeInfoBean.getName());
                            mPlaceName = placeInfoBean.getName();

                            // Loading is skipped for a null or empty URL, so mPlaceLogo stays null
                            // and no preference is written.
                            if (placeInfoBean.getLogoUrl() != null && placeInfoBean.getLogoUrl().length() > 0) {
                                mImageLoader.displayImage(
                                        placeInfoBean.getLogoUrl(),
                                        mLogoIv,
                                        new DisplayImageOptions.Builder()
                                                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                                                .build(),
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String s, View view) {
                                            }
                                            @Override
                                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                            }
                                            @Override
                                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                mPlaceLogo = bitmap;
                                                SharedPreferences.Editor e = mBasePreferences.edit();
                                                // The bitmap is turned into bytes, then Base64 text,
                                                // so that it fits a string preference.
                                                byte[] bytes = ImageUtils.BitmapToBytes(bitmap);
                                                String bytesString = Base64.encodeToString(bytes,
                                                        Base64.DEFAULT);           // 位图
                                                // The key carries the place id, so each place gets
                                                // its own entry. For example, placeId "12" is stored
                                                // as "SharePlaceLogo12".
                                                e.putString("SharePlaceLogo" + mPlaceId, bytesString);
                                                // commit writes synchronously, on the thread that
                                                // runs this callback.
                                                e.commit();
                                            }
                                            @Override
                                            public void onLoadingCancelled(String s, View view) {}
                                        }
                                );
                            }

                            // A ranking of 0 clears the badge. Any other value is shown with a
                            // prefix, for example 3 gives "TOP 3".
                            if(placeInfoBean.getRanking() == 0) {
                                topSumTv.setText("");
                            }else {
                                topSumTv.setText("TOP " + placeInfoBean.getRanking());
                            }

                            // If the values object is absent, the next line throws. The name is
                            // already set by then, but the layout stays hidden.
                            MyPlaceViewModel.PlaceInfoBean.ValuesBean valuesBean = placeInfoBean.getValues();

                            mScoreValueTv.setText(valuesBean.getYearAssessScoreCount() + "分");
                            // For example, assessCount 5 and assessPassCount 3 display as
                            // "上报5条，通过3条".
                            mAssessValueTv.setText("上报" + valuesBean.getAssessCount() + "条，通过" +
                                    valuesBean.getAssessPassCount() + "条");
                            // For example, 8 orders with 2 new posts display as "预约8条，待审2条".
                            mPlaceOrderValueTv.setText("预约" + valuesBean.getPlaceOrderCount() +  "条，待审" +
                                valuesBean.getPlaceOrderNewPostCount() + "条"
                            );
                            mNewsValueTv.setText(valuesBean.getArticleCount() + "条");
                            mHotsValueTv.setText("赞许" + valuesBean.getArticleLikeCount() + "，评论" +
                                    valuesBean.getArticleCommentCount()
                            );
                            // Revealed only after every field is set, so a partly filled screen is
                            // never shown.
                            mMainView.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            // Errors are only printed. The loading dialog has already been closed,
                            // and the layout remains invisible.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        // On a network error the dialog is closed and nothing else changes, so the
                        // screen stays blank with no retry.
                        LoadingDialog.close();
                    }
                }
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItem = item.getItemId();
        // The toolbar's up arrow finishes this screen. The event still goes on to the superclass.
        if(menuItem == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
