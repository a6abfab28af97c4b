/*
 * Shows the logged-in user's account details and lets them log out, with a separate layout for
 * mobile and tablet and a tablet arrangement that follows orientation. At creation, populateData
 * copies fields from the session's validated token response into text views, and an ACCOUNT
 * analytics event is sent with a payload filled by UtilityCommon.addSIDtoPayload. Logging out goes
 * through a yes/no popup. Confirming it logs out of the analytics manager, clears the session
 * login details, returns RESULT_OK and closes the screen. On tablets the panels are stacked or
 * placed side by side at each start and on each configuration change, and a language change
 * relaunches the activity.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityUserAccount extends ActivityBase {

    private LinearLayout linearLayoutContainer;
    private LinearLayout linearLayoutAccountInfo;
    private LinearLayout linearLayoutModification;
    private ImageView imageViewBackButton;
    private Button buttonLogOut;
    private TextView manageYourAccountText;
    private TextView toolBarHeader;
    private MoengageAnalyticsManager moengageAnalyticsManager;
    /**
     * Constant true, so the smart card row is made visible for every logged-in user; with false
     * the row would keep the visibility set in the layout.
     */
    private static final boolean IS_SMARTCARD_ACTIVE = true;

    @Override
    protected int getLayoutId() {
        // The layout is chosen by device type, so both layouts must contain every id looked up in
        // initializeViews and populateData; a missing id gives a null view and a failing cast or
        // setText.
        return UtilityCommon.isMobile() ? R.layout.mobile_activity_user_account : R.layout.tablet_activity_user_account;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        // Only the tablet layout lists a header view for the language toggle; on mobile the empty
        // array lists none.
        return UtilityCommon.isMobile() ? new int[]{} : new int[]{R.id.activity_user_account_toggle_language_header};
    }

    @Override
    protected void initializeViews() {
        linearLayoutContainer = (LinearLayout) findViewById(R.id.fragment_support_account_linear_layout_container);
        linearLayoutAccountInfo = (LinearLayout) findViewById(R.id.fragment_support_account_linear_layout_account_info);
        linearLayoutModification = (LinearLayout) findViewById(R.id.fragment_support_account_linear_layout_modification);
        imageViewBackButton = (ImageView) findViewById(R.id.image_view_toolbar_back);
        buttonLogOut = (Button) findViewById(R.id.fragment_support_account_button_log_out);
        manageYourAccountText = (TextView) findViewById(R.id.manageYourAccountText);
        toolBarHeader = (TextView) findViewById(R.id.text_view_toolbar_header_label);
        initializePopup();
    }

    /**
     * Does nothing when no user is logged in, so the views keep the text from the layout.
     */
    private void populateData() {
        if (SessionManager.getInstance().isUserLoggedIn()) {
            if (IS_SMARTCARD_ACTIVE) {
                findViewById(R.id.fsaRowSmartcard)
                        .setVisibility(View.VISIBLE);
            }
            // Any exception, such as a null in the session chain or an unparsable end date, is
            // caught and logged. Views set before the failure keep their text, so a bad end date
            // leaves every field filled except the expiry date.
            try {
                UserData userData = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData();
                setTextInView(R.id.full_name_edit_text, userData.getFullName());
                setTextInView(R.id.mobile_edit_text, userData.getMobileNumber());
                setTextInView(R.id.email_edit_text, userData.getEmail());
                setTextInView(R.id.smart_card_number_text_view, userData.getSmartcardNumber());
                // Only package name and status are passed through the selected-language
                // conversion; name, mobile, email and smart card number are shown as stored.
                setTextInView(R.id.channel_package_edit_text, UtilityCommon.getDisplayTextAccordingToSelectedLanguage(userData.getPackageName(), false));
                setTextInView(R.id.status_edit_text, UtilityCommon.getDisplayTextAccordingToSelectedLanguage(userData.getStatus(), false));
                setTextInView(R.id.text_view_toolbar_header_label, getString(R.string.label_account));

                Calendar calendar = Calendar.getInstance();
                // The end of subscription is a string of seconds since the epoch, parsed as a long
                // and scaled to milliseconds in long arithmetic; for example "86400" becomes
                // 86400000.
                calendar.setTimeInMillis(Long.parseLong(userData.getEndOfSubs()) * 1000); // in Milli Seconds
                // Calendar.MONTH is zero-based, and that index is what getMonthNameString
                // receives.
                int monthIndex = calendar.get(Calendar.MONTH);
                // The pattern starts with a space and holds only day and year, so the final text
                // is the month name from the utility followed by " d, yyyy" in the default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" d, yyyy", Locale.getDefault());
                String strEndDate = UtilityCommon.getMonthNameString(monthIndex) + simpleDateFormat.format(calendar.getTime());

                setTextInView(R.id.expiray_date_edit_text, strEndDate);
            } catch (Exception e) {
                UtilityCommon.printStackTrace(e);
            }
        }
    }

    /**
     * The id must exist in the current layout, or findViewById returns null and setText throws;
     * inside populateData's try block that failure is caught.
     */
    private void setTextInView(int layoutId, String text) {
        TextView textView = (TextView) findViewById(layoutId);
        textView.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenSupportAccount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the tablet arrangement each time the screen becomes visible; when neither
        // tablet check holds, the inflated layout is left unchanged.
        updateLayoutPositioning();
    }

    @Override
    protected void setListeners() {
        buttonLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is tracked on the tap itself, before the user has confirmed it in the
                // popup.
                GoogleAnalyticsManager.trackLogout();

                // Show pop up
                displayPopupWithMessageYesNo(UtilityCommon.getStringValue(R.string.are_you_sure_you_want_to_log_out));
            }
        });

        imageViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules the close, so the tablet session flag below is still
                // set; system back does the same in onBackPressed.
                finish();
                if(UtilityCommon.isTablet()) {
                    SessionManager.getInstance().setShowDialogOnResume(543L, false);
                }
            }
        });
    }

    @Override
    protected void performOnCreateTask() {
        populateData();
        // onPopupClickYes uses this manager, so this method must run before a logout can be
        // confirmed.
        moengageAnalyticsManager = new MoengageAnalyticsManager();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        UtilityCommon.addSIDtoPayload(payloadBuilder);
        moengageAnalyticsManager.trackEvent("ACCOUNT", payloadBuilder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets rearrange on rotation, since the mobile layout has no orientation-specific
        // arrangement here.
        if (UtilityCommon.isTablet()) {
            updateLayoutPositioning();
        }
    }

    @Override
    protected void onPopupClickYes() {
        super.onPopupClickYes();
        // The analytics logout runs before the session is cleared, while login details are still
        // present.
        moengageAnalyticsManager.logout();
        SessionManager.getInstance().clearUserLoginDetails();
        UtilitySharedPreference.setUserPasscode("user_passcode","");
        // RESULT_OK tells a caller that started this screen for a result that the user has logged
        // out.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends a LOGOUT event with SID and a timestamp, and sets user attributes from the subscriber
     * id and the stored PADV_ID. If no user is logged in, the id stays null and the event and
     * attributes are sent with null. A new manager replaces the field.
     */
    private void sendLogoutEventToMoengage() {
        moengageAnalyticsManager = new MoengageAnalyticsManager();

        SessionManager sessionManager = SessionManager.getInstance();
        String mSubscriberId = null;

        if (sessionManager.isUserLoggedIn()) {
            mSubscriberId = sessionManager.getValidateTokenResponse().getBBSData().getUserData().getSubscriberId();
        }

        moengageAnalyticsManager.setUserAttributes(mSubscriberId,UtilitySharedPreference.getStringValue("PADV_ID"));
        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrString("SID", mSubscriberId);
        builder.putAttrString("LOGOUT_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));

        MoEHelper.getInstance(ApplicationKPlus.getContext()).trackEvent("LOGOUT",builder.build());
    }

    /**
     * Portrait stacks the two panels at full width, centres the header text with no side margins
     * and puts 40dp above the logout button. Landscape places the panels side by side, left-aligns
     * the text with xlarge padding margins and uses 10dp. At a density of 2.0, 40dp becomes 80px
     * and 10dp becomes 20px.
     */
    private void updateLayoutPositioning() {
        if (UtilityCommon.isTabletPortrait()) {
            linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);

            linearLayoutAccountInfo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayoutModification.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            manageYourAccountText.setGravity(Gravity.CENTER);
            ((LinearLayout.LayoutParams) manageYourAccountText.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) manageYourAccountText.getLayoutParams()).rightMargin = 0;

            ((LinearLayout.LayoutParams) buttonLogOut.getLayoutParams()).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) buttonLogOut.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        } else if (UtilityCommon.isTabletLandscape()) {
            linearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);

            // Width 0 with weight 1 on both panels splits the horizontal space into equal halves.
            linearLayoutAccountInfo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            linearLayoutModification.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            manageYourAccountText.setGravity(Gravity.LEFT);
            ((LinearLayout.LayoutParams) manageYourAccountText.getLayoutParams()).leftMargin = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_xlarge);
            ((LinearLayout.LayoutParams) manageYourAccountText.getLayoutParams()).rightMargin = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_xlarge);

            ((LinearLayout.LayoutParams) buttonLogOut.getLayoutParams()).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) buttonLogOut.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        }
    }



    @Override
    protected void onLanguageChange() {
        super.onLanguageChange();
        SessionManager.getInstance().setAppConfigDirect(SessionManager.getInstance().getAppConfigDirect());

        // Relaunch this activity
        Intent mainActivityIntent = getIntent();
        // The original intent is reused, so its extras carry over. CLEAR_TOP plus finish before
        // startActivity replace this instance with a fresh one inflated in the new language.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(mainActivityIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(UtilityCommon.isTablet()) {
            SessionManager.getInstance().setShowDialogOnResume(543L, false);
        }
    }
}
