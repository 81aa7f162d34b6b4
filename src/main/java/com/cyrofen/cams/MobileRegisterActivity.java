/*
 * Shows a toolbar page titled for account registration with an empty body.
 */
package com.cyrofen.cams;

import android.os.Bundle;

/**
 * 注册账号，由登录页的“注册账号”打开
 */
public class MobileRegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage("注册账号", "");
    }
}
