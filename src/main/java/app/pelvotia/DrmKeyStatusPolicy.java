/*
 * A DefaultLoadErrorHandlingPolicy that is also a key status listener, passing every DRM session's
 * key status list to one TvPlayerController.
 */
package app.pelvotia;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import java.util.List;

/**
 * Load error policy of a player's DRM session manager that also passes the key status changes of
 * its DRM sessions to the player controller.
 */
public final class DrmKeyStatusPolicy extends DefaultLoadErrorHandlingPolicy implements ExoMediaDrm.OnKeyStatusChangeListener {
    /**
     * Every key status change goes to this controller.
     */
    public final TvPlayerController controller;

    public DrmKeyStatusPolicy(TvPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onKeyStatusChange(ExoMediaDrm mediaDrm, byte[] sessionId, List<ExoMediaDrm.KeyStatus> exoKeyInformation, boolean hasNewUsableKey) {
        // Only the key status list is passed on.
        controller.handleKeyStatuses(exoKeyInformation);
    }
}
