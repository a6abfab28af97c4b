// Stand-in for the Usabilla feedback SDK (com.usabilla.sdk.ubform), which no public Maven repository serves:
// only the members the TV app's feedback screen calls. A form is loaded by its id (an empty id fails), shown as a
// fragment with a comment field, and its answers are kept in memory (no feedback server here); sending or
// cancelling the form broadcasts "com.usabilla.closeForm" locally, as the SDK does.
package com.usabilla.sdk.ubform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Usabilla {
    public static final String CLOSE_FORM_ACTION = "com.usabilla.closeForm";

    private final Context context;
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    public Usabilla(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Loads the form with this id and hands it to the callback on the main thread. */
    public void loadFeedbackForm(String formId, UsabillaFormCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (formId == null || formId.trim().isEmpty()) {
                callback.formLoadFail();
            } else {
                callback.formLoadSuccess(new FormClient(UsabillaFormFragment.create(this, formId)));
            }
        });
    }

    /** The answers sent so far, as "formId: comment". */
    public List<String> getSentFeedback() {
        return new ArrayList<>(sent);
    }

    void send(String formId, String comment) {
        sent.add(formId + ": " + comment);
    }
}
