/*
 * Drives app start-up: it clears the session, shows the stored loading text, requests the app
 * configuration and waits for the reply on the Otto bus, matching replies by its own tag. If the
 * configured version is above the installed one, an update prompt appears whose buttons both end
 * the activity. Otherwise the config is stored, and a logged-in user's token is revalidated or a
 * guest goes straight on. startMenuActivity picks the menu tab from login state and any push
 * payload, passes the intent extras to ActivityMenu and finishes the splash. Network and API
 * failures show a retry button that restarts the configuration request.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.fragment.broadcast.schedule.mobile.FragmentBroadcastSchedule;
import com.obteria.kplus.model.AppVersion;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.model.api.get.app.config.direct.CDNTimeInterval;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.PayloadUtils;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash Activity
 */

public class ActivitySplash extends ActivityBase {
    /**
     * Sent with each request and compared in both response handlers, so events posted on the
     * shared bus under other tags are ignored; the time suffix separates instances created at
     * different moments.
     */
    private String tag = FragmentBroadcastSchedule.class.getName() + UtilityCommon.currentTimeMillis();


    private ProgressBar progressBar;
    private Button buttonRetry;
    private TextView textViewLoading;
    private ImageView imageViewLogo;
    private MoengageAnalyticsManager moengageAnalyticsManager;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        return new int[]{};
    }

    @Override
    protected void initializeViews() {
        progressBar = (ProgressBar) findViewById(R.id.activity_splash_progress_bar);
        buttonRetry = (Button) findViewById(R.id.activity_splash_button_retry);
        textViewLoading = (TextView) findViewById(R.id.activity_splash_text_view_loading);
        imageViewLogo = (ImageView) findViewById(R.id.activity_splash_image_view_logo);
        initializePopup();
    }

    @Override
    protected void setListeners() {
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGetConfigurationView();
                getConfiguration();
            }
        });


    }

    @Override
    protected void registerOtto() {
        // Registration lets the @Subscribe handlers below receive configuration and
        // token-validation events; unregisterOtto removes it again.
        OttoBusManager.getInstance().register(this);
    }


    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }


    @Override
    protected void performOnCreateTask() {
        //Clear the instance at every app start.
        SessionManager.clearInstance();
        // Shows the text saved on an earlier launch, because the new configuration has not arrived
        // yet; on a first launch nothing is stored and the label is empty.
        setSplashLoadingText();
        getConfiguration();
        moengageAnalyticsManager = new MoengageAnalyticsManager();
    }

    /**
     * finds and sets the image view on the splash screen only if image is already stored in
     * internal memory.
     */
    public void setSplashLogo() {
        File photoFile = new File(getFilesDir(), "splash_image.jpg");
        if (photoFile.exists()) {
            PicassoManager.getPicasso().load(photoFile).into(imageViewLogo);
        } else {
            imageViewLogo.setImageResource(R.drawable.k_plus_logo);
        }
    }


    /**
     * shows the saved loading text in the selected language.
     */
    public void setSplashLoadingText() {
        // Stays empty when nothing is stored or the stored JSON fails to parse, so the label is
        // cleared rather than left with its layout text.
        String loadingText = "";
        try {
            String jsonString = UtilitySharedPreference.getSplashConfigLoadingText();
            if (jsonString != null && !jsonString.isEmpty()) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ModelDisplayText>>() {
                }.getType();
                // The stored value is a JSON list of ModelDisplayText written by
                // setSplashConfigLoadingText; the helper picks the entry for the selected
                // language.
                List<ModelDisplayText> loadingTexts = gson.fromJson(jsonString, type);
                loadingText = UtilityCommon.getDisplayTextAccordingToSelectedLanguage(loadingTexts, false);
            }
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
        }
        textViewLoading.setText(loadingText);
    }


    /**
     * Offline, no request is sent and the retry view appears with a no-network popup; online, the
     * result comes back asynchronously through onGetConfigurationResponse.
     */
    public void getConfiguration() {
        if (UtilityCommon.isNetworkOnline()) {
            RestClientController.getApplicationConfigurationDirect(tag);
        } else {
            showGetConfigurationView();
            displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
        }
    }

    /**
     * handles the app configuration response. Subscribed for OTTO event.
     */
    @Subscribe
    public void onGetConfigurationResponse(GetAppConfigDirect getAppConfigDirect) {
        if (getAppConfigDirect.getTag().equals(tag)) {
            if (getAppConfigDirect.getStatus()) {
                // On a forced upgrade, start-up stops here: no config is saved and no login flow
                // runs.
                if (isForceUpgrade(getAppConfigDirect.getAndroid().getAppVersion())) {
                    showGetConfigurationView();
                    // The AppVersion tag marks this popup as the upgrade prompt; onPopupClickYes
                    // and onPopupClickNo test for it, so other popups on the same container keep
                    // the base behaviour. The version string inside is not read.
                    popupContainer.setTag(new AppVersion("0.1"));
                    displayPopupWithMessageYesNo(new ModelError("APP",
                            "112",
                            R.string.app_update_msg).getFormattedErrorMsg());
                    popupButtonNo.setText(R.string.cancel);
                    popupButtonYes.setText(R.string.update);
                } else {
                    GoogleAnalyticsManager.init(getApplication());

                    // Set the CDNTimeInterval object
                    CDNTimeInterval cdnTimeInterval = getAppConfigDirect.getAndroid().getCdnTimeInterval();
                    // Adjusted in place before the config is saved, so the stored object already
                    // holds the replaced intervals.
                    cdnTimeInterval.replaceZerosWithDefault();

                    // Save the App Config
                    SessionManager.getInstance().setAppConfigDirect(getAppConfigDirect);

                    // Set the loading text
                    setSplashConfigLoadingText();
                    // The save on the line above must come first, because this call reads the text
                    // back from preferences and shows the new configuration's wording.
                    setSplashLoadingText();


                    // check if user was logged in and go to which activity.
                    if (SessionManager.getInstance().isUserLoggedIn()) {
                        // With a push payload on API 28 and above, a logged-in user goes to the
                        // menu at once without revalidating. Otherwise the stored authentication
                        // is revalidated and onValidateTokenResponse continues the flow.
                        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("push_from") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            startMenuActivity(true);
                        } else {
                            Authentication authentication = SessionManager.getInstance().getAuthentication();
                            ValidateTokenResponse validateTokenResponse = SessionManager.getInstance().getValidateTokenResponse();
                            // rest client call for validate token in back ground
                            RestClientController.validateToken(tag, authentication, validateTokenResponse);
                        }
                    } else {
                        // Guest path: user attributes are reset with nulls and the menu opens in
                        // logged-out mode.
                        moengageAnalyticsManager.setUserAttributes(null, null);
                        startMenuActivity(false);
                    }
                }
            } else {
                // A failed config keeps the user on the splash with retry, shows the coded error
                // and records it as a CFG app error carrying the API name.
                showGetConfigurationView();
                getAppConfigDirect.getInAppError().setType("CFG");
                displayPopupWithMessageOk(getAppConfigDirect.getErrorMessageToDisplayWithCode());
                ModelError modelError = new ModelError("CFG", String.valueOf(getAppConfigDirect.getErrorCode()), getAppConfigDirect.getErrorMessageToDisplayWithCode());
                modelError.setApiName(getAppConfigDirect.getApiName());
                VODEvent.trackAppError(modelError);
            }
        }
    }

    /**
     * checks if application is need to be force upgraded or not
     *
     * @param appApiVersion external api version of the application
     * @return true if force upgrade.
     */
    private boolean isForceUpgrade(String appApiVersion) {
        boolean force = false;
        try {
            // Any exception while building or comparing the versions leaves force false, so an
            // unreadable version lets start-up continue.
            AppVersion externalAPIAppVersionName = new AppVersion(appApiVersion);
            AppVersion appVersionName = new AppVersion(UtilityCommon.getAppVersionName());
            // force upgrade if the configured version is greater than the application version.
            if (externalAPIAppVersionName.compareTo(appVersionName) > 0) {
                force = true;
            } else {
                force = false;
            }
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
        }
        return force;
    }


    @Override
    protected void onPopupClickYes() {
        super.onPopupClickYes();
        // Yes on the upgrade prompt opens the store listing and then runs the No handler, which
        // finishes the activity.
        if (popupContainer != null && (popupContainer.getTag() instanceof AppVersion)) {
            UtilityCommon.openAppOnGooglePlay(this);
            onPopupClickNo();
        }
    }

    @Override
    protected void onPopupClickNo() {
        super.onPopupClickNo();
        // Both answers end the splash, so the user cannot continue past the upgrade prompt.
        if (popupContainer != null && (popupContainer.getTag() instanceof AppVersion)) {
            finish();
        }
    }

    /**
     * performs the validate token response. Subscribed for OTTO event.
     */
    @Subscribe
    public void onValidateTokenResponse(ValidateTokenResponse validateTokenResponse) {
        if (validateTokenResponse.getTag().equals(tag)) {
            hideLoadingContainerInActivity();
            // Success needs a true status and a non-empty auth token. A true status with an empty
            // token falls through to the later branches.
            if (validateTokenResponse.getStatus() && validateTokenResponse.getBBSData().getAuthToken() != null && !validateTokenResponse.getBBSData().getAuthToken().isEmpty()) {
                SessionManager.getInstance().setValidateTokenResponse(validateTokenResponse);
                // finish inside startMenuActivity does not end this method, so the notifications
                // below are still stored in the session.
                startMenuActivity(true);
                UserData userData = validateTokenResponse.getBBSData().getUserData();
                ArrayList<ModelDisplayText> displayText = userData.getNotification();
                // A null or empty list leaves any stored notifications unchanged.
                if (displayText != null && displayText.size() > 0) {
                    SessionManager.getInstance().setNotification(displayText);
                }
            } else if (validateTokenResponse.isValidateTokenAPIResponseInError()) {
                // When the API rejects the token, the saved login is cleared and the user
                // continues as a guest without an error popup.
                SessionManager.getInstance().clearUserLoginDetails();
                startMenuActivity(false);
            } else {
                // Any other failure keeps the splash with the retry button, records a VDT app
                // error and shows its message; retry restarts from getConfiguration.
                showGetConfigurationView();
                ModelError modelError = validateTokenResponse.getInAppError();
                modelError.setType("VDT");
                modelError.setApiName(validateTokenResponse.getApiName());
                VODEvent.trackAppError(modelError);
                displayPopupWithMessageOk(validateTokenResponse.getErrorMessageToDisplayWithCode());
            }
        }
    }

    /**
     * Sets the tab to launch (broadcast/live tv/vod/more) and starts the menu activity.
     *
     * @param isUserLoggedIn whether the user is logged in or not
     */

    private void startMenuActivity(boolean isUserLoggedIn) {
        // Without push extras, the tab depends only on login state. With push extras, an invalid
        // payload opens notifications, a valid non-EXTERNAL_BROWSER screen gets its push-specific
        // tab, and EXTERNAL_BROWSER falls back to the login-based default.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("push_from")) {
            if (!isPushPayloadValid()) {
                SessionManager.getInstance().setMenuTypeToLaunch("notification");
            } else if (isPushPayloadValid() && !"EXTERNAL_BROWSER".equals(extractScreenNameForPushPayload(getIntent().getExtras().getString(PayloadUtils.DLDATA)))) {
                setMenuTypeToLaunchForPush(isUserLoggedIn);
            } else if (isPushPayloadValid() && "EXTERNAL_BROWSER".equals(extractScreenNameForPushPayload(getIntent().getExtras().getString(PayloadUtils.DLDATA)))) {
                setMenuType(isUserLoggedIn);
            }
        } else {
            setMenuType(isUserLoggedIn);
        }
        SessionManager.getInstance().startValidatTimerTick();
        // On API 28 and above the menu starts directly with all extras and flags that clear the
        // task, removing the splash and anything beneath it. Older versions use the shared launch
        // helper with the same extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Intent startMenuActivity = new Intent(ActivitySplash.this, ActivityMenu.class);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                startMenuActivity.putExtras(bundle);
            }
            startMenuActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startMenuActivity);
        } else {
            UtilityCommon.launchActivity(this, ActivityMenu.class, getIntent().getExtras());
        }
        // Finishing keeps the splash off the back stack.
        finish();
    }

    /**
     * extracts the screen name from the push payload
     *
     * @param dldata Push payload
     * @return screen name
     */
    private String extractScreenNameForPushPayload(String dldata) {
        // Returns null when the payload is not JSON or lacks the screen-name key, since getString
        // throws JSONException for a missing key; null never equals EXTERNAL_BROWSER.
        String screenName = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dldata);
            screenName = jsonObject.getString(PayloadUtils.SCREEN_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return screenName;
    }

    /**
     * This sets the menu to be launched according to whether the user is logged in
     *
     * @param isUserLoggedIn whether the user is logged in or not
     */
    private void setMenuType(boolean isUserLoggedIn) {
        // Logged-in users default to live TV and guests to the broadcast schedule.
        if (isUserLoggedIn) {
            SessionManager.getInstance().setMenuTypeToLaunch("live_tv");
        } else {
            SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
        }
    }

    /**
     * Checks if the payload of the push and the fields required are valid or not
     *
     * @return whether the data is valid or not
     */
    private boolean isPushPayloadValid() {
        boolean isValid = false;
        JSONObject jsonObject;

        // A missing or empty payload returns false without showing any error.
        String dldata = getIntent().getStringExtra(PayloadUtils.DLDATA);
        if (!TextUtils.isEmpty(dldata)) {
            try {
                jsonObject = new JSONObject(dldata);
            } catch (JSONException e) {
                UtilityCommon.showDeepLinkError(this, getString(R.string.dl_101),
                        getString(R.string.invalid_json));
                return isValid;
            }
            // An empty object parses but is reported with the same invalid-JSON error as
            // unparseable text.
            if (jsonObject.length() == 0) {
                UtilityCommon.showDeepLinkError(this, getString(R.string.dl_101),
                        getString(R.string.invalid_json));
            } else {
                if (jsonObject.has(PayloadUtils.SCREEN_NAME)) {
                    try {
                        String screenName = jsonObject.getString(PayloadUtils.SCREEN_NAME).trim();
                        // The listed screens are valid unless they carry a start date-time that
                        // fails validateDate; any other name stays false. The value is trimmed
                        // first, so " FAQ " counts as FAQ.
                        switch (screenName) {
                            case "BROADCAST":
                            case "VOD_CATALOG":
                            case "VOD_PLAYER":
                            case "LIVE_TV_PROGRAM":
                            case "LIVE_TV_PLAYER":
                            case "FAQ":
                            case "EXTERNAL_BROWSER": {
                                String dateTime = jsonObject.optString(PayloadUtils.PROGRAM_START_DATE_TIME, null);
                                isValid = true;
                                if (!TextUtils.isEmpty(dateTime)) {
                                    isValid = validateDate(dateTime);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        UtilityCommon.log("Error in Splash", e.getMessage());
                        Toast.makeText(this, getString(R.string.invalid_json), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isValid = false;
                }

            }
        }
        return isValid;
    }

    /**
     * Checks if the date follows a specific format
     *
     * @param dateTimeString the string date time value
     * @return whether the date is valid or not
     */
    public static boolean validateDate(String dateTimeString) {
        // The regex checks only the shape, and the strict parse then rejects impossible values.
        // For example, a month of 13 matches the pattern but fails parsing and shows the dl_103
        // error. A string that fails the regex returns false with no popup.
        String regex = "^[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}Z$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(dateTimeString);
        boolean value = matcher.matches();
        if (value) {
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
            sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Non-lenient parsing stops out-of-range fields, such as hour 25, from rolling over
            // into a valid date.
            sdf.setLenient(false);
            try {
                sdf.parse(dateTimeString);
            } catch (ParseException e) {
                value = false;
                UtilityCommon.showDeepLinkError(ApplicationKPlus.getContext(),
                        ApplicationKPlus.getContext().getString(R.string.dl_103),
                        ApplicationKPlus.getContext().getString(R.string.invalid_time));
            }
        }
        return value;
    }


    /**
     * A Method to save the menu for a init action from push
     *
     * @param isUserLoggedIn whether the user is logged in or not
     */
    private void setMenuTypeToLaunchForPush(boolean isUserLoggedIn) {
        try {
            // Logged-out users always get the broadcast schedule, whatever screen the push names.
            // Unknown screen names, and a JSONException, leave the tab as it was.
            if (isUserLoggedIn) {
                JSONObject json = new JSONObject(getIntent().getExtras().getString(PayloadUtils.DLDATA));
                Bundle convertedJson = UtilityCommon.convertPushJSONToBundle(json);
                String screenName = convertedJson.getString(PayloadUtils.SCREEN_NAME).trim();
                switch (screenName) {
                    case "VOD_CATALOG":
                    case "VOD_PLAYER":
                        SessionManager.getInstance().setMenuTypeToLaunch("vod");
                        break;
                    case "LIVE_TV_PROGRAM": {
                        JSONObject json1 = new JSONObject(getIntent().getExtras().getString(PayloadUtils.DLDATA));
                        Bundle convertedJson1 = UtilityCommon.convertPushJSONToBundle(json1);
                        String programDate = convertedJson1.getString(PayloadUtils.PROGRAM_START_DATE_TIME);
                        // A missing key reads as null and opens the broadcast schedule.
                        if (programDate == null) {
                            SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
                        } else {
                            // When isProgramInFuture returns true the schedule opens; otherwise
                            // the notifications tab opens.
                            if (ActivityMenu.isProgramInFuture(programDate.trim())) {
                                SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
                            } else {
                                SessionManager.getInstance().setMenuTypeToLaunch("notification");
                            }
                        }
                        break;
                    }
                    case "BROADCAST":
                        SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
                        break;
                    case "LIVE_TV_PLAYER":
                        SessionManager.getInstance().setMenuTypeToLaunch("live_tv");
                        break;
                    case "FAQ":
                        SessionManager.getInstance().setMenuTypeToLaunch("more");
                        break;
                    default:
                        break;
                }
            } else {
                SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
            }
        } catch (JSONException e) {
            UtilityCommon.log("ActivitySplash", e.getMessage());
        }
    }


    /**
     * Target object for picasso to load image.
     */
    final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            FileOutputStream fileOutputStream = null;
            try {
                File photoFile = new File(getFilesDir(), "splash_image.jpg");
                fileOutputStream = new FileOutputStream(photoFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                UtilityCommon.log("Image", "Image downloaded and saved");
            } catch (Exception e) {
                UtilityCommon.printStackTrace(e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        UtilityCommon.printStackTrace(e);
                    }
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            UtilityCommon.log("Image", "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            UtilityCommon.log("Image", "onPrepareLoad");
        }
    };

    /**
     * downloads the splash logo with the specified url from CDN direct response and saves it into
     * internal memory.
     */
    private void downloadSplashLogo() {
        PicassoManager.getPicasso().load(SessionManager.getInstance().getAppConfigDirect().getMain().getSplashConfig().getImageUrl()).into(target);
    }

    /**
     * saves the loading text for the splash screen into device memory.
     */
    private void setSplashConfigLoadingText() {
        Gson gson = new Gson();
        UtilitySharedPreference.setSplachConfigLoadingText(gson.toJson(SessionManager.getInstance().getAppConfigDirect().getMain().getSplashConfig().getLoadingText()));
    }

    /**
     * set loading views to view with retry button view
     */
    private void showGetConfigurationView() {
        // Swaps the loading indicator and text for the retry button; hideGetConfigurationView
        // reverses this before each retry.
        UtilityCommon.invisibleView(progressBar);
        UtilityCommon.invisibleView(textViewLoading);
        UtilityCommon.showView(buttonRetry);
    }

    /**
     * set retry button views to not view state.
     */
    private void hideGetConfigurationView() {
        UtilityCommon.invisibleView(buttonRetry);
        UtilityCommon.showView(progressBar);
        UtilityCommon.showView(textViewLoading);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent reads, such as the push checks in
        // startMenuActivity, see the newest extras.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
