/*
 * Asks the engine's surface view to lay out again only when the device turns into a different
 * quarter turn, not on every degree of change.
 */
package com.obteria.media;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device's rotation and lays the video surface out again when it turns.
 */
class DeviceOrientationListener extends OrientationEventListener {

    private final PlayerEngine_Obteria engine;
    /**
     * -1 matches no quadrant, so the first known reading always triggers a layout.
     */
    private int lastQuadrant = -1;

    DeviceOrientationListener(PlayerEngine_Obteria engine, Context context) {
        super(context);
        this.engine = engine;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Rounds the angle to the nearest quarter turn: 44 gives 0, 46 gives 1, and 350 gives
        // 395/90 = 4, which wraps to 0.
        int quadrant = ((orientation + 45) / 90) % 4;
        if (quadrant != lastQuadrant) {
            lastQuadrant = quadrant;
            if (engine.surfaceView != null) {
                engine.surfaceView.requestLayout();
            }
        }
    }
}
