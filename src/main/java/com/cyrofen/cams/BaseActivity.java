/*
 * Shared base for the app's screens. onCreate caches the server address, the current user's token
 * and the default preferences, and onResume reads the token again. The page helpers build simple
 * screens whose toolbar back arrow finishes the activity. showPlainPage and showFormPage both go
 * through setToolbarPage, which calls setContentView, so the views they look up must exist in
 * those layouts.
 */
package com.cyrofen.cams;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class BaseActivity extends AppCompatActivity {

    /**
     * Read once in onCreate. A server change saved later is not seen until the activity is created
     * again.
     */
    protected String mServer;
    protected String mToken;
    protected SharedPreferences mBasePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServer = MyApplication.getInstance().getConfig().getServer();
        mToken = MyApplication.getInstance().getCurrentUser().getToken();
        mBasePreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从登录页返回后取当前的 token
        mToken = MyApplication.getInstance().getCurrentUser().getToken();
    }

    /**
     * 简单页面：标题栏（返回键关闭）与一段文字
     */
    protected void showPlainPage(String title, String text) {
        setToolbarPage(R.layout.activity_plain, title);
        ((TextView) findViewById(R.id.content_tv)).setText(text);
    }

    /**
     * 表单页面：标题栏、输入框与提交按钮，返回输入框
     */
    protected EditText showFormPage(String title, String hint, View.OnClickListener onSubmit) {
        setToolbarPage(R.layout.activity_form, title);
        EditText input = (EditText) findViewById(R.id.input_et);
        input.setHint(hint);
        findViewById(R.id.submit_btn).setOnClickListener(onSubmit);
        return input;
    }

    /**
     * 设置带标题栏的页面，返回键关闭
     */
    protected void setToolbarPage(int layoutResID, String title) {
        setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked because the text is shown in the separate
        // toolbar_title view instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * 标题居中
     */
    protected void setTitleCenter(Toolbar toolbar) {
        // Finds the toolbar's internal title TextView by setting a marker title of a single space
        // and matching the child that shows that text. It then widens that view to the full
        // toolbar width and centres its text before putting the real title back.
        CharSequence title = toolbar.getTitle();
        toolbar.setTitle(" ");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            // If no child shows the marker text, no view is changed and only the title is
            // restored.
            if (view instanceof TextView && " ".equals(((TextView) view).getText().toString())) {
                view.getLayoutParams().width = Toolbar.LayoutParams.MATCH_PARENT;
                ((TextView) view).setGravity(Gravity.CENTER);
            }
        }
        toolbar.setTitle(title);
    }
}
