/*
 * Shows a popup telling the user that the parental control passcode attempts are used up, and
 * offers to dial customer care. Each time the view is created, a PARENTAL_CONTROL_LOCKED analytics
 * event is logged and, on phones, the host activity is pinned to portrait. onDismiss undoes that
 * orientation lock and tells the registered OnClickContact. onStart sizes the window, and
 * onViewCreated fills in the support number and wires the two buttons. Callers set the listener
 * and, if they want it, closeActivityAfterContact before the user acts.
 */
package com.obteria.kplus.view.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.PayloadBuilder;

/**
 * Dialog to show number of attempts exceeded(Parental control attempts)
 */
public class AttemptsExceededDialogFragment extends DialogFragment {

    /**
     * Optional. It is called from onDismiss, so it hears about every way the dialog closes, not
     * only the close icon.
     */
    OnClickContact listener;
    Button contactSupport;
    private ImageView iconClosePopup;
    private TextView customerSupportNumber;
    /**
     * When true, tapping contact support also finishes the host activity after the dialer is
     * launched. It is set through closeActivityAfterContact.
     */
    private boolean closeActivity = false;


    public void setListener(OnClickContact listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View popup = inflater.inflate(R.layout.popup_passcode_limit_exceeded, container, false);

        // Window features must be requested before the dialog's content is set, and the returned
        // view is only attached after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        contactSupport = (Button) popup.findViewById(R.id.popup_contact_support_button);
        iconClosePopup = (ImageView) popup.findViewById(R.id.popup_ic_close_dialog);
        customerSupportNumber = (TextView) popup.findViewById(R.id.popup_passcode_limit_reached_support_number);
        // The lock event carries the session id, a true LOCK_RESULT and the formatted current
        // time. A recreated dialog runs this again and logs a second event.
        MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        UtilityCommon.addSIDtoPayload(payloadBuilder);
        payloadBuilder.putAttrBoolean("LOCK_RESULT", true);
        payloadBuilder.putAttrString("LOCKING_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        moengageAnalyticsManager.trackEvent("PARENTAL_CONTROL_LOCKED", payloadBuilder);
        // The portrait lock stays on the activity until onDismiss resets it to unspecified.
        if (UtilityCommon.isMobile()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return popup;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getDialog().getWindow().getAttributes());
            // The other window attributes are copied first so that only width and height change.
            // The width comes from the shared passcode popup dimension and the height wraps the
            // content.
            params.width = getResources().getDimensionPixelOffset(R.dimen.change_passcode_popup_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        customerSupportNumber.setText(SessionManager.getInstance().getAppConfigDirect().getMain().getCustomer_care_no());

        // A device without telephony cannot dial, so the button is hidden and only the number text
        // stays visible.
        if (!(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))) {
            UtilityCommon.hideView(contactSupport);
        }

        contactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                String phone = SessionManager.getInstance().getAppConfigDirect().getMain().getCustomer_care_no();
                // ACTION_DIAL only opens the dialer with the care number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(intent);
                if (closeActivity)
                    getActivity().finish();
            }
        });

        iconClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void closeActivityAfterContact(boolean stat) {
        closeActivity = stat;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Orientation is reset only while the fragment is still attached, because getActivity()
        // returns null after detachment.
        if (listener != null)
            listener.onDialogDismiss();
        if (UtilityCommon.isMobile() && getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    public interface OnClickContact {

        void onDialogDismiss();

    }
}
