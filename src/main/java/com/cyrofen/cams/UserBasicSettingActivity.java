/*
 * Nickname form: the input is prefilled with the current user's nickname, and the submit button
 * posts the text to the server. Only after a successful response is the new name written to the
 * shared user and saved, the result set to OK and the screen closed. An error shows the server's
 * message in an alert and leaves the form open.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.User;
import com.cyrofen.cams.network.NetworkService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置昵称：保存到服务器与当前用户，成功后返回 RESULT_OK。extra "from_in" 为打开它的页面
 */
public class UserBasicSettingActivity extends BaseActivity {
    private static final String TAG = "UserBasicSettingActivity";

    private EditText mNickNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "from " + getIntent().getStringExtra("from_in"));
        mNickNameEt = showFormPage("设置昵称", "昵称", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNickNameRequest(mNickNameEt.getText().toString());
            }
        });
        // Prefilled after showFormPage, because the input view only exists once that layout is
        // set.
        mNickNameEt.setText(MyApplication.getInstance().getCurrentUser().getNickName());
    }

    private void setNickNameRequest(final String nickName) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", nickName);
        // The URL is built from the server address cached in onCreate. The request tag is fixed
        // for this screen.
        NetworkService.httpPostJsonObjectRequest(this, mServer + "/api/user/set-nickname", TAG + "_set-nickname", params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Saves the nickname captured when submit was pressed, not the field's
                        // current text.
                        User user = MyApplication.getInstance().getCurrentUser();
                        user.setNickName(nickName);
                        user.save();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        // The alert body is the message taken from responseError.
                        MMAlert.showAlert(UserBasicSettingActivity.this, responseError.getMsg(), "温馨提示");
                    }
                });
    }
}
