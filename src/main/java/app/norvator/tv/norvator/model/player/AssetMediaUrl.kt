package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * Bundles a media url with the asset it plays and how playback should begin. initialPosition is
 * nullable, and mediaUrlRequestTime is null when the request time is unknown.
 */
data class AssetMediaUrl(
    /**
     * The media url used to display the [asset].
     */
    val mediaUrl: MediaUrl,
    /**
     * Asset that holds media url.
     */
    val asset: ShortAsset,
    /**
     * Is media url used for restart action.
     */
    val isRestart: Boolean,
    /**
     * The position to start the playback from.
     */
    val initialPosition: Long?,
    /**
     * Indicates if player should be paused.
     */
    val isPaused: Boolean,
    /**
     * Time at which the [mediaUrl] was requested, if known.
     */
    val mediaUrlRequestTime: Long? = null,
    val startedFrom: PlayerStartingPoint
)
