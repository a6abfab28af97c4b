/*
 * Builds the Media3 pieces a player needs: data source factories, DRM session managers and stream
 * sessions. A transfer listener passed to the factory methods is attached to every HTTP source
 * they create, both the media sources and the licence sources, so one meter can see all the
 * traffic. createDrmSessionManager first checks that the device supports the DRM scheme. Only
 * after that does it wire an HTTP licence callback and a per-session MediaDrm. createSession is
 * static and needs only the player and metadata.
 */
package app.playback

import android.content.Context
import android.os.Handler
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import app.common.DrmRequest
import app.pelvotia.SmartLibManager
import app.pelvotia.SmartLibMetadata
import java.util.UUID

/**
 * Builds the parts of a player pipeline: data sources, DRM session managers and stream sessions.
 * Bandwidth samples go to [eventListener] on [eventHandler].
 */
class ExoPlayerFactory(
    @JvmField val context: Context,
    @JvmField val eventHandler: Handler,
    @JvmField val eventListener: BandwidthMeter.EventListener,
) {

    /**
     * DefaultDataSource.Factory routes http(s) URIs to the given DefaultHttpDataSource.Factory and
     * local schemes (file, asset, content) to its own sources. The transfer listener may be null;
     * when it is set, it is attached to each source the factory creates.
     */
    fun createDataSourceFactory(transferListener: TransferListener?): DataSource.Factory =
        DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory())
            .setTransferListener(transferListener)

    /**
     * A session manager for the DRM system, asking the license url of the request; the policy also
     * receives the key status changes when it listens for them.
     */
    @Throws(UnsupportedDrmException::class)
    fun createDrmSessionManager(
        drmRequest: DrmRequest,
        loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
        transferListener: TransferListener?,
        uuid: UUID,
    ): DrmSessionManager {
        // Fails here when the device has no such DRM system.
        FrameworkMediaDrm.newInstance(uuid).release()
        // Licence traffic gets its own HTTP factory but the same transfer listener, so key
        // requests are measured together with the media.
        val httpFactory = DefaultHttpDataSource.Factory().setTransferListener(transferListener)
        // HttpMediaDrmCallback uses licenseUrl as its default, which it applies when a key request
        // carries no licence URL of its own.
        val callback = HttpMediaDrmCallback(drmRequest.licenseUrl, httpFactory)
        // The customData header is added only when the request has custom data. Once set, it goes
        // out with every key request this callback sends.
        drmRequest.customData?.let { callback.setKeyRequestProperty("customData", it) }
        // Each session gets a fresh FrameworkMediaDrm for the UUID. If the error policy also
        // implements OnKeyStatusChangeListener, it is registered there, so the object that rules
        // on load retries also sees key status changes.
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid) { id ->
                FrameworkMediaDrm.newInstance(id).also { drm ->
                    (loadErrorHandlingPolicy as? ExoMediaDrm.OnKeyStatusChangeListener)
                        ?.let { drm.setOnKeyStatusChangeListener(it) }
                }
            }
            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            .build(callback)
    }

    companion object {
        /**
         * A stream session for the player with the request's custom parameters, with ads when
         * server-side ad insertion is on; none without metadata.
         */
        @JvmStatic
        fun createSession(player: ExoPlayer, metadata: SmartLibMetadata?): SmartLibManager? {
            // Null metadata gives no session, so callers must accept a null session, which
            // PlaybackHolder.session allows.
            if (metadata == null) return null
            return SmartLibManager.newInstance(player, metadata)
        }
    }
}
