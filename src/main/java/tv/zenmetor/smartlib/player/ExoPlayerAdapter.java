/*
 * Adapts an ExoPlayer to the PlayerAdapterHandler reporting base by turning player callbacks,
 * received through the inner PlayerListener, and media-source load events into the base class's
 * notify and set calls. Playback-state changes all go through onPlayerStateChangedEvent. It sends
 * READY, and BUFFERING once a session has started, to onPlayerReadyState. The first READY after a
 * session reset attaches the shared ExoPlayerStateManager singleton, whose 200 ms polling calls
 * back onUpdatePlayerPosition and onSeek. Later READY and BUFFERING changes adjust that manager's
 * expectedPosition and force an immediate position check. initSessionPlayerObjects resets the
 * per-session flags, and detach or release destroys the manager.
 */
package tv.zenmetor.smartlib.player;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.io.IOException;
import java.lang.reflect.Method;

import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;

public class ExoPlayerAdapter extends PlayerAdapterHandler implements ExoPlayerStateManager.IListener, MediaSourceEventListener {
    private static final String TAG = "BpkExoPlayerAdapter";
    private ExoPlayer mPlayer;
    private float mVolume;
    private PlayerListener mPlayerListener;

    /**
     * Set on the first BUFFERING of a session so notifyLoading fires once. Only
     * initSessionPlayerObjects clears it.
     */
    private boolean mLoading;
    /**
     * True once onPlayerReadyState has opened the session. Before that, BUFFERING only reports
     * loading.
     */
    private boolean mStarted;
    private boolean mPreviousPlayWhenReady;
    /**
     * Last state recorded by onPlayerReadyState. A session opens only while this is still
     * STATE_IDLE, the value initSessionPlayerObjects sets.
     */
    private int mPreviousPlaybackState;
    private Timeline.Period mPeriod;
    private ExoPlayerEventListener mEventListener;
    /**
     * Fixed in the constructor from the library version and read by checkPlayer.
     */
    private final boolean mSupportVersion;
    /**
     * These two flags limit the requested and redirected URL reports to one each per session.
     */
    private boolean mRequestedURLReceived;
    private boolean mRedirectedURLReceived;
    private long mDuration;
    /**
     * Video bitrate in kbps. It is -1 after a reset until first measured, and 0 when no video
     * selection is found.
     */
    private int mBitrate;
    private long mPosition;

    public ExoPlayerAdapter() {
        mPeriod = new Timeline.Period();
        mEventListener = new ExoPlayerEventListener(this);
        // Substring matches on the version string, so "2.15.1" or "2.9.0" set the flag, while
        // "2.16.1" does not. "2.16.1" is also the fallback getVersion returns when reflection
        // fails.
        mSupportVersion = getVersion().contains("2.15.")
                || getVersion().contains("2.14.")
                || getVersion().contains("2.13.")
                || getVersion().contains("2.12.")
                || getVersion().contains("2.11.")
                || getVersion().contains("2.10.")
                || getVersion().contains("2.9.")
                || getVersion().contains("2.8.")
                || getVersion().contains("2.7.")
                || getVersion().contains("2.6.");
    }

    @Override
    public boolean attachPlayer(JSObject jsPlayerObject, Object _player, Object _options) {
        // The base class is attached only when checkPlayer accepts the object. The return value
        // tells the caller whether this adapter took the player.
        if (checkPlayer(_player, _options)) {
            super.attachPlayer(jsPlayerObject, _player, _options);
            return true;
        }
        return false;
    }

    @Override
    public void attachPlayerOnSameThread(Object _player, Object _options) {
        super.attachPlayerOnSameThread(_player, _options);
        // The cast relies on the object being an ExoPlayer. Any other type throws
        // ClassCastException here.
        mPlayer = (ExoPlayer) _player;
        mPlayer.addListener(mPlayerListener = new PlayerListener());
        // Volume is read once at attach time. After that it changes only through
        // PlayerListener.onVolumeChanged.
        mVolume = mPlayer.getVolume();
    }

    @Override
    public boolean checkPlayer(Object _player, Object _options) {
        // Only ExoPlayer instances outside the 2.6 - 2.15 version range are handled here
        return _player instanceof ExoPlayer && !mSupportVersion;
    }

