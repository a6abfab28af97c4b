/*
 * Shows the logged-in user's account details, read from the session's validate-token response, and
 * a logout button that asks for confirmation. The views are bound and filled in initializeViews.
 * On tablets the two panels are stacked or placed side by side, both when the activity is created
 * and on each configuration change. Confirming logout clears the login details, switches the menu
 * to the broadcast_schedule tab and logs out of MoEngage.
 */
package com.obteria.kplus.fragment.support;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FragmentSupportAccount extends FragmentBase {
    /**
     * Because the flag is a constant true, populateData shows the smartcard row and its else
     * branch is never taken.
     */
    private static final boolean IS_SMARTCARD_ACTIVE = true;

    private LinearLayout linearLayoutContainer;
    private LinearLayout linearLayoutAccountInfo;
    private LinearLayout linearLayoutModification;
    private TextView manageYourAccountText;
    private Button buttonLogOut;
    private TextView subMenuTextView;

    public FragmentSupportAccount() {

    }

    public static FragmentSupportAccount newInstance(String title) {
        FragmentSupportAccount fragment = new FragmentSupportAccount();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Phones and tablets use different layouts, so some view lookups may return null on one of
        // them, which is why subMenuTextView is null-checked.
        return UtilityCommon.isMobile() ? R.layout.fragment_support_account : R.layout.tablet_fragment_support_account;
    }

    @Override
    protected void initializeViews(View view) {
        linearLayoutContainer = (LinearLayout) view.findViewById(R.id.fragment_support_account_linear_layout_container);
        linearLayoutAccountInfo = (LinearLayout) view.findViewById(R.id.fragment_support_account_linear_layout_account_info);
        linearLayoutModification = (LinearLayout) view.findViewById(R.id.fragment_support_account_linear_layout_modification);
        buttonLogOut = (Button) view.findViewById(R.id.fragment_support_account_button_log_out);
        subMenuTextView = (TextView) view.findViewById(R.id.subMenuText);
        manageYourAccountText = (TextView) view.findViewById(R.id.manageYourAccountText);
        populateData(view);
    }

    private void populateData(View view) {
        // When no user is logged in, nothing is filled and the fields keep their layout text.
        if (view != null && SessionManager.getInstance().isUserLoggedIn()) {
            if (subMenuTextView != null)
                subMenuTextView.setText(FragmentSupportAccount.this.getArguments().getString("title"));

            if (IS_SMARTCARD_ACTIVE) {
                view.findViewById(R.id.fsaRowSmartcard).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.fsaRowSmartcard).setVisibility(View.GONE);
            }

            // Any exception here is printed and stops the filling at that point, for example a
            // null in the session chain, a missing view, or an end date that is not a number.
            // Fields filled before the failure keep their values.
            try {
                UserData userData = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData();
                setTextInView(view, R.id.full_name_edit_text, userData.getFullName());
                setTextInView(view, R.id.mobile_edit_text, userData.getMobileNumber());
                setTextInView(view, R.id.email_edit_text, userData.getEmail());

                setTextInView(view, R.id.smart_card_number_text_view, userData.getSmartcardNumber());
                setTextInView(view, R.id.channel_package_edit_text, UtilityCommon.getDisplayTextAccordingToSelectedLanguage(userData.getPackageName(), false));
                setTextInView(view, R.id.status_edit_text, UtilityCommon.getDisplayTextAccordingToSelectedLanguage(userData.getStatus(), false));

                Calendar calendar = Calendar.getInstance();
                // The end of the subscription is a string of epoch seconds; multiplying by 1000
                // gives milliseconds for Calendar.
                calendar.setTimeInMillis(Long.parseLong(userData.getEndOfSubs()) * 1000);
                int monthIndex = calendar.get(Calendar.MONTH);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" d, yyyy", Locale.getDefault());
                // The month name comes from UtilityCommon by Calendar's zero-based month index.
                // The rest is formatted as " d, yyyy", so day 5 becomes " 5, " followed by the
                // year.
                String date = UtilityCommon.getMonthNameString(monthIndex) + simpleDateFormat.format(calendar.getTime());
                setTextInView(view, R.id.expiray_date_edit_text, date);
            } catch (Exception e) {
                UtilityCommon.printStackTrace(e);
            }
        }
    }

    private void setTextInView(View view, int id, String text) {
        // If the id is not in this layout, findViewById returns null and setText throws;
        // populateData's catch handles that.
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
    }

    @Override
    protected void setListeners() {
        buttonLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.trackLogout();
                // The click only asks for confirmation; clearing the session happens in
                // onPopupClickYes.
                activityBase.displayPopupWithMessageYesNo(UtilityCommon.getStringValue(R.string.are_you_sure_you_want_to_log_out));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenSupportAccount();
    }

    @Override
    protected void performOnActivityCreatedTask() {
        updateLayoutPositioning();
    }

    @Override
    public void onPopupClickYes() {
        // Login details are cleared before the menu switches tabs. The cast assumes the host is
        // ActivityMenu.
        SessionManager.getInstance().clearUserLoginDetails();
        ((ActivityMenu) activityBase).selectTab("broadcast_schedule");

        MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();
        moengageAnalyticsManager.logout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-running the positioning lets a tablet rotation re-stack the panels without recreating
        // the view.
        updateLayoutPositioning();
    }

    private void updateLayoutPositioning() {
        // In tablet portrait both panels take the full width, the heading is centered with no side
        // margins, and the button sits 40dp lower. In landscape the panels share the width by
        // weight 1 each with zero width. Phones match neither branch and keep the layout as
        // inflated.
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

            linearLayoutAccountInfo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            linearLayoutModification.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            manageYourAccountText.setGravity(Gravity.LEFT);
            ((LinearLayout.LayoutParams) manageYourAccountText.getLayoutParams()).leftMargin = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_xlarge);
            ((LinearLayout.LayoutParams) manageYourAccountText.getLayoutParams()).rightMargin = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_xlarge);
            ((LinearLayout.LayoutParams) buttonLogOut.getLayoutParams()).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) buttonLogOut.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }

    }
}
