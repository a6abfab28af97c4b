package com.obteria.media;

/**
 * Told of the events of a MediaXDataSource (its native layer's codes).
 */
public interface MediaXDataSourceEventListener {
    void onEvent(int event, int arg, String message);
}
