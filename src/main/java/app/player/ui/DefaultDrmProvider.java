/*
 * Exposes ExoPlayer's FrameworkMediaDrm default provider as a constant; the private constructor
 * prevents instances.
 */
package app.player.ui;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

/** The device's own MediaDrm for the Widevine sessions. */
public final class DefaultDrmProvider {
    public static final ExoMediaDrm.Provider INSTANCE = FrameworkMediaDrm.DEFAULT_PROVIDER;

    private DefaultDrmProvider() {
    }
}
