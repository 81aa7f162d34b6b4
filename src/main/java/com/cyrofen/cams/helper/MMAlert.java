/*
 * Shows alert dialogs in two ways. The text overloads all funnel into one builder call with OK and
 * optional cancel buttons. The view overload wires every Button inside a custom layout to one
 * listener that dismisses the dialog and reports the clicked button's id.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 询问框
 */
public class MMAlert {

    public interface OnAlert {
        void onClick(int tag);

        void onClickButtonId(int buttonId);
    }

    public static void showAlert(Context context, String msg, String title) {
        // Passing null as the cancel text gives a single OK button with no click listener.
        showAlert(context, msg, title, "确定", null, null, null);
    }

    public static void showAlert(Context context, String msg, String title,
                                        DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showAlert(context, msg, title, "确定", "取消", ok, cancel);
    }

    public static void showAlert(Context context, String msg, String title, String okText, String cancelText,
                                        DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, ok);
        // Only a non-null cancel text adds the negative button; otherwise the cancel listener is
        // ignored.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancel);
        }
        builder.show();
    }

    /**
     * 以 view 为内容的对话框，点击其中任一按钮时回调按钮 id 并关闭
     */
    public static void showAlert(Context context, ViewGroup view, final OnAlert alert) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();
        setButtonListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and only onClickButtonId is called,
                // with the clicked view's id.
                dialog.dismiss();
                alert.onClickButtonId(v.getId());
            }
        });
    }

    /**
     * Walks the view tree depth-first, attaching the listener to each Button at any depth and
     * leaving other views alone.
     */
    private static void setButtonListener(ViewGroup group, View.OnClickListener listener) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(listener);
            } else if (child instanceof ViewGroup) {
                setButtonListener((ViewGroup) child, listener);
            }
        }
    }
}
