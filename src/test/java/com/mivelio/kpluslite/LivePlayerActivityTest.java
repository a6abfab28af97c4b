package com.mivelio.kpluslite;

import static com.mivelio.kpluslite.LiteBackendSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import app.player.ui.TrackOption;

import com.obteria.kplus.R;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {
    /**
     * The rule starts a fresh backend for each test and resets the shared host and cache state.
     */
    @Rule
    public final LiteBackendSupport.StandIn lite = new LiteBackendSupport.StandIn();

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class);
    }

    private static String text(LivePlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> items(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter items are turned into text with String.valueOf, so the list can be
            // compared as one string.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    @Test
    public void plainChannelFromTheExtraPlaysWithItsCategoryListed() {
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class,
                intent().putExtra("asset_id", "vtv1").putExtra("group_id", 2)).setup().get();

        assertEquals("VTV1", text(activity, R.id.tvCurrentChannelName));
        assertEquals("Kênh VTV", text(activity, R.id.tvChannelGroupName));
        // The channel adapter holds the channels of the current category, two here.
        assertEquals(2, activity.channelAdapter.getItemCount());
        assertNotNull(activity.player);
        assertEquals(activity.player, activity.playerView.getPlayer());
        // The stream URL comes from the backend stubs, so only its path end is checked.
        assertTrue(activity.playbackInfo.streamUrl.endsWith("live/vtv1/index.m3u8"));
    }

    @Test
    public void aViewPathPicksItsChannelAndCategoriesWrapBothWays() {
        // The last path segment of a VIEW link names the channel, here htv7.
        Intent view = intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://lite.example/live/htv7"));
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class, view).setup().get();
        assertEquals("HTV7", text(activity, R.id.tvCurrentChannelName));

        // Moving to the previous category and then the next one shows that category browsing wraps
        // both ways from the channel's own category.
        activity.findViewById(R.id.btnPrevChannelGroup).performClick();
        assertEquals("Kênh HTV", text(activity, R.id.tvChannelGroupName));
        assertEquals("HTV7", activity.channelAdapter.channels.get(0).getChannelName());
        activity.findViewById(R.id.btnNextChannelGroup).performClick();
        assertEquals("Kênh K+", text(activity, R.id.tvChannelGroupName));
        assertEquals(2, activity.channelAdapter.getItemCount());
    }

    @Test
    public void aDrmChannelWithoutSignInGoesToLoginThroughTheLiteMain() {
        // No extra: the first channel, a Widevine one.
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class, intent()).setup().get();

        // A DRM channel without a stored sign-in hands off to the lite MainActivity with act set
        // to login, finishes, and never builds a player.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("act"));
        assertTrue(activity.isFinishing());
        assertNull(activity.player);
        // Building the started MainActivity shows that it forwards to the login activity in turn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("com.obteria.kplus.activity.ActivityLogin", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDrmChannelAfterSignInGetsASessionAndPlays() throws Exception {
        // The sign-in must be stored before the activity is built, because the session check runs
        // during setup.
        LiteBackendSupport.signIn(RuntimeEnvironment.getApplication(), "tok");
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class,
                intent().putExtra("asset_id", "kplus2")).setup().get();

        // The session request is answered on OkHttp threads, so the player appears only after the
        // looper has been idled.
        waitFor(() -> activity.player != null);
        assertTrue(lite.backend.requests.contains("/session/validate"));
        // The validate token stored in the application must carry a 64-character ticket, and it is
        // also saved in encrypted preferences.
        assertEquals(64, PornApplication.getValidateToken().getJSONObject("ObteriaSession").getString("Ticket").length());
        assertNotNull(AppUtils.getEncryptedPref(activity, "KPLUS_VALIDATE_TOKEN"));
    }

    @Test
    public void theQualityDialogListsTheVideoTracksByHeight() {
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class,
                intent().putExtra("asset_id", "vtv1")).setup().get();
        // The track options are replaced by hand, so the dialog lists exactly these three entries.
        activity.trackOptions = new ArrayList<>();
        activity.trackOptions.add(new TrackOption(0, 0, "1280 × 720"));
        activity.trackOptions.add(new TrackOption(0, 1, "854 × 480, 1.20 Mbps"));
        activity.trackOptions.add(new TrackOption(0, 2, "audio"));

        activity.trackButton.performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An automatic entry comes first, and then sizes are shown by height: 1280 × 720 becomes
        // 720p, 854 × 480 with a bitrate becomes 480p followed by its bitrate, and a label with no
        // size stays as it is.
        assertEquals("[Tự động, 720p, 480p , 1.20 Mbps, audio]", items(dialog).toString());
    }

    @Test
    public void aCdnServerPickedRestartsTheStreamOnIt() {
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class,
                intent().putExtra("asset_id", "vtv1")).setup().get();

        activity.serverButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Mặc định, CDN 1, CDN 2]", items(dialog).toString());
        // Position 2 is the third item, CDN 2, so the URL gains cdn=2 and trackIndex becomes 2.
        shadowOf(dialog.getListView()).performItemClick(2);

        assertTrue(activity.playbackInfo.altUrl.endsWith("live/vtv1/index.m3u8?cdn=2"));
        assertEquals(2, activity.trackIndex);
        assertNotNull(activity.player);
    }

    @Test
    public void backFromAPauseTheChannelPlaysAgain() {
        ActivityController<LivePlayerActivity> controller = Robolectric.buildActivity(LivePlayerActivity.class,
                intent().putExtra("asset_id", "vtv1")).setup();

        controller.pause();
        // Pausing releases the player, and resuming must build a new one and attach it to the view
        // again.
        assertNull(controller.get().player);
        controller.resume();
        assertNotNull(controller.get().player);
        assertEquals(controller.get().player, controller.get().playerView.getPlayer());
        assertTrue(controller.get().playbackInfo.streamUrl.endsWith("live/vtv1/index.m3u8"));
    }

    @Test
    public void noChannelsShowsTheNotFoundDialogAndPauseAndDestroyStillWork() {
        // A host path with no channels behind it makes the channel load come back empty.
        PornApplication.host = lite.backend.baseUrl() + "none/";
        ActivityController<LivePlayerActivity> controller = Robolectric.buildActivity(LivePlayerActivity.class, intent()).setup();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The full pause, stop and destroy sequence must run without a player, and it must leave
        // playbackInfo null.
        controller.pause().stop().destroy();
        assertNull(controller.get().playbackInfo);
    }

    @Test
    public void backHidesTheControlsFirstThenLeaves() {
        ActivityController<LivePlayerActivity> controller = Robolectric.buildActivity(LivePlayerActivity.class,
                intent().putExtra("asset_id", "vtv1")).setup();
        LivePlayerActivity activity = controller.get();
        activity.playerView.showController();

        // The first back press only hides the visible controller, and the second one finishes the
        // activity and releases the player.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing() && !activity.playerView.isControllerVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(activity.player);
    }
}
