/*
 * Sends JSON POST requests through one shared Volley queue and turns each reply into a success or
 * error callback. A reply with code 0 goes to onSuccess; any other code, or a transport failure,
 * goes to onError with a ResponseError. The current user's token and secret are added as headers
 * when the request is sent.
 */
package com.cyrofen.cams.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.User;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口：POST 参数为 JSON，返回 {"code": 0 或错误码, "msg": ..., "data": ...}
 */
public class NetworkService {
    private static final String TAG = "NetworkService";

    /**
     * Created on first use and shared by every request after that.
     */
    private static RequestQueue mRequestQueue;

    public static void httpPostJsonObjectRequest(Context context, String url, String tag, Map<String, ?> params,
                                                 final ResponseJsonCallback callback) {
        // Uses the application context, so the queue does not keep the calling screen alive.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        MyLog.d(TAG, url + " " + params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply with no code field reads as -1, so it is treated as an error,
                        // not a success.
                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            callback.onSuccess(response);
                        } else {
                            // A server-side failure passes no VolleyError, only the code and the
                            // server's msg.
                            callback.onError(null, new ResponseError(code, response.optString("msg")));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyLog.e(TAG, url + " " + error);
                        // Transport failures always report code -1 with a fixed network message,
                        // whatever the cause.
                        callback.onError(error, new ResponseError(-1, "网络连接失败，请稍后再试"));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // 登录后每个请求带上 token 与 secret
                Map<String, String> headers = new HashMap<>();
                // Volley asks for headers when it sends the request, so a sign-in that happens
                // after queueing still affects this request.
                User user = MyApplication.getInstance().getCurrentUser();
                if (user.getToken() != null) {
                    headers.put("token", user.getToken());
                    headers.put("secret", user.getSecret());
                }
                return headers;
            }
        };
        // The tag lets a caller cancel its pending requests through the queue by tag.
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
