/*
 * Runs the two account requests against the configured server through one eagerly created
 * singleton. authorizeRequest posts empty parameters and turns the reply's "data" field into an
 * AuthorizeModel for its caller. passAuth writes the token and secret into the application's
 * current User and fetches that user's profile. Depending on the reply, it either saves the
 * filled-in user or clears the credentials again, reporting only success or failure.
 */
package com.cyrofen.cams.helper;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.model.AuthorizeModel;
import com.cyrofen.cams.model.User;
import com.cyrofen.cams.network.NetworkService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 帐号：授权与登录后取用户信息
 */
public class MyAccount {
    private static final MyAccount mInstance = new MyAccount();

    public interface AuthorizeCallback {
        void onSuccess(AuthorizeModel model);

        void onError(VolleyError error, ResponseError responseError);
    }

    public interface OnAuthCallback {
        void onStatus(boolean success);
    }

    public static MyAccount getInstance() {
        return mInstance;
    }

    public void authorizeRequest(Context context, final AuthorizeCallback callback) {
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/account/authorize";
        NetworkService.httpPostJsonObjectRequest(context, url, "MyAccount_authorize", new HashMap<String, Object>(),
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The "data" field is read as a string and parsed with Gson; if it is
                            // missing, getString throws and the caller gets code -1 with a null
                            // VolleyError.
                            callback.onSuccess(JsonUtils.jsonToBean(response.getString("data"), AuthorizeModel.class));
                        } catch (JSONException e) {
                            callback.onError(null, new ResponseError(-1, "授权失败"));
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        callback.onError(error, responseError);
                    }
                });
    }

    /**
     * 保存 token 与 secret，再由服务器取登录用户的信息；成功时回调 true
     */
    public void passAuth(Context context, String token, String secret, final OnAuthCallback callback) {
        final User user = MyApplication.getInstance().getCurrentUser();
        // The token and secret are stored before the request is sent and undone in onError, so the
        // shared user keeps them only if the profile fetch succeeds.
        user.setToken(token);
        user.setSecret(secret);
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/account/user-info";
        NetworkService.httpPostJsonObjectRequest(context, url, "MyAccount_user-info", new HashMap<String, Object>(),
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (data == null) {
                            // A reply without a "data" object takes the same path as a failed
                            // request, which clears the credentials.
                            onError(null, null);
                            return;
                        }
                        // optString yields "" and optInt yields 0 for missing keys, so absent
                        // fields overwrite earlier values with empty ones.
                        user.setUserId(data.optString("userId"));
                        user.setUserName(data.optString("userName"));
                        user.setNickName(data.optString("nickName"));
                        user.setRoleLevel(data.optInt("roleLevel"));
                        // The timestamp records when this login finished, and save runs only after
                        // every field is set.
                        user.setTimestamp(System.currentTimeMillis());
                        user.save();
                        callback.onStatus(true);
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        // Clears both credentials, so a failed check leaves no half-set login on
                        // the shared user.
                        user.setToken(null);
                        user.setSecret(null);
                        callback.onStatus(false);
                    }
                });
    }
}
