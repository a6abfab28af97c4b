/*
 * Finishes the activity given at construction when the view is clicked, closing that screen.
 */
package app.player.ui;

import android.app.Activity;
import android.view.View;

/** Leaves the screen: the dialog button "Quay lại". */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
