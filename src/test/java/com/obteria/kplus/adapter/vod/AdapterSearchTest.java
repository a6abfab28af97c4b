/*
 * Checks that search result rows show the lock icon only for results rated C18. Three results are
 * built from JSON with ratings C18, P and C18 and fed through AdapterSearch, using a converter
 * lambda that turns each ModelContent into BasicContentInfo. The list is then attached to a real
 * RecyclerView so that individual rows can be read and checked.
 */
package com.obteria.kplus.adapter.vod;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.ScheduleScreens;
import com.obteria.kplus.model.vod.BasicContentInfo;
import com.obteria.kplus.model.vod.ModelContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdapterSearchTest {

    @Test
    public void lockIconShowsOnlyOnAdultRatedResults() throws Exception {
        // Starting the splash first sets up the state that AdapterSearch and ScheduleScreens.row
        // rely on in this test.
        ScheduleScreens.startSplash();
        List<Object> results = new ArrayList<>();
        // The rating label is also used as the title, so a failing row's title shows which rating
        // it carried.
        for (String rating : new String[]{"C18", "P", "C18"}) {
            results.add(new Gson().fromJson("{\"id\":1,\"title\":\"" + rating + "\",\"additionalInfoJSON\":{\"ratings\":[{\"ratingLabel\":\""
                    + rating + "\"}]}}", ModelContent.class));
        }
        // The click listener does nothing. The converter passes the parsed additional info into
        // BasicContentInfo, and that field is where the adapter reads the rating label.
        AdapterSearch adapter = new AdapterSearch((id, object) -> { }, results, object -> {
            ModelContent content = (ModelContent) object;
            return new BasicContentInfo("1", content.getTitle(), null, "", content.getAdditionalInfo());
        });
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        // Puts the list inside a parent view before its rows are read.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(list);

        // Rows 0 and 2 are C18 and should show the lock, while row 1 is rated P and should hide
        // it.
        assertEquals(View.VISIBLE, ScheduleScreens.row(list, 0).findViewById(R.id.lock_icon_image_view).getVisibility());
        assertEquals(View.GONE, ScheduleScreens.row(list, 1).findViewById(R.id.lock_icon_image_view).getVisibility());
        assertEquals(View.VISIBLE, ScheduleScreens.row(list, 2).findViewById(R.id.lock_icon_image_view).getVisibility());
    }
}
