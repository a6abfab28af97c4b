/*
 * Collects the parental control passcode in a pin field and checks it against the passcode stored
 * in shared preferences. A completed entry is first checked for network access and then compared.
 * Each wrong entry adds one to an attempt counter stored under num_of_attempts, which persists
 * across dialog instances; once no attempts remain, the dialog closes and reports exhaustion. A
 * correct entry sets the counter to 1 and reports success. onDismiss always notifies the listener,
 * so setListener must be called before the dialog is shown.
 */
package com.obteria.kplus.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.constant.ConstantCommon;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.mykplus.pinView.LinePinField;
import com.mykplus.pinView.PinField;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog to handle passcode entering for parental control
 */

public class ParentalLockDialogFragment extends DialogFragment {

    private final int FAILURE = 0;
    private final int SUCCESSFUL = 1;
    private static final int LIVE_PLAYER = 1;
    private static final int VOD_PLAYER = 2;
    LinePinField pinField;
    LinearLayout errorWrongPasscode;
    TextView remainingAttempts;
    TextView errorField;
    TextView customerCareDetails;
    ImageView closeIcon;
    int forWhichPlayer;
    int attempt;
    OnPasscodeEnteredListener listener;
    /**
     * Reported from onDismiss. It stays true when the close icon or another route dismisses the
     * dialog, and is cleared on success and on exhaustion.
     */
    boolean closeActivity = true;


    public void setListener(OnPasscodeEnteredListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View popup = inflater.inflate(R.layout.popup_enter_passcode, container, false);

        pinField = (LinePinField) popup.findViewById(R.id.popup_enter_passcode_field);
        errorWrongPasscode = (LinearLayout) popup.findViewById(R.id.popup_error_wrong_passcode);
        remainingAttempts = (TextView) popup.findViewById(R.id.popup_num_of_attempts);
        closeIcon = (ImageView) popup.findViewById(R.id.popup_enter_passcode_close);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Asks for the keyboard to appear together with the dialog, so the pin can be typed
        // straight away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return popup;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager.getInstance().getAppConfigDirect().getMain().getCustomer_care_no();
        pinField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityCommon.showKeyBoard(pinField);
            }
        });

        pinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String text) {
                boolean result = false;
                // Offline entries are neither compared nor counted. The field is cleared and
                // handed to the listener.
                if (!UtilityCommon.isNetworkOnline()) {
                    pinField.setText("");
                    listener.onNoInternetConnection(pinField);
                } else if (!pinField.getText().toString().equals(UtilitySharedPreference.getUserPasscode("user_passcode"))) {
                    // leftAttempts is read before this failure is counted. For example, with a
                    // maximum of 3 and a stored count of 2, a wrong entry gives 1 left, shows the
                    // singular message and stores 3. The next wrong entry sees 0, takes this
                    // branch and stores 4.
                    if (leftAttempts() <= 0) {
                        updateAttempts(FAILURE);
                        // Cleared before dismiss(), whose onDismiss reports it to the listener.
                        closeActivity = false;
                        dismiss();
                        listener.onAttemptsExhausted();
                        // True is returned only on this path; every other outcome returns false.
                        result = true;
                    } else {
                        UtilityCommon.showView(errorWrongPasscode);
                        // Clearing the field fires the text watcher below, which hides the error
                        // and restores the normal colour. That is why the error colour is applied
                        // after the clear and the error row is shown again once the count is
                        // stored.
                        pinField.setText("");
                        pinField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_sreens_error_color));
                        if (leftAttempts() == 1)
                            remainingAttempts.setText(String.format(getString(R.string.error_attempt_left), leftAttempts()));
                        else
                            remainingAttempts.setText(String.format(getString(R.string.error_attempts_left), leftAttempts()));

                        updateAttempts(FAILURE);

                        UtilityCommon.showView(errorWrongPasscode);
                    }
                } else {
                    // A correct entry writes 1, not 0, so leftAttempts afterwards returns the
                    // maximum minus 1.
                    updateAttempts(SUCCESSFUL);
                    closeActivity = false;
                    dismiss();
                    listener.onPasscodeEntered();
                }
                return result;
            }
        });
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change to the text, including the programmatic clears above, drops the error
                // state.
                pinField.setFieldColor(ContextCompat.getColor(getActivity(), R.color.parental_control_pin_field_color));
                UtilityCommon.hideView(errorWrongPasscode);
                UtilityCommon.hideView(customerCareDetails);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showDialogFor(int player) {
        this.forWhichPlayer = player;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including success and exhaustion, with closeActivity telling
        // the host whether to close.
        listener.onEnterPasscodeDialogDismissed(closeActivity);
    }

    /**
     * The result goes negative once the stored count passes the maximum. The caller treats any
     * value at or below 0 as exhausted.
     */
    private int leftAttempts() {
        return ConstantCommon.MAX_PASSCODE_ATTEMPTS - UtilitySharedPreference.getUserPasscodeAttemptValue("num_of_attempts");
    }

    private void updateAttempts(int status) {
        // Reads the stored count and writes it back: a failure adds one, and a success resets it
        // to 1.
        int attempts = UtilitySharedPreference.getUserPasscodeAttemptValue("num_of_attempts");

        if (status == FAILURE)
            UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", attempts + 1);
        else
            UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);
    }

    public interface OnPasscodeEnteredListener {

        void onEnterPasscodeDialogDismissed(boolean closeActivity);

        void onNoInternetConnection(LinePinField pinField);

        void onPasscodeEntered();

        void onAttemptsExhausted();
    }
}
