/*
 * Runs the phone-and-password sign-in screen and passes control on once a session exists. On
 * creation it may close at once if the current user's stored timestamp is under two seconds old.
 * It then builds the form and starts authorizeRequest, whose stored model (auth_code, secret,
 * modulus) loginRequest needs. attemptLogin validates a submit, and loginRequest sends it with the
 * password encrypted and passes the returned token to MyAccount.passAuth. mIsRequest blocks
 * submits while either request is in flight, and mIsAutoSubmit replays the login after a
 * re-authorization. With a QUESID extra the screen returns a result to its caller; otherwise it
 * opens MainPagerActivity.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cyrofen.cams.extended.EditTextWithCustomError;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.AgrWebViewActivity;
import com.cyrofen.cams.model.AuthorizeModel;
import com.cyrofen.cams.network.NetworkService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via phone/password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Points at this screen itself, set in onCreate.
     */
    public LoginActivity mLoginActivity;
    private Context mContext;

    private EditTextWithCustomError mAccountEt;
    private EditTextWithCustomError mPasswordEt;
    /**
     * Records the field that last failed validation. The account check runs after the password
     * check, so the account's field and message win when both fail.
     */
    private EditTextWithCustomError mFocusEt = null;
    private Button mLoginBtn;
    private ImageButton mWxLoginBtn;
    private TextView mAgrTv;

    private String mError = "";
    private Drawable mErrorIc;
    private TextView mErrorTv;

    private String mAccount;
    private String mPassword;
    /**
     * Set by processExtraData or processExLogin when the stored user timestamp is less than 2000
     * ms old. Once set, it stays true.
     */
    private boolean mExLoginSuccess;    // 外部跳转

    /**
     * -1 means no QUESID extra was given. Any other value makes the success paths return it
     * through setResult with RESULT_OK, and the back key with RESULT_CANCELED, instead of opening
     * MainPagerActivity.
     */
    private int mQuesId = -1;

    private Toolbar mToolbar;

    /* 首先调一下 Authorize 完成后才能继续 */
    private boolean mIsRequest;
    /**
     * Set when a login is rejected with code 7001, so the next successful authorizeRequest calls
     * loginRequest again with the stored account and password. loginRequest clears it.
     */
    private boolean mIsAutoSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // mContext must be set before processExtraData, which builds its MainPagerActivity intent
        // from it.
        mContext = this;
        mLoginActivity = this;

        // processExtraData may call finish(), but onCreate still goes on to build the layout and
        // start the authorize request, because finish only schedules the close.
        processExtraData();
        initLayout();
        initEvent();

        authorizeRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    public void processExLogin(){
        // Repeats processExtraData's check without rereading the intent, using the mQuesId already
        // stored. Example: a stored timestamp of 10000 and a current time of 11500 give 11500 <
        // 12000, so it passes; at 12000 it does not.
        long thisTimestamp = System.currentTimeMillis();
        long preTimestamp = MyApplication.getInstance().getCurrentUser().getTimestamp();

        // 两秒内
        if (thisTimestamp < preTimestamp+2000) {
            mExLoginSuccess = true;
        }

        if (mExLoginSuccess) {
            if (mQuesId != -1) {
                Intent intent = new Intent();
                intent.putExtra("QUESID", mQuesId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                Intent intent = new Intent(mContext, MainPagerActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void processExtraData(){
        Intent intent = getIntent();
        // -1 is the default when the caller put no QUESID extra.
        mQuesId = intent.getIntExtra("QUESID", -1);

        long thisTimestamp = System.currentTimeMillis();
        long preTimestamp = MyApplication.getInstance().getCurrentUser().getTimestamp();

        // 两秒内
        if (thisTimestamp < preTimestamp+2000) {
            mExLoginSuccess = true;
        }

        if (mExLoginSuccess) {
            if (mQuesId != -1) {
                intent = new Intent();
                intent.putExtra("QUESID", mQuesId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                intent = new Intent(mContext, MainPagerActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.rp_nav_btn:
                Intent intent = new Intent(mContext, RecoverPasswordSmsVerifyActivity.class);
                startActivity(intent);
                break;
            case R.id.reg_nav_btn:
                Intent intent2 = new Intent(mContext, MobileRegisterActivity.class);
                startActivity(intent2);
                break;
            // Starts the external sign-in, which needs no authorize model and does not check
            // mIsRequest.
            case R.id.wx_login_btn:
                weiXinLogin();
            default:
                break;
        }

    }

    View.OnKeyListener onKey = new View.OnKeyListener(){


        @Override

        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

            // Enter submits once per key release. Returning true consumes the key.
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                // Hides the soft keyboard first, then goes through performClick so Enter follows
                // the same path as tapping the login button.
                InputMethodManager imm= (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );
                }
                mLoginBtn.performClick();
                return (true);

            }

            return (false);

        }

    };

    private void initLayout() {
        // Add toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the built-in title so that only the custom toolbar_title view shows text.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(String.format("登陆%s",getString(R.string.app_name)));
        // Shows the up arrow; onOptionsItemSelected handles its android.R.id.home press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mErrorIc = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_error, null);
        // A Drawable draws nothing until it has bounds, so this gives the error icon its intrinsic
        // size.
        mErrorIc.setBounds(new Rect(0, 0, mErrorIc.getIntrinsicWidth(), mErrorIc.getIntrinsicHeight()));

        mErrorTv = (TextView) findViewById(R.id.error_tips_tv);
        mAccountEt = (EditTextWithCustomError) findViewById(R.id.account_et);
        mPasswordEt = (EditTextWithCustomError) findViewById(R.id.password_et);
        mPasswordEt.setOnKeyListener(onKey);
        // IME_ACTION_GO sets the keyboard's action key; the Enter key itself is caught by onKey.
        mPasswordEt.setImeOptions(EditorInfo.IME_ACTION_GO);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mWxLoginBtn = (ImageButton) findViewById(R.id.wx_login_btn);

        // Prefills the account field with the current user's stored name.
        mAccountEt.setText(MyApplication.getInstance().getCurrentUser().getUserName());

        // Agreement textView
        mAgrTv = (TextView) findViewById(R.id.agr_tv);
        String nativeText = mAgrTv.getText().toString();
        SpannableString spannableString = new SpannableString(nativeText);
        MyClickableSpan clickableSpan = new MyClickableSpan("23ad9d6d-b616-453f-4d5e-08d602484f33");
        // The offsets index into the layout's text: characters 15 to 20 and 22 to 31 become links,
        // since the end index is exclusive. That text must be at least 32 characters long, or
        // setSpan throws.
        spannableString.setSpan(clickableSpan, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        clickableSpan = new MyClickableSpan("0b8656f6-a8d8-4878-8c0f-6679660462f3");
        spannableString.setSpan(clickableSpan, 22, 32, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mAgrTv.setText(spannableString);
        mAgrTv.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
    }

    private void initEvent() {
        mLoginBtn.setOnClickListener(this);
        Button rpNavButton = (Button)findViewById(R.id.rp_nav_btn);
        Button regNavButton = (Button)findViewById(R.id.reg_nav_btn);
        rpNavButton.setOnClickListener(this);
        regNavButton.setOnClickListener(this);
        mWxLoginBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            // Closes without setting a result, unlike the back-key path in onKeyDown.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void weiXinLogin(){
        IWXAPI wxApi = MyApplication.getInstance().getWxApi();
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Appends mQuesId to the configured state, for example the state plus "|5" for 5 or
            // "|-1" when there is none, so the value travels with the request.
            req.state = Constants.Config.getWxState() + "|" + mQuesId;
            wxApi.sendReq(req);
        } else {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    private class MyClickableSpan extends ClickableSpan{
        public int what = 0;

        private final String mId;
        MyClickableSpan(String id){
            mId = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link text in a fixed blue-grey with no underline, replacing the default
            // link look.
            ds.setColor(Color.parseColor("#5c87b2"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(final View widget) {
            // Opens the agreement screen with this span's id as the articleId extra.
            Intent intent = new Intent(mContext, AgrWebViewActivity.class);
            intent.putExtra("articleId", mId);
            startActivity(intent);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid account or password), the
     * error is presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        if (mIsRequest) {
            // 有网络请求时不能执行下一步
            return;
        }

        // Store values at the time of the login attempt.
        mAccount = mAccountEt.getText().toString();
        mPassword = mPasswordEt.getText().toString();

        boolean cancel = false;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword) || !isPasswordValid(mPassword)) {
            mFocusEt = mPasswordEt;
            cancel = true;
            mError = "密码输入错误";
        }

        // Check for a valid account.
        if (TextUtils.isEmpty(mAccount) || !isAccountValid(mAccount)) {
            mFocusEt = mAccountEt;
            cancel = true;
            mError = "账号输入错误";
        }


        if (cancel) {
            // On failure only the message changes, and no request is sent.
            mErrorTv.setText(mError);
        } else {
            mError = "";
            mErrorTv.setText(mError);
            // The mAccount and mPassword captured above are what loginRequest sends, and what an
            // automatic resubmit reuses.
            loginRequest();
        }
    }

    private boolean isAccountValid(String account) {
        return account.length() > 5;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }

    private void authorizeRequest() {
        // Set before the call so that attemptLogin ignores submits until the authorize reply
        // arrives.
        mIsRequest = true;

        MyAccount.getInstance().authorizeRequest(mContext, new MyAccount.AuthorizeCallback() {
            @Override
            public void onSuccess(AuthorizeModel model) {
                mIsRequest = false;

                // Stores the model from which loginRequest reads auth_code, secret and modulus.
                Constants.setAuthorize(model);

                // A login rejected with 7001 set this flag, so the same credentials are sent again
                // right away.
                if (mIsAutoSubmit){
                    loginRequest();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                mIsRequest = false;

                // Without a parsed response no alert appears, and with mIsRequest cleared the user
                // can submit again.
                if (responseError != null) {
                    // 询问框（一般用于错误提示）
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public void loginRequest() {
        LoadingDialog.show(mContext, "");

        mIsRequest = true;
        // Cleared here so that a later successful authorize does not send a second login.
        mIsAutoSubmit = false;

        // Reads the model stored by an earlier successful authorizeRequest.
        final AuthorizeModel authorizeModel = Constants.getAuthorize();
        String address = MyApplication.getInstance().getConfig().getServer() + "/api/account/login/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth_code", authorizeModel.auth_code);
        params.put("account", mAccount);
        // The value sent is "password|secret", passed through EncryptUtils.rsaEncryptByHex with
        // the session modulus; for example, password abc123 and secret s give "abc123|s" before
        // encryption.
        params.put("password", EncryptUtils.rsaEncryptByHex(mPassword + "|" + authorizeModel.secret, authorizeModel.modulus));

        NetworkService.httpPostJsonObjectRequest(mContext, address, "LoginActivity_Authorize", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // mIsRequest stays set until passAuth reports back, so taps are ignored till then.
                LoadingDialog.close();

                Log.i(TAG, "login response received");

                // If data.token is absent, the JSONException is printed and passAuth still runs
                // with this default value.
                String token = "";

                try{
                    token = jsonObject.getJSONObject("data")
                            .getString("token");
                }catch (JSONException e){
                    e.printStackTrace();
                }


                // pass header info
                MyAccount.getInstance().passAuth(mContext, token, authorizeModel.secret, new MyAccount.OnAuthCallback() {
                    @Override
                    public void onStatus(boolean success) {
                        mIsRequest = false;
                        if (success) {
                            // With a QUESID, the caller gets it back with RESULT_OK; otherwise
                            // MainPagerActivity opens, and either way the screen then finishes. A
                            // false status only clears the busy flag and leaves the form as it is.
                            if (mQuesId != -1) {
                                Intent intent = new Intent();
                                intent.putExtra("QUESID", mQuesId);
                                setResult(Activity.RESULT_OK, intent);
                            }else {
                                Intent intent = new Intent(mContext,MainPagerActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // Cleared first; the 7001 branch sets it again through authorizeRequest.
                mIsRequest = false;

                LoadingDialog.close();
                if (responseError != null) {
                    // Code 7001 starts a fresh authorize with automatic resubmit instead of
                    // showing an error. Any other server error appears in mErrorTv, and a failure
                    // without a parsed response shows nothing.
                    if (responseError.getCode() == 7001) {
                        // 未授权，重新调用授权
                        mIsAutoSubmit = true;
                        authorizeRequest();
                    }else {
                        mErrorTv.setText(responseError.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, a caller that passed QUESID gets it back with RESULT_CANCELED. The screen
        // closes either way, and the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mQuesId != -1) {
                Intent intent = new Intent();
                intent.putExtra("QUESID", mQuesId);
                setResult(Activity.RESULT_CANCELED, intent);
            }

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
