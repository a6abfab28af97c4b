/*
 * Shows a one-button error popup and reports when the user acknowledges it. The message always
 * comes from ModelError's no-network error, whatever led to the dialog being shown. Pressing OK
 * dismisses the dialog and then calls the OnErrorDismissListener set through setListener.
 */
package com.obteria.kplus.view.dialog;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.model.ModelError;

/**
 * Dialog to show occurred error
 */

public class ErrorDialogFragment extends DialogFragment {

    TextView messageTextView;
    Button okButton;

    private OnErrorDismissListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View popup = inflater.inflate(R.layout.popup_error, container, false);

        messageTextView = (TextView) popup.findViewById(R.id.popup_text_view_message);
        okButton = (Button) popup.findViewById(R.id.popup_button_ok);

        // The title removal and the outside-touch rule are applied here, before the inflated view
        // is attached to the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        return popup;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageTextView.setText(ModelError.getNoNetworkError().getFormattedErrorMsg());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Only the OK button reaches the listener. Closing the dialog another way, such as
                // with the back key, does not call it.
                listener.onErrorDismissed();
            }
        });
    }

    public void setListener(OnErrorDismissListener listener) {
        this.listener = listener;
    }

    public interface OnErrorDismissListener {
        void onErrorDismissed();
    }
}
