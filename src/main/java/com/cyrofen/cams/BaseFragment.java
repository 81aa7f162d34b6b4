/*
 * Base for fragments. It caches its context, host activity and default preferences when attached,
 * and takes config and user from the application instance when constructed. hasLoginStatusChanged
 * compares the shared user's current token with the last one seen, so a fragment can tell that the
 * login changed since its last check.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.cyrofen.cams.model.User;

public class BaseFragment extends Fragment {

    protected View mView;
    protected Context mContext;
    protected Activity mActivity;
    protected Constants.Config mConfig = MyApplication.getInstance().getConfig();
    protected User mUser = MyApplication.getInstance().getCurrentUser();
    protected SharedPreferences mBasePreferences;

    /* 上次查看时的登录用户 */
    private String mLastToken = mUser.getToken();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Assumes the host context is an Activity. The cast fails for any other context.
        mActivity = (Activity) context;
        mBasePreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 登录用户变了时返回 true，只返回一次
     */
    protected boolean hasLoginStatusChanged() {
        String token = mUser.getToken();
        if (TextUtils.equals(token, mLastToken)) {
            return false;
        }
        mLastToken = token;
        return true;
    }
}
