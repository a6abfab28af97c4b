/*
 * Runs the live TV player screen. It turns a channel and an optional program into an HLS stream
 * and plays it in the DRM media player: live, start-over opened with a time_shift offset in
 * seconds, or an archived program seeked in place. It keeps controls, seekbar, program info,
 * heartbeats and analytics in step with playback. Startup runs from performOnActivityCreatedTask
 * through onResume and the program guide response into setUpPlayer, which calls generateStreamUrl
 * and then play. After that, a repeating one-minute timer, heartbeat responses and player events
 * drive changes, and adult-rated programs wait for a passcode; closeCommon is the shared teardown.
 */
package com.obteria.kplus.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obteria.activecloakmediasample.ACMS_SendUrlRequestListener;
import com.obteria.activecloakmediasample.internal.data.ACMS_ContentDescriptor;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivityParentalControl;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.LiveTVEvent;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.StopWatch;
import com.obteria.kplus.analytics.WatchDurationEvent;
import com.obteria.kplus.constant.ConstantCommon;
import com.obteria.kplus.fragment.live.tv.FragmentLiveTv;
import com.obteria.kplus.interfaces.Callback;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.fingerPrint.AliveInfo;
import com.obteria.kplus.model.api.get.fingerPrint.FingerPrintResponse;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.model.api.heartbeat.CSMHeartbeat;
import com.obteria.kplus.model.api.heartbeat.Heartbeat;
import com.obteria.kplus.model.api.validate.token.BBSData;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.otto.FingerPrintNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.otto.PlayerInfoEvent;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.PlayerSession;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.FingerPrintTimer;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.view.VerticalSeekbar;
import com.obteria.kplus.view.dialog.AttemptsExceededDialogFragment;
import com.obteria.kplus.view.dialog.ErrorDialogFragment;
import com.obteria.kplus.view.dialog.ParentalLockDialogFragment;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakDeviceIdChangedListener;
import com.obteria.media.ActiveCloakEventListener;
import com.obteria.media.ActiveCloakEventType;
import com.obteria.media.ActiveCloakException;
import com.obteria.media.ActiveCloakLocaleOption;
import com.obteria.media.ActiveCloakMediaPlayer;
import com.obteria.media.ActiveCloakUrlType;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.mykplus.pinView.LinePinField;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The class for Player screen of the application. It handles the whole UI and
 * device events related to the playback.
 */

public class FragmentPlayer extends FragmentBase {

	// @formatter:off
	public static final String BUNDLE_KEY_CHANNEL = "BUNDLE_KEY_CHANNEL";
	/**
	 * Argument keys that extractProgramToLoad reads when no PlayerSession is stored. The channel
	 * is stored as Gson JSON. The program is stored only as its content id and is looked up again
	 * in the channel's program list.
	 */
	public static final String BUNDLE_KEY_PROGRAM_ID = "BUNDLE_KEY_PROGRAM_ID";

	private static final String TAG = "FragmentPlayer";
	/**
	 * Set once a correct passcode is entered or the attempts run out. On tablets,
	 * onEnterPasscodeDialogDismissed shows the passcode-required error while this is false, and
	 * otherwise clears it for the next dialog.
	 */
	private boolean passcodeEntered=false;
	private View startOverContainerPlayer;
	private RelativeLayout playerProgramInfo;
	private TextView startOverMobileTextView, startOverTabTextView;
	private static final String SCREEN_CODE ="SCREEN_CODE";
	/**
	 * While either dialog flag is true, onResume skips token revalidation and only rebuilds the
	 * player and keeps it paused, or defers the rebuild. Both flags are reset together if
	 * onGetPasscodeResponse hits an IllegalStateException.
	 */
	private boolean isEnterPasscodeDialogVisible = false;
	private boolean isPasscodeLockedDialogVisible = false;
	private static final int FOR_SET_PASSCODE = 1;
	/**
	 * A program guide response is handled only when its tag equals this value. getProgramGuide
	 * replaces it with a new time-plus-random tag on every request, so answers to older requests
	 * are dropped.
	 */
	private String epgRequestTag = TAG + UtilityCommon.currentTimeMillis();
	private int mApiCallCount = 0;
	private static final String STATUS_PAUSED = "PAUSED";
	private static final String STATUS_PLAY = "PLAY";
	private static final int LIVE_PLAYER = 1;
	private AttemptsExceededDialogFragment attemptsExceededPopup;
	private ParentalLockDialogFragment passcodePopup;
	/**
	 * Wall-clock time of the last user pause, or -1 when none is recorded. When play is pressed
	 * again, it is compared with the pause time-out to decide whether adult content needs the
	 * passcode again. resetPlayerForEveryCondition sets it back to -1.
	 */
	private long contentPauseTime = -1; 
	/**
	 * True while an adult program was locked again after the pause time-out. The passcode listener
	 * and resetPlayerForEveryCondition then resume the still-open stream with play() or
	 * startPlayer instead of reopening it.
	 */
	private boolean forPausePlay = false;
	private boolean isAppResumed = false;
	/**
	 * Set by the live button after it has reopened the stream. If a passcode is then required,
	 * onPasscodeEntered reopens live from offset 0 and clears the flag.
	 */
	private boolean playLiveContent = false;
	private boolean playNextContent = false;
	private boolean appInBackground=false;

	/**
	 * The enter-passcode dialog currently shown, kept so that onResume can dismiss it without the
	 * dismissal finishing the activity.
	 */
	private ParentalLockDialogFragment enterPasscodeDialogGlobal;
	/**
	 * Rebuilt by every generateStreamUrl call. play reads the URL and stream type from it and
	 * setUpPlayer reads its SKE flag, so generateStreamUrl must run before either of them.
	 */
	private ACMS_ContentDescriptor mContentDescriptor = null;
	private ActiveCloakAgent mActiveCloakAgent = null;
	private ActiveCloakMediaPlayer mActiveCloakMediaPlayer = null;
	private SeekBar playerSeekBar = null;
	/**
	 * Main-thread handler for the delayed error check, the next heartbeat, hiding the fingerprint,
	 * releasing the orientation and player-error UI. onDestroy removes everything still queued on
	 * it.
	 */
	private final Handler mHandler = new Handler();

	private FrameLayout volumeFrame, audioOptionsFrame;
	private FrameLayout mVideoFrame;
	private ACMS_SendUrlRequestListener sendUrlRequestListener;
	private VerticalSeekbar volumeSeekbar;
	private ImageView playPause, playLive, playNext;
	private ImageView speakerBtn;
	private ImageView multipleAudio;
	private View multipleAudioDivider;
	private ImageView viewFullScreen;

	private View viewPlayerFrame;
	private ArrayList<String> audioOptionsStringList;
	private ArrayAdapter<String> audioOptionsAdapter;
	private ListView audioOptionsListView;

	/**
	 * Closed captions are always off; setUpPlayer passes this fixed value to every new player.
	 */
	private final boolean mClosedCaptionEnabled = false;
	/**
	 * A single listener instance is passed to every open call. Events from each reopened stream
	 * therefore reach the same handler and share the isStreamClosed and isStreamInError guards.
	 */
	private final MyActiveCloakEventListener mEventListener = new MyActiveCloakEventListener();
	private View controlsLayout;

	private AudioManager audioManager = null;
	/**
	 * Highest index of the music stream. It sets the volume seekbar's range, and half of it is the
	 * boundary between the low and full speaker icons.
	 */
	private int maxVolume = 0;

	private boolean isFullScreen = false;

	/**
	 * heartbeatCallTag is the tag of the latest heartbeat request, and only the response carrying
	 * it is handled. heartbeatCookie is copied from the last accepted response and sent with every
	 * following call.
	 */
	private String heartbeatCallTag, heartbeatCookie;
	/**
	 * Enabled in play on the first open of a stream, and only when a heartbeat policy is stored.
	 * streamInError and closeCommon clear it, which also makes heartbeat responses that arrive
	 * late be ignored.
	 */
	private boolean isHeartbeatEnable;
	/**
	 * True when the last play call opened the stream with a positive time_shift. playContent uses
	 * a false value here to detect a start-over that began at the live point.
	 */
	private boolean isTimeShifted;

	private Channel channel;
	private String programId;
	private Program program;
	private boolean isPlayerMaxmizied;
	private boolean isFullScreenExpanded;
	private View nextLiveButtonContainer;
	/**
	 * When either error flag is set, play still opens the stream but starts no heartbeat and no
	 * watch-duration timer. The delayed error check then shows the matching error.
	 */
	private boolean isInErrorDueToOTTEnabled = false;
	private boolean isInErrorDueToIsAuthorisedOrRootedDevice = false;
	private TextView textViewStartTime;
	private TextView textViewEndTime;
	private TextView seekbarPrgressText;
	private boolean isSeekbarPressed = false;

	private CountDownTimer countDownTimer;
	/**
	 * Position in the current program as a percent of its duration, normally 0 to 100. In
	 * start-over, 100 or more means playback has passed the program's end. The tick then moves to
	 * the next program, seekbar touches are blocked and info requests report a null program.
	 */
	private int seekProgress;
	private boolean isWatchedChannelEventTracked = false;
	/**
	 * Cleared by play when it opens a stream and set again by closeCommon when it closes it. While
	 * it is true, every player event is ignored and closeCommon does nothing beyond releasing the
	 * screen and cancelling the timer.
	 */
	private boolean isStreamClosed = true;
	/**
	 * Set when a player error is reported or streamInError shows an error. Further player events
	 * are then ignored, onResume skips revalidation and startPlayerOnResume does nothing. Every
	 * play call clears it before opening.
	 */
	private boolean isStreamInError = false;

	/**
	 * Turned on only after showErrorMessageDelayedCheck finds no authorisation, OTT or
	 * rooted-device error, and turned off in streamInError. The fingerprint overlay and the
	 * fingerprint timer depend on it.
	 */
	private boolean isFingerPrintEnable = false;
	/**
	 * Makes the bandwidth and channel-play analytics in the timer's onFinish fire once per
	 * fragment, after the first full minute with an open, playing stream.
	 */
	private boolean isOneMinutePassed = false;
	/**
	 * Number of completed one-minute timer cycles since the stream was first opened. closeCommon
	 * turns it into watched milliseconds for analytics and resets it to zero.
	 */
	private int timerRefreshCount = 0;
	/**
	 * Consecutive failed heartbeat responses. Any successful response resets it, and reaching the
	 * policy's maximum ends the stream.
	 */
	private int missHeartbeatCount = 0;
	private int bitrateChangedCount = 0;
	/**
	 * Last status actually sent. It is used only to keep a PAUSED heartbeat from being sent again
	 * while the previous one was also PAUSED.
	 */
	private String lastHeartbeatStatus = null;

	/**
	 * A first -999 heartbeat error only pings the server and sets this flag. A second one in a row
	 * ends the stream with a time-sync error, and any other response clears the flag.
	 */
	private boolean isTimeSyncErrorHasOccuredEarlier = false;
	private StopWatch stopWatch;
	
