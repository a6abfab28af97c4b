package app.norvator.tv.norvator.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.exoplayer2.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.model.player.BlackoutInterval;
import app.norvator.tv.norvator.model.player.PlayerStartingPoint;
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo;
import app.norvator.tv.norvator.model.tvapi.ShortAsset;
import app.norvator.tv.norvator.model.tvapi.ShortChannel;
import app.norvator.tv.norvator.model.tvapi.TvApiUtilsKt;
import com.obteria.kplus.R;
import util.AssetUtils;

/**
 * The TV app's player: started with an asset ("asset", or an asset stub in "emptyAsset") or a channel id
 * ("channelId"), it resolves what to play, asks the TV API for its media URL and plays it. What happens during
 * playback comes in through the view model's flows and the collectors of this package.
 */
public class PlayerActivity extends BasePlayerActivity {
    public static final String EXTRA_ASSET = "asset";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_PLAYLIST = "playlistParam";
    public static final String EXTRA_STARTING_POINT = "starting_point";
    public static final String EXTRA_IS_RESTART = "is_restart";

    private static final List<WeakReference<Activity>> started = new ArrayList<>();

    private PlayerViewModel playerViewModel;
    @Nullable private ShortAsset currentAsset;
    @Nullable private AssetMediaUrl assetMediaUrl;
    @Nullable private String playlist;
    @Nullable private PlayerStartingPoint startingPoint;
    private boolean externalPlayback;
    private View blackoutView;
    private View loadingView;
    private View overlays;
    private FingerprintOverlayViewHelper fingerprintOverlayViewHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_player_activity);
        setupPlayer(findViewById(R.id.tv_player_view));
        blackoutView = findViewById(R.id.tv_player_blackout);
        loadingView = findViewById(R.id.tv_player_loading);
        overlays = findViewById(R.id.tv_player_overlays);
        fingerprintOverlayViewHelper = new FingerprintOverlayViewHelper(findViewById(R.id.tv_player_fingerprint));
        started.add(new WeakReference<>(this));
        playerViewModel = new PlayerViewModel(this, LifecycleOwnerKt.getLifecycleScope(this));
        playerViewModel.collect(this);
        playerViewModel.start(getIntent(), this);
    }

    @Override
    protected void onStop() {
        playerViewModel.saveStopMarker(this, startingPoint);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the background: the session is not resumed (ResumeCollector stops playback and ends it).
        if (!externalPlayback) playerViewModel.onResumed();
    }

    @Override
    protected void onDestroy() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (activity == null || activity == this) started.remove(i);
        }
        super.onDestroy();
    }

    public PlayerViewModel getPlayerViewModel() {
        return playerViewModel;
    }

    @Nullable
    public ShortAsset getCurrentAsset() {
        return currentAsset;
    }

    public static ShortAsset getCurrentAsset(PlayerActivity activity) {
        return activity.getCurrentAsset();
    }

    @Nullable
    public AssetMediaUrl getAssetMediaUrl() {
        return assetMediaUrl;
    }

    public FingerprintOverlayViewHelper getFingerprintOverlayViewHelper() {
        return fingerprintOverlayViewHelper;
    }

    @Nullable
    public String getPlaylist() {
        return playlist;
    }

    /** The player playing (with its active tracks). */
    public PlayerController getPlayer() {
        return getPlayerController();
    }

    /** The asset the info names when it is the one playing, else null. */
    @Nullable
    public ShortAsset findAssetForInfo(CurrentAssetInfo info) {
        return currentAsset != null && currentAsset.getId().equals(info.getAsset().getId()) ? currentAsset : null;
    }

    public boolean isPlaybackFinished() {
        return getPlayerController().getPlayer() != null && getPlayerController().getPlayer().getPlaybackState() == Player.STATE_ENDED;
    }

    public static PlayerController getPlayerManager(PlayerActivity activity) {
        return activity.getPlayerController();
    }

    public boolean isExternalPlayback() {
        return externalPlayback;
    }

    public void setExternalPlayback(boolean externalPlayback) {
        this.externalPlayback = externalPlayback;
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Finishes the other started screens of that class, so one player plays at a time. */
    public void closeActivity(Class<? extends Activity> cls) {
        for (WeakReference<Activity> reference : new ArrayList<>(started)) {
            Activity activity = reference.get();
            if (activity != null && activity != this && cls.isInstance(activity)) activity.finish();
        }
    }

    /** Plays what the intent names: an asset (a programme with a channel plays on its channel) or a channel id. */
    public void playFromIntent(Intent intent) {
        playlist = intent.getStringExtra(EXTRA_PLAYLIST);
        startingPoint = (PlayerStartingPoint) intent.getSerializableExtra(EXTRA_STARTING_POINT);
        boolean restart = intent.getBooleanExtra(EXTRA_IS_RESTART, false);
        ShortAsset asset = (ShortAsset) intent.getSerializableExtra(EXTRA_ASSET);
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (asset != null) {
            setLoading(true);
            if (AssetUtils.getChannelId(asset) != null && !restart) playerViewModel.resolveAssetChannel(asset, this);
            else playerViewModel.loadMediaUrl(asset, restart, startingPoint, this);
        } else if (channelId != null) {
            setLoading(true);
            playerViewModel.openChannel(channelId, this);
        } else {
            PlayerLauncher.closePlayer(this);
        }
    }

    public static void playChannel(PlayerActivity activity, ShortChannel channel) {
        activity.playAsset(channel, activity.playlist, false);
    }

    /** Plays an asset from its start (or its bookmark), after the current one when reset is false. */
    public void playAsset(ShortAsset asset, @Nullable String playlist, boolean reset) {
        this.playlist = playlist;
        if (reset) getPlayerController().reset();
        setLoading(true);
        playerViewModel.loadMediaUrl(asset, false, PlayerStartingPoint.MANUAL, this);
    }

    /** Switches to the asset, from the start of its stream when reset. */
    public void resetAsset(ShortAsset asset, boolean reset) {
        playAsset(asset, playlist, reset);
    }

    public static void playMediaUrl(PlayerActivity activity, AssetMediaUrl value) {
        activity.assetMediaUrl = value;
        activity.currentAsset = value.getAsset();
        activity.setLoading(false);
        activity.getPlayerController().play(activity, activity.getPlayerView(), value, true);
    }

    /** The TV API had no media URL for the asset: nothing can play, the player closes. */
    public void onMediaUrlFailed(ShortAsset asset) {
        setLoading(false);
        PlayerLauncher.closePlayer(this);
    }

    /** During a blackout the stream is stopped and covered; after it (or for one not begun yet) it plays again. */
    public void applyBlackout(BlackoutInterval interval) {
        long now = TvApiUtilsKt.getNow();
        boolean active = interval.getStart() <= now && now < interval.getEnd();
        blackoutView.setVisibility(active ? View.VISIBLE : View.GONE);
        if (active) getPlayerController().stop();
        else if (blackoutView.getTag() != null && assetMediaUrl != null) playMediaUrl(this, assetMediaUrl);
        blackoutView.setTag(active ? interval : null);
    }

    public boolean isBlackedOut() {
        return blackoutView.getVisibility() == View.VISIBLE;
    }

    public void hideOverlays() {
        overlays.setVisibility(View.GONE);
    }
}
