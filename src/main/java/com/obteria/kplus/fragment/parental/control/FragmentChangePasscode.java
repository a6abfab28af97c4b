/*
 * Runs a three-step change-passcode form: the user types the current passcode, then a new one,
 * then the new one again, and only then can submit. Each field stays disabled until the one before
 * it holds at least six characters. The current passcode is checked against the value kept in
 * shared preferences, and every wrong entry adds to a stored attempt counter. When that counter
 * runs out, the form asks the server to lock the passcode. The update and lock requests go through
 * RestClientController, and their results come back as Otto bus events to the two subscriber
 * methods, which must be registered on the bus to receive them.
 */
package com.obteria.kplus.fragment.parental.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityPasscodeSetSuccessful;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.constant.ConstantCommon;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.passcode.LockPasscode;
import com.obteria.kplus.model.api.get.passcode.Passcode;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.view.dialog.AttemptsExceededDialogFragment;
import com.moe.pushlibrary.PayloadBuilder;
import com.mykplus.pinView.LinePinField;
import com.mykplus.pinView.PinField;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.NotNull;

public class FragmentChangePasscode extends FragmentBase implements AttemptsExceededDialogFragment.OnClickContact {

    /**
     * Passed as the request tag on both REST calls; the timestamp suffix makes it differ for each
     * instance.
     */
    private final String TAG = FragmentParentalControl.class.getName() + System.currentTimeMillis();

    private LinePinField currentPasscodeField, newPasscodeField, reEnterPasscodeField;
    private LinearLayout currentPasscodeErrorField;
    private TextView errorWrongPasscodeTextView, errorAttemptsLeftField, reEnterPasscodeErrorField, newPasscodeErrorField;
    /**
     * Selectors passed to showError and hideError to choose which field's error text and colour to
     * change.
     */
    private static final int ERROR_FIELD_RE_ENTER_PASSCODE = 1, ERROR_FIELD_CURRENT_PASSCODE = 2, ERROR_FIELD_NEW_PASSCODE = 3;
    private Button setNewPasscodeButton;
    /**
     * FAILURE is used both as the "no attempts left" threshold in verifyPasscode and as the type
     * flag for updateAttempts; any value other than FAILURE counts as a reset.
     */
    private final int FAILURE = 0;
    private final int SUCCESSFUL = 1;


    public FragmentChangePasscode() {
        // Required empty public constructor
    }

    public static FragmentChangePasscode newInstance() {
        FragmentChangePasscode fragment;
        fragment = new FragmentChangePasscode();
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_passcode;
    }

