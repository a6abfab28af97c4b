/*
 * Turns TV API calls into values on flows that PlayerActivity collects. collect() starts one
 * coroutine per flow in scope, and most public actions launch their own coroutine in the same
 * scope, so all of them end when the scope is cancelled. State flows hand a late collector the
 * latest value. Shared flows have no replay, so an event emitted before collect() has run is lost,
 * and collect() should come first. tvApi() runs repository calls on the IO dispatcher, turns
 * failures into null, and answers a lost session with a TV API login request.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.BlackoutInterval
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedResponseException
import com.google.gson.Gson
import retrofit2.HttpException
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import app.norvator.tv.norvator.player.core.PlayerEvent
import com.google.android.exoplayer2.C
import data.TvApiRepository
import stopmarker.StopMarkerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.AssetUtils

/**
 * The player screen's data: loads channels and media URLs from the TV API and hands the screen what to do through
 * flows, each collected by its collector while the screen lives.
 */
class PlayerViewModel @JvmOverloads constructor(
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: TvApiRepository = ExApplication.dependencies.tvApi(),
) {
    /**
     * Saves stop markers through the same TV API repository.
     */
    private val stopMarkers = StopMarkerRepository(repository)
    /** Saving outlives the screen: a stop marker is saved as the screen is left. */
    private val saveScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Each new value starts playback through the media URL collector, and the collector also gets
     * the current value when it starts.
     */
    val mediaUrlFlow = MutableStateFlow<AssetMediaUrl?>(null)
    val blackoutFlow = MutableStateFlow<BlackoutInterval?>(null)
    val fingerprintFlow = MutableStateFlow<FingerprintOverlayModel?>(null)
    val hideOverlaysFlow = MutableStateFlow(false)
    /**
     * Has no replay: tryEmit with no collector drops the event, and a second tryEmit while the
     * one-slot buffer is full returns false without sending anything.
     */
    val exitFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val resumeFlow = MutableSharedFlow<Unit?>(extraBufferCapacity = 1)
    val releaseFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Starts as null to null; the collector gets this empty pair first.
     */
    val bingeWatchFlow = MutableStateFlow<Pair<BingeWatchInfo?, SeriesInfo?>>(null to null)
    val nextAssetsFlow = MutableStateFlow<NextAssetsModel?>(null)
    val osdFlow = MutableSharedFlow<OSDData>(extraBufferCapacity = 1)
    /**
     * A larger buffer, because onPlayerEvent uses emit, which suspends rather than drops once all
     * 16 slots are full.
     */
    val playerEventFlow = MutableSharedFlow<PlayerEvent>(extraBufferCapacity = 16)
    val authenticationFlow = MutableSharedFlow<AuthenticationApi>(extraBufferCapacity = 1)
    val controlsActiveFlow = MutableStateFlow(false)

    /** Runs the screen's collectors until the screen's scope ends. */
    fun collect(activity: PlayerActivity) {
        // Each collector runs in its own coroutine, so a slow collector does not hold back the
        // others.
        scope.launch { mediaUrlFlow.collect(MediaUrlCollector(activity)) }
        scope.launch { BlackoutCollectJob(blackoutFlow, activity).run() }
        scope.launch { FingerprintOverlayCollectJob(fingerprintFlow, activity).run() }
        scope.launch { hideOverlaysFlow.collect(FlagCollector(activity)) }
        scope.launch { exitFlow.collect(ExitCollector(activity)) }
        scope.launch { ResumeCollectJob(resumeFlow, activity).run() }
        scope.launch { releaseFlow.collect(PlayerReleaseCollector(activity)) }
        // The playlist is read once, when collection starts; later changes to activity.playlist
        // are not seen.
        scope.launch { bingeWatchFlow.collect(BingeWatchCollector(activity, activity.playlist.orEmpty())) }
        scope.launch { nextAssetsFlow.collect(NextAssetsCollector(activity)) }
        scope.launch { osdFlow.collect(OsdDataCollector(activity)) }
        scope.launch { playerEventFlow.collect(PlayerEventCollector(activity)) }
        scope.launch { collectPlayerState(authenticationFlow, activity) }
        scope.launch { booleanFlowCollector(controlsActiveFlow, activity) }
        scope.launch { activity.trackSelectionView.onSelectedFlow.collect(TrackSelectionCollector(activity)) }
        // Each player event is routed through onPlayerEvent, so an end of asset can become a
        // binge-watch or play-next offer instead of an event.
        activity.playerController.setEventListener { onPlayerEvent(it, activity) }
        // Track lists go straight to the view from the player callback, without a flow.
        activity.playerController.setTracksListener { activity.trackSelectionView.setMediaTracks(it) }
    }

    /** Plays the binge-watch asset that follows the one playing (with that id). */
    fun playBingeWatch(info: BingeWatchInfo, activity: PlayerActivity, assetId: String, seriesInfo: SeriesInfo?): Job =
        scope.launch { bingeWatchLoader(info, activity, assetId, seriesInfo) }

    /**
     * Runs in scope, so it is cancelled along with the screen.
     */
    fun playNext(model: NextAssetsModel, activity: PlayerActivity): Job = scope.launch { PlayNextAssetAction(model, activity).run() }

    /** The asset as the TV API has it now (keeping the series title the player gave it); the asset itself when the TV API has none. */
    suspend fun refreshAsset(asset: ShortAsset): ShortAsset = tvApi { repository.asset(asset.id) }
        ?.also { if (it is EpisodeAsset && asset is EpisodeAsset && it.seriesTitle == null) it.seriesTitle = asset.seriesTitle } ?: asset

    /**
     * What the player reports goes to the player event collector; at the end of an asset the TV API is asked what follows:
     * the series' next episode (binge watch), else the assets that play next, and only with neither does the end go on.
     */
    fun onPlayerEvent(event: PlayerEvent, activity: PlayerActivity): Job = scope.launch {
        // The current asset is read when the coroutine runs, not when the event happened.
        val asset = activity.currentAsset
        // Only an Ended event for an asset that is not a live channel triggers the follow-up
        // lookups.
        if (event is PlayerEvent.Ended && asset != null && asset !is ShortChannel) {
            // A failed call gives null and falls through to the next-assets lookup.
            val binge = tvApi { repository.bingeWatch(asset.id) }
            if (binge != null) {
                val episode = asset as? EpisodeAsset
                // The series info is built only when the episode has both a title and a series id;
                // otherwise the pair's second value is null.
                bingeWatchFlow.value = binge to episode?.seriesTitle?.let { title -> episode.seriesId?.let { SeriesInfo(title, it) } }
                return@launch
            }
            val next = tvApi { repository.nextAssets(asset.id, activity.playlist) }
            // An empty list counts as no next assets.
            if (next != null && next.assets.isNotEmpty()) {
                nextAssetsFlow.value = next
                return@launch
            }
        }
        // Reached for every other event, and for an end with nothing to follow.
        playerEventFlow.emit(event)
    }

    /** The channel with its programme on now, from the bouquet. */
    suspend fun loadChannel(channelId: String): ShortChannel? = getChannel(channelId)

    /** Reloads the programme of the channel playing once the one shown has ended. */
    fun reloadChannel(asset: ShortAsset, activity: PlayerActivity): Job = scope.launch { shortAssetLoader(asset, activity) }

    fun start(intent: Intent, activity: PlayerActivity): Job = scope.launch { StartPlaybackFromIntent(intent, activity).run() }

    /** Plays an asset's channel; an asset whose channel is not in the bouquet plays as itself. */
    fun resolveAssetChannel(asset: ShortAsset, activity: PlayerActivity): Job = scope.launch {
        // An asset whose channel is in the bouquet plays that channel; an asset with no channel
        // id, or with a channel outside the bouquet, plays itself without a restart, a starting
        // point or an offset.
        val channelId = AssetUtils.getChannelId(asset)
        if (channelId != null && getChannel(channelId) != null) resolveChannel(asset, activity)
        else loadMediaUrl(asset, false, null, activity)
    }

    /** Plays the channel with that id; an unknown one closes the player. */
    fun openChannel(channelId: String, activity: PlayerActivity): Job = scope.launch {
        val channel = getChannel(channelId)
        // onMediaUrlFailed is given null because no asset is known.
        if (channel == null) activity.onMediaUrlFailed(null) else PlayerActivity.playChannel(activity, channel)
    }

    /**
     * Loads the whole channel list on every call and returns the first match; null when the call
     * fails or nothing matches.
     */
    suspend fun getChannel(channelId: String): ShortChannel? =
        tvApi { repository.channels() }?.firstOrNull { it.channelAsset.id == channelId }?.channelAsset

    /** Runs a TV API call off the main thread: null when it fails, and a lost session asks for the TV API's login. */
    private suspend fun <T> tvApi(call: () -> T): T? = withContext(Dispatchers.IO) { runCatching(call) }
        .onFailure { if (it is UnauthenticatedResponseException) authenticationFlow.tryEmit(AuthenticationApi.TVAPI) }.getOrNull()

    /** Asks the TV API for the asset's media URL; the answer goes to the media URL collector. */
    @JvmOverloads
    fun loadMediaUrl(asset: ShortAsset, isRestart: Boolean, startingPoint: PlayerStartingPoint?, activity: PlayerActivity, offset: Long? = null): Job = scope.launch {
        // Taken before the request and carried in the AssetMediaUrl.
        val requestTime = System.currentTimeMillis()
        // Uses runCatching instead of tvApi() so that onTvApiFailure can read the HTTP error body.
        val mediaUrl = withContext(Dispatchers.IO) { runCatching { repository.mediaUrl(asset.id) } }
        mediaUrl.onSuccess {
            // An explicit offset wins over the marker, whose position is in seconds and is turned
            // into milliseconds: a marker at 90 gives 90000. The asset always starts unpaused, and
            // a missing starting point counts as MANUAL.
            mediaUrlFlow.value = AssetMediaUrl(it, asset, isRestart, offset ?: it.marker?.position?.times(1000), false, requestTime,
                startingPoint ?: PlayerStartingPoint.MANUAL)
        }.onFailure { onTvApiFailure(it, asset, activity) }
    }

    /**
     * A TV API call failed: a lost session asks for the TV API's login, an error the TV API explains is shown (OSD),
     * and any other failure leaves the asset unplayed.
     */
    private fun onTvApiFailure(error: Throwable, asset: ShortAsset, activity: PlayerActivity) {
        if (error is UnauthenticatedResponseException) {
            authenticationFlow.tryEmit(AuthenticationApi.TVAPI)
            return
        }
        // Null when the error is not an HTTP error or has no body.
        val body = (error as? HttpException)?.response()?.errorBody()?.string()
        // Gson returns null for a null body, and malformed JSON throws, which runCatching turns
        // into null; both end in onMediaUrlFailed.
        val apiError = runCatching { Gson().fromJson(body, GenericErrorResponse::class.java) }.getOrNull()
        // The error's label alone decides between showing an OSD message and reporting the
        // failure.
        if (apiError?.label == null) activity.onMediaUrlFailed(asset)
        else osdFlow.tryEmit(OSDData(apiError.label, errorCode = apiError.userCode, errorLevel = ErrorLevel.parse(apiError.errorLevel),
            labelParams = apiError.labelParams, apiMessage = apiError.message))
    }

    fun createPlaybackIntent(asset: ShortAsset, playlist: String?, startingPoint: PlayerStartingPoint?, orientation: Int?, isRestart: Boolean): Intent =
        PlayerLauncher.createIntent(context, asset, playlist, startingPoint, orientation, isRestart)

    /** Saves where playback of the current asset stopped; live channels have no stop marker. */
    fun saveStopMarker(activity: PlayerActivity, startingPoint: PlayerStartingPoint?): Job? {
        // Nothing is saved, and null is returned, when there is no current asset or no player.
        val asset = activity.currentAsset ?: return null
        val player = activity.playerController.player ?: return null
        if (asset is ShortChannel) return null
        // An unknown duration (C.TIME_UNSET) is saved as 0.
        val duration = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L
        // Milliseconds become whole seconds by integer division: 125999 ms becomes 125.
        val marker = ShortStopMarker(player.currentPosition / 1000, duration / 1000, activity.isPlaybackFinished)
        val info = CurrentAssetInfo(asset, startingPoint == PlayerStartingPoint.AUTOPLAY, activity.playlist)
        // Runs in saveScope, so cancelling the screen's scope does not stop the save, and with a
        // SupervisorJob one failed save does not cancel the others.
        return saveScope.launch { SaveStopMarkerAction(stopMarkers, activity, info, marker, info.autoPlay, null).run() }
    }

    fun onResumed() {
        // Dropped when the resume collector is not running.
        resumeFlow.tryEmit(Unit)
    }

    /** Ends the player session: the player is released and the screen leaves to the splash. */
    fun endSession() {
        // Release is emitted before exit; each one goes to a different collector coroutine.
        releaseFlow.tryEmit(Unit)
        exitFlow.tryEmit(Unit)
    }
}
