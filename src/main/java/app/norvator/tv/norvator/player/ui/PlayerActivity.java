/*
 * Runs one playback session. onCreate looks up the views, builds the controller and hands the
 * launch intent to PlayerViewModel. Every start path (playFromIntent, playAsset, startPlayback,
 * goToLive, startRestart) shows the loading sign, then asks the view model to resolve a channel,
 * open one or load a media URL. playMediaUrl stores the result, plays it, binds the controls and,
 * for a channel with a current programme, restarts the EPG updater. A main-looper handler drives
 * both the one-second progress ticker and the suggestions countdown, and onDestroy clears it. A
 * static list of started players lets closeActivity finish the others of a class.
 */
package app.norvator.tv.norvator.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.exoplayer2.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.model.common.OSDData;
import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset;
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel;
import app.norvator.tv.norvator.model.tvapi.ShortEpg;
import app.norvator.tv.norvator.model.tvapi.ShortVod;
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo;
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo;
import app.norvator.tv.norvator.model.player.PlayerDataModel;
import app.norvator.tv.norvator.player.core.PlayerEvent;
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView;
import android.widget.SeekBar;
import androidx.appcompat.widget.Toolbar;
import com.google.android.exoplayer2.C;
import controlitems.ControlItemsCallback;
import d3.GestureCallback;
import o3.ControlsActionsListener;
import app.norvator.tv.norvator.player.suggestions.SuggestionsView;
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import o2.PinAction;
import o2.PinContract;
import o2.PinRequest;
import pin.PinResult;
import suggestion.SuggestionCallback;
import translation.Translator;
import ui.NoReloginScreen;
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
public class PlayerActivity extends BasePlayerActivity implements ControlsActionsListener, ControlItemsCallback, GestureCallback,
        NoReloginScreen {
    /**
     * Intent keys read by playFromIntent. The asset and the starting point travel as Serializable
     * extras, the restart flag as a boolean that defaults to false.
     */
    public static final String EXTRA_ASSET = "asset";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_PLAYLIST = "playlistParam";
    public static final String EXTRA_STARTING_POINT = "starting_point";
    public static final String EXTRA_IS_RESTART = "is_restart";

    /**
     * Weak references keep this static list from holding destroyed screens alive. onDestroy prunes
     * this screen and any entries already cleared.
     */
    private static final List<WeakReference<Activity>> started = new ArrayList<>();

    private PlayerViewModel playerViewModel;
    @Nullable private ShortAsset currentAsset;
    @Nullable private AssetMediaUrl assetMediaUrl;
    @Nullable private String playlist;
    @Nullable private PlayerStartingPoint startingPoint;
    /**
     * While true, onRestart does not call onResumed.
     */
    private boolean externalPlayback;
    /**
     * Asks for the parental PIN before a pin-protected channel plays; the request's callback gets the result. The PIN
     * screen is over once its result is back (it may close by itself, the player only paused), so pinAsked is cleared.
     */
    private final ActivityResultLauncher<PinRequest> pinContract = registerForActivityResult(new PinContract(), result -> pinAsked = false);
    /**
     * Set by askPin just before the PIN screen opens, and cleared by the result callback above.
     */
    private boolean pinAsked;
    private View blackoutView;
    private View loadingView;
    private View overlays;
    private FingerprintOverlayViewHelper fingerprintOverlayViewHelper;
    /** Seconds the suggestions count down before the next asset plays. */
    static final int SUGGESTIONS_COUNTDOWN = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SuggestionsView suggestionsView;
    private AudioTextTrackSelectionView trackSelectionView;
    private TrackSelectionPanel trackSelectionPanel;
    private RestartEpgUpdater restartEpgUpdater;
    /**
     * Non-null only while suggestions are counting down, because hideSuggestions always nulls it.
     * applyPlayerEvent reads it to decide whether Ended closes the player.
     */
    @Nullable private Runnable countdown;
    /**
     * Lets a new message dismiss the one showing; its dismiss listener clears it.
     */
    @Nullable private AlertDialog osdDialog;
    /** The step (ms) of a seek backward or forward. */
    static final long SEEK_STEP = 10_000L;
    private PlayerControlsView controls;
    private boolean scrubbing;
    /**
     * Reposts itself every second from onCreate until onDestroy clears the handler. It does
     * nothing until a player exists and bindControls has given the controls a data model.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (getPlayerController().getPlayer() != null && controls.getCurrentDataModel() != null) {
                // Progress is not pushed while the user scrubs, so the seek bar is not pulled away
                // from where they are dragging; the play/pause icon still refreshes.
                if (!scrubbing) controls.updateProgress(getPlayerController().getPlayer().getCurrentPosition());
                controls.refreshPlayPauseIcon(getPlayerController().getPlayer().getPlayWhenReady());
            }
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up once here; the rest of the class assumes these fields are
        // non-null.
        setContentView(R.layout.tv_player_activity);
        setupPlayer(findViewById(R.id.tv_player_view));
        blackoutView = findViewById(R.id.tv_player_blackout);
        loadingView = findViewById(R.id.tv_player_loading);
        overlays = findViewById(R.id.tv_player_overlays);
        fingerprintOverlayViewHelper = new FingerprintOverlayViewHelper(findViewById(R.id.tv_player_fingerprint));
        suggestionsView = findViewById(R.id.tv_player_suggestions);
        trackSelectionView = findViewById(R.id.tv_player_tracks);
        trackSelectionPanel = new TrackSelectionPanel(ExApplication.component.statsProvider());
        restartEpgUpdater = new RestartEpgUpdater(this, handler);
        controls = findViewById(R.id.tv_player_controls);
        // This activity serves as every listener the controls take: controls actions, control
        // items and gestures.
        controls.setOnToucheListener(this);
        controls.bindLiveTv(this, this, this, this);
        controls.getToolbar().inflateMenu(R.menu.player_menu);
        controls.getToolbar().setOnMenuItemClickListener(controls::onMenuItemSelected);
        // Started before anything plays; each tick idles until a player and a data model exist.
        handler.post(progressTicker);
        started.add(new WeakReference<>(this));
        playerViewModel = new PlayerViewModel(this, LifecycleOwnerKt.getLifecycleScope(this));
        playerViewModel.collect(this);
        playerViewModel.start(getIntent(), this);
    }

    @Override
    protected void onStop() {
        // Before a media URL arrives, the starting point from the intent is saved; afterwards, the
        // one the URL reports it started from.
        playerViewModel.saveStopMarker(this, assetMediaUrl == null ? startingPoint : assetMediaUrl.getStartedFrom());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the background: the session is not resumed (ResumeCollector stops playback and ends it).
        // Back from the PIN screen it goes on (pinAsked is cleared when the PIN result comes back, after this).
        if (!externalPlayback && !pinAsked) playerViewModel.onResumed();
    }

    @Override
    protected void onDestroy() {
        // Removes the progress ticker, a pending countdown tick and anything else posted to this
        // handler, so none of it runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        // Walks backwards so that remove(i) does not shift entries still to be visited.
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
        // Matches by id, so a different object for the same asset still returns the stored
        // currentAsset.
        return currentAsset != null && currentAsset.getId().equals(info.getAsset().getId()) ? currentAsset : null;
    }

    public boolean isPlaybackFinished() {
        // False while no player exists.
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
        // Uses the loading view found in onCreate, not the base class's, and assumes it exists.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Finishes the other started screens of that class, so one player plays at a time. */
    public void closeActivity(Class<? extends Activity> cls) {
        // Loops over a copy, so the list itself can change meanwhile. isInstance also matches
        // subclasses of cls.
        for (WeakReference<Activity> reference : new ArrayList<>(started)) {
            Activity activity = reference.get();
            if (activity != null && activity != this && cls.isInstance(activity)) activity.finish();
        }
    }

    /** Plays what the intent names: an asset (a programme with a channel plays on its channel) or a channel id. */
    public void playFromIntent(Intent intent) {
        // Playlist and starting point are stored even on the channel path; later playAsset calls
        // and onStop use them.
        playlist = intent.getStringExtra(EXTRA_PLAYLIST);
        startingPoint = (PlayerStartingPoint) intent.getSerializableExtra(EXTRA_STARTING_POINT);
        boolean restart = intent.getBooleanExtra(EXTRA_IS_RESTART, false);
        ShortAsset asset = (ShortAsset) intent.getSerializableExtra(EXTRA_ASSET);
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (asset != null) {
            setLoading(true);
            // An asset tied to a channel is resolved to that channel and played live. A restart
            // instead loads the asset's own URL from the starting point.
            if (AssetUtils.getChannelId(asset) != null && !restart) playerViewModel.resolveAssetChannel(asset, this);
            else playerViewModel.loadMediaUrl(asset, restart, startingPoint, this);
        } else if (channelId != null) {
            setLoading(true);
            playerViewModel.openChannel(channelId, this);
        } else {
            // Neither extra is present, so there is nothing to play and the player closes at once.
            PlayerLauncher.closePlayer(this);
        }
    }

    public static void playChannel(PlayerActivity activity, ShortChannel channel) {
        // A null playlist is passed to the PIN handler as an empty string; the channel plays from
        // there only after the PIN result arrives.
        if (isPinProtected(channel)) activity.askPin(new PinResultHandler(activity, channel, activity.playlist == null ? "" : activity.playlist,
                null, true, false, PlayerStartingPoint.MANUAL));
        else activity.playAsset(channel, activity.playlist, false);
    }

    private static boolean isPinProtected(ShortAsset asset) {
        // Only channels can be protected; Boolean.TRUE.equals treats a null flag as unprotected.
        return asset instanceof ShortChannel && Boolean.TRUE.equals(((ShortChannel) asset).getPinProtected());
    }

    /** Opens the parental PIN screen; its result goes to the handler. */
    private void askPin(Function1<PinResult, Unit> handler) {
        pinAsked = true;
        // pinAsked is set before launch, so coming back from the PIN screen does not make
        // onRestart call onResumed.
        pinContract.launch(new PinRequest(PinAction.VERIFY, handler));
    }

    /** Plays an asset from its start (or its bookmark), after the current one when reset is false. */
    public void playAsset(ShortAsset asset, @Nullable String playlist, boolean reset) {
        this.playlist = playlist;
        // Whatever the reset flag, the asset loads as MANUAL and never as a restart.
        if (reset) getPlayerController().reset();
        setLoading(true);
        playerViewModel.loadMediaUrl(asset, false, PlayerStartingPoint.MANUAL, this);
    }

    /** Switches to the asset, from the start of its stream when reset. */
    public void resetAsset(ShortAsset asset, boolean reset) {
        playAsset(asset, playlist, reset);
    }

    public static void playMediaUrl(PlayerActivity activity, AssetMediaUrl value) {
        // URL and asset are stored before playing, so the getters and onStop see the new session.
        // applyBlackout replays this stored URL.
        activity.assetMediaUrl = value;
        activity.currentAsset = value.getAsset();
        activity.setLoading(false);
        activity.getPlayerController().play(activity, activity.getPlayerView(), value, true);
        activity.bindControls(value);
        // Only a channel that knows its current programme restarts the EPG updater.
        if (value.getAsset() instanceof ShortChannel && ((ShortChannel) value.getAsset()).getNow() != null) {
            activity.restartEpgUpdater.restart(((ShortChannel) value.getAsset()).getNow());
        }
    }

    /** The TV API had no media URL for the asset: nothing can play, the player closes. */
    public void onMediaUrlFailed(ShortAsset asset) {
        setLoading(false);
        PlayerLauncher.closePlayer(this);
    }

    /** During a blackout the stream is stopped and covered; after it (or for one not begun yet) it plays again. */
    public void applyBlackout(BlackoutInterval interval) {
        long now = TvApiUtilsKt.getNow();
        // The interval is half-open. With start 100 and end 200, now 100 is blacked out and now
        // 200 is not.
        boolean active = interval.getStart() <= now && now < interval.getEnd();
        blackoutView.setVisibility(active ? View.VISIBLE : View.GONE);
        // The tag records that a blackout was covering the stream. Only the change from covered to
        // clear replays the stored URL, so an interval that has not begun leaves running playback
        // alone.
        if (active) getPlayerController().stop();
        else if (blackoutView.getTag() != null && assetMediaUrl != null) playMediaUrl(this, assetMediaUrl);
        // Written after the check above, so that check still saw the previous state.
        blackoutView.setTag(active ? interval : null);
    }

    public boolean isBlackedOut() {
        return blackoutView.getVisibility() == View.VISIBLE;
    }

    public void hideOverlays() {
        overlays.setVisibility(View.GONE);
    }

    public Translator getTranslator() {
        return ExApplication.component.translator();
    }

    public TrackSelectionPanel getTrackSelectionPanel() {
        return trackSelectionPanel;
    }

    public AudioTextTrackSelectionView getTrackSelectionView() {
        return trackSelectionView;
    }

    public RestartEpgUpdater getRestartEpgUpdater() {
        return restartEpgUpdater;
    }

    public SuggestionsView getSuggestionsView() {
        return suggestionsView;
    }

    /** Offers the next episode of the series; it plays when the countdown ends or when picked. */
    public void showBingeWatch(BingeWatchInfo info, @Nullable SeriesInfo seriesInfo, String playlist) {
        // The info is copied with the given playlist, and the current asset id is captured now.
        // playBingeWatch can then skip the next episode if it is that same asset.
        BingeWatchInfo next = new BingeWatchInfo(info.getNextAsset(), info.getCuePoint(), info.getSeriesTitle(), info.getSeasonTitle(), playlist);
        String assetId = currentAsset == null ? "" : currentAsset.getId();
        List<ShortAsset> assets = new ArrayList<>();
        assets.add(info.getNextAsset());
        // The next episode is the only suggestion, so picking it or letting the countdown end both
        // take the binge-watch path.
        showSuggestions(new NextAssetsModel(info.getNextAsset().getId(), assets, true, playlist, null),
                () -> playerViewModel.playBingeWatch(next, this, assetId, seriesInfo));
    }

    /** An episode belongs to the series when their ids match. */
    public boolean isMatchingSeries(EpisodeAsset episode, @Nullable SeriesInfo seriesInfo) {
        return seriesInfo != null && seriesInfo.getSeriesID().equals(episode.getSeriesId());
    }

    /** Plays the next episode from its cue point (seconds), unless it is the asset with that id. */
    public void playBingeWatch(ShortAsset asset, int cuePoint, String assetId) {
        // Nothing reloads when the next asset is the one that was playing when the offer was made.
        if (asset.getId().equals(assetId)) return;
        setLoading(true);
        getPlayerController().reset();
        // The cue point is in seconds: 90 becomes 90000 ms. Zero or less passes null, leaving the
        // start position to the view model.
        playerViewModel.loadMediaUrl(asset, false, PlayerStartingPoint.AUTOPLAY, this, cuePoint > 0 ? cuePoint * 1000L : null);
    }

    /** Shows what can play next; the first one plays when the countdown ends. */
    public void showNextAssets(NextAssetsModel model) {
        showSuggestions(model, () -> playerViewModel.playNext(model, this));
    }

    private void showSuggestions(NextAssetsModel model, Runnable playFirst) {
        // Earlier suggestions and their countdown are removed first, so only one countdown runs.
        hideSuggestions();
        suggestionsView.bind(model, new SuggestionCallback() {
            @Override
            public void onBackClick() {
                hideSuggestions();
            }

            @Override
            public void onSuggestionClick(ShortAsset asset) {
                hideSuggestions();
                // The first asset runs the caller's own action (binge-watch or next); any other
                // plays as a manual pick with reset.
                if (asset.equals(model.getAssets().get(0))) playFirst.run();
                else playAsset(asset, model.getPlaylist(), true);
            }
        });
        suggestionsView.setVisibility(View.VISIBLE);
        // A one-element array, so the anonymous Runnable can change the count.
        final int[] left = {SUGGESTIONS_COUNTDOWN};
        countdown = new Runnable() {
            @Override
            public void run() {
                suggestionsView.setCounter(left[0]);
                // The counter shows the value first, then decrements. With 10 the screen shows 10,
                // 9 down to 0, one per second, and the zero tick hides the suggestions and plays
                // the first asset, about 10 s after they appeared.
                if (left[0]-- > 0) {
                    handler.postDelayed(this, 1000L);
                } else {
                    hideSuggestions();
                    playFirst.run();
                }
            }
        };
        // The first tick runs now, so 10 shows at once.
        countdown.run();
    }

    private void hideSuggestions() {
        // Removing the pending tick stops the countdown; the null afterwards lets an Ended event
        // close the player again.
        if (countdown != null) handler.removeCallbacks(countdown);
        countdown = null;
        suggestionsView.setCounter(null);
        suggestionsView.setVisibility(View.GONE);
    }

    /** Shows the message; one that closes the activity closes the player once it is dismissed. */
    public void applyOsdData(OSDData data) {
        // Dismissing the old message runs its listener. If that message was one that closes the
        // activity, the player closes even though a new one is being shown.
        if (osdDialog != null) osdDialog.dismiss();
        Translator translator = getTranslator();
        // The label is translated and any error code appended in parentheses: a label reading "X"
        // with code 42 shows "X (42)". Without an action label the button uses the platform's OK
        // text; it has no click handler and only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(data.getErrorCode() == null ? translator.translate(data.getLabel())
                        : translator.translate(data.getLabel()) + " (" + data.getErrorCode() + ")")
                .setPositiveButton(data.getActionLabel() == null ? getString(android.R.string.ok) : translator.translate(data.getActionLabel()), null)
                .setOnDismissListener(dialog -> {
                    osdDialog = null;
                    // This runs on any dismissal, including by a newer message.
                    if (data.getCloseActivity()) PlayerLauncher.closePlayer(this);
                });
        if (data.getTitle() != null) builder.setTitle(translator.translate(data.getTitle()));
        osdDialog = builder.show();
    }

    /** Buffering shows the loading sign; at the end the next asset is offered; an error is told and closes the player. */
    public void applyPlayerEvent(PlayerEvent event) {
        if (event instanceof PlayerEvent.Buffering) {
            setLoading(true);
        } else if (event instanceof PlayerEvent.Ready) {
            setLoading(false);
        } else if (event instanceof PlayerEvent.Ended) {
            setLoading(false);
            // While suggestions count down, the end of playback leaves the screen open so the next
            // asset can start.
            if (countdown == null) PlayerLauncher.closePlayer(this);
        } else if (event instanceof PlayerEvent.Error) {
            setLoading(false);
            applyOsdData(new OSDData("sg.ui.error.playback", null, true, null, ((PlayerEvent.Error) event).getCode(),
                    null, false, null, null, null, null, null, null));
        }
    }

    /** After a PIN prompt: a verified PIN runs the action; otherwise a player with nothing playing closes. */
    public void handlePinResult(ShortAsset asset, PinResult result, Function0<Unit> action) {
        // A failed PIN while something already plays leaves that playback running.
        if (result == PinResult.SUCCESSFUL_VERIFICATION) action.invoke();
        else if (assetMediaUrl == null) PlayerLauncher.closePlayer(this);
    }

    public static void handlePinResult(PlayerActivity activity, ShortAsset asset, PinResult result, Function0<Unit> action) {
        activity.handlePinResult(asset, result, action);
    }

    /**
     * Plays the asset from the playlist with that name: live on its channel, or from the offset (ms), or resumed at its
     * stop marker, or else from the start.
     */
    public static void startPlayback(PlayerActivity activity, ShortAsset asset, @Nullable String name, @Nullable Long offset,
                                     boolean resume, boolean live, @Nullable PlayerStartingPoint startingPoint) {
        activity.playlist = name;
        activity.setLoading(true);
        // live takes effect only for assets tied to a channel. Otherwise a given offset wins; with
        // none, resume passes null so the stop marker decides, and no resume starts at 0. For
        // example, offset 30000 with resume true plays from 30 s.
        if (live && AssetUtils.getChannelId(asset) != null) activity.playerViewModel.resolveAssetChannel(asset, activity);
        else activity.playerViewModel.loadMediaUrl(asset, false, startingPoint, activity, offset != null ? offset : resume ? null : 0L);
    }

    /** The channel plays on with the programme now on it; reset starts its stream again. */
    public void startChannelPlayback(ShortChannel channel, ShortAsset program, boolean reset) {
        // The stream reloads only when reset is asked or another channel (or nothing) is playing;
        // the same channel keeps playing.
        if (reset || currentAsset == null || !currentAsset.getId().equals(channel.getId())) {
            playAsset(channel, playlist, reset);
        }
        // A programme that is not an EPG entry passes -1 as the end time.
        getPlayerController().setEndTime(program instanceof ShortEpg ? ((ShortEpg) program).getEndTime() : -1L);
    }

    public PlayerControlsView getControls() {
        return controls;
    }

    /** The controls show the asset playing: its programme and times, where it starts, its restart buffer. */
    private void bindControls(AssetMediaUrl value) {
        ShortAsset asset = value.getAsset();
        ShortAsset episode = asset instanceof ShortChannel ? ((ShortChannel) asset).getNow() : null;
        // The programme is the channel's current one, or the asset itself when it is an EPG entry;
        // without one, start and end go in as 0.
        ShortEpg epg = episode instanceof ShortEpg ? (ShortEpg) episode : asset instanceof ShortEpg ? (ShortEpg) asset : null;
        Integer restartBuffer = value.getMediaUrl().getRestartBuffer();
        // The restart buffer arrives in seconds and goes in as milliseconds: 7200 becomes 7200000.
        // Duration is passed as a function, so the controls call playerDuration each time they
        // need it.
        PlayerDataModel model = new PlayerDataModel(asset, episode, epg == null ? 0L : epg.getStartTime(), epg == null ? 0L : epg.getEndTime(),
                value.getInitialPosition() == null ? 0L : value.getInitialPosition(), this::playerDuration, false, false, value.isRestart(),
                asset instanceof ShortChannel && !value.isRestart(), !value.isPaused(), null,
                restartBuffer == null ? null : restartBuffer * 1000L, null);
        controls.bind(model, this, this, this);
        controls.prepareOptionsMenu(controls.getToolbar().getMenu());
        controls.setTrackSelectionVisible(true);
    }

    /** The stream's duration; until the player knows it, a VOD's own duration (s). */
    private long playerDuration() {
        // C.TIME_UNSET is what ExoPlayer reports before it knows the duration.
        long duration = getPlayerController().getPlayer() == null ? C.TIME_UNSET : getPlayerController().getPlayer().getDuration();
        if (duration != C.TIME_UNSET) return duration;
        // A VOD of 3600 s gives 3600000 ms; any other asset gives 0.
        return currentAsset instanceof ShortVod ? ((ShortVod) currentAsset).getDuration() * 1000L : 0L;
    }

    private void seekBy(long offset) {
        if (getPlayerController().getPlayer() == null) return;
        // Clamped at 0: a backward step from 4 s lands at 0, not at -6 s. There is no upper clamp
        // here.
        long position = Math.max(0L, getPlayerController().getPlayer().getCurrentPosition() + offset);
        getPlayerController().getPlayer().seekTo(position);
        // The controls move at once instead of waiting for the next ticker second.
        controls.updateProgress(position);
    }

    // ControlsActionsListener

    @Override
    public void setScrubbing(boolean scrubbing) {
        // A seek happens only on the change from scrubbing to not scrubbing.
        boolean stopped = this.scrubbing && !scrubbing;
        this.scrubbing = scrubbing;
        // The scrub ends where the seek bar was let go.
        if (stopped && getPlayerController().getPlayer() != null) {
            getPlayerController().getPlayer().seekTo(((SeekBar) findViewById(R.id.exo_progress)).getProgress());
        }
    }

    @Override
    public void onScrubStarted(int progress) {
        controls.notifyControlsTouchStart();
    }

    @Override
    public void onPlayPauseClicked() {
        if (getPlayerController().getPlayer() == null) return;
        // Toggles playWhenReady and sets the icon right away rather than on the next tick.
        boolean play = !getPlayerController().getPlayer().getPlayWhenReady();
        getPlayerController().getPlayer().setPlayWhenReady(play);
        controls.refreshPlayPauseIcon(play);
    }

    // ControlItemsCallback

    @Override
    public void playAsset(ShortAsset asset) {
        // A protected channel waits for the PIN, whose result goes to ResultHandler; anything else
        // plays at once with reset.
        if (isPinProtected(asset)) askPin(new ResultHandler(this, asset, true));
        else playAsset(asset, playlist, true);
    }

    @Override
    public void selectAsset(ShortAsset asset) {
        playAsset(asset);
    }

    @Override
    public void goToLive() {
        // Only assets tied to a channel can go live; for others the request does nothing.
        if (currentAsset != null && AssetUtils.getChannelId(currentAsset) != null) {
            setLoading(true);
            playerViewModel.resolveAssetChannel(currentAsset, this);
        }
    }

    @Override
    public void onTrackSelectionClicked() {
        trackSelectionView.show();
    }

    @Override
    public void restartFromBeginning() {
        // Seeks to 0 in the current stream, unlike startRestart, which reloads the asset as a
        // restart.
        seekTo(0);
    }

    @Override
    public void startRestart(boolean fromPause) {
        if (currentAsset == null) return;
        setLoading(true);
        // Reloads as a restart from offset 0, keeping the starting point the intent gave.
        playerViewModel.loadMediaUrl(currentAsset, true, startingPoint, this, 0L);
    }

    @Override
    public void seekTo(int position) {
        if (getPlayerController().getPlayer() != null) getPlayerController().getPlayer().seekTo(position);
        // The controls update even when no player exists.
        controls.updateProgress(position);
    }

    @Override
    public void onPipClicked() {
        // Picture-in-picture needs API 26; on older devices the click does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) enterPictureInPictureMode();
    }

    @Override
    public void onBackClicked() {
        PlayerLauncher.closePlayer(this);
    }

    @Override
    public void onCastClicked() {
        // The cast item shows only while a cast device is around; this screen knows none.
    }

    @Override
    public void onBookmarkClicked() {
        PlayerDataModel model = controls.getCurrentDataModel();
        // Here only the state shown by the controls is flipped.
        if (model != null) controls.setBookmarked(!model.getHasBookmark());
    }

    @Override
    public void onFavClicked() {
        PlayerDataModel model = controls.getCurrentDataModel();
        if (model != null) controls.setFavorite(!model.isFav());
    }

    // GestureCallback

    @Override
    public void seekBackward(boolean fromGesture) {
        // Key and gesture steps are the same 10 s; fromGesture does not change the step.
        seekBy(-SEEK_STEP);
    }

    @Override
    public void seekForward(boolean fromGesture) {
        seekBy(SEEK_STEP);
    }

    @Override
    public void showControls(boolean show, boolean keepShown) {
        // Visibility goes through the view model's flow rather than straight to the controls.
        playerViewModel.getControlsActiveFlow().setValue(show);
    }
}