    /**
     * The new and re-enter fields start disabled. The listeners enable them in turn once the field
     * before them passes validation.
     */
    @Override
    protected void initializeViews(View rootView) {
        currentPasscodeField = (LinePinField) rootView.findViewById(R.id.enter_current_passcode_field);
        newPasscodeField = (LinePinField) rootView.findViewById(R.id.enter_new_passcode_field);
        reEnterPasscodeField = (LinePinField) rootView.findViewById(R.id.re_enter_new_passcode_field);
        errorWrongPasscodeTextView = (TextView) rootView.findViewById(R.id.error_wrong_passcode_textView);
        currentPasscodeErrorField = (LinearLayout) rootView.findViewById(R.id.error_wrong_current_passcode);
        errorAttemptsLeftField = (TextView) rootView.findViewById(R.id.error_attempts_left);
        reEnterPasscodeErrorField = (TextView) rootView.findViewById(R.id.error_passcodes_did_not_match);
        newPasscodeErrorField = (TextView) rootView.findViewById(R.id.error_new_passcode);
        setNewPasscodeButton = (Button) rootView.findViewById(R.id.set_new_passcode_button);

        disableField(newPasscodeField);
        disableField(reEnterPasscodeField);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setListeners() {
        // A single input method manager shared by the click and editor-action listeners below; it
        // needs the fragment to be attached to an activity.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        currentPasscodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.showSoftInput(currentPasscodeField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        newPasscodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.showSoftInput(newPasscodeField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // If the current field holds one to five characters when the user touches this field, a
        // length error is shown on the current field, which also clears it. Returning false lets
        // the touch carry on with its normal handling.
        newPasscodeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!validateDigits(currentPasscodeField.getText().toString()) && !isFieldEmpty(currentPasscodeField)) {
                    newPasscodeField.requestFocus();
                    errorWrongPasscodeTextView.setText(R.string.passcode_length_error);
                    UtilityCommon.hideView(errorAttemptsLeftField);
                    showError(ERROR_FIELD_CURRENT_PASSCODE);
                }

                return false;
            }
        });

        reEnterPasscodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.showSoftInput(reEnterPasscodeField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        reEnterPasscodeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!validateDigits(currentPasscodeField.getText().toString()) && !isFieldEmpty(currentPasscodeField)) {
                    reEnterPasscodeField.requestFocus();
                    errorWrongPasscodeTextView.setText(R.string.passcode_length_error);
                    UtilityCommon.hideView(errorAttemptsLeftField);
                    showError(ERROR_FIELD_CURRENT_PASSCODE);
                }

                return false;
            }
        });

        // Fires when the current field is full. verifyPasscode checks it straight away, so every
        // completed wrong entry uses up an attempt even before the submit button is pressed.
        currentPasscodeField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String enteredText) {
                verifyPasscode(currentPasscodeField.getText().toString());
                checkIfButtonCanBeEnabled();
                return false;
            }
        });

        currentPasscodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the current passcode clears all three error states, because the
                // later checks depend on it.
                hideError(ERROR_FIELD_CURRENT_PASSCODE);
                hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                hideError(ERROR_FIELD_NEW_PASSCODE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-disables the new field while the current passcode is shorter than six
                // characters and the new field is empty.
                changeFieldStatus(currentPasscodeField, newPasscodeField);
            }
        });

        // Checks the finished new passcode in order: the current field must hold six or more
        // characters, the new one must differ from the stored passcode, and it must match a
        // re-entry that has already been typed. Only when all three pass is the re-enter field
        // unlocked and focused.
        newPasscodeField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
                                                       @Override
                                                       public boolean onTextComplete(@NotNull String enteredText) {

                                                           if (!validateDigits(currentPasscodeField.getText().toString())) {
                                                               errorWrongPasscodeTextView.setText(R.string.field_cannot_be_empty);
                                                               UtilityCommon.hideView(errorAttemptsLeftField);
                                                               newPasscodeField.setText("");
                                                               showError(ERROR_FIELD_CURRENT_PASSCODE);

                                                           } else {
                                                               // Compares against the locally stored passcode, not
                                                               // the server's. showError(NEW) clears this field,
                                                               // which also empties the re-enter field through the
                                                               // text watcher below.
                                                               if (newPasscodeField.getText().toString().equals(UtilitySharedPreference.getUserPasscode("user_passcode"))) {
                                                                   newPasscodeErrorField.setText(R.string.new_passcode_cannot_be_previous_one);
                                                                   showError(ERROR_FIELD_NEW_PASSCODE);
                                                                   reEnterPasscodeField.setText("");
                                                               } else if (!doPassCodesMatch() && !isFieldEmpty(reEnterPasscodeField)) {
                                                                   setupPasscodeDidNotMatchError();
                                                                   UtilityCommon.showKeyBoard(newPasscodeField);
                                                                   showError(ERROR_FIELD_RE_ENTER_PASSCODE);
                                                               } else {
                                                                   hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                                                                   hideError(ERROR_FIELD_NEW_PASSCODE);
                                                                   enableField(reEnterPasscodeField);
                                                                   changeFocus(reEnterPasscodeField);
                                                                   checkIfButtonCanBeEnabled();
                                                               }


                                                           }
                                                           return false;
                                                       }
                                                   }

        );

        // Runs on every keystroke in the new field. It clears the new and re-enter errors and
        // updates the enabled state of both neighbouring fields.
        newPasscodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hideError(ERROR_FIELD_NEW_PASSCODE);
                hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                changeFieldStatus(newPasscodeField, reEnterPasscodeField);
                changeFieldStatus(currentPasscodeField, newPasscodeField);

                // Emptying the new passcode also empties the re-entry, so a stale confirmation can
                // never match a retyped new value.
                if (isFieldEmpty(newPasscodeField)) {
                    reEnterPasscodeField.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // NEXT moves to the re-enter field only when that field is enabled, but the action is
        // always consumed so the keyboard does not move focus on its own.
        newPasscodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (reEnterPasscodeField.isEnabled()) {
                        reEnterPasscodeField.requestFocus();
                    }
                    handled = true;
                }
                return handled;
            }
        });


        reEnterPasscodeField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String enteredText) {
                // A mismatch is reported only when the new field holds at least six characters.
                // Otherwise the else branch hides the error and lets checkIfButtonCanBeEnabled
                // keep the button disabled.
                if (!doPassCodesMatch() && validateDigits(newPasscodeField.getText().toString())) {
                    setupPasscodeDidNotMatchError();
                    UtilityCommon.showKeyBoard(reEnterPasscodeField);
                    showError(ERROR_FIELD_RE_ENTER_PASSCODE);
                } else {
                    hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                    checkIfButtonCanBeEnabled();
                }
                return false;
            }
        });

        reEnterPasscodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-disables the re-enter field if the new passcode has become too short while
                // the re-entry is empty.
                changeFieldStatus(newPasscodeField, reEnterPasscodeField);
            }
        });

        // Checks the network before updatePasscode runs its own checks. Offline, the keyboard is
        // hidden so the popup is not covered.
        setNewPasscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UtilityCommon.isNetworkOnline()) {
                    UtilityCommon.hideKeyBoard(activityBase);
                    activityBase.displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
                } else
                    updatePasscode();
            }
        });

        reEnterPasscodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(reEnterPasscodeField.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Resets both new-passcode fields after a mismatch and returns the user to the new field. The
     * caller must call showError(RE_ENTER) afterwards. Clearing the text fires the watchers'
     * hideError calls first, so showing the error later is what leaves it visible.
     */
    private void setupPasscodeDidNotMatchError() {
        reEnterPasscodeErrorField.setText(R.string.passcode_did_not_match);
        reEnterPasscodeField.setText("");
        newPasscodeField.setText("");
        newPasscodeField.requestFocus();
        newPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
    }

    /**
     * Runs after the activity is created. The button check here disables submit at first, because
     * all three fields are still empty.
     */
    @Override
    protected void performOnActivityCreatedTask() {
        currentPasscodeField.requestFocus();
        checkIfButtonCanBeEnabled();
    }

    /**
     * Final check on submit, in order: the current passcode (a wrong one costs another attempt),
     * the new passcode's length, and whether the two new entries match. The network is checked
     * once more just before the request.
     */
    private void updatePasscode() {
        if (!verifyPasscode(currentPasscodeField.getText().toString())) {
            reEnterPasscodeField.setText("");
            newPasscodeField.setText("");
            newPasscodeField.requestFocus();
            UtilityCommon.showKeyBoard(newPasscodeField);
            showError(ERROR_FIELD_CURRENT_PASSCODE);

        } else if (!validateDigits(newPasscodeField.getText().toString())) {
            newPasscodeErrorField.setText(getString(R.string.passcode_length_error));
            showError(ERROR_FIELD_NEW_PASSCODE);

        } else if (!doPassCodesMatch()) {
            setupPasscodeDidNotMatchError();
            UtilityCommon.showKeyBoard(newPasscodeField);
            showError(ERROR_FIELD_RE_ENTER_PASSCODE);
        } else {
            if (UtilityCommon.isNetworkOnline()) {
                activityBase.showLoadingContainerInActivity(R.color.common_transparent, "");
                // The result arrives later as a Passcode event in onPasscodeUpdateResponse, which
                // hides the loading overlay shown here.
                RestClientController.updatePasscode(TAG, currentPasscodeField.getText().toString(), newPasscodeField.getText().toString());
            } else {
                UtilityCommon.hideKeyBoard(activityBase);
                activityBase.displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
            }
        }
    }

    /**
     * Returns true only when the value equals the stored passcode. On success it also unlocks the
     * new field and moves focus there after a short delay. On failure it either shows the
     * remaining attempts or, once none are left, asks the server for a lock.
     */
    private boolean verifyPasscode(String verifierValue) {

        if (!verifierValue.equals(UtilitySharedPreference.getUserPasscode("user_passcode"))) {

            // Example: if MAX_PASSCODE_ATTEMPTS were 3 and the stored counter 3, leftAttempts is
            // 0, so the counter becomes 4 and a lock request is sent. No inline error is shown in
            // that case; the LockPasscode response shows the dialog.
            if (leftAttempts() <= FAILURE) {
                updateAttempts(FAILURE);
                RestClientController.lockPasscode(TAG);
            } else {
                errorWrongPasscodeTextView.setText(R.string.error_wrong_passcode);
                UtilityCommon.showView(errorAttemptsLeftField);
                // leftAttempts is read before updateAttempts increments the counter. Picking the
                // singular or plural string therefore uses the count from before this failure.
                if (leftAttempts() == 1)
                    errorAttemptsLeftField.setText(String.format(getString(R.string.error_attempt_left), leftAttempts()));
                else {
                    errorAttemptsLeftField.setText(String.format(getString(R.string.error_attempts_left), leftAttempts()));
                }

                updateAttempts(FAILURE);
                showError(ERROR_FIELD_CURRENT_PASSCODE);
            }
            return false;
        } else {
            // Success does not touch the attempt counter. Only a successful server update or
            // savePasscodeAndShowSuccessMessage resets it.
            hideError(ERROR_FIELD_CURRENT_PASSCODE);
            enableField(newPasscodeField);
            changeFocus(newPasscodeField);
            return true;
        }
    }

    /**
     * Plain string equality, so two empty fields count as a match. Callers check length
     * separately.
     */
    private boolean doPassCodesMatch() {
        return newPasscodeField.getText().toString().equals(reEnterPasscodeField.getText().toString());
    }

    /**
     * Any error disables the submit button first. For the current and new fields, the text is
     * cleared before the error view is shown, because clearing it fires that field's text watcher,
     * which calls hideError. In the other order, the error would be hidden again at once.
     */
    private void showError(int errorField) {
        disableButton();
        if (errorField == ERROR_FIELD_RE_ENTER_PASSCODE) {
            UtilityCommon.showView(reEnterPasscodeErrorField);
            reEnterPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
        } else if (errorField == ERROR_FIELD_CURRENT_PASSCODE) {
            currentPasscodeField.setText("");
            currentPasscodeField.requestFocus();

            UtilityCommon.showView(currentPasscodeErrorField);
            currentPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
        } else if (errorField == ERROR_FIELD_NEW_PASSCODE) {
            newPasscodeField.setText("");
            newPasscodeField.requestFocus();

            UtilityCommon.showView(newPasscodeErrorField);
            newPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
        }
    }

    /**
     * Re-checks the button before anything is hidden, so it sees the error views as they were
     * before this call. Only the branch for the given selector can run, and only while that error
     * is visible.
     */
    private void hideError(int errorField) {
        checkIfButtonCanBeEnabled();
        if (currentPasscodeErrorField.getVisibility() == View.VISIBLE && errorField == ERROR_FIELD_CURRENT_PASSCODE) {
            UtilityCommon.hideView(currentPasscodeErrorField);
            currentPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
        } else if (reEnterPasscodeErrorField.getVisibility() == View.VISIBLE && errorField == ERROR_FIELD_RE_ENTER_PASSCODE) {
            UtilityCommon.hideView(reEnterPasscodeErrorField);
            reEnterPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
            // The re-enter error also reset the new field's colour in
            // setupPasscodeDidNotMatchError, so both colours are restored here.
            newPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
        } else if (newPasscodeErrorField.getVisibility() == View.VISIBLE && errorField == ERROR_FIELD_NEW_PASSCODE) {
            UtilityCommon.hideView(newPasscodeErrorField);
            newPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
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


    private boolean isNewPasscodeEmpty() {
        return TextUtils.isEmpty(newPasscodeField.getText().toString());
    }

    private boolean isReEnterPasscodeEmpty() {
        return TextUtils.isEmpty(reEnterPasscodeField.getText().toString());
    }

    /**
     * Works for any of the pin fields, since LinePinField is used here as an EditText.
     */
    private boolean isFieldEmpty(EditText field) {
        return TextUtils.isEmpty(field.getText().toString());
    }


    private boolean isCurrentPasscodeEmpty() {
        return TextUtils.isEmpty(currentPasscodeField.getText().toString());
    }

    /**
     * Checks only that the length is at least six. It does not check which characters are used, so
     * "abcdef" passes.
     */
    private boolean validateDigits(String verifier) {
        return verifier.length() >= 6 ? true : false;
    }

    private void disableButton() {
        setNewPasscodeButton.setEnabled(false);
    }

    private void enableButton() {
        setNewPasscodeButton.setEnabled(true);
    }

    /**
     * The button is disabled whenever any field has fewer than six characters. It is enabled only
     * when all three are long enough and every error view reports View.GONE. In any other state,
     * the button keeps its current enabled value.
     */
    private void checkIfButtonCanBeEnabled() {
        if (!validateDigits(reEnterPasscodeField.getText().toString()) || !validateDigits(newPasscodeField.getText()
                .toString()) || !validateDigits(currentPasscodeField.getText().toString()))
            disableButton();
        else if (reEnterPasscodeErrorField.getVisibility() == View.GONE && currentPasscodeErrorField.getVisibility() == View.GONE && newPasscodeErrorField.getVisibility() == View.GONE) {
            enableButton();
        }
    }

    /**
     * The dialog is set to close the activity after a contact action, and it calls back through
     * onDialogDismiss, which also finishes the host activity.
     */
    private void showAttemptsExhaustedDialog() {
        AttemptsExceededDialogFragment attemptsExceededDialog = new AttemptsExceededDialogFragment();
        attemptsExceededDialog.closeActivityAfterContact(true);
        attemptsExceededDialog.setListener(this);
        attemptsExceededDialog.show(getFragmentManager(), "attempts_exhausted_dialog");
    }

    /**
     * The remaining attempts are the configured maximum minus the stored counter, so the result
     * can go to zero or below once the counter passes the maximum.
     */
    private int leftAttempts() {
        return ConstantCommon.MAX_PASSCODE_ATTEMPTS - (UtilitySharedPreference.getUserPasscodeAttemptValue("num_of_attempts"));
    }

    /**
     * A failure adds one to the stored counter. Any other type sets it back to 1, the same value
     * savePasscodeAndShowSuccessMessage writes.
     */
    private void updateAttempts(int type) {
        int attempts = UtilitySharedPreference.getUserPasscodeAttemptValue("num_of_attempts");
        if (type == FAILURE)
            UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", attempts + 1);
        else {
            UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so the focus request runs 250 ms after
     * the current event has been handled, on that thread.
     */
    private void changeFocus(final TextView passcodeField) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                passcodeField.requestFocus();
            }
        }, 250);
    }

    /**
     * Called by AttemptsExceededDialogFragment. Dismissing the lock dialog closes the whole
     * screen.
     */
    @Override
    public void onDialogDismiss() {
        getActivity().finish();
    }

    /**
     * Result of RestClientController.updatePasscode. An error code of -1 shows no popup and adds
     * no CHANGING_RESULT attribute, but the analytics event is still sent with the timestamp and
     * SID.
     */
    @Subscribe
    public void onPasscodeUpdateResponse(Passcode response) {
        activityBase.hideLoadingContainerInActivity();
        MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        if (response.getStatus()) {
            payloadBuilder.putAttrBoolean("CHANGING_RESULT", true);
            // The attempt counter is reset only after the server confirms the change.
            updateAttempts(SUCCESSFUL);
            savePasscodeAndShowSuccessMessage();
        } else if (response.getErrorCode() != -1) {
            UtilityCommon.addSIDtoPayload(payloadBuilder);
            activityBase.displayPopupWithMessageOk(response.getErrorMessageToDisplayWithCode());
            payloadBuilder.putAttrBoolean("CHANGING_RESULT", false);
        }
        payloadBuilder.putAttrString("CHANGING_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        UtilityCommon.addSIDtoPayload(payloadBuilder);
        moengageAnalyticsManager.trackEvent("PARENTAL_CONTROL_CHANGE", payloadBuilder);
    }

    /**
     * Result of the lock request sent from verifyPasscode when no attempts are left. Only a
     * successful lock shows the attempts-exhausted dialog.
     */
    @Subscribe
    public void OnLockPasscodeResponse(LockPasscode response) {
        activityBase.hideLoadingContainerInActivity();
        if (response.getStatus()) {
            showAttemptsExhaustedDialog();
        } else if (response.getErrorCode() != -1) {
            activityBase.displayPopupWithMessageOk(response.getDescription());
        }
    }

    /**
     * Saves the new passcode locally so later checks in verifyPasscode use it. It then opens the
     * success screen through the host activity with request code 8 and finishes the host, so this
     * form cannot be reached again with Back.
     */
    private void savePasscodeAndShowSuccessMessage() {
        UtilitySharedPreference.setUserPasscode("user_passcode", newPasscodeField.
                getText().toString());
        UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);

        getActivity().startActivityForResult(new Intent(getActivity(), ActivityPasscodeSetSuccessful.class)
                .putExtra(
                        "messageTextView", getString(R.string.passcode_has_been_nsuccessfully_changed))
                .putExtra(
                        "header", getString(R.string.change_passcode)), 8);
        getActivity().finish();
    }

    private void enableField(View fieldName) {
        fieldName.setEnabled(true);
    }

    private void disableField(View fieldName) {
        fieldName.setEnabled(false);
    }

    /**
     * Keeps the fields in sequence. When previousField has fewer than six characters and the next
     * field is empty, focus returns to previousField and the next field is disabled. If the
     * current passcode is also short and the new field is empty, focus goes all the way back to
     * the current field.
     */
    private void changeFieldStatus(LinePinField previousField, TextView fieldToBeDisabled) {
        if (!validateDigits(previousField.getText().toString()) && TextUtils.isEmpty(fieldToBeDisabled.getText())) {
            previousField.requestFocus();
            disableField(fieldToBeDisabled);
            if (!validateDigits(currentPasscodeField.getText().toString()) && TextUtils.isEmpty(newPasscodeField.getText())) {
                currentPasscodeField.requestFocus();
            }
        }
        if (!validateDigits(previousField.getText().toString()) && TextUtils.isEmpty(fieldToBeDisabled.getText())) {
            disableField(fieldToBeDisabled);
        }
    }
}
