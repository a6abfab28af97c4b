/*
 * Signs a user in through three chained network calls and returns RESULT_OK to the caller once the
 * session reports a logged-in user. performLogin checks the email and password fields locally, and
 * login then requests an access key. Each response arrives on the Otto bus, and its handler starts
 * the next call: access key, then authentication, then token validation. Every call is stamped
 * with this instance's TAG, so replies meant for other screens are ignored. Colour ids chosen
 * during validation reach the alert strips only when an error popup is dismissed, and labels and
 * URLs come from the login config read in performOnCreateTask.
 */
package com.obteria.kplus.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.model.api.get.access.key.GetAccessKey;
import com.obteria.kplus.model.api.get.app.config.direct.LoginConfig;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ActivityLogin extends ActivityBase {

    /**
     * Set true in onStart and false in onStop; being static, it is shared by all instances and
     * reflects whichever instance started or stopped last, not a count.
     */
    public static boolean isRunning;
    /**
     * Unique per instance because the current time in milliseconds is appended; every request
     * sends it, and every bus handler compares the response tag with it before acting.
     */
    private String TAG = ActivityLogin.class.getName() + UtilityCommon.currentTimeMillis();

    // Views
    private View viewEmailALert, viewPasswordAlert;
    private EditText editTextEmail, editTextPassword;
    private TextView textViewWelcome, textViewSignup, textViewForgotPassword;
    private Button buttonLogin, buttonCancel;

    /**
     * Sent as the SOURCE attribute with login success and failure analytics events; defaults to
     * LIVE_TV when the caller passes no from extra.
     */
    private String from;
    /**
     * Colour resource for the email alert strip, set by isEmailEmpty and isEmailValid and painted
     * only in onPopupClickOk.
     */
    private int editTextEmailColorId = R.color.activity_login_divider;
    /**
     * Colour resource for the password alert strip, set by isPasswordEmpty and painted only in
     * onPopupClickOk.
     */
    private int editTextPasswordColorId = R.color.activity_login_divider;

    /**
     * Assigned in performOnCreateTask; setConfigurableText and the forgot-password and sign-up
     * listeners read it, so they rely on that having run first.
     */
    private LoginConfig loginConfig = null;

    @Override
    protected int getLayoutId() {
        // Picks the phone or tablet layout from the device type.
        return UtilityCommon.isMobile() ? R.layout.mobile_activity_login : R.layout.tablet_activity_login;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        // Hands the base class the id of this screen's one language toggle view.
        return new int[]{R.id.activity_login_toggle_language};
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    protected void initializeViews() {
        viewEmailALert = findViewById(R.id.activity_login_view_email_alert);
        viewPasswordAlert = findViewById(R.id.activity_login_view_password_alert);
        editTextEmail = (EditText) findViewById(R.id.activity_login_edit_text_email);
        editTextPassword = (EditText) findViewById(R.id.activity_login_edit_text_password);
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits like the login button, but without hiding
                // the keyboard first; returning false leaves the editor's default Done handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performLogin();
                }
                return false;
            }
        });

        textViewWelcome = (TextView) findViewById(R.id.activity_login_text_view_welcome);
        textViewForgotPassword = (TextView) findViewById(R.id.activity_login_text_view_forgot_password);
        textViewSignup = (TextView) findViewById(R.id.activity_login_text_view_sign_up);

        buttonLogin = (Button) findViewById(R.id.activity_login_button);
        buttonCancel = (Button) findViewById(R.id.activity_login_button_cancel);
        // Prepares the popup that displayPopupWithMessageOk shows for every validation, network
        // and server error below.
        initializePopup();
    }

    @Override
    protected void setListeners() {
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityCommon.hideKeyBoard(ActivityLogin.this);
                performLogin();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.trackForgotPassword();
                // Opens the configured forgot-password page through openUrl, which only logs the
                // case where no app can handle the URL.
                openUrl(loginConfig.getPasswordForgottenUrl());
            }
        });

        textViewSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up link is followed only when the config holds a sign-up URL model;
                // otherwise the tap does nothing.
                if (loginConfig.getSignupUrlModel() != null) {
                    if (loginConfig.getSignupUrlModel() != null) {
                        openUrl(loginConfig.getSignupUrl());
                        GoogleAnalyticsManager.trackRegister();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so returning from the browser after sign-up or forgot-password
        // counts as another screen view.
        GoogleAnalyticsManager.trackScreenLogin();
    }

    @Override
    protected void registerOtto() {
        // Registration lets the three @Subscribe handlers below receive responses; unregisterOtto
        // is its pair, and once it runs this instance receives no more bus events.
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    @Override
    protected void performOnCreateTask() {
        // Assumes the session already holds the app config with a main section and a login config.
        loginConfig = SessionManager.getInstance().getAppConfigDirect().getMain().getLoginConfig();
        from = getIntent().getStringExtra("from");
        if (TextUtils.isEmpty(from)) {
            from = "LIVE_TV";
        }
        // Runs after loginConfig is assigned, because setConfigurableText reads it.
        setConfigurableText();
    }

    /**
     * Validation stops at the first failure and shows one popup, checking for an empty email
     * (109), then an empty password (110), then a bad email format (111). For example, an empty
     * email with an empty password reports only 109 and leaves the password colour unchanged.
     */
    private void performLogin() {
        // The tap is tracked before validation, so attempts that fail locally are counted too.
        GoogleAnalyticsManager.trackLogin();
        // validating user credentials
        if (isEmailEmpty()) {
            ModelError error = new ModelError("APP", "109", R.string.login_username_empty);
            displayPopupWithMessageOk(error.getFormattedErrorMsg());
        } else if (isPasswordEmpty()) {
            ModelError error = new ModelError("APP", "110", R.string.login_password_empty);
            displayPopupWithMessageOk(error.getFormattedErrorMsg());
        } else if (!isEmailValid()) {
            ModelError error = new ModelError("APP", "111", R.string.login_invalid_email_format);
            displayPopupWithMessageOk(error.getFormattedErrorMsg());
        } else {
            login();
        }
    }

    /**
     * This method is used to set the configurable strings to their respective views.
     */
    private void setConfigurableText() {


        textViewWelcome.setText(loginConfig.getWelcomeText());
        editTextEmail.setHint(loginConfig.getEmailLabelText());
        editTextPassword.setHint(loginConfig.getPasswordLabelText());

        // Wraps the label in <u> tags so Html.fromHtml renders it underlined like a link.
        textViewForgotPassword.setText(Html.fromHtml("<u>" + loginConfig.getPasswordForgottenLabelText() + "</u>"));
        buttonLogin.setText(loginConfig.getLoginButtonText());
        buttonCancel.setText(getResources().getString(R.string.cancel));

        String signupButtonText = loginConfig.getSignupButtonText();
        // A null label would otherwise be concatenated as the text null; mapping it to empty
        // leaves only an empty underline span.
        if (signupButtonText == null || signupButtonText.isEmpty()) {
            signupButtonText = "";
        }
        textViewSignup.setText(Html.fromHtml("<u>" + signupButtonText + "</u>"));
    }

    /**
     * This method will launch the specified url in the browser.
     */
    private void openUrl(String url) {
        try {
            // ACTION_VIEW lets the system choose a browser or another handler for the URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // When nothing can open the URL the failure is only logged, and the user sees no
            // message.
            UtilityCommon.printStackTrace(e);
        }
    }

    /**
     * This method checks whether the email is empty or not
     */
    private boolean isEmailEmpty() {
        boolean isEmpty = true;
        // Besides returning the answer, this records red or the normal divider colour for the
        // email strip, which is applied later in onPopupClickOk.
        if (UtilityCommon.getEditTextString(editTextEmail).isEmpty()) {
            editTextEmailColorId = R.color.red;
        } else {
            isEmpty = false;
            editTextEmailColorId = R.color.activity_login_divider;
        }
        return isEmpty;
    }

    /**
     * This method checks whether the specified email is valid or not.
     */
    private boolean isEmailValid() {
        boolean isValid = true;
        String formattedEmail = editTextEmail.getText().toString();
        // Matches Android's built-in email pattern against the untrimmed field text, so a leading
        // or trailing space fails the check.
        if (Patterns.EMAIL_ADDRESS.matcher(formattedEmail).matches()) {
            editTextEmailColorId = R.color.activity_login_divider;
        } else {
            isValid = false;
            editTextEmailColorId = R.color.red;
        }

        return isValid;
    }

    /**
     * This method is used to validate password entered.
     */
    private boolean isPasswordEmpty() {
        boolean isEmpty = true;
        // Records the password strip colour the same way isEmailEmpty does for email.
        if (UtilityCommon.getEditTextString(editTextPassword).isEmpty()) {
            editTextPasswordColorId = R.color.red;
        } else {
            isEmpty = false;
            editTextPasswordColorId = R.color.activity_login_divider;
        }
        return isEmpty;
    }

    /**
     * This method is used to hit the login service.
     */
    private void login() {
        // When offline, no request is sent and no loading overlay appears; the no-network error
        // popup is shown instead.
        if (UtilityCommon.isNetworkOnline()) {
            // Transparent loading overlay; each response handler hides it first, then shows a new
            // one if it starts the next call.
            showLoadingContainerInActivity(R.color.common_transparent, "");
            // First step of the chain; the reply reaches onGetAccessKeyResponse carrying this TAG.
            RestClientController.getAccessKey(TAG);
        } else {
            displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
        }
    }

    @Subscribe
    public void onGetAccessKeyResponse(GetAccessKey getAccessKey) {
        // Ignores access-key responses whose tag differs, meaning they were requested by another
        // screen or instance.
        if (getAccessKey.getTag().equals(TAG)) {
            hideLoadingContainerInActivity();
            if (getAccessKey.getStatus()) {
                SessionManager.getInstance().setAccessKey(getAccessKey);
                UtilitySharedPreference.setClientIp(getAccessKey.getClientIp());
                // A fresh overlay covers the authentication call, and the credentials are read
                // from the fields at this moment, not when login was tapped.
                showLoadingContainerInActivity(R.color.common_transparent, "");
                RestClientController.authentication(TAG, editTextEmail.getText().toString(), editTextPassword.getText().toString());
            } else {
                // On failure the error is typed ACK and given the API name before being reported
                // to error tracking; the user then sees the message with its code.
                ModelError modelError = getAccessKey.getInAppError();
                modelError.setType("ACK");
                modelError.setApiName(getAccessKey.getApiName());
                VODEvent.trackAppError(modelError);
                displayPopupWithMessageOk(getAccessKey.getErrorMessageToDisplayWithCode());
            }
        }
    }

    @Subscribe
    public void onAuthenticationResponse(Authentication authentication) {
        // Same tag filter as the access-key handler.
        if (authentication.getTag().equals(TAG)) {
            hideLoadingContainerInActivity();
            // Success needs a true status and a non-empty auth token; a true status with a missing
            // or empty token is handled as a failure.
            if (authentication.getStatus() && authentication.getAuthToken() != null && !authentication.getAuthToken().isEmpty()) {
                SessionManager.getInstance().setAuthentication(authentication);
                showLoadingContainerInActivity(R.color.common_transparent, "");
                // The token just stored is read back from the session and sent for validation,
                // whose reply goes to onValidateTokenResponse.
                Authentication authToken = SessionManager.getInstance().getAuthentication();
                RestClientController.validateToken(TAG, authToken, null);

            } else {
                MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();
                PayloadBuilder payloadBuilder = new PayloadBuilder();
                payloadBuilder.putAttrString("SOURCE", from);
                int errorCode = authentication.getErrorCode();
                // Codes below -1, except -997, get the generic unable-to-log-you-in text, and the
                // event reports type plus code. For example, -5 takes this branch, while -997, -1
                // or 0 fall to the else branch.
                if (errorCode < -1 && errorCode != -997) {
                    authentication.getInAppError().setDescription(UtilityCommon.getStringValue(R.string.error_unable_to_log_you_in)).setType("SMS");
                    displayPopupWithMessageOk(authentication.getErrorMessageToDisplayWithCode());
                    sendEventToMoengage(payloadBuilder, moengageAnalyticsManager, authentication.getInAppError().getFormattedErrorTypeAndCode(), authentication.getErrorMessageToDisplayWithCode());
                } else {

                    // Here the error keeps its own description; only its type is set to SMS.
                    authentication.getInAppError().setType("SMS");

                    // in case of backend service error
                    if (authentication.getServiceError() != null) {
                        // A service error is shown without the code, and the analytics event
                        // carries the bare error code rather than type plus code.
                        displayPopupWithMessageOk(authentication.getErrorMessageToDisplay());
                        sendEventToMoengage(payloadBuilder, moengageAnalyticsManager, authentication.getInAppError().getCode(), authentication.getErrorMessageToDisplay());
                    } else { // in case of in app error
                        displayPopupWithMessageOk(authentication.getErrorMessageToDisplayWithCode());
                        sendEventToMoengage(payloadBuilder, moengageAnalyticsManager, authentication.getInAppError().getCode(), authentication.getErrorMessageToDisplayWithCode());
                    }
                }
            }
        }
    }

    @Subscribe
    public void onValidateTokenResponse(ValidateTokenResponse validateToken) {
        // Same tag filter as the other handlers.
        if (validateToken.getTag().equals(TAG)) {
            hideLoadingContainerInActivity();
            MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();
            // Success needs a true status and a non-empty token inside the BBS data; only then is
            // the response stored and a login analytics event sent with subscriber id, source and
            // timestamp.
            if (validateToken.getStatus() && validateToken.getBBSData().getAuthToken() != null && !validateToken.getBBSData().getAuthToken().isEmpty()) {
                SessionManager.getInstance().setValidateTokenResponse(validateToken);
                UserData userData = validateToken.getBBSData().getUserData();
                PayloadBuilder payloadBuilder = new PayloadBuilder();
                payloadBuilder.putAttrString("SID", userData.getSubscriberId());
                payloadBuilder.putAttrString("SOURCE", from);
                // The date pattern puts two spaces between the date and the time.
                payloadBuilder.putAttrString("LOGIN_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
                moengageAnalyticsManager.login(userData.getSubscriberId(), payloadBuilder);

                ArrayList<ModelDisplayText> notification = userData.getNotification();
                // Notifications are stored only when the list is non-empty; a null or empty list
                // leaves whatever the session already held.
                if (notification != null && notification.size() > 0) {
                    SessionManager.getInstance().setNotification(notification);
                }
            }

            // Completion depends on the session state, not on the status checked above, so a
            // validation failure still closes the screen if the session already reports a
            // logged-in user.
            if (SessionManager.getInstance().isUserLoggedIn()) {
                ReminderInfoRepository reminderInfoRepository = new ReminderInfoRepository(ApplicationKPlus.getContext());
                // On login every stored reminder is cleared, and on phones the cached channel list
                // and programme guide are emptied in place rather than replaced.
                reminderInfoRepository.clearAllReminder();
                if (UtilityCommon.isMobile()) {
                    if (SessionManager.getInstance().getArrayListChannels() != null) {
                        SessionManager.getInstance().getArrayListChannels().clear();
                    }
                    if (SessionManager.getInstance().getListChannelProgramGuide() != null) {
                        SessionManager.getInstance().getListChannelProgramGuide().clear();
                    }
                }
                // An empty intent with RESULT_OK tells the starting activity that login succeeded.
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                // Failure follows the same code split as authentication: below -1 except -997 uses
                // the generic message with type VDT; otherwise the response's own message is shown
                // with its code.
                int errorCode = validateToken.getErrorCode();
                PayloadBuilder payloadBuilder = new PayloadBuilder();
                payloadBuilder.putAttrString("SOURCE", from);
                payloadBuilder.putAttrString("LOGIN_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
                payloadBuilder.putAttrString("ERROR_CODE", String.valueOf(validateToken.getErrorCode()));

                if (errorCode < -1 && errorCode != -997) {
                    validateToken.getInAppError().setDescription(UtilityCommon.getStringValue(R.string.error_unable_to_log_you_in)).setType("VDT");
                    displayPopupWithMessageOk(validateToken.getInAppError().getFormattedErrorMsg());
                    sendEventToMoengage(payloadBuilder, moengageAnalyticsManager, validateToken.getInAppError().getFormattedErrorTypeAndCode(), validateToken.getInAppError().getFormattedErrorMsg());

                } else {
                    validateToken.getInAppError().setType("VDT");
                    displayPopupWithMessageOk(validateToken.getErrorMessageToDisplayWithCode());
                    sendEventToMoengage(payloadBuilder, moengageAnalyticsManager, validateToken.getInAppError().getFormattedErrorTypeAndCode(), validateToken.getErrorMessageToDisplayWithCode());

                }
            }
        }
    }

    /**
     * This method is used to send moengage events
     */
    private void sendEventToMoengage(PayloadBuilder payloadBuilder, MoengageAnalyticsManager moengageAnalyticsManager, String errorCode, String errorMessage) {
        payloadBuilder.putAttrString("ERROR_CODE", errorCode);
        payloadBuilder.putAttrString("ERROR_MESSAGE", errorMessage);
        moengageAnalyticsManager.trackEvent("LOGIN_FAILURE", payloadBuilder);
    }


    @Override
    protected void onPopupClickOk() {
        super.onPopupClickOk();
        // Colours chosen during the last validation take effect only here, after the user
        // dismisses the popup; a field that passed resets to the divider colour.
        viewEmailALert.setBackgroundColor(UtilityCommon.getColorValue(editTextEmailColorId));
        viewPasswordAlert.setBackgroundColor(UtilityCommon.getColorValue(editTextPasswordColorId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets rebuild the two container layout params, re-reading the weights from
        // integer resources so the values for the new configuration apply.
        if (UtilityCommon.isTablet()) {
            findViewById(R.id.tablet_activity_login_view_vertical_container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, UtilityCommon.getIntegerValue(R.integer.activity_login_vertical_weight)));
            findViewById(R.id.tablet_activity_login_view_horizontal_container).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, UtilityCommon.getIntegerValue(R.integer.activity_login_horizontal_weight)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Field text is saved under the email and password keys that onRestoreInstanceState reads
        // back.
        outState.putString("email", editTextEmail.getText().toString());
        outState.putString("password", editTextPassword.getText().toString());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores what onSaveInstanceState stored, so typed values survive a recreate such as the
        // one in onLanguageChange.
        editTextEmail.setText(savedInstanceState.getString("email"));
        editTextPassword.setText(savedInstanceState.getString("password"));
    }

    @Override
    protected void onLanguageChange() {
        // Records the new language in the inherited field and refreshes the config labels, then
        // recreate rebuilds the activity.
        currentSelectedLanguage = UtilityCommon.getSelectedLanguage();
        setConfigurableText();
        recreate();
    }
}
