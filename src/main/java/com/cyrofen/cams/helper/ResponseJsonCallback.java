/*
 * Callback for a JSON request: it receives the parsed reply on success, or the Volley and server
 * error details on failure.
 */
package com.cyrofen.cams.helper;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ResponseJsonCallback {
    void onSuccess(JSONObject response);

    void onError(VolleyError error, ResponseError responseError);
}
