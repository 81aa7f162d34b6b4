/*
 * Robolectric tests for the main screen's home page: news list paging and refresh, the rotating
 * banner, navigation buttons, the collapsing bar and the pager tabs. Each test starts a
 * MainPagerActivity against the AppTest server and waits on adapter counts or on
 * HomeFragment.isNewsRequest before it checks views. started() takes the next started activity
 * intent from the shadow, so tests check the screens in the order they were opened. Looper idleFor
 * moves the main clock forward to fire timed steps such as the four-second banner change and the
 * bar animation.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrofen.cams.main.place.PlaceAssessRankingActivity;
import com.cyrofen.cams.main.place.PlaceHomeActivity;
import com.cyrofen.cams.main.place.PlacesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HomeTest extends AppTest {

    @Test
    public void startShowsNewsFromServer() {
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        RecyclerView list = activity.findViewById(R.id.news_list_rv);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        // A tall 5000-pixel layout so the first rows get view holders.
        list.layout(0, 0, 1080, 5000);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv);
        assertEquals("文化礼堂春节联欢晚会圆满举办", title.getText().toString());
    }

    @Test
    public void bannerMovesEveryFourSecondsAndRoutesTapsByOption() {
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        ViewGroup banner = activity.findViewById(R.id.banner);
        // The banner's second child is the caption, which reads as title, two spaces, then
        // position over total.
        TextView title = (TextView) banner.getChildAt(1);
        waitFor(() -> title.length() > 0);
        assertEquals("文化礼堂春节联欢晚会  1/4", title.getText().toString());
        banner.performClick();
        // The first banner slide routes its tap to the article detail screen with its article id.
        assertEquals("a1", started(activity, ArticleDetailPagerActivity.class).getStringExtra("articleId"));

        // Advancing the main looper four seconds moves the banner one slide; the second slide
        // routes to a place home page by placeId.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("走进星光村文化礼堂  2/4", title.getText().toString());
        banner.performClick();
        assertEquals("p1", started(activity, PlaceHomeActivity.class).getStringExtra("placeId"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        banner.performClick();
        // The third slide opens PlaceTopActivity with no extra checked; the fourth opens nothing,
        // so the next started intent is null.
        started(activity, PlaceTopActivity.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("欢迎使用文化礼堂  4/4", title.getText().toString());
        banner.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newsPagesUntilTotalCountAndRefreshStartsAgain() {
        // Article two gets viewType 3, and the holders below show the list mixing
        // ImageTextViewHolder and TextViewHolder rows.
        server.table("articles").get(2).getAsJsonObject().addProperty("viewType", 3);
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = activity.findViewById(R.id.news_list_rv);
        // Eleven is a first page of ten plus the footer; position 1 is a plain text row whose tap
        // opens article a2.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof HomeFragmentNewsAdapter.ImageTextViewHolder);
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof HomeFragmentNewsAdapter.TextViewHolder);
        assertTrue(list.findViewHolderForAdapterPosition(2) instanceof HomeFragmentNewsAdapter.ImageTextViewHolder);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("a2", started(activity, ArticleDetailPagerActivity.class).getStringExtra("articleId"));

        list.scrollBy(0, 100000);
        // The second page brings the count to thirteen, twelve articles plus the footer at
        // position 12. Scrolling to the bottom again starts no request, since all twelve are
        // loaded, and the footer shows the end.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        list.scrollBy(0, 100000);
        assertFalse(home.isNewsRequest);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(12, list.getChildAdapterPosition(footer));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.end_viewstub).getVisibility());

        // With one article removed, the refresh starts paging again from page one: eleven rows, a
        // new first title, and a bottom scroll that now starts a request because only ten of
        // eleven are loaded.
        server.table("articles").remove(0);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv);
        assertEquals("农村文化礼堂建设推进会召开", first.getText().toString());
        list.scrollBy(0, 100000);
        assertTrue(home.isNewsRequest);
    }

    @Test
    public void newsFooterShowsLoadingAFailedPageComesOnTheNextScrollAndANewViewStartsAtPageOne() {
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = activity.findViewById(R.id.news_list_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // The next home-articles request is marked to fail. While it is pending, the footer shows
        // its loading content.
        server.failOnce = "/api/article/home-articles";
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        list.scrollBy(0, 100000);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loading_content).getVisibility());
        waitFor(() -> !home.isNewsRequest);

        // Moving up and back down gives a fresh scroll to the bottom, which asks again for the
        // page that failed and brings the count to thirteen.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detaching and attaching the fragment rebuilds its view; the new list loads from page one
        // again, ten articles plus the footer.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        waitFor(() -> !home.isNewsRequest);
        assertEquals(11, ((RecyclerView) home.getView().findViewById(R.id.news_list_rv)).getAdapter().getItemCount());
    }

    @Test
    public void navigationButtonsOpenTheirScreensMessageSaysNoneAndTheBarShrinks() {
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        // Each button starts one screen, checked in click order because started() takes the
        // intents one by one.
        activity.findViewById(R.id.top_btn).performClick();
        started(activity, PlaceAssessRankingActivity.class);
        activity.findViewById(R.id.news_btn).performClick();
        started(activity, ArticleListPagerActivity.class);
        activity.findViewById(R.id.resource_btn).performClick();
        started(activity, ZoneTopicActivity.class);
        activity.findViewById(R.id.place_btn).performClick();
        started(activity, PlacesActivity.class);
        activity.findViewById(R.id.new_message).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("暂无消息", message.getText().toString());

        View nav = activity.findViewById(R.id.nav_layout);
        ((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(70, nav.getLayoutParams().height);
    }

    @Test
    public void homeIsPageZeroAndTheTabSwitchesToWeMedia() {
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(page instanceof WeMediaFragment && page.getUserVisibleHint());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next screen
     * started. A null intent here would throw rather than fail the assertion.
     */
    private static Intent started(MainPagerActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
