/*
 * Builds ExoPlayer instances and the media sources they play, sharing one bandwidth meter per
 * player. build() creates the player, its track selector and meter, plus a SmartLibManager
 * attached to the player when metadata is given, and bundles them in a BuildResult.
 * buildMediaSource() reads that result: network loads report to its meter, and the source's events
 * go to the manager's listener. release() undoes build(), so calls for one player go build, then
 * buildMediaSource as needed, then release once. Every HTTP data source factory made here also
 * installs a process-wide cookie handler.
 */
package app.norvator.tv.norvator.playback.exo2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.obteria.kplus.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.UUID;

import tv.norvator.htmlapp.SmartLibManager;

public class ExoPlayer2Factory {

    private final static String TAG = "ExoPlayer2Factory";

    // DRM
    public static class DrmInfo {
        /**
         * Only the exact string "PlayReady" is tested for; any other value, null included, selects
         * Widevine in buildMediaSource.
         */
        public final String system;
        public final String licenseUrl;
        /**
         * Used only when system is "PlayReady", where it is sent as the "PRCustomData" key request
         * parameter; for other systems it is ignored.
         */
        public final String customData;
        public DrmInfo(String system, String licenseUrl, String customData) {
            this.system = system;
            this.licenseUrl = licenseUrl;
            this.customData = customData;
        }
    }

    /**
     * 64 * 1024 = 65536 bytes per buffer allocation handed out by the load control's allocator.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    /**
     * Non-static inner class, so a result can only be created by a factory instance. It carries
     * everything release() needs to undo build().
     */
    public class BuildResult {
        public final SimpleExoPlayer player;
        public final DefaultTrackSelector trackSelector;
        /**
         * Package-private: buildMediaSource and the DRM path read it to measure transfers, and
         * release() hands it back.
         */
        final NorvatorBandwidthMeter bandwidthMeter;
        public final SmartLibManager smartLibManager;

        BuildResult(SimpleExoPlayer player,
                    NorvatorBandwidthMeter bandwidthMeter,
                    DefaultTrackSelector trackSelector,
                    SmartLibManager smartLibManager) {
            this.player = player;
            this.bandwidthMeter = bandwidthMeter;
            this.trackSelector = trackSelector;
            this.smartLibManager = smartLibManager;
        }
    }

    /**
     * Gives the meter's bandwidth callbacks a single type that the caller implements and passes to
     * the constructor.
     */
    public interface EventLogger extends BandwidthMeter.EventListener {}

    private final String userAgent;
    private final EventLogger eventLogger;
    private final Handler mainHandler;
    private final Activity activity;

    public ExoPlayer2Factory(@NonNull Activity activity,
                             @NonNull Handler mainHandler,
                             @NonNull EventLogger eventLogger) {
        // The user agent is derived from the app_name string and is set on every HTTP data source
        // factory built here.
        this.userAgent = Util.getUserAgent(activity, activity.getString(R.string.app_name));
        this.activity = activity;
        this.mainHandler = mainHandler;
        this.eventLogger = eventLogger;
    }

    /**
     * The meter is taken from NorvatorBandwidthMeter with the current elapsed time. Every result
     * must be passed to release(), which hands the meter back with bandwidthMeterUsed.
     */
    public BuildResult build(SmartLibManager.SmartLibMetadata smartLibMetadata) {
        NorvatorBandwidthMeter bandwidthMeter = NorvatorBandwidthMeter.getBandwidthMeter(activity.getApplicationContext(), SystemClock.elapsedRealtime());
        // Bandwidth estimate callbacks are posted through mainHandler, so eventLogger runs on that
        // handler's thread.
        bandwidthMeter.addEventListener(mainHandler, eventLogger);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity, trackSelectionFactory);

        // The allocator is created with trimOnReset true, so it frees its unused segments when the
        // player resets it.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, BUFFER_SEGMENT_SIZE))
                .build();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build();
        // With extension renderers off, only the renderers built into ExoPlayer and the platform
        // decoders are used.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

        // Passing true with the audio attributes makes the player request and handle audio focus
        // itself.
        SimpleExoPlayer player =
                new SimpleExoPlayer.Builder(activity, renderersFactory, trackSelector,
                        new DefaultMediaSourceFactory(activity), loadControl,
                        bandwidthMeter,
                        new DefaultAnalyticsCollector(Clock.DEFAULT))
                        .setAudioAttributes(audioAttributes, true)
                        .build();

