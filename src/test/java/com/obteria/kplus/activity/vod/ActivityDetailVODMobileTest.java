/*
 * Tests the phone VOD detail screen. Each test opens a thematic group, a subgroup from a push
 * message, or a collection, and reads the grid through the static helpers titles, scrollToEnd and
 * click, which the tablet test reuses. setUp starts VodSession and loads the menus before any
 * screen opens, because every intent here refers to menu group ids. The grid id differs by layout:
 * contents use recycler_view_content, and a collection uses
 * fragment_collection_list_recycler_view.
 */
package com.obteria.kplus.activity.vod;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailVODMobileTest {

    /**
     * Set by open and replaced whenever a test opens another screen.
     */
    private ActivityDetailVODMobile activity;
    /**
     * Looked up once in open; a test that swaps the adapter still reads the same RecyclerView.
     */
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        VodSession.start();
        VodSession.loadMenus();
    }

    private void open(Intent intent, int gridId) {
        activity = Robolectric.buildActivity(ActivityDetailVODMobile.class, intent).setup().get();
        grid = activity.findViewById(gridId);
    }

    /** The titles the grid shows. */
    public static List<String> titles(RecyclerView grid) {
        // Builds and binds a fresh holder for every adapter position, so all items are counted,
        // even those not laid out; with no adapter the list is empty.
        List<String> titles = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
            grid.getAdapter().bindViewHolder(holder, i);
            // Every item layout read this way must contain title_text_view, or findViewById
            // returns null and the call throws.
            titles.add(((TextView) holder.itemView.findViewById(R.id.title_text_view)).getText().toString());
        }
        return titles;
    }

    /** Scrolls the grid as a user does on a screen that shows a few rows. */
    static void scrollToEnd(RecyclerView grid) {
        // A fixed 480 by 60 size leaves room for only a few rows. Without a measured and laid-out
        // size, scrollBy has no children to move past and the scroll listener never fires.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 60);
        // 10000 pixels is far more than the rows are tall, so the grid lands at its end.
        grid.scrollBy(0, 10000);
    }

    static Intent click(RecyclerView grid, int position) {
        // Scrolling first and running the main looper lays out the target row; otherwise
        // findViewHolderForAdapterPosition returns null for a position off screen.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The cast holds because the grid's context is the activity that inflated it.
        return shadowOf((android.app.Activity) grid.getContext()).getNextStartedActivity();
    }

    @Test
    public void thematicGroupShowsItsSubgroupsAndPagesTheChosenOnesContents() throws Exception {
        // Menu group 1 is the thematic group whose first page holds four titles.
        open(ActivityDetailVODMobile.getIntentForMenuGroup(RuntimeEnvironment.getApplication(), 1L), R.id.recycler_view_content);
        StandInBackend.waitFor(() -> titles(grid).size() == 4);

        assertEquals("Phim lẻ", ((TextView) activity.findViewById(R.id.kplus_vod_toolbar_title)).getText().toString());
        Spinner subgroups = activity.findViewById(R.id.spinner);
        assertEquals(2, subgroups.getCount());
        assertEquals("Phim mới", subgroups.getSelectedItem().toString());
        // The first subgroup is selected by default, and the grid shows its first page in order.
        assertEquals("[Con Đường Dài, Làn Nhanh, Đột Kích Đêm, Đêm Công Chiếu]", titles(grid).toString());

        // Scrolled again until the next page is in: the list may be rebuilt (its scroll listener with it) meanwhile.
        StandInBackend.waitFor(() -> {
            // Each retry scrolls again, because a rebuilt list has lost its scroll position and
            // the listener that asks for the next page.
            scrollToEnd(grid);
            return titles(grid).size() == 5;
        });
        // The second page adds one title, at position 4.
        assertEquals("Ánh Đèn Thành Phố", titles(grid).get(4));

        // Choosing the second subgroup replaces the grid with that subgroup's two titles.
        subgroups.setSelection(1);
        StandInBackend.waitFor(() -> titles(grid).toString().equals("[Đột Kích Đêm, Truy Đuổi Bến Cảng]"));
    }

    @Test
    public void aSubgroupChosenWhileTheLastOnesNextPageLoadsGetsNothingOfThatPage() throws Exception {
        open(ActivityDetailVODMobile.getIntentForMenuGroup(RuntimeEnvironment.getApplication(), 1L), R.id.recycler_view_content);
        StandInBackend.waitFor(() -> titles(grid).size() == 4);
        Spinner subgroups = activity.findViewById(R.id.spinner);
        // the list the screen starts for the chosen subgroup, read after the answers came
        List<RecyclerView.Adapter<?>> started = new ArrayList<>();
        // Keeps the screen's own listener so the wrapper can call it first and then record the
        // adapter it installed.
        AdapterView.OnItemSelectedListener screen = subgroups.getOnItemSelectedListener();
        subgroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                screen.onItemSelected(parent, view, position, id);
                // Read after the screen's handler, so this is the adapter started for the newly
                // chosen subgroup.
                started.add(grid.getAdapter());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        scrollToEnd(grid); // asks for the second page of "Phim mới"
        // Selected straight after the scroll, while the first subgroup's second page is still
        // being fetched.
        subgroups.setSelection(1);

        StandInBackend.waitFor(() -> titles(grid).toString().equals("[Đột Kích Đêm, Truy Đuổi Bến Cảng]"));
        // The adapter started for the second subgroup must have received no items from the first
        // subgroup's late page.
        assertEquals(0, started.get(0).getItemCount());
    }

    @Test
    public void pushMessageOpensTheNamedSubgroup() throws Exception {
        // Group 1 with subgroup 12, the second entry of the spinner.
        Intent intent = ActivityDetailVODMobile.getIntentForMenuGroupAndSubGroup(RuntimeEnvironment.getApplication(), 1L, 12L);
        // The push-message source makes the screen select the named subgroup instead of the first
        // one.
        intent.putExtra("from_source", "PUSH_MSG");
        open(intent, R.id.recycler_view_content);

        StandInBackend.waitFor(() -> titles(grid).toString().equals("[Đột Kích Đêm, Truy Đuổi Bến Cảng]"));
        assertEquals("Hành động", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem().toString());
    }

    @Test
    public void playableContentOpensThePlayerAndSeriesItsEpisodes() throws Exception {
        open(ActivityDetailVODMobile.getIntentForMenuGroup(RuntimeEnvironment.getApplication(), 1L), R.id.recycler_view_content);
        StandInBackend.waitFor(() -> titles(grid).size() == 4);
        // Position 1 is a playable item; its content JSON travels in the player intent, carrying
        // id 5002.
        Intent player = click(grid, 1);
        assertEquals(ActivityPlayerMobile.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra(ActivityPlayerMobile.EXTRA_MODEL_CONTENT).contains("\"id\":5002"));

        // Scrolled again until the next page is in: the list may be rebuilt (its scroll listener with it) meanwhile.
        StandInBackend.waitFor(() -> {
            scrollToEnd(grid);
            return titles(grid).size() == 5;
        });
        // Position 4 exists only after the second page, and as a series it opens another detail
        // screen instead of the player.
        Intent series = click(grid, 4);
        assertEquals(ActivityDetailVODMobile.class.getName(), series.getComponent().getClassName());

        // The series intent reopens this activity class, which shows the episodes in the
        // collection list.
        open(series, R.id.fragment_collection_list_recycler_view);
        StandInBackend.waitFor(() -> titles(grid).size() == 2);
        assertEquals("Ánh Đèn Thành Phố", ((TextView) activity.findViewById(R.id.kplus_vod_toolbar_title)).getText().toString());
        assertEquals("[Ánh Đèn Thành Phố: Tập 1, Ánh Đèn Thành Phố: Tập 2]", titles(grid).toString());
        assertEquals(ActivityPlayerMobile.class.getName(), click(grid, 0).getComponent().getClassName());
    }

    @Test
    public void unknownCollectionShowsTheErrorAndRetry() throws Exception {
        // Collection 7777 is unknown to the backend, so loading it fails.
        open(ActivityDetailVODMobile.getIntentForContentDetail(RuntimeEnvironment.getApplication(), 7777L), R.id.fragment_collection_list_recycler_view);

        StandInBackend.waitFor(activity::isPopupVisible);
        // The popup carries the error code "CDL", and the retry container is shown together with
        // it.
        assertTrue(((TextView) activity.findViewById(R.id.kplus_popup_text_message)).getText().toString().contains("CDL"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_container).getVisibility());
    }
}
