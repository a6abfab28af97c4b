package app.pelvotia;

import android.graphics.drawable.Drawable;

import dispatch.SessionTask;
import imageengine.LoadFailure;
import imagerequest.RequestCallback;

import tv.norvator.htmlapp.FullscreenActivity;

// Posts a loaded drawable to the activity's handler; load failures are reported as handled.
public final class DrawableLoadListener implements RequestCallback {

    public final FullscreenActivity activity;

    /**
     * The string argument is not stored.
     */
    public DrawableLoadListener(String str, FullscreenActivity activity) {
        this.activity = activity;
    }

    public final boolean onReady(Object obj) {
        Drawable drawable = (Drawable) obj;
        FullscreenActivity activity = this.activity;
        activity.handler.post(new SessionTask(activity, 29, drawable));
        // Returning true marks the load as handled by this listener.
        return true;
    }

    public final boolean onFailed(LoadFailure failure) {
        // Failures are consumed silently, so no drawable is posted.
        return true;
    }
}
