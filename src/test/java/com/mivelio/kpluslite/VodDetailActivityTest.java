/*
 * Drives the VOD detail screen through three entries: an explicit intent for a movie, a view link
 * for an episode, and an unknown id. Each test waits until the detail view and the rail below it
 * are filled, then checks the shown fields and which backend paths were requested. The movie test
 * also follows the play button through sign-in into the player and compares the licence address
 * the player uses with the session of the validate token.
 */
package com.mivelio.kpluslite;

import static com.mivelio.kpluslite.LiteBackendSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.core.VodPlayerActivity;

import com.obteria.kplus.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VodDetailActivityTest {
    @Rule
    public final LiteBackendSupport.StandIn lite = new LiteBackendSupport.StandIn();

    private static VodDetailActivity open(String contentId) {
        return Robolectric.buildActivity(VodDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VodDetailActivity.class).putExtra("content_id", contentId).putExtra("rail_title", "Phim")).setup().get();
    }

    private static String text(VodDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int railCount(VodDetailActivity activity) {
        RecyclerView.Adapter<?> adapter = activity.seasonRecyclerView.getAdapter();
        // Gives -1 while no adapter is set, so a wait on a count of 2 cannot pass early.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void showsTheDetailWithItsGenreRailAndPlaysAfterSignIn() throws Exception {
        VodDetailActivity activity = open("m1");
        // The checks below need both the visible detail and a rail of two items.
        waitFor(() -> activity.contentView.getVisibility() == View.VISIBLE && railCount(activity) == 2);

        assertEquals("Phim", text(activity, R.id.id_toolbar_title));
        assertEquals("Phim 1", text(activity, R.id.tvTitle));
        assertEquals("Hành động • Hài", text(activity, R.id.tvGenre));
        assertEquals("An, Bình", text(activity, R.id.tvCast));
        assertEquals("Chi", text(activity, R.id.tvDirector));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // A movie's rail is the items of its genre, fetched from that genre's items path.
        assertTrue(lite.backend.requests.contains("/api/genres/12/items"));

        activity.playButton.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // Before sign-in the play button opens MainActivity with act set to login instead of the
        // player. The class and the extra are joined into one string so a single assertion covers
        // both.
        assertEquals(MainActivity.class.getName() + " login", login.getComponent().getClassName() + " " + login.getStringExtra("act"));
        // After signIn stores the token tok, the same button starts the player on the movie's HD
        // manifest.
        LiteBackendSupport.signIn(activity, "tok");
        activity.playButton.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra(VodPlayerActivity.URL).endsWith("vod/m1/hd.mpd"));
        // The player gets the manifest, its licence address carrying the session of the validate token.
        VodPlayerActivity player = Robolectric.buildActivity(VodPlayerActivity.class, play).setup().get();
        // The manifest loads asynchronously, so the media item's licence URI is read only once a
        // manifest exists.
        waitFor(() -> player.player.getCurrentManifest() != null);
        JSONObject session = PornApplication.getValidateToken().getJSONObject("ObteriaSession");
        // Expected: the LICENSE_URL extra, then SessionId and then Ticket, both taken from the
        // ObteriaSession object of the validate token.
        assertEquals(play.getStringExtra(VodPlayerActivity.LICENSE_URL) + "&SessionId=" + session.getString("SessionId")
                + "&Ticket=" + session.getString("Ticket"), player.player.getCurrentMediaItem().localConfiguration.drmConfiguration.licenseUri.toString());
    }

    @Test
    public void anEpisodeFromALinkShowsItsSeasonAsTheRail() throws Exception {
        // Content id and rail title come from the link's query parameters here, not from extras.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lite.example/vod?content_id=e1&rail_title=Series"));
        VodDetailActivity activity = Robolectric.buildActivity(VodDetailActivity.class, view).setup().get();
        waitFor(() -> railCount(activity) == 2);

        assertEquals("Series", text(activity, R.id.id_toolbar_title));
        // An episode shows no genre line. Its rail is its season, so the season content s1 is
        // requested and its two items fill the rail.
        assertEquals(View.GONE, activity.genreView.getVisibility());
        assertTrue(lite.backend.requests.contains("/api/contents/s1"));
    }

    @Test
    public void anUnknownContentGetsTheGoBackDialog() throws Exception {
        VodDetailActivity activity = open("nothing");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertFalse(activity.contentView.getVisibility() == View.VISIBLE);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button clicked above finishes the activity; the wait confirms it through
        // isFinishing.
        waitFor(activity::isFinishing);
    }
}
