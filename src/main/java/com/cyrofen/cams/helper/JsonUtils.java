/*
 * Parses JSON text into a given class through one shared Gson instance.
 */
package com.cyrofen.cams.helper;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson mGson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return mGson.fromJson(json, cls);
    }
}
