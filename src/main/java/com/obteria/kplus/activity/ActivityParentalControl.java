/*
 * Shows the set-passcode or change-passcode fragment according to the int SCREEN_CODE extra, with
 * a matching header title. Leaving through cancel or back finishes the activity. On tablets it
 * also writes false into the session's show-dialog-on-resume setting for 543. Dismissing a popup
 * finishes the screen as well.
 */
package com.obteria.kplus.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.fragment.parental.control.FragmentChangePasscode;
import com.obteria.kplus.fragment.parental.control.FragmentSetPasscode;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

/**
 * This class is used to display set/change passcode fragment as per the screen code passed in the intent
 */
public class ActivityParentalControl extends ActivityBase {
    private static final int FOR_OTHERS = 0;
    private static final int FOR_SET_PASSCODE = 1;
    private static final int FOR_CHANGE_PASSCODE = 2;

    //views
    private TextView textViewHeaderName, textViewCancelButton;
    private FragmentManager fragmentManager;
    private FrameLayout fragmentContainer;

    //Constants
    private static final String SCREEN_CODE = "SCREEN_CODE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parental_control;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        return new int[]{};
    }

    @Override
    protected void initializeViews() {
        fragmentManager = getSupportFragmentManager();
        textViewHeaderName = (TextView) findViewById(R.id.text_view_toolbar_header_label);
        textViewCancelButton = (TextView) findViewById(R.id.text_view_cancel_button);
        fragmentContainer = (FrameLayout) findViewById(R.id.container_child_fragment);
        initializePopup();
    }

    @Override
    protected void setListeners() {
        if (textViewCancelButton != null) {
            textViewCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The session update after finish still runs, since finish only schedules the
                    // activity to close.
                    finish();
                    if (UtilityCommon.isTablet()) {
                        SessionManager.getInstance().setShowDialogOnResume(543L, false);
                    }
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back mirrors the cancel button, so both exits leave the same tablet session state.
        if (UtilityCommon.isTablet()) {
            SessionManager.getInstance().setShowDialogOnResume(543L, false);
        }
    }

    @Override
    protected void performOnCreateTask() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_more_feature_toolbar);
        setSupportActionBar(toolbar);
        setHeaderName();

    }

    private void setHeaderName() {
        // Extras must not be null here. Any code other than 1 opens the change-passcode screen,
        // including 0 and a missing key, which getInt reads as 0.
        if (getIntent().getExtras().getInt(SCREEN_CODE) == FOR_SET_PASSCODE) {
            textViewHeaderName.setText(getString(R.string.set_passcode));
            addSubFeatureFragment(FOR_SET_PASSCODE);

        } else {
            textViewHeaderName.setText(getString(R.string.change_passcode));
            addSubFeatureFragment(FOR_CHANGE_PASSCODE);
        }
        textViewHeaderName.setTextColor(getResources().getColor(R.color.white));
    }

    private void addSubFeatureFragment(int ScreenCode) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;

        // Only codes 1 and 2 map to a fragment, and setHeaderName passes nothing else.
        if (ScreenCode == FOR_CHANGE_PASSCODE) {
            fragment = FragmentChangePasscode.newInstance();
        } else if (ScreenCode == FOR_SET_PASSCODE) {
            fragment = FragmentSetPasscode.newInstance();
        }
        // replace swaps out any fragment already in the container.
        fragmentTransaction.replace(R.id.container_child_fragment, fragment).commit();
    }
    @Override
    protected void onPopupClickOk() {
        super.onPopupClickOk();
        // After the base handling, dismissing any popup shown here also closes the screen.
        finish();
    }
}
