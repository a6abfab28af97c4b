/*
 * Loads one video-on-demand item by id, fills the detail text views, asks the server whether the
 * user may play it, and then starts the embedded player or shows a login, subscription, retry or
 * parental-passcode step. Control runs loadContent, then populateContent, then authorizeContent,
 * then checkForPasscodeAndPlay and startPlayer. Adult ratings add a passcode fetch on the Otto
 * bus, answered in onGetPasscodeResponse, which opens the set-passcode screen or the
 * enter-passcode dialog. The owning activity must forward its lifecycle calls (onStart, onResume,
 * onPause, onStop) and call registerOtto before any passcode request. isPlayerLoaded,
 * adultContent, passcodeLocked and the dialog-visibility flags are shared by all these paths.
 */
package com.obteria.kplus.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityBase;
import com.obteria.kplus.activity.ActivityParentalControl;
import com.obteria.kplus.activity.vod.ActivityPlayerMobile;
import com.obteria.kplus.activity.vod.ActivityPlayerTablet;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.AuthContentResponse;
import com.obteria.kplus.model.vod.get.ContentItemResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.view.dialog.AttemptsExceededDialogFragment;
import com.obteria.kplus.view.dialog.ErrorDialogFragment;
import com.obteria.kplus.view.dialog.ParentalLockDialogFragment;
import com.mykplus.pinView.LinePinField;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PlayerDetailController {
    /**
     * Intent extra key that tells ActivityParentalControl which screen to open.
     */
    private final String SCREEN_CODE = "SCREEN_CODE";
    /**
     * Screen codes: FOR_SET_PASSCODE is sent to ActivityParentalControl, and FOR_VOD_PLAYER is
     * passed to the enter-passcode dialog.
     */
    private static final int FOR_SET_PASSCODE = 1;
    private final int FOR_VOD_PLAYER = 2;
    private final long contentId;
    @NonNull
    private PlayerController playerController;
    /**
     * Set to true in startPlayer and cleared by onStop and by failed authorisation. onStart
     * reloads only while it is false, and onResume acts only while it is true.
     */
    private boolean isPlayerLoaded;
    /**
     * True when authorisation reports paid-playable or auth-required content. It selects the paid
     * stream URL and is passed to the player as the heartbeat switch.
     */
    private boolean isHeartBeatEnabled;
    private @Nullable
    ContentResponseListener responseListener;
    private TextView titleTextView;
    private TextView genreTextView;
    private TextView parentalRatingTextView;
    private TextView directorTextView;
    private TextView castTextView;
    private TextView synopsisTextView;
    private View retryContainer;
    private View loadingContainer;
    private String sourceFrom;
    private View parent;
    private final @NonNull ActivityBase activityBase;
    private ModelContent content;
    private ParentalLockDialogFragment enterPasscodeDialogGlobal;
    private AttemptsExceededDialogFragment attemptsExceededDialogGlobal;
    /**
     * These flags let onResume find an open passcode dialog and dismiss it, and they stop a second
     * copy of either dialog from being shown.
     */
    private boolean isEnterPasscodeDialogVisible = false;
    private boolean isPasscodeLockedDialogVisible = false;
    /**
     * When false, the next dismissal of the enter-passcode dialog does not finish the activity.
     * onResume clears it just before dismissing a dialog itself.
     */
    private boolean shouldCloseActivityOnDialogDismiss = true;
    /**
     * The timestamp makes the tag differ per instance, so onGetPasscodeResponse ignores passcode
     * replies on the shared bus that were requested by another controller.
     */
    private final String TAG = PlayerDetailController.class.getName() + System.currentTimeMillis();
    private ViewPlayer playerView;
    /**
     * Main-thread handler used to get back onto the UI thread from network callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only for adult-rated content that is not in the NC group. It makes a play after a pause
     * timeout ask for the passcode again.
     */
    private boolean adultContent = false;
    /**
     * Set while the attempts-exceeded dialog is up. A resume during that time shows the dialog
     * instead of fetching the passcode.
     */
    private boolean passcodeLocked = false;

    /**
     * Caches the detail views from parent and builds the PlayerController. It loads nothing, so
     * loadContent or onStart must be called afterwards.
     */
    public PlayerDetailController(@NonNull ActivityBase activity, @NonNull View parent, long contentId,
                                  @Nullable ContentResponseListener responseListener,
                                  PlayerController.PlayerFullScreenChangeListener fullScreenChangeListener) {
        activityBase = activity;
        this.parent = parent;
        this.responseListener = responseListener;
        this.contentId = contentId;

        titleTextView = parent.findViewById(R.id.title);
        genreTextView = parent.findViewById(R.id.genre);
        parentalRatingTextView = parent.findViewById(R.id.parentalRating);
        directorTextView = parent.findViewById(R.id.director);
        castTextView = parent.findViewById(R.id.cast);
        synopsisTextView = parent.findViewById(R.id.synopsis);
        retryContainer = parent.findViewById(R.id.retry_container);
        loadingContainer = parent.findViewById(R.id.loading_container);
        playerView = parent.findViewById(R.id.player);
        playerController = new PlayerController(activity, playerView, fullScreenChangeListener, new PlayerController.ControllerEventListener() {
            @Override
            public void onErrorOccurred(final String msg) {
                // Posted to the UI thread so the player can report errors from any thread.
                activityBase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerController.showError(msg);
                        // Skips the popup if one is already showing, so repeated errors don't
                        // stack dialogs.
                        if (!activityBase.isPopupVisible()) {
                            activityBase.displayPopupWithMessageOk(msg);
                        }

                    }
                });

            }

            @Override
            public void onRestartClick() {
                // Clears the passcode-entered flag for this content before reloading, unless no
                // content has loaded yet or its id is -1.
                if (content != null && content.getContentId() != -1L) {
                    SessionManager.getInstance().setVodIsPasscodeEntered(content.getContentId(), false);
                }
                loadContent(contentId);
            }
        }, new PlayerController.PlayPauseListener() {
            @Override
            public void onPlayingAfterTimeOut() {
                // After a pause timeout, adult content needs a fresh passcode check through the
                // bus, while other content simply resumes.
                if (adultContent) {
                    RestClientController.getPasscode(TAG);
                } else {
                    playerController.play();
                    playerController.showPlayerView();
                }
            }

        });

    }

    /**
     * Must be paired with unregisterOtto. onGetPasscodeResponse only receives replies while this
     * instance is registered.
     */
    public void registerOtto() {
        OttoBusManager.getInstance().register(this);
    }

    public void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    /**
     * Clears the passcode-entered and passcode-locked flags under the keys 999 and 998. These are
     * the same keys the passcode dialog callbacks set.
     */
    public void resetVodSessionForDialogs() {
        SessionManager.getInstance().setVodIsPasscodeEntered(999, false);
        SessionManager.getInstance().setVodIsPasscodeLocked(998, false);
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
        playerController.setFromSource(sourceFrom);
    }

    /**
     * Hides the retry view, shows the white loading cover and resets the player before requesting
     * the content detail. On success the content is stored first, because authorizeContent reads
     * it. On failure the error is shown with type "CDL", and the retry button reloads the same id.
     */
    public void loadContent(final long contentId) {
        hideRetryContainer();
        showLoadingContainer();
        playerController.reset();
        VODRestClientManager.getInstance().getContentDetail(contentId, new VODRestCallback<ContentItemResponse>() {
            @Override
            public void onSuccess(@NonNull ContentItemResponse contentItemResponse) {
                populateContent(contentItemResponse);
                playerController.showLoading("Loading...");
                authorizeContent();

            }

            @Override
            public void onFail(@NonNull ModelError error) {
                hideLoadingContainer();

                playerController.showError(error.getFormattedErrorMsg());
                activityBase.displayPopupWithMessageOk(error.setType("CDL").getFormattedErrorMsg());
                playerController.sendPlayErrorToMoengage(error);
                showRetryContainer(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideRetryContainer();
                        loadContent(contentId);
                    }
                });
            }
        });
    }

    /**
     * Replaces the stored content and fills each text view, then notifies the listener.
     * getAdditionalInfo() must not return null, since the rating is read from it.
     */
    private void populateContent(@NonNull ContentItemResponse contentItemResponse) {
        content = contentItemResponse.getContent();
        String title = content.getTitle();

        titleTextView.setText(title);
        populatePeopleInfo(content.getDirector(), directorTextView, R.string.director);
        populatePeopleInfo(content.getGenres(), genreTextView, R.string.gener);
        populatePeopleInfo(content.getAdditionalInfo().getRating(), parentalRatingTextView, R.string.parental_rating);
        populatePeopleInfo(content.getCast(), castTextView, R.string.cast);
        populatePeopleInfo(content.getDescription(), synopsisTextView, R.string.synopsys);

        if (responseListener != null) {
            responseListener.onContentResponse(content);
        }
    }

    /**
     * Hides the view when the value is null or empty. Otherwise it shows the view with the label
     * resource and the value combined into spannable text.
     */
    private void populatePeopleInfo(String people, TextView textView, int titleRes) {
        if (people == null || people.isEmpty()) {
            UtilityCommon.hideView(textView);
        } else {
            UtilityCommon.showView(textView);
            textView.setText(UtilityCommon.getSpannableText(titleRes, people));
        }
    }

    /**
     * The success branches: playable and free starts at once; playable but not free goes through
     * the rating check; not playable but auth-required goes through the rating check for logged-in
     * users and shows a login popup otherwise; anything else shows the renew-subscription error
     * 801. For example, paid-playable=false with auth-required=true turns the heartbeat on and
     * uses the paid URL.
     */
    private void authorizeContent() {
        VODRestClientManager.getInstance().authorizeContent(content.getContentId(), new VODRestCallback<AuthContentResponse>() {
            @Override
            public void onSuccess(@NonNull AuthContentResponse authContent) {
                String rating = content.getAdditionalInfo().getRating();
                playerController.hideLoading();
                playerController.setPaidContent(authContent.isaPaidPlayable());
                isHeartBeatEnabled = authContent.isaPaidPlayable() || authContent.isAuthRequired();
                if(content!=null) {
                    if(isHeartBeatEnabled) {
                        playerController.contentUrl=content.getAdditionalInfo().getPaidContentUrl();
                    }else {
                        playerController.contentUrl=content.getAdditionalInfo().getFreeContentUrl();
                    }
                }
                if (authContent.isPlayable()) {
                    if (authContent.isFreePlayable()) {
                        SessionManager.getInstance().setContentPauseTimeForVodPlayer(200, -1);
                        hideLoadingContainer();
                        startPlayer();
                    } else {
                        checkForPasscodeAndPlay(rating);
                    }
                } else if (authContent.isAuthRequired()) {
                    if (SessionManager.getInstance().isUserLoggedIn()) {
                        checkForPasscodeAndPlay(rating);
                    } else {
                        hideLoadingContainer();
                        ModelError modelError = new ModelError("CAT", "802", R.string.please_login_to_view_content);
                        playerController.sendPlayErrorToMoengage(modelError);
                        activityBase.displayPopupWithMessageLoginCancel(modelError.getFormattedErrorMsg());
                    }
                } else {
                    hideLoadingContainer();
                    isPlayerLoaded = false;
                    ModelError modelError = new ModelError("CAT", "801", R.string.please_renew_your_subscription);
                    playerController.sendPlayErrorToMoengage(modelError);
                    activityBase.displayPopupWithMessageOk(modelError.getFormattedErrorMsg());
                    playerController.showError(modelError.getFormattedErrorMsg());
                }
            }

            // On failure, clears the loading state and marks the player not loaded. A retry inside
            // the player re-runs only authorisation, not the detail fetch.
            @Override
            public void onFail(@NonNull ModelError error) {
                playerController.hideLoading();
                hideLoadingContainer();
                isPlayerLoaded = false;
                activityBase.displayPopupWithMessageOk(error.setType("CAT").getFormattedErrorMsg());
                playerController.sendPlayErrorToMoengage(error);
                playerController.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerController.hideRetry();
                        authorizeContent();
                    }
                });
            }
        });
    }

    /**
     * Ratings that start with "NC" play without a passcode, and because pass requires that prefix,
     * adultContent ends up false in that branch. Other adult ratings close the player and fetch
     * the passcode. Everything else plays. For example, "NC-17" plays directly, and a null rating
     * falls to isAdultRated.
     */
    private void checkForPasscodeAndPlay(String rating) {
        boolean pass = rating != null && rating.startsWith("NC");
        if (pass) {
            adultContent = rating.startsWith("NC") ? false : UtilityCommon.isAdultRated(rating);
            SessionManager.getInstance().setContentPauseTimeForVodPlayer(200, -1);
            hideLoadingContainer();
            startPlayer();
        } else if (UtilityCommon.isAdultRated(rating)) {
            adultContent = true;
            closePlayerAndCheckPasscode();
        } else {
            adultContent = false;
            SessionManager.getInstance().setContentPauseTimeForVodPlayer(200, -1);
            hideLoadingContainer();
            startPlayer();
        }
    }

    /**
     * activityBase must be an ActivityPlayerMobile on mobile or an ActivityPlayerTablet otherwise,
     * or the cast throws. The passcode reply arrives later in onGetPasscodeResponse.
     */
    private void closePlayerAndCheckPasscode() {
        if (UtilityCommon.isMobile()) {
            ((ActivityPlayerMobile) activityBase).closePlayer();
        } else {
            ((ActivityPlayerTablet) activityBase).closePlayer();
        }
        RestClientController.getPasscode(TAG);
    }

    /**
     * The white background hides the detail views while loading.
     */
    private void showLoadingContainer() {

        loadingContainer.setBackgroundColor(UtilityCommon.getColorValue(R.color.white));
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoadingContainer() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Each call replaces the retry button's click listener, so only the latest retry action runs.
     */
    private void showRetryContainer(View.OnClickListener onClickListener) {
        retryContainer.setVisibility(View.VISIBLE);
        retryContainer.findViewById(R.id.retry_button).setOnClickListener(onClickListener);
    }

    private void hideRetryContainer() {
        retryContainer.setVisibility(View.GONE);
    }

    /**
     * Starts playback, then applies a saved position for this content if one was stored. A stored
     * value of -1 means there is none. The saved value is cleared after use, so it seeks only
     * once.
     */
    private void startPlayer() {
        playerController.start(content, isHeartBeatEnabled);
        isPlayerLoaded = true;
        long vodPlaybackPosition = SessionManager.getInstance().getVodPlaybackPosition(content.getContentId());

        if (vodPlaybackPosition != -1) {
            playerController.setPendingSeekPosition((int) vodPlaybackPosition);
            SessionManager.getInstance().clearVodPlaybackPosition();
        }

    }

    /**
     * Result of a login attempt: a logged-in user is authorised again, otherwise the
     * login-required error 802 is shown in the player.
     */
    public void onLoginResponse() {
        if (SessionManager.getInstance().isUserLoggedIn()) {
           authorizeContent();
        } else {
            hideLoadingContainer();
            ModelError modelError = new ModelError("CAT", "802", R.string.please_login_to_view_content);
            playerController.showError(modelError.getFormattedErrorMsg());
        }
    }

    /**
     * When the activity is finishing, the current position is saved under the content id before
     * stop, so a later startPlayer can seek back to it. Otherwise playback is only paused.
     */
    public void onPause(boolean isFinishing) {
        SessionManager.getInstance().setContentPauseTimeForVodPlayer(200, -1);
        if (isFinishing) {

            if (content != null) {
                SessionManager.getInstance().setVodPlaybackPosition(content.getContentId(), playerController.getPlaybackPosition());

            }
            playerController.stop();
        } else {
            playerController.pause();
        }
    }

    /**
     * Clearing isPlayerLoaded makes the next onStart reload and re-authorise the content.
     */
    public void onStop() {
        isPlayerLoaded = false;
        playerController.stop();
    }

    /**
     * Does not reload while the player shows an error, so the error stays until the user asks for
     * a restart.
     */
    public void onStart() {
        if (!isPlayerLoaded && !playerController.isInError()) {
            loadContent(contentId);
        }
    }

    public void onError(String msg) {
        onStop();
        playerController.showError(msg);
    }

    /**
     * Passcode dialogs left open are dismissed with shouldCloseActivityOnDialogDismiss set to
     * false, so the dismissal does not finish the activity. Playback then resumes only if the
     * player was loaded. If the network is offline, the error is reported and retry runs onResume
     * again. If the clock is not in sync, the server is pinged first.
     */
    public void onResume() {
        if (isPasscodeLockedDialogVisible) {
            if (attemptsExceededDialogGlobal != null) {
                shouldCloseActivityOnDialogDismiss = false;
                attemptsExceededDialogGlobal.dismiss();
            }
        } else if (isEnterPasscodeDialogVisible) {
            if (enterPasscodeDialogGlobal != null) {
                shouldCloseActivityOnDialogDismiss = false;
                enterPasscodeDialogGlobal.dismiss();
            }
        }
        if (isPlayerLoaded) {
            if (!UtilityCommon.isNetworkOnline()) {
                playerController.resumeWatchDuration();
                activityBase.displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
                playerController.sendPlayErrorToMoengage(ModelError.getNoNetworkError());
                playerController.sendWatchDurationToMoengage();
                showRetryContainer(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideRetryContainer();
                        onResume();
                    }
                });
            } else {
                if (SessionManager.getInstance().isTimeSync()) {
                    invokePlayerMethodAccordingToTheRating(parentalRatingTextView);
                } else {
                    playerController.showLoading("");
                    // Both ping outcomes re-check time sync. OkHttp runs these callbacks off the
                    // main thread, so the work is posted to handler.
                    RestClientController.pingServer(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            playIfTimeSync();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            playIfTimeSync();
                        }

                        private void playIfTimeSync() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (SessionManager.getInstance().isTimeSync()) {
                                        invokePlayerMethodAccordingToTheRating(parentalRatingTextView);
                                    } else {
                                        String timeSyncError = new ModelError("APP", "104", R.string.error_time_sync).getFormattedErrorMsg();
                                        playerController.showError(timeSyncError);
                                        activityBase.displayPopupWithMessageOk(timeSyncError);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the rating from the displayed view text, which includes the label added in
     * populatePeopleInfo. An adult rating without "NC-", with a known position and the heartbeat
     * on, pauses and hides the player, then asks for the passcode or shows the locked dialog. All
     * other cases just play.
     */
    private void invokePlayerMethodAccordingToTheRating(TextView rating) {
        if (rating.getVisibility() == View.VISIBLE && rating.getText() != null) {
            String parentalRating = rating.getText().toString();
            if (UtilityCommon.isAdultRated(parentalRating) && !parentalRating.contains("NC-")) {
                if ((playerController.getPlaybackPosition() != -1) && isHeartBeatEnabled) {
                    playerController.hidePlayerView();
                    VODEvent.sendPauseEventForVod = false;
                    playerController.pause();
                    SessionManager.getInstance().setContentPauseTimeForVodPlayer(200, -1);
                    if (!passcodeLocked) {
                        RestClientController.getPasscode(TAG);
                    } else {
                        showAttemptsExhaustedDialog();
                    }
                } else {
                    playerController.play();
                    // This return skips the resume report below. For example, adult paid content
                    // whose position is -1 plays but sends no resume event.
                    return;
                }
            } else {
                playerController.play();
            }
        } else {
            playerController.play();
        }
        playerController.sendResumeProgramToMoengage();
    }

    /**
     * Returns true when the player was maximised and has been shrunk, so the caller can treat the
     * back press as handled.
     */
    public boolean backFromImmersive() {
        boolean wasMaximized = false;

        if (playerController.isMaximized()) {

            playerController.expand(false);
            wasMaximized = true;
        }
        return wasMaximized;
    }

    /**
     * Full screen when the device is landscape or the user asked for it. For example, portrait
     * with the request gives true, and portrait without it gives false.
     */
    public void onConfigurationChanged(int orientation, boolean isFullScreenRequestedByUser) {
        boolean fullScreen = orientation == Configuration.ORIENTATION_LANDSCAPE || isFullScreenRequestedByUser;
        playerController.expand(fullScreen);
    }

    /**
     * Acts only on replies carrying this instance's TAG. Error code 1607 either shows the locked
     * error with the support number, when this content is already locked, or opens the
     * attempts-exceeded dialog. Other errors are shown in the player. On success, the maximum
     * attempt count is stored and the next screen is chosen.
     */
    @Subscribe
    public void onGetPasscodeResponse(GetPasscode passcodeDetails) {
        if (passcodeDetails.getTag().equals(TAG)) {
            if (!passcodeDetails.getStatus()) {
                if (passcodeDetails.getErrorCode() == Integer.valueOf("1607")) {
                    hideLoadingContainer();
                    // content must already be set here, as it is after any passcode request made
                    // from this class.
                    if (SessionManager.getInstance().getVodIsPasscodeLocked(content.getContentId())) {

                        String customerCareNumber = SessionManager.getInstance().getAppConfigDirect().getMain().getCustomer_care_no();
                        String passwordError = String.format(activityBase.getString(R.string.passcode_locked_please_call_cust_support), Long.parseLong(customerCareNumber));

                        ModelError modelError = new ModelError("PC", "300", passwordError);
                        playerController.showError(modelError.getFormattedErrorMsg());
                        isPasscodeLockedDialogVisible = false;
                    } else {

                        showAttemptsExhaustedDialog();

                    }
                } else {
                    hideLoadingContainer();
                    playerController.showError(passcodeDetails.getErrorMessageToDisplayWithCode());
                }


            } else {
                UtilitySharedPreference.setMaximumPasscodeAttempts("num_of_max_attempts", Integer.valueOf(passcodeDetails.getMaxAttempt()));
                openAppropriateScreen(passcodeDetails);
            }
        }

    }

    /**
     * With no passcode on the account, the attempt counter is set to 1 and the set-passcode screen
     * opens. Otherwise the passcode is stored locally and the entry dialog is shown.
     */
    private void openAppropriateScreen(GetPasscode passcodeDetails) {
        if (TextUtils.isEmpty(passcodeDetails.getPassCode())) {
            // no passcode yet: let the user set one
            UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);
            startParentalControlActivity(FOR_SET_PASSCODE);
        } else {
            hideLoadingContainer();
            UtilitySharedPreference.setUserPasscode("user_passcode", passcodeDetails.getPassCode());
            showEnterPasscodeDialog();
        }
    }

    /**
     * Shown once at a time. On mobile the screen is held in portrait until the dialog is
     * dismissed.
     */
    private void showEnterPasscodeDialog() {

        if (!isEnterPasscodeDialogVisible) {
            isEnterPasscodeDialogVisible = true;

            if (UtilityCommon.isMobile()) {
                activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            final ParentalLockDialogFragment parentalLockDialog = new ParentalLockDialogFragment();
            parentalLockDialog.showDialogFor(FOR_VOD_PLAYER);
            parentalLockDialog.show(activityBase.getSupportFragmentManager(), "enter_passcode_dialog");

            parentalLockDialog.setListener(new ParentalLockDialogFragment.OnPasscodeEnteredListener() {
                @Override
                public void onPasscodeEntered() {
                    // When neither the player nor the session holds a position, this is a fresh
                    // start and shows loading. Otherwise it resumes the loaded player or starts it
                    // and seeks.
                    SessionManager.getInstance().setVodIsPasscodeEntered(999, true);

                    if (playerController.getPlaybackPosition() == -1 && SessionManager.getInstance().getVodPlaybackPosition(content.getContentId()) == -1) {
                        playerController.showLoading("Loading...");
                        startPlayer();
                    } else {
                        if (isPlayerLoaded) {
                            playerController.play();
                        } else {
                            startPlayer();
                        }
                        playerController.showPlayerView();
                    }
                }

                @Override
                public void onAttemptsExhausted() {
                    SessionManager.getInstance().setVodIsPasscodeLocked(998, true);
                    showAttemptsExhaustedDialog();
                    lockPasscodeOverNetwork();
                }

                @Override
                public void onEnterPasscodeDialogDismissed(boolean closeActivity) {
                    if (closeActivity && shouldCloseActivityOnDialogDismiss) {
                        (activityBase).finish();
                    } else {
                        shouldCloseActivityOnDialogDismiss = true;
                    }
                    isEnterPasscodeDialogVisible = false;
                    if (UtilityCommon.isMobile()) {
                        activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }

                @Override
                public void onNoInternetConnection(final LinePinField pinField) {
                    ErrorDialogFragment errorDialog = new ErrorDialogFragment();

                    errorDialog.setListener(new ErrorDialogFragment.OnErrorDismissListener() {
                        @Override
                        public void onErrorDismissed() {
                            pinField.requestFocus();
                            pinField.performClick();
                        }
                    });
                    errorDialog.show(activityBase.getSupportFragmentManager(), "internet_error_dialog");
                }
            });
            // Kept so onResume can dismiss the dialog.
            enterPasscodeDialogGlobal = parentalLockDialog;
        }

    }

    private void lockPasscodeOverNetwork() {
        RestClientController.lockPasscode(TAG);

    }

    /**
     * Shown once at a time. It marks this content as locked in the session and on mobile holds
     * portrait until dismissed. On dismissal, the support error is shown only if the user closed
     * the dialog; a dismissal from onResume, with the flag false, skips it.
     */
    private void showAttemptsExhaustedDialog() {

        if (!isPasscodeLockedDialogVisible) {
            passcodeLocked = true;
            SessionManager.getInstance().setVodIsPasscodeLocked(content.getContentId(), true);

            final AttemptsExceededDialogFragment attemptsExceededDialog = new AttemptsExceededDialogFragment();

            attemptsExceededDialog.closeActivityAfterContact(false);

            attemptsExceededDialog.show(activityBase.getSupportFragmentManager(), "attempts_exhausted_dialog");
            isPasscodeLockedDialogVisible = true;
            if (UtilityCommon.isMobile()) {
                activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            attemptsExceededDialog.setListener(new AttemptsExceededDialogFragment.OnClickContact() {
                @Override
                public void onDialogDismiss() {
                    String customerCareNumber = SessionManager.getInstance().getAppConfigDirect().getMain().getCustomer_care_no();
                    String passwordError = String.format(activityBase.getString(R.string.passcode_locked_please_call_cust_support), Long.parseLong(customerCareNumber));
                    ModelError modelError = new ModelError("PC", "300", passwordError);
                    if (shouldCloseActivityOnDialogDismiss) {
                        playerController.showError(modelError.getFormattedErrorMsg());

                    }
                    isPasscodeLockedDialogVisible = false;
                    passcodeLocked = false;
                    if (UtilityCommon.isMobile()) {
                        activityBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }

                }
            });
            attemptsExceededDialogGlobal = attemptsExceededDialog;
        }

    }


    /**
     * Opens the parental control screen with result request code 7. On tablets,
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top.
     */
    private void startParentalControlActivity(int ForWhichParentalControlScreen) {
        Intent intent = new Intent(activityBase, ActivityParentalControl.class);
        if (UtilityCommon.isTablet()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra(SCREEN_CODE, ForWhichParentalControlScreen);
        activityBase.startActivityForResult(intent, 7);
    }

    /**
     * Called from populateContent after the detail views are filled, with the newly loaded
     * content.
     */
    public interface ContentResponseListener {

        void onContentResponse(ModelContent content);
    }


}
