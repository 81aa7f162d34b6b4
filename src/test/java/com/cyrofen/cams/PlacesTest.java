/*
 * Robolectric tests for the places list, which has town tabs and a search tab, and for the
 * single-place summary screen. page() moves the view pager without animation and idles the looper
 * so the chosen fragment's list exists, and names() reads the row names of the laid-out children.
 * myPlace() starts the summary for a placeId and waits for its loading dialog to close before the
 * text fields and row taps are checked. The server's failOnce path and the stored place logo
 * preference decide which states the tests reach.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrofen.cams.main.my.place.MyPlaceActivity;
import com.cyrofen.cams.main.my.place.MyPlaceAssessListActivity;
import com.cyrofen.cams.main.place.PlaceHomeActivity;
import com.cyrofen.cams.main.place.PlacesActivity;
import com.cyrofen.cams.main.place.PlacesPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlacesTest extends AppTest {

    @Test
    public void townTabsHoldTheirNamedPlacesAndATapOpensThePlace() {
        PlacesActivity activity = Robolectric.setupActivity(PlacesActivity.class);
        TabLayout tabs = activity.findViewById(R.id.town_tabLayout);
        // Four tabs: the towns from the server plus a final search tab.
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("城关镇", tabs.getTabAt(0).getText());
        assertEquals("搜索", tabs.getTabAt(3).getText());
        RecyclerView town1 = page(activity, 0);
        assertEquals(Arrays.asList("星光村文化礼堂", "城南社区文化家园"), names(town1));
        assertEquals(Arrays.asList("溪口村文化礼堂", "岭下村文化礼堂"), names(page(activity, 1)));

        // The second row of the first town is place p3; its id and name go to PlaceHomeActivity as
        // extras.
        town1.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p3", intent.getStringExtra("placeId"));
        assertEquals("城南社区文化家园", intent.getStringExtra("placeName"));
    }

    @Test
    public void searchShowsPlacesWhoseNamesHoldTheTextAndNoneOnceCleared() {
        PlacesActivity activity = Robolectric.setupActivity(PlacesActivity.class);
        TabLayout tabs = activity.findViewById(R.id.town_tabLayout);
        waitFor(() -> tabs.getTabCount() == 4);
        // Tapping search selects the last tab, index 3.
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(3, tabs.getSelectedTabPosition());
        TextView input = activity.findViewById(R.id.search_src_text);
        // The search list shows every place whose name contains the typed text, drawn from all
        // towns, in this order.
        input.setText("村文化");
        RecyclerView list = page(activity, 3);
        assertEquals(Arrays.asList("星光村文化礼堂", "桃源村文化礼堂", "溪口村文化礼堂", "岭下村文化礼堂"), names(list));
        // Clearing the text empties the list once the main looper has run.
        input.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void searchTappedBeforeThePlacesArriveStaysClosed() {
        // The place list request is marked to fail, so search is tapped with no places loaded and
        // the button must stay visible.
        server.failOnce = "/api/place/place-list";
        PlacesActivity activity = Robolectric.setupActivity(PlacesActivity.class);
        View search = activity.findViewById(R.id.search_button);
        search.performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void myPlaceShowsItsValuesAndItsRowsOpenTheirLists() {
        MyPlaceActivity activity = myPlace("p1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        assertEquals("星光村文化礼堂", text(activity, R.id.name_tv));
        // Place p1 is ranked, so the top field shows TOP 2, and each row summary is built from its
        // server numbers.
        assertEquals("TOP 2", text(activity, R.id.top_sum_tv));
        assertEquals("50分", text(activity, R.id.year_value_tv));
        assertEquals("上报3条，通过2条", text(activity, R.id.assess_value_tv));
        assertEquals("4条", text(activity, R.id.news_value_tv));
        assertEquals("赞许1，评论2", text(activity, R.id.hots_value_tv));
        assertEquals("预约3条，待审2条", text(activity, R.id.place_order_value_tv));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The logo is stored under SharePlaceLogo followed by the place id; the wait makes sure it
        // is there before the assess row is opened, since that row passes it as the placeBitmap
        // extra.
        waitFor(() -> preferences.contains("SharePlaceLogop1"));

        Intent assess = open(activity, R.id.comment_item_layout, MyPlaceAssessListActivity.class);
        assertEquals("p1", assess.getStringExtra("placeId"));
        assertEquals("星光村文化礼堂", assess.getStringExtra("placeName"));
        assertNotNull(assess.getByteArrayExtra("placeBitmap"));
        Intent order = open(activity, R.id.place_order_item_layout, MyPlaceOrderListActivity.class);
        assertEquals("p1", order.getStringExtra("placeId"));
        // The more arrow shows only an unfinished-feature message dialog.
        activity.findViewById(R.id.more_arrow_iv).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("尚在完善中，敬请期待。", message.getText().toString());
    }

    @Test
    public void unrankedPlaceShowsNoTopAndNoBitmapAndAnUnknownOneStaysHidden() {
        // Place p3 has no rank, so the top text is empty, the year value is 0分 and no stored logo
        // means no placeBitmap extra.
        MyPlaceActivity activity = myPlace("p3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        assertEquals("", text(activity, R.id.top_sum_tv));
        assertEquals("0分", text(activity, R.id.year_value_tv));
        Intent assess = open(activity, R.id.comment_item_layout, MyPlaceAssessListActivity.class);
        assertNull(assess.getByteArrayExtra("placeBitmap"));
        // An unknown place id leaves the main layout invisible.
        assertEquals(View.INVISIBLE, myPlace("p9").findViewById(R.id.main_layout).getVisibility());
    }

    private static MyPlaceActivity myPlace(String placeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPlaceActivity.class).putExtra("placeId", placeId);
        MyPlaceActivity activity = Robolectric.buildActivity(MyPlaceActivity.class, intent).setup().get();
        // Relies on the screen having shown a loading dialog; getLatestDialog returns null
        // otherwise and the wait would throw.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row and checks that the next started screen is the expected class, returning its
     * intent for extra checks.
     */
    private static Intent open(Activity activity, int row, Class<?> screen) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView page(PlacesActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the list from the adapter's fragment at that index, which has a view only after
        // the idle above.
        return ((PlacesPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.list_rv);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only children currently laid out are read, so a list longer than the screen would give a
        // partial result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }
}
