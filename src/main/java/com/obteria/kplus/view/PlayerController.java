/*
 * Drives a DRM-protected HLS video-on-demand player. It builds an ActiveCloak agent and media
 * player bound to the view's surface, opens the content URL, and turns player events, view
 * callbacks and Otto bus events into UI updates, heartbeat calls and analytics events. start()
 * must run first: it registers on the bus, creates the player if needed, opens the stream, plays,
 * and hands the view its listener. stop() and reset() undo that work. The event listener, the UI
 * tick timer and the analytics senders share state such as watchDuration, the buffer counters,
 * seekUnit and totalDuration, and every error path ends in ControllerEventListener.onErrorOccurred
 * plus a PLAY_VOD_WITH_ERROR event.
 */
package com.obteria.kplus.view;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;

import com.obteria.activecloakmediasample.ACMS_SendUrlRequestListener;
import com.obteria.activecloakmediasample.internal.data.ACMS_ContentDescriptor;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityBase;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.StopWatch;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.analytics.WatchDurationEvent;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.heartbeat.CSMHeartbeat;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.otto.NoNetworkEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.HandlerTimer;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakDeviceIdChangedListener;
import com.obteria.media.ActiveCloakEventListener;
import com.obteria.media.ActiveCloakEventType;
import com.obteria.media.ActiveCloakException;
import com.obteria.media.ActiveCloakLocaleOption;
import com.obteria.media.ActiveCloakMediaPlayer;
import com.obteria.media.ActiveCloakUrlType;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Owns one ActiveCloakMediaPlayer for the lifetime of the controller; stop() closes its stream but
 * keeps the instance, so a later start() reopens a new URL on the same player.
 */
public class PlayerController {

    /**
     * Null until setUpPlayerIfRequired runs in the first start(), after which it is never reset to
     * null in this class.
     */
    private ActiveCloakMediaPlayer acPlayer = null;
    private ModelContent content;
    public String contentUrl = "";
    private HandlerTimer uiUpdateTimer;
    private long contentPauseTime = -1;
    /**
     * Set from the player on PLAYBACK_STARTED and reset to 0 by reset(); the tick timer clamps the
     * reported position to it.
     */
    private long totalDuration = 0;
    private final ViewPlayer playerView;
    private final PlayerFullScreenChangeListener fullScreenChangeListener;
    private final ControllerEventListener eventListener;
    private final PlayPauseListener playPauseListener;
    /**
     * Picks the paid URL over the free URL everywhere a URL is needed, and turns the heartbeat
     * play/pause calls on or off.
     */
    private boolean isHeartBeatEnabled;
    private final HeartBeatController heartBeatController;
    private final NetworkController networkController;
    /**
     * Guards the Otto registration and the network controller so repeated start() calls register
     * only once; stop() clears it.
     */
    private boolean isRegistered;
    private boolean isMaximized;
    private boolean isPaidContent;
    private String fromSource = "";
    /**
     * Incremented on each BITRATE_CHANGED event and cleared after each heartbeat event, so every
     * heartbeat reports only the changes since the previous one.
     */
    private int bitrateChangedCount = 0;
    /**
     * Set by showError and showRetry and cleared by hideError, hideRetry and reset; while it is
     * set, further showError calls do nothing.
     */
    private boolean isInError = false;
    private String timeElapsed;
    private ArrayList<String> audioOptionsStringList = new ArrayList<>();
    /**
     * A value of -1 means no seek is pending; any other value is applied once on PLAYBACK_STARTED
     * and then set back to -1.
     */
    private long pendingSeekPosition = -1;
    private int seekProgress;
    private boolean isScreenAwake;
    /**
     * One-shot flag for the after-one-minute play analytics; stop() clears it when a timer exists.
     */
    private boolean isPlaybackEventTracked;
    /**
     * Becomes null after each watch-duration send; startWatchDurationTimer recreates it on demand.
     */
    private WatchDurationEvent watchDuration;
    /**
     * Passed to acPlayer.open in openPlayer; reset() swaps in a new instance for the next open.
     */
    private ACPlayerEventListener mEventListener = new ACPlayerEventListener();
    private ActiveCloakAgent mActiveCloakAgent;
    private final MoengageAnalyticsManager moengageAnalyticsManager;
    /**
     * Milliseconds per seek-bar step, totalDuration / 100, so the bar runs from 0 to 100.
     */
    private long seekUnit;
    /**
     * Times each buffering stall, from BUFFERING_START to BUFFERING_END.
     */
    private StopWatch bufferDuationTimer;
    private Calendar watchStartTimeCalendar;
    /**
     * Counts BUFFERING_START events since the last watch-duration send; the stall counted as 1 is
     * recorded as startup buffering.
     */
    private int bufferCounter;
    private String selectedAudioLanguage;
    /**
     * Seconds of the first stall; the BUFFERING_END branch skips recording it when the value is
     * -1.
     */
    private long startupBufferDuration;
    private long totalBufferDuration;
    // Key under which the pause time of the VOD player is stored
    private static final long PLAY_PAUSE_KEY = 200;
    private Activity mActivity;
    private VolumeContentObserver contentObserver;
    private AudioManager audioManager;
    /**
     * Read from STREAM_MUSIC in the constructor; VolumeContentObserver refreshes currentVolume
     * when system settings change.
     */
    private int maxVolume, currentVolume;


