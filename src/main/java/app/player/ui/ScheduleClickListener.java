/*
 * Opens the app's splash activity by class name when clicked.
 */
package app.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** The schedule is in the program's own screens: opens them at their start screen. */
public class ScheduleClickListener implements View.OnClickListener {
    private final Activity activity;

    public ScheduleClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // setClassName(Context, String) resolves the class within the calling context's package,
        // so that activity must be declared there. Otherwise startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent().setClassName(activity, "com.obteria.kplus.activity.ActivitySplash"));
    }
}
