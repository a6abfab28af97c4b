/*
 * Collects a new passcode twice through two pin fields, then the account password, and sends them
 * to the server. The confirm field and the password field start disabled. Completion listeners
 * unlock them in order, and text watchers lock them again when the field before them drops below
 * six characters while they are still empty. Three error TextViews are the shared state: their
 * visibility decides whether checkIfButtonCanBeEnabled turns the button on, and showError always
 * turns it off. On a tap, setPasscode validates the fields and calls registerPasscode if the
 * device is online. The reply arrives on the Otto bus in onRegisterPasscodeResponse, which either
 * shows an error or closes the activity and opens the success screen, logging an analytics event
 * in both cases.
 */
package com.obteria.kplus.fragment.parental.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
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
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityPasscodeSetSuccessful;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.passcode.Passcode;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.moe.pushlibrary.PayloadBuilder;
import com.mykplus.pinView.LinePinField;
import com.mykplus.pinView.PinField;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.NotNull;

public class FragmentSetPasscode extends FragmentBase {

    private final String TAG = FragmentSetPasscode.class.getName() + System.currentTimeMillis();
    /**
     * These three codes tell showError and hideError which error view and which input to change.
     */
    private final int ERROR_FIELD_RE_ENTER_PASSCODE = 1;
    private final int ERROR_FIELD_ACCOUNT_PASSWORD = 2;
    private final int ERROR_FIELD_NEW_PASSCODE = 3;
    /**
     * setPasscodeField holds the new passcode, though it is bound to enter_current_passcode_field.
     * reEnterPasscodeField holds the confirmation and is bound to enter_new_passcode_field.
     */
    private LinePinField setPasscodeField, reEnterPasscodeField;
    private TextView passwordTextView, reEnterPasscodeErrorField, accountPasswordErrorField, setPasscodeErrorField;
    private Button setPasscodeButton;
    private FragmentManager fragmentManager;

    public static FragmentSetPasscode newInstance() {
        FragmentSetPasscode fragment = new FragmentSetPasscode();


        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_passcode;
    }

    @Override
    protected void initializeViews(View view) {
        setPasscodeField = (LinePinField) view.findViewById(R.id.enter_current_passcode_field);
        reEnterPasscodeField = (LinePinField) view.findViewById(R.id.enter_new_passcode_field);
        passwordTextView = (TextView) view.findViewById(R.id.enter_password_field);
        setPasscodeButton = (Button) view.findViewById(R.id.set_passcode_button);
        reEnterPasscodeErrorField = (TextView) view.findViewById(R.id.error_passcode_did_not_match);
        accountPasswordErrorField = (TextView) view.findViewById(R.id.error_wrong_password);
        setPasscodeErrorField = (TextView) view.findViewById(R.id.error_passcode_cannot_be_empty);
        fragmentManager = getChildFragmentManager();
        // Both start locked, so the user has to fill the new passcode first.
        disableField(reEnterPasscodeField);
        disableField(passwordTextView);
    }