    /**
     * Callbacks from the view's controls; start() hands this instance to the view.
     */
    private ViewPlayer.NotifyListener notifyListener = new ViewPlayer.NotifyListener() {
        // Toggles playback. Before pausing, it stores the wall-clock time under PLAY_PAUSE_KEY so
        // that the next play() can tell whether the pause has timed out.
        @Override
        public void onPlayPauseClick() {
            if (isPlaying()) {
                SessionManager.getInstance().setContentPauseTimeForVodPlayer(PLAY_PAUSE_KEY, System.currentTimeMillis());
                pause();
            } else {
                sendResumeProgramToMoengage();
                play();
            }

            // isPlaying() is read after the toggle, so the value sent reflects the new state.
            GoogleAnalyticsManager.trackPlayerPlayback(!isPlaying());
        }

        @Override
        public void onStartOverClick() {
            // Closes the current watch-duration session and opens a new one, rewinds to 0, and
            // then leaves the player paused and hidden, notifying the listener as if the pause had
            // timed out.
            sendWatchDurationToMoengage();
            initializeWatchDuration();
            startWatchDurationTimer();
            seekTo(0);
            pause();
            hidePlayerView();
            playPauseListener.onPlayingAfterTimeOut();
        }

        @Override
        public void onRestartClick() {
            // Restarts the watch-duration session the same way, but leaves reopening the content
            // to the listener.
            sendWatchDurationToMoengage();
            initializeWatchDuration();
            startWatchDurationTimer();
            eventListener.onRestartClick();
        }

        @Override
        public void onVolumeChange(int volumeLevel) {
            playerView.setVolume(volumeLevel);
            // Flags of 0 change the music stream volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
        }

        @Override
        public int getMaxVolume() {
            return maxVolume;
        }

        @Override
        public int getCurrentVolume() {
            return currentVolume;
        }

        @Override
        public void onSeekValueUpdate(int progress) {
            // Converts seek-bar progress to milliseconds: progress 25 with a seekUnit of 36,000
            // gives 900,000 ms.
            int seekMillis = (int) (progress * seekUnit);
            String timeText = UtilityCommon.getHourAndMinutes(seekMillis);
            playerView.updateSeekTrackTimeText(timeText);
        }

        @Override
        public void onStartSeeking() {
            playerView.setSeekTimeTextVisibility(true);
        }

        @Override
        public void onStopSeeking(int position) {
            playerView.setSeekTimeTextVisibility(false);
            // getPlaybackPosition returns -1 when the position can't be read, so in that case any
            // target of 0 or more counts as a forward seek.
            float playerPosition = getPlaybackPosition();
            int progressInMillis = (int) (position * seekUnit);
            GoogleAnalyticsManager.trackPlayerPlaybackSeek(progressInMillis > playerPosition);
            seekTo(progressInMillis);
        }

        @Override
        public void onFullScreenClicked() {
            // The flag is flipped before expand, which stores it again only when a full-screen
            // listener exists.
            isMaximized = !isMaximized;
            expand(isMaximized, true);
        }

        @Override
        public void onAudioOptionSelected(int position) {
            try {
                // The position indexes getAvailableAudioOptions in the same order that
                // MULTIPLE_AUDIO_STREAMS used to build the list the view shows; only
                // ActiveCloakException is caught here.
                List<ActiveCloakLocaleOption> audioOptions = acPlayer.getAvailableAudioOptions();
                ActiveCloakLocaleOption newSelectedLocaleOption = audioOptions.get(position);
                acPlayer.setSelectedAudioLocaleOption(newSelectedLocaleOption);
                // The chosen language name is reported later in the watch-duration event.
                selectedAudioLanguage = newSelectedLocaleOption.getLanguageName();
            } catch (ActiveCloakException e) {
                UtilityCommon.printStackTrace(e);
            }
        }
    };

    /**
     * Creates the first watch-duration event before anything else, initializes the view, and makes
     * the activity's volume keys control the music stream. The volume observer is created here but
     * registered only in start().
     */
    public PlayerController(ActivityBase activity, ViewPlayer playerController, PlayerFullScreenChangeListener fullScreenChangeListener, ControllerEventListener eventListener, PlayPauseListener playPauseListener) {
        initializeWatchDuration();
        moengageAnalyticsManager = new MoengageAnalyticsManager();
        bufferDuationTimer = new StopWatch();
        mActivity = activity;
        this.playerView = playerController;
        this.fullScreenChangeListener = fullScreenChangeListener;
        this.eventListener = eventListener;
        this.playPauseListener = playPauseListener;
        playerView.initialize();
        audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // new Handler() binds to the looper of the constructing thread, so onChange runs on that
        // thread.
        contentObserver = new VolumeContentObserver(new Handler());
        // The heartbeat hooks report errors to the listener and to analytics, close the
        // watch-duration session, and forward heartbeat events to Moengage.
        heartBeatController = new HeartBeatController() {
            @Override
            boolean isPlaying() {
                return PlayerController.this.isPlaying();
            }

            @Override
            void onError(ModelError modelError) {
                PlayerController.this.eventListener.onErrorOccurred(modelError.getFormattedErrorMsg());
                sendPlayErrorToMoengage(modelError);

                sendWatchDurationToMoengage();
            }

            @Override
            void trackHeartBeatEvent(String eventName) {
                sendHeartBeatEventToMoengage(eventName);
            }
        };

        networkController = new NetworkController();
    }

    public void setPaidContent(boolean paidContent) {
        isPaidContent = paidContent;
    }

