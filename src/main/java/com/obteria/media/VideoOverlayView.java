/*
 * Overlay that puts the first text line's baseline at half the view's height, with later lines
 * below it.
 */
package com.obteria.media;

import android.content.Context;

/**
 * Diagram overlay texts of the video, drawn at its middle.
 */
class VideoOverlayView extends OverlayView {

    VideoOverlayView(Context context) {
        super(context);
    }

    @Override
    protected float textTop() {
        return getHeight() / 2f;
    }
}
