/*
 * Robolectric tests for the login screen and the agreement web page, against the AppTest server.
 * openLogin() waits until Constants.getAuthorize() is set, because the tests submit only after
 * that authorize step has completed. submit() fills both fields and taps login. The outcome is
 * then read from the activity's finish state, its result code and QUESID extra, the error tips
 * text, the stored User, or the next started intent. Some tests change the authorize code, the
 * server's failOnce path or the user's timestamp between steps to reach renewal, retry and
 * already-signed-in paths.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrofen.cams.main.account.AgrWebViewActivity;
import com.cyrofen.cams.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Returns only after the authorize value exists, so each caller's submit runs with it in
     * place.
     */
    private LoginActivity openLogin(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> Constants.getAuthorize() != null);
        return login;
    }

    private void submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_et)).setText(account);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private String errorTips(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.error_tips_tv)).getText().toString();
    }

    @Test
    public void signInOpensHomeAndKeepsTheUser() {
        LoginActivity login = openLogin(new Intent());
        // Valid account and password; success finishes the screen and, with no QUESID given,
        // starts MainPagerActivity.
        submit(login, "13800000001", "cams123");
        waitFor(login::isFinishing);

        assertEquals(MainPagerActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A new User built from the application context reads back the signed-in user's id and
        // role level, and a later login screen prefills the account.
        User kept = new User(RuntimeEnvironment.getApplication());
        assertEquals("u1", kept.getUserId());
        assertTrue(kept.isRoleLevel(30));
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("13800000001", ((EditText) next.findViewById(R.id.account_et)).getText().toString());
    }

    @Test
    public void signInWithQuesIdReturnsItToTheCaller() {
        // With a QUESID extra, success returns RESULT_OK carrying the same QUESID and starts no
        // screen.
        LoginActivity login = openLogin(new Intent().putExtra("QUESID", 21));
        submit(login, "13800000003", "cams789");
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(21, shadowOf(login).getResultIntent().getIntExtra("QUESID", -1));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void formRulesStopTheLoginBeforeSending() {
        LoginActivity login = openLogin(new Intent());
        // A five-digit account fails the account rule, then a five-character password fails the
        // password rule. The null latest dialog shows that no dialog opened for either attempt.
        submit(login, "13800", "cams123");
        assertEquals("账号输入错误", errorTips(login));
        submit(login, "13800000001", "cams1");
        assertEquals("密码输入错误", errorTips(login));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = openLogin(new Intent());
        // The error tips show the server's own message, and the screen stays open.
        submit(login, "13800000001", "wrong-password");
        waitFor(() -> errorTips(login).length() > 0);
        assertEquals("账号或密码错误", errorTips(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void expiredAuthorizeIsRenewedAndTheLoginResubmitted() {
        LoginActivity login = openLogin(new Intent());
        // The stored authorize code is replaced with an expired one before submit; the login must
        // still end with user u1 signed in.
        Constants.getAuthorize().auth_code = "expired";
        submit(login, "13800000001", "cams123");
        waitFor(login::isFinishing);
        assertEquals("u1", MyApplication.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void failedAuthPassLetsTheLoginBeTriedAgain() {
        LoginActivity login = openLogin(new Intent());
        server.failOnce = "/api/account/user-info";
        // The first attempt meets a failed user-info request. performClick returns true while the
        // button has a listener, so the wait condition stays false and each poll taps again until
        // the screen finishes.
        submit(login, "13800000001", "cams123");
        // Taps login again until the screen closes.
        waitFor(() -> login.isFinishing() || !login.findViewById(R.id.login_btn).performClick());
    }

    @Test
    public void recentLoginElsewhereCountsAsSignedIn() {
        // Opened first so a current user exists. Stamping it with the current time makes a new
        // login screen finish at once with RESULT_OK.
        openLogin(new Intent());
        MyApplication.getInstance().getCurrentUser().setTimestamp(System.currentTimeMillis());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("QUESID", 5)).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void backReturnsCanceledWithQuesId() {
        // The back key cancels and still hands the QUESID back to the caller.
        LoginActivity login = openLogin(new Intent().putExtra("QUESID", 999));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(999, shadowOf(login).getResultIntent().getIntExtra("QUESID", -1));
    }

    @Test
    public void weChatLoginWithoutWeChatSaysSo() {
        LoginActivity login = openLogin(new Intent());
        login.findViewById(R.id.wx_login_btn).performClick();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementLinksOpenTheirArticles() {
        LoginActivity login = openLogin(new Intent());
        TextView agreement = login.findViewById(R.id.agr_tv);
        Spanned text = (Spanned) agreement.getText();
        // The agreement text holds two clickable spans, checked by the text they cover; the second
        // opens AgrWebViewActivity.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私保护政策说明》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        links[1].onClick(agreement);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(AgrWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is used to build the web page, whose HTML is loaded with a base URL;
        // the test waits for it and checks its heading, body and footer.
        AgrWebViewActivity page = Robolectric.buildActivity(AgrWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>隐私保护政策说明</h1>"));
        assertTrue(html.contains("我们只在提供服务所需的范围内使用您的信息。"));
        assertTrue(html.contains("© CAMS"));
    }

    @Test
    public void webPageRefreshAfterALoadErrorShowsTheNewText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgrWebViewActivity.class).putExtra("articleId", "a1");
        AgrWebViewActivity page = Robolectric.buildActivity(AgrWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Simulates a load error for the asset base URL, then renames article a1 on the server.
        // Pulling to refresh must load HTML with the new title, and after onPageFinished the web
        // view is visible.
        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_RESET", "file:///android_asset/html/");
        server.table("articles").get(0).getAsJsonObject().addProperty("title", "晚会节目单公布");
        SwipeRefreshLayout refresh = page.findViewById(R.id.grid_swipe_refresh);
        pullToRefresh(refresh);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>晚会节目单公布</h1>"));
        client.onPageFinished(webView, "file:///android_asset/html/");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void registerAndRecoverButtonsOpenTheirScreens() {
        LoginActivity login = openLogin(new Intent());
        login.findViewById(R.id.reg_nav_btn).performClick();
        assertEquals(MobileRegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.rp_nav_btn).performClick();
        assertEquals(RecoverPasswordSmsVerifyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