    public boolean isPaidContent() {
        return isPaidContent;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    @NonNull
    public static ActiveCloakAgent getAgent(@NonNull Context context) throws ActiveCloakException {
        ActiveCloakAgent activeCloakAgent = new ActiveCloakAgent(context,
                new ActiveCloakDeviceIdChangedListener() {
                    @Override
                    public void deviceIdChanged(String previousDeviceId, String currentDeviceId) {
                        /**
                         * This method is used by ACSDK to sends the current deviceId and previous deviceId.
                         */
                    }
                });

        //Setting session information in ACPlayer
        String sessionInfoHeader = null;
        if (SessionManager.getInstance().isUserLoggedIn()) {
            ValidateTokenResponse validateTokenResponse = SessionManager.getInstance().getValidateTokenResponse();
            ACMS_SendUrlRequestListener.m_sessionId = validateTokenResponse.getObteriaSession().getSessionId();
            ACMS_SendUrlRequestListener.m_ticket = validateTokenResponse.getObteriaSession().getTicket();
            // The header has the form Cookie:MAN=SessionId=<id>&Ticket=<ticket>.
            sessionInfoHeader = "Cookie:MAN=SessionId=" + ACMS_SendUrlRequestListener.m_sessionId + "&Ticket=" + ACMS_SendUrlRequestListener.m_ticket;
        } else {
            ACMS_SendUrlRequestListener.m_sessionId = "";
            ACMS_SendUrlRequestListener.m_ticket = "";
        }
        activeCloakAgent.setSessionInfo(sessionInfoHeader);
        // This is a static setting, so it applies to every agent and not only to this one.
        ActiveCloakAgent.setEnableSke(true);
        return activeCloakAgent;
    }

    /**
     * Initialization of ActiveCloakMediaPlayer Player
     */
    private void setup() throws ActiveCloakException {
        // Must run after acPlayer is constructed and before open: it sets the static rights
        // provider, resets the static performance report, binds the view's surface and turns
        // captions off.
        ActiveCloakAgent.setRightsProvider(ActiveCloakAgent.ActiveCloakRightsProvider.OBTERIA);
        ActiveCloakAgent.resetPerfReport(); // Reset the performance report
        acPlayer.setupDisplay(playerView.getSurfaceView(), null);
        acPlayer.setClosedCaptionEnabled(false);
    }

    /**
     * Reports a playback error with the URL in use: the paid or free URL from content, or the
     * public contentUrl field when no content has been set yet.
     */
    public void sendPlayErrorToMoengage(ModelError error) {
        String url;
        if (content != null) {
            if (isHeartBeatEnabled) {
                url = content.getAdditionalInfo().getPaidContentUrl();
            } else {
                url = content.getAdditionalInfo().getFreeContentUrl();
            }
        } else {
            url = contentUrl;
        }

        PayloadBuilder payloadBuilder = VODEvent.getPlayVODErrorToMoengage(content, error, url);
        // Each call uses a new MoengageAnalyticsManager rather than the shared field.
        MoengageAnalyticsManager moengageAnalyticsManager1 = new MoengageAnalyticsManager();
        moengageAnalyticsManager1.trackEvent("PLAY_VOD_WITH_ERROR", payloadBuilder);
    }

    /**
     * Initialize ActiveCloakMediaPlayer player if it is not initialized.
     */
    private void setUpPlayerIfRequired() throws ActiveCloakException {
        // Creates the agent and player only on the first call; later start() calls reuse the same
        // player.
        if (null == acPlayer) {
            mActiveCloakAgent = PlayerController.getAgent(playerView.getContext());
            acPlayer = new ActiveCloakMediaPlayer(mActiveCloakAgent);
            setup();
        }
    }

    private void openPlayer(String url) {
        try {
            UtilityCommon.log("PlayerController", "url : " + url);
            // Closes any open stream first so that the same player instance can open the new URL.
            if (acPlayer.isOpen()) {
                acPlayer.close();
            }
            // The agent is rebuilt on every open so that the session cookie matches the current
            // login state. This new agent goes to the URL request listener, while acPlayer keeps
            // the agent it was constructed with.
            mActiveCloakAgent = PlayerController.getAgent(playerView.getContext());
            // The descriptor is used here only for its stream type, HLS.
            ACMS_ContentDescriptor mContentDescriptor = new ACMS_ContentDescriptor("Test", url, ActiveCloakUrlType.HLS, false, false);
            ACMS_SendUrlRequestListener sendUrlRequestListener = new ACMS_SendUrlRequestListener(null, mActiveCloakAgent, mActivity);
            // Events from this stream arrive on mEventListener, whose PLAYBACK_STARTED branch
            // starts the UI timer.
            acPlayer.open(sendUrlRequestListener, mEventListener, mContentDescriptor.getType(), url, null, -1, 0);
            // The video frame is shown only when open did not throw.
            UtilityCommon.showView(playerView.getVideoFrame());
        } catch (ActiveCloakException | IOException e) {
            UtilityCommon.printStackTrace(e);
            // Code PLR 501 marks a failed open, as distinct from PLR 502 for a failed player setup
            // in start().
            ModelError error = new ModelError("PLR", "501", R.string.general_error_msg);
            eventListener.onErrorOccurred(error.getFormattedErrorMsg());
            sendPlayErrorToMoengage(error);
        }
    }

    /**
     * Resizes the view and swaps the full-screen icon. Analytics fire only for user actions, and
     * isMaximized is updated only when a full-screen listener was supplied.
     */
    public void expand(boolean doFullScreen, boolean isByUser) {
        playerView.expandPlayer(doFullScreen);
        playerView.updateFullScreenDrawable(doFullScreen);
        if (isByUser) {
            GoogleAnalyticsManager.trackPlayerSize(!doFullScreen);
        }
        if (fullScreenChangeListener != null) {
            fullScreenChangeListener.onPlayerFullScreenChange(this, doFullScreen, isByUser);
            isMaximized = doFullScreen;
        }
    }

    /**
     * Programmatic resize: equivalent to expand(isFullScreen, false), so nothing is tracked.
     */
    public void expand(boolean isFullScreen) {
        this.expand(isFullScreen, false);
    }

    /**
     * Seeks in milliseconds; a failure is logged and otherwise ignored.
     */
    private void seekTo(int seekMillis) {
        try {
            acPlayer.seekTo(seekMillis);
        } catch (ActiveCloakException e) {
            UtilityCommon.printStackTrace(e);
        }
    }

    /**
     * Must be set before PLAYBACK_STARTED arrives, because that event is the only place it is
     * applied.
     */
    public void setPendingSeekPosition(long pendingSeekPosition) {
        this.pendingSeekPosition = pendingSeekPosition;
    }

    /**
     * Entry point for playback. On a rooted device it reports APP 203 and stops there, without
     * analytics and without touching the player. Otherwise it clears any error, registers once,
     * resets the UI to a buffering state, opens the stream and plays.
     */
    public void start(ModelContent content, boolean isHeartBeatEnabled) {
        this.content = content;

        if (UtilitySharedPreference.isDeviceRooted()) {
            ModelError error = new ModelError("APP", "203", R.string.error_rooted_device);
            eventListener.onErrorOccurred(error.getFormattedErrorMsg());
        } else {

            this.isHeartBeatEnabled = isHeartBeatEnabled;
            // Removes a previous error view so the new attempt starts clean.
            if (isInError) {
                hideError();
            }

            if (!isRegistered) {
                OttoBusManager.getInstance().register(this);
                networkController.start();
                isRegistered = true;
            }

            try {

                // Shows buffering with a zeroed seek bar and zeroed times until PLAYBACK_STARTED
                // and the tick timer replace them.
                playerView.showLoadingContainer(UtilityCommon.getStringValue(R.string.buffering));
                playerView.showPlayerControlsLayout(true);
                playerView.updateSeekValue(0);
                playerView.updateTimeValue("00:00", "00:00");
                playerView.hideError();
                setUpPlayerIfRequired();
                playerView.showPlaybackSurface(true);
                String contentUrl;
                if (isHeartBeatEnabled) {
                    contentUrl = content.getAdditionalInfo().getPaidContentUrl();
                } else {
                    contentUrl = content.getAdditionalInfo().getFreeContentUrl();
                }
                // A URL without the .m3u8 suffix gets "/a.m3u8" appended, so ".../movie" becomes
                // ".../movie/a.m3u8"; a null URL is passed on unchanged.
                if (contentUrl != null && !contentUrl.endsWith(".m3u8")) {
                    contentUrl += "/a.m3u8";
                }
                openPlayer(contentUrl);
                // play() is called straight after open; real playback is signalled later by
                // PLAYBACK_STARTED.
                play();
                playerView.setNotifyListener(notifyListener);
                playerView.initializeVolumeSettings();
                // Watching descendants of Settings.System lets volume changes reach the observer;
                // stop() unregisters it.
                mActivity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver);
            } catch (ActiveCloakException e) {
                UtilityCommon.printStackTrace(e);
                ModelError error = new ModelError("PLR", "502", R.string.general_error_msg);
                eventListener.onErrorOccurred(error.getFormattedErrorMsg());
                sendPlayErrorToMoengage(error);
            }
        }
    }

