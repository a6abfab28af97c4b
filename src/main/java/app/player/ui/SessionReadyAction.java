/*
 * Starts playback with the session values it was given once the DRM session is ready.
 */
package app.player.ui;

import com.mivelio.kpluslite.LivePlayerActivity;

/** The DRM session came: play with its SessionId and Ticket. */
public class SessionReadyAction implements Runnable {
    private final LivePlayerActivity activity;
    private final String[] session;

    public SessionReadyAction(LivePlayerActivity activity, String[] session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void run() {
        // The array is passed on as it is, so its layout is whatever startPlayback expects.
        activity.startPlayback(session);
    }
}
