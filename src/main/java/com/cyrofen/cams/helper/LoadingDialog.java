/*
 * Keeps at most one progress dialog in a static field; showing a new one first closes the previous
 * one.
 */
package com.cyrofen.cams.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载框，同一时间只显示一个
 */
public class LoadingDialog {
    private static ProgressDialog mDialog;

    public static void show(Context context, String msg) {
        close();
        mDialog = new ProgressDialog(context);
        // An empty message falls back to the default loading text.
        mDialog.setMessage(msg.length() > 0 ? msg : "加载中…");
        mDialog.setCancelable(true);
        mDialog.show();
    }

    public static void close() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所在页面已关闭
            }
        }
        // Cleared even when nothing was showing, so a later show starts fresh.
        mDialog = null;
    }
}