    /**
     * Builds the UI timer once, with 1000 and a tick listener, and restarts it on every call,
     * which happens on each PLAYBACK_STARTED.
     */
    private void startTimerTick() {
        if (uiUpdateTimer == null) {
            uiUpdateTimer = new HandlerTimer(1000, new HandlerTimer.OnTickListener() {
                @Override
                public void onTick(int elapsedSeconds) {
                    try {

                        // The position is clamped to totalDuration and the remaining time is
                        // floored at 0, so neither label runs past the ends of the content.
                        long timeElapsedMillis = acPlayer.getPosition();
                        timeElapsedMillis = Math.min(timeElapsedMillis, totalDuration);
                        timeElapsed = UtilityCommon.getHourAndMinutes(timeElapsedMillis);

                        String timeRemaining = UtilityCommon.getHourAndMinutes(Math.max(totalDuration - timeElapsedMillis, 0));
                        playerView.updateTimeValue(timeElapsed, timeRemaining);
                        // seekUnit is totalDuration / 100, so the progress runs from 0 to 100.
                        // With a 3,600,000 ms duration, seekUnit is 36,000 and a position of
                        // 900,000 ms gives progress 25. seekUnit stays 0 until PLAYBACK_STARTED
                        // sets it, and a duration under 100 ms also gives 0, so progress is
                        // shown as 0 in either case.
                        seekProgress = seekUnit > 0 ? (int) (timeElapsedMillis / seekUnit) : 0;
                        playerView.updateSeekValue(seekProgress);

                        // The tick count is turned into milliseconds: 61 gives 61,000, which is
                        // above 60,000, so the play event fires on the first tick past one minute
                        // while playing; the flag then blocks repeats until stop().
                        boolean isOneMinutePassedPlaying = (elapsedSeconds * 1000) > TimeUnit.MINUTES.toMillis(1);
                        if (acPlayer.isPlaying() && isOneMinutePassedPlaying && !isPlaybackEventTracked) {
                            isPlaybackEventTracked = true;
                            GoogleAnalyticsManager.trackVODPlayerPlay(content.getDefaultTitle());
                            try {
                                // Player state is checked again before the bitrate is read,
                                // because getBitRate is queried only for an open, playing stream.
                                if (acPlayer != null && acPlayer.isOpen() && acPlayer.isPlaying()) {
                                    GoogleAnalyticsManager.trackBandwidthPlayback("" + acPlayer.getBitRate());
                                }
                            } catch (ActiveCloakException e) {
                                UtilityCommon.printStackTrace(e);
                            }
                        }
                    } catch (ActiveCloakException e) {
                        UtilityCommon.printStackTrace(e);
                    }
                }
            });
        }
        uiUpdateTimer.start();
    }

