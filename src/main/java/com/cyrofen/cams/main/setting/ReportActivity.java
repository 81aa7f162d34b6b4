/*
 * Lets the user report a topic or user through a form page with a reason box and a submit button.
 * Submitting sends one POST made of the intent extras plus the reason. Success shows a toast and
 * closes the screen; failure shows the server message in an alert and keeps the form open.
 */
package com.cyrofen.cams.main.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
 * 举报：extras "topicType"、"topicId"、"userId"；填写原因提交后关闭
 */
public class ReportActivity extends BaseActivity {
    private static final String TAG = "ReportActivity";

    private EditText mReasonEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showFormPage returns the reason box, which is kept so the click handler reads its text
        // at submit time.
        mReasonEt = showFormPage("举报", "举报原因", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportRequest();
            }
        });
    }

    private void reportRequest() {
        Map<String, Object> params = new HashMap<>();
        // A missing "topicType" extra is sent as 0, while the string extras are put as read and
        // may be null.
        params.put("topicType", getIntent().getIntExtra("topicType", 0));
        params.put("topicId", getIntent().getStringExtra("topicId"));
        params.put("userId", getIntent().getStringExtra("userId"));
        // The reason is sent as typed, with no check for an empty box.
        params.put("reason", mReasonEt.getText().toString());
        // The request is tagged with this screen's TAG plus the action name.
        NetworkService.httpPostJsonObjectRequest(this, mServer + "/api/user/report", TAG + "_report", params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Toast.makeText(ReportActivity.this, "举报已提交", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        MMAlert.showAlert(ReportActivity.this, responseError.getMsg(), "温馨提示");
                    }
                });
    }
}
