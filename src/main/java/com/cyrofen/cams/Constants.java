/*
 * Holds app-wide values: a static authorization model, and a Config that reads the server address
 * from the private "config" preferences, falling back to a resource default. Config also keeps a
 * location set at run time in memory only, a fixed state string for WeChat login, and a static
 * share payload. WxShareModel is a plain holder of the URL, title, text and thumbnail bytes to
 * share.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrofen.cams.model.AuthorizeModel;

public class Constants {

    /**
     * Static, so it lasts only as long as the process. Nothing here persists it.
     */
    private static AuthorizeModel mAuthorize;

    public static void setAuthorize(AuthorizeModel authorize) {
        mAuthorize = authorize;
    }

    public static AuthorizeModel getAuthorize() {
        return mAuthorize;
    }

    /**
     * 应用设置：服务器地址保存在 "config" 设置里，未设置时取 R.string.server_url
     */
    public static class Config {
        private static final String WX_STATE = "cams_wx_login";
        /**
         * Static, unlike the location, so every Config instance sees the same share payload.
         */
        private static WxShareModel mWxShare;

        private final SharedPreferences mPreferences;
        private final String mDefaultServer;
        /**
         * Kept in memory only, not in preferences, so it is null again in a new process until
         * setLocation is called.
         */
        private String mLocation;

        public Config(Context context) {
            mPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            mDefaultServer = context.getString(R.string.server_url);
        }

        public String getServer() {
            // Reads the preferences on each call. A saved "server" entry wins over the default
            // from the next call on.
            return mPreferences.getString("server", mDefaultServer);
        }

        public String getLocation() {
            return mLocation;
        }

        public void setLocation(String location) {
            mLocation = location;
        }

        public static String getWxState() {
            return WX_STATE;
        }

        public static WxShareModel getWxShare() {
            return mWxShare;
        }

        public static void setWxShare(WxShareModel wxShare) {
            mWxShare = wxShare;
        }
    }

    /**
     * 微信分享内容
     */
    public static class WxShareModel {
        private String url;
        private String title;
        private String content;
        /**
         * Raw image bytes for the share thumbnail. The setter keeps the array reference it is
         * given.
         */
        private byte[] thumb;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public byte[] getThumb() {
            return thumb;
        }

        public void setThumb(byte[] thumb) {
            this.thumb = thumb;
        }
    }
}