	/**
	 * Gravity values for the fingerprint positions, indexed by column and row.
	 */
	private final int[] gravityHorizontal = new int[] { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
	/**
	 * showFingerPrint takes a position from 1 to 9 and subtracts one. It uses position / 3 as the
	 * row into gravityVertical and position % 3 as the column into gravityHorizontal. For example,
	 * position 6 gives index 5, row 1 and column 2, which is CENTER_VERTICAL | RIGHT.
	 */
	private final int[] gravityVertical = new int[] { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };
	
	
	/**
	 * Seconds back from now at which the next start-over stream opens, or -1 when none is pending.
	 * generateStreamUrl sets it, and setUpPlayer uses it once and resets it to -1.
	 */
	private int startTimeShiftValue = -1;
	
	
	/**
	 * Name of the audio language in use: the first available option when the player reports
	 * multiple audio streams, then the user's choice. It is sent with the watch-duration event.
	 */
	private String selectedAudioLanguage;
	private final int LIVE = 1;
	private final int VOD  = 2;
	private final int LIVE_STARTOVER  = 3;
	/**
	 * One of LIVE, VOD or LIVE_STARTOVER, recomputed by each generateStreamUrl call. It selects
	 * the seekbar arithmetic, seek-touch blocking, session saving on pause and the analytics
	 * program type.
	 */
	private int streamType=LIVE;
	/**
	 * True for a program guide refresh made while a player already exists. The response then
	 * updates the program info, but it neither sets up the player nor shows the retry button and
	 * error popups.
	 */
	private boolean isBackgroundRequest = false;
	private boolean isPausedByUser = false;
	
	/**
	 * Measures each buffering interval, from BUFFERING_START to BUFFERING_END.
	 */
	private StopWatch bufferDuationTimer;
	private String playFrom = "";
	/**
	 * bufferCounter counts buffering starts. startupBufferDuration and totalBufferDuration are
	 * seconds taken from the buffer stopwatch. sendWatchDurationToMoengage sends all three and
	 * then resets them.
	 */
	private int bufferCounter;
	private long startupBufferDuration;
	private long totalBufferDuration;
	/**
	 * Watch-time tracker for the program being watched. sendWatchDurationToMoengage sets it to
	 * null, and startWatchDurationTimer creates a new one when it finds null.
	 */
	private WatchDurationEvent watchDuration;
	//@formatter:on

	private PlayerSession lastPlayerSession;
	/**
	 * Start time of the program whose stream is loaded. In VOD, the player position is shifted by
	 * the gap between this time and the displayed program's start. The next button sets it to zero
	 * before loading.
	 */
	private long lastProgramStartTimeMillis;
	/**
	 * Elapsed-time tracker, paused and resumed with user pauses and buffering. onPause stores it
	 * in SessionManager so that a later setUpPlayer can restore the start-over or VOD position.
	 */
	private PlayerSession playerSession = new PlayerSession();

	/**
	 * Set to false when the parental control activity returns. The next revalidation in onResume
	 * then skips restarting the player once and sets it back to true.
	 */
	private boolean showDialogOnResume = true;

	private boolean apiCallOnResume = true;

	/**
	 * Whether the current program is adult-rated and OTT-enabled. When true, a new open goes
	 * through the passcode request and dialog before it plays.
	 */
	private boolean isAdultContent;
	private boolean forStartOver = false;
	/**
	 * attemptsExhausted keeps the locked message showing on later resumes until a successful
	 * passcode response. passcodeRequiredError does the same for the passcode-required message.
	 */
	private boolean attemptsExhausted = false;
	private boolean nextLiveProgram = false;
	private boolean passcodeRequiredError=false;
	/**
	 * Set when the parental control activity returns OK, so the next correct passcode reopens the
	 * stream at timeShiftDurationGlobal.
	 */
	private boolean passcodeClearedInLiveStream=false;
	/**
	 * Seek time in seconds chosen by the last setUpPlayer, reused when playback is reopened after
	 * the passcode dialog.
	 */
	private int timeShiftDurationGlobal = -1;
	/**
	 * When true, dismissing the enter-passcode dialog on mobile with isOOT set finishes the
	 * activity. onResume clears it before dismissing the dialog itself, and the dismiss handler
	 * sets it back.
	 */
	private boolean closeActivityOnEnterPasscodeDialogDismiss=true;
	/**
	 * Set in onPause and when the app goes to the background, so that startPlayerOnResume sends a
	 * single resume event on return.
	 */
	private boolean sendResumeEventWhenAppIsBroughtToForeground=false;
	private MoengageAnalyticsManager moengageAnalytic;

	/**
	 * The caller must put BUNDLE_KEY_CHANNEL, and optionally BUNDLE_KEY_PROGRAM_ID, into args,
	 * because extractProgramToLoad reads them when no session is stored.
	 */
	public static FragmentPlayer newInstance(Bundle args) {
		FragmentPlayer fragment = new FragmentPlayer();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Instantiates a new fragment player with required arguments in the bundle.
	 * 
	 * @param channel
	 *            {@link Channel} object Channel to be played.
	 * @param program
	 *            {@link Program} object for the Channel.
	 * @param source
	 *            the source from where Player is opened.
	 *            
	 * @return the fragment player
	 */
	public static FragmentPlayer newInstance(Channel channel, Program program, String source) {
		// The source is read back as the analytics category in sendWatchDurationToMoengage. With a
		// null program no id is stored, and extractProgramToLoad then picks the program airing
		// now.
		Bundle bundle = new Bundle();
		bundle.putString("from_source", source);
		bundle.putString(BUNDLE_KEY_CHANNEL, new Gson().toJson(channel));
		if (program != null) {
			bundle.putString(BUNDLE_KEY_PROGRAM_ID, program.getContentId());
		}
		FragmentPlayer playerFragment = new FragmentPlayer();
		playerFragment.setArguments(bundle);
		return playerFragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.player;
	}

	/**
	 * Creates the analytics helper and an idle watch-duration event. Its stopwatch starts only
	 * through startWatchDurationTimer once a stream plays.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		moengageAnalytic = new MoengageAnalyticsManager();
		initializeWatchDuration();
		bufferDuationTimer = new StopWatch();

	}

	/**
	 * Binds the views and syncs the volume seekbar and speaker icon with the current music stream
	 * volume. contentObserver is only created here; setListeners registers it and onDetach
	 * unregisters it.
	 */
	@Override
	protected void initializeViews(View view) {
		Context context = getActivity();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Volume keys control the media (music) stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		contentObserver = new VolumeContentObserver(new Handler());

		playerProgramInfo = (RelativeLayout) view.findViewById(R.id.live_player_program_info);
		viewPlayerFrame = view.findViewById(R.id.player_frame);
		viewFullScreen = (ImageView) view.findViewById(R.id.fullscreen);
		speakerBtn = (ImageView) view.findViewById(R.id.speaker);
		playPause = (ImageView) view.findViewById(R.id.playpause);
		playNext = (ImageView) view.findViewById(R.id.nextImageViewPlayer);

		playLive = (ImageView) view.findViewById(R.id.liveImageViewPlayer);
		multipleAudio = (ImageView) view.findViewById(R.id.multiple_audio);
		multipleAudioDivider = view.findViewById(R.id.multiple_audio_divider);
		volumeFrame = (FrameLayout) view.findViewById(R.id.volumeFrame);
		audioOptionsFrame = (FrameLayout) view.findViewById(R.id.multi_audio_frame);
		mVideoFrame = (FrameLayout) view.findViewById(R.id.VideoViewOutput_Frame);
		controlsLayout = view.findViewById(R.id.controls_layout);
		textViewStartTime = (TextView) view.findViewById(R.id.start_time);
		textViewEndTime = (TextView) view.findViewById(R.id.end_time);
		seekbarPrgressText = (TextView) view.findViewById(R.id.seekbar_progress_text);

		playerSeekBar = (SeekBar) view.findViewById(R.id.controlsSeekBar);
		volumeSeekbar = (VerticalSeekbar) view.findViewById(R.id.player_volume);

		volumeSeekbar.setOnSeekBarChangeListener(onVolumeSeekChanged);

		// The seekbar range equals the stream's index range, so a seekbar progress can be passed
		// to setStreamVolume unchanged.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setMax(maxVolume);

		/** Set current volume */
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setProgressAndThumb(currentVolume);
		// Update volume image
		updatePlayerVolumeImage(currentVolume);

		nextLiveButtonContainer = view.findViewById(R.id.nextLiveButtonContainer);
		startOverContainerPlayer = view.findViewById(R.id.player_start_over_container);
		startOverMobileTextView = (TextView) view.findViewById(R.id.program_start_over_mobile);
		startOverTabTextView = (TextView) view.findViewById(R.id.program_start_over_tablet);

		audioOptionsListView = (ListView) view.findViewById(R.id.multi_audio_list);

		// The adapter keeps a reference to this list. The MULTIPLE_AUDIO_STREAMS event clears and
		// refills it in place and then calls notifyDataSetChanged.
		audioOptionsStringList = new ArrayList<String>();
		audioOptionsAdapter = new ArrayAdapter<String>(context, R.layout.popup_window_audio_item, audioOptionsStringList);
		audioOptionsListView.setAdapter(audioOptionsAdapter);
	}

	/**
	 * Speaker icon image changes based on volume of device.
	 * 
	 * @param progress
	 *            the progress
	 */
	private void updatePlayerVolumeImage(int progress) {
		// Chooses one of three icons by volume index. With maxVolume 15, integer half is 7, so 0
		// shows mute, 1 to 6 show the low icon and 7 or more show the full speaker.
		try {
			// Update volume image
			if (progress <= 0) {
				speakerBtn.setImageDrawable(getResources().getDrawable(R.drawable.volume_mute));
			} else if (progress < (maxVolume / 2)) {
				speakerBtn.setImageDrawable(getResources().getDrawable(R.drawable.volume_down));
			} else {
				speakerBtn.setImageDrawable(getResources().getDrawable(R.drawable.speaker_button));
			}
		} catch (Exception e) {
			UtilityCommon.printStackTrace(e);
		}
	}

	/**
	 * Registers the volume observer on all system settings and wires every player control. The
	 * seekbar, live, next and start-over handlers recompute stream state and then reopen or seek
	 * the stream.
	 */
	@Override
	protected void setListeners() {
		// Listen auto volume changes:
		getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver);

		// Returning true consumes the touch so the thumb cannot be dragged. This happens always in
		// pure live, and in start-over once playback has passed the program's end.
		playerSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Consumes the touch when the user cannot interact with the player
				// seekBar
				return streamType == LIVE || (streamType == LIVE_STARTOVER && seekProgress >= 100);
			}
		});

		// The clicked row index is used directly on getAvailableAudioOptions. This relies on the
		// list having been filled in the same order by the MULTIPLE_AUDIO_STREAMS event.
		audioOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					audioOptionsFrame.setVisibility(View.GONE);

					List<ActiveCloakLocaleOption> audioOptions = mActiveCloakMediaPlayer.getAvailableAudioOptions();

					final ActiveCloakLocaleOption newSelectedLocaleOption = audioOptions.get(position);
					selectedAudioLanguage = newSelectedLocaleOption.getLanguageName();
					mActiveCloakMediaPlayer.setSelectedAudioLocaleOption(newSelectedLocaleOption);
				} catch (ActiveCloakException e) {
					UtilityCommon.printStackTrace(e);
				}
			}
		});

		// Only one of the volume and audio popups is open at a time. The audio popup is moved to
		// the button's x position before it is shown.
		multipleAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				volumeFrame.setVisibility(View.GONE);
				if (audioOptionsFrame.getVisibility() == View.VISIBLE) {
					audioOptionsFrame.setVisibility(View.GONE);
				} else {
					audioOptionsFrame.setX(multipleAudio.getX());
					audioOptionsFrame.setVisibility(View.VISIBLE);
				}
			}
		});

		// Pausing stops the watch timer, pauses the player and reports analytics, and records when
		// it happened. Resuming calls playContent first. If more than the pause time-out has
		// passed and the content is adult, playback is paused again, forPausePlay is set and the
		// passcode dialog is shown.
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (mActiveCloakMediaPlayer.isPlaying()) {
						if (watchDuration != null) {
							watchDuration.pauseTimer();
						}
						pausePlayer(true);
						setPlayIcon();
						GoogleAnalyticsManager.trackPlayerPlayback(true);
						sendPauseProgramToMoengage();
						// Used only by the next press of play, to test the pause time-out.
						contentPauseTime = System.currentTimeMillis();
					} else {
						playContent();
						/**
						 * If the pause time exceeds more than pause time out	and the content 
						 * is adult rated then play will be paused and passcode field will be displayed.
						 */
						if (UtilityCommon.isPauseTimeOutWindowOver(contentPauseTime) && isAdultContent) {
							pausePlayer(true);// lock play option
							forPausePlay = true;
							pausePlayerAndHideControls();// hide play list and player controls/icons
							showEnterPasscodeDialog();
						}
					}
				} catch (ActiveCloakException e) {
					UtilityCommon.printStackTrace(e);
				}catch (Exception exception) {
					UtilityCommon.printStackTrace(exception);
				}
			}
		});

		speakerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				audioOptionsFrame.setVisibility(View.GONE);
				if (volumeFrame.getVisibility() == View.VISIBLE) {
					volumeFrame.setVisibility(View.GONE);
				} else {
					volumeFrame.setX(speakerBtn.getX());
					volumeFrame.setVisibility(View.VISIBLE);
				}
			}
		});

		// isPlayerMaxmizied records a full screen chosen with the button.
		// handleOnConfigurationChange reads it so that rotating to portrait does not undo that
		// choice.
		viewFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				/** Avoid multiple clicks after pressing full screen button **/
				if (viewFullScreen.isEnabled()) {
					volumeFrame.setVisibility(View.GONE);
					audioOptionsFrame.setVisibility(View.GONE);

					if (!isPlayerMaxmizied) {
						isPlayerMaxmizied = true;
						/** Paint layout for full screen mode **/
						performExpandLayout(true);
						performFullscreen(true);
						viewFullScreen.setImageDrawable(getFullScreenDrawable(R.drawable.exit_fullscreen, false));
						GoogleAnalyticsManager.trackPlayerSize(false);

					} else {
						// On mobile, leaving a button full screen also briefly forces portrait
						// through exitFullScreenMobile.
						isPlayerMaxmizied = false;
						exitFullScreenMobile();
						performExpandLayout(false);
						performFullscreen(false);
						viewFullScreen.setImageDrawable(getFullScreenDrawable(R.drawable.fullscreen_player, false));
						GoogleAnalyticsManager.trackPlayerSize(true);

					}
				}
			}
		});

		mVideoFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the video toggles the controls; hiding them also closes both popups and
				// the seek label.
				showPlayerControlsLayout(controlsLayout.getVisibility() == View.VISIBLE ? false : true);
			}

		});

		playerSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isSeekbarPressed = false;
				seekbarPrgressText.setVisibility(View.GONE);

				try {

					// The direction reported to analytics compares the released progress with
					// seekProgress, the last position known before the drag.
					boolean moveForward=false;
					if (userRequestedProgress>seekProgress) {
						moveForward=true;
					}
					GoogleAnalyticsManager.trackPlayerPlaybackTimeShift(moveForward);

					// totalDuration and seekPositionPercent are milliseconds, and seekUnit is one
					// percent of the program. A 60-minute program is 3,600,000 ms, so releasing at
					// 25 gives 900,000 ms into it and a seekUnit of 36,000 ms.
					int totalDuration = program.getDurationMillis();
					int seekPositionPercent = totalDuration * userRequestedProgress / 100;
					int seekUnit = totalDuration / 100;

					// Is seek request valid, in a live program (1: valid, 2: beyond live edge, 3: before archive)
					int seekState = UtilityCommon.isWithinArchiveBoundsUTC(program.getStartDateMillis(), seekPositionPercent,
							channel.getArchiveEndUTCMillis());

					// liveSeek is the live position as a percent of the program. It turns a seek
					// target into an offset behind now.
					int liveSeek = program.getProgressBarValueOfProgram();

					UtilityCommon.log("Player", "totalDuration: " + totalDuration + " seekPositionPercent:" + seekPositionPercent);

					 // Start-over streams are reopened with a time_shift in seconds behind now.
					 // For a valid seek the offset is the distance from the live position: live at
					 // 80, release at 50 and seekUnit 36,000 ms give 30 * 36,000 / 1000 = 1080 s.
					 // Before the archive, playback starts at the archive end less the margin.
					 if (streamType == LIVE_STARTOVER) {
						int startoverProgress = 0;

						if (seekState == 1) {
							long programStartDeltaMillis = lastProgramStartTimeMillis - program.getStartDateMillis();
							int seekDiff = (liveSeek - userRequestedProgress)*seekUnit/1000;
							 startoverProgress = seekDiff;
							
							String format = "SeekUnit: %d\n programStartDeltaMillis: %d\n playerRequestedMillis: %d\n";
							String message = String.format(format, seekUnit, (int) programStartDeltaMillis, userRequestedProgress);
							activityBase.logInDebugText(message);
						} else if (seekState == 3) {
							startoverProgress = (int) ((UtilityCommon.currentTimeMillis() - channel.getArchiveEndUTCMillis())/1000);
							startoverProgress=(int) (startoverProgress-(ConstantCommon.ARCHIVE_MARGIN_MILLIS/1000));
						} else if (seekState == 2) {
							// Beyond the live edge the seekbar value snaps back to the live
							// position and the stream opens at offset 0.
							startoverProgress =  0;
							seekProgress = program.getProgressBarValueOfProgram();
							UtilityCommon.log("FragmentPlayer", "SEEK_INVALID_FORWARD , progress: " + seekProgress + " programid: " +programId);

						}

						// The popup only informs the user; play below still runs with the clamped
						// offset.
						if (seekState == 3) {
							ModelError error = new ModelError("APP", "403",
									R.string.Startover_duration_expired);
							activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
						}

						play(startoverProgress,"ST");
						UtilityCommon.log("FragmentPlayer", "Play from seekbar tracking");
					} else if (program.isProgramEndTimeWithinArchiveLengthSeconds(channel.getArchiveLengthSeconds())) {
						UtilityCommon.log("Player", "totalDuration: " + totalDuration + " seekPositionPercent:" + seekPositionPercent);

						if (seekState == 1) {
							seekProgress = userRequestedProgress;
							UtilityCommon.log("FragmentPlayer", "play SEEK_VALID , progress: " + seekProgress + " programid: " +programId);
						} else {
							long programEndTimeInArchiveMillis = program.getStartDateMillis() + program.getDurationMillis();
							long timeDiff = programEndTimeInArchiveMillis - channel.getArchiveEndUTCMillis();
							timeDiff = timeDiff - ConstantCommon.ARCHIVE_MARGIN_MILLIS;
							seekProgress = (int) (100 - timeDiff / seekUnit);
							UtilityCommon.log("FragmentPlayer", "play !SEEK_VALID , progress: " + seekProgress + " programid: " +programId);

							ModelError error = new ModelError("APP", "403",
									R.string.Startover_duration_expired);
							activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
						}

						// The seek target is seekProgress percents of this program plus the gap
						// between the loaded stream's program start and this program's start. For
						// example, 84 * 36,000 with no gap is 3,024,000 ms.
						long programStartDeltaMillis = lastProgramStartTimeMillis - program.getStartDateMillis();
						int userRequestedPercentMillis = (int) (seekProgress * seekUnit + programStartDeltaMillis);

						mActiveCloakMediaPlayer.seekTo(userRequestedPercentMillis);
						play();
						setPauseIcon();
						onPlayerInfoEvent(new PlayerInfoEvent());
						String format = "SeekUnit: %d\n programStartDeltaMillis: %d\n playerRequestedMillis: %d\n";
						String message = String.format(format, seekUnit, (int) programStartDeltaMillis, userRequestedPercentMillis);
						activityBase.logInDebugText(message);

					} else {
						// A program that ended outside the archive cannot be seeked at all, so the
						// stream stops with the expired error.
						ModelError error = new ModelError("APP", "403",
								R.string.Startover_duration_expired);
						sendPlayErrorToMoengage(error);
						streamInError(error.getFormattedErrorMsg());
					}

				} catch (ActiveCloakException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSeekbarPressed = true;
				seekbarPrgressText.setVisibility(View.VISIBLE);
			}

			// Last progress reported by onProgressChanged, including programmatic changes from the
			// tick. onStopTrackingTouch treats it as the user's target.
			int userRequestedProgress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				userRequestedProgress = progress;

				// Only drags update the floating label. Progress 25 on a 60-minute program is
				// 900,000 ms: VOD shows that as elapsed time, and the other types show the program
				// start plus that time as a clock time.
				if (fromUser) {
					if (program != null) {
						String text;
						int durationTime = program.getDurationMillis() * userRequestedProgress / 100;
						if (streamType == VOD) {
							text = UtilityCommon.getHourAndMinutes(durationTime);
						} else {
							Calendar startCal = Calendar.getInstance();
							startCal.setTimeInMillis(program.getStartDateMillis() + durationTime);
							text = UtilityCommon.getHourAndMinutes(startCal);
						}
						seekbarPrgressText.setText(text);
					}
				}
			}
		});

		// Jumps back to the program airing now with a fresh watch-duration event, a regenerated
		// URL and a reopen at offset 0. Adult OTT programs are then paused and the passcode
		// fetched. playLiveContent is set afterwards, so the passcode listener reopens live once
		// the passcode is entered.
		playLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				initializeWatchDuration();

				Program program = UtilityCommon.getProgramWithinCurrentDeviceTime(channel.getArrayListProgram());
				generateStreamUrl(program);
				populateProgramInfoView(program);
				if (getView() != null) {
					// Hide player controls when going director to live
					nextLiveButtonContainer.setVisibility(View.GONE);
					setPlayIcon();
				}
				// Here missing additional info leaves isOTTEnabled false, so no passcode check is
				// made. The next button below defaults it to true instead, leaving the rating
				// check to decide.
				boolean isOTTEnabled = false;
				String parentRating = null;
				if (program != null && program.getAdditionalInfo() != null) {
					parentRating = program.getAdditionalInfo().getParentalRating();
					isOTTEnabled = program.getAdditionalInfo().isOTTEnabled();
				}
				play(0, "PL");
				try {
					if (UtilityCommon.isAdultRated(parentRating) && isOTTEnabled) {
						isAdultContent = true;
						// pause Player, and check for passcode
						pausePlayerAndCheckForPasscode();
					} else {
						isAdultContent = false;
					}
				} catch (ActiveCloakException e) {
					e.printStackTrace();
				}
				playLiveContent = true;
				UtilityCommon.log("FragmentPlayer", "Play from playLive button");
				showErrorMessageDelayedCheck();
				GoogleAnalyticsManager.trackPlaybackEnd(false);

			}
		});

		playNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This check to be made before starting new timer
				initializeWatchDuration();

				// If the next start-over program is already airing, marking it as start-over makes
				// generateStreamUrl open it from its own start instead of at the live point.
				Program nextStartOverProgram = UtilityCommon.findNextStartOverProgram(channel, programId);
				if(nextStartOverProgram != null){
					if(nextStartOverProgram.isProgramTimeWithCurrentDeviceTime()){
						SessionManager.getInstance().setCurrentProgramSelectedAsStartover(true);
					}
				}
				
				// Zeroed so that no gap from the previously loaded program is applied.
				// generateStreamUrl sets it again for start-over and VOD programs.
				lastProgramStartTimeMillis  = 0;
				
				
				generateStreamUrl(nextStartOverProgram);
				populateProgramInfoView(nextStartOverProgram);
				if (getView() != null) {
					// Hide player controls when going director to live
					nextLiveButtonContainer.setVisibility(View.GONE);
					setPlayIcon();
				}
				String parentRating = null;
				boolean isOTTEnabled = true;
				if (nextStartOverProgram != null && nextStartOverProgram.getAdditionalInfo() != null) {
					parentRating = nextStartOverProgram.getAdditionalInfo().getParentalRating();
					isOTTEnabled = nextStartOverProgram.getAdditionalInfo().isOTTEnabled();
				} 

				// startTimeShiftValue is -1 unless generateStreamUrl set it. play treats any value
				// not above 0 as no time_shift and opens at the live point.
				play(startTimeShiftValue,"PN");
				
				try {
					if (UtilityCommon.isAdultRated(parentRating) && isOTTEnabled) {
						isAdultContent = true;
						// pause Player, and check for passcode
						pausePlayerAndCheckForPasscode();
					} else {
						isAdultContent = false;
					}
				} catch (ActiveCloakException e) {
					e.printStackTrace();
				}
				UtilityCommon.log("FragmentPlayer", "Play from playNextButton");
				showErrorMessageDelayedCheck();
				GoogleAnalyticsManager.trackPlaybackEnd(true);
			}
		});

		View.OnClickListener onStartOverClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Clearing a previous error lets events from the restarted stream be handled
					// again. Start-over then requires server time sync before it classifies the
					// program against the archive.
					if (isStreamInError)
						isStreamInError = false;

					nextLiveButtonContainer.setVisibility(View.GONE);
					setPlayIcon();

					if (!SessionManager.getInstance().isTimeSync()) {
						ModelError error = new ModelError("APP", "104",
								R.string.error_time_sync);
						streamInError(error.getFormattedErrorMsg());
						sendPlayErrorToMoengage(error);
						return;
					}

					// These two checks ask whether the whole program lies in the archive and
					// whether its end does. When only the second holds, the program is partially
					// archived and only its later part can be played.
					boolean isProgramWithinARchibeRange = program.isProgramTimeWithinArchiveLengthSeconds(channel
							.getArchiveLengthSeconds());

					boolean isProgramOutsideLiveStreamStartError = program.isProgramEndTimeWithinArchiveLengthSeconds(channel
							.getArchiveLengthSeconds());

					boolean isProgramOutsideVODStreamStartError = false;
					if (!isProgramWithinARchibeRange && isProgramOutsideLiveStreamStartError) {
						isProgramOutsideVODStreamStartError = true;
					}

					/**
					 * If the current selected program is out of archive range, display an error
					 */
					if (program != null && !isProgramOutsideLiveStreamStartError
							|| (isProgramOutsideVODStreamStartError && isStreamClosed && (streamType == VOD))) {
						ModelError error = new ModelError("APP", "404",
								R.string.Startover_duration_expired);
						streamInError(error.getFormattedErrorMsg());
						sendPlayErrorToMoengage(error);
						return;
					} else {
						if (isProgramOutsideVODStreamStartError) {
							ModelError error = new ModelError("APP", "404",
									R.string.Startover_duration_expired);
							activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
						}
					}

					// forStartOver makes resetPlayerForEveryCondition and the passcode listener
					// resume the open stream. For an open stream the watch duration is reported
					// and restarted before playback restarts.
					if (mActiveCloakMediaPlayer != null) {
						forStartOver = true;
						if (mActiveCloakMediaPlayer.isOpen()) {
							sendWatchDurationToMoengage();
							initializeWatchDuration();
							startWatchDurationTimer();
							// In start-over the stream is reopened with a time_shift. A fully
							// archived program opens from its start, because the start-over flag
							// makes generateStreamUrl compute startTimeShiftValue. Otherwise it
							// opens from the archive end less the margin.
							if(streamType == LIVE_STARTOVER){
								if(isProgramWithinARchibeRange){
									SessionManager.getInstance().setCurrentProgramSelectedAsStartover(true);
									generateStreamUrl(program);
									play(startTimeShiftValue,"SO1");
									if(isAdultContent){
										playerCallForStartOver();
									}
									UtilityCommon.log("FragmentPlayer", "Play from startOverClickListener vod");
								}else if(isProgramOutsideLiveStreamStartError){
									int seekProgress = (int) ((UtilityCommon.currentTimeMillis() - channel.getArchiveEndUTCMillis())/1000);
									seekProgress=(int) (seekProgress-(ConstantCommon.ARCHIVE_MARGIN_MILLIS/1000));
									play(seekProgress,"SO2");
									if(isAdultContent){
										playerCallForStartOver();
									}
									UtilityCommon.log("FragmentPlayer", "Play from startOverClickListener live-starover");
								}
							}else{

								// In VOD the open stream is seeked to the program start. If the
								// player is still not playing after play(), it is reopened at
								// offset 0.
								if (isProgramWithinARchibeRange) {
									// Program is within archive
									mActiveCloakMediaPlayer.seekTo(0);
									play();

									OttoBusManager.getInstance().postNow(new PlayerInfoEvent(channel, program, 0));
									setPauseIcon();

									if(!mActiveCloakMediaPlayer.isPlaying()){
										play(0,"SO3");
										UtilityCommon.log("FragmentPlayer", "Play from startOverClickListener vod seek");
									}

									 if(isAdultContent){
										 playerCallForStartOver();
									 }
								}else if (isProgramOutsideLiveStreamStartError) {
									// Program is partially out of archive. Start playing from a system identified trimmed start timw
									long timeDeltaFromArchiveStartTime = program.getEndTimeMillis() - channel.getArchiveEndUTCMillis();
									int seekUnit = program.getDurationMillis() / 100;

									timeDeltaFromArchiveStartTime -= ConstantCommon.ARCHIVE_MARGIN_MILLIS;

									int archiveSeekPercent = (int) (100 - (timeDeltaFromArchiveStartTime / seekUnit));

									mActiveCloakMediaPlayer.seekTo(archiveSeekPercent * seekUnit);
									int seekProgress = archiveSeekPercent;

									OttoBusManager.getInstance().postNow(new PlayerInfoEvent(channel, program, seekProgress));

									setPauseIcon();
									play();
									 if(isAdultContent){
										 playerCallForStartOver();
									 }

								} 
							}
						} else {
							// Only setup Player will be played for paused time
							startFingerPrintTimer();
							// With the stream closed, the fingerprint timer restarts, the overlays
							// are cleared and setUpPlayer reopens the stream. The start-over flag
							// makes generateStreamUrl compute the offset from the program start.
							showPlayerControlsLayout(true);
							hideLoadingContainer();
							hideErrorContainer();
							SessionManager.getInstance().setCurrentProgramSelectedAsStartover(true);
							UtilityCommon.log("SetupPlayer", "startOverClickListener");
							setUpPlayer();
							 if(isAdultContent){
								 playerCallForStartOver();
							 }
						}
						// After every start-over attempt the delayed check verifies authorisation,
						// OTT and rooted status again.
						showErrorMessageDelayedCheck();
					}
				} catch (ActiveCloakException e) {
					UtilityCommon.printStackTrace(e);
				}
				// Reports whether the large container or one of the start-over text views was
				// tapped.
				GoogleAnalyticsManager.trackPlayerStartover((view == startOverContainerPlayer));
			}
		};
		startOverContainerPlayer.setOnClickListener(onStartOverClickListener);
		startOverTabTextView.setOnClickListener(onStartOverClickListener);
		startOverMobileTextView.setOnClickListener(onStartOverClickListener);

	}

	/**
	 * Without network, the stream is closed and a retry button is shown whose click repeats the
	 * start-over through the tablet text view. With network, the player is paused and the passcode
	 * requested.
	 */
	private void playerCallForStartOver() throws ActiveCloakException {
		if (!UtilityCommon.isNetworkOnline()) {
			activityBase.displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
			UtilityCommon.log("FragmentPlayer", "No network available in  onStartOverClickListener");
			closeCommon();
			showRetryContainer(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideRetryContainer();
					startOverTabTextView.performClick();
				}
			});
		} else {
			pausePlayerAndCheckForPasscode();
		}

	}

	/**
	 * The open player is paused and the controls hidden first. The passcode response, tagged with
	 * TAG, arrives in onGetPasscodeResponse, which shows the enter-passcode dialog.
	 */
	private void pausePlayerAndCheckForPasscode() throws ActiveCloakException {
		// lock play option
		pausePlayer(true);
		// hide play list and player controls/icons
		pausePlayerAndHideControls();
		RestClientController.getPasscode(TAG);
	}

	/**
	 * Pause and resume events carry the program, its stream type label and the current time
	 * formatted as HH:mm.
	 */
	private void sendPauseProgramToMoengage() {

		String selectedDate = getProgramTypeForMoengage();
		String dateTime = UtilityCommon.getCurrentDateTime("HH:mm");
		PayloadBuilder liveTvPausePayload = LiveTVEvent.getPauseProgramPayload(program, selectedDate, dateTime);
		moengageAnalytic.trackEvent("PAUSE_PROGRAM", liveTvPausePayload);

	}

	@Override
	public void onPopupClickYes() {
		super.onPopupClickYes();
	}

	private void sendResumeProgramToMoengage() {
		String selectedDate = getProgramTypeForMoengage();
		String dateTime = UtilityCommon.getCurrentDateTime("HH:mm");
		PayloadBuilder liveTvResumePayload = LiveTVEvent.getResumeProgramPayload(program, selectedDate, dateTime);
		moengageAnalytic.trackEvent("RESUME_PROGRAM", liveTvResumePayload);
	}

	/**
	 * Discards any running tracker without reporting it, so callers that must report the time call
	 * sendWatchDurationToMoengage first.
	 */
	private void initializeWatchDuration() {
		watchDuration = new WatchDurationEvent();

	}

	/**
	 * Method to pause the player
	 * 
	 * @param byUser
	 *            If pause triggered by user seekbar is not updated.
	 * @throws ActiveCloakException
	 */
	private void pausePlayer(boolean byUser) throws ActiveCloakException {
		isPausedByUser = byUser;
		mActiveCloakMediaPlayer.pause();
		// sendHeartbeatCall drops a PAUSED that repeats the last status, so several pauses in a
		// row send a single PAUSED heartbeat.
		sendHeartbeatCall(STATUS_PAUSED);
		playerSession.pause();
		releaseWakeScreen();
	}

	private void showPlayerControlsLayout(boolean visible) {

		if (visible) {
			controlsLayout.setVisibility(View.VISIBLE);
		} else {
			controlsLayout.setVisibility(View.GONE);
			seekbarPrgressText.setVisibility(View.GONE);
			volumeFrame.setVisibility(View.GONE);
			audioOptionsFrame.setVisibility(View.GONE);
		}

	}

	@Override
	protected void registerOtto() {
		OttoBusManager.getInstance().register(this);
	}

	@Override
	protected void unregisterOtto() {
		OttoBusManager.getInstance().unregister(this);
	}

	/**
	 * One-time setup: orientation handling, restoring the program to play, the authorisation and
	 * rooted-device flag, and the loading view. extractProgramToLoad must run before channel is
	 * read below.
	 */
	@Override
	protected void performOnActivityCreatedTask() {
		// Allow network calls on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		SessionManager.getInstance().setShowDialogOnResume(543L, true);
		activityBase.showDebugContainer(true);
		UtilityCommon.sendParentalControlSelectableEvent(false);

		// Let the sensor drive the orientation on mobile only
		if (UtilityCommon.isMobile()) {
			activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// Prepare layout using the current orientation for mobile only.
		if (UtilityCommon.isMobile()) {
			int currentOrientaion = getActivity().getResources().getConfiguration().orientation;
			/** Configurate the layout **/
			handleOnConfigurationChange(currentOrientaion);
		}

		// Get program list to play from last stage
		extractProgramToLoad();

		// Check whether channel is allowed to play or not
		isInErrorDueToIsAuthorisedOrRootedDevice = (channel.isAuthorized() == false ||

		UtilitySharedPreference.isDeviceRooted() == true) ? true : false;

		activityBase.intializeImmersiveMode();
		showLoadingContainer();
	}

	/**
	 * A stored PlayerSession takes precedence over the arguments and supplies the channel and
	 * program id. Otherwise the bundle is used, and without a program id the program airing now is
	 * chosen, which can still leave programId null.
	 */
	private void extractProgramToLoad() {
		lastPlayerSession = SessionManager.getInstance().getPlayerSession();
		if (!lastPlayerSession.isEmpty()) {
			channel = lastPlayerSession.getChannel();
			programId = lastPlayerSession.getProgram().getContentId();
		} else {
			channel = new Gson().fromJson(getArguments().getString(BUNDLE_KEY_CHANNEL), Channel.class);
			programId = getArguments().getString(BUNDLE_KEY_PROGRAM_ID);
			if (programId == null) {
				program = UtilityCommon.getProgramWithinCurrentDeviceTime(channel.getArrayListProgram());
				if(program != null)
					programId = program.getContentId();
			}
		}
	}

	private void generateStreamUrl(Program program) {
		// Rebuilds streamType, programId, the start offsets and the content descriptor. Only
		// start-over channels with a program id can leave LIVE, and in LIVE the program argument
		// is replaced by the program airing now.
		streamType = LIVE;
		String url = channel.getUrl();
		if(program !=null)
			programId= program.getContentId();
		
		if (program != null && program.getContentId() != null && channel.isStartOverEnabled()) {
			boolean isProgramPartiallyWithinArchive;
			boolean isProgramWithinARchibeRange = program.isProgramTimeWithinArchiveLengthSeconds(channel
					.getArchiveLengthSeconds());
			boolean isProgramOutsideARchibeRange = program.isProgramEndTimeWithinArchiveLengthSeconds(channel
					.getArchiveLengthSeconds());

			// Partially archived means the program's end is within the archive length but its
			// start is not.
			if (isProgramWithinARchibeRange == false && isProgramOutsideARchibeRange == true) {
				isProgramPartiallyWithinArchive = true;
			} else {
				isProgramPartiallyWithinArchive = false;
			}

			/**
			 * After tapping pause, once archive time is elapsed due to pause timeout. 
			 * Start streaming archive content and update seekbar to progress posiotion.
			 */
			if(isProgramOutsideARchibeRange && this.lastPlayerSession.getProgram()!=null && this.lastPlayerSession.isTimeShift()  && this.lastPlayerSession.getProgramElapsedTime()>0){
				// Restoring a time-shifted session with elapsed time opens start-over at the
				// seconds between now and the archive end, which is the oldest reachable point.
				streamType = LIVE_STARTOVER;
				startTimeShiftValue =  (int) ((UtilityCommon.currentTimeMillis() - channel.getArchiveEndUTCMillis()) /1000);
				lastProgramStartTimeMillis  = program.getStartDateMillis();
			}else if (!program.isProgramTimeWithCurrentDeviceTime() && !isProgramPartiallyWithinArchive) {
				// A program that is neither airing nor partially archived becomes VOD only when it
				// is fully archived, and then uses the program's own URL. Otherwise streamType
				// stays LIVE and the live channel plays.
				if (program.isProgramTimeWithinArchiveLengthSeconds(channel.getArchiveLengthSeconds())) {
					streamType = VOD;
					lastProgramStartTimeMillis  = program.getStartDateMillis();
					url = channel.getUrl(program);
				}
			} else {
				// Airing and partially archived programs play as start-over on the channel URL.
				streamType = LIVE_STARTOVER;
				// If the Startover button is clicked then we have to start from the beginning of the program
				if (SessionManager.getInstance().isCurrentProgramSelectedAsStartover()) {
					// Offset in seconds since the program start; a program that began 25 minutes
					// ago gives 1500. Partially archived programs start at the archive end less
					// the margin instead. The flag is consumed so later calls keep the live point.
					startTimeShiftValue = (int) ((UtilityCommon.currentTimeMillis() - program.getStartDateMillis()) / 1000);
					if(isProgramPartiallyWithinArchive){
						startTimeShiftValue =  (int) ((UtilityCommon.currentTimeMillis() - channel.getArchiveEndUTCMillis()) /1000);
						startTimeShiftValue=(int) (startTimeShiftValue-(ConstantCommon.ARCHIVE_MARGIN_MILLIS/1000));
					}
					SessionManager.getInstance().setCurrentProgramSelectedAsStartover(false);

				}
				lastProgramStartTimeMillis  = program.getStartDateMillis();
			}
		}

		// Here we have to load the live stream
		if (streamType == LIVE) { 
			// LIVE always shows the program airing now. When none is found, program and programId
			// are cleared and the delayed error check runs.
			program = UtilityCommon.getProgramWithinCurrentDeviceTime(channel.getArrayListProgram());
			if (program != null && program.getContentId() != null) {
				this.program = program;	
				programId = program.getContentId();
			}else {
				programId = null;
				this.program = null;	
				showErrorMessageDelayedCheck();
			}
		} 

		// Rebuilt even when the URL is unchanged; for VOD the URL is the per-program one chosen
		// above.
		mContentDescriptor = new ACMS_ContentDescriptor(channel.getTitle(), url, ActiveCloakUrlType.HLS, true, true);
	}

	/**
	 * Runs one second later and reads channel and program at that time, not when it was posted.
	 * The first failing check among authorisation, OTT enablement and rooted device ends the
	 * stream with its error. Fingerprints are enabled and their timer started only when all checks
	 * pass.
	 */
	private void showErrorMessageDelayedCheck() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ModelError error;
				if (!channel.isAuthorized()) {
					error = new ModelError("CHL", "201",
							R.string.error_not_authorized_channel);
					streamInError(error.getFormattedErrorMsg());
					sendPlayErrorToMoengage(error);
				} else if (program != null && program.getAdditionalInfo() != null && !program.getAdditionalInfo().isOTTEnabled()) {
					error = new ModelError("APP", "202", R.string.error_not_ott_enable);
					streamInError(error.getFormattedErrorMsg());
					sendPlayErrorToMoengage(error);
				} else if (UtilitySharedPreference.isDeviceRooted()) {
					error = new ModelError("APP", "203",
							R.string.error_rooted_device);
					streamInError(error.getFormattedErrorMsg());

					sendPlayErrorToMoengage(error);
				} else {
					isFingerPrintEnable = true;
					startFingerPrintTimer();
				}
			}
		}, 1000);
	}

	/**
	 * A single CountDownTimer is created once and reused, and later calls cancel and restart it.
	 * It ticks every second for 60 seconds and restarts itself in onFinish, so it runs until
	 * closeCommon cancels it. Without server time sync the ticks change nothing.
	 */
	private void refreshViewAfterEveryTick() {

		if (countDownTimer != null) {
			countDownTimer.cancel();
		} else {
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (SessionManager.getInstance().isTimeSync()) {
						if (streamType == LIVE) {
							// In LIVE with no current program, the first tick that finds one shows
							// it. On start-over channels it also reopens the stream as start-over
							// from offset 0.
							Program program = UtilityCommon.getProgramWithinCurrentDeviceTime(channel.getArrayListProgram());

							if (FragmentPlayer.this.program == null) {
								populateProgramInfoView(program);
								if (program != null && channel.isStartOverEnabled()) {
									generateStreamUrl(program);
									// Start loading player for new program only when startover is enabled
									play(0,"Live to Live-Startover");
									checkIfNextProgramIsAdultRated(program);
								}
							} else if (FragmentPlayer.this.program.isProgramTimeWithCurrentDeviceTime() == false) {
								UtilityCommon.log("FragmentPlayer", "tick live , progress: " + seekProgress + " programid: " +programId);
								sendWatchDurationToMoengage();
								populateProgramInfoView(program);
								if (program != null) {
									seekProgress = 0;
									showErrorMessageDelayedCheck();
									if (channel.isStartOverEnabled()) {
										generateStreamUrl(program);
										// Start loading player for new program only when startover is enabled
										play(0,"Live to Live-Startover");
										
									} else {
										initializeWatchDuration();
										startWatchDurationTimer();
									}
								}
								checkIfNextProgramIsAdultRated(program);
							}
						} else if (streamType == LIVE_STARTOVER && seekProgress >= 100) {
							// Start-over has played past the program's end. The next program is
							// looked up at the start plus the elapsed time, and the watch duration
							// and elapsed clock restart from zero. populateProgramInfoView then
							// makes the found program current, or shows channel-only info when
							// none exists.
							UtilityCommon.log("FragmentPlayer", "- pre - getting next program in tick , progress: " + seekProgress + " programid: " +programId);
							long curentTimeMillis = FragmentPlayer.this.program.getStartDateMillis() + playerSession.getProgramElapsedTime();
							Program program = UtilityCommon.findNextOnAirProgram(channel, curentTimeMillis);

							sendWatchDurationToMoengage();
							initializeWatchDuration();
							startWatchDurationTimer();
							if (program != null) {
								seekProgress = 0;
								playerSession.stop();
								playerSession.play();
								
								OttoBusManager.getInstance().postNow(new PlayerInfoEvent(channel, FragmentPlayer.this.program, seekProgress));
								showErrorMessageDelayedCheck();
							} else {

								OttoBusManager.getInstance().postNow(new PlayerInfoEvent(channel, null, seekProgress));
							}
							checkIfNextProgramIsAdultRated(program);
							populateProgramInfoView(program);
							UtilityCommon.log("FragmentPlayer", "- post - getting next program in tick , progress: " + seekProgress + " programid: " +programId);
						} else {
							// Any other case only refreshes labels and progress for the current
							// program.
							updatePlayerSeekbar(FragmentPlayer.this.program);
						}
					}
				}

				@Override
				public void onFinish() {
					if (getView() != null) {
						start();
						try {
							if ((mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isOpen())
									&& ((mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isPlaying()))
									&& isOneMinutePassed == false) {
								isOneMinutePassed = true;
								GoogleAnalyticsManager.trackBandwidthPlayback("" + mActiveCloakMediaPlayer.getBitRate());
								if (channel != null) {
									GoogleAnalyticsManager.trackPlayerPlay(channel.getTitle());
								}
							}
						} catch (ActiveCloakException exception) {
							UtilityCommon.printStackTrace(exception);
						}
					}
					timerRefreshCount++;
				}
			};
		}

		countDownTimer.start();
	}

	/**
	 * A null program counts as not adult. An adult OTT program locks playback: nextLiveProgram is
	 * set, the player paused, the controls hidden, any change-passcode dialog on the tablet menu
	 * closed and the passcode requested.
	 */
	private void checkIfNextProgramIsAdultRated(Program program) {
		if (program == null) {
			isAdultContent = false;
		} else {
			String rating = "";
			boolean isOTTEnabled = false;

			if (program.getAdditionalInfo() != null) {
				rating = program.getAdditionalInfo().getParentalRating();
				isOTTEnabled = program.getAdditionalInfo().isOTTEnabled();
			}
			if (UtilityCommon.isAdultRated(rating) && isOTTEnabled) {
				try {
					nextLiveProgram = true;
					isAdultContent = true;
					pausePlayer(true);// lock play option
					pausePlayerAndHideControls();
					if(UtilityCommon.isTablet()){
						((ActivityMenu)getActivity()).dismissChangePasscodeDialog();
					}
					RestClientController.getPasscode(TAG);
				} catch (ActiveCloakException e) {
					e.printStackTrace();
				}
			} else {
				isAdultContent = false;
			}
		}
	}

	/**
	 * A null program resets the labels and progress to zero. VOD labels show position and
	 * remaining time, and are skipped while the next/live buttons show or a session is stored.
	 * Other types show the program's clock times, and the secondary progress marks the live
	 * position in start-over only.
	 */
	private void updatePlayerSeekbar(Program program) {
		if (program == null) {
			textViewStartTime.setText("00:00");
			textViewEndTime.setText("00:00");
			playerSeekBar.setProgress(0);
		} else {

			if (streamType == VOD) {
				//Update VOD only when it needs to be updated
				if (nextLiveButtonContainer.getVisibility() == View.VISIBLE || lastPlayerSession.isEmpty() == false) {
					return;
				}
				long totalDuration = program.getDurationMillis();
				long playerPosition = 0;
				long remainingTime = totalDuration;

				if (mActiveCloakMediaPlayer != null) {
					try {
						playerPosition = mActiveCloakMediaPlayer.getPosition();
						remainingTime = totalDuration - playerPosition;

					} catch (ActiveCloakException ex) {
						UtilityCommon.printStackTrace(ex);
					}
				}

				// Clamping keeps the labels in range when the position runs past the duration;
				// 3,700,000 ms into a 3,600,000 ms program shows 0 remaining.
				remainingTime = Math.max(remainingTime, 0);
				playerPosition = Math.min(playerPosition, totalDuration);

				textViewStartTime.setText(UtilityCommon.getHourAndMinutes(playerPosition));
				textViewEndTime.setText(UtilityCommon.getHourAndMinutes(remainingTime));
			} else {
				textViewStartTime.setText(program.getProgramStartTime());
				textViewEndTime.setText(program.getProgramEndTime());
			}

			seekProgress = calculateSeekBarProgress(program);
			// The thumb is not moved while the user is dragging it.
			if (isSeekbarPressed == false) {
				playerSeekBar.setProgress(seekProgress);
			}

		}

		if (program != null && streamType == LIVE_STARTOVER) {
			playerSeekBar.setSecondaryProgress(program.getProgressBarValueOfProgram());
		} else {
			playerSeekBar.setSecondaryProgress(0);
		}
		showPlayerHeightWidth();
	}

	private int calculateSeekBarProgress(Program program) {
		// LIVE uses the program's live position. Start-over divides the session's elapsed time by
		// one percent of the duration, so 1,800,000 ms into a 60-minute program gives 50. VOD
		// subtracts the stream-start gap from the position: 1,000,000 ms of 3,600,000 gives 27. A
		// VOD that is not playing keeps the previous value, and 100 remains only if getPosition
		// throws.
		int seekProgress = 100;
		if (streamType == LIVE_STARTOVER) {
			int durationMillis = program.getDurationMillis();
			int seekUnit = durationMillis / 100;
			long programElapsedTime = playerSession.getProgramElapsedTime();
			seekProgress = seekUnit > 0 ? (int) (programElapsedTime / seekUnit) : 0;
			if(seekProgress>99){
				UtilityCommon.log("FragmentPlayer", "tick STARTOVER , progress: " + seekProgress + " programid: " +programId +" programElapsedTime: "+programElapsedTime );
			}
		} else if (streamType == VOD) {
			try {
				if (mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isOpen() && mActiveCloakMediaPlayer.isPlaying()) {
					int durationMillis = program.getDurationMillis();
					long programStartDeltaMillis = lastProgramStartTimeMillis - program.getStartDateMillis();
					long playerCursorMillis = mActiveCloakMediaPlayer.getPosition();
					playerCursorMillis -= programStartDeltaMillis;
					seekProgress = durationMillis > 0 ? (int) ((100 * playerCursorMillis) / durationMillis) : 0;
				} else {
					seekProgress = this.seekProgress;
				}
			} catch (ActiveCloakException e) {
				UtilityCommon.printStackTrace(e);
			}
		} else {
			seekProgress = program.getProgressBarValueOfProgram();
		}
		return seekProgress;
	}

	/**
	 * If the current {@link Channel} is played (in live tv), this method prepare and send the data to the receiving
	 * listeners
	 * 
	 * @param event
	 *            PlayerInfoEvent to send program and channel info
	 * 
	 */
	@Subscribe
	public void onPlayerInfoEvent(PlayerInfoEvent event) {
		// Answers info requests on the Otto bus with the channel, program and seekProgress.
		// Outside VOD, a seekProgress of 100 or more reports a null program.
		if (event.isInfoRequested()) {
			Program program2 = program;
			if (streamType != VOD && seekProgress >= 100) {
				program2 = null;
			}
			PlayerInfoEvent responseEvent = new PlayerInfoEvent(channel, program2, seekProgress);
			OttoBusManager.getInstance().postNow(responseEvent);
		}
	}

	/**
	 * After one second the stream is closed and the guide is requested in the foreground, which
	 * leads on to setUpPlayer.
	 */
	private void getProgramGuideDelayed() {
		UtilityCommon.log("FragmentPlayer", "getProgramGuideDelayed");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeCommon();
				getProgramGuide(false);
			}
		}, 1000);
	}
	
			@Subscribe
			public void onGetProgramGuideResponse(GetProgramGuide getProgramGuide) {
		// Only the response to the latest request is handled. A -999 error code is reported as a
		// time-sync error. On success, the channel's program list is refreshed from the guide and
		// programId resolved again before the player is populated and set up.
		if (getProgramGuide.getTag().equals(epgRequestTag)) {
			
			if(getProgramGuide.getStatus() == false && getProgramGuide.getErrorCode() == -999){
				ModelError error =new  ModelError("APP", "104", R.string.error_time_sync);
				sendPlayErrorToMoengage(error);
				streamInError(error.getFormattedErrorMsg());
			}else{
				isTimeSyncErrorHasOccuredEarlier=false;
			}
			
			if (getProgramGuide.getStatus()) {
				ArrayList<com.obteria.kplus.model.api.get.program.guide.Channel> listChannelProgramGuide = getProgramGuide.getArrayListChannels();

				if (listChannelProgramGuide != null) {
					SessionManager.getInstance().setListChannelProgramGuide(listChannelProgramGuide);
					for (com.obteria.kplus.model.api.get.program.guide.Channel channel1 : listChannelProgramGuide) {
						// The matching guide channel's programs replace this channel's list, and
						// the whole guide is also stored in SessionManager.
						if (channel1.getChannelId().equals(channel.getChannelId())) {
							ArrayList<Program> arrayListProgram = channel1.getArrayListProgram();
							channel.setArrayListProgram(arrayListProgram);
							break;
						}
					}
				}

				Program program = UtilityCommon.getProgramById(channel.getArrayListProgram(), programId);
				// All branches populate and set up the player. They differ in isAdultContent and
				// in whether tab selection is enabled now or only after the passcode.
				if(program != null){
					if (program.getAdditionalInfo() != null && program.getAdditionalInfo().isOTTEnabled()) {
						String parentRating = program.getAdditionalInfo().getParentalRating();
						if (UtilityCommon.isAdultRated(parentRating)) {
							isAdultContent = true;
							populateViewAndSetupPlayer(program);
							
						} else {
							isAdultContent = false;
							populateViewAndSetupPlayer(program);
							UtilityCommon.sendParentalControlSelectableEvent(true);
						}
					} else {
						// A program that is not OTT-enabled plays without a rating check; the
						// delayed check raises the OTT error afterwards.
						SessionManager.getInstance().setShowDialogOnResume(543L, true);
						/**
						 * Program is not ott enabled: no rating check, play it directly.
						 */
						isAdultContent = false;
						UtilityCommon.sendParentalControlSelectableEvent(true);
						populateViewAndSetupPlayer(program);
					}
				}else{
					isAdultContent = false;
					UtilityCommon.sendParentalControlSelectableEvent(true);
					populateViewAndSetupPlayer(program);
				}
			} else {
				// Failed background refreshes stay silent; foreground failures show the retry
				// button and a popup with the error type set to PGC.
				if (isBackgroundRequest == false) {
					hideLoadingContainer();
					retryWithLogMessage(getProgramGuide.getErrorMessageToDisplay(), false);
					getProgramGuide.getInAppError().setType("PGC");
					activityBase.displayPopupWithMessageOk(getProgramGuide.getErrorMessageToDisplayWithCode());
					ModelError error = getProgramGuide.getInAppError();
					error.setApiName(getProgramGuide.getApiName());
					sendPlayErrorToMoengage(error);
				}
			}
		}
	}

	/**
	 * Shows the locked error formatted with the customer care number from the app configuration,
	 * keeps it in the error container and enables parental control selection again.
	 */
	private void showPasscodeLockedErrorInPlayer() {
		String custCareNo = SessionManager.getInstance().getAppConfigDirect().getMain().getCustomer_care_no();
		String message = String.format(getResources().getString(R.string.passcode_locked_please_call_cust_support),Long.parseLong(custCareNo));
		ModelError error = new ModelError("PC", "300",message);
		sendPlayErrorToMoengage(error);
		showErrorContainer(error.getFormattedErrorMsg());
		UtilityCommon.sendParentalControlSelectableEvent(true);
	}

	private void populateViewAndSetupPlayer(Program program) {
		// Program info is skipped when there is no program and the stream is time-shifted or VOD.
		// For adult content with no stored passcode, the info panel stays hidden.
		if (!(program == null && (isTimeShifted || streamType == VOD))) {
			if (isAdultContent && TextUtils.isEmpty(UtilitySharedPreference.getUserPasscode("user_passcode"))) {
				UtilityCommon.hideView(playerProgramInfo);
			} else {
				UtilityCommon.showView(playerProgramInfo);
			}
			// populate program info
			populateProgramInfoView(program);
		}

		// Check whether play back should start or not
		showErrorMessageDelayedCheck();

		// Start player when back ground refresh is complete
		if (isBackgroundRequest == false) {
			// Allow user to change tab selection at this point
			UtilityCommon.sendParentalControlSelectableEvent(true);
			hideErrorContainer();
			UtilityCommon.log("SetupPlayer", "onGetProgramGuideResponse");
			setUpPlayer();
			
			// setUpPlayer can replace this.program through generateStreamUrl, so the info view is
			// refreshed with the program actually loaded.
			populateProgramInfoView(this.program);
			
			// If a ott enabled program is not ocurring,
			// persistently display error message in player in portrait mode.
			if (this.program != null && !this.program.getAdditionalInfo().isOTTEnabled()) {
				// The OTT error flag makes later play calls open without heartbeats or the watch
				// timer.
				isInErrorDueToOTTEnabled = true;
			}

			if(!isAdultContent)
				UtilityCommon.sendParentalControlSelectableEvent(true);
		} 
	}

	private void populateProgramInfoView(Program program) {
		// Does nothing once the view is gone. A null program shows the channel title with a
		// no-program message; otherwise the program becomes current and sets programId. The
		// start-over entry, seekbar and an info event follow in both cases.
		if (getView() != null) {
			if (program == null) {
				UtilityCommon.updateProgramInfoView(getView(), null);
				TextView textView = (TextView) getView().findViewById(R.id.program_title);
				textView.setText(channel.getTitle());
				textView.setVisibility(View.VISIBLE);
				textView = (TextView) getView().findViewById(R.id.program_sub_title);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.error_no_program_info);
			} else {

				this.program = program;
				programId = this.program.getContentId();
				UtilityCommon.updateProgramInfoView(getView(), this.program);

			}

			// Program is to be displayed.
			// Decide whether, it is ended?
			updateStartOverUI(program);

			updatePlayerSeekbar(program);

			OttoBusManager.getInstance().postNow(new PlayerInfoEvent());

		}
	}

	private void updateStartOverUI(Program program) {
		// The start-over entry shows only on start-over channels that have a program. The large
		// container always follows this, together with either the mobile or the tablet text view.
		boolean isStartOverIsEnabled = (channel.isStartOverEnabled() && program != null) ? true : false;
		int value = isStartOverIsEnabled ? View.VISIBLE : View.GONE;
		startOverContainerPlayer.setVisibility(value);
		if (UtilityCommon.isMobile()) {
			startOverMobileTextView.setVisibility(value);
		} else {
			startOverTabTextView.setVisibility(value);

		}
	}

	/**
	 * Set up media player for selected {@link Channel} and start playing.
	 */
	private void setUpPlayer() {

		// Offline, the watch timer resumes, the retry button is shown and the watch duration is
		// reported, so no player is built.
		if (!UtilityCommon.isNetworkOnline()) {
			/** If watch duration not started watch duration, start watch duration from tick **/
			if (watchDuration != null && watchDuration.getStopWatch() != null) {
				watchDuration.resumeTimer();
			}
			retryWithLogMessage(null, false);
			activityBase.displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
			sendPlayErrorToMoengage(ModelError.getNoNetworkError());
			sendWatchDurationToMoengage();
			return;
		}

		hideRetryContainer();
		try {

			// A new agent and media player are built on every setup. The agent receives the
			// session header string built below.
			mActiveCloakAgent = new ActiveCloakAgent(getActivity(), new ActiveCloakDeviceIdChangedListener() {
				@Override
				public void deviceIdChanged(String oldDeviceId, String newDeviceId) {
				}
			});

			// Logged-in users get a value of the form Cookie:MAN=SessionId=<id>&Ticket=<ticket>,
			// and the id and ticket are also kept in the static fields of
			// ACMS_SendUrlRequestListener. Logged-out users get null and empty statics.
			String sessionInfo = "";
			if (SessionManager.getInstance().isUserLoggedIn()) {

				ValidateTokenResponse validateTokenResponse = SessionManager.getInstance().getValidateTokenResponse();
				ACMS_SendUrlRequestListener.m_sessionId = validateTokenResponse.getObteriaSession().getSessionId();
				ACMS_SendUrlRequestListener.m_ticket = validateTokenResponse.getObteriaSession().getTicket();

				sessionInfo = "Cookie:" + "MAN" + "=SessionId=" + ACMS_SendUrlRequestListener.m_sessionId + "&Ticket="
						+ ACMS_SendUrlRequestListener.m_ticket;
			} else {
				ACMS_SendUrlRequestListener.m_sessionId = "";
				ACMS_SendUrlRequestListener.m_ticket = "";
				sessionInfo = null;
			}

			// Set the SessionInfo
			// Refer the Headers tag Cookie
			mActiveCloakAgent.setSessionInfo(sessionInfo);
			// The URL is generated before the player exists, so the SKE setting, the URL and
			// streamType all match the program being loaded.
			generateStreamUrl(program);
			ActiveCloakAgent.setEnableSke(mContentDescriptor.getIsSkeEnabled());
			mActiveCloakMediaPlayer = new ActiveCloakMediaPlayer(mActiveCloakAgent);

			// Use Obteria as the rights provider
			ActiveCloakAgent.setRightsProvider(ActiveCloakAgent.ActiveCloakRightsProvider.OBTERIA);
			mActiveCloakAgent.resetPerfReport();
			final SurfaceView videoSurface = (SurfaceView) getView().findViewById(R.id.VideoViewOutput_Surface);
			// Video is drawn into the SurfaceView inside mVideoFrame.
			mActiveCloakMediaPlayer.setupDisplay(videoSurface, mVideoFrame);
			// Closed captions stay disabled
			mActiveCloakMediaPlayer.setClosedCaptionEnabled(mClosedCaptionEnabled);

			int seekTime = 0;

			// A pending start-over offset is used once and then reset to -1.
			if (program != null && startTimeShiftValue != -1) {
				seekTime = startTimeShiftValue;
				startTimeShiftValue = -1;
			}

			/**
			 * On restart, the program will be calculated from its last played elapsed time.
			 */
			if (!lastPlayerSession.isEmpty() && lastPlayerSession.isTimeShift()) {
				// A restored time-shift session seeks to its saved percent. With live at 70 and
				// saved at 40 on a 60-minute program, 30 * 36,000 ms = 1,080,000 ms, which is 1080
				// s. The saved elapsed time is then zeroed so it is not applied twice.
				int liveSeek = program.getProgressBarValueOfProgram();
				int diff = liveSeek - lastPlayerSession.getProgressbarPosition();
				int durationMillis = program.getDurationMillis();
				int seekUnit = durationMillis / 100;
				int seekTimeMillis = diff * seekUnit;
				seekTime = (int) (seekTimeMillis / 1000);
				this.seekProgress = lastPlayerSession.getProgressbarPosition();
				UtilityCommon.log("FragmentPlayer", "setupPlayer, progress: " + seekProgress + " programid: " +programId);
				lastPlayerSession.setProgramElapsedTimeMillis(0);	
			} 
			timeShiftDurationGlobal = seekTime;
			
			// Adult content that was not resumed from a passcode dialog requests the passcode
			// instead of playing. Playback then happens in the passcode listener with
			// timeShiftDurationGlobal, and the tick timer starts in both cases.
			if (isAdultContent && !isAppResumed) {
				RestClientController.getPasscode(TAG);
			} else {
				hideLoadingContainer();
				play(seekTime, "SP");
			}
			UtilityCommon.log("FragmentPlayer", "Play from setupPlayer");
			refreshViewAfterEveryTick();

		} catch (ActiveCloakException exception) {
			// A player error during setup shows the retry button and a general error popup with
			// code 501.
			UtilityCommon.printStackTrace(exception);
			retryWithLogMessage("An ActiveCloakException was thrown by the Player. " + "Result = " + exception.getResult()
					+ " Message = " + exception.getMessage(), false);

			/** Set the general error message for all the exception **/
			ModelError error = new ModelError("PLR", "501", R.string.general_error_msg);
			activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
			sendPlayErrorToMoengage(error);
		}

	}

	private void sendHeartbeatCall(String status) {
		/** A repeated PAUSED status is not sent again **/
		if (status != null && (STATUS_PAUSED.equals(status) == false || status.equals(lastHeartbeatStatus) == false)) {
			// A heartbeat also needs a channel and an enabled heartbeat. Each send gets a new tag,
			// so only its own response is handled, and it also emits a heartbeat analytics event.
			if (channel != null && isHeartbeatEnable) {
				lastHeartbeatStatus = status;
				heartbeatCallTag = generateHeartbeatTag(status, channel);
				if (activityBase != null) {
					activityBase.logInDebugText("Heartbeat Sent: " + "-- : " + heartbeatCallTag + "\n");
				}
				sendHeartBeatEventToMoengage(status);
				RestClientController.CSMHeartbeatCall(heartbeatCallTag, channel.getChannelId(), status, heartbeatCookie);

			}

		} else if (activityBase != null) {
			activityBase.logInDebugText("Heartbeat IGNORE: " + status + " : -- : " + heartbeatCallTag + "\n");
		}
	}

	private void sendHeartBeatEventToMoengage(String status) {
		// Bitrate is 0 when no stream is open. The number of bitrate changes since the previous
		// heartbeat is sent and then reset.
		int bitRate = 0;
		try {
			if (mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isOpen()) {
				bitRate = mActiveCloakMediaPlayer.getBitRate();
			}
		} catch (ActiveCloakException e) {
			UtilityCommon.printStackTrace(e);
		}
		
			boolean isPlaying = true;
			if (status.equals(STATUS_PAUSED)) {
				isPlaying = false;
			}
		
			String selectedDate = getProgramTypeForMoengage();
			PayloadBuilder liveTvHeartbeatPayload = LiveTVEvent.getLiveTVHeartBeatPayload(bitrateChangedCount,channel, program, bitRate, isPlaying,
					selectedDate);
			moengageAnalytic.trackEvent("PLAY_LIVETV_HEARTBEAT", liveTvHeartbeatPayload);
			bitrateChangedCount = 0;
	}

	/**
	 * The timestamp makes each tag unique, so a response to an older heartbeat never matches
	 * heartbeatCallTag.
	 */
	private String generateHeartbeatTag(String status, Channel channel) {
		return status + " - " + channel.getTitle() + " - " + channel.getChannelId() + " - " + UtilityCommon.currentTimeMillis();
	}

	private void streamInError(String errorMessage) {
		
		// Heartbeats are disabled before closing so that no further heartbeat is scheduled. The
		// error container is shown only when the next/live buttons are not, the popup only when no
		// other popup is open, and fingerprints are turned off.
		isHeartbeatEnable = false;
		closeCommon();

		showPlayerControlsLayout(false);
		if(nextLiveButtonContainer.getVisibility() != View.VISIBLE){
			isStreamInError = true;
			showErrorContainer(errorMessage);
		}

		if (activityBase != null && activityBase.isPopupVisible() == false) {
			activityBase.displayPopupWithMessageOk(errorMessage);
		}

		isFingerPrintEnable = false;
		hideFingerPrintInfo();
	}

	@Subscribe
	public void onHeartbeatResponse(CSMHeartbeat response) {

		/**
		 * Ignore the heart beat response under the following condition: 1. Received tag is null 2. the tag is not
		 * the one of the last heart beat call 3. heart beat is disabled
		 */

		boolean ignoreHeartbeatResponse = false;

		if (response.getTag() == null || response.getTag().equals(heartbeatCallTag) == false || isHeartbeatEnable == false) {
			ignoreHeartbeatResponse = true;
		}

		if (ignoreHeartbeatResponse == false) {
			Heartbeat heartbeat = response.getHeartbeat();
			// A successful response resets the miss and time-sync counters. OK, or error 1004,
			// stores the cookie and heartbeat policy. Any other error ends the stream with a CSM
			// code taken from the response, using the 1006 message when that code comes back.
			if (response.getStatus() && heartbeat != null) {

				if (activityBase != null) {
					activityBase.logInDebugText("Heartbeat Resp: " + heartbeat.getStatus() + " : " + response.getTag() + "\n");
				}
				isTimeSyncErrorHasOccuredEarlier=false;
				missHeartbeatCount = 0;
				// Error code 1004 is not treated as an error.
				if (heartbeat.isOK() || (heartbeat.getError() != null && heartbeat.getError().getCode() == 1004)) {

					// A response without a cookie keeps the previous one.
					if (response.getCookieValue() != null) {
						heartbeatCookie = response.getCookieValue();
					}

					SessionManager.getInstance().setHeartbeat(heartbeat);
				} else {
					if (activityBase != null) {
						activityBase.logInDebugText("Heartbeat Error: " + heartbeat.getError() + "\n");
					}
					String errorCode = "610";
					/** Set the general error message for all the exception **/
					int errorMessage = R.string.error_csm_limit;

					if (heartbeat.getError() != null) {
						errorCode = heartbeat.getError().getCode() + "";
						if (heartbeat.getError().getCode() == 1006)
							errorMessage = R.string.error_csm_1006;
					}
					ModelError error = new ModelError("CSM", errorCode, errorMessage);

					streamInError(error.getFormattedErrorMsg());
					error.setApiName(response.getApiName());
					sendPlayErrorToMoengage(error);
					sendWatchDurationToMoengage();
					return;
				}
			} else {
				// update the counter PlayerHeartBeatMissed.
				missHeartbeatCount++;
				// A failed response falls back to the stored policy. With getMaxMissedHeartbeats
				// 3, the third consecutive failure ends the stream, shown as a no-network error
				// when the device is offline.
				heartbeat = SessionManager.getInstance().getHeartbeat();
				if (heartbeat != null) {
					if (missHeartbeatCount >= heartbeat.getPolicy().getMaxMissedHeartbeats()) {
						ModelError error = new ModelError("CSM", "601",
								R.string.general_error_msg);

						if (!UtilityCommon.isNetworkOnline()) {
							error = ModelError.getNoNetworkError();
						}

						streamInError(error.getFormattedErrorMsg());
						error.setApiName(response.getApiName());
						sendPlayErrorToMoengage(error);
						sendWatchDurationToMoengage();
						return;
					}
				}
				
				// A -999 error code pings the server, and two such responses in a row end the
				// stream with a time-sync error.
				if(response.getErrorCode() == -999){
					
					RestClientController.pingServer(null);
					
					if(isTimeSyncErrorHasOccuredEarlier){
						ModelError error =new  ModelError("CSM", "104", R.string.error_time_sync);
						streamInError(error.getFormattedErrorMsg());
						error.setApiName(response.getApiName());
						sendPlayErrorToMoengage(error);
						sendWatchDurationToMoengage();
						return;
						
					}
					isTimeSyncErrorHasOccuredEarlier=true;
				}else{
					isTimeSyncErrorHasOccuredEarlier=false;
				}
			}

			// The next heartbeat is scheduled only when a policy is known, after the policy's
			// interval in seconds; 30 gives 30,000 ms. A pending one is removed first, so only one
			// is ever queued.
			if (heartbeat != null) {
				if (mHandler != null) {
					mHandler.removeCallbacks(sendFutureHeartbeatRunnable);
				}
				mHandler.postDelayed(sendFutureHeartbeatRunnable, heartbeat.getPolicy().getHeartbeatInterval() * 1000);
			}
		} else {
			activityBase.logInDebugText("Heartbeat Resp: " + response.getTag() + isHeartbeatEnable + " - IGNORED \n");
		}
	}

	/**
	 * Shows the retry button. Its click closes the stream and requests the guide in the
	 * foreground, which leads back to setUpPlayer.
	 */
	private void retryProgramGuide() {
		hideLoadingContainer();
		showRetryContainer(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRetryContainer();
				closeCommon();
				getProgramGuide(false);
			}
		});
	}

	private void performFullscreen(boolean fullscreen) {
		// Full screen hides the second container of a FragmentLiveTv parent and turns on immersive
		// mode; leaving full screen reverses both.
		if (fullscreen) {
			isFullScreen = true;
			if (getParentFragment() != null && getParentFragment() instanceof FragmentLiveTv) {
				((FragmentLiveTv) getParentFragment()).hideSecondContainer();

			}
			activityBase.immersiveMode(true);

		} else {
			isFullScreen = false;
			if (getParentFragment() != null && getParentFragment() instanceof FragmentLiveTv)
				((FragmentLiveTv) getParentFragment()).showSecondContainer();
			activityBase.immersiveMode(false);
		}
	}

	private void performExpandLayout(boolean expand) {

		// The player frame has zero height and a layout weight, so its share of the parent
		// LinearLayout grows from weight 6 to 10 when expanded. Expanding also hides the toolbar,
		// and the menu on ActivityMenu.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
				6);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
				10);

		if (expand) {
			isFullScreenExpanded = true;
			if (getActivity() instanceof ActivityMenu) {
				((ActivityMenu) getActivity()).hideToolbar();
				((ActivityMenu) getActivity()).hideMenu();
			}

			if (getActivity() instanceof ActivityDetail) {
				((ActivityDetail) getActivity()).hideToolbar();
			}

			viewPlayerFrame.setLayoutParams(layoutParams2);
		} else {
			isFullScreenExpanded = false;
			if (getActivity() instanceof ActivityMenu) {
				((ActivityMenu) getActivity()).showToolbar();
				((ActivityMenu) getActivity()).showMenu();
			}

			if (getActivity() instanceof ActivityDetail) {
				((ActivityDetail) getActivity()).showToolbar();
			}

			viewPlayerFrame.setLayoutParams(layoutParams1);
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both popups are closed before the layout is applied again for the new orientation.
		volumeFrame.setVisibility(View.GONE);
		audioOptionsFrame.setVisibility(View.GONE);
		handleOnConfigurationChange(newConfig.orientation);

	}

	private void handleOnConfigurationChange(int orientation) {
				// On mobile, landscape always expands to full screen and disables and dims the
				// full-screen button. Portrait restores the normal layout only if the button had
				// not maximised the player. Orientation analytics are sent on every device.
				if (UtilityCommon.isMobile()) {
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						UtilityCommon.log("Orientation", "ORIENTATION_LANDSCAPE");
						/** Paint layout for full screen mode **/
						performExpandLayout(true);
						performFullscreen(true);
						viewFullScreen.setEnabled(false);
						viewFullScreen.setImageDrawable(getFullScreenDrawable(R.drawable.exit_fullscreen, true));

					} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						UtilityCommon.log("Orientation", "ORIENTATION_PORTRAIT");
						if (isPlayerMaxmizied == false) {
							performExpandLayout(false);
							performFullscreen(false);
						}
						viewFullScreen.setEnabled(true);
						viewFullScreen.setImageDrawable(getFullScreenDrawable(R.drawable.fullscreen_player, false));

					}
				}

				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					GoogleAnalyticsManager.trackPlayerOrientation(false);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					GoogleAnalyticsManager.trackPlayerOrientation(true);
				}
	}

	private Drawable getFullScreenDrawable(int res, boolean disabled) {
		// mutate gives this drawable its own state, so the disabled alpha of 70 out of 255 does
		// not change other uses of the same resource.
		Drawable drawable = getResources().getDrawable(res).mutate();
		if (disabled) {
			drawable.setAlpha(70);
		}

		return drawable;
	}

	/**
	 * Used for open and play the player.
	 */
	private void play(int seekTime, String from) {
		
		// The from label only records which path started playback. Any open stream is closed
		// first. reOpen remembers whether one was open, because heartbeats and the watch timer
		// start only on a first open.
		playFrom = from;
		
		try {
			boolean reOpen = mActiveCloakMediaPlayer.isOpen();
			// isStreamClosed is cleared before opening so that events from the new stream are
			// handled.
			isStreamClosed = false;
			if (mActiveCloakMediaPlayer.isOpen()) {
				mActiveCloakMediaPlayer.close();
			}

			UtilityCommon.log("FragmentPlayer", "mActiveCloakMediaPlayer.open - Pre");
			String url = mContentDescriptor.getUrl();

			// The offset is appended in seconds, so 1500 opens url?time_shift=1500. Zero or a
			// negative value, including -1, opens the plain URL at the live point.
			if (seekTime > 0)
				url = url + "?time_shift=" + seekTime;

			isTimeShifted = seekTime > 0 ? true : false;
			// A new request listener is created for each open and kept so that closeCommon can
			// cancel its pending post.
			sendUrlRequestListener = new ACMS_SendUrlRequestListener(null, mActiveCloakAgent, getActivity()); 
			isStreamInError = false;
			mActiveCloakMediaPlayer.open(sendUrlRequestListener, mEventListener, mContentDescriptor.getType(), url, null, -1, 0);

			UtilityCommon.log("FragmentPlayer", "mActiveCloakMediaPlayer.open - Post");

			if (activityBase != null) {
				activityBase.logInDebugText(url);
			}

			// Start-over derives seekProgress from the offset. For a 60-minute program with
			// seekUnit 36,000 ms, an offset of 1500 s gives 1,500,000 / 36,000 = 41 percents. With
			// live at 70, seekProgress becomes 29 and the session's elapsed time 29 * 36,000 =
			// 1,044,000 ms.
			if (streamType == LIVE_STARTOVER && program != null) {
				
				int durationMillis = program.getDurationMillis(); 
				int liveSeek = program.getProgressBarValueOfProgram();
				
				int seekUnit = durationMillis /100;
				int diff = seekTime * 1000 / seekUnit;
				this.seekProgress = liveSeek - diff;

				// The session clock restarts from the computed elapsed time rather than from zero.
				playerSession.stop();
				playerSession.setProgramElapsedTimeMillis(seekProgress * seekUnit);

				UtilityCommon.log("FragmentPlayer", "play startover , progress: " + seekProgress + " programid: " +programId);
			}
			
			 
			mVideoFrame.setVisibility(View.VISIBLE);
			setPauseIcon();
			play();
			if (!reOpen) {
				// A first open resets the minute count and the watched-channel tracking.
				timerRefreshCount = 0;
				isWatchedChannelEventTracked = false;
				if (isInErrorDueToIsAuthorisedOrRootedDevice == false && isInErrorDueToOTTEnabled == false) {
					// The PLAY heartbeat starts the request-and-response chain that
					// onHeartbeatResponse continues.
					isHeartbeatEnable = SessionManager.getInstance().getHeartbeat() != null;
					sendHeartbeatCall(STATUS_PLAY);
					startWatchDurationTimer();
				}
			}

		} catch (ActiveCloakException exception) {
			// One specific result code only logs and shows the retry button. All other player
			// errors also show error 502, and IO failures show 503.
			UtilityCommon.printStackTrace(exception);
			if (exception.getResult() == 0x00001011) {
				retryWithLogMessage("An ActiveCloakException was thrown by the Player. " + "Result = " + exception.getResult()
						+ " Message = " + exception.getMessage(), false);
			} else {
				retryWithLogMessage("An ActiveCloakException was thrown by the Player. " + "Result = " + exception.getResult()
						+ " Message = " + exception.getMessage(), false);

				/** Set the general error message for all the exception **/
				ModelError error = new ModelError("PLR", "502", R.string.general_error_msg);
				sendPlayErrorToMoengage(error);
				activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
			}
		} catch (IOException exception) {
			UtilityCommon.printStackTrace(exception);
			retryWithLogMessage(exception.getMessage(), false);
			ModelError error = new ModelError("PLR", "503", R.string.general_error_msg);
			activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
			sendPlayErrorToMoengage(error);
		}
	}

	/**
	 * Start the stop watch to count the watch duration
	 */
	private void startWatchDurationTimer() {
		// Resumes a stopped stopwatch or starts one that was never started. When no event exists,
		// it creates one and recurses once to start it.
		if (watchDuration != null) {
			if (watchDuration.getStopWatch() != null) {
				if (watchDuration.getStopWatch().isRunning() == false) {
					watchDuration.resumeTimer();
				}
			} else {
				watchDuration.startTimer();

			}
		} else {
			initializeWatchDuration();
			startWatchDurationTimer();
		}

	}

	/**
	 * Play the player
	 * 
	 * @throws ActiveCloakException
	 *             Exception  thrown when error occurs in the player.
	 */
	private void startPlayer() throws ActiveCloakException{

		// On a start-over channel, resuming first checks that the current seekProgress position is
		// still inside the archive; 40 percent of a 3,600,000 ms program is 1,440,000 ms after its
		// start. State 1 resumes with a PLAY heartbeat, and any other state closes the stream with
		// error 405.
		if(channel.isStartOverEnabled() && program != null){

			int durationMillis = program.getDurationMillis();
			int seekPosition = (seekProgress * durationMillis)/100;

			int seekState = UtilityCommon.isWithinArchiveBoundsUTC(program.getStartDateMillis(), seekPosition,
					channel.getArchiveEndUTCMillis());

			if(seekState == 1){
				play();
				sendHeartbeatCall(STATUS_PLAY);
				playerSession.play();
			}else{

				closeCommon();
				ModelError error = new ModelError("APP", "405",
						R.string.Startover_duration_expired);
				streamInError(error.getFormattedErrorMsg());
				sendPlayErrorToMoengage(error);
			}

		}else{
			play();
			sendHeartbeatCall(STATUS_PLAY);
			playerSession.play();
		} 
	}


	private void play() throws ActiveCloakException {
		// Also keeps the screen on; releaseWakeScreen in pausePlayer and closeCommon undoes this.
		mActiveCloakMediaPlayer.play();
		acquireWakeScreen();
	}

	private void sendPlayErrorToMoengage(ModelError error) {

		// Error events carry the stream type label, channel, program, the formatted message, and
		// its type and code.
		String programType = getProgramTypeForMoengage();
		
			String message = error.getFormattedErrorMsg();
			PayloadBuilder liveTvErrorToMoengage = LiveTVEvent.getPlayLiveTVErrorToMoengage(programType, channel, program, message,
					error.getFormattedErrorTypeAndCode());
			moengageAnalytic.trackEvent("PLAY_LIVETV_WITH_ERROR", liveTvErrorToMoengage);
	}

	/**
	 * Reached when VOD playback completes: PAUSED is sent, the next/live buttons appear and the
	 * elapsed clock stops.
	 */
	private void onStartOverComplete() {
		/**
		 * Method invoked when startover program completed. Send pause notification
		 */
		sendHeartbeatCall(STATUS_PAUSED);
		if (getView() != null) {
			nextLiveButtonContainer.setVisibility(View.VISIBLE);
			setPlayIcon();
		}
		playerSession.stop();
	}

	private ModelError getSpecificErrorMessage(String errorMessage, int code) {
		ModelError error;
		// Maps the player's result string to a user error by substring. ': 590,', ': 601,' or ':
		// 608,' gives 608, ': 140,' or ': 150,' gives 201, and ': 204,' gives 204. Anything else
		// keeps type CTL with the event's value as code and the general message.
		error = new ModelError("CTL", code + "", R.string.general_error_msg);
		if (errorMessage != null) {
			if (errorMessage.contains(": 590,") || errorMessage.contains(": 601,") || errorMessage.contains(": 608,")) {
				error.setDescription(UtilityCommon.getStringValue(R.string.error_device_limit_reached)).setCode("608");
			} else if (errorMessage.contains(": 140,") || errorMessage.contains(": 150,")) {
				error.setDescription(UtilityCommon.getStringValue(R.string.error_not_authorized_channel)).setCode("201");
			} else if (errorMessage.contains(": 204,")) {
				error.setDescription(UtilityCommon.getStringValue(R.string.error_device_black_listed)).setCode("204");
			}
		}

		return error;
	}

	private void retryWithLogMessage(String message, boolean immediately) {
		// Logs, reports the message to analytics when a channel is known and closes the stream. It
		// then either reloads the guide after one second or waits for the retry button; every call
		// here passes false, so only the retry path runs.
		UtilityCommon.log(TAG, message);
		if (channel != null && channel.getChannelId() != null) {
			if (message != null) {
				GoogleAnalyticsManager.trackActiveCloakError(channel.getChannelId(), message);
			}
		}
		closeCommon();
		if (immediately) {
			getProgramGuideDelayed();
		} else {
			retryProgramGuide();
		}
	}

	@Override
	public void onDetach() {
		// Unregisters the volume observer registered in setListeners and dismisses the passcode
		// and locked dialogs. An IllegalStateException from a dismiss is only logged.
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
		
		try {
			if (passcodePopup != null) {
				passcodePopup.dismiss();
			}
	
			if (attemptsExceededPopup != null) {
				attemptsExceededPopup.dismiss();
			}
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
		}
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Needs a validate-token response and no stream error. With no passcode dialog open and
		// the revalidation deadline passed (mustRevalidate 1000 against a server time of 1,200,000
		// ms, i.e. 1200 s), playback restarts now; otherwise a callback restarts it after the
		// validation tick. With a dialog open, it either dismisses the dialog and restarts paused
		// or defers through isAppResumed.
		Callback callback = null;
		ValidateTokenResponse validateTokenResponse = SessionManager.getInstance().getValidateTokenResponse();
		if (validateTokenResponse != null) {
			

			if (!isStreamInError) {
				// disconnect ValidateToken tick and
				// attach to Player
				if (!isEnterPasscodeDialogVisible && !isPasscodeLockedDialogVisible) {
					BBSData bbsData = validateTokenResponse.getBBSData();
					if (bbsData != null) {
						Integer mustRevalidate = UtilityCommon.getIntValueFromString(bbsData.getMustRevalidate());

						if (mustRevalidate != null) {
							if (SessionManager.getInstance().isTimeSync() && mustRevalidate <= SessionManager.getInstance().getServerTimeMillis() / 1000) {
								// Once the deadline has passed, pending parental states come
								// first: one skip after the parental control activity, then the
								// locked and required errors. Otherwise the guide is refreshed (in
								// the background when a player exists) and the player restarted.
								// These early returns also skip the tick restart below.
								if (!isRetryContainerVisible()) {
									if (!showDialogOnResume) {
										showDialogOnResume = true;
										UtilityCommon.sendParentalControlSelectableEvent(true);
										return;
									}
									if (attemptsExhausted) {
										showPasscodeLockedErrorInPlayer();
										return;
									}
									if (passcodeRequiredError) {
										showPasscodeRequiredErrorInPlayer();
										return;
									}
									// Refresh the guide in the background when the player already exists.
									getProgramGuide(mActiveCloakMediaPlayer == null ? false : true);
									startPlayerOnResume();
								}
							} else {
								// Show buffering while waiting for the validation tick.
								if (isStreamInError == false && mActiveCloakMediaPlayer != null && isStreamClosed == false && nextLiveButtonContainer.getVisibility() != View.VISIBLE)
									showLoadingContainer(R.color.common_transparent, UtilityCommon.getStringValue(R.string.buffering));
								// The callback repeats the same checks once validation completes.
								// Without time sync, it ends the stream with the time-sync error.
								callback = new Callback() {
									@Override
									public void onResponse() {
										if (!isRetryContainerVisible()) {
											if (SessionManager.getInstance().isTimeSync()) {
												if (FragmentPlayer.this.showDialogOnResume) {
													if(FragmentPlayer.this.isStreamInError){
														if(FragmentPlayer.this.attemptsExhausted){
															showPasscodeLockedErrorInPlayer();
															return;
														}
														if(FragmentPlayer.this.passcodeRequiredError){
															showPasscodeRequiredErrorInPlayer();
															passcodeRequiredError=false;
															return;
														}
													}
													getProgramGuide(FragmentPlayer.this.mActiveCloakMediaPlayer == null ? false : true);
													startPlayerOnResume();
												} else {
													showDialogOnResume = true;
													UtilityCommon.sendParentalControlSelectableEvent(true);
												}
											} else {
												ModelError error = new ModelError("APP",
														"104", R.string.error_time_sync);
												streamInError(error.getFormattedErrorMsg());
												sendPlayErrorToMoengage(error);
											}
										}

									}
								};
							}

							// The validation tick is restarted with the callback, which is null
							// when the restart was already handled, together with the fingerprint
							// timer.
							SessionManager.getInstance().restartValidateTimerTick("TAG_PING", callback);
							startFingerPrintTimer();

							try {
								BBSData bbsData2 = validateTokenResponse.getBBSData();
								String time = String.format("MustRevalidate : %s  Expiry : %s  ", bbsData2.getMustRevalidate(),
										bbsData2.getExpirationDate());
								UtilityCommon.log(TAG, time);
							} catch (Exception e) {
								UtilityCommon.printStackTrace(e);
							}
						}
					}
				} else {
					// Repropose passcode while it verify time sync
					if (UtilityCommon.isNetworkOnline() && !isPasscodeLockedDialogVisible) {
						// Online and not locked, the enter dialog is dismissed without finishing
						// the activity, and the player is set up again and paused at once, so
						// setUpPlayer requests the passcode again. Otherwise isAppResumed makes
						// the passcode listener restart the player later.
						isAppResumed = false;
						if (isEnterPasscodeDialogVisible && enterPasscodeDialogGlobal != null) {
							closeActivityOnEnterPasscodeDialogDismiss=false;
							passcodeEntered=true;
							enterPasscodeDialogGlobal.dismiss();
						} 
						startPlayerOnResume();

						// lock play option
						try {
							if (mActiveCloakMediaPlayer != null) {
								pausePlayer(true);
							}
						} catch (ActiveCloakException e) {
							e.printStackTrace();
						}
					} else {
						// if the resume is called in passcode or locked dialog then
						isAppResumed = true;
						closeActivityOnEnterPasscodeDialogDismiss=false;
					}
				}
			}
		}
	}

	
	private void startPlayerOnResume() {
		// Runs only when the next/live buttons are hidden, no error is shown and a player was
		// built before. It re-reads the stored session and program, rebuilds the player and sends
		// one resume event after a stay in the background.
		if(nextLiveButtonContainer != null && nextLiveButtonContainer.getVisibility() != View.VISIBLE && isStreamInError == false){
			lastPlayerSession = SessionManager.getInstance().getPlayerSession();
			if (mActiveCloakMediaPlayer != null) {
				extractProgramToLoad();
				setUpPlayer();
				if(sendResumeEventWhenAppIsBroughtToForeground){
					sendResumeProgramToMoengage();
					sendResumeEventWhenAppIsBroughtToForeground = false;
				}
			}
		}
	}

	/**
	 * Start finger print timer, only if the user is logged in and isFingerPrintEnable is true
	 */
	private void startFingerPrintTimer() {
		// Needs a logged-in user, enabled fingerprints and a fingerprint key. The interval is
		// given in seconds, so 300 becomes 300,000 ms.
		SessionManager session = SessionManager.getInstance();
		if (session.isUserLoggedIn() && isFingerPrintEnable) {
			BBSData.FingerPrint fingerPrint = session.getValidateTokenResponse().getBBSData().getFingerPrint();
			if (fingerPrint != null) {
				
				String apiKey = fingerPrint.getFingerPrintKey();
				if(apiKey != null){
					int timeInterval = fingerPrint.getFingerPrintTimeInterval() * 1000;
					FingerPrintTimer.getInstance().startTimer(timeInterval);
					if (activityBase != null) {
						activityBase.logInDebugText("FingerPrint Timer Started : " + (timeInterval / 1000) + "Sec \n");
					}
				}
			}
		}
	}

	private void setPlayIcon() {
		playPause.setImageDrawable(getResources().getDrawable(R.drawable.player_pointer));
	}

	private void setPauseIcon() {
		playPause.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
	}

	@Override
	public void onPause() {
		
		// resetPlayerForEveryCondition runs first and can play the still-open stream before it is
		// saved and closed. Non-live streams then store their position in SessionManager:
		// start-over saves seekProgress * seekUnit, and VOD saves the player position.
		resetPlayerForEveryCondition();
		if(UtilityCommon.isTablet()){
			((ActivityMenu)getActivity()).dismissChangePasscodeDialog();
		}
		try {

			if (watchDuration != null) {
				watchDuration.pauseTimer();
			}

			if ((mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isOpen())) {

				if (streamType != LIVE) {

					boolean isTimeShifted = streamType == LIVE_STARTOVER ? true : false;
					long curentTimeMillis;

					int durationMillis = program.getDurationMillis();
					int seekUnit = durationMillis / 100;

					if (isTimeShifted) {
						curentTimeMillis = seekProgress * seekUnit;
					} else {
						curentTimeMillis = mActiveCloakMediaPlayer.getPosition();
					}

					playerSession.setInfo(channel, program, curentTimeMillis, isTimeShifted);
					playerSession.pause();
					SessionManager.getInstance().setPlayerSession(playerSession);
				}
			}
			closeCommon();
		} catch (ActiveCloakException e) {
			UtilityCommon.printStackTrace(e);
		}
		// A finishing activity, or a program switched from the right menu, discards the saved
		// session so the next player starts without it.
		if (getActivity().isFinishing() || SessionManager.getInstance().isProgramSwappedFromRightMenu()) {
			SessionManager.getInstance().setPlayerSession(new PlayerSession());
			SessionManager.getInstance().setProgramSwappedFromRightMenu(false);
		}
		stopFingerPrintTimer();
		sendResumeEventWhenAppIsBroughtToForeground = true;
		super.onPause();
	}
	private void resetPlayerForEveryCondition() {
	
		// Clears the pause-lock flags: forPausePlay resumes through startPlayer, while
		// nextLiveProgram or forStartOver call play(). contentPauseTime always goes back to -1.
		try {
			if(forPausePlay){
				forPausePlay = false;
				startPlayer();
			} else if(nextLiveProgram || forStartOver){
				nextLiveProgram=false;
				if(forStartOver && mActiveCloakMediaPlayer!=null){
					forStartOver=false;
				} 
				play(); 	
			}
		} catch (ActiveCloakException e) {
			e.printStackTrace();
		}
		contentPauseTime = -1;
	}

	/**
	 * Stop finger print timer if it is set earlier
	 */
	private void stopFingerPrintTimer() {
		// Removes any pending overlay hide, hides the overlay now and stops the shared
		// FingerPrintTimer.
		mHandler.removeCallbacks(fingerPrintRunnable);
		hideFingerPrintInfo();
		FingerPrintTimer.getInstance().stopTimer();

		if (activityBase != null) {
			activityBase.logInDebugText("FingerPrint Timer Stopped \n");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/** Clear the stored player session on tablets **/

		if (UtilityCommon.isTablet()) {
			SessionManager.getInstance().setPlayerSession(new PlayerSession());
			SessionManager.getInstance().setProgramSwappedFromRightMenu(false);
		}
		// Every device clears the start-over selection, closes the stream, reports the watch
		// duration and drops all queued handler work. Tablets also drop the stored session above.
		SessionManager.getInstance().setCurrentProgramSelectedAsStartover(false);
		closeCommon();
		sendWatchDurationToMoengage();
		mHandler.removeCallbacksAndMessages(null);
	}

	private void sendWatchDurationToMoengage() {
		// Does nothing unless a stopwatch was started. The event is sent only when at least one
		// second was watched, but watchDuration and the buffer statistics are reset in both cases,
		// with startupBufferDuration set to -1.
		if (watchDuration != null && watchDuration.getStopWatch() != null) {
			watchDuration.stopTimer();

			String programType = getProgramTypeForMoengage();
			String category = null;
			if(getArguments() !=null) {
				category = getArguments().getString("from_source");
			}
			int seekBarValue = 0;
			if (playerSeekBar != null) {
				seekBarValue = playerSeekBar.getProgress();
			}
			PayloadBuilder watchDurationPayLoad = watchDuration.getWatchDurationLiveAttributes(channel, program, selectedAudioLanguage, programType,
					startupBufferDuration, bufferCounter,totalBufferDuration, category, seekBarValue);
			if (watchDuration.getStopWatch().getElapsedTimeSecs() > 0) {
				moengageAnalytic.trackEvent("WATCH_DURATION_LIVETV", watchDurationPayLoad);
			}
			watchDuration = null;
			bufferCounter = 0;
			startupBufferDuration = -1;
			totalBufferDuration = 0;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// When the app has gone to the background, a pause event is sent and the next return is
		// reported once as a resume.
		if(MoEHelper.isAppInForeground()){
			appInBackground=false;
		}else{
			appInBackground=true;
			// Send pause notification to moengage, on app brought into background
			sendPauseProgramToMoengage();
			sendResumeEventWhenAppIsBroughtToForeground = true;
		}
	}

	private String getProgramTypeForMoengage() {
		// VOD, an archived program, is reported as START_OVER, and the live start-over stream as
		// LIVE_START_OVER. An unknown type gives null.
		String programType = null;
		if (streamType == LIVE) {
			programType = "LIVE";
		} else if (streamType == LIVE_STARTOVER) {
			programType = "LIVE_START_OVER";
		} else if (streamType == VOD) {
			programType = "START_OVER";
		}
		return programType;
	}

	/**
	 * Receives player events. A closed stream or an already reported error ignores everything, and
	 * 403 in additionalInfo ends the stream with the geo-blocking error. Buffering, start,
	 * completion, audio and bitrate events update the UI and statistics, while error types fall
	 * through to one reporting block. UI work is posted to the main thread.
	 */
	protected class MyActiveCloakEventListener implements ActiveCloakEventListener {

		@Override
		public void onEvent(ActiveCloakEventType eventType, long timeStamp, long eventInfo, long additionalInfo,
				final String resultString) {
			// Default error for event types not mapped below; getSpecificErrorMessage or the
			// no-network error replace it.
			ModelError modelError = new ModelError("CTL", "102",
					R.string.general_error_msg);

			String message = mContentDescriptor.getLabel() + ": " + eventType.getValue() + " : " + eventType.toString()
					+ " (" + timeStamp + ":" + eventInfo + ":" + additionalInfo + ") " + resultString + "\n";

			UtilityCommon.log("PlayerEvent", message);
			if (activityBase != null && eventType != ActiveCloakEventType.TIMED_METADATA_UPDATED) {
				activityBase.logInDebugText(message);
			}

			/** Ignore all events if player is instructed to close the stream and the player is already closed **/
			if (isStreamClosed) {
				UtilityCommon.log("PlayerEvent", "IGNORE as isStreamClosed = true");
				return;
			} else if (isStreamInError) {
				// Ignore all the activeCloak error when the error messaage has been delivered.
				return;
			} else if (additionalInfo == 403) {
				// Code 609 with the geo-blocking message; streamInError runs on the UI thread
				// while the analytics event is sent from this thread.
				modelError.setDescription(UtilityCommon.getStringValue(R.string.error_geo_blocking)).setCode("609");
				final ModelError geoBlockError = modelError;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						streamInError(geoBlockError.getFormattedErrorMsg());
					}
				});
				sendPlayErrorToMoengage(modelError);
				return;

			} else if (eventType == ActiveCloakEventType.BUFFERING_START) {
				GoogleAnalyticsManager.trackPlayerBuffering(false);
				// Each buffering start is counted and pauses the elapsed clock, so start-over
				// progress does not advance while buffering.
				bufferDuationTimer.start();
				bufferCounter++;
				
				/**
				 * Pause the session when buffering
				 */
				playerSession.pause();

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoadingContainer(R.color.common_transparent, UtilityCommon.getStringValue(R.string.buffering));
						}
					});
				

			} else if (eventType == ActiveCloakEventType.BUFFERING_END) {
				/** Save elapsed time after buffereing **/
				playerSession.play();
				
				GoogleAnalyticsManager.trackPlayerBuffering(true);
				bufferDuationTimer.stop();
				
				// The interval is recorded as startup buffering only when bufferCounter is 1 and
				// startupBufferDuration is not -1. Every interval is added to the total, in
				// seconds.
				if(bufferCounter == 1 && startupBufferDuration != -1){
				
					startupBufferDuration = bufferDuationTimer.getElapsedTimeSecs();
					totalBufferDuration += startupBufferDuration;
				}else{
					totalBufferDuration += bufferDuationTimer.getElapsedTimeSecs();
				}
				

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoadingContainer();
						// After buffering, a start-over or VOD position is checked against the
						// archive. A VOD outside it, or a start-over before it, closes the stream
						// with error 402.
						if(channel.isStartOverEnabled() && program != null && (streamType == LIVE_STARTOVER || streamType == VOD )){
							int durationMillis = program.getDurationMillis();
							int seekPosition = (seekProgress * durationMillis)/100;
							long archiveEndUTC = channel.getArchiveEndUTCMillis();
							int seekState = UtilityCommon.isWithinArchiveBoundsUTC(program.getStartDateMillis(), seekPosition,
									archiveEndUTC);
							UtilityCommon.isBeforeNow(program.getStartDateMillis(), seekPosition);
							UtilityCommon.log("Startover", "durationMillis :"+durationMillis + " seekPosition : "+seekPosition);
							if(streamType == VOD && seekState != 1 || (streamType == LIVE_STARTOVER && seekState == 3) ){
								closeCommon();
								ModelError error = new ModelError("PLR", "402",
										R.string.Startover_duration_expired);
								sendPlayErrorToMoengage(error);
								activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
							}
						}						
					}
				});
					

			} else if (eventType == ActiveCloakEventType.PLAYBACK_STARTED) {
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A restored VOD session seeks to its saved position once playback
							// starts and then zeroes it, so later starts are not moved.
							if (!lastPlayerSession.isEmpty() && lastPlayerSession.isVOD()) {
								mActiveCloakMediaPlayer.seekTo((int) lastPlayerSession.getProgramElapsedTime());
								lastPlayerSession.setProgramElapsedTimeMillis(0);
							}
						} catch (ActiveCloakException e) {
							UtilityCommon.printStackTrace(e);
						}
					}
				});

				acquireWakeScreen();
			} else if (eventType == ActiveCloakEventType.PLAYBACK_COMPLETED) { 
				sendWatchDurationToMoengage();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// VOD completion shows the next/live buttons. Any other stream that
						// completes is reopened at the live point of the current program.
						if (streamType == VOD) {
							// If it is in startover then stop session .
							onStartOverComplete();
							UtilityCommon.log("PlayerEvent", "PlayBack completed VOD");
						} else {
							/**
							 * Playback ended unexpectedly: reload the player to play the stream again.
							 */
							closeCommon();
							UtilityCommon.log("PlayerEvent", "PlayBack completed unexpectedly, reloading player");
							generateStreamUrl(program);
							play(0,"PC");
							UtilityCommon.log("FragmentPlayer", "Play from PLAYBACK_COMPLETED");
						}
					}
				});
				
				releaseWakeScreen();
			} else if (eventType == ActiveCloakEventType.MULTIPLE_AUDIO_STREAMS) { 
				List<ActiveCloakLocaleOption> audioOptions;
				try {
				
					audioOptions = mActiveCloakMediaPlayer.getAvailableAudioOptions();
					// The list shows language ids in the player's order, which the row-click
					// handler relies on. The audio button appears only when there is more than one
					// option.
					audioOptionsStringList.clear();
					
					if(audioOptions != null && audioOptions.size() > 0){
						selectedAudioLanguage = audioOptions.get(0).getLanguageName();
					}
					for (ActiveCloakLocaleOption audioOption : audioOptions) {
						audioOptionsStringList.add(audioOption.getLanguageId());

						String debugString = audioOption.getLanguageId() + " : " + audioOption.getLanguageName();
						UtilityCommon.log("PlayerEvent", debugString);
						if (activityBase != null) {
							activityBase.logInDebugText(debugString + "\n");
						}
					}

					if (mActiveCloakMediaPlayer.getAvailableAudioOptions().size() > 1) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								multipleAudio.setVisibility(View.VISIBLE);
								multipleAudioDivider.setVisibility(View.VISIBLE);
								audioOptionsAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (ActiveCloakException e) {
					UtilityCommon.printStackTrace(e);
				}

			} else if (eventType == ActiveCloakEventType.BITRATE_CHANGED) { 
				try {
					if (mActiveCloakMediaPlayer != null) {
						GoogleAnalyticsManager.trackBandwidthBitRateChanged("" + mActiveCloakMediaPlayer.getBitRate());
						// Counted for the next heartbeat analytics event and also reported on its
						// own with the new bitrate.
						bitrateChangedCount++;
						
							String programType = getProgramTypeForMoengage();
							PayloadBuilder bitrateChangePayload = LiveTVEvent.getBitrateChangeLivePayload(channel, program, programType,
									mActiveCloakMediaPlayer.getBitRate());
							moengageAnalytic.trackEvent("PLAY_BITRATE_CHANGE_LIVE", bitrateChangePayload);
					
					}
				} catch (ActiveCloakException e) {
					UtilityCommon.printStackTrace(e);
				}
			} else if (eventType == ActiveCloakEventType.PLAYBACK_ERROR ||

			eventType == ActiveCloakEventType.DRM_INIT_ERROR || eventType == ActiveCloakEventType.LICENSE_UPDATE_FAILED
					|| eventType == ActiveCloakEventType.SECURECLOCK_UPDATED
					|| eventType == ActiveCloakEventType.SECURECLOCK_UPDATE_FAILED ||

					eventType == ActiveCloakEventType.ABUSE_DETECTED || eventType == ActiveCloakEventType.INTERNAL_ERROR
					|| eventType == ActiveCloakEventType.DRM_LICENSE_NOT_FOUND
					|| eventType == ActiveCloakEventType.DRM_INVALID_LICENSE
					|| eventType == ActiveCloakEventType.DRM_EXPIRED_LICENSE
					|| eventType == ActiveCloakEventType.DRM_RIGHTS_NOT_AVAILABLE
					|| eventType == ActiveCloakEventType.ROOT_DETECTED || eventType == ActiveCloakEventType.DRM_DECRYPT_FAILED
					|| eventType == ActiveCloakEventType.DRM_GENERATE_CHALLENGE_FAILED
					|| eventType == ActiveCloakEventType.DRM_COMMON_INIT_FAILED
					|| eventType == ActiveCloakEventType.DRM_BIND_FAILED
					|| eventType == ActiveCloakEventType.DRM_GENERATE_LICENSE_ACK_FAILED
					|| eventType == ActiveCloakEventType.DRM_PROCESS_LICENSE_RESPONSE_FAILED ||
					eventType == ActiveCloakEventType.MANIFEST_INVALID
					|| eventType == ActiveCloakEventType.SKE_ENTITLEMENT_ERROR
					|| eventType == ActiveCloakEventType.SEGMENT_UNAVAILABLE)

			{
				// These event types become a stream error whose message is chosen from the result
				// string.
				isStreamInError = true;
				modelError = getSpecificErrorMessage(resultString, eventType.getValue());
				if (eventType == ActiveCloakEventType.ROOT_DETECTED) {
					// The rooted flag is persisted, so later delayed checks also refuse playback.
					UtilitySharedPreference.setDeviceRooted(true);
					modelError.setCode("203").setDescription(UtilityCommon.getStringValue(R.string.error_rooted_device));
				}

			} else if (eventType == ActiveCloakEventType.READ_FAILED_ERROR) {
				// A read failure is reported as the no-network error.
				isStreamInError = true;
				modelError = ModelError.getNoNetworkError();
			}

			if (isStreamInError) {

				// Common error reporting: analytics, the watch duration and a developer toast,
				// then streamInError posted to the main thread.
				sendPlayErrorToMoengage(modelError);
				sendWatchDurationToMoengage();

				GoogleAnalyticsManager.trackActiveCloakError(channel.getChannelId(), eventType.toString() + " ("
						+ timeStamp + ":" + eventInfo + ":" + additionalInfo + ")");

				message = eventType.toString() + " (" + timeStamp + ":" + eventInfo + ":" + additionalInfo + ") " + resultString + "\n";
				UtilityCommon.displayToastDeveloper(message);

				final ModelError modelErrorFinal = modelError;
				
					mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						streamInError(modelErrorFinal.getFormattedErrorMsg());
					}
				});
			}

		}
	}

	@Subscribe
	public void onForceLogoutEvent(ForceLogoutEvent event) {
		// A forced logout closes the stream, which stops the timer and heartbeats.
		closeCommon();
	}

	private void closeCommon() { 
		// Invoked to stop background event after setting up the player
		releaseWakeScreen();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (!isStreamClosed && (mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isOpen())) {
			UtilityCommon.log("FragmentPlayer", "closeCommon");
			try {
				isStreamClosed = true;
				if (channel != null) {
					if (activityBase != null) {
						activityBase.logInDebugText("Heartbeat Sent: PAUSED\n");
					}
					heartbeatCallTag = generateHeartbeatTag(STATUS_PAUSED, channel);
					RestClientController.CSMHeartbeatCall(heartbeatCallTag, channel.getChannelId(), STATUS_PAUSED,
							heartbeatCookie);
					isHeartbeatEnable = false;

					// Watched minutes are reported once per stream; 3 timer minutes give 3 * 60 *
					// 1000 = 180,000 ms.
					if (!isWatchedChannelEventTracked && timerRefreshCount > 0) {
						isWatchedChannelEventTracked = true;
						long watchTime = timerRefreshCount * 1 * 60 * 1000L;
						if (watchTime > 0) {
							GoogleAnalyticsManager.trackChannelWatchedTime(channel.getTitle(), watchTime);
						}

						// Clear watch time
						timerRefreshCount = 0;
					}

				}
				// Cancel the pending request of the url request listener before closing the player.
 
				UtilityCommon.log("FragmentPlayer", "mActiveCloakMediaPlayer.close - Pre");
				try { 
					// The pending URL request is cancelled before the close. A failure there shows
					// error 504, but the player is still closed.
					if (sendUrlRequestListener != null) {
						sendUrlRequestListener.cancelCurrentPostRequest();
					}
				} catch (Exception e) {
					UtilityCommon.printStackTrace(e);
					ModelError error = new ModelError("PLR", "504"
							, R.string.general_error_msg);
					activityBase.displayPopupWithMessageOk(error.getFormattedErrorMsg());
					sendPlayErrorToMoengage(error);
				}
				
				mActiveCloakMediaPlayer.close();
				UtilityCommon.log("FragmentPlayer", "mActiveCloakMediaPlayer.close - Post");
			} catch (ActiveCloakException exception) {
				UtilityCommon.printStackTrace(exception);
			} catch (Exception exception) {
				UtilityCommon.printStackTrace(exception);
			}
		}
	}

	/**
	 * Exit from full screen mode by changing screen orientation temporarily
	 */
	private void exitFullScreenMobile() {
		// Forcing portrait collapses the landscape full screen, and USER orientation is restored
		// 200 ms later.
		if (UtilityCommon.isMobile()) {
			// Force portrait to quit full screen in player
			activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Hand the orientation back to the user, so as to get orientation change event every time
					activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}, 200);
		}
	}

	@Override
	public boolean onBackPressed() {
		// When the button has not maximised the player, the base class decides. Otherwise the flag
		// is cleared: landscape on mobile still goes to the base class, while portrait and tablets
		// leave full screen and consume the press.
		boolean isConsumed = false;
		if (isPlayerMaxmizied == false) {
			isConsumed = super.onBackPressed();
		} else {
			isPlayerMaxmizied = false;
			int currentOrientaion = this.getActivity().getResources().getConfiguration().orientation;
			/** If current player mode is full screen, first it should comeout of full screen mode **/
			if (UtilityCommon.isMobile()) {
				if (currentOrientaion == Configuration.ORIENTATION_LANDSCAPE) {
					isConsumed = super.onBackPressed();
				} else {
					performExpandLayout(false);
					performFullscreen(false);
					isConsumed = true;
				}

			} else {
				performExpandLayout(false);
				performFullscreen(false);
				isConsumed = true;
			}

		}
		return isConsumed;
	}

	public void toggleLanguage() {
		UtilityCommon.log("FragmentPlayer", "toggleLanguage");
		// A non-live stream records its position in playerSession, using the start-over elapsed
		// time or the VOD position, and tablets also remember the program id. The stream is then
		// closed in every case.
		if (streamType != LIVE) {

			try {
				if (mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isOpen()) {
					boolean isTimeShifted = streamType == LIVE_STARTOVER ? true : false;
					long curentTimeMillis;
					if (isTimeShifted) {
						curentTimeMillis = playerSession.getProgramElapsedTime();
					} else {
						curentTimeMillis = mActiveCloakMediaPlayer.getPosition();
					}

					playerSession.setInfo(channel, program, curentTimeMillis, streamType == LIVE_STARTOVER ? true : false);

				}
			} catch (ActiveCloakException e) {
				
				UtilityCommon.log("FragmentPlayer", "toggleLanguage : " + e.getMessage());
			}

			if (UtilityCommon.isTablet()) {
				SessionManager.getInstance().setSelectedStartOverProgramId(programId);
			}
		}

		closeCommon();
	}

	/**
	 * Registered in setListeners and unregistered in onDetach.
	 */
	private VolumeContentObserver contentObserver;
	
	/**
	 * Fires for any change under the system settings, since it is registered for
	 * Settings.System.CONTENT_URI with descendants, and reads the music volume again into the
	 * seekbar and icon.
	 */
	public class VolumeContentObserver extends ContentObserver {

		public VolumeContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public void onChange(boolean selfChange) {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeSeekbar.setProgressAndThumb(currentVolume);
			// Update volume image
			updatePlayerVolumeImage(currentVolume);
		}
	}

	@SuppressLint("DefaultLocale")
	private void showPlayerHeightWidth() {
	}

	private void hideFingerPrintInfo() {
		if (getView() != null) {
			getView().findViewById(R.id.fingerPrintTextView).setVisibility(View.GONE);
		}
	}

	private void showFingerPrint(int position, String text, int delayMillis, int backgroundColor, int textColor) {
		// Positions outside 1 to 9 are ignored. The overlay is placed, given its text and colours
		// and hidden after delayMillis, and a new fingerprint replaces the pending hide.
		if (activityBase != null) {
			activityBase.logInDebugText("FingerPrint showFingerPrint : " + (delayMillis / 1000) + "Sec \n");
		}
		if (position > 0 && position < 10) {

			if (getView() != null) {
				position--;
				TextView tvFingerPrint = (TextView) getView().findViewById(R.id.fingerPrintTextView);
				if (tvFingerPrint != null) {
					int x = position / 3;
					int y = position % 3;

					LinearLayout tvParent = (LinearLayout) getView().findViewById(R.id.fingerPrintTextViewContainer);
					int gravity = gravityHorizontal[y] | gravityVertical[x];
					tvParent.setGravity(gravity);
					tvFingerPrint.setText(text);
					tvFingerPrint.setTextColor(textColor);
					tvFingerPrint.setBackgroundColor(backgroundColor);
					tvFingerPrint.setVisibility(View.VISIBLE);

					mHandler.removeCallbacks(fingerPrintRunnable);
					mHandler.postDelayed(fingerPrintRunnable, delayMillis);
				}
			}
		}
	}

	private final Runnable fingerPrintRunnable = new Runnable() {

		@Override
		public void run() {
			hideFingerPrintInfo();
		}
	};

	/**
	 * Receiver event for Finger print
	 * 
	 * <p>
	 * Shows the fingerprint of the current channel from the stored FingerPrintResponse
	 * 
	 * @param e
	 *            {@link FingerPrintNotificationEvent}
	 */
	@Subscribe
	public void onFingerPrintEvent(FingerPrintNotificationEvent e) {
		// Nothing from the event itself is used; the FingerPrintResponse stored in SessionManager
		// is shown instead.
		if (activityBase != null) {
			activityBase.logInDebugText("FingerPrint Response \n");
		}
		FingerPrintResponse response = SessionManager.getInstance().getFingerPrintResponse();
		showFingerPrintInfo(response);
	}

	private void showFingerPrintInfo(FingerPrintResponse response) {

		// Copies the response values for processing
		if (response != null && isFingerPrintEnable && SessionManager.getInstance().isUserLoggedIn()) {
			// Only the first valid entry for the playing channel is shown, with the subscriber id
			// as its text. With no such entry, the overlay is hidden.
			List<AliveInfo> aliveList = response.getAliveList();
			UtilityCommon.log("FingerPrint", "onFingerPrintResponse");
			int listSize = 0;
			String currentPlayingChannelId = "";

			if (aliveList != null) {
				listSize = aliveList.size();
			}

			if (channel != null) {
				currentPlayingChannelId = channel.getChannelId();
			}
			UtilityCommon.log("FingerPrint", "PlayingChannelId: " + currentPlayingChannelId);

			boolean shouldVisibilityFalse = true;
			for (int i = 0; i < listSize; i++) {
				AliveInfo alive = aliveList.get(i);
				if (alive != null && alive.isInfoValid() && currentPlayingChannelId.equals(alive.getChannelId())) {
					String text = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData().getSubscriberId();

					UtilityCommon.log("FingerPrint", "Duration to show : " + alive.getDurationMillis());
					showFingerPrint(alive.getPosition(), text, alive.getDurationMillis(), alive.getBackgroundColor(), alive.getTextColor());
					shouldVisibilityFalse = false;
					break;
				}
			}
			if (shouldVisibilityFalse) {
				hideFingerPrintInfo();
			}

		}

	}

	private void getProgramGuide(boolean isBackground) {
		// The guide window starts at a rounded value of now, or further back by the start-over
		// length on start-over channels. A new tag for each request lets onGetProgramGuideResponse
		// drop earlier answers.
		if (channel != null && channel.getChannelId() != null) {
			isBackgroundRequest = isBackground;
			if (!isBackground)
				showLoadingContainer();

			long epgStartInMillis = UtilityCommon.getRoundOffValueForStartDateTime(UtilityCommon.currentTimeMillis());
			if (channel.isStartOverEnabled()) {
				epgStartInMillis = UtilityCommon.getStartDateTimeWithRespectToStartOverLength(channel
						.getStartOverLengthSeconds());
			}

			int startWithinMinutes = UtilityCommon.getStartWithinMinutesForSingleChannel(channel.getStartOverLengthSeconds());

			epgRequestTag = TAG + UtilityCommon.currentTimeMillis() + Math.random();
			// channel list
			RestClientController.getProgramGuide(epgRequestTag, epgStartInMillis, startWithinMinutes, channel.getChannelId());
		}
	}

	/**
	 * Tracks whether FLAG_KEEP_SCREEN_ON is set, so the window flags change only on real
	 * transitions.
	 */
	private boolean isScreenAwake;

	private void acquireWakeScreen() {
		if (!isScreenAwake) {
			getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			isScreenAwake = true;
		}
	}

	private void releaseWakeScreen() {
		if (isScreenAwake) {
			getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			isScreenAwake = false;
		}
	}

	@Subscribe
	public void onGetPasscodeResponse(GetPasscode passcodeResponse) {
		 try{ 
			 // Only responses to this fragment's TAG are used, and on tablets only while
			 // FragmentLiveTv is the loaded fragment. Failure code 1607 shows the locked dialog
			 // and other failures show their message. Success stores the passcode and the maximum
			 // attempts; an empty passcode opens parental control to set one, and otherwise the
			 // dialog appears for adult content.
			 if (passcodeResponse.getTag().equals(TAG)) {
				 if(UtilityCommon.isTablet() && ((ActivityMenu)getActivity()).getCurrentLoadedFragment() instanceof FragmentLiveTv == false){
					 return;
				 }
				Program program = UtilityCommon.getProgramById(channel.getArrayListProgram(), programId);
				if (!passcodeResponse.getStatus()) {
					// Display enter passcode popup depending on api response status
					populateProgramInfoView(program);
					if (passcodeResponse.getErrorCode() == Integer.parseInt("1607")) {
						pausePlayerAndHideControls();
						showAttemptsExhaustedDialog();
						isPasscodeLockedDialogVisible = true;
					} else {
						showErrorContainer(passcodeResponse.getErrorMessageToDisplayWithCode());
					}
				} else {
					// Get The passcode and check for passcode required
					UtilitySharedPreference.setMaximumPasscodeAttempts("num_of_max_attempts",
							Integer.valueOf(passcodeResponse.getMaxAttempt()));
					UtilitySharedPreference.setUserPasscode("user_passcode", passcodeResponse.getPassCode());
					attemptsExhausted=false;
					if (TextUtils.isEmpty(passcodeResponse.getPassCode())) {
						startParentalControlActivity(FOR_SET_PASSCODE);
					} else {
						UtilityCommon.showView(playerProgramInfo);
						// populate program info
						populateProgramInfoView(program);
						hideLoadingContainer();

						// hide play list and player controls/icons
						pausePlayerAndHideControls();
						if (isAdultContent) {
							showEnterPasscodeDialog();
						}
					}

				}
			}
		}  catch (IllegalStateException ex) {
			isEnterPasscodeDialogVisible = false;
			isPasscodeLockedDialogVisible = false;
		}

	}

	/**
	 * Only changes the UI: an empty error container covers the video and the controls are hidden.
	 * The callers pause the player separately.
	 */
	private void pausePlayerAndHideControls() {
		showErrorContainer("");
		showPlayerControlsLayout(false);
	}

	public void showEnterPasscodeDialog() {

		// At most one dialog is shown at a time, and mobile is locked to portrait until it is
		// dismissed.
		if (!isEnterPasscodeDialogVisible) {
			isEnterPasscodeDialogVisible = true;
			
			if(UtilityCommon.isMobile()){
				activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			ParentalLockDialogFragment setPasscodeDialog = new ParentalLockDialogFragment();
			 passcodePopup=setPasscodeDialog;
			setPasscodeDialog.showDialogFor(1);
			setPasscodeDialog.show(activityBase.getSupportFragmentManager(), "change_passcode_dialog");
			enterPasscodeDialogGlobal=setPasscodeDialog;
			setPasscodeDialog.setListener(new ParentalLockDialogFragment.OnPasscodeEnteredListener() {
				
				@Override
				public void onPasscodeEntered() {
					// During a stream error, entering the passcode only records it. Otherwise the
					// content reopens by priority: after parental control at
					// timeShiftDurationGlobal, after the live button, by resuming an open
					// start-over, or at the setup offset. For pause locks and next programs, the
					// open stream resumes or reopens.
					if(isStreamInError){
						passcodeEntered=true;
						passcodeRequiredError=false;
						return;
					}
					SessionManager.getInstance().setLiveTvPlayerIsPasscodeEntered(966L,true);
					hideErrorContainer();
					hideLoadingContainer();
					passcodeEntered=true;
					passcodeRequiredError=false;
					showPlayerControlsLayout(true);
					try {
						if(passcodeClearedInLiveStream){
							play(timeShiftDurationGlobal,"SP");
							passcodeClearedInLiveStream = false;
						} else if(!forPausePlay && !nextLiveProgram){
							if(playNextContent){
								play(startTimeShiftValue, "PN");
								playNextContent= false;
							}else if(playLiveContent){
								play(0,"PL");
								playLiveContent= false;
							}else{
								if (mActiveCloakMediaPlayer != null) {
									if(forStartOver && mActiveCloakMediaPlayer.isOpen()){
										play();
										nextLiveProgram=false;
									}else{

										if(isAppResumed){
											startPlayerOnResume();
											isAppResumed =false;
										}
										play(timeShiftDurationGlobal,"SP");
									}
								}else{
									play(timeShiftDurationGlobal,"SP");
								}
								
							}
						}else{
							if (mActiveCloakMediaPlayer != null) {
								if(forPausePlay)
									play();
								else
									play(timeShiftDurationGlobal,"NL");
							}
							
							forPausePlay=false;
							forStartOver=false;
							nextLiveProgram=false;
						}
					} catch (ActiveCloakException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onAttemptsExhausted() {
					// Locks the passcode on the server and shows the locked dialog.
					// passcodeEntered keeps the dismiss handler from showing the passcode-required
					// error.
					passcodeEntered=true;
					showAttemptsExhaustedDialog();
					isPasscodeLockedDialogVisible = true;
					lockPasscodeOverNetwork();
				}

				@Override
				public void onEnterPasscodeDialogDismissed(boolean isOOT) {

					// On mobile, free orientation is restored and the activity finishes when isOOT
					// is set and closing is allowed. Tablets show the required error unless a
					// passcode was entered.
					isEnterPasscodeDialogVisible =false;
					UtilityCommon.sendParentalControlSelectableEvent(true);
					if(UtilityCommon.isMobile()){
						activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					} 
					if (UtilityCommon.isMobile()) {
						if (isOOT && closeActivityOnEnterPasscodeDialogDismiss) {
							activityBase.finish();
						}else{
							closeActivityOnEnterPasscodeDialogDismiss=true;
						}
					}else if (!passcodeEntered){ 
						/** after clicking back show proper error message **/
						showPasscodeRequiredErrorInPlayer();
					}else{
						passcodeEntered=false;
					}
				}

				@Override
				public void onNoInternetConnection(final LinePinField pinField) {
					// After the offline error is dismissed, focus and a click return to the pin
					// field so its keyboard comes back.
					ErrorDialogFragment errorFragment = new ErrorDialogFragment();
					errorFragment.setListener(new ErrorDialogFragment.OnErrorDismissListener() {
						@Override
						public void onErrorDismissed() {
							pinField.requestFocus();
							// Bring the soft keyboard back on error dismissed
							pinField.performClick();
						}
					});
					errorFragment.show(activityBase.getSupportFragmentManager(), "internet_error_dialog");
				}
			});
		}
	}

	/** Resumes playback after a pause; reloads the live stream when the program left the archive. **/
	private void playContent() throws ActiveCloakException {

		// Is archive start time greater than player start time.
		if (streamType == LIVE_STARTOVER && isTimeShifted == false && program.isProgramTimeWithinArchiveLengthSeconds(channel.getArchiveLengthSeconds()) == false) {
			// A start-over that opened at the live point, with no time_shift, and whose program is
			// no longer archived reloads the program airing now. Otherwise the watch timer resumes
			// and startPlayer checks the archive before playing.
			generateStreamUrl(UtilityCommon.getProgramWithinCurrentDeviceTime(channel.getArrayListProgram())); 
			play(0,"PB");
			UtilityCommon.log("FragmentPlayer", "Play from playPause");
		} else {
			if (watchDuration != null && watchDuration.getStopWatch() != null) {
				watchDuration.resumeTimer();
			} else {
				startWatchDurationTimer();
			}
			startPlayer();
			setPauseIcon();
		}

		GoogleAnalyticsManager.trackPlayerPlayback(false);
		sendResumeProgramToMoengage();
		forPausePlay = false;
	}
	private void showPasscodeRequiredErrorInPlayer(){
		// Kept in passcodeRequiredError so that onResume shows the message again instead of
		// restarting playback.
		passcodeRequiredError=true;
		ModelError error=new ModelError("PC", "300", R.string.passcode_required_for_content);
		showErrorContainer(error.getFormattedErrorMsg());
		sendPlayErrorToMoengage(error);
		UtilityCommon.sendParentalControlSelectableEvent(true);


	}
	
	private void lockPasscodeOverNetwork() {
		RestClientController.lockPasscode(TAG);
	}

	public void showAttemptsExhaustedDialog() {
		// Guarded by isPasscodeLockedDialogVisible. Closing the dialog shows the locked message
		// with the customer care number and restores free orientation on mobile.
		UtilityCommon.showView(playerProgramInfo);
		attemptsExhausted=true;
		if (!isPasscodeLockedDialogVisible) {
			SessionManager.getInstance().setLiveTvPlayerIsPasscodeLocked(955L,true);
			AttemptsExceededDialogFragment attemptsExceededDialog = new AttemptsExceededDialogFragment();
			attemptsExceededPopup=attemptsExceededDialog;
			attemptsExceededDialog.closeActivityAfterContact(false);
			attemptsExceededDialog.show(activityBase.getSupportFragmentManager(), "attempts_exhausted_dialog");
			if(UtilityCommon.isMobile()){
				activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
			attemptsExceededDialog.setListener(new AttemptsExceededDialogFragment.OnClickContact() {
				@Override
				public void onDialogDismiss() {
					try {
							String custCareNo = SessionManager.getInstance().getAppConfigDirect().getMain().getCustomer_care_no();
							String message = String.format(getResources().getString(R.string.passcode_locked_please_call_cust_support),Long.parseLong(custCareNo));
							ModelError error = new ModelError("PC", "300",message);
							sendPlayErrorToMoengage(error);
							showErrorContainer(error.getFormattedErrorMsg());
							UtilityCommon.sendParentalControlSelectableEvent(true);
							isPasscodeLockedDialogVisible = false;
							if(UtilityCommon.isMobile()){
								activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							} 
					} catch (IllegalStateException exception) {
						UtilityCommon.loge("Fragmment not attatched", "Wait for the fragment to be attached");
					}
				}
			});
			
			
		}
	}

	private void startParentalControlActivity(int screenCode) {
		// Request code 7 returns to onActivityResult; tablets add single-top.
		Intent intent = new Intent(activityBase, ActivityParentalControl.class);
		if(UtilityCommon.isTablet()){
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		intent.putExtra(SCREEN_CODE, screenCode);
		startActivityForResult(intent, 7);
	}

	/**
	 * Invoked when parental control activity is finished. Thereby checking for passcode
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is handled. OK means a passcode was set: it is fetched again, playback
		// resumes at timeShiftDurationGlobal once it is entered, and the tick restarts. Otherwise
		// mobile finishes the activity and tablets show the passcode-required error.
		if (resultCode == Activity.RESULT_OK) {
			showDialogOnResume = false;
			RestClientController.getPasscode(TAG);
			passcodeClearedInLiveStream=true;
			UtilityCommon.showView(playerProgramInfo);
			refreshViewAfterEveryTick();
		} else {
			UtilityCommon.sendParentalControlSelectableEvent(true);
			if (UtilityCommon.isMobile()) {
				activityBase.finish();
			}else{
				
				apiCallOnResume = false;
				showDialogOnResume = false;
				showPasscodeRequiredErrorInPlayer();
				UtilityCommon.showView(playerProgramInfo);
			}
		}
	}

	/**
	 * Sets the music volume on every change, including the programmatic ones from
	 * VolumeContentObserver. Flags of 0 show no system volume UI.
	 */
	private final OnSeekBarChangeListener onVolumeSeekChanged = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			/** Update volume image **/
			updatePlayerVolumeImage(progress);
		}
	};

	/**
	 * Runnable that sends the next PLAY heart beat while the player is playing.
	 */
	private final Runnable sendFutureHeartbeatRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends PLAY only while the player is playing. When paused, no request goes out, so
			// the heartbeat chain stops until another heartbeat is sent.
			try {
				if (mActiveCloakMediaPlayer != null && mActiveCloakMediaPlayer.isPlaying()) {
					sendHeartbeatCall(STATUS_PLAY);
				}
			} catch (ActiveCloakException exception) {
				UtilityCommon.printStackTrace(exception);
			}
		}
	};

}
