/*
 * Callback for one bandwidth sample: elapsed milliseconds, bytes moved and bitrate.
 */
package app.playback;

/**
 * Receives the bandwidth samples of the player's transfers.
 */
public interface PlayerCallback {
    void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrate);
}
