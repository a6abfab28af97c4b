/*
 * Plays a downloaded title offline through an injected ExoPlayer, starting from a download id
 * carried in the launching intent. onCreate and onNewIntent attach this activity and the view
 * model as player listeners, then hand the id to the view model. The view model's download flow
 * later delivers a DownloadEvent, which binds the controls and, unless the license has expired,
 * builds a media source, seeks to the saved position and starts playback. Player state changes
 * drive the loading indicator, the screen-on flag, the position timer and the track lists, and the
 * view model's playing flow keeps the play/pause icon in step. Closing saves the content position
 * to the view model before the player is released.
 */
package app.norvator.tv.norvator.player.ui.offline

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.BasePlayerActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import d3.SwipeDetector
import analytics.AnalyticsHost
import analytics.AnalyticsTracker
import e3.PositionTimer
import i.ActivityStoreProducer
import i.AnalyticsProvider
import dialog.DialogHelper
import i.ViewModelFactory
import i3.DebugAdapter
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import o3.PlayerHost
import q3.PlayerViewModel
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadEvent
import tv.norvator.download_to_go.exoplayer.model.DownloadUtils
import util.AssetUtils

class OfflinePlayerActivity :
    BasePlayerActivity(), PlayerHost, Player.Listener, AnalyticsHost {

    companion object {

        /**
         * Returned as playerTitle.
         */
        private const val PAGE_ID = "player"

        /**
         * Joins genres in analytics events, so ["Drama", "Crime"] becomes "Drama, Crime".
         */
        private const val SEPARATOR = ", "

    }

    @Inject
    lateinit var player: ExoPlayer

    @Inject
    lateinit var debugAdapter: DebugAdapter

    /**
     * Kept so that observeTrackSelection can cancel the previous collector before it starts a new
     * one. onCreate and every onTracksReady call it, so without the cancel each user choice would
     * reach selectTrack once per stacked collector.
     */
    private var selectTrackJob: Job? = null

    private val viewModel: PlayerViewModel by ViewModelLazy(
        PlayerViewModel::class,
        ActivityStoreProducer(this),
        ViewModelFactory
    )

    /**
     * Reads position and duration through getProgress and getPlayerDuration, which both report 0
     * while the duration is unknown. It is started on STATE_READY and stopped in onPlayerClose.
     */
    private val timer = PositionTimer(lifecycleScope, ::getProgress, ::getPlayerDuration)

    override val debugViewAdapter: DebugAdapter by lazy { debugAdapter }

    private val analytics: AnalyticsTracker get() = AnalyticsProvider.tracker()

    override val playerTitle: String get() = PAGE_ID

    /**
     * Only READY, BUFFERING and ENDED are handled here; any other state goes straight to the base
     * class. The screen is kept on at READY only while the player is visible, whereas ENDED always
     * clears the flag before closing.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                if (isPlayerVisible()) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                showLoading(false)
                // Given a lambda that maps a renderer index to its track type, so the view model
                // can classify tracks without holding the player.
                viewModel.loadTracks { player.getRendererType(it) }
                timer.start(listener = this)
                showControls()
                refreshTracks()
            }
            Player.STATE_BUFFERING -> {
                showLoading(true)
            }
            Player.STATE_ENDED -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                closePlayer()
            }
        }
        super.onPlaybackStateChanged(playbackState)
    }

    /**
     * launchWhenResumed suspends collection whenever the activity is below RESUMED, so icon
     * updates and play/pause notifications happen only while it is in the foreground.
     */
    private fun observePlaying() {
        val playing = viewModel.playingFlow()
        lifecycleScope.launchWhenResumed {
            playing.collect {
                playerControlsView.refreshPlayPauseIcon(it)
                if (it) viewModel.onPlay() else viewModel.onPaused()
            }
        }
    }

    /**
     * The position is read before release so that the saved value is where playback stopped.
     * Timer, debug adapter and activity are shut down afterwards.
     */
    override fun onPlayerClose(asset: ShortAsset?) {
        viewModel.savePosition(player.contentPosition)
        player.release()
        timer.stop()
        debugAdapter.release()
        finishPlayer()
    }

    override fun onBackPressed() {
        closePlayer()
    }

    override fun onCloseClick() {
        closePlayer()
    }

    /**
     * C.TIME_UNSET marks an unknown duration; in that case 0 is reported instead of the current
     * position.
     */
    private fun getProgress(): Long {
        return if (player.duration == C.TIME_UNSET) 0 else player.currentPosition
    }

    private fun getPlayerDuration(): Long {
        return if (player.duration == C.TIME_UNSET) 0 else player.duration
    }

    override fun onTracksClick() {
    }

    override fun onAudioClick() {
    }

    override fun onSubtitlesClick() {
    }

    override fun onEpgClick() {
    }

    override fun onSettingsClick() {
    }

    override fun onTracksHidden() {
    }

    override fun onNextAsset(asset: ShortAsset) {
    }

    override fun onPreviousAsset(asset: ShortAsset) {
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    override fun showPlayerData(playerDataModel: PlayerDataModel) {
        playerControlsView.bind(playerDataModel, this, this, this)
    }

    override fun onChannelListClick() {
    }

    override val isAutoPlayAllowed: Boolean
        get() = false

    override fun onMiniPlayerClick() {
    }

    override fun onControlsHidden() {
    }

    override fun onRestartClick() {
    }

    override fun onLiveClick() {
    }

    override fun onFinish() {
    }

    override fun onAudioTrackSelected(index: Int) {
    }

    override fun onTextTrackSelected(index: Int) {
    }

    override fun onSubtitlesToggled(active: Boolean) {
    }

    /**
     * Called from both onCreate and onNewIntent. It registers this activity and the view model for
     * player events and binds the player to the view.
     */
    private fun attachPlayerListeners() {
        player.addListener(this)
        player.addListener(viewModel)
        playerView.player = player
    }

    override fun seekRelative(diff: Long) {
        // A negative diff rewinds. For example, position 10000 with diff -15000 gives -5000, which
        // seekToSafely clamps to 0.
        seekToSafely(player.currentPosition + diff)
    }

    // Keeps the target position between the start and the end of the media.
    private fun seekToSafely(position: Long) {
        // With a duration of 60000, a target of -5000 becomes 0 and a target of 75000 becomes
        // 60000.
        val coerced = position.coerceAtLeast(0).coerceAtMost(player.duration)
        player.seekTo(coerced)
    }

    override fun isPlaying() = player.isPlaying

    override fun togglePlayPause() {
        // A pause analytics event is sent only here. The play event is sent once per media setup,
        // in setupAndPlayMediaSource, not on resume.
        if (player.isPlaying) {
            player.pause()
            viewModel.onPaused()
            sendPauseEvent()
        } else {
            viewModel.onPlay()
            player.play()
        }
    }

    override fun seekToPosition(position: Int) {
        seekToSafely(position.toLong())
    }

    override fun onSwipe(direction: SwipeDetector.Direction) {
    }

    /**
     * Builds the display asset from the stored entry, converting actors and genres with
     * AssetUtils.
     */
    private fun toDownloadAsset(entry: DownloadEntry): DownloadAsset {
        val asset = entry.asset
        return DownloadAsset(
            entry.id,
            asset.title,
            asset.type,
            actors = AssetUtils.toAssetInfos(asset.actors),
            genres = AssetUtils.toAssetInfos(asset.genres),
            tags = asset.tags
        )
    }

    /**
     * Yields null when the entry has no seriesTitle. For episodes, the series title becomes the
     * title and the entry's own title is stored as programmeId.
     */
    private fun toDownloadAssetMeta(entry: DownloadEntry): DownloadAsset? =
        entry.asset.seriesTitle?.let {
            DownloadAsset(
                entry.id,
                it,
                entry.asset.type,
                programmeId = entry.asset.title,
                episodeNumber = entry.asset.episodeNumber,
                whatsOnId = entry.asset.whatsOnId
            )
        }

    /**
     * True only when the extra exists and is true; missing extras give false.
     */
    fun hasNoConnection(): Boolean = intent.extras?.getBoolean("no_connection") == true

    /**
     * A player duration of 0 or any negative value, such as C.TIME_UNSET, falls back to the given
     * default, usually the stored asset duration.
     */
    private fun getSafePlayerDuration(default: Long) = if (player.duration > 0) player.duration else default

    /**
     * A null lastPosition becomes 0. The duration is passed as a lambda, so it is evaluated each
     * time it is read and switches to the player's own duration once that is known.
     */
    private fun buildPlayerModel(event: DownloadEvent): PlayerDataModel {
        return PlayerDataModel(
            toDownloadAsset(event.entry),
            toDownloadAssetMeta(event.entry),
            0L,
            0L,
            event.entry.lastPosition ?: 0L,
            { getSafePlayerDuration(event.entry.asset.duration) },
            false,
            false,
            false,
            false,
            false,
            null,
            null,
            null
        )
    }

    /**
     * Injection must come first because player and debugAdapter are lateinit. Listeners and
     * observers are set up before handleDownloadIntent asks the view model to load the download.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.component.inject(this)
        injectPlayerView()
        attachPlayerListeners()
        observeState()
        showLoading(true)
        handleDownloadIntent(intent)
    }

    private fun observeState() {
        observeTrackSelection()
        observePlaying()
        observeDownloads()
    }

    /**
     * Null events are ignored. Each non-null event brings this activity forward, broadcasts
     * "pip_close" and then shows the item.
     */
    private fun observeDownloads() {
        val downloads = viewModel.downloadFlow()
        lifecycleScope.launchWhenResumed {
            downloads.collect { event ->
                event?.let {
                    openActivityOfClass(OfflinePlayerActivity::class.java)
                    sendBroadcast(Intent("pip_close"))
                    showDownloadItem(it)
                }
            }
        }
    }

    private fun observeTrackSelection() {
        selectTrackJob?.cancel()
        selectTrackJob = lifecycleScope.launch {
            audioTextTrackSelectionView.onSelectedFlow.collect {
                viewModel.selectTrack(it)
            }
        }
    }

    /**
     * An expired license shows a dialog instead of building a media source, so nothing plays.
     */
    private fun showDownloadItem(event: DownloadEvent) {
        val e = event.entry
        showPlayerData(buildPlayerModel(event))
        if (DownloadUtils.isLicenseExpired(e)) {
            handleLicenseExpired()
        } else {
            setupAndPlayMediaSource(viewModel.createMediaSource(event.download, e.licenseKey), e, e.lastPosition)
        }
    }

    private fun setupAndPlayMediaSource(
        mediaSource: MediaSource,
        event: DownloadEntry,
        startPosition: Long?
    ) {
        hideSystemUi()
        // A start position that is null, 0 or negative becomes null, so no seek is made; 120000
        // seeks to 120000.
        val safePosition = if ((startPosition ?: 0) <= 0) null else startPosition
        // The source is set and the seek is applied before prepare, so loading begins at the saved
        // position.
        player.setMediaSource(mediaSource)
        if (safePosition != null) player.seekTo(safePosition)
        player.prepare()
        player.playWhenReady = true
        sendPlayEvent(event)
        // The view model receives the start position (0 when none) and the player's duration, or
        // the stored asset duration if the player's duration is not yet positive.
        viewModel.onPlaybackStarted(safePosition ?: 0L, getSafePlayerDuration(event.asset.duration))
    }

    private fun sendPauseEvent() {
        // Nothing is sent when the view model has no current download.
        val entry = viewModel.currentDownload() ?: return
        analytics.sendPlayerEvent(
            "pause",
            "details",
            PlayerStartingPoint.MANUAL,
            entry.asset.assetId,
            DownloadUtils.contentType(entry),
            title = DownloadUtils.contentTitle(entry),
            genres = entry.asset.genres?.joinToString(SEPARATOR)
        )
    }

    private fun sendPlayEvent(entry: DownloadEntry) {
        analytics.sendPlayerEvent(
            "play",
            "details",
            PlayerStartingPoint.MANUAL,
            entry.asset.assetId,
            DownloadUtils.contentType(entry),
            title = DownloadUtils.contentTitle(entry),
            genres = entry.asset.genres?.joinToString(SEPARATOR)
        )
    }

    /**
     * Confirming the dialog closes the player without any playback.
     */
    private fun handleLicenseExpired() {
        DialogHelper.showMessageDialog(
            this,
            "DRM license has expired",
            null,
            positiveListener = { finishPlayer() })
    }

    /**
     * A null intent, missing extras or a missing "downloadId" loads nothing, and the loading
     * indicator stays shown.
     */
    private fun handleDownloadIntent(intent: Intent?) {
        intent?.run {
            extras?.run {
                getString("downloadId")?.let {
                    viewModel.loadDownload(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    /**
     * Releases the player when the activity is destroyed, which also covers exits that do not go
     * through onPlayerClose.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    /**
     * The error is reported with the entry id and asset id only while a download is current.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        viewModel.currentDownload()?.apply {
            analytics.sendPlayerError(
                error,
                id,
                asset.assetId
            )
        }
    }

    /**
     * Reuses this activity and its player for a new download: it reattaches listeners, shows
     * loading and loads the new id.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        attachPlayerListeners()
        showLoading(true)
        handleDownloadIntent(intent)
    }

    /**
     * Pushes the view model's available and active tracks into the selection view, and shows or
     * hides the track button according to audioTrackState.
     */
    fun refreshTracks() {
        audioTextTrackSelectionView.setMediaTracks(viewModel.mediaTracks())
        audioTextTrackSelectionView.setActiveTracks(viewModel.activeTracks())
        playerControlsView.setTrackSelectionVisible(viewModel.audioTrackState())
    }

    override fun onTracksReady() {
        refreshTracks()
        // Restarts the selection collector after refreshing tracks, replacing any earlier one
        // through selectTrackJob.
        observeTrackSelection()
    }

    override fun onControlsRequested() {
        // Unlike the READY handler, this sets the screen-on flag without checking player
        // visibility.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        showControls()
    }

    override fun onPause() {
        // Playback continues while the activity is shown picture-in-picture.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode)) {
            player.pause()
            viewModel.onPaused()
        }
        super.onPause()
    }

}
