/*
 * Base for the player screens, wired by either setupPlayer or injectPlayerView, which fill in the
 * shared view fields. The controller is built on an ExoPlayer2Factory with a main-looper handler
 * and this activity as its event logger, and onDestroy releases it. The helper methods check their
 * views and controller for null, so before setup they do nothing. Closing is a chain: closePlayer
 * calls onPlayerClose, which calls finishPlayer, which calls finish. A subclass can override any
 * step of that chain.
 */
package app.norvator.tv.norvator.player.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import android.content.Intent;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import app.norvator.tv.norvator.model.tvapi.ShortAsset;
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView;
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView;
import com.obteria.kplus.R;

import app.norvator.tv.norvator.playback.exo2.ExoPlayer2Factory;

/**
 * The TV app's player screens: a player view and the controller that plays into it, released with the screen.
 */
public abstract class BasePlayerActivity extends AppCompatActivity implements ExoPlayer2Factory.EventLogger {
    protected PlayerView playerView;
    protected PlayerController playerController;

    /**
     * Call once, before the getters are used; every call builds a fresh controller and replaces
     * the field.
     */
    protected void setupPlayer(PlayerView view) {
        playerView = view;
        playerController = new PlayerController(new ExoPlayer2Factory(this, new Handler(Looper.getMainLooper()), this));
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    /**
     * Does nothing while no controller exists, such as before setupPlayer has run.
     */
    public void releasePlayer() {
        if (playerController != null) playerController.release();
    }

    // The player screen's views as injectPlayerView sets them up (the offline player's way).
    protected PlayerControlsView playerControlsView;
    protected AudioTextTrackSelectionView audioTextTrackSelectionView;
    /**
     * Stays null until injectPlayerView runs, and also if the layout has no such view; showLoading
     * then does nothing.
     */
    @Nullable private View loadingView;

    /** Shows the player screen: the player view, its controls, the track selection and the loading sign. */
    protected void injectPlayerView() {
        setContentView(R.layout.tv_player_activity);
        playerView = findViewById(R.id.tv_player_view);
        playerControlsView = findViewById(R.id.tv_player_controls);
        audioTextTrackSelectionView = findViewById(R.id.tv_player_tracks);
        loadingView = findViewById(R.id.tv_player_loading);
    }

    public void showLoading(boolean show) {
        if (loadingView != null) loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isPlayerVisible() {
        // isShown is true only when the view is attached and it and every ancestor are visible,
        // not just when the view's own visibility is set.
        return playerView != null && playerView.isShown();
    }

    public void showControls() {
        if (playerControlsView != null) playerControlsView.setControlsVisible(true, 1f);
    }

    /** The controls follow the position (ms) that the screen's position timer reports. */
    public void onPositionChanged(long position, long duration) {
        if (playerControlsView != null) playerControlsView.updateProgress(position);
    }

    /** Closes the player through the screen's own close (which saves and releases what it plays). */
    public void closePlayer() {
        onPlayerClose(null);
    }

    public void onPlayerClose(@Nullable ShortAsset asset) {
        finishPlayer();
    }

    public void finishPlayer() {
        finish();
    }

    /** Brings the screen of the class to the front (started when none is open). */
    public void openActivityOfClass(Class<?> activityClass) {
        // With REORDER_TO_FRONT, an instance of the class already in this task moves to the front
        // instead of a second one being created.
        startActivity(new Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** Full screen: the system bars hide until the viewer swipes them in. */
    public void hideSystemUi() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Bars brought in by a swipe overlay the content and hide again by themselves, so the
        // picture keeps its full size.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * The logger's bandwidth samples are ignored here; a subclass can override this to use them.
     */
    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
    }

    /**
     * Every subclass that calls super.onDestroy gets its controller released here.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
