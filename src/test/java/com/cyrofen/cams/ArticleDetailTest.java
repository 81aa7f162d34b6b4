/*
 * Drives the article screen against the stub server and checks the page, the bottom bar, likes,
 * comments, drafts, sharing and the image viewer. open() starts the activity for one article and
 * waits until the WebView has been loaded. Assertions read either the views or the server's
 * tables.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleDetailTest extends AppTest {

    private ActivityController<ArticleDetailPagerActivity> controller;
    private ArticleDetailPagerActivity activity;

    /** Opens the article as the lists do and waits for its page. */
    private void open(String articleId) {
        // Uses the same "articleId" extra that the lists put on the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailPagerActivity.class)
                .putExtra("articleId", articleId);
        controller = Robolectric.buildActivity(ArticleDetailPagerActivity.class, intent).setup();
        activity = controller.get();
        // The page counts as loaded once the WebView has received data through
        // loadDataWithBaseURL.
        waitFor(() -> html() != null);
    }

    private String html() {
        WebView web = activity.findViewById(R.id.web_view);
        // Returns null until the first load, so waitFor can poll it safely.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.view_pager);
    }

    private boolean liked(String userId) {
        // Checks the server's likes table directly, so the test sees what was stored, not what the
        // screen shows.
        for (JsonElement like : server.table("likes")) {
            JsonObject o = like.getAsJsonObject();
            if (o.get("topicId").getAsString().equals("a1") && o.get("userId").getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private Intent nextStarted() {
        // Each call consumes the next started intent, so two calls in a row check two separate
        // launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void articlePageFillsTheTemplateAndTheBottomBar() {
        open("a1");
        String html = html();
        assertTrue(html.contains("<h1>文化礼堂春节联欢晚会圆满举办</h1>"));
        assertTrue(html.contains("城关镇 2025-12-06 "));
        assertTrue(html.contains("阅读 121"));
        assertTrue(html.contains("<p>晚会共有十八个节目。</p><img src=\"" + server.url() + "/images/photo.png\" alt=\"晚会现场\""));
        // The filled template must contain no HTML comment markers.
        assertFalse(html.contains("<!--"));
        assertEquals("1", text(R.id.article_like_btn_tv));
        assertFalse(activity.mIsLike);
        assertEquals("2", text(R.id.article_comment_message_btn));
        assertEquals("写评论", text(R.id.article_comment_write_btn));
        assertTrue(view(R.id.article_comment_write_btn).isEnabled());
    }

    @Test
    public void refreshShowsWhatTheServerAnswersNow() {
        open("a1");
        // Changes the title only on the server, so the new title can show only if a refresh
        // fetches it again.
        server.table("articles").get(0).getAsJsonObject().addProperty("title", "晚会节目单公布");
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.web_view).getParent());
        waitFor(() -> html().contains("<h1>晚会节目单公布</h1>"));
        // The read count goes from 121 to 122 because the refresh is a second read of the article.
        assertTrue(html().contains("阅读 122"));
    }

    @Test
    public void aPageThatFailedToLoadShowsAgainAfterARefresh() {
        open("a1");
        WebView web = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Simulates a failed load that ends on about:blank; the screen must then hide the WebView.
        client.onReceivedError(web, -2, "net::ERR_FAILED", "file:///android_asset/html/");
        client.onPageFinished(web, "about:blank");
        assertEquals(View.GONE, web.getVisibility());

        pullToRefresh((SwipeRefreshLayout) web.getParent());
        waitFor(() -> html().contains("阅读 122"));
        // A page finishing on the asset base URL after the refresh must make the WebView visible
        // again.
        client.onPageFinished(web, "file:///android_asset/html/");
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void closedCommentsCannotBeWrittenNorReached() {
        open("a2");
        assertEquals("评论已关闭", text(R.id.article_comment_write_btn));
        assertFalse(view(R.id.article_comment_write_btn).isEnabled());
        view(R.id.article_comment_message_btn).performClick();
        assertEquals(0, pager().getCurrentItem());
        long now = SystemClock.uptimeMillis();
        // Returning false here shows that the pager ignores swipes toward the closed comments
        // page.
        assertFalse(pager().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
    }

    @Test
    public void likeTogglesLabelAndCountAtOnceAndOnTheServer() {
        signIn("13800000003", "cams789");
        open("a1");
        // User u3 already likes a1 in the stub data, so the screen opens as liked.
        assertTrue(activity.mIsLike);
        view(R.id.article_like_btn_tv).performClick();
        // The count and state change at once on click, before the server replies; the server row
        // is checked afterwards.
        assertEquals("0", text(R.id.article_like_btn_tv));
        assertFalse(activity.mIsLike);
        waitFor(() -> !liked("u3"));

        view(R.id.article_like_btn_tv).performClick();
        assertEquals("1", text(R.id.article_like_btn_tv));
        assertTrue(activity.mIsLike);
        waitFor(() -> liked("u3"));
    }

    @Test
    public void signedOutLikeAndWriteOnlyOpenLoginAndLikeWorksOnReturn() {
        open("a1");
        view(R.id.article_like_btn_tv).performClick();
        // While signed out, a like only opens the login screen and leaves the count and state
        // unchanged.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", text(R.id.article_like_btn_tv));
        assertFalse(activity.mIsLike);
        view(R.id.article_comment_write_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("13800000001", "cams123");
        // Pausing and resuming the activity lets it pick up the new sign-in before the next like.
        controller.pause().resume();
        view(R.id.article_like_btn_tv).performClick();
        // The count goes from 1 to 2 because u1 adds a second like to the one already stored.
        assertEquals("2", text(R.id.article_like_btn_tv));
        waitFor(() -> liked("u1"));
    }

    private RecyclerView comments(int count) {
        RecyclerView list = (RecyclerView) pager().getChildAt(1).findViewById(R.id.list_rv);
        // The adapter count includes the footer row, so count comments means count + 1 items.
        waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        list.measure(0, 0);
        // Laying out a tall list makes view holders exist for every row, so
        // findViewHolderForAdapterPosition does not return null.
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static boolean shown(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsPageShowsCommentsWithFriendlyTimeAndEmoji() {
        // 301 seconds ago shows as "5分钟前". This comment is listed first, so the list is newest
        // first.
        server.table("comments").get(1).getAsJsonObject().addProperty("created", System.currentTimeMillis() - 301000);
        open("a1");
        view(R.id.article_comment_message_btn).performClick();
        assertEquals(1, pager().getCurrentItem());
        assertEquals("最新评论", text(R.id.toolbar_title_tv));
        RecyclerView list = comments(2);
        assertEquals("礼堂管理员", rowText(list, 0, R.id.nickname_tv));
        assertEquals("城关镇文化员  5分钟前", rowText(list, 0, R.id.userInfo_tv));
        assertEquals("感谢大家参与！", rowText(list, 0, R.id.message_tv));
        // The emoji must come through from the server unchanged.
        assertEquals("节目很精彩 \uD83D\uDC4D", rowText(list, 1, R.id.message_tv));
    }

    @Test
    public void aFailedCommentPageIsAskedForAgain() {
        // Adds 30 copies with distinct timestamps, for 32 comments in all; the first load shows 30
        // of them.
        for (int i = 0; i < 30; i++) {
            JsonObject comment = server.table("comments").get(0).getAsJsonObject().deepCopy();
            comment.addProperty("created", 1765300000000L + i);
            server.table("comments").add(comment);
        }
        open("a1");
        RecyclerView list = comments(30);
        // Only the next request for the comment list fails, so the retry after it succeeds.
        server.failOnce = "/api/article/article-comment-list";
        list.scrollBy(0, 100000);
        // Row 30 is the footer, which must now show the network-error stub.
        waitFor(() -> shown(list, 30, R.id.network_error_viewstub));
        list.scrollToPosition(0);
        // Scrolling to the end again asks for the failed page again, and all 32 comments then
        // arrive.
        comments(30).scrollBy(0, 100000);
        comments(32);
    }

    @Test
    public void anArticleWithoutCommentsShowsTheEmptyFooter() {
        open("a3");
        RecyclerView list = (RecyclerView) pager().getChildAt(1).findViewById(R.id.list_rv);
        // With no comments, the footer is at position 0 and shows the empty stub.
        waitFor(() -> shown(list, 0, R.id.empty_viewstub));
    }

    private DialogFragment writer() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("commentFragment");
    }

    private EditText openWriter() {
        view(R.id.article_comment_write_btn).performClick();
        // Runs the pending fragment transaction so the dialog's view exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return writer().getView().findViewById(R.id.comment_et);
    }

    private RecyclerView writeComment() {
        EditText input = openWriter();
        input.setText("写得好");
        ((View) input.getParent()).findViewById(R.id.send_btn).performClick();
        // The stub data has 2 comments on a1, so a successful send reloads the list to 3.
        return comments(3);
    }

    @Test
    public void writingACommentPostsItAndShowsTheReloadedComments() {
        signIn("13800000003", "cams789");
        open("a1");
        RecyclerView list = writeComment();
        assertEquals(1, pager().getCurrentItem());
        assertEquals("写得好", rowText(list, 0, R.id.message_tv));
        // The new comment is the third stored row, so it must carry article a1 and user u3.
        JsonObject stored = server.table("comments").get(2).getAsJsonObject();
        assertEquals("a1", stored.get("articleId").getAsString());
        assertEquals("u3", stored.get("userId").getAsString());
    }

    @Test
    public void aCommentWrittenAfterTheScreenIsRecreatedShowsInItsList() {
        signIn("13800000003", "cams789");
        open("a1");
        // After recreate the old activity is gone; the test must keep using the new instance from
        // the controller.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> html() != null);
        assertEquals("写得好", rowText(writeComment(), 0, R.id.message_tv));
    }

    @Test
    public void closingTheWriterKeepsItsTextAsTheDraft() {
        signIn("13800000003", "cams789");
        open("a1");
        openWriter().setText("还没写完");
        // Cancelling the dialog must keep the typed text as a draft, and opening the writer again
        // shows it.
        writer().getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还没写完", openWriter().getText().toString());
    }

    @Test
    public void shareMenuCopiesTheLinkAndSharesThroughWeChat() {
        open("a1");
        shadowOf(activity).clickMenuItem(R.id.web_action_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_link_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server URL followed by /share/article/ and the article id.
        assertEquals(server.url() + "/share/article/a1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.web_action_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_friend_btn).performClick();
        shadowOf(activity).clickMenuItem(R.id.web_action_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_friendline_btn).performClick();
        // Without a WeChat client, the share buttons show a toast instead of sharing.
        waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingAnImageOpensThePhotoViewerOnIt() {
        open("a1");
        WebView web = activity.findViewById(R.id.web_view);
        String src = server.url() + "/images/photo.png";
        ((ArticleDetailFragment.JsListener) shadowOf(web).getJavascriptInterface("Android")).openImage(src, 0);
        Intent intent = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer receives the full image list plus the index of the tapped image.
        assertEquals(src, intent.getStringArrayListExtra("uris").get(intent.getIntExtra("index", -1)));
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        // The title shows the current image over the total, here the only image.
        assertEquals("1/1", ((TextView) photo.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
