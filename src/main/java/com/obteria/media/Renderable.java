/*
 * Contract for an overlay image: its URI plus a rectangle given both as pixel edges and as
 * display-relative ratios.
 */
package com.obteria.media;

/**
 * An image an engine shows over the video, placed by pixels or by ratios of the display.
 */
public interface Renderable {
    String getUri();

    int getLeft();

    int getTop();

    int getRight();

    int getBottom();

    float getLeftRatio();

    float getTopRatio();

    float getRightRatio();

    float getBottomRatio();
}