    /**
     * Keeps the screen on, then checks the stored pause time, where -1 means none. If the pause
     * timeout has passed, the player stays paused and hidden, the stored time is cleared and the
     * listener is told. Otherwise the view is shown, the player plays, the watch timer runs and
     * the heartbeat starts.
     */
    public void play() {
        acquireWakeScreen();
        long pauseTime = SessionManager.getInstance().getContentPauseTimeForVodPlayer(PLAY_PAUSE_KEY);
        if (pauseTime != -1 && UtilityCommon.isPauseTimeOutWindowOver(pauseTime)) {
            try {
                acPlayer.pause();
                playerView.showPlayerControlsLayout(false);
                playerView.showPlaybackSurface(false);
            } catch (ActiveCloakException e) {
                e.printStackTrace();
            }
            SessionManager.getInstance().setContentPauseTimeForVodPlayer(PLAY_PAUSE_KEY, -1);
            playPauseListener.onPlayingAfterTimeOut();

        } else {
            try {
                playerView.showPlayerControlsLayout(true);
                playerView.showPlaybackSurface(true);
                acPlayer.play();
                startWatchDurationTimer();
                playerView.updatePlayButton(true);
                if (isHeartBeatEnabled) {
                    // Without an entitlement id, APP 102 is reported and the heartbeat is skipped,
                    // but playback is not stopped.
                    if (getEntitlementId() == null) {
                        ModelError modelError = new ModelError("APP", "102", R.string.general_error_msg);
                        eventListener.onErrorOccurred(modelError.getFormattedErrorMsg());
                        sendPlayErrorToMoengage(modelError);
                    } else {
                        heartBeatController.play(getEntitlementId());
                    }
                }

            } catch (ActiveCloakException e) {
                UtilityCommon.printStackTrace(e);
                // The screen is let go again when play fails, so a failed start does not keep the
                // display awake.
                releaseWakeScreen();
            }
        }
    }

    /**
     * The pause analytics are sent before pausing, and the heartbeat is paused when it is enabled.
     * The play button and the screen flag are updated even when there is no player.
     */
    public void pause() {
        try {

            if (acPlayer != null) {
                sendPauseProgramToMoengage();
                acPlayer.pause();
                if (isHeartBeatEnabled) {
                    heartBeatController.pause(getEntitlementId());
                }
            }

            playerView.updatePlayButton(false);

        } catch (ActiveCloakException e) {
            UtilityCommon.printStackTrace(e);
        }
        releaseWakeScreen();
    }

    private void sendPauseProgramToMoengage() {
        // The watch timer is paused so that paused time is not counted as watch time.
        if (watchDuration != null)
            watchDuration.pauseTimer();

        PayloadBuilder payloadBuilder = VODEvent.getPauseProgramPayload(content, UtilityCommon.getCurrentDateTime("HH:mm"));

        // VODEvent.sendPauseEventForVod is a shared static: when it is false, this call sends
        // nothing and only sets it to true, so only later pauses are tracked.
        if (VODEvent.sendPauseEventForVod) {
            moengageAnalyticsManager.trackEvent("PAUSE_CONTENT", payloadBuilder);
        } else {
            VODEvent.sendPauseEventForVod = true;
        }
    }

    public void sendResumeProgramToMoengage() {
        PayloadBuilder payloadBuilder = VODEvent.getResumeProgramPayload(content, UtilityCommon.getCurrentDateTime("HH:mm"));
        moengageAnalyticsManager.trackEvent("RESUME_CONTENT", payloadBuilder);
    }

    /**
     * Any exception while reading the id, including a null content or null additional info, yields
     * null.
     */
    private String getEntitlementId() {
        String entitlementId;
        try {
            entitlementId = content.getAdditionalInfo().getEntitlementId();
        } catch (Exception e) {
            UtilityCommon.log("PlayerController", "Entitlement id is missing");
            entitlementId = null;
        }
        return entitlementId;
    }

    /**
     * Returns -1 when there is no player or the position can't be read.
     */
    public long getPlaybackPosition() {
        long playerPosition = -1;
        try {
            playerPosition = acPlayer.getPosition();
        } catch (NullPointerException | ActiveCloakException e) {
            UtilityCommon.printStackTrace(e);
        }
        return playerPosition;
    }

    /**
     * Returns false when no player exists or the query fails.
     */
    private boolean isPlaying() {
        boolean playing = false;
        try {
            if (acPlayer != null) {
                playing = acPlayer.isPlaying();
            }
        } catch (ActiveCloakException e) {
            UtilityCommon.printStackTrace(e);
        }

        return playing;
    }

    /**
     * Tears down in this order: volume observer, screen flag, a final watch-duration send, bus and
     * network controller, UI timer, then the stream and heartbeat, and finally the view. acPlayer
     * is kept, so start() can reuse it.
     */
    public void stop() {
        mActivity.getContentResolver().unregisterContentObserver(contentObserver);
        releaseWakeScreen();
        sendWatchDurationToMoengage();
        if (isRegistered) {
            OttoBusManager.getInstance().unregister(this);
            networkController.stop();
            isRegistered = false;
        }
        if (uiUpdateTimer != null) {
            uiUpdateTimer.stop();
            isPlaybackEventTracked = false;
        }
        try {
            if (acPlayer != null && acPlayer.isOpen()) {
                acPlayer.close();
                if (isHeartBeatEnabled) {
                    heartBeatController.pause(getEntitlementId());
                }
            }
        } catch (ActiveCloakException e) {
            UtilityCommon.printStackTrace(e);
        }
        playerView.showPlayerControlsLayout(false);
        playerView.showPlaybackSurface(false);
    }

    /**
     * Resolves the string resource and delegates to showError(String).
     */
    public void showError(@StringRes int res) {
        String error = mActivity.getString(res);
        showError(error);
    }

    /**
     * Only the first call takes effect until the error state is cleared; it also stops playback.
     * PLAYBACK_COMPLETED calls this with an empty message.
     */
    public void showError(String error) {
        if (!isInError) {
            isInError = true;
            playerView.hideLoadingContainer();
            stop();
            playerView.showError(error);
        }
    }