        // With null metadata no manager is created; buildMediaSource and release then skip their
        // manager steps.
        SmartLibManager smartLibManager = null;
        if (smartLibMetadata != null) {
            smartLibManager = SmartLibManager.newInstance(smartLibMetadata);
            smartLibManager.attachPlayer(player);
        }
        return new BuildResult(player, bandwidthMeter, trackSelector, smartLibManager);
    }

    // Returns a MediaSource for the given manifest URI.
    public MediaSource buildMediaSource(BuildResult buildResult,
                                        String uri,
                                        int contentType,
                                        ExoPlayer2Factory.DrmInfo drmInfo) {
        Uri contentUri = Uri.parse(uri);
        // Wiring the meter into the data source factory makes every segment or file load count
        // toward its bandwidth estimate.
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(buildResult.bandwidthMeter);
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        MediaItem mediaItem;
        MediaSource mediaSource;
        // contentType picks the source type: 1 gives HLS, 16 gives DASH, and any other value, such
        // as 0, falls through to a progressive source.
        mediaSource = switch (contentType) {
            // HLS
            case 1 -> {
                mediaItem = mediaItemBuilder.setUri(contentUri)
                        .setMimeType(MimeTypes.APPLICATION_M3U8)
                        .build();
                yield new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem);
            }
            // DASH
            case 16 -> {
                // DASH without DrmInfo is clear content. Any system other than "PlayReady" is
                // treated as Widevine.
                DefaultDrmSessionManager drmSessionManager = drmInfo == null ? null : getDrmSessionManager(drmInfo,
                        "PlayReady".equals(drmInfo.system) ? C.PLAYREADY_UUID : C.WIDEVINE_UUID,
                        buildResult.bandwidthMeter);
                mediaItem = mediaItemBuilder.setUri(contentUri)
                        .setMimeType(MimeTypes.APPLICATION_MPD)
                        .build();
                // Media chunks load through the metered factory, while the manifest loader gets a
                // factory built with a null meter, so manifest fetches are not measured. When no
                // DRM manager exists, because drmInfo was null or the DRM build failed,
                // DRM_UNSUPPORTED is supplied, and encrypted streams cannot play.
                yield new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(null)).setDrmSessionManagerProvider(mediaItem1 -> drmSessionManager != null ? drmSessionManager : DrmSessionManager.DRM_UNSUPPORTED)
                        .createMediaSource(mediaItem);
            }
            // No MIME type is set, so the progressive source has to detect the container format
            // from the data itself.
            default -> {
                mediaItem = mediaItemBuilder.setUri(contentUri)
                        .build();
                yield new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem);
            }
        };

        // The listener is added only when both a manager and its listener exist; events are
        // delivered through mainHandler.
        SmartLibManager smartLibManager = buildResult.smartLibManager;
        if (smartLibManager != null) {
            MediaSourceEventListener eventListener = smartLibManager.getMediaSourceEventListener();
            if (eventListener != null) {
                mediaSource.addEventListener(mainHandler, eventListener);
            }
        }
        return mediaSource;
    }

    /**
     * Catches UnsupportedDrmException, logs its reason code and returns null; buildMediaSource
     * treats null as no DRM.
     */
    private DefaultDrmSessionManager getDrmSessionManager(DrmInfo drmInfo, UUID drmScheme, NorvatorBandwidthMeter bandwidthMeter) {
        DefaultDrmSessionManager drmSessionManager = null;
        try {
            drmSessionManager = buildDrmSessionManager(drmScheme, drmInfo, bandwidthMeter);
        } catch (UnsupportedDrmException e) {
            Log.d(TAG, "DRM error: " + e.reason);
        }
        return drmSessionManager;
    }

    private DefaultDrmSessionManager buildDrmSessionManager(UUID uuid, DrmInfo info,
                                                                      NorvatorBandwidthMeter bandwidthMeter)
            throws UnsupportedDrmException {
        String drmLicenseUrl = info.licenseUrl;
        // License requests go over HTTP through the metered factory, so they also count toward the
        // bandwidth estimate.
        HttpMediaDrmCallback licenseDataSource = new HttpMediaDrmCallback(drmLicenseUrl,
                buildHttpDataSourceFactory(bandwidthMeter));

        // Throws UnsupportedDrmException when the device cannot create a MediaDrm for this scheme;
        // getDrmSessionManager handles that case.
        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        // Clear video and audio tracks are also routed through DRM sessions. Key request
        // parameters may be null, since only PlayReady with custom data gets any.
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(mediaDrm))
                .setKeyRequestParameters(createKeyRequestParameters(info))
                .setUseDrmSessionsForClearContent(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO).build(licenseDataSource);
    }

    /**
     * Returns null unless the system is "PlayReady" and customData is non-null. For example,
     * Widevine with custom data "x" gives null, while PlayReady with "x" gives a one-entry map.
     */
    private HashMap<String, String> createKeyRequestParameters(DrmInfo info) {
        HashMap<String, String> keyRequestParameters = null;
        if ("PlayReady".equals(info.system)) {
            if (info.customData !=  null) {
                keyRequestParameters = new HashMap<>();
                keyRequestParameters.put("PRCustomData", info.customData);
            }
        }
        return keyRequestParameters;
    }

    /**
     * DefaultDataSourceFactory uses the given HTTP factory for network URIs and its own readers
     * for local ones such as file, asset and content URIs.
     */
    private DataSource.Factory buildDataSourceFactory(NorvatorBandwidthMeter bandwidthMeter) {
        Context context = activity.getApplicationContext();
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(NorvatorBandwidthMeter bandwidthMeter) {
        // Each call installs a new CookieManager that accepts all cookies as the JVM-wide default.
        // Cookies held by an earlier manager are therefore no longer used by connections that
        // consult the default handler.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter);
    }

    /**
     * The result must come from this factory's build(). The manager session is stopped first, then
     * the player is released.
     */
    public void release(BuildResult buildResult) {
        if (buildResult.smartLibManager != null) {
            buildResult.smartLibManager.stopSession();
        }
        buildResult.player.release();
        // The meter is handed back only after the player that loaded through it has been released,
        // and it is stamped with the current elapsed time.
        NorvatorBandwidthMeter.bandwidthMeterUsed(buildResult.bandwidthMeter, SystemClock.elapsedRealtime());
    }

}
