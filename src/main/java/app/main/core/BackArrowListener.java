/*
 * Back-arrow handler: it first calls PlayerExitHandler.onExit, then finishes the activity it was
 * built with.
 */
package app.main.core;

import android.app.Activity;
import android.view.View;

import com.mivelio.kpluslite.PlayerExitHandler;

/** The toolbar's back arrow. */
public class BackArrowListener implements View.OnClickListener {
    private final Activity activity;

    public BackArrowListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PlayerExitHandler.onExit();
        activity.finish();
    }
}
