package app.norvator.tv.norvator.model.player.response

import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.MediaDRMInfo
import app.norvator.tv.norvator.model.player.MediaHeartBeat
import app.norvator.tv.norvator.model.player.PlaybackRestrictions
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import app.norvator.tv.norvator.model.tvapi.response.CuePoint
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

import com.google.gson.annotations.SerializedName

/**
 * Playback description returned for a media request. Only url and mediaType are non-null; all
 * other fields may be absent, so callers must handle null for each before use.
 */
data class MediaUrl(
    @SerializedName("url")
    val url: String,
    @SerializedName("mediaType")
    val mediaType: String,
    @SerializedName("drm")
    val drm: MediaDRMInfo?,
    /**
     * (optional) The point where player starts and ends
     */
    @SerializedName("cuePoint")
    val cuePoint: CuePoint?,
    /**
     * (optional) The earliest point where the user can start
     */
    @SerializedName("minPosition")
    val minPosition: CuePoint?,
    /**
     * (optional) The furthest point where the user can end
     */
    @SerializedName("maxPosition")
    val maxPosition: CuePoint?,
    /**
     * (optional) Start offset in seconds
     */
    @SerializedName("startOverlap")
    val startOverlap: Int?,
    /**
     * (optional) End offset in seconds
     */
    @SerializedName("endOverlap")
    val endOverlap: Int?,
    /**
     * (optional) Minimum buffer in seconds. Player must buffer this amount before it will start playing.
     */
    @SerializedName("restartBuffer")
    val restartBuffer: Int?,
    /**
     * (optional) Constains start and lenght
     */
    @SerializedName("marker")
    val marker: ShortStopMarker?,
    /**
     * (nullable date time)
     */
    @SerializedName("start")
    val start: String?,
    /**
     * (optional) URI-encoded binary stats blob
     */
    @SerializedName("statsBlob")
    val statsBlob: String?,
    /**
     * (optional) see `PlaybackRestrictions`
     */
    @SerializedName("restrictions")
    val restrictions: PlaybackRestrictions?,
    /**
     * (optional) optional subtitles info
     */
    @SerializedName("subtitles")
    val subtitles: List<TvApiSubtitles>?,
    /**
     * (nullable string) Used to populate stats (mark the details ...)
     */
    @SerializedName("externalId")
    val externalId: String?,
    /**
     * (nullable string)
     */
    @SerializedName("statsSessionId")
    val statsSessionId: String?,
    /**
     * (nullable string)
     */
    @SerializedName("statsAssetType")
    val statsAssetType: String?,
    /**
     * (nullable string)
     */
    @SerializedName("statsAssetTitle")
    val statsAssetTitle: String?,
    /**
     * (nullable string)
     */
    @SerializedName("statsChannelName")
    val statsChannelName: String?,
    /**
     * (nullable string)
     */
    @SerializedName("statsOwnerName")
    val statsOwnerName: String?,
    /**
     * (optional) timeline
     */
    @SerializedName("eventTimeline")
    val eventTimeline: EventTimeline?,
    /**
     * (optional) heartbeat details
     */
    @SerializedName("heartbeat")
    val heartbeat: MediaHeartBeat?,
    /**
     * Needs to be invoked for advertising (DAI).
     */
    @SerializedName("vastUrl")
    val vastUrl: String?,
)
