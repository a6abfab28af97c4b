/*
 * Builds the More screen: About, Contact, FAQ and parental control rows, a language switch and an
 * app version label. About, Contact and FAQ open ActivityMoreFeatures with a feature name and
 * title. Parental control first tracks an analytics event. It then sends a logged-out user to
 * login, resuming in onActivityResult on success, or requests the passcode through
 * RestClientController. The reply reaches onGetPasscodeResponse on the Otto bus, which
 * FragmentBase registers in onCreateView, and opens either the set-passcode screen or a
 * change-passcode dialog whose callback opens the change screen. The language switch flips the
 * stored language, redraws itself and, if the language now differs from the one captured at
 * creation, hands over to FragmentBase.onLanguageChange.
 */
package com.obteria.kplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivityMoreFeatures;
import com.obteria.kplus.activity.ActivityParentalControl;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.app.config.direct.Feature;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.view.dialog.AttemptsExceededDialogFragment;
import com.obteria.kplus.view.dialog.ChangePasscodeDialog;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>FragmentMore</code> the class to perform more info action
 */
public class FragmentMore extends FragmentBase implements ChangePasscodeDialog.OnChangeButtonClickedListener {

    /**
     * Intent extra key under which ActivityParentalControl receives one of the FOR_* screen codes
     * from startParentalControlActivity.
     */
    private static final String SCREEN_CODE = "SCREEN_CODE";

    /**
     * Screen codes sent to ActivityParentalControl as the SCREEN_CODE extra.
     */
    private static final int FOR_OTHERS = 0;
    private static final int FOR_SET_PASSCODE = 1;
    private static final int FOR_CHANGE_PASSCODE = 2;

    private ImageView toggleLanguageImageView;
    private boolean isVisited = false;
    private LinearLayout moreOptionsLinearLayout,viewAbout,viewParentalControl,viewFaq,viewContact;
    private LinearLayout viewToggleLanguage;
    private TextView titleAbout,titleContact,titleFaq,titleLanguage,titleParentalControl;
    /**
     * Sent with the passcode request and compared in onGetPasscodeResponse; the creation time in
     * milliseconds makes it differ between instances created at different moments, so each
     * fragment acts only on its own replies.
     */
    private final String TAG = FragmentMore.class.getName() + System.currentTimeMillis();
    private MoengageAnalyticsManager moengageAnalyticsManager;

    /**
     * Intent extra keys under which startMoreActivityWithFeature passes the header title and the
     * feature name.
     */
    private static final String HEADER_TITLE = "title";
    private static final String FEATURE_NAME = "name";

    private List<Feature> listMoreFeatures = new ArrayList<>();
    private TextView versionTextView;
    private TextView versionNumberTextView;
    /**
     * Language captured when the fragment is constructed; isCurrentLanguageSameAsCreated compares
     * the stored language against it to tell whether toggling really changed the language.
     */
    protected String currentSelectedLanguage = UtilityCommon.getSelectedLanguage();
    /**
     * elapsedRealtime of the last accepted parental control click; starting at 0 lets the first
     * click through unless the device has been up for under a second.
     */
    private long mLastClickTime = 0;
    public FragmentMore() {
    }

    public static FragmentMore newInstance() {
        FragmentMore fragmentMore = new FragmentMore();
        return fragmentMore;
    }

    /**
     * Assigns the caller's list reference, so the caller and this fragment share one list.
     */
    public void setMoreOptions(List<Feature> moreFeatures) {
        this.listMoreFeatures = moreFeatures;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moengageAnalyticsManager = new MoengageAnalyticsManager();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isVisited) {
                isVisited = true;
            }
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

