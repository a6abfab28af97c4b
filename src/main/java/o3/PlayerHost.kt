/*
 * Gathers what the player's controls, gestures, track selection, position timer and analytics call
 * into one interface that a player screen implements. Its default methods map the control
 * callbacks onto the host's own actions, so an implementer writes only the host methods. Seeking
 * by button or gesture is a fixed step through seekRelative, and the analytics screen name is the
 * player title.
 */
package o3

import analytics.AnalyticsHost
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import controlitems.ControlItemsCallback
import d3.GestureCallback
import d3.SwipeDetector
import e3.PositionTimer
import i3.DebugAdapter

/**
 * A player screen as its controls, gestures, track selection and position timer see it. The controls' own
 * callbacks ([ControlsActionsListener], [ControlItemsCallback], [GestureCallback]) are answered by the host's
 * actions of the same meaning.
 */
interface PlayerHost : ControlsActionsListener, ControlItemsCallback, GestureCallback, PositionTimer.Listener,
    AnalyticsHost {
    val debugViewAdapter: DebugAdapter
    val playerTitle: String
    val isAutoPlayAllowed: Boolean

    fun onPlayerClose(asset: ShortAsset?)
    fun onCloseClick()
    fun onTracksClick()
    fun onAudioClick()
    fun onSubtitlesClick()
    fun onEpgClick()
    fun onSettingsClick()
    fun onTracksHidden()
    fun onTracksReady()
    fun onNextAsset(asset: ShortAsset)
    fun onPreviousAsset(asset: ShortAsset)
    fun setPlayWhenReady(playWhenReady: Boolean)
    fun showPlayerData(playerDataModel: PlayerDataModel)
    fun onChannelListClick()
    fun onMiniPlayerClick()
    fun onControlsRequested()
    fun onControlsHidden()
    fun onRestartClick()
    fun onLiveClick()
    fun onFinish()
    fun onAudioTrackSelected(index: Int)
    fun onTextTrackSelected(index: Int)
    fun onSubtitlesToggled(active: Boolean)
    fun seekRelative(diff: Long)
    fun isPlaying(): Boolean
    fun togglePlayPause()
    fun seekToPosition(position: Int)
    fun onSwipe(direction: SwipeDetector.Direction)

    override fun getScreenName(): String = playerTitle

    /**
     * Scrubbing events are ignored unless a host overrides them.
     */
    override fun setScrubbing(scrubbing: Boolean) {}
    override fun onScrubStarted(progress: Int) {}
    override fun onPlayPauseClicked() = togglePlayPause()

    /**
     * Playing and selecting an asset do the same thing here: both go to onNextAsset.
     */
    override fun playAsset(asset: ShortAsset) = onNextAsset(asset)
    override fun selectAsset(asset: ShortAsset) = onNextAsset(asset)
    override fun goToLive() = onLiveClick()
    override fun onTrackSelectionClicked() = onTracksClick()
    override fun restartFromBeginning() = onRestartClick()
    /**
     * Whether the restart came from pause makes no difference; both restart paths call
     * onRestartClick.
     */
    override fun startRestart(fromPause: Boolean) = onRestartClick()
    override fun seekTo(position: Int) = seekToPosition(position)
    override fun onPipClicked() = onMiniPlayerClick()
    override fun onBackClicked() = onCloseClick()
    /**
     * Cast, bookmark and favourite do nothing by default.
     */
    override fun onCastClicked() {}
    override fun onBookmarkClicked() {}
    override fun onFavClicked() {}

    /**
     * The step is the same for gesture and button, e.g. a forward seek asks for +10,000 ms and a
     * backward one for -10,000 ms.
     */
    override fun seekBackward(fromGesture: Boolean) = seekRelative(-SEEK_STEP)
    override fun seekForward(fromGesture: Boolean) = seekRelative(SEEK_STEP)
    /**
     * keepShown is not passed on; show alone picks between the two control callbacks.
     */
    override fun showControls(show: Boolean, keepShown: Boolean) = if (show) onControlsRequested() else onControlsHidden()

    companion object {
        /** The step (ms) of a seek backward or forward. */
        const val SEEK_STEP = 10_000L
    }
}
