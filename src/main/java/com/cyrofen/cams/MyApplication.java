/*
 * Application singleton that builds the shared config, current user, image loader, WeChat API
 * handle and location service in onCreate. Other classes reach these through getInstance, which
 * returns null until onCreate has run.
 */
package com.cyrofen.cams;

import android.app.Application;

import com.cyrofen.cams.location.LocationService;
import com.cyrofen.cams.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {

    private static MyApplication mInstance;

    private Constants.Config mConfig;
    private User mUser;
    private IWXAPI mWxApi;

    public LocationService locationService;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance works from the start of onCreate.
        mInstance = this;
        mConfig = new Constants.Config(this);
        mUser = new User(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        String wxAppId = getString(R.string.wx_app_id);
        mWxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        // Registers the app id with the WeChat SDK before the handle is used.
        mWxApi.registerApp(wxAppId);

        locationService = new LocationService(this);
    }

    public Constants.Config getConfig() {
        return mConfig;
    }

    /**
     * 当前登录用户，全应用共用一个
     */
    public User getCurrentUser() {
        return mUser;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }
}
