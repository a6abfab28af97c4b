// Stand-in for the Usabilla feedback SDK's form view (see Usabilla.java): a comment field with send and cancel;
// either closes the form by the SDK's local broadcast, sending keeps the comment with the SDK instance.
package com.usabilla.sdk.ubform;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class UsabillaFormFragment extends Fragment {
    private Usabilla usabilla;
    private String formId;

    static UsabillaFormFragment create(Usabilla usabilla, String formId) {
        UsabillaFormFragment fragment = new UsabillaFormFragment();
        fragment.usabilla = usabilla;
        fragment.formId = formId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        EditText comment = new EditText(inflater.getContext());
        comment.setTag("usabilla_comment");
        Button send = new Button(inflater.getContext());
        send.setText("Send");
        send.setTag("usabilla_send");
        Button cancel = new Button(inflater.getContext());
        cancel.setText("Cancel");
        cancel.setTag("usabilla_cancel");
        form.addView(comment);
        form.addView(send);
        form.addView(cancel);
        send.setOnClickListener(v -> {
            if (usabilla != null) usabilla.send(formId, comment.getText().toString());
            close();
        });
        cancel.setOnClickListener(v -> close());
        return form;
    }

    private void close() {
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent(Usabilla.CLOSE_FORM_ACTION));
    }
}
