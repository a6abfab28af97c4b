/*
 * Runnable that stores or clears one of three callback names on the activity; kind picks the
 * field, and the write happens when the runnable is run, not when it is built.
 */
package app.pelvotia;

import kotlin.jvm.internal.Intrinsics;
import tv.norvator.htmlapp.FullscreenActivity;

public final class CallbackAssignRunnable implements Runnable {

    public final int kind;
    public final FullscreenActivity activity;
    public final String callback;

    public CallbackAssignRunnable(FullscreenActivity fullscreenActivity, String str, int kind) {
        this.kind = kind;
        this.activity = fullscreenActivity;
        this.callback = str;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // str starts as null, so the clearing case needs no else branch.
        String str = null;
        String str2 = this.callback;
        FullscreenActivity this_CallbackAssignRunnable = this.activity;
        // "undefined" from the page clears the stored callback
        switch (kind) {
            // Kind 0 writes thirdCallback, 1 writes secondCallback, and every other value,
            // negatives included, writes firstCallback.
            case 0:
                Intrinsics.checkNotNullParameter(this_CallbackAssignRunnable, "this$0");
                // A null callback fails here, before any field changes.
                Intrinsics.checkNotNullParameter(str2, "$callback");
                // The comparison is exact and case-sensitive: "undefined" gives null, while
                // "Undefined" or " undefined" is stored as given.
                if (!Intrinsics.areEqual("undefined", str2)) {
                    str = str2;
                }
                this_CallbackAssignRunnable.thirdCallback = str;
                return;
            case 1:
                Intrinsics.checkNotNullParameter(this_CallbackAssignRunnable, "this$0");
                Intrinsics.checkNotNullParameter(str2, "$callback");
                if (!Intrinsics.areEqual("undefined", str2)) {
                    str = str2;
                }
                this_CallbackAssignRunnable.secondCallback = str;
                return;
            default:
                Intrinsics.checkNotNullParameter(this_CallbackAssignRunnable, "this$0");
                Intrinsics.checkNotNullParameter(str2, "$callback");
                if (!Intrinsics.areEqual("undefined", str2)) {
                    str = str2;
                }
                this_CallbackAssignRunnable.firstCallback = str;
                return;
        }
    }
}
