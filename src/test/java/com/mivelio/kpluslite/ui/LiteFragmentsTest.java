/*
 * Hosts each lite tab fragment in a bare themed activity and checks the rails it builds from the
 * backend, with their item counts. The home test also checks how focus is kept at both ends of a
 * rail's list. Another home test points the backend address at a dead port to reach the retry
 * dialog, then restores it and retries. The live test follows a channel click into the live player
 * and checks which channel group the player opens on.
 */
package com.mivelio.kpluslite.ui;

import static com.mivelio.kpluslite.LiteBackendSupport.rails;
import static com.mivelio.kpluslite.LiteBackendSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivelio.kpluslite.LiteBackendSupport;
import com.mivelio.kpluslite.LivePlayerActivity;
import com.mivelio.kpluslite.PornApplication;
import com.mivelio.kpluslite.ui.home.HomeFragment;
import com.mivelio.kpluslite.ui.live.LiveFragment;
import com.mivelio.kpluslite.ui.vod.VodFragment;
import com.obteria.kplus.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lite home, live and VOD tabs, each in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class LiteFragmentsTest {
    @Rule
    public final LiteBackendSupport.StandIn lite = new LiteBackendSupport.StandIn();
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is set on the host before any fragment view is inflated by show.
        host.setTheme(R.style.AppTheme);
    }

    private void show(Fragment fragment) {
        // commitNow runs the transaction at once, so the fragment's views exist when show returns
        // and tests can read its fields.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void homeShowsThePageRailsInFocusKeepingLists() throws Exception {
        HomeFragment fragment = new HomeFragment();
        show(fragment);
        // Rails are added only after the page is fetched, so the test waits for the two rows.
        waitFor(() -> fragment.layoutRoot.getChildCount() == 2);

        assertEquals("[Nổi bật 2, Hài 1]", rails(fragment.layoutRoot).toString());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        RecyclerView list = fragment.layoutRoot.getChildAt(0).findViewById(R.id.liteRailList);
        assertTrue(list.getLayoutManager() instanceof CustomLinearLayoutManager);
        list.measure(0, 0);
        // A 2000 by 400 layout creates views for both items of the first rail, so focus can be
        // tried on them.
        list.layout(0, 0, 2000, 400);
        View first = list.getChildAt(0);
        View last = list.getChildAt(1);
        assertTrue(first instanceof FocusFixFrameLayout);
        // A right move at the last item returns that item and a left move at the first returns the
        // first, so focus stays inside the list. A right move from the first item returns null,
        // which lets the normal focus search go on.
        assertEquals(last, list.getLayoutManager().onInterceptFocusSearch(last, View.FOCUS_RIGHT));
        assertEquals(first, list.getLayoutManager().onInterceptFocusSearch(first, View.FOCUS_LEFT));
        assertEquals(null, list.getLayoutManager().onInterceptFocusSearch(first, View.FOCUS_RIGHT));
    }

    @Test
    public void homeOffersToRetryWhenTheBackendIsUnreachable() throws Exception {
        String up = PornApplication.host;
        // Nothing is expected to listen on port 1, so the home request fails and the retry dialog
        // appears.
        PornApplication.host = "http://127.0.0.1:1/";
        HomeFragment fragment = new HomeFragment();
        show(fragment);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // host is restored before the retry click, so the retried request reaches the backend and
        // fills the two rails.
        PornApplication.host = up;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment.layoutRoot.getChildCount() == 2);
    }

    @Test
    public void vodShowsThePageRails() throws Exception {
        VodFragment fragment = new VodFragment();
        show(fragment);
        LinearLayout root = fragment.rootView.findViewById(R.id.layoutRoot);
        waitFor(() -> root.getChildCount() == 2);

        assertEquals("[Phim 2, Phim bộ 1]", rails(root).toString());
        // An alpha of 1 means the scroll view is fully shown once the rails are in.
        assertEquals(1f, fragment.scrollView.getAlpha(), 0f);
    }

    @Test
    public void liveListsTheChannelsByCategoryAndOpensThePlayer() throws Exception {
        LiveFragment fragment = new LiveFragment();
        show(fragment);
        waitFor(() -> fragment.layoutRoot.getChildCount() == 4);

        assertEquals("[Kênh K+ 2, Kênh VTV 2, Kênh HTV 1, Kênh Khác 1]", rails(fragment.layoutRoot).toString());
        // A channel of the "other" row (category 100) opens the player on its own group.
        RecyclerView other = fragment.layoutRoot.getChildAt(3).findViewById(R.id.liteRailList);
        // Layout creates the row's item views so the first one can be clicked.
        other.measure(0, 0);
        other.layout(0, 0, 2000, 400);
        ((ViewGroup) other).getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("local1", next.getStringExtra("asset_id"));
        // group_id falls back to 0 when absent, so 9 shows the extra was set.
        assertEquals(9, next.getIntExtra("group_id", 0));
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, next).setup().get();
        // The player opens on that group alone: a single channel, Kênh địa phương.
        assertEquals("Kênh địa phương", player.channelAdapter.channels.get(0).getChannelName());
        assertEquals(1, player.channelAdapter.getItemCount());
    }
}
