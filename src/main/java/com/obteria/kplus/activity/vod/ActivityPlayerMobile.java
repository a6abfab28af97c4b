package com.obteria.kplus.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.PlayerController;
import com.obteria.kplus.view.PlayerDetailController;
import com.squareup.otto.Subscribe;

/**
 * Android mobile activity to host the VOD Player component intended for mobile
 * devices.
 * 
 */
public class ActivityPlayerMobile extends ActivityBaseVODMobile {

	/**
	 * A key to pass the model content with intent
	 */
	public static final String EXTRA_MODEL_CONTENT = "EXTRA_MODEL_CONTENT";

	/**
	 * A key to pass the navigation title
	 */
	public static final String EXTRA_NAVIGATION_TITLE = "EXTRA_NAVIGATION_TITLE";
	/**
	 * Controller to handle business logic and events related to player
	 * detail.
	 */
	private PlayerDetailController detailController;
	/**
	 * Layout to have view for VOD player and specific layout related to mobile.
	 */
	private View playerContainer;
	/**
	 * Layout to have views of content detail.
	 */
	private View contentView;
	/**
	 * Flag indicates the user action to make player full screen.
	 */
	private boolean isFullScreenRequestedByUser;

	/**
	 * Flag indicates the player is full screen or not.
	 */
	private boolean isPlayerMaximized;

	/**
	 * Request code for start login activity
	 */
	private int REQ_CODE_LOGIN = 1;

	/**
	 * The content being played.
	 */
	private ModelContent modelContent;