    @Override
    protected void initializeViews(View view) {

        getActivity().getLayoutInflater();
            moreOptionsLinearLayout = (LinearLayout) view.findViewById(R.id.more_options_linear_layout_sub_container);
        versionTextView = (TextView) view.findViewById(R.id.fragment_more_version_text_view);

        viewAbout = (LinearLayout) view.findViewById(R.id.viewAbout);
        viewParentalControl= (LinearLayout) view.findViewById(R.id.viewParentalControl);
        viewFaq= (LinearLayout) view.findViewById(R.id.viewFaq);
        viewContact= (LinearLayout) view.findViewById(R.id.viewContact);
        viewToggleLanguage= (LinearLayout)view.findViewById(R.id.view_toggle_language);
        toggleLanguageImageView= (ImageView)view.findViewById(R.id.toggle_language_image_view);

        titleAbout =(TextView) view.findViewById(R.id.text_view_title_about);
        titleContact=(TextView) view.findViewById(R.id.text_view_title_contact);
        titleFaq=(TextView) view.findViewById(R.id.text_view_title_faq);
        titleLanguage=(TextView) view.findViewById(R.id.text_view_title_language);
        titleParentalControl=(TextView) view.findViewById(R.id.text_view_title_parental_control);
        // The toggle helpers locate the switch through the fields assigned just above, so those
        // lookups must come before this call.
        initializeLayoutIdToggleLanguage(titleLanguage.getRootView());

            try {
                // Adds a placeholder after the localized label so String.format puts the version
                // name after the label and a space; if getAppVersionName throws
                // NameNotFoundException, the text set here is skipped and the rest of setup still
                // runs.
                String version = getString(R.string.app_version) + " %s";
                versionTextView.setText(String.format(version, UtilityCommon.getAppVersionName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            initializeOptions();
            setOptionClickListener(viewAbout);
            setOptionClickListener(viewParentalControl);
            setOptionClickListener(viewFaq);
            setOptionClickListener(viewContact);
            // Whether the parental control row is shown comes from the main app config held by
            // SessionManager, read again each time the views are created.
            boolean isParentalControlEnabled=SessionManager.getInstance().getAppConfigDirect().getMain().isParentalControlEnabled();
            if(!isParentalControlEnabled){
                viewParentalControl.setVisibility(View.GONE);
            }else {
                viewParentalControl.setVisibility(View.VISIBLE);
            }

    }

    private void initializeOptions(){
        titleAbout.setText(getString(R.string.title_about_k_plus));
        titleLanguage.setText(getString(R.string.title_language));
        titleParentalControl.setText(getString(R.string.title_parental_control));
        titleContact.setText(getString(R.string.title_contact));
        titleFaq.setText(getString(R.string.title_faq));
    }
     /**
      * All four rows share this listener, which dispatches on the clicked view's ID; a view whose
      * ID matches none of the cases does nothing on click.
      */
     private void setOptionClickListener(View view){
         view.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 switch (view.getId()) {
                     case R.id.viewAbout:
                         startActivityWithFeature("k_plus_legacy", getString(R.string.title_about_k_plus));
                         break;
                     case R.id.viewContact:
                         startActivityWithFeature("contact", getString(R.string.title_contact));
                         break;
                     case R.id.viewParentalControl:
                         // Only this row is debounced; the timestamp moves only when a click is
                         // accepted, so taps inside the window do not extend it.
                         if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                             // Ignore repeated clicks within one second
                         }
                            else {
                                mLastClickTime = SystemClock.elapsedRealtime();
                             startActivityWithFeature("parental_control", getString(R.string.title_parental_control));
                            }
                         break;
                     case R.id.viewFaq:
                         startActivityWithFeature("faq", getString(R.string.title_faq));
                         break;
                 }
            }
         });
     }

    private void startActivityWithFeature(String featureName, String title) {
        // Parental control needs an analytics event and a signed-in user; every other feature name
        // opens ActivityMoreFeatures directly.
        if (featureName.equals("parental_control")) {
            MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();
            PayloadBuilder moeDataPayload = new PayloadBuilder();
            // The SID is added to the payload only for a logged-in user, but the PARENTAL_CONTROL
            // event is tracked either way.
            if (SessionManager.getInstance().isUserLoggedIn()) {
                UtilityCommon.addSIDtoPayload(moeDataPayload);
            }
            moengageAnalyticsManager.trackEvent("PARENTAL_CONTROL", moeDataPayload);

            if (!SessionManager.getInstance().isUserLoggedIn()) {
                Intent intent = new Intent(getActivity(), ActivityLogin.class);
                intent.putExtra("from", "PARENTAL_CODE");
                // Request code 7 is what onActivityResult checks to resume the passcode check
                // after login.
                startActivityForResult(intent, 7);
            } else {
                checkIfPasscodeIsSetOrNot();
            }
        } else {
            startMoreActivityWithFeature(featureName, title);
        }
    }

    private void checkIfPasscodeIsSetOrNot() {
        // When offline, a no-network popup is shown and no request is made. When online, a
        // transparent loading overlay covers the activity until a matching reply hides it.
        if (UtilityCommon.isNetworkOnline()) {
            activityBase.showLoadingContainerInActivity(R.color.common_transparent, "");
            // No result comes back here; onGetPasscodeResponse receives GetPasscode events from
            // the Otto bus and keeps only those carrying this TAG.
            RestClientController.getPasscode(TAG);
        } else {
            activityBase.displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
        }
    }

    /**
     * Shown when the passcode request fails with error code 1607.
     */
    private void showAttemptsExhaustedDialog() {
        AttemptsExceededDialogFragment attemptsExceededDialogFragment = new AttemptsExceededDialogFragment();
        attemptsExceededDialogFragment.closeActivityAfterContact(false);
        attemptsExceededDialogFragment.show(getFragmentManager(), "attempts_exhausted_dialog");
    }

    /**
     * Sets up click listeners for children views.
     */
    @Override
    protected void setListeners() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return for request code 7 continues; a cancelled login leaves the
        // screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Returning from login started for parental control
            if (requestCode == 7) {
                checkIfPasscodeIsSetOrNot();

            }
        }
    }

    /**
     * This method is implementation of abstract method of FragmentBase.
     * This method is invoked on onActivityCreated() invocation.
     */
    @Override
    protected void performOnActivityCreatedTask() {

    }


    /**
     * The switch starts disabled, and its listener ignores clicks until a runnable posted with a
     * 2000 ms delay enables it, so taps in the first two seconds after setup do nothing. The image
     * is the left drawable for VIETNAMESE and the right one for any other value.
     */
    private void initializeLayoutIdToggleLanguage(View listItemLayout) {
        String selectedLanguage = UtilityCommon.getSelectedLanguage();
        if (viewToggleLanguage != null) {
            if (selectedLanguage.equals("VIETNAMESE"))
                 toggleLanguageImageView.setBackgroundResource(R.drawable.switch_left);
            else
                toggleLanguageImageView.setBackgroundResource(R.drawable.switch_right);
            viewToggleLanguage.setEnabled(false);
            viewToggleLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: the stored language is flipped first, the switch image is
                    // redrawn from that stored value, and only then is the change applied.
                    if(v.isEnabled()) {
                        toggleLanguage();
                        setLanguageToggleFromPreference(listItemLayout);
                        updateLanguageChange(listItemLayout);
                    }
                }
            });

            viewToggleLanguage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(viewToggleLanguage != null) {
                        viewToggleLanguage.setEnabled(true);
                    }
                }
            },2000L);

        }
    }

    /**
     * Applies the stored language, then compares it with the language captured at construction. If
     * they differ, FragmentBase.onLanguageChange marks the activity intent and, on phones, asks
     * ActivityMenu to toggle. If they match, as after toggling twice, only the switch image is
     * refreshed.
     */
    protected void updateLanguageChange(View listItemLayout) {
        ApplicationKPlus.getContext().updateLanguage(getContext());
        if (!isCurrentLanguageSameAsCreated()) {
            ApplicationKPlus.getContext().updateLanguage(getContext());
            FragmentMore.this.onLanguageChange();
        } else {
            setLanguageToggleFromPreference(listItemLayout);
        }
    }

    /**
     * Checks if the current language is same as when the fragment was created. This check is only valid after a language change has taken place.
     */
    public boolean isCurrentLanguageSameAsCreated() {
        String selectedLanguage = UtilityCommon.getSelectedLanguage();
        // Example: a fragment created while ENGLISH is stored returns false after one toggle (now
        // VIETNAMESE) and true again after a second toggle.
        return selectedLanguage.equals(currentSelectedLanguage);
    }

    /**
     * Any stored value other than VIETNAMESE, ENGLISH included, switches to VIETNAMESE; the new
     * language is reported to Google Analytics in both branches.
     */
    protected void toggleLanguage() {
        if (UtilityCommon.getSelectedLanguage().equals("VIETNAMESE")) {
            UtilityCommon.setSelectedLanguage("ENGLISH");
            GoogleAnalyticsManager.trackLanguageChange("ENGLISH");
        } else {
            UtilityCommon.setSelectedLanguage("VIETNAMESE");
            GoogleAnalyticsManager.trackLanguageChange("VIETNAMESE");
        }
    }

    /**
     * Same drawable choice as at setup, left for VIETNAMESE and right otherwise, read from the
     * stored preference each time.
     */
    private void setLanguageToggleFromPreference(View listItemLayout) {
        String selectedLanguage = UtilityCommon.getSelectedLanguage();
        if (viewToggleLanguage != null) {
            if (selectedLanguage.equals("VIETNAMESE"))
                toggleLanguageImageView.setBackgroundResource(R.drawable.switch_left);
            else
                toggleLanguageImageView.setBackgroundResource(R.drawable.switch_right);
        }
    }

    private void showChangePasscodeDialog() {
        ChangePasscodeDialog changePasscodeDialog = new ChangePasscodeDialog();
        // This fragment is the dialog's listener, so the dialog's change button leads to
        // OnChangeButtonClicked.
        changePasscodeDialog.setListener(FragmentMore.this);
        changePasscodeDialog.show(getFragmentManager(), "passcode_change_dialog");
    }


    private void startMoreActivityWithFeature(String featureName, String title) {
        Intent intent = new Intent(getActivity(), ActivityMoreFeatures.class);
        intent.putExtra(HEADER_TITLE, title);
        intent.putExtra(FEATURE_NAME, featureName);
        // SINGLE_TOP reuses an ActivityMoreFeatures already at the top of the task instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Subscribe
    public void onGetPasscodeResponse(GetPasscode passcodeDetails) {
        // Every registered FragmentMore receives each GetPasscode event; the TAG comparison drops
        // replies meant for other instances, and the loading overlay is hidden only for a matching
        // reply.
        if (passcodeDetails.getTag().equals(TAG)) {
            activityBase.hideLoadingContainerInActivity();
            if (!passcodeDetails.getStatus()) {
                // Error code 1607 opens the attempts-exhausted dialog; any other failure shows the
                // server message with its code in an OK popup.
                if (passcodeDetails.getErrorCode() == Integer.valueOf("1607")) {
                    showAttemptsExhaustedDialog();
                } else {
                    activityBase.displayPopupWithMessageOk(passcodeDetails.getErrorMessageToDisplayWithCode());
                }
            } else {
                // The server's maximum attempt count is stored before any screen opens, even if
                // the next check stops the flow.
                UtilitySharedPreference.setMaximumPasscodeAttempts("num_of_max_attempts", Integer.valueOf(passcodeDetails.getMaxAttempt()));
                // A screen opens only while ActivityMenu still shows a FragmentMore, so a reply
                // that arrives after the user has moved on is stored but not acted on; the host
                // activity must be an ActivityMenu for the cast to hold.
                if (((ActivityMenu) getActivity()).getCurrentLoadedFragment() instanceof FragmentMore) {
                    openAppropriateScreen(passcodeDetails);
                }
            }
        }
    }

    private void openAppropriateScreen(GetPasscode passcodeDetails) {
        // An empty passcode leads to the set-passcode screen with the attempt counter set to 1;
        // otherwise the passcode is saved locally and the change dialog is shown.
        if (passcodeDetails.getPassCode().equals("")) {
            UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);
            startParentalControlActivity(FOR_SET_PASSCODE);
        } else {
            UtilitySharedPreference.setUserPasscode("user_passcode", passcodeDetails.getPassCode());
            showChangePasscodeDialog();
        }
    }

    /**
     * Started from the host activity, so no result returns to this fragment; on tablets SINGLE_TOP
     * is added so an instance already on top is reused.
     */
    private void startParentalControlActivity(int ForWhichParentalControlScreen) {
        Intent intent = new Intent(activityBase, ActivityParentalControl.class);
        if (UtilityCommon.isTablet()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra(SCREEN_CODE, ForWhichParentalControlScreen);
        activityBase.startActivity(intent);
    }

    @Override
    public void OnChangeButtonClicked() {
        // Reached only through ChangePasscodeDialog, which is shown when a passcode already
        // exists.
        startParentalControlActivity(FOR_CHANGE_PASSCODE);
    }
}