    /**
     * Clears the error state; start() calls this before each new attempt.
     */
    private void hideError() {
        isInError = false;
        playerView.hideError();
    }

    public void showLoading(String message) {
        playerView.showLoadingContainer(message);
    }

    public void hideLoading() {
        playerView.hideLoadingContainer();
    }

    /**
     * Unlike showError, this is not guarded by isInError, so each call stops playback again before
     * showing the retry view.
     */
    public void showRetry(View.OnClickListener onClickListener) {
        isInError = true;
        stop();
        playerView.hideLoadingContainer();
        playerView.showRetryContainer(onClickListener);
    }

    /**
     * Clears the error state and removes the retry view.
     */
    public void hideRetry() {
        isInError = false;
        playerView.hideRetryContainer();
    }

    public boolean isMaximized() {
        return isMaximized;
    }

    public void enableFullScreenControl(boolean isEnable) {
        playerView.enableFullScreenButton(isEnable);
    }

    public boolean isInError() {
        return isInError;
    }

    /**
     * Stops playback, swaps in a new event listener for the next open, zeroes the duration, and
     * clears every error and restart view, while keeping the player instance.
     */
    public void reset() {
        stop();
        mEventListener = new ACPlayerEventListener();
        totalDuration = 0;
        isInError = false;
        playerView.hideRestartButton();
        hideRetry();
        hideError();
    }

    /**
     * Delivered by Otto only between start() and stop(), while this controller is registered.
     */
    @Subscribe
    public void onHeartbeatResponse(CSMHeartbeat response) {
        heartBeatController.onHeartbeatResponse(response);
    }

    /**
     * Reports a no-network error. isRegistered stays true, so the bus is still unregistered later
     * by stop().
     */
    @Subscribe
    public void onNoNetwork(NoNetworkEvent networkEvent) {
        //If no network event occurs, unregistering the network receiver
        networkController.stop();
        ModelError modelError = ModelError.getNoNetworkError();
        eventListener.onErrorOccurred(modelError.getFormattedErrorMsg());
        sendPlayErrorToMoengage(modelError);
    }

