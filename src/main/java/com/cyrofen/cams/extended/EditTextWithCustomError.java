/*
 * Subclasses AppCompatEditText without adding behaviour; its one constructor only forwards the
 * context and XML attributes.
 */
package com.cyrofen.cams.extended;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 登录页的输入框，错误提示由页面上的 error_tips_tv 显示
 */
public class EditTextWithCustomError extends AppCompatEditText {

    public EditTextWithCustomError(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
