/*
 * Tests the tablet VOD detail screen, reusing the phone test's helpers for reading, scrolling and
 * clicking grids. Subgroups appear as a row of chips in their own RecyclerView rather than a
 * spinner. Contents open ActivityPlayerTablet with extras naming the list they came from.
 */
package com.obteria.kplus.activity.vod;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.VodSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.obteria.kplus.activity.vod.ActivityDetailVODMobileTest.click;
import static com.obteria.kplus.activity.vod.ActivityDetailVODMobileTest.scrollToEnd;
import static com.obteria.kplus.activity.vod.ActivityDetailVODMobileTest.titles;
import static org.junit.Assert.assertEquals;

/**
 * The xlarge-land qualifiers load the tablet layouts that this activity needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ActivityDetailVODTabletTest {

    private ActivityDetailVODTablet activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // Session and menus must exist before a screen opens, since the intents carry menu group
        // ids.
        VodSession.start();
        VodSession.loadMenus();
    }

    private void open(Intent intent, int gridId) {
        activity = Robolectric.buildActivity(ActivityDetailVODTablet.class, intent).setup().get();
        grid = activity.findViewById(gridId);
    }

    @Test
    public void thematicGroupShowsSubgroupChipsAndPagesTheChosenOnesContents() throws Exception {
        open(ActivityDetailVODTablet.getIntentForMenuGroup(RuntimeEnvironment.getApplication(), 1L), R.id.recycler_view_content);
        StandInBackend.waitFor(() -> titles(grid).size() == 4);

        assertEquals("Phim lẻ", ((TextView) activity.findViewById(R.id.kplus_vod_toolbar_title)).getText().toString());
        RecyclerView chips = activity.findViewById(R.id.recycler_view_groups);
        // titles() also reads the chips, since each chip row has a title_text_view.
        assertEquals("[Phim mới, Hành động]", titles(chips).toString());
        // Scrolled again until the next page is in: the list may be rebuilt (its scroll listener with it) meanwhile.
        StandInBackend.waitFor(() -> {
            // Scrolls again on each retry, in case the list was rebuilt and lost its scroll
            // listener.
            scrollToEnd(grid);
            return titles(grid).size() == 5;
        });

        // The chip row is taken straight from the laid-out chips; tapping it selects subgroup 12.
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        StandInBackend.waitFor(() -> titles(grid).toString().equals("[Đột Kích Đêm, Truy Đuổi Bến Cảng]"));
        Intent player = click(grid, 0);
        assertEquals(ActivityPlayerTablet.class.getName(), player.getComponent().getClassName());
        // The player receives group 1 and subgroup 12, so it can show the rest of that subgroup as
        // related content.
        assertEquals(1L, player.getLongExtra("EXTRA_THEMATIC_GROUP_ID", 0));
        assertEquals(12L, player.getLongExtra("EXTRA_RELATED_ID", 0));
    }

    @Test
    public void seriesShowsItsEpisodesWhichOpenThePlayerWithTheSeriesAsRelatedList() throws Exception {
        // The arguments are -1, then 6001 and 2, which reappear as the related id and related type
        // in the player intent.
        open(ActivityDetailVODTablet.getIntentForContentDetail(RuntimeEnvironment.getApplication(), -1L, 6001L, 2L),
                R.id.fragment_collection_list_recycler_view);
        StandInBackend.waitFor(() -> titles(grid).size() == 2);

        assertEquals("Ánh Đèn Thành Phố", ((TextView) activity.findViewById(R.id.kplus_vod_toolbar_title)).getText().toString());
        Intent player = click(grid, 1);
        assertEquals(ActivityPlayerTablet.class.getName(), player.getComponent().getClassName());
        // The related type 2 and id 6001 tell the player that the related list is this series.
        assertEquals(2, player.getIntExtra("EXTRA_RELATED_TYPE", 0));
        assertEquals(6001L, player.getLongExtra("EXTRA_RELATED_ID", 0));
    }
}
