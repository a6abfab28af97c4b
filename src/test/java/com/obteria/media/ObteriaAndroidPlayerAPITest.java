/*
 * Robolectric test of ObteriaAndroidPlayerAPI's headset handling. plug sends the standard
 * headset-plug broadcast with a state extra of 1 for plugged or 0 for unplugged, then idles the
 * main looper so registered receivers get it. The native player's shadow shows the state it was
 * handed.
 */
package com.obteria.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * The player's headset receiver hands the headset state to the native player while the player
 * lives, and stops with its release.
 */
@RunWith(RobolectricTestRunner.class)
public class ObteriaAndroidPlayerAPITest {

    private static void plug(Context context, int state) {
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetReceiverTellsTheNativePlayerUntilRelease() {
        Context context = RuntimeEnvironment.getApplication();
        ObteriaAndroidPlayerAPI player = new ObteriaAndroidPlayerAPI(context);
        ShadowObteriaAndroidPlayerAPI nativePlayer = Shadow.extract(player);

        plug(context, 1);
        assertTrue(nativePlayer.isHeadsetConnected());
        plug(context, 0);
        assertFalse(nativePlayer.isHeadsetConnected());

        // After release nothing forwards the broadcast, so a new plug leaves the state false.
        player.release();
        plug(context, 1);
        assertFalse(nativePlayer.isHeadsetConnected());
    }
}
