/*
 * Robolectric tests for the channel article screen, driven by the shared server tables and helpers
 * from AppTest. open() starts the pager activity and waits for page zero's list. row(), title(),
 * atEnd() and scrollToEnd() force a measure and layout before reading view holders, because no
 * rows exist until the list is laid out. Tests change server.table rows or set server.failOnce
 * before opening the screen, so the first requests already see those changes. Item counts are
 * written as articles plus one, since each list ends with a footer row that shows the end, error
 * or loading state.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ArticleListTest extends AppTest {

    /**
     * Set by open() and read by list(), which looks up pages inside this activity's view pager.
     */
    private ArticleListPagerActivity activity;

    /** Opens the channel screen and waits for the list of the page on screen to fill. */
    private RecyclerView open() {
        activity = Robolectric.setupActivity(ArticleListPagerActivity.class);
        waitFor(() -> activity.mViewPager != null);
        return list(0);
    }

    /**
     * The wait is for more than one item because the footer alone already makes the count one, so
     * a count above one means at least one article has arrived.
     */
    private RecyclerView list(int page) {
        RecyclerView list = (RecyclerView) activity.mViewPager.getChildAt(page).findViewById(R.id.list_rv);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /**
     * Lays the list out in a 1080 by 1000 box so holders exist for the visible positions;
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers scroll there first.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title_tv)).getText().toString();
    }

    /**
     * The last adapter position is the footer; the list counts as ended only when that footer's
     * end_viewstub is visible.
     */
    private static boolean atEnd(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        return row(list, last).findViewById(R.id.end_viewstub).getVisibility() == View.VISIBLE;
    }

    /**
     * Scrolls back to the top and lays out first so the large scrollBy has rows to move through
     * and reaches the bottom, which is what asks for the next page.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        row(list, 0);
        list.scrollBy(0, 100000);
    }

    /**
     * Adds five deep copies of article four with ids x0 to x4 and created times one millisecond
     * apart, counting down from 1700000000000. With the six articles already shown this makes
     * eleven: the first page holds ten and the second brings the eleventh.
     */
    private void addArticles() {
        for (int i = 0; i < 5; i++) {
            JsonObject article = server.table("articles").get(4).getAsJsonObject().deepCopy();
            article.addProperty("id", "x" + i);
            article.addProperty("created", 1700000000000L - i);
            server.table("articles").add(article);
        }
    }

    @Test
    public void channelsShowAsTabsWithTheirListsAndATapOpensTheArticle() {
        // Gives article one viewType 3 so the list holds mixed row types; the titles and the tap
        // below still have to match.
        server.table("articles").get(1).getAsJsonObject().addProperty("viewType", 3);
        RecyclerView list = open();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("活动", tabs.getTabAt(2).getText().toString());
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
        // Six articles fit on one page, so the footer already shows the end without any scrolling.
        assertEquals(6 + 1, list.getAdapter().getItemCount());
        assertEquals("文化礼堂春节联欢晚会圆满举办", title(list, 0));
        assertEquals("农村文化礼堂建设推进会召开", title(list, 1));
        assertTrue(atEnd(list));

        row(list, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailPagerActivity.class.getName(), started.getComponent().getClassName());
        // The tapped row's id is passed on as the articleId extra.
        assertEquals("a1", started.getStringExtra("articleId"));
    }

    @Test
    public void moreThanFiveChannelsScroll() {
        // Three existing channels plus these three make six tabs, one more than five, so the tab
        // bar switches from fixed to scrollable.
        for (int i = 4; i <= 6; i++) {
            JsonObject channel = new JsonObject();
            channel.addProperty("tabTitle", "频道" + i);
            channel.addProperty("colId", "c" + i);
            server.table("channels").add(channel);
        }
        open();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
    }

    @Test
    public void scrollingPagesOnToTheTotalCountThenShowsTheEnd() {
        addArticles();
        RecyclerView list = open();
        // Ten articles plus the footer is the first page; atEnd is false because the total count
        // is eleven.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertFalse(atEnd(list));

        scrollToEnd(list);
        // Eleven articles plus the footer, after which no more pages remain and the end state
        // shows.
        waitFor(() -> list.getAdapter().getItemCount() == 11 + 1);
        assertTrue(atEnd(list));
    }

    @Test
    public void searchTappedBeforeTheChannelsArriveStaysClosed() {
        // The channel request is marked to fail, so the search tap below happens with no channels
        // loaded and the button must stay visible, meaning search did not open.
        server.failOnce = "/api/article/article-channel";
        activity = Robolectric.setupActivity(ArticleListPagerActivity.class);
        View search = activity.findViewById(R.id.search_button);
        search.performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void aFailedRefreshStopsItsSpinnerAndAFailedPageIsAskedForAgain() {
        addArticles();
        RecyclerView list = open();
        // Also waits for page one's list to fill, so that its own article-list load is done before
        // the failure is marked and the failure falls on the refresh.
        list(1);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        server.failOnce = "/api/article/article-list";
        pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());

        // After the failed refresh, a second failure is marked for the next page request. The
        // footer at position 10 must show the network error, and a further scroll must ask again
        // and bring the eleventh article.
        server.failOnce = "/api/article/article-list";
        scrollToEnd(list);
        waitFor(() -> row(list, 10).findViewById(R.id.network_error_viewstub).getVisibility() == View.VISIBLE);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11 + 1);
    }

    @Test
    public void searchReloadsThePageOnScreenWithTheKeywordAndClearingReloadsAll() {
        RecyclerView list = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // The SearchView must be expanded before setQuery acts on it.
        search.setIconified(false);

        // Submitting shows a loading dialog until the filtered page arrives; only the one article
        // whose title holds the keyword stays, plus the footer.
        search.setQuery("晚会", true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertEquals("文化礼堂春节联欢晚会圆满举办", title(list, 0));

        // An empty query, even without submit, reloads the full list of six under another loading
        // dialog.
        search.setQuery("", false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6 + 1, list.getAdapter().getItemCount());
    }
}
