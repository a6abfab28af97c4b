/*
 * Overlay view whose text starts one and a half text sizes below its top, for example 36 pixels
 * for a 24-pixel text size.
 */
package com.obteria.media;

import android.content.Context;

/**
 * Auxiliary overlay texts, drawn at the top of the video.
 */
class AuxiliaryOverlayView extends OverlayView {

    AuxiliaryOverlayView(Context context) {
        super(context);
    }

    @Override
    protected float textTop() {
        return paint.getTextSize() * 1.5f;
    }
}
