/*
 * Overlay view that starts caption text at 80 percent of its height, for example 800 pixels down
 * in a 1000-pixel view.
 */
package com.obteria.media;

import android.content.Context;

/**
 * Closed captions, drawn near the bottom of the video.
 */
class ClosedCaptionView extends OverlayView {

    ClosedCaptionView(Context context) {
        super(context);
    }

    @Override
    protected float textTop() {
        return getHeight() * 0.8f;
    }
}
