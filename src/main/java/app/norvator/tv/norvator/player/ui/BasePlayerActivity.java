package app.norvator.tv.norvator.player.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import app.norvator.tv.norvator.playback.exo2.ExoPlayer2Factory;

/**
 * The TV app's player screens: a player view and the controller that plays into it, released with the screen.
 */
public abstract class BasePlayerActivity extends AppCompatActivity implements ExoPlayer2Factory.EventLogger {
    protected PlayerView playerView;
    protected PlayerController playerController;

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

    public void releasePlayer() {
        if (playerController != null) playerController.release();
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