    @Override
    protected void registerOtto() {
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setListeners() {
        setPasscodeField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(setPasscodeField, InputMethodManager.SHOW_IMPLICIT);
                // The cursor goes to the end, so typing continues after the digits already
                // entered.
                setPasscodeField.setSelection(setPasscodeField.getText().length());
            }
        });

        setPasscodeField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String enteredText) {
                // The mismatch only counts once the confirm field has text; if it is still empty,
                // the user simply moves on to it.
                if (!doPassCodesMatch() && !isFieldEmpty(reEnterPasscodeField)) {
                    reEnterPasscodeErrorField.setText(getString(R.string.passcode_did_not_match));
                    // This clears both pin fields, whose text watchers hide the mismatch error.
                    // showError comes afterwards, so the error stays on screen.
                    setUpPasscodeDidNotMatchError();
                    showError(ERROR_FIELD_RE_ENTER_PASSCODE);
                } else {
                    if (!isFieldEmpty(reEnterPasscodeField)) {
                        hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                    }
                    hideError(ERROR_FIELD_NEW_PASSCODE);
                    checkIfButtonCanBeEnabled();
                }
                // The confirm field is unlocked only when no mismatch is showing. For example, new
                // "123456" with the confirm field empty takes the else branch and hides the
                // errors, and the confirm field is focused after 250 ms.
                if (reEnterPasscodeErrorField.getVisibility() == View.GONE) {
                    //To enable and move focus to the next field [Confirm Passcode]
                    enableField(reEnterPasscodeField);
                    changeFocus(reEnterPasscodeField);
                }
                return false;
            }
        });
        setPasscodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next moves focus to the confirm field only if it is unlocked. The action is
                    // consumed either way, so the keyboard takes no default Next action.
                    if (reEnterPasscodeField.isEnabled()) {
                        reEnterPasscodeField.requestFocus();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        setPasscodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Not used
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the new passcode clears all three errors, and hideError rechecks the
                // button each time.
                hideError(ERROR_FIELD_NEW_PASSCODE);
                hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                hideError(ERROR_FIELD_ACCOUNT_PASSWORD);
                if (isFieldEmpty(setPasscodeField)) {
                    // Emptying the new passcode also clears the confirmation, which fires the
                    // confirm field's own watcher.
                    reEnterPasscodeField.setText("");
                }
                changeFieldStatus(setPasscodeField, reEnterPasscodeField);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Not used
            }
        });

        reEnterPasscodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (passwordTextView.isEnabled()) {
                        passwordTextView.requestFocus();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        reEnterPasscodeField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(reEnterPasscodeField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        reEnterPasscodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Not used
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Editing the confirmation clears the mismatch and password errors, but leaves the
                // new-passcode error alone.
                hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                hideError(ERROR_FIELD_ACCOUNT_PASSWORD);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // These calls re-check both locks: the password field if the confirmation is short
                // and the password empty, and the confirm field if the new passcode is short and
                // the confirmation empty.
                changeFieldStatus(reEnterPasscodeField, passwordTextView);
                changeFieldStatus(setPasscodeField, reEnterPasscodeField);
            }
        });

        reEnterPasscodeField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String enteredText) {
                // A mismatch resets both fields only when the new passcode has at least six
                // characters. For example, new "12345" with confirm "123456" fails validateDigits,
                // falls to the last branch, and still unlocks the password field.
                if (!doPassCodesMatch() && !isFieldEmpty(setPasscodeField) && validateDigits(setPasscodeField.getText().toString())) {
                    reEnterPasscodeErrorField.setText(getString(R.string.passcode_did_not_match));
                    setUpPasscodeDidNotMatchError();
                    showError(ERROR_FIELD_RE_ENTER_PASSCODE);
                } else if (doPassCodesMatch()) {
                    hideError(ERROR_FIELD_RE_ENTER_PASSCODE);
                    enableField(passwordTextView);
                    changeFocus(passwordTextView);
                    checkIfButtonCanBeEnabled();
                } else {
                    checkIfButtonCanBeEnabled();
                    enableField(passwordTextView);
                    changeFocus(passwordTextView);
                }
                return false;
            }
        });

        reEnterPasscodeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the confirm field while the new passcode is non-empty but shorter than
                // six characters discards that passcode. The touch still goes through, since false
                // is returned.
                if (!validateDigits(setPasscodeField.getText().toString()) && !isFieldEmpty(setPasscodeField)) {
                    reEnterPasscodeField.requestFocus();
                    setPasscodeErrorField.setText(R.string.passcode_length_error);
                    setPasscodeField.setText("");
                    // showError runs after setText(""), because clearing the text fires the
                    // watcher that hides every error. In the reverse order, the length error would
                    // be hidden at once.
                    showError(ERROR_FIELD_NEW_PASSCODE);
                }
                return false;
            }
        });

        passwordTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Not used
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hideError(ERROR_FIELD_ACCOUNT_PASSWORD);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the password field's own lock is re-checked here; its previous field is the
                // confirmation.
                changeFieldStatus(reEnterPasscodeField, passwordTextView);
            }
        });
        passwordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Go does not submit the form; it only asks the keyboard to show for the
                // new-passcode field.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(setPasscodeField, InputMethodManager.SHOW_IMPLICIT);
                    handled = true;
                }
                return handled;
            }
        });
        passwordTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same guard as the confirm field's touch listener: a short, non-empty new
                // passcode is cleared and flagged when the password field is touched.
                if (!validateDigits(setPasscodeField.getText().toString()) && !isFieldEmpty(setPasscodeField)) {
                    reEnterPasscodeField.requestFocus();
                    setPasscodeErrorField.setText(R.string.passcode_length_error);
                    setPasscodeField.setText("");
                    showError(ERROR_FIELD_NEW_PASSCODE);
                }
                return false;
            }
        });

        setPasscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasscode();
            }
        });
    }

    private void enableField(View fieldName) {
        fieldName.setEnabled(true);
    }

    private void disableField(View fieldName) {
        fieldName.setEnabled(false);
    }

    private void changeFieldStatus(LinePinField previousField, TextView fieldToBeDisabled) {
        // If the previous field has fewer than six characters and the next field is empty, focus
        // goes back and the next field is locked. For example, new "1234" with the confirmation
        // empty locks the confirm field. If the new passcode is also short and the confirmation
        // empty, focus goes back to the new-passcode field.
        if (!validateDigits(previousField.getText().toString()) && TextUtils.isEmpty(fieldToBeDisabled.getText())) {
            previousField.requestFocus();
            disableField(fieldToBeDisabled);
            if (!validateDigits(setPasscodeField.getText().toString()) && TextUtils.isEmpty(reEnterPasscodeField.getText())) {
                setPasscodeField.requestFocus();
            }
        } else if (!validateDigits(previousField.getText().toString()) && TextUtils.isEmpty(fieldToBeDisabled.getText())) {
            disableField(fieldToBeDisabled);
        }
    }

    /**
     * Focus is requested 250 ms later through a Handler on the calling thread's looper, not
     * straight away.
     */
    private void changeFocus(TextView passcodeField) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                passcodeField.requestFocus();
            }
        }, 250);
    }

    private void checkIfButtonCanBeEnabled() {
        // The button needs both pin fields at six characters or more, a non-empty password and no
        // visible error. If the inputs are complete but an error is still showing, the button
        // keeps its current state.
        if (validateDigits(reEnterPasscodeField.getText().toString()) &&
                validateDigits(setPasscodeField.getText().toString()) && !isFieldEmpty(passwordTextView)) {

            if ((accountPasswordErrorField.getVisibility() == View.GONE) &&
                    (reEnterPasscodeErrorField.getVisibility() == View.GONE) &&
                    (setPasscodeErrorField.getVisibility() == View.GONE)) {
                enableButton();
            }
        } else {
            disableButton();
        }
    }

    private void setPasscode() {
        // Every empty field is flagged at once. After that, the branches below report only the
        // first failing check, in this order: password, length, match, any error still visible.
        if (isFieldEmpty(setPasscodeField) || isFieldEmpty(reEnterPasscodeField) || isFieldEmpty(passwordTextView)) {
            if (isFieldEmpty(setPasscodeField)) {
                setPasscodeErrorField.setText(getString(R.string.field_cannot_be_empty));
                showError(ERROR_FIELD_NEW_PASSCODE);
            }
            if (isFieldEmpty(reEnterPasscodeField)) {
                reEnterPasscodeErrorField.setText(getString(R.string.field_cannot_be_empty));
                showError(ERROR_FIELD_RE_ENTER_PASSCODE);
            }
            if (isFieldEmpty(passwordTextView)) {
                accountPasswordErrorField.setText(getString(R.string.field_cannot_be_empty));
                showError(ERROR_FIELD_ACCOUNT_PASSWORD);
            }
        } else if (!verifyPassword(passwordTextView.getText().toString())) {
            accountPasswordErrorField.setText(getString(R.string.wrong_password));
            showError(ERROR_FIELD_ACCOUNT_PASSWORD);
        } else if (!validateDigits(setPasscodeField.getText().toString())) {
            setPasscodeErrorField.setText(getString(R.string.passcode_length_error));
            setPasscodeField.requestFocus();
            showError(ERROR_FIELD_NEW_PASSCODE);
        } else if (!doPassCodesMatch()) {
            reEnterPasscodeErrorField.setText(getString(R.string.passcode_did_not_match));
            setUpPasscodeDidNotMatchError();
            showError(ERROR_FIELD_RE_ENTER_PASSCODE);
        } else if (reEnterPasscodeErrorField.getVisibility() == View.VISIBLE ||
                setPasscodeErrorField.getVisibility() == View.VISIBLE ||
                accountPasswordErrorField.getVisibility() == View.VISIBLE) {
            // Do Nothing

        } else {
            if (UtilityCommon.isNetworkOnline()) {
                // The transparent loading overlay stays until onRegisterPasscodeResponse hides it.
                activityBase.showLoadingContainerInActivity(R.color.common_transparent, "");
                RestClientController.registerPasscode(TAG, setPasscodeField.getText().toString(),
                        passwordTextView.getText().toString());
            } else {
                // Offline, nothing is sent; the keyboard is hidden so the no-network popup can be
                // seen.
                UtilityCommon.hideKeyBoard(activityBase);
                activityBase.displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
            }
        }
    }

    private boolean verifyPassword(String password) {
        // Returns true for any non-empty text.
        return password.length() > 0;
    }

    private boolean isSetParentalPasscodeEmpty() {
        return TextUtils.isEmpty(setPasscodeField.getText().toString());
    }

    private boolean isReEnterPasscodeEmpty() {
        return TextUtils.isEmpty(reEnterPasscodeField.getText().toString());
    }

    private boolean isFieldEmpty(TextView field) {
        return TextUtils.isEmpty(field.getText().toString());
    }

    private boolean doPassCodesMatch() {
        // Compares the exact strings, so two empty fields count as matching.
        return setPasscodeField.getText().toString().equals(reEnterPasscodeField.getText().toString());
    }

    private boolean isAccountPasswordEmpty() {
        return TextUtils.isEmpty(passwordTextView.getText().toString());
    }

    private boolean validateDigits(String fieldValue) {
        // Counts characters only: length 6 gives true, length 5 gives false.
        return fieldValue.length() >= 6;
    }

    private void showError(int ERROR_FIELD) {
        // The button is disabled first, for every kind of error.
        disableButton();
        if (ERROR_FIELD == ERROR_FIELD_NEW_PASSCODE) {
            UtilityCommon.showView(setPasscodeErrorField);
            setPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
        } else if (ERROR_FIELD == ERROR_FIELD_RE_ENTER_PASSCODE) {
            UtilityCommon.showView(reEnterPasscodeErrorField);
            reEnterPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
        } else if (ERROR_FIELD == ERROR_FIELD_ACCOUNT_PASSWORD) {
            // The password is cleared before its error view is shown. The watcher that this
            // setText fires then finds the error still hidden and leaves it alone.
            passwordTextView.setText("");
            UtilityCommon.showView(accountPasswordErrorField);
            // The password field is tinted with a SRC_ATOP colour filter on its background, while
            // the pin fields use setFieldColor.
            passwordTextView.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.parental_control_sreens_error_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setUpPasscodeDidNotMatchError() {
        reEnterPasscodeField.setText("");
        setPasscodeField.setText("");
        setPasscodeField.requestFocus();
        // Both fields are cleared and the keyboard reopens on the new-passcode field, so the user
        // enters both again from the start.
        UtilityCommon.showKeyBoard(setPasscodeField);
        setPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
    }

    private void hideError(int ERROR_FIELD) {
        // A call changes a view only when the requested error is currently visible. Since these
        // are else-if branches, at most one error is hidden per call.
        if ((accountPasswordErrorField.getVisibility() == View.VISIBLE) && (ERROR_FIELD == ERROR_FIELD_ACCOUNT_PASSWORD)) {
            UtilityCommon.hideView(accountPasswordErrorField);
            passwordTextView.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.parental_control_pin_field_color), PorterDuff.Mode.SRC_ATOP);
        } else if ((reEnterPasscodeErrorField.getVisibility() == View.VISIBLE) && (ERROR_FIELD == ERROR_FIELD_RE_ENTER_PASSCODE)) {
            UtilityCommon.hideView(reEnterPasscodeErrorField);
            reEnterPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
            // The mismatch error tints both pin fields, so clearing it restores both.
            setPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
        } else if ((setPasscodeErrorField.getVisibility() == View.VISIBLE) && (ERROR_FIELD == ERROR_FIELD_NEW_PASSCODE)) {
            UtilityCommon.hideView(setPasscodeErrorField);
            setPasscodeField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
        }
        // The button state is rechecked once the error is hidden, so it reflects the errors still
        // visible.
        checkIfButtonCanBeEnabled();
    }

    private void disableButton() {
        setPasscodeButton.setEnabled(false);
    }

    private void enableButton() {
        setPasscodeButton.setEnabled(true);
    }

    @Override
    protected void performOnActivityCreatedTask() {
        setPasscodeField.requestFocus();
        // With the fields still empty, this disables the button from the start.
        checkIfButtonCanBeEnabled();
    }


    @Subscribe
    public void onRegisterPasscodeResponse(Passcode message) {
        // The loading overlay is hidden for both success and failure.
        activityBase.hideLoadingContainerInActivity();

        PayloadBuilder payloadBuilder = new PayloadBuilder();
        MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();

        if (!message.getStatus()) {
            // Error code 1605 is shown under the password field, and showError clears the
            // password. Any other code is shown in a popup.
            if (message.getErrorCode() == Integer.parseInt("1605")) {
                showError(ERROR_FIELD_ACCOUNT_PASSWORD);
            } else {
                UtilityCommon.hideKeyBoard(activityBase);
                activityBase.displayPopupWithMessageOk(message.getErrorMessageToDisplayWithCode());
            }
            payloadBuilder.putAttrBoolean("SETTING_RESULT", false);

        } else {


            payloadBuilder.putAttrBoolean("SETTING_RESULT", true);
            // On success, the preference num_of_attempts is set to 1.
            UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);
            // -1 is Activity.RESULT_OK. The success activity is started with a message, a header
            // and request code 8.
            getActivity().setResult(-1);
            getActivity().finish();
            getActivity().startActivityForResult(new Intent(getActivity(), ActivityPasscodeSetSuccessful.class)
                    .putExtra("messageTextView", (getString(R.string.passcode_has_been_nsuccessfully_set))).putExtra("header", (getString(R.string.set_passcode))), 8);

        }

        // The event is sent for both outcomes; SETTING_RESULT carries which one it was.
        UtilityCommon.addSIDtoPayload(payloadBuilder);
        payloadBuilder.putAttrString("SETTING_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        moengageAnalyticsManager.trackEvent("PARENTAL_CONTROL_SET", payloadBuilder);


    }
}
