/*
 * Tracks the encodings and channel count of the HDMI audio output. register subscribes to HDMI
 * plug broadcasts and reads the sticky one to get the current state. Later broadcasts update the
 * cached state and call the listener only when the state differs. Call register before unregister,
 * because Android throws when unregistering a receiver that was never registered.
 */
package com.obteria.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

/**
 * Watches the audio output (HDMI plugged or not) and tells its listener when the encodings it
 * takes change.
 */
public class AudioCapabilitiesReceiver {

    /** Told the new capabilities when they change. */
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilitiesState audioCapabilities);
    }

    /**
     * Used when nothing is plugged in or no broadcast is known yet: 16-bit PCM on two channels.
     */
    private static final AudioCapabilitiesState DEFAULT = new AudioCapabilitiesState(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new HdmiReceiver();
    private AudioCapabilitiesState audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        // Prefers the application context so the registration is not bound to an activity's
        // lifetime.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    /** Starts watching; returns the current capabilities. */
    public AudioCapabilitiesState register() {
        // The returned intent is the last sticky HDMI plug broadcast, or null if none has been
        // sent yet; either way it yields the starting state.
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        audioCapabilities = fromIntent(sticky);
        return audioCapabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private static AudioCapabilitiesState fromIntent(Intent intent) {
        // A null intent or a plug state of 0 gives the default, and because the extra's default is
        // 0, a broadcast without that extra also counts as unplugged.
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return DEFAULT;
        }
        // A missing encodings extra gives null, which AudioCapabilitiesState turns into an empty
        // array; the channel count defaults to 2.
        return new AudioCapabilitiesState(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2));
    }

    private class HdmiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the sticky broadcast delivered at registration, since register has already
            // read it.
            if (isInitialStickyBroadcast()) {
                return;
            }
            AudioCapabilitiesState newCapabilities = fromIntent(intent);
            // Equality compares the sorted encodings and the channel count, so a repeated
            // broadcast with the same values never reaches the listener.
            if (!newCapabilities.equals(audioCapabilities)) {
                audioCapabilities = newCapabilities;
                listener.onAudioCapabilitiesChanged(newCapabilities);
            }
        }
    }
}
