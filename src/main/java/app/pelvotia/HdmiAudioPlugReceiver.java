/*
 * Broadcast receiver bound to one full-screen activity. It reacts only to the HDMI audio plug
 * action, reads the plug state extra, and posts the result to the activity's handler so
 * onHdmiAudioPlug runs on that handler's thread.
 */
package app.pelvotia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

// Forwards the HDMI audio plug state (plugged in or not) to the activity's handler.
public final class HdmiAudioPlugReceiver extends BroadcastReceiver {

    public static final int RECEIVER_ID = 0;

    public final FullscreenActivity activity;

    public HdmiAudioPlugReceiver(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        // The hash comparison is a cheap pre-filter; the exact string check below decides.
        if (action != null && action.hashCode() == -469300177) {
            if (action.equals("android.media.action.HDMI_AUDIO_PLUG")) {
                // Only a state of 1 counts as plugged. A missing extra defaults to -1 and, like 0,
                // reads as unplugged.
                boolean plugState = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1) == 1;
                FullscreenActivity activity = this.activity;
                activity.handler.post(() -> activity.onHdmiAudioPlug(plugState));
            }
        }
    }
}
