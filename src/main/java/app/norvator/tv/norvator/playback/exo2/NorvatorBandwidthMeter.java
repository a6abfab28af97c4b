/*
 * Wraps the shared DefaultBandwidthMeter: transfer callbacks are forwarded to it, so its single
 * estimate learns from every player. Listeners added through a wrapper are recorded, so handing
 * the wrapper back detaches exactly those from the shared meter.
 */
package app.norvator.tv.norvator.playback.exo2;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * The players' bandwidth meter: every player built by ExoPlayer2Factory measures through the app's one
 * estimator, so a new player starts from the estimate of the previous ones. Each use is taken with
 * getBandwidthMeter and handed back with bandwidthMeterUsed.
 */
public class NorvatorBandwidthMeter implements BandwidthMeter, TransferListener {

    private final DefaultBandwidthMeter meter;
    private final long takenAt;
    /**
     * Holds -1 until the meter is handed back, then the elapsed time given to bandwidthMeterUsed.
     */
    private long releasedAt = -1;

    private NorvatorBandwidthMeter(DefaultBandwidthMeter meter, long takenAt) {
        this.meter = meter;
        this.takenAt = takenAt;
    }

    /** A meter over the app's shared estimator, taken at the given elapsed time. */
    public static NorvatorBandwidthMeter getBandwidthMeter(Context context, Long elapsedRealtime) {
        return new NorvatorBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(context), elapsedRealtime);
    }

    /** Hands a meter back: its listeners are removed and the time it was used ends. */
    public static void bandwidthMeterUsed(NorvatorBandwidthMeter bandwidthMeter, Long elapsedRealtime) {
        // A null meter is ignored, so callers may hand back one they never took.
        if (bandwidthMeter == null) return;
        bandwidthMeter.releasedAt = elapsedRealtime;
        // Removes only the listeners this wrapper added; without this they would stay attached to
        // the singleton. Others on it are untouched.
        for (EventListener listener : bandwidthMeter.listeners) bandwidthMeter.meter.removeEventListener(listener);
        bandwidthMeter.listeners.clear();
    }

    /**
     * Listeners added through this wrapper, kept so they can be detached from the singleton later.
     */
    private final java.util.List<EventListener> listeners = new java.util.ArrayList<>();

    @Override
    public long getBitrateEstimate() {
        // No estimate of its own: this is the singleton's current value.
        return meter.getBitrateEstimate();
    }

    @Nullable
    @Override
    public TransferListener getTransferListener() {
        // Returning this routes each data source's transfer callbacks through the forwarding
        // methods below.
        return this;
    }

    @Override
    public void addEventListener(@NonNull Handler eventHandler, @NonNull EventListener eventListener) {
        listeners.add(eventListener);
        meter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(@NonNull EventListener eventListener) {
        // Dropped from the record too, so a later hand-back does not remove it a second time.
        listeners.remove(eventListener);
        meter.removeEventListener(eventListener);
    }

    @Override
    public void onTransferInitializing(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferStart(source, dataSpec, isNetwork);
    }

    @Override
    public void onBytesTransferred(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        // Byte counts reach the singleton unchanged, and its estimate updates from them.
        meter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
    }

    @Override
    public void onTransferEnd(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferEnd(source, dataSpec, isNetwork);
    }
}
