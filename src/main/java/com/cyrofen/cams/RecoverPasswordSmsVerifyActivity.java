/*
 * Shows a toolbar page titled for password recovery with an empty body.
 */
package com.cyrofen.cams;

import android.os.Bundle;

/**
 * 找回密码，由登录页的“忘记密码”打开
 */
public class RecoverPasswordSmsVerifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage("找回密码", "");
    }
}
