package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void startShowsNewsFromServer() {
        MainPagerActivity activity = Robolectric.setupActivity(MainPagerActivity.class);
        RecyclerView list = activity.findViewById(R.id.news_list_rv);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv);
        assertEquals("文化礼堂春节联欢晚会圆满举办", title.getText().toString());
    }
}
