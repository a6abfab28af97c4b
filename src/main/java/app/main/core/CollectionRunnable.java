/*
 * Runs on the UI thread with the fetched JSON: it hides the progress bar, then fills the grid
 * through showCollection.
 */
package app.main.core;

import android.view.View;

import com.mivelio.kpluslite.VodCollectionActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the fetched collection's grid. */
public class CollectionRunnable implements Runnable {
    private final VodCollectionActivity activity;
    private final JSONObject obj;

    public CollectionRunnable(VodCollectionActivity activity, JSONObject obj) {
        this.activity = activity;
        this.obj = obj;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        try {
            VodCollectionActivity.showCollection(activity, obj);
        } catch (JSONException e) {
            // A malformed answer falls back to the error dialog, run inline on this thread, with
            // the screen passed as both the screen and the activity.
            new CollectionErrorRunnable(activity, activity).run();
        }
    }
}
