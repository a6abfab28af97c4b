/*
 * Wraps a DefaultBandwidthMeter and acts as both the BandwidthMeter and its own TransferListener.
 * Every listener registration, estimate query and transfer event is forwarded to that one inner
 * meter. The static fields give all players one place to find the current hub, its creation time
 * and its last release.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * Bandwidth meter shared by the players: it measures the transfers it listens to and reports
 * samples to the listeners added to it. The shared instance is replaced once it is a minute old.
 */
public final class SharedEventHub implements BandwidthMeter, TransferListener {
    public static final Object LOCK = new Object();
    public static SharedEventHub instance;
    public static long instanceCreatedAt;
    /** When a player last released the shared instance (elapsedRealtime). */
    public static long lastRelease;

    /**
     * All measuring happens in this meter; the hub adds no state of its own per transfer.
     */
    private final DefaultBandwidthMeter meter;

    public SharedEventHub(Context context) {
        // Media3's Builder uses the context to choose initial bitrate estimates from the device's
        // network type and country, before any transfer has been measured.
        this.meter = new DefaultBandwidthMeter.Builder(context).build();
    }

    @Override
    public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        // Listeners are registered on the inner meter, so the samples it reports go straight to
        // them on the given handler.
        meter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(BandwidthMeter.EventListener eventListener) {
        meter.removeEventListener(eventListener);
    }

    @Override
    public long getBitrateEstimate() {
        return meter.getBitrateEstimate();
    }

    @Override
    public TransferListener getTransferListener() {
        // Returning this rather than the meter's own listener sends transfers through the
        // forwarding methods below. Both paths end in the same meter, so the estimate is
        // identical.
        return this;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferStart(source, dataSpec, isNetwork);
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        meter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferEnd(source, dataSpec, isNetwork);
    }
}
