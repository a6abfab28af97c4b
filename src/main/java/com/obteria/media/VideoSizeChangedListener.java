/*
 * Stores the new video width and height on the engine and asks the surface view for a new layout
 * pass, so it measures against them.
 */
package com.obteria.media;

/**
 * The video's size: the surface is measured again to keep its aspect.
 */
class VideoSizeChangedListener implements ObteriaAndroidPlayerAPI.OnVideoSizeChangedListener {

    private final PlayerEngine_Obteria engine;

    VideoSizeChangedListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void onVideoSizeChanged(ObteriaAndroidPlayerAPI player, int width, int height) {
        engine.videoWidth2 = width;
        engine.videoHeight2 = height;
        // With no surface yet, the size is still kept for a later layout.
        if (engine.surfaceView != null) {
            engine.surfaceView.requestLayout();
        }
    }
}