    /**
     * Runs for READY, and for BUFFERING after the session has started. The first call of a session
     * opens it; every later call reports stall, resume and pause transitions.
     */
    private void onPlayerReadyState() {
        if (mPlayer == null) return;

        // True only once per session: right after initSessionPlayerObjects, before any READY has
        // been handled.
        if (mStarted == false && mPreviousPlaybackState == ExoPlayer.STATE_IDLE) {
            // Starts the singleton's 200 ms position polling on this player, with this adapter
            // receiving the position and seek callbacks.
            ExoPlayerStateManager.getInstance().attachPlayer(mPlayer, this);

            // This is a new session !
            mDuration = getPlayerDuration();
            // Bitrate is sampled here at start. Afterwards only onDownstreamFormatChanged
            // refreshes it.
            mBitrate = getPlayerBitrate();

            notifyFirstImage();

            // UPDATE : PLAYER CURRENT STATE
            mPreviousPlaybackState = ExoPlayer.STATE_READY;
            mPreviousPlayWhenReady = true;

            mStarted = true;
        } else {
            boolean currentPlayWhenReady = mPlayer.getPlayWhenReady();
            final int currentPlaybackState = mPlayer.getPlaybackState();

            if (currentPlaybackState == ExoPlayer.STATE_BUFFERING) {
                notifyStallStart();

                // Shift the expected position by the time elapsed since the last position update
                ExoPlayerStateManager playerStatemanager = ExoPlayerStateManager.getInstance();
                // The last checkSeek left expectedPosition at position + 200. Example: the
                // position was 10000 at the last tick and 150 ms have passed, so 10200 becomes
                // 10000 and then 10150, matching the wall time that actually elapsed.
                playerStatemanager.expectedPosition -= ExoPlayerStateManager.DEFAULT_STATE_UPDATE_TIME_IN_MS;
                playerStatemanager.expectedPosition += System.currentTimeMillis() - playerStatemanager.lastUpdateTime;

                // Checks immediately instead of waiting for the next tick. This also stamps
                // lastUpdateTime and sets a new expectedPosition.
                playerStatemanager.updatePosition();

            } else if (currentPlaybackState == ExoPlayer.STATE_READY) {
                // Entering READY clears any earlier error status set by load or player errors.
                setStatusCode(200);
                setPlayerErrorCode("");

                // Shift the expected position by the time elapsed since the last position update
                ExoPlayerStateManager playerStatemanager = ExoPlayerStateManager.getInstance();
                playerStatemanager.expectedPosition -= ExoPlayerStateManager.DEFAULT_STATE_UPDATE_TIME_IN_MS;
                playerStatemanager.expectedPosition += System.currentTimeMillis() - playerStatemanager.lastUpdateTime;

                playerStatemanager.updatePosition();

                // The stall end is sent after the position check, so a jump made during the stall
                // is reported as a seek first.
                notifyStallEnd(currentPlayWhenReady);
            }

            // Resume or pause is sent on every pass through this branch, BUFFERING included, based
            // only on the current playWhenReady. Repeats are not filtered here.
            if (currentPlayWhenReady) {
                notifyResume();
            } else {
                notifyPause();
            }

            mPreviousPlaybackState = currentPlaybackState;
            mPreviousPlayWhenReady = currentPlayWhenReady;
        }
    }

    @Override
    public void detachPlayer() {
        // Polling is stopped before the base detach. destroy does nothing when the manager holds
        // no player.
        ExoPlayerStateManager.getInstance().destroy();
        super.detachPlayer();
    }

