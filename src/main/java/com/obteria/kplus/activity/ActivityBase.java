/*
 * Template base for the app's screens: onCreate applies the stored language, locks the orientation
 * on phones, inflates the subclass layout, lays the shared overlays over it, then calls the
 * subclass hooks in a fixed order. One popup with OK or Yes/No buttons is reused for every
 * message, and subclasses act on the answer by overriding the click hooks. The language the screen
 * was built in is remembered, so a switch made on another screen rebuilds this one when it
 * resumes. Configuration changes that arrive while the app is in the background are held and
 * replayed from onResume.
 */
package com.obteria.kplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obteria.kplus.BuildConfig;
import com.obteria.kplus.R;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;

import java.util.ArrayList;

/**
 * Base of the app's activities: builds the screen from the subclass' layout (template methods),
 * adds the shared popup, loading, retry and debug views over it, registers with Otto for the
 * activity's life, fixes the orientation, switches the language (the views named by
 * getIntegerArrayResourceIdsToggleLanguage toggle it) and applies configuration changes held
 * while the app was in the background.
 */
public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Set to this in onCreate before any subclass hook runs, so the hooks may use it.
     */
    protected Context context;

    /** The language the screen was built in. */
    protected String currentSelectedLanguage;

    /** The shared popup; its tag tells subclasses what the popup is about. */
    protected View popupContainer;
    protected TextView popupTextMessage;
    protected Button popupButtonOk;
    protected Button popupButtonYes;
    protected Button popupButtonNo;

    /**
     * Found in addOverlays and null until onCreate has run, so the show and hide methods below
     * must not be called earlier.
     */
    private View loadingContainer;
    private TextView loadingText;
    private View retryContainer;
    private TextView debugText;

    /**
     * Mirrors the last value passed to immersiveMode.
     */
    private boolean inImmersiveMode = false;
    /**
     * A configuration received while no activity of the app was started; onResume applies it once
     * and clears it.
     */
    private Configuration pendingConfiguration;
    /**
     * The orientation at creation, updated by onConfigurationChangedFromResume.
     */
    private int createdOrientation;

    /**
     * Layout passed to setContentView, before the overlays are added over it.
     */
    protected abstract int getLayoutId();

    /** Ids of the views that toggle the language when clicked; may be null or empty. */
    protected abstract int[] getIntegerArrayResourceIdsToggleLanguage();

    protected abstract void initializeViews();

    protected abstract void setListeners();

    protected abstract void performOnCreateTask();

    /**
     * Empty here; onCreate calls registerOtto before initializeViews, and onDestroy calls
     * unregisterOtto before super.onDestroy, so a subclass that subscribes to the bus stays
     * subscribed for the activity's whole life.
     */
    protected void registerOtto() {
    }

    protected void unregisterOtto() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the locale is applied before setContentView so the layout inflates with
        // the selected language's strings, the overlays exist before the subclass hooks so those
        // hooks can already show the popup or loading view, and the toggle listeners are set only
        // after initializeViews.
        super.onCreate(savedInstanceState);
        context = this;
        currentSelectedLanguage = UtilityCommon.getSelectedLanguage();
        ApplicationKPlus.getContext().updateLanguage(this);
        specifyOrientation();
        createdOrientation = getResources().getConfiguration().orientation;
        setContentView(getLayoutId());
        addOverlays();
        registerOtto();
        initializeViews();
        setListeners();
        setToggleLanguageListeners();
        performOnCreateTask();
    }

    /** Mobile screens are portrait; tablets follow the device. */
    protected void specifyOrientation() {
        // On other devices no orientation is requested here.
        if (UtilityCommon.isMobile()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void addOverlays() {
        // android.R.id.content holds the layout just set; the overlays are inflated with it as
        // parent for their layout params but added by hand after the layout, so they draw above
        // it.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View overlays = LayoutInflater.from(this).inflate(R.layout.kplus_activity_base_overlays, content, false);
        content.addView(overlays);
        loadingContainer = overlays.findViewById(R.id.kplus_loading_container);
        loadingText = (TextView) overlays.findViewById(R.id.kplus_loading_text);
        retryContainer = overlays.findViewById(R.id.kplus_retry_container);
        debugText = (TextView) overlays.findViewById(R.id.kplus_debug_text);
        // Called only after the overlays are attached, because initializePopup searches the whole
        // activity window.
        initializePopup();
    }

    private void setToggleLanguageListeners() {
        // A null array sets nothing, and ids not found in the layout are skipped without error.
        int[] ids = getIntegerArrayResourceIdsToggleLanguage();
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleLanguage();
                    }
                });
            }
        }
        // Labels the toggles right after wiring them, so they show the language the screen was
        // built in.
        showLanguageOnToggles();
    }

    private void showLanguageOnToggles() {
        int[] ids = getIntegerArrayResourceIdsToggleLanguage();
        if (ids == null) {
            return;
        }
        // Any stored value other than ENGLISH, including none, is shown as VI with the view not
        // selected.
        boolean english = UtilitySharedPreference.ENGLISH.equals(UtilityCommon.getSelectedLanguage());
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setSelected(english);
                if (view instanceof TextView) {
                    ((TextView) view).setText(english ? "EN" : "VI");
                }
            }
        }
    }

    // ---- popup ----

    /** Finds the popup views and gives the buttons their handlers. */
    protected void initializePopup() {
        // These views must exist in the layout or the overlays; a missing button throws when its
        // listener is set below.
        popupContainer = findViewById(R.id.kplus_popup_container);
        popupTextMessage = (TextView) findViewById(R.id.kplus_popup_text_message);
        popupButtonOk = (Button) findViewById(R.id.kplus_popup_button_ok);
        popupButtonYes = (Button) findViewById(R.id.kplus_popup_button_yes);
        popupButtonNo = (Button) findViewById(R.id.kplus_popup_button_no);
        // Each button gets a fixed listener that calls an overridable hook, so subclasses change
        // the behaviour by overriding onPopupClickOk, Yes or No instead of replacing listeners.
        popupButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupClickOk();
            }
        });
        popupButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupClickYes();
            }
        });
        popupButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupClickNo();
            }
        });
    }

    private void displayPopup(String message, boolean ok, boolean yesNo) {
        // All three labels are reset on every call, so the Login and Cancel texts set by
        // displayPopupWithMessageLoginCancel do not carry over to a later popup.
        popupTextMessage.setText(message);
        popupButtonOk.setText(R.string.kplus_ok);
        popupButtonYes.setText(R.string.kplus_yes);
        popupButtonNo.setText(R.string.kplus_no);
        popupButtonOk.setVisibility(ok ? View.VISIBLE : View.GONE);
        popupButtonYes.setVisibility(yesNo ? View.VISIBLE : View.GONE);
        popupButtonNo.setVisibility(yesNo ? View.VISIBLE : View.GONE);
        // bringToFront moves the container to the end of its parent, so it draws above a loading
        // or retry view shown earlier.
        popupContainer.setVisibility(View.VISIBLE);
        popupContainer.bringToFront();
    }

    public void displayPopupWithMessageOk(String message) {
        displayPopup(message, true, false);
    }

    public void displayPopupWithMessageYesNo(String message) {
        displayPopup(message, false, true);
    }

    /** A yes/no popup whose yes button reads "Login" and no button "Cancel". */
    public void displayPopupWithMessageLoginCancel(String message) {
        // The labels are overridden after displayPopup, which would otherwise set them back to Yes
        // and No.
        displayPopup(message, false, true);
        popupButtonYes.setText(R.string.kplus_login);
        popupButtonNo.setText(R.string.cancel);
    }

    public boolean isPopupVisible() {
        // Also false before initializePopup has run.
        return popupContainer != null && popupContainer.getVisibility() == View.VISIBLE;
    }

    private void hidePopup() {
        popupContainer.setVisibility(View.GONE);
    }

    /**
     * The default handlers only hide the popup; an override that still wants it closed must call
     * super.
     */
    protected void onPopupClickOk() {
        hidePopup();
    }

    protected void onPopupClickYes() {
        hidePopup();
    }

    protected void onPopupClickNo() {
        hidePopup();
    }

    // ---- loading and retry ----

    public void showLoadingContainerInActivity() {
        // White background and no text.
        showLoadingContainerInActivity(android.R.color.white, "");
    }

    public void showLoadingContainerInActivity(int backgroundColorResId, String text) {
        // Takes a colour resource id, which UtilityCommon resolves to a colour value.
        loadingContainer.setBackgroundColor(UtilityCommon.getColorValue(backgroundColorResId));
        loadingText.setText(text);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingContainer.bringToFront();
    }

    public void hideLoadingContainerInActivity() {
        loadingContainer.setVisibility(View.GONE);
    }

    public void showRetryContainerInActivity(View.OnClickListener retryClick) {
        // Each call replaces the retry listener; hiding the container leaves the last listener
        // set.
        retryContainer.findViewById(R.id.kplus_retry_button).setOnClickListener(retryClick);
        retryContainer.setVisibility(View.VISIBLE);
        retryContainer.bringToFront();
    }

    public void hideRetryContainerInActivity() {
        retryContainer.setVisibility(View.GONE);
    }

    // ---- immersive mode ----

    /** Full screen (system bars hidden) or back. */
    public void immersiveMode(boolean enable) {
        inImmersiveMode = enable;
        // Enabling hides the status and navigation bars with sticky immersion and lays the content
        // out behind them; disabling sets SYSTEM_UI_FLAG_VISIBLE, which is 0 and so clears every
        // one of these flags.
        int flags = enable ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                : View.SYSTEM_UI_FLAG_VISIBLE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public boolean isInImmersiveMode() {
        return inImmersiveMode;
    }

    /** Starts in full screen when the screen is created in landscape. */
    public void intializeImmersiveMode() {
        // In portrait this switches immersive mode off.
        immersiveMode(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    // ---- language ----

    /** Switches between English and Vietnamese. */
    protected void toggleLanguage() {
        // English becomes Vietnamese; any other value, including Vietnamese or no choice, becomes
        // English.
        UtilityCommon.setSelectedLanguage(UtilitySharedPreference.ENGLISH.equals(UtilityCommon.getSelectedLanguage())
                ? UtilitySharedPreference.VIETNAMESE : UtilitySharedPreference.ENGLISH);
        onLanguageChange();
    }

    /** Rebuilds the screen in the selected language. */
    protected void onLanguageChange() {
        // recreate destroys and rebuilds the activity, so onCreate and all subclass hooks run
        // again in the new language.
        ApplicationKPlus.getContext().updateLanguage(this);
        currentSelectedLanguage = UtilityCommon.getSelectedLanguage();
        recreate();
    }

    public boolean isCurrentLanguageSameAsCreated() {
        // Becomes false when another screen switches the language after this one was built.
        return UtilityCommon.getSelectedLanguage().equals(currentSelectedLanguage);
    }

    /** Rebuilds the screen if the language changed since it was built, else shows it on the toggles. */
    protected void updateLanguageChange() {
        ApplicationKPlus.getContext().updateLanguage(this);
        if (!isCurrentLanguageSameAsCreated()) {
            onLanguageChange();
        } else {
            showLanguageOnToggles();
        }
    }

    // ---- configuration ----

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While in the background the change is only held; a later change overwrites an earlier
        // one, so only the latest is replayed.
        if (!ApplicationKPlus.getContext().isIsInForeground()) {
            pendingConfiguration = newConfig;
        } else {
            // Cleared so onResume does not replay an older held change after this one.
            pendingConfiguration = null;
            onConfigurationChangedFromResume(newConfig);
        }
    }

    /** Applies a configuration change (now, or on resume if it came in the background). */
    protected void onConfigurationChangedFromResume(Configuration newConfig) {
        // Subclasses that override this should call super to keep createdOrientation current.
        createdOrientation = newConfig.orientation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The held configuration is cleared before it is applied, so it is replayed exactly once.
        if (pendingConfiguration != null) {
            Configuration newConfig = pendingConfiguration;
            pendingConfiguration = null;
            onConfigurationChangedFromResume(newConfig);
        }
        if (!isCurrentLanguageSameAsCreated()) {
            onLanguageChange();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with registerOtto in onCreate.
        unregisterOtto();
        super.onDestroy();
    }

    // ---- misc ----

    /** Shows the subscriber notification the last token validation brought, once. */
    public void showBSSNotification() {
        ArrayList<ModelDisplayText> notification = SessionManager.getInstance().getNotification();
        // Skipped while another popup shows, which leaves the notification in the session for a
        // later call.
        if (notification != null && !notification.isEmpty() && !isPopupVisible()) {
            String message = UtilityCommon.getDisplayTextAccordingToSelectedLanguage(notification, false);
            // Cleared before the empty check, so a notification with no text for the selected
            // language is dropped instead of retried.
            SessionManager.getInstance().setNotification(null);
            if (message != null && !message.isEmpty()) {
                displayPopupWithMessageOk(message);
            }
        }
    }

    /** Starts the app again from the splash screen, in a new task. */
    public void startApplicationFromSplash() {
        Intent intent = new Intent(this, ActivitySplash.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so back cannot
        // return to the old screens; finish also ends this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Shows or hides the debug log over the screen (debug builds only). */
    public void showDebugContainer(boolean show) {
        // In release builds the debug text stays hidden whatever show is.
        debugText.setVisibility(show && BuildConfig.DEBUG ? View.VISIBLE : View.GONE);
    }

    public void logInDebugText(String text) {
        // Always goes to UtilityCommon.log under the subclass' simple name; in debug builds the
        // on-screen text also grows with every call, without limit.
        UtilityCommon.log(getClass().getSimpleName(), text);
        if (BuildConfig.DEBUG) {
            debugText.append(text + "\n");
        }
    }
}
