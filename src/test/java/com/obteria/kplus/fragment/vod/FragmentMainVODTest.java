/*
 * Tests the VOD tab in ActivityMenu. VodSession.start prepares the session in setUp, openVodTab
 * launches the menu on the vod tab and waits for the list's adapter, and rows() renders every
 * adapter position into one string per row so a whole page can be compared at once. scrollToEnd
 * makes the list load its next page, and clickBanner and clickRow return the intent the menu
 * started so each target can be checked.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.VodSession;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.vod.ActivityDetailVODMobile;
import com.obteria.kplus.activity.vod.ActivityPlayerMobile;
import com.obteria.kplus.activity.vod.ActivityPlayerTablet;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.obteria.kplus.activity.vod.ActivityDetailVODMobileTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainVODTest {

    private ActivityMenu menu;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Tests that need a different configuration call VodSession.start again with a change, or
        // load menus, before opening the tab.
        VodSession.start();
    }

    private void openVodTab() throws Exception {
        SessionManager.getInstance().setMenuTypeToLaunch("vod");
        menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        list = menu.findViewById(R.id.recyclerview);
        StandInBackend.waitFor(() -> list.getAdapter() != null);
    }

    /** Scrolls the list as a user does on a screen that shows a few rows. */
    private void scrollToEnd() {
        // A 480×120 viewport keeps only a few rows attached, so scrolling by 10000 reaches the end
        // and fires the list's scroll listener.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 120);
        list.scrollBy(0, 10000);
    }

    /** The text of each row: banner count, headings, thematic group names, content titles. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a fresh holder that is bound directly, so off-screen rows are
            // read too without any layout.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            View view = holder.itemView;
            switch (holder.getItemViewType()) {
                case 0:
                    rows.add("banners " + ((ViewPager) view.findViewById(R.id.banner_slider_view_pager)).getAdapter().getCount());
                    break;
                case 1:
                    rows.add("# " + ((TextView) view.findViewById(R.id.list_item_heading_textview)).getText());
                    break;
                case 2:
                    rows.add(((TextView) view.findViewById(R.id.list_item_group_textview)).getText().toString());
                    break;
                case 4:
                    rows.add(((TextView) view.findViewById(R.id.title_text_view)).getText().toString());
                    break;
                // Any other view type is a nested list, described by its item count, for example
                // "groups 2" on a tablet.
                default:
                    rows.add("groups " + ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            }
        }
        return rows;
    }

    @Test
    public void vodTabShowsBannersThematicGroupsAndTopContentsPagedAsTheListScrolls() throws Exception {
        openVodTab();

        // The first page has 9 rows in the default language; paging adds a tenth.
        assertEquals("[banners 3, # Thematic groups, Phim lẻ, Phim bộ, # Top contents, Con Đường Dài, Làn Nhanh, Đột Kích Đêm, Đêm Công Chiếu]",
                rows().toString());
        // Thematic names are kept per locale key, so both languages are already available before
        // the language is switched.
        assertEquals("Movies", SessionManager.getInstance().getThematicResponseMap().get("en-GB").get(0).getName());
        assertEquals("Phim lẻ", SessionManager.getInstance().getThematicResponseMap().get("vi-VN").get(0).getName());

        // Scrolled again until the next page is in: the list may be rebuilt (its scroll listener with it) meanwhile.
        StandInBackend.waitFor(() -> {
            scrollToEnd();
            return list.getAdapter().getItemCount() == 10;
        });
        assertTrue(rows().get(9).equals("Ánh Đèn Thành Phố"));
    }

    private Intent clickBanner(int index) {
        // The banner pager sits in row 0, which must be laid out for its holder to be found.
        ViewPager pager = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner_slider_view_pager);
        // Switching without smooth scrolling and then idling settles the pager on the page at
        // once.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one in view; its
            // first child is the clickable banner.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                ((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        return shadowOf(menu).getNextStartedActivity();
    }

    private Intent clickRow(int position) {
        // The row is scrolled to and the looper idled so that its holder exists before the click.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void inEnglishTheRowsComeInEnglish() throws Exception {
        // The language is set before the tab opens, so the thematic names and content titles come
        // in English.
        UtilityCommon.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
        openVodTab();

        assertEquals("[banners 3, # Thematic groups, Movies, Series, # Top contents, The Long Road, Fast Lane, Night Raid, Premiere Night]",
                rows().toString());
    }

    @Test
    public void eachBannerTypeOpensItsTarget() throws Exception {
        openVodTab();

        Intent content = clickBanner(0);
        assertEquals(ActivityPlayerMobile.class.getName(), content.getComponent().getClassName());
        assertEquals("HOME_BANNER", content.getStringExtra("from_source"));
        // A content banner passes its content model as a JSON string, which must hold id 5001.
        assertTrue(content.getStringExtra(ActivityPlayerMobile.EXTRA_MODEL_CONTENT).contains("\"id\":5001"));

        Intent promotion = clickBanner(1);
        assertEquals(Intent.ACTION_VIEW, promotion.getAction());
        // A promotion banner opens its URL, built from the kplus.api.baseUrl system property, with
        // ACTION_VIEW.
        assertEquals(System.getProperty("kplus.api.baseUrl") + "static/promo.html", promotion.getDataString());

        Intent program = clickBanner(2);
        assertEquals(ActivityDetail.class.getName(), program.getComponent().getClassName());
        assertEquals("101", program.getStringExtra("BUNDLE_KEY_CHANNEL_ID"));
        // A program banner opens ActivityDetail on that channel's program, flagged to show the
        // broadcast schedule detail.
        assertEquals("101_1700000000", program.getStringExtra("BUNDLE_KEY_PROGRAM_ID"));
        assertTrue(program.getBooleanExtra("BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL", false));
    }

    @Test
    public void thematicGroupOpensItsScreenPlayableContentThePlayerAndSeriesItsList() throws Exception {
        openVodTab();

        // Row 3 is the second thematic group, which carries group id 2.
        Intent group = clickRow(3);
        assertEquals(ActivityDetailVODMobile.class.getName(), group.getComponent().getClassName());
        assertEquals(2L, group.getLongExtra(ActivityDetailVODMobile.EXTRA_THEMATIC_GROUP_ID, 0));
        assertEquals("THEMATIC_GROUPS", group.getStringExtra("from_source"));

        // Row 6 is a playable content, so it opens the player directly.
        assertEquals(ActivityPlayerMobile.class.getName(), clickRow(6).getComponent().getClassName());

        // Scrolled again until the next page is in: the list may be rebuilt (its scroll listener with it) meanwhile.
        StandInBackend.waitFor(() -> {
            scrollToEnd();
            return list.getAdapter().getItemCount() == 10;
        });
        // Row 9 exists only after paging and is a series, so it opens its detail screen with
        // content id 6001.
        Intent series = clickRow(9);
        assertEquals(ActivityDetailVODMobile.class.getName(), series.getComponent().getClassName());
        assertEquals(6001L, series.getLongExtra(ActivityDetailVODMobile.EXTRA_CONTENT_ID, 0));
    }

    @Test
    public void missingTopContentGroupShowsTheOtherRowsWithoutError() throws Exception {
        // Pointing topContentGroupId at 99 leaves no matching group, so the heading is shown with
        // no contents under it.
        VodSession.start(config -> config.replace("\"topContentGroupId\": 11", "\"topContentGroupId\": 99"));
        openVodTab();

        assertEquals("[banners 3, # Thematic groups, Phim lẻ, Phim bộ, # Top contents]", rows().toString());
        // The missing group must not raise the menu's error popup.
        assertFalse(menu.isPopupVisible());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheTopContentsFillAGridAndOpenThePlayerBesideTheTopContentsList() throws Exception {
        // On a tablet the thematic groups share one nested row, the "groups 2" entry.
        VodSession.loadMenus();
        openVodTab();

        assertEquals("[banners 3, # Thematic groups, groups 2, # Top contents, Con Đường Dài, Làn Nhanh, Đột Kích Đêm, Đêm Công Chiếu]",
                rows().toString());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // The nested group row spans 12 columns, while each content cell spans 3.
        assertEquals(12, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(4));

        // Row 6 on a tablet is "Đột Kích Đêm", the title the player is expected to show.
        Intent content = clickRow(6);
        assertEquals(ActivityPlayerTablet.class.getName(), content.getComponent().getClassName());
        assertEquals("TOP_CONTENTS", content.getStringExtra("from_source"));
        ActivityPlayerTablet player = Robolectric.buildActivity(ActivityPlayerTablet.class, content).setup().get();
        // The related list is searched inside main_content_right, so only the panel beside the
        // player is matched.
        RecyclerView related = ((ViewGroup) player.findViewById(R.id.main_content_right)).findViewById(R.id.recycler_view);
        StandInBackend.waitFor(() -> titles(related).size() == 4);
        assertEquals("[Con Đường Dài, Làn Nhanh, Đột Kích Đêm, Đêm Công Chiếu]", titles(related).toString());
        // The content's detail is its own request: its answer can come after the related list's.
        TextView title = player.findViewById(R.id.title);
        StandInBackend.waitFor(() -> title.length() > 0);
        assertEquals("Đột Kích Đêm", title.getText().toString());
    }
}