    @Override
    public void detachPlayerOnSameThread() {
        // The null check makes a second detach a no-op apart from the base call.
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
            mPlayerListener = null;
            mPlayer = null;
        }
        super.detachPlayerOnSameThread();
    }

    @Override
    public int getBitrate() {
        return mBitrate;
    }

    @Override
    public JSValue getCapabilities() {
        // Builds a JS object {adTracking: true} in the core engine's JS context.
        final JSContext context = CoreEngine.getInstance().getJSContext();

        final JSObject jsonCapabilities = context.createJSObject();
        jsonCapabilities.setProperty("adTracking", context.createJSBoolean(true));
        return jsonCapabilities;
    }

    @Override
    public double getDuration() {
        return mDuration;
    }

    /**
     * Returns the bitrate in kbps of the first current selection that is video, using integer
     * division: 2,500,000 bps gives 2500. It returns 0 when there is no player or no match.
     */
    public int getPlayerBitrate() {
        if (mPlayer != null) {
            TrackSelectionArray selections = mPlayer.getCurrentTrackSelections();
            for (TrackSelection trackSelection : selections.getAll()) {
                if (trackSelection != null) {
                    if (trackSelection instanceof AdaptiveTrackSelection) {
                        AdaptiveTrackSelection adaptiveTrackSelection = (AdaptiveTrackSelection) trackSelection;
                        Format selectedFormat = adaptiveTrackSelection.getSelectedFormat();
                        if (selectedFormat != null) {
                            int videoWidth = selectedFormat.width;
                            final String mime = selectedFormat.sampleMimeType;
                            // A format counts as video if it has a positive width or a "video/"
                            // sample MIME type, so audio selections are skipped. An unset bitrate
                            // of -1 divides to 0.
                            if (videoWidth > 0 || mime != null && mime.startsWith("video/")) {
                                return selectedFormat.bitrate / 1000;
                            }
                        }
                    } else {
                        // A non-adaptive selection is read only when its class simple name is
                        // TestTrackSelection, and only through reflection. A failure is printed
                        // and the scan moves on.
                        if (trackSelection.getClass().getSimpleName().equals("TestTrackSelection")) {
                            try {
                                Method method = trackSelection.getClass().getMethod("getSelectedFormat");
                                Format selectedFormat = (Format) method.invoke(trackSelection);
                                if (selectedFormat != null) {
                                    return selectedFormat.bitrate / 1000;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public long getPlayerDuration() {
        if (mPlayer != null) {
            // Live items report 0. Otherwise this is ExoPlayer's duration in ms, which may be
            // C.TIME_UNSET when unknown.
            if (!mPlayer.isCurrentMediaItemLive()) {
                return mPlayer.getDuration();
            }
        }
        return 0;
    }

    @Override
    public double getPosition() {
        return mPosition;
    }

    @Override
    public String getVersion() {
        String ret = "2.16.1";
        try {
            // Reads the static VERSION field by reflection. On any failure, "2.16.1" is returned.
            ret = (String) ExoPlayerLibraryInfo.class.getField("VERSION").get(ExoPlayerLibraryInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public double getVolume() {
        return mVolume;
    }

    @Override
    public String getName() {
        return "Exoplayer";
    }

    /**
     * Re-arms the session-opening branch of onPlayerReadyState by clearing mStarted and setting
     * the previous state to IDLE. It also resets the URL, loading and metric fields.
     */
    @Override
    public void initSessionPlayerObjects() {
        mLoading = false;
        mStarted = false;
        mRequestedURLReceived = false;
        mRedirectedURLReceived = false;
        mBitrate = -1;
        mPosition = 0;
        mDuration = 0;
        mPreviousPlayWhenReady = false;
        mPreviousPlaybackState = ExoPlayer.STATE_IDLE;
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        // The new value is stored even when it is 0, but a layer switch is reported only for a
        // non-zero bitrate.
        int bitrate = getPlayerBitrate();
        mBitrate = bitrate;
        if (bitrate != 0) {
            notifyLayerSwitch(bitrate);
        }
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Reports the URI of the first completed load as the redirected URL. Loads that finish
        // before analytics is initialized do not set the flag.
        if (SmartLib.getInstance().isAnalyticsInitialized() && mRedirectedURLReceived == false) {
            mRedirectedURLReceived = true;
            LoggerManager.getInstance().printDebugLogs(TAG, "Resolved redirected URL: " + loadEventInfo.uri);
            setCustomParameter("report.redirectedURL", loadEventInfo.uri.toString());
        }
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
        // Only canceled loads count as errors. The description is the exception class name with
        // "Error" and "Exception" removed, so InvalidResponseCodeException gives
        // "InvalidResponseCode".
        if (wasCanceled) {
            setStatusCode(3003);
            if (e != null) {
                String description = e.getClass().getSimpleName().replaceAll("Error", "").replaceAll("Exception", "");
                setPlayerErrorCode(description);
                notifyPlayerError(3003, description);
            }
        } else {
            // A non-canceled load error resets the status to 200 with no error code.
            setStatusCode(200);
            setPlayerErrorCode("");
        }
    }

    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Reports the URI of the first load started after analytics is initialized as the
        // requested URL.
        if (SmartLib.getInstance().isAnalyticsInitialized() && mRequestedURLReceived == false) {
            mRequestedURLReceived = true;
            LoggerManager.getInstance().printDebugLogs(TAG, "Requested URL: " + loadEventInfo.uri);
            setCustomParameter("report.requestedURL", loadEventInfo.uri.toString());
        }
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}


    /**
     * Entry point for every state change, fed by both onPlaybackStateChanged and
     * onPlayWhenReadyChanged. STATE_ENDED is only logged.
     */
    public void onPlayerStateChangedEvent(int playbackState) {
        LoggerManager.getInstance().printDebugLogs(TAG, "exoPlayer state : " + playbackState);
        switch (playbackState)
        {
            case ExoPlayer.STATE_BUFFERING:
                LoggerManager.getInstance().printDebugLogs(TAG, "exoPlayer is buffering");
                // BUFFERING goes to onPlayerReadyState only after the session has started, where
                // it becomes a stall. Before that it only signals loading, at most once per
                // session.
                if (mStarted) onPlayerReadyState();
                if (!mLoading) {
                    mLoading = true;
                    LoggerManager.getInstance().printDebugLogs(TAG, "exoPlayer is loading ");
                    notifyLoading();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                LoggerManager.getInstance().printDebugLogs(TAG, "exoPlayer reached end of content");
                break;
            case ExoPlayer.STATE_IDLE:
                LoggerManager.getInstance().printDebugLogs(TAG, "exoPlayer is idling");
                // Every IDLE notifies a close.
                notifyClose();
                break;
            case ExoPlayer.STATE_READY:
                LoggerManager.getInstance().printDebugLogs(TAG, "exoPlayer is ready");
                onPlayerReadyState();
                break;
            default:
                LoggerManager.getInstance().printErrorLogs(TAG, "ERROR : unknown playback state : " + playbackState);
                break;
        }
    }

    @Override
    public void onSeek(ExoPlayer player, long beginningPos, long endPos) {
        // To track player seeking
        notifySeek(beginningPos, endPos);
    }

    /**
     * getPosition returns this value. It changes only through the state manager's callbacks.
     */
    @Override
    public void onUpdatePlayerPosition(ExoPlayer player, long position) {
        // To track player position updating
        mPosition = position;
    }

    @Override
    public void releaseSessionPlayerObjects() {
        // Stops the shared manager's polling at the end of a session.
        ExoPlayerStateManager.getInstance().destroy();
    }

    /**
     * Forwards player callbacks into the adapter: metadata to the event listener, state and
     * playWhenReady changes to onPlayerStateChangedEvent, and errors and volume to the base
     * reporting calls.
     */
    public class PlayerListener implements Player.Listener {

        @Override
        public void onMetadata(Metadata metadata) {
            mEventListener.onMetadata(metadata);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // A play/pause toggle re-runs state handling with the player's current state, so
            // resume or pause gets reported.
            onPlayerStateChangedEvent(mPlayer.getPlaybackState());
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            ExoPlayerAdapter.this.onPlayerStateChangedEvent(state);
        }

        @Override
        public void onPlayerError(final PlaybackException error) {
            LoggerManager.getInstance().printErrorLogs(TAG, "On player error : " +error);

            // Player errors use status 3002, unlike 3003 for canceled loads. The description is
            // built the same way, so PlaybackException gives "Playback".
            setStatusCode(3002);
            if (error != null) {
                String description = error.getClass().getSimpleName().replaceAll("Error", "").replaceAll("Exception", "");
                setPlayerErrorCode(description);
                notifyPlayerError(3002, description);
            }
        }

        @Override
        public void onVolumeChanged(float volume) {
            // Stores the volume first so that getVolume already returns the new value when the
            // change is notified.
            ExoPlayerAdapter.this.mVolume = volume;
            ExoPlayerAdapter.this.notifyVolumeChanged(volume);
        }
    }
}
