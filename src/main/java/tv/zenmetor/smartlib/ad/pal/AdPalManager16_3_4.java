/*
 * A version-specific PAL manager whose generate call always reports a failure, through the
 * callback that AdPalManager holds.
 */
package tv.zenmetor.smartlib.ad.pal;

import android.content.Context;

/**
 * PAL manager for the PAL SDK 16.3.4. InternalAdManager builds it only when its probe finds that SDK's classes;
 * this build carries no PAL SDK, so a generation request is answered with a failure.
 */
public class AdPalManager16_3_4 extends AdPalManager {
    public AdPalManager16_3_4(Context context) {
        super(context);
    }

    @Override
    public void generateAdPalSession() {
        // Without a registered callback the request is dropped without any answer.
        if (callback != null) {
            callback.onPalSessionGenerationFailure(new IllegalStateException("PAL SDK 16.3.4 is not in this build"));
        }
    }
}
