/*
 * Dialog click handler bound to the full-screen activity; any button it is attached to ends the
 * app the same way.
 */
package app.pelvotia;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

// Dialog button listener that finishes the app affinity and force-exits the process.
public final class ExitClickListener implements DialogInterface.OnClickListener {

    public final FullscreenActivity activity;

    public ExitClickListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = FullscreenActivity.initMarker;
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        // finishAffinity runs first, so the task's activities are asked to finish before the
        // process halts with status 0.
        activity.finishAffinity();
        System.exit(0);
        // System.exit does not return, so this throw only gives the method a terminating
        // statement.
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }
}
