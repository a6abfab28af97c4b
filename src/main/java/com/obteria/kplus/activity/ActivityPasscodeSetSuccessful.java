/*
 * Shows a confirmation screen after a passcode is set, greeting the session user by full name and
 * displaying the message and header text passed in the launching intent. Leaving by the continue
 * button or by back returns RESULT_OK to the caller.
 */
package com.obteria.kplus.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.session.SessionManager;

public class ActivityPasscodeSetSuccessful extends ActivityBase {
    private TextView userName;
    private Button continueButton;
    private TextView passcodeSetMessage;
    private TextView pageHeader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passcode_change_successful;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        return new int[]{};
    }

    @Override
    protected void initializeViews() {
        userName = (TextView) findViewById(R.id.passcode_set_user_name);
        continueButton = (Button) findViewById(R.id.continue_button);
        passcodeSetMessage = (TextView) findViewById(R.id.passcode_set_message);
        pageHeader = (TextView) findViewById(R.id.text_view_header);
    }

    @Override
    protected void setListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_OK. Back press
                // does the same, so the caller gets OK however the screen closes.
                setResult(RESULT_OK);
                ActivityPasscodeSetSuccessful.this.finish();
            }
        });
    }


    @Override
    protected void performOnCreateTask() {
        // Both texts come from the launching intent's extras; a missing extra yields null for that
        // view.
        String message = getIntent().getStringExtra("messageTextView");
        String header = getIntent().getStringExtra("header");
        // Assumes the session already holds a validated token response with user data, as set
        // after token validation.
        UserData userData = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData();
        userName.setText(getString(R.string.hi_greeting) + " " + userData.getFullName());
        passcodeSetMessage.setText(message);
        pageHeader.setText(header);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the activity finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
