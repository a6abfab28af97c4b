/*
 * Tells the user about a passcode reset and lets them start the change flow. onCreateView inflates
 * the popup and removes the title bar. onViewCreated greets the signed-in user by full name, taken
 * from the session's validated-token data, and wires the two controls; onStart then sizes the
 * window. The reset button dismisses the dialog and then calls the OnChangeButtonClickedListener,
 * so setListener must be called before the user taps it.
 */
package com.obteria.kplus.view.dialog;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.session.SessionManager;

/**
 * Dialog to inform passcode reset and provide a option to reset passcode
 */

public class ChangePasscodeDialog extends DialogFragment {

    private OnChangeButtonClickedListener listener;
    private Button popupResetPasscode;
    private ImageView popupIconCancelDialog;
    private TextView popupUserName;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View changePasscodePopup = inflater.inflate(R.layout.popup_reset_passcode, container, false);
        // Outside taps are ignored, so the dialog closes only through its controls or the back
        // key.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        popupUserName = (TextView) changePasscodePopup.findViewById(R.id.popup_user_name);
        popupResetPasscode = (Button) changePasscodePopup.findViewById(R.id.popup_reset_passcode_button);
        popupIconCancelDialog = (ImageView) changePasscodePopup.findViewById(R.id.popup_icon_close_dialog);

        return changePasscodePopup;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The greeting is the localized hi_greeting text, a space, then the user's full name, read
        // from the session each time the view is created.
        UserData userData = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData();
        popupUserName.setText(getString(R.string.hi_greeting) + " " + userData.getFullName());

        popupResetPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed first and the listener is told afterwards. The close icon
                // below only dismisses and never reaches the listener.
                getDialog().dismiss();
                listener.OnChangeButtonClicked();
            }
        });

        popupIconCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getDialog().getWindow().getAttributes());
            // The window uses the same width dimension as the other passcode popups, and its
            // height follows the content.
            params.width = getResources().getDimensionPixelOffset(R.dimen.change_passcode_popup_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setAttributes(params);
        }
    }

    public void setListener(OnChangeButtonClickedListener listener) {
        this.listener = listener;
    }

    public interface OnChangeButtonClickedListener {
        void OnChangeButtonClicked();
    }
}