    /**
     * Acquire (set)  Wake Lock
     */
    private void acquireWakeScreen() {
        // Tracks the window flag in isScreenAwake, so repeated calls add FLAG_KEEP_SCREEN_ON only
        // once, and releaseWakeScreen clears it only once.
        if (!isScreenAwake) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isScreenAwake = true;
        }
    }

    /**
     * Release (unset)  Wake Lock
     */
    private void releaseWakeScreen() {
        if (isScreenAwake) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isScreenAwake = false;
        }
    }

    /**
     * Builds the heartbeat payload with the URL in use and the current bitrate, which is 0 when no
     * stream is open. The event name PAUSED marks the payload as not playing, and any other name
     * marks it as playing.
     */
    private void sendHeartBeatEventToMoengage(String eventName) {
        String url;
        if (isHeartBeatEnabled) {
            url = content.getAdditionalInfo().getPaidContentUrl();
        } else {
            url = content.getAdditionalInfo().getFreeContentUrl();
        }
        int bitrate = 0;
        try {
            if (acPlayer != null && acPlayer.isOpen()) {
                bitrate = acPlayer.getBitRate();
            }
        } catch (ActiveCloakException e) {
            UtilityCommon.printStackTrace(e);
        }

        boolean isPlaying = true;
        if (eventName.equals("PAUSED")) {
            isPlaying = false;
        }

        PayloadBuilder payloadBuilder = VODEvent.getVODHeartBeatPayload(content, bitrateChangedCount, isPaidContent(), url, bitrate, isPlaying);
        moengageAnalyticsManager.trackEvent("PLAY_VOD_HEARTBEAT", payloadBuilder);
        bitrateChangedCount = 0;
    }

    /**
     * Turns player events into UI changes, analytics and errors. The if-chain takes the first
     * matching branch, so the param3 == 403 check is reached only for types not matched above it.
     */
    private class ACPlayerEventListener implements ActiveCloakEventListener {

        @Override
        public void onEvent(ActiveCloakEventType acEventType, long param1, long param2, long param3, String param4) {

            // Uses content, which start() sets before any stream is opened.
            String logString = content.getTitle() + ": " + acEventType.getValue() + " : " + acEventType.toString() + " (" + param1 + ":" + param2 + ":" + param3 + ") " + param4 + "\n";
            UtilityCommon.log("VODPLAYER", logString);

            // The default error; only the 403 branch changes it, and the other error branches
            // replace it.
            ModelError error = new ModelError("CTL", "102", R.string.general_error_msg);

            boolean isError = false;
            if (acEventType == ActiveCloakEventType.PLAYBACK_STARTED) {
                playerView.showPlaybackSurface(true);
                try {
                    // seekUnit example: a duration of 3,600,000 ms gives 36,000 ms per step.
                    totalDuration = acPlayer.getDuration();
                    seekUnit = totalDuration / 100;
                    if (pendingSeekPosition != -1) {
                        seekTo((int) pendingSeekPosition);
                        pendingSeekPosition = -1;
                    }
                } catch (ActiveCloakException e) {
                    UtilityCommon.printStackTrace(e);
                }
                // Starts the per-tick time and seek updates only now that the duration is known.
                startTimerTick();
                playerView.hideLoadingContainer();
            } else if (acEventType == ActiveCloakEventType.BUFFERING_START) {
                playerView.showLoadingContainer(UtilityCommon.getStringValue(R.string.buffering));
                GoogleAnalyticsManager.trackPlayerBuffering(false);
                bufferDuationTimer.start();
                bufferCounter++;
            } else if (acEventType == ActiveCloakEventType.BUFFERING_END) {
                playerView.hideLoadingContainer();
                GoogleAnalyticsManager.trackPlayerBuffering(true);
                bufferDuationTimer.stop();
                // The first stall of a session counts as startup buffering and also adds to the
                // total; later stalls add only to the total. With stalls of 3 s then 2 s, startup
                // is 3 and the total is 5. The watch-duration send resets bufferCounter, so the
                // next session's first stall counts as startup again.
                if (bufferCounter == 1 && startupBufferDuration != -1) {
                    startupBufferDuration = bufferDuationTimer.getElapsedTimeSecs();
                    totalBufferDuration = totalBufferDuration + startupBufferDuration;
                } else {
                    totalBufferDuration = totalBufferDuration + bufferDuationTimer.getElapsedTimeSecs();
                }
            } else if (acEventType == ActiveCloakEventType.PLAYBACK_COMPLETED) {
                // Completion reuses the error path with an empty message, which stops playback,
                // and then offers the restart button.
                showError("");
                playerView.showRestartButton();
            } else if (acEventType == ActiveCloakEventType.MULTIPLE_AUDIO_STREAMS) {
                try {
                    List<ActiveCloakLocaleOption> audioOptions = acPlayer.getAvailableAudioOptions();
                    // The first option is taken as the selected language by default; the view
                    // lists language ids and shows the picker only when there is more than one
                    // option.
                    if (audioOptions != null && audioOptions.size() > 0)
                        selectedAudioLanguage = audioOptions.get(0).getLanguageName();
                    audioOptionsStringList.clear();
                    for (ActiveCloakLocaleOption audioOption : audioOptions) {
                        audioOptionsStringList.add(audioOption.getLanguageId());
                    }
                    if (audioOptions.size() > 1) {
                        playerView.updateAudioList(audioOptionsStringList);
                    }
                } catch (ActiveCloakException e) {
                    UtilityCommon.printStackTrace(e);
                }
            } else if (acEventType == ActiveCloakEventType.BITRATE_CHANGED) {
                try {
                    if (acPlayer != null) {
                        GoogleAnalyticsManager.trackBandwidthBitRateChanged("" + acPlayer.getBitRate());
                        bitrateChangedCount++;
                        // The content end time is the watch start time plus the runtime in seconds
                        // times 1000: a 20:00:00 start with a runtime of 5400 gives 21:30:00.
                        String watchStartTime = UtilityCommon.getFormattedDate(watchStartTimeCalendar, "HH:mm:ss");
                        Calendar contentEndTimeCalendar = Calendar.getInstance();
                        contentEndTimeCalendar.setTimeInMillis(watchStartTimeCalendar.getTimeInMillis() + (content.getRunTime() * 1000));
                        String contentEndTime = UtilityCommon.getFormattedDate(contentEndTimeCalendar, "HH:mm:ss");
                        String url;
                        if (isHeartBeatEnabled) {
                            url = content.getAdditionalInfo().getPaidContentUrl();
                        } else {
                            url = content.getAdditionalInfo().getFreeContentUrl();
                        }
                        PayloadBuilder payloadBuilder = VODEvent.getBitrateChangeVODPayload(content, watchStartTime, contentEndTime, acPlayer.getBitRate(), url);
                        moengageAnalyticsManager.trackEvent("PLAY_BITRATE_CHANGE_VOD", payloadBuilder);

                    }
                } catch (ActiveCloakException e) {
                    UtilityCommon.printStackTrace(e);
                }
            } else if (param3 == 403) {
                isError = true;
                error.setDescription(UtilityCommon.getStringValue(R.string.error_geo_blocking)).setCode("609");
            } else if (isFatalError(acEventType)) {
                isError = true;
                error = getSpecificErrorMessage(param4, acEventType.getValue());
                // Remembers the rooted device, so that the next start() refuses at once with APP
                // 203.
                if (acEventType == ActiveCloakEventType.ROOT_DETECTED) {
                    UtilitySharedPreference.setDeviceRooted(true);
                    error.setCode("203").setDescription(UtilityCommon.getStringValue(R.string.error_rooted_device));
                }
            } else if (acEventType == ActiveCloakEventType.READ_FAILED_ERROR) {
                isError = true;
                error = ModelError.getNoNetworkError();
            }

            // Every error branch ends here: it notifies the listener, sends the error event and
            // closes the watch-duration session.
            if (isError) {
                eventListener.onErrorOccurred(error.getFormattedErrorMsg());
                sendPlayErrorToMoengage(error);
                sendWatchDurationToMoengage();
            }
        }

        /**
         * Lists the event types treated as fatal; any other type that reaches this check is
         * ignored.
         */
        private boolean isFatalError(ActiveCloakEventType acEventType) {

            return acEventType == ActiveCloakEventType.PLAYBACK_ERROR || acEventType == ActiveCloakEventType.DRM_INIT_ERROR ||
                    acEventType == ActiveCloakEventType.LICENSE_UPDATE_FAILED || acEventType == ActiveCloakEventType.SECURECLOCK_UPDATED ||
                    acEventType == ActiveCloakEventType.SECURECLOCK_UPDATE_FAILED || acEventType == ActiveCloakEventType.ABUSE_DETECTED ||
                    acEventType == ActiveCloakEventType.INTERNAL_ERROR || acEventType == ActiveCloakEventType.DRM_LICENSE_NOT_FOUND || acEventType == ActiveCloakEventType.DRM_INVALID_LICENSE ||
                    acEventType == ActiveCloakEventType.DRM_EXPIRED_LICENSE || acEventType == ActiveCloakEventType.DRM_RIGHTS_NOT_AVAILABLE ||
                    acEventType == ActiveCloakEventType.ROOT_DETECTED || acEventType == ActiveCloakEventType.DRM_DECRYPT_FAILED || acEventType == ActiveCloakEventType.DRM_GENERATE_CHALLENGE_FAILED ||
                    acEventType == ActiveCloakEventType.DRM_COMMON_INIT_FAILED || acEventType == ActiveCloakEventType.DRM_BIND_FAILED ||
                    acEventType == ActiveCloakEventType.DRM_GENERATE_LICENSE_ACK_FAILED || acEventType == ActiveCloakEventType.DRM_PROCESS_LICENSE_RESPONSE_FAILED ||
                    acEventType == ActiveCloakEventType.MANIFEST_INVALID || acEventType == ActiveCloakEventType.SKE_ENTITLEMENT_ERROR;
        }

        /**
         * Looks for ": NNN," in the message: 590, 601 or 608 map to the device-limit message with
         * code 608; 140 or 150 map to the renew message with code 801; 204 maps to the blacklisted
         * message. Anything else, including a null message, keeps CTL plus the event value and the
         * general message.
         */
        private ModelError getSpecificErrorMessage(String errorMsg, int errorCode) {
            ModelError error = new ModelError("CTL", "" + errorCode, R.string.general_error_msg);
            if (errorMsg != null) {
                if (errorMsg.contains(": 590,") || errorMsg.contains(": 601,") || errorMsg.contains(": 608,")) {
                    error.setDescription(UtilityCommon.getStringValue(R.string.error_device_limit_reached)).setCode("608");
                } else if (errorMsg.contains(": 140,") || errorMsg.contains(": 150,")) {
                    error.setDescription(UtilityCommon.getStringValue(R.string.please_renew_your_subscription)).setCode("801");
                } else if (errorMsg.contains(": 204,")) {
                    error.setDescription(UtilityCommon.getStringValue(R.string.error_device_black_listed)).setCode("204");
                }
            }
            return error;
        }
    }

    /**
     * Host callbacks: onErrorOccurred gets the formatted message from every error path, and
     * onRestartClick must reopen the content.
     */
    public interface ControllerEventListener {
        void onErrorOccurred(String error);

        void onRestartClick();
    }

    /**
     * Told of every size change, along with whether the user caused it.
     */
    public interface PlayerFullScreenChangeListener {
        void onPlayerFullScreenChange(PlayerController controller, boolean toFullScreen, boolean isByUser);
    }

    /**
     * Called when playback resumes after the pause timeout, and on start over.
     */
    public interface PlayPauseListener  {
        void onPlayingAfterTimeOut();
    }


    /**
     * Hides the loading, control and surface views without stopping the player.
     */
    public void hidePlayerView() {
        playerView.hideLoadingContainer();
        playerView.showPlayerControlsLayout(false);
        playerView.showPlaybackSurface(false);
    }

    /**
     * Clears any error view and shows the surface and controls again.
     */
    public void showPlayerView() {
        playerView.hideError();
        playerView.showPlaybackSurface(true);
        playerView.showPlayerControlsLayout(true);
    }

    /**
     * If no event exists, it creates one and calls itself once. If the event has no stopwatch, it
     * records the start time and starts it. If the stopwatch has stopped, it resumes it; a running
     * stopwatch is left alone.
     */
    private void startWatchDurationTimer() {
        if (watchDuration != null) {
            if (watchDuration.getStopWatch() != null) {
                if (!watchDuration.getStopWatch().isRunning()) {
                    watchDuration.resumeTimer();
                }
            } else {
                watchStartTimeCalendar = Calendar.getInstance();
                watchDuration.startTimer();
            }
        } else {
            initializeWatchDuration();
            startWatchDurationTimer();
        }
    }

    /**
     * Resumes only a session whose stopwatch has already been started.
     */
    public void resumeWatchDuration() {
        if (watchDuration != null && watchDuration.getStopWatch() != null) {
            watchDuration.resumeTimer();
        }
    }

    /**
     * Stops the stopwatch and sends the session with the seek-bar progress (0 to 100), the audio
     * language and the buffer stats. The event is skipped when the elapsed time is not above 0,
     * but the session and buffer counters are cleared either way; startupBufferDuration is kept.
     */
    public void sendWatchDurationToMoengage() {
        if (watchDuration != null && watchDuration.getStopWatch() != null) {
            watchDuration.stopTimer();
            String watchStartTime = UtilityCommon.getFormattedDate(watchStartTimeCalendar, "HH:mm:ss");
            int progress = 0;
            if (playerView != null && playerView.playerSeekBar != null) {
                progress = playerView.playerSeekBar.getProgress();
            }
            String url;
            if (isHeartBeatEnabled) {
                url = content.getAdditionalInfo().getPaidContentUrl();
            } else {
                url = content.getAdditionalInfo().getFreeContentUrl();
            }
            PayloadBuilder payloadBuilder = watchDuration.getWatchDurationVODAttributes(content, watchStartTime, progress, selectedAudioLanguage, startupBufferDuration, bufferCounter, totalBufferDuration, fromSource, url);
            // If calculated watch duration is zero or -ve do not send it to Moengage.
            if (watchDuration.getStopWatch().getElapsedTimeSecs() > 0) {
                moengageAnalyticsManager.trackEvent("WATCH_DURATION_VOD", payloadBuilder);
            }
            watchDuration = null;
            bufferCounter = 0;
            totalBufferDuration = 0;
        }
    }

    /**
     * Starts a fresh, unstarted watch-duration session.
     */
    private void initializeWatchDuration() {
        watchDuration = new WatchDurationEvent();
    }

    /**
     * Keeps the volume slider in sync when system settings change, for example through the
     * hardware keys. Changes made by this process itself are not delivered to it.
     */
    private class VolumeContentObserver extends ContentObserver {

        VolumeContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            playerView.setVolume(currentVolume);
        }
    }
}
