/*
 * Shows a single-field form and posts the typed text as a new post. The id and location extras
 * from the launching intent are sent with it. On success the screen finishes with RESULT_OK; on
 * failure it stays open and shows the error message.
 */
package com.cyrofen.cams.main.wemedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布动态：extras "id"、"location"（坐标，可为空）；发布成功返回 RESULT_OK
 */
public class WeMediaPostActivity extends BaseActivity {
    private static final String TAG = "WeMediaPostActivity";

    private EditText mContentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showFormPage returns the form's text field; its submit button calls postMediaRequest.
        mContentEt = showFormPage("发布动态", "这一刻的想法…", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMediaRequest();
            }
        });
    }

    /**
     * Sends the current text as-is, even when empty, so any length check is left to the server.
     */
    private void postMediaRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("content", mContentEt.getText().toString());
        params.put("location", getIntent().getStringExtra("location"));
        NetworkService.httpPostJsonObjectRequest(this, mServer + "/api/we-media/post-media", TAG + "_post-media", params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The caller learns of success only through the result code; the response
                        // body is not used.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        // The message is the server's msg for a non-zero code, or the
                        // network-failure text when the request itself failed.
                        MMAlert.showAlert(WeMediaPostActivity.this, responseError.getMsg(), "温馨提示");
                    }
                });
    }
}
