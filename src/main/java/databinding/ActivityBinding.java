/*
 * Inflates the host screen's layout and looks up its views once, so callers reach them through
 * final fields.
 */
package databinding;

import android.media.tv.TvView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.media3.ui.PlayerView;

import com.obteria.kplus.R;

/**
 * The views of the host screen's layout (activity_web_host).
 */
public final class ActivityBinding {
    public final MotionLayout root;
    public final MotionLayout motionLayout;
    public final FrameLayout backgroundLayout;
    public final TvView tvView;
    public final PlayerView playerView;
    public final PlayerView pipPlayerView;
    public final WebView webView;

    /**
     * root and motionLayout are the same view. A child whose id is missing from the layout leaves
     * its field null, because findViewById answers null.
     */
    private ActivityBinding(MotionLayout root) {
        this.root = root;
        this.motionLayout = root;
        this.backgroundLayout = root.findViewById(R.id.background_layout);
        this.tvView = root.findViewById(R.id.tv_view);
        this.playerView = root.findViewById(R.id.player_view);
        this.pipPlayerView = root.findViewById(R.id.pip_player_view);
        this.webView = root.findViewById(R.id.web_view);
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_web_host, null, false);
        // The cast throws ClassCastException if the layout's root is not a MotionLayout. No parent
        // is given, so the caller has to set the view as its content.
        return new ActivityBinding((MotionLayout) root);
    }
}
