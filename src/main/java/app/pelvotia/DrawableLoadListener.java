/*
 * Glide request listener that hands a successfully loaded image to the activity as its background.
 * The set-background call is posted to the activity's handler, so it runs on that handler's thread
 * rather than the callback's thread. Both callbacks return true, which tells Glide the event is
 * handled and the target itself is not updated.
 */
package app.pelvotia;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import tv.norvator.htmlapp.FullscreenActivity;

// Posts a loaded drawable to the activity's handler; load failures are reported as handled.
public final class DrawableLoadListener implements RequestListener<Drawable> {

    public final FullscreenActivity activity;

    public DrawableLoadListener(String str, FullscreenActivity activity) {
        this.activity = activity;
    }

    public final boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = obj;
        FullscreenActivity activity = this.activity;
        activity.handler.post(() -> activity.setBackground(drawable));
        return true;
    }

    public final boolean onLoadFailed(GlideException failure, Object model, Target<Drawable> target, boolean isFirstResource) {
        return true;
    }
}