	@Override
	protected void initializeViews() {
		super.initializeViews();
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.activity_vod_detail_container);
		// Player layout
		playerContainer = LayoutInflater.from(this).inflate(
				R.layout.mobile_activity_player, viewGroup);
		// Content detail layout
		contentView = findViewById(R.id.content_detail);
	}

	/**
	 * Build the intent to start the player
	 * 
	 * @param context
	 *            the calling context
	 * @param modelContent
	 *            the selected content
	 * @param navigationTitle
	 *            the title shown in the header
	 * @return intent in response to provided data
	 */
	public static Intent getIntentForPlayer(Context context,
			ModelContent modelContent, String navigationTitle) {
		Intent intent = new Intent(context, ActivityPlayerMobile.class);
		// The content crosses the intent as a Gson JSON string and is rebuilt with the same class
		// in performOnCreateTask.
		intent.putExtra(EXTRA_MODEL_CONTENT,
				new Gson().toJson(modelContent));
		intent.putExtra(EXTRA_NAVIGATION_TITLE, navigationTitle);
		// The saved playback position is cleared whenever a new player intent is built, so the
		// next playback does not resume from an earlier content's position.
		SessionManager.getInstance().clearVodPlaybackPosition();
		return intent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.obteria.kplus.activity.vod.ActivityBaseVODMobile#
	 * performOnCreateTask()
	 */
	@Override
	protected void performOnCreateTask() {
		super.performOnCreateTask();
		// Extra bundles
		String sourceFrom = getIntent().getExtras().getString(
				"from_source");

		// Content
		if (getIntent().getExtras().containsKey(EXTRA_MODEL_CONTENT)) {
			String dataString = getIntent().getExtras().getString(
					EXTRA_MODEL_CONTENT);
			modelContent = new Gson().fromJson(dataString,
					ModelContent.class);
			String navigationTitle = getIntent().getExtras().getString(
					EXTRA_NAVIGATION_TITLE);

			// Set the header title
			setHeaderTitle(navigationTitle);

		}

		PlayerController.PlayerFullScreenChangeListener fullScreenChangeListener = new PlayerController.PlayerFullScreenChangeListener() {

			@Override
			public void onPlayerFullScreenChange(PlayerController playerView,
					boolean isMaximized, boolean isByUser) {

				immersiveMode(isMaximized);

				// Update the player state depends on maximized flag and flag for
				// user action.
				if (isPlayerMaximized != isMaximized) {
					isFullScreenRequestedByUser = isByUser;
					// Both flags change only when the maximized state actually flips, so repeated
					// callbacks with the same state keep the original user-request flag that
					// onConfigurationChanged later passes to the controller.
					isPlayerMaximized = isMaximized;
				}

				if (isMaximized) {

					hideToolBar();

					// Player is full screen so no need to show content detail
					contentView.setVisibility(View.GONE);

					// In landscape the player stays maximized, so the full screen toggle is
					// disabled; in portrait it stays available so the user can leave full screen.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// Disable full screen control in landscape mode.
						playerView.enableFullScreenControl(false);
					} else {
						// Enable full screen control in portrait mode.
						playerView.enableFullScreenControl(true);
					}

				} else {
					showToolBar();
					// Player is not full screen so content detail also need to
					// show
					contentView.setVisibility(View.VISIBLE);					
					playerView.enableFullScreenControl(true);
				}

			}

		};

		intializeImmersiveMode();
		// The content id is read from modelContent, which is set only when the intent carries
		// EXTRA_MODEL_CONTENT; an intent without it throws here. This runs after the listener is
		// built so the controller gets it at construction.
		detailController = new PlayerDetailController(this, playerContainer,
				 modelContent.getContentId(), null,
				fullScreenChangeListener);

		detailController.setSourceFrom(sourceFrom);

		// Check the orientation as per configuration change
		final int currentOrientation = getResources().getConfiguration().orientation;
		// The initial layout is applied through the same path as a real rotation, so an activity
		// created in landscape starts in the matching player state. isFullScreenRequestedByUser is
		// still false at this point.
		detailController.onConfigurationChanged(currentOrientation,
				isFullScreenRequestedByUser);

	}

	/**
	 * On popup click yes
	 */
	@Override
	protected void onPopupClickYes() {
		super.onPopupClickYes();
		// Navigate user to login screen
		Intent intent = new Intent(this, ActivityLogin.class);
		intent.putExtra("from", "VOD");
		startActivityForResult(intent, REQ_CODE_LOGIN);
	}

	/**
	 * On popup click no
	 */
	@Override
	protected void onPopupClickNo() {
		super.onPopupClickNo();
		// Declining login is reported the same way as a returned login result, so the controller
		// resumes its flow in both cases.
		detailController.onLoginResponse();
	}

	/**
	 * Detail controller onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unregister to the Otto bus events
		detailController.unregisterOtto();

		// isFinishing() lets the controller tell a real exit from a temporary pause.
		detailController.onPause(isFinishing());
	}

	public void closePlayer() {
		detailController.onStop();
	}

	/**
	 * Detail controller onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Register to the Otto bus events
		detailController.registerOtto();

		detailController.onResume();

		GoogleAnalyticsManager.trackScreenVODPlayer();

	}

	/**
	 * Detail controller onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();

		detailController.onStart();

	}

	/**
	 * Return the back press to controller
	 */
	@Override
	public void onBackPressed() {
		// Check for full screen back press and then proceed for update
		boolean fullscreenBackPressed = false;
		// Only in portrait does back first try to leave immersive mode; in landscape, or when the
		// controller reports nothing to undo, back falls through to the default handling.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			fullscreenBackPressed = detailController.backFromImmersive();
		}

		if (!fullscreenBackPressed) {
			super.onBackPressed();
		}
	}

	/**
	 * Left empty so no fixed orientation is set and rotation reaches onConfigurationChanged.
	 */
	@Override
	protected void specifyOrientation() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Pass configuration information to controller and update the UI as per
		// orientation change

		detailController.onConfigurationChanged(newConfig.orientation,
				isFullScreenRequestedByUser);

		 GoogleAnalyticsManager.trackPlayerOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * On activity result
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller is told of the login result on any returned request code and result code,
		// after the pause time is set here.
		SessionManager.getInstance().setContentPauseTimeForVodPlayer(200L, -1L);
		detailController.onLoginResponse();
	}

	/**
	 * Register Otto
	 */
	@Override
	protected void registerOtto() {
		OttoBusManager.getInstance().register(this);
	}

	/**
	 * Unregister Otto
	 */
	@Override
	protected void unregisterOtto() {
		OttoBusManager.getInstance().unregister(this);
	}

	/**
	 * Subscribe BSS notification
	 * 
	 * @param bssNotificationEvent
	 */
	@Subscribe
	public void onBSSNotificationEvent(BSSNotificationEvent bssNotificationEvent) {
		showBSSNotification();
	}

	@Subscribe
	public void onForceLogoutEvent(ForceLogoutEvent forceLogoutEvent) {
		detailController.onError("");
		// To navigate to splash screen onPopupClickOk get called so attach some
		// flag
		// with popup
		if (popupContainer != null) {
			// The event is stored as the popup tag so onPopupClickOk can tell this popup from
			// other OK popups. Without a popup container no message is shown, though the
			// controller error above still runs.
			popupContainer.setTag(forceLogoutEvent);
			displayPopupWithMessageOk(forceLogoutEvent.getMessage());
		}
	}

	/**
	 * Handle popup ok click. Based on tag value on popup container will perform
	 * necessary operations.
	 * 
	 */
	@Override
	protected void onPopupClickOk() {
		super.onPopupClickOk();
		if (popupContainer != null) {
			// Only a popup tagged by a force logout restarts from the splash screen; other OK
			// popups use the base handling alone.
			if (popupContainer.getTag() instanceof ForceLogoutEvent) {
				startApplicationFromSplash();
			}
		}
	}

	/**
	 * On activity destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is stopped only here and through closePlayer, not in onStop.
		closePlayer();

		UtilityCommon.clearPasscodeSessionForVodPlayer();
	}

}
