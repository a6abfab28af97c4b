/*
 * Drives the tablet VOD player screen under Robolectric in a large landscape configuration and
 * checks its toolbar, title and side list of related content. Each test builds the activity from
 * one of its static intent factories, then waits for the related list and the loading overlay to
 * settle before asserting. A click on a related row is expected to switch the playing content in
 * place. The portrait test repeats the check against a different configuration, where the list
 * moves into a drawer.
 */
package com.obteria.kplus.activity.vod;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

import static com.obteria.kplus.activity.vod.ActivityDetailVODMobileTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every test here runs as a large landscape device unless a test overrides the qualifiers, which
 * the portrait test does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ActivityPlayerTabletTest {

    /**
     * Set by each test when it builds the activity, so the helpers below can read views from it.
     */
    private ActivityPlayerTablet activity;
    /**
     * The related-content list the current test checks, found inside the side panel in landscape
     * or inside the drawer in portrait.
     */
    private RecyclerView related;

    /**
     * Each test starts a new VOD session and loads its menus first, so the toolbar's section title
     * and the related lists have data to show.
     */
    @Before
    public void setUp() throws Exception {
        VodSession.start();
        VodSession.loadMenus();
    }

    /**
     * Both parts of the wait matter: the list must hold exactly relatedCount titles and the
     * loading container must be gone. Without them, the assertions could read a half-filled list
     * or a title the screen has not yet set.
     */
    private void open(Intent intent, int relatedCount) throws Exception {
        activity = Robolectric.buildActivity(ActivityPlayerTablet.class, intent).setup().get();
        // The list is looked up inside the right-hand panel because the same recycler_view id is
        // also used in the drawer layout.
        ViewGroup side = activity.findViewById(R.id.main_content_right);
        related = side.findViewById(R.id.recycler_view);
        StandInBackend.waitFor(() -> titles(related).size() == relatedCount
                && activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
    }

    /**
     * Reads the text of any TextView on the screen by id, and throws ClassCastException if that id
     * is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contentOfAThematicGroupPlaysBesideTheGroupsRelatedListWhichSwitchesTheContent() throws Exception {
        // Content 5001 opened through thematic group 12 is expected to list four related items:
        // the group's members in order, with the current content as the third of them.
        open(ActivityPlayerTablet.getIntentForPlayerForThematicGroup(RuntimeEnvironment.getApplication(), VodSession.content(5001), "VOD", 1L, 12L), 4);

        assertEquals("Con Đường Dài", text(R.id.kplus_vod_toolbar_title));
        assertEquals("Phim lẻ", text(R.id.kplus_vod_toolbar_nav_title));
        assertEquals("Con Đường Dài", text(R.id.title));
        // The expected list comes from group 12, not from the section. It keeps the group's order
        // even though the content now playing sits third.
        assertEquals("[Đột Kích Đêm, Truy Đuổi Bến Cảng, Con Đường Dài, Làn Nhanh]", titles(related).toString());

        // Position 1 is the second title, "Truy Đuổi Bến Cảng". The activity stays open and is
        // expected to switch content in place, not start a new activity.
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The switch is finished only when the title has changed and the popup is showing. The
        // popup's message should carry that content's code.
        StandInBackend.waitFor(() -> text(R.id.title).equals("Truy Đuổi Bến Cảng") && activity.isPopupVisible());
        assertEquals("Truy Đuổi Bến Cảng", text(R.id.kplus_vod_toolbar_title));
        assertTrue(text(R.id.kplus_popup_text_message).contains("CAT-802"));
    }

    @Test
    public void episodeOfASeriesShowsTheSeriesTitleAndItsEpisodesFirstInTheRelatedList() throws Exception {
        // The collection intent passes series id 6001 twice. The related list should then start
        // with the series' episodes and go on to other content.
        open(ActivityPlayerTablet.getIntentForCollection(RuntimeEnvironment.getApplication(), VodSession.content(6101), "Ánh Đèn Thành Phố", 6001L, 6001L), 4);

        assertEquals("Ánh Đèn Thành Phố: Tập 1", text(R.id.kplus_vod_toolbar_title));
        assertEquals("Ánh Đèn Thành Phố", text(R.id.kplus_vod_toolbar_nav_title));
        assertEquals("[Ánh Đèn Thành Phố: Tập 1, Ánh Đèn Thành Phố: Tập 2, Con Đường Dài, Làn Nhanh]", titles(related).toString());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void inPortraitTheRelatedListIsInTheDrawerBehindTheHamburger() throws Exception {
        // In portrait the test builds the activity inline and not through open(). The list here
        // sits inside the drawer, and the check does not wait for the loading container.
        activity = Robolectric.buildActivity(ActivityPlayerTablet.class, ActivityPlayerTablet.getIntentForMainVOD(
                RuntimeEnvironment.getApplication(), VodSession.content(5001), "VOD")).setup().get();
        ViewGroup drawer = activity.findViewById(R.id.navigation_drawer_right_content);
        related = drawer.findViewById(R.id.recycler_view);
        StandInBackend.waitFor(() -> titles(related).size() == 4);

        // In portrait the right-hand panel is hidden, and the hamburger button is what leads to
        // the same list in the drawer.
        assertEquals(View.GONE, activity.findViewById(R.id.main_content_right).getVisibility());
        assertEquals("[Con Đường Dài, Làn Nhanh, Đột Kích Đêm, Đêm Công Chiếu]", titles(related).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kplus_vod_hamburger).getVisibility());
    }
}
