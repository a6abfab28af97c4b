/*
 * Gives every media item the same session manager that was passed in at construction, so one DRM
 * setup covers every item the player loads.
 */
package app.playback;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

/**
 * Hands one DRM session manager to every media item; without one, DRM is unsupported.
 */
public final class DrmSessionProvider implements DrmSessionManagerProvider {
    public final DrmSessionManager manager;

    public DrmSessionProvider(DrmSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        // A null manager falls back to Media3's manager that supports no DRM scheme, so the player
        // is never handed null.
        return manager != null ? manager : DrmSessionManager.DRM_UNSUPPORTED;
    }
}
