/*
 * Zero-argument function bound to an activity and an id. Each invoke builds a new object rather
 * than reusing one, so every call yields a fresh instance tied to the same activity. Callers get a
 * plain Object back and must cast it to the type their id selects.
 */
package app.pelvotia;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tv.norvator.htmlapp.FullscreenActivity;

// Creates the HDMI audio plug receiver for id 0, otherwise the network callback.
public final class ReceiverFactory extends Lambda implements Function0 {

    public final int id;

    public final FullscreenActivity activity;

    public ReceiverFactory(FullscreenActivity activity, int id) {
        super(0);
        this.id = id;
        this.activity = activity;
    }

    public final Object invoke() {
        int i = this.id;
        FullscreenActivity fullscreenActivity = this.activity;
        switch (i) {
            case 0:
                return new HdmiAudioPlugReceiver(fullscreenActivity);
            default:
                return new NetworkStateCallback(fullscreenActivity);
        }
    }
}
