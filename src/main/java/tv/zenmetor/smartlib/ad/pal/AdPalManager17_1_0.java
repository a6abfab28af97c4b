/*
 * A version-specific PAL manager whose generate call always reports a failure, through the
 * callback that AdPalManager holds.
 */
package tv.zenmetor.smartlib.ad.pal;

import android.content.Context;

/**
 * PAL manager for the PAL SDK 17.1.0. InternalAdManager builds it only when its probe finds that SDK's classes;
 * this build carries no PAL SDK, so a generation request is answered with a failure.
 */
public class AdPalManager17_1_0 extends AdPalManager {
    public AdPalManager17_1_0(Context context) {
        super(context);
    }

    @Override
    public void generateAdPalSession() {
        // Without a registered callback the request is dropped without any answer.
        if (callback != null) {
            callback.onPalSessionGenerationFailure(new IllegalStateException("PAL SDK 17.1.0 is not in this build"));
        }
    }
}
