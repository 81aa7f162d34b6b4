// The start: the host's part and no more. It starts the stub server, points the app's server
// setting at it, launches MainPagerActivity (the launcher) under Robolectric and prints what the
// home page shows: each banner slide's title as the banner moves on, then the news titles.
// Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package com.cyrofen.cams.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyrofen.cams.MainPagerActivity;
import com.cyrofen.cams.R;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("server", server.url()).commit();
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        Banner banner = activity.findViewById(R.id.banner);
        TextView bannerTitle = (TextView) banner.getChildAt(1);
        RecyclerView news = activity.findViewById(R.id.news_list_rv);
        long end = System.currentTimeMillis() + 20000;
        while ((bannerTitle.getText().length() == 0 || news.getAdapter().getItemCount() < 2)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("Banner:");
        String first = bannerTitle.getText().toString();
        do {
            System.out.println("  " + bannerTitle.getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        } while (!first.contentEquals(bannerTitle.getText()));

        System.out.println("News:");
        news.measure(0, 0);
        news.layout(0, 0, 1080, 20000);
        for (int i = 0; i < news.getChildCount(); i++) {
            TextView title = news.getChildAt(i).findViewById(R.id.title_tv);
            if (title != null) {
                System.out.println("  " + title.getText());
            }
        }
        server.stop();
    }
}
