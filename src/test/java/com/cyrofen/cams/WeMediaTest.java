/*
 * Drives the feed page of MainPagerActivity under Robolectric against the base class's server and
 * checks paging, refresh, likes, comments, author dialogs, posting and location. Most tests open
 * the activity, move the pager to its second page and wait until the swipe spinner stops. Rows are
 * read by first forcing a measure and layout of the list, so that the wanted view holder exists.
 * Dialogs are found through the latest shown dialog or a fragment tag, started screens through the
 * activity shadow's queue, and server effects by scanning the server's JSON tables.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyrofen.cams.main.setting.ReportActivity;
import com.cyrofen.cams.main.wemedia.WeMediaPostActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class WeMediaTest extends AppTest {
    private MainPagerActivity activity;
    private RecyclerView list;
    private SwipeRefreshLayout refresh;

    private void openFeed() {
        // setupActivity runs the activity through create, start and resume. Pager index 1 is the
        // second page, the one that holds list_rv and grid_swipe_refresh.
        activity = Robolectric.setupActivity(MainPagerActivity.class);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Both fields must be set before loaded(), because loaded() polls refresh.
        list = activity.findViewById(R.id.list_rv);
        refresh = activity.findViewById(R.id.grid_swipe_refresh);
        loaded();
    }

    private void loaded() {
        // A load counts as done once the spinner is off. Tests call this after any event that
        // starts a reload, such as a returned result or a pull.
        waitFor(() -> !refresh.isRefreshing());
    }

    private void layout(int height) {
        // Idling first lets posted adapter updates land. The list is then laid out 1080 pixels
        // wide at the given height, and RecyclerView binds only the rows that fit, so the height
        // decides which holders exist.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private void scrollToEnd() {
        // A 400-pixel viewport scrolled far past its content brings the last row into view. That
        // is how the next page gets requested; callers then wait for the item count to grow.
        layout(400);
        list.scrollBy(0, 100000);
    }

    private View row(int position) {
        // 20000 pixels is enough to bind every row of the loaded pages. A row that is not bound
        // has no holder, and the call would then throw a NullPointerException.
        layout(20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** The comments shown under a post, "name:message" a line. */
    private String comments(int position) {
        ViewGroup layout = row(position).findViewById(R.id.cmt_layout);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View c = layout.getChildAt(i);
            // The nickname view also carries the reply form for replies, which is why the expected
            // strings in the tests have "name 回复 name:message".
            shown.append(((TextView) c.findViewById(R.id.nickname_tv)).getText()).append(':')
                    .append(((TextView) c.findViewById(R.id.message_tv)).getText()).append('\n');
        }
        return shown.toString();
    }

    private String authors() {
        StringBuilder authors = new StringBuilder();
        // Stops one short of the item count because the last adapter item is the end or footer
        // row, not a post: 5 items give 4 names. An author without a nickname adds an empty entry,
        // which gives the ",," runs expected below.
        for (int i = 0; i + 1 < list.getAdapter().getItemCount(); i++) {
            authors.append(text(i, R.id.nickname_tv)).append(',');
        }
        return authors.toString();
    }

    private View comment(int position, int index) {
        return ((ViewGroup) row(position).findViewById(R.id.cmt_layout)).getChildAt(index);
    }

    private void click(int position, int id) {
        // Goes through row(), so the click lands on a freshly laid out and bound view.
        row(position).findViewById(id).performClick();
    }

    private <T> T shown(String tag) {
        // Idling lets pending fragment transactions commit before the lookup. T comes from the
        // caller's declared type, so a wrong type fails with a ClassCastException at the
        // assignment.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private AlertDialog dialog() {
        // ShadowDialog keeps the last dialog shown. The cast assumes an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        // Null when the latest dialog has no message view, for example a list menu that is still
        // open.
        TextView message = dialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private String items() {
        ListAdapter adapter = dialog().getListView().getAdapter();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The comma goes only between entries, so two items give "a,b" and one item gives "a".
            items.append(adapter.getItem(i)).append(i + 1 < adapter.getCount() ? "," : "");
        }
        return items.toString();
    }

    /** The next screen started, past the main screen that signing in starts. */
    private Intent next() {
        Intent intent;
        // Idling first makes start requests posted on the main looper show up in the queue. The
        // loop drains MainPagerActivity starts and returns the first other intent, or null once
        // the queue is empty (addButtonAsksForSignInThenForRole relies on that null).
        shadowOf(Looper.getMainLooper()).idle();
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent().getClassName().equals(MainPagerActivity.class.getName()));
        return intent;
    }

    private Intent started(Class<?> screen) {
        Intent intent = next();
        // If nothing was started, intent is null and this throws a NullPointerException rather
        // than an assertion failure.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Fills the form screen the intent opens and submits it; returns it once it finished. */
    private Activity submit(Class<? extends Activity> screen, Intent intent, String input) {
        // buildActivity with the intent hands the form its extras. setup() runs it through create,
        // start and resume.
        Activity form = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) form.findViewById(R.id.input_et)).setText(input);
        form.findViewById(R.id.submit_btn).performClick();
        // The form finishes itself after submit. Waiting for that means its request has completed
        // before the caller checks the server.
        waitFor(form::isFinishing);
        return form;
    }

    private JsonObject stored(String table, String key, String value) {
        for (JsonElement e : server.table(table)) {
            JsonObject o = e.getAsJsonObject();
            // Compares as strings and skips missing or JSON-null values. Returns the first match
            // or null, so tests use it both to find stored rows and to prove deletions.
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static void settle() {
        // Half a second of wall time gives background work a chance to change the list when there
        // is nothing visible to wait for. The caller then checks that nothing changed.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void addPost(String content, long created) {
        // Deep-copies the third stored post, so the original row keeps its own fields. Id and
        // content both become the given text, and created sets where the post sorts.
        JsonObject post = server.table("media").get(2).getAsJsonObject().deepCopy();
        post.addProperty("id", content);
        post.addProperty("content", content);
        post.addProperty("created", created);
        server.table("media").add(post);
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // The fixed longitude is why every expected location string ends in ",120.25".
        location.setLongitude(120.25);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void feedPagesWithTheCursorStopsAtTheEndAndRefreshes() {
        openFeed();
        // The first page is 10 posts plus the end row, 11 items. Row 0 is the newest post, with
        // one image and two comments shown newest first.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("礼堂管理员", text(0, R.id.nickname_tv));
        assertEquals("礼堂今晚放映露天电影", text(0, R.id.content_tv));
        assertEquals(1, ((ViewGroup) row(0).findViewById(R.id.images_layout)).getChildCount());
        assertEquals("礼堂管理员 回复 村民小李:七点\n村民小李:几点开始？\n", comments(0));
        assertEquals("评论 2", text(0, R.id.comment_btn));
        assertEquals("礼堂管理员", text(1, R.id.likers_tv));
        assertEquals("1", text(1, R.id.like_btn));

        // The second page adds the last two stored posts, 10 + 2 + 1 = 13. The end view on the
        // last row marks that no more pages exist.
        scrollToEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("礼堂门口的桂花开了", text(10, R.id.content_tv));
        assertEquals(View.VISIBLE, row(12).findViewById(R.id.end_viewstub).getVisibility());

        // After the end has been reached, an older post added to the server must not be fetched by
        // scrolling, so the count stays 13.
        addPost("older", 1);
        addPost("newest", System.currentTimeMillis());
        scrollToEnd();
        settle();
        assertEquals(13, list.getAdapter().getItemCount());

        // Refresh restarts from the newest post. With 14 posts, the first page is "newest" plus
        // nine stored ones (11 items). The next page is the last three stored ones plus "older",
        // so 10 + 4 + 1 = 15.
        pullToRefresh(refresh);
        loaded();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("newest", text(0, R.id.content_tv));
        scrollToEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 15);
    }

    @Test
    public void refreshWhileANextPageIsPendingShowsTheFirstPageOnly() {
        openFeed();
        // The next-page request is still pending when the refresh starts. settle() gives its
        // answer time to arrive, and the list must still hold only the first page. Scrolling again
        // then pages normally.
        scrollToEnd();
        pullToRefresh(refresh);
        loaded();
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("礼堂今晚放映露天电影", text(0, R.id.content_tv));
        scrollToEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void emptyFeedAsksToPullDown() {
        // The media table is emptied before the activity starts, so the first load gets no posts
        // and row 0 is the empty-state view.
        while (server.table("media").size() > 0) {
            server.table("media").remove(0);
        }
        openFeed();
        TextView empty = row(0).findViewById(R.id.empty_viewstub);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("可尝试着下拉刷新", empty.getText().toString());
    }

    @Test
    public void likeSignedOutOpensLoginAndReloadsWhenItReturns() {
        openFeed();
        // Liking while signed out starts LoginActivity with 21 in the QUESID extra.
        click(1, R.id.like_btn);
        Intent login = started(LoginActivity.class);
        assertEquals(21, login.getIntExtra("QUESID", 0));
        signIn("13800000001", "cams123");
        // Feeding the login result back makes the feed reload. The stored likes already hold this
        // user's like of the second post, so "checked" comes from the reloaded list.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        loaded();
        assertTrue(((Checkable) row(1).findViewById(R.id.like_btn)).isChecked());
    }

    @Test
    public void likeFlipsAtOnceAndTogglesOnTheServer() {
        signIn("13800000001", "cams123");
        openFeed();
        // The mark views are fetched before each click. The assertions then read them right after
        // the click, before any server answer, which shows the change is applied at once.
        TextView mark = row(0).findViewById(R.id.puls_one_tv);
        click(0, R.id.like_btn);
        assertEquals("+1", mark.getText().toString());
        assertEquals("1", text(0, R.id.like_btn));
        assertEquals("礼堂管理员", text(0, R.id.likers_tv));
        mark = row(1).findViewById(R.id.puls_one_tv);
        click(1, R.id.like_btn);
        assertEquals("-1", mark.getText().toString());
        assertEquals("0", text(1, R.id.like_btn));
        assertEquals(View.GONE, row(1).findViewById(R.id.likers_tv).getVisibility());
        // On the server, the first post gains this user's like and the second post's like is
        // removed. like() toggles, so both clicks produce these two opposite results.
        waitFor(() -> stored("likes", "topicId", "m1") != null && stored("likes", "topicId", "m2") == null);
    }

    @Test
    public void commentIsSentShownFirstAndCountedAndADraftIsKeptPerPost() {
        signIn("13800000001", "cams123");
        openFeed();
        click(0, R.id.comment_btn);
        DialogFragment writer = shown("commentFragment");
        ((EditText) writer.getDialog().findViewById(R.id.comment_et)).setText("草稿");
        writer.dismiss();
        click(1, R.id.comment_btn);
        writer = shown("commentFragment");
        EditText field = writer.getDialog().findViewById(R.id.comment_et);
        assertEquals("", field.getText().toString());
        field.setText("好作品");
        writer.getDialog().findViewById(R.id.send_btn).performClick();
        waitFor(() -> comments(1).startsWith("礼堂管理员:好作品\n"));
        // Post 1 had one comment before, so the count goes from 1 to 2 and the new comment appears
        // first.
        assertEquals("评论 2", text(1, R.id.comment_btn));
        assertEquals("m2", stored("mediaComments", "message", "好作品").get("mediaId").getAsString());

        click(0, R.id.comment_btn);
        writer = shown("commentFragment");
        assertEquals("草稿", ((EditText) writer.getDialog().findViewById(R.id.comment_et)).getText().toString());
    }

    @Test
    public void tappingAnothersCommentRepliesToIt() {
        // This account's nickname is 村民小李. Tapping comment 0 of post 0, written by the other user,
        // opens the writer as a reply to it.
        signIn("13800000003", "cams789");
        openFeed();
        comment(0, 0).performClick();
        DialogFragment writer = shown("commentFragment");
        EditText field = writer.getDialog().findViewById(R.id.comment_et);
        assertEquals("回复 礼堂管理员", field.getHint().toString());
        field.setText("收到");
        writer.getDialog().findViewById(R.id.send_btn).performClick();
        waitFor(() -> comments(0).startsWith("村民小李 回复 礼堂管理员:收到\n"));
        assertEquals("评论 3", text(0, R.id.comment_btn));
        // The reply's parentId shows that comment 0 of post 0 is mc2. The post's count goes from 2
        // to 3.
        assertEquals("mc2", stored("mediaComments", "message", "收到").get("parentId").getAsString());
    }

    @Test
    public void commentMenuDependsOnWhoseCommentAndPostItIs() {
        signIn("13800000001", "cams123");
        openFeed();
        // This user owns post 0. Their own comment offers only delete, while another user's
        // comment on their post offers delete and reply. Item 1 of the menu is reply.
        comment(0, 0).performClick();
        assertEquals("删除", items());
        dialog().dismiss();
        comment(0, 1).performClick();
        assertEquals("删除,回复", items());
        dialog().getListView().performItemClick(null, 1, 1);
        DialogFragment writer = shown("commentFragment");
        assertEquals("回复 村民小李", ((EditText) writer.getDialog().findViewById(R.id.comment_et)).getHint().toString());
    }

    @Test
    public void deletingACommentRemovesItOnlyWhenTheServerAgrees() {
        signIn("13800000001", "cams123");
        openFeed();
        comment(0, 1).performClick();
        // Item 0 of the menu is delete. The comment leaves the view and the table only after the
        // server agrees.
        dialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> comments(0).equals("礼堂管理员 回复 村民小李:七点\n"));
        assertEquals("评论 1", text(0, R.id.comment_btn));
        assertNull(stored("mediaComments", "id", "mc1"));

        // The comment is removed from the server first, so the delete is refused and the message
        // dialog shows. The row stays as it was.
        server.table("mediaComments").remove(stored("mediaComments", "id", "mc3"));
        comment(1, 0).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> "评论不存在".equals(message()));
        assertEquals("礼堂管理员:写得真好\n", comments(1));
    }

    @Test
    public void ownPostIsDeletedAfterTheConfirm() {
        signIn("13800000001", "cams123");
        openFeed();
        // The delete button shows only on this user's own post, and post 1 belongs to someone
        // else.
        assertEquals(View.GONE, row(1).findViewById(R.id.delete_btn).getVisibility());
        click(0, R.id.delete_btn);
        assertEquals("确定要删除吗？无法恢复哦", message());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the confirm is accepted the post leaves the list at once, so row 0 is the former
        // second post. The server removal is only awaited after that.
        assertEquals("书法班的作品展出了", text(0, R.id.content_tv));
        waitFor(() -> stored("media", "id", "m1") == null);
    }

    @Test
    public void authorDialogShowsOnlyOrFiltersOutTheAuthor() {
        signIn("13800000001", "cams123");
        openFeed();
        click(1, R.id.nickname_tv);
        DialogFragment author = shown("userInfoDialogFragment");
        author.getDialog().findViewById(R.id.singleUser_btn).performClick();
        loaded();
        // Only the author of post 1 is shown: four posts plus the end row.
        assertEquals("村民小李,村民小李,村民小李,村民小李,", authors());

        // Row 0 now holds a post by the author shown only just above, so this click filters that
        // author out of the full feed. The eight posts left alternate between the admin and an
        // author without a nickname.
        click(0, R.id.nickname_tv);
        author = shown("userInfoDialogFragment");
        author.getDialog().findViewById(R.id.filterUser_btn).performClick();
        loaded();
        assertEquals("礼堂管理员,,礼堂管理员,,礼堂管理员,,礼堂管理员,,", authors());
    }

    @Test
    public void authorDialogReportSendsAReport() {
        signIn("13800000001", "cams123");
        openFeed();
        click(1, R.id.nickname_tv);
        DialogFragment author = shown("userInfoDialogFragment");
        author.getDialog().findViewById(R.id.reportUser_btn).performClick();
        // The report carries the post id, the author and the reporter, the signed-in u1.
        submit(ReportActivity.class, started(ReportActivity.class), "广告");
        JsonObject report = stored("reports", "reason", "广告");
        assertEquals("m2", report.get("topicId").getAsString());
        assertEquals("u3", report.get("userId").getAsString());
        assertEquals("u1", report.get("reporterId").getAsString());
    }

    @Test
    public void commenterDialogHidesTheirCommentsWithoutAReload() {
        signIn("13800000001", "cams123");
        openFeed();
        comment(0, 1).findViewById(R.id.nickname_tv).performClick();
        DialogFragment commenter = shown("userInfoDialogFragment");
        // A commenter's dialog has no single-user button. The name is awaited because the filter
        // needs the loaded user.
        assertEquals(View.GONE, commenter.getDialog().findViewById(R.id.singleUser_btn).getVisibility());
        TextView name = commenter.getDialog().findViewById(R.id.nickname_tv);
        waitFor(() -> name.getText().length() > 0);
        commenter.getDialog().findViewById(R.id.filterUser_btn).performClick();
        // The filter hides u3's comments in place without a refresh, and stores the user id in the
        // default preferences.
        assertFalse(refresh.isRefreshing());
        assertEquals("礼堂管理员 回复 村民小李:七点\n", comments(0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("MEDIA_COMMENT_FILTER_USERS", "").contains("u3"));
    }

    @Test
    public void commenterDialogReportNamesTheCommenter() {
        signIn("13800000001", "cams123");
        openFeed();
        comment(0, 1).findViewById(R.id.nickname_tv).performClick();
        DialogFragment commenter = shown("userInfoDialogFragment");
        commenter.getDialog().findViewById(R.id.reportUser_btn).performClick();
        // The report screen gets the commenter's id, not the post author's.
        assertEquals("u3", started(ReportActivity.class).getStringExtra("userId"));
    }

    @Test
    public void addButtonAsksForSignInThenForRole() {
        openFeed();
        // Signed out, the add button starts LoginActivity. Signed in as an ordinary member, it
        // only shows a message, and next() returning null proves nothing was started.
        activity.findViewById(R.id.we_media_add).performClick();
        started(LoginActivity.class);
        signIn("13800000003", "cams789");
        activity.findViewById(R.id.we_media_add).performClick();
        assertEquals("暂不对普通会员开放", message());
        assertNull(next());
        activity.findViewById(R.id.add_webedia_fab).performClick();
        // The floating button still opens the post screen, with an empty "id" extra.
        assertEquals("", started(WeMediaPostActivity.class).getStringExtra("id"));
    }

    @Test
    public void postWithLocationIsStoredAndTheFeedReloads() {
        // The last known GPS fix is set before the feed opens. The post screen's intent carries it
        // as "latitude,longitude".
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.5));
        signIn("13800000001", "cams123");
        openFeed();
        activity.findViewById(R.id.we_media_add).performClick();
        Intent intent = started(WeMediaPostActivity.class);
        assertEquals("30.5,120.25", intent.getStringExtra("location"));
        Activity post = submit(WeMediaPostActivity.class, intent, "新动态");
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        JsonObject stored = stored("media", "content", "新动态");
        assertEquals("u1", stored.get("userId").getAsString());
        assertEquals("30.5,120.25", stored.get("location").getAsString());

        // Returning RESULT_OK from the post screen reloads the feed, and the new post sorts first.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        loaded();
        assertEquals("新动态", text(0, R.id.content_tv));
    }

    @Test
    public void postWithoutNicknameOffersSettingsAndReloadsWhenItReturns() {
        // This account has no nickname. After the post screen returns, the activity suggests
        // setting one, and the positive button opens UserBasicSettingActivity.
        signIn("13800000002", "cams456");
        openFeed();
        activity.findViewById(R.id.we_media_add).performClick();
        shadowOf(activity).receiveResult(started(WeMediaPostActivity.class), Activity.RESULT_OK, null);
        assertEquals("建议您设置一个响亮的昵称，请大家都记住你", message());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = started(UserBasicSettingActivity.class);
        submit(UserBasicSettingActivity.class, settings, "小王");
        // The new nickname reaches both the server and the app's current user. After the settings
        // result, the reload shows it on row 2, a post by this user.
        assertEquals("小王", stored("users", "userId", "u2").get("nickName").getAsString());
        assertEquals("小王", MyApplication.getInstance().getCurrentUser().getNickName());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        loaded();
        assertEquals("小王", text(2, R.id.nickname_tv));
    }

    @Test
    public void locationFollowsTheShownPageAndIsClearedWhenNoneIsKnown() {
        // A location left over from before is cleared when the feed opens with no fix known.
        MyApplication.getInstance().getConfig().setLocation("stale");
        openFeed();
        assertNull(MyApplication.getInstance().getConfig().getLocation());

        shadowOf(locations()).simulateLocation(at(30.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.5,120.25", MyApplication.getInstance().getConfig().getLocation());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        shadowOf(locations()).simulateLocation(at(31.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.5,120.25", MyApplication.getInstance().getConfig().getLocation());
    }
}
