/*
 * Reacts to player events for LivePlayerActivity. Track changes rebuild the quality list. Reaching
 * READY clears the retry counter and hides loading. An error hides loading and restarts the
 * current channel, at most MAX_RETRIES times.
 */
package app.player.ui;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.mivelio.kpluslite.LivePlayerActivity;

/** Fills the quality list when the tracks are known, hides the loading view when playing, retries on errors. */
public class PlayerEventListener implements Player.Listener {
    /**
     * The limit counts restarts since playback last reached READY, not since the channel was
     * chosen.
     */
    static final int MAX_RETRIES = 3;
    private final LivePlayerActivity activity;

    public PlayerEventListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // Rebuilt on every track change, so the list follows manifest updates as well as the first
        // load.
        LivePlayerActivity.populateTrackOptions(activity);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            // Resetting here means a stream that recovers gets a full three retries again on its
            // next failure.
            activity.retryCount = 0;
            new HideLoadingRunnable(activity).run();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        new HideLoadingRunnable(activity).run();
        // With retryCount 0, 1 or 2, the error triggers a restart and the count rises. At 3, the
        // error leaves the player stopped. Without a current channel, no retry happens at all.
        if (activity.retryCount < MAX_RETRIES && activity.currentChannel != null) {
            activity.retryCount++;
            activity.playChannel(activity.currentChannel);
        }
    }
}
