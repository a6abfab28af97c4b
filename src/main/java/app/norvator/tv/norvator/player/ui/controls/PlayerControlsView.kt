/*
 * Shows player controls over playback. It binds one PlayerDataModel at a time to the seek bar, the
 * position and duration texts, the playback icons, the poster and the toolbar, and keeps that
 * model as state that later calls read or copy. bind must come first: updateProgress,
 * updateProgressPosition and updateWithEpg do nothing while no model is stored. Each progress tick
 * redraws the seek bar and texts and re-checks the commercial notice and the cue button.
 * bindLiveTv adds a bottom sheet with a listing whose slide offset fades the controls and swaps
 * elevations, and setOnToucheListener routes touches to a ControlsTouchListener.
 */
package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import app.norvator.tv.norvator.common.ui.seekbar.ProgressItemType
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.getCurrentCue
import app.norvator.tv.norvator.model.player.isOnScreenType
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.pickImageUrl
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.tvapi.tv.LiveTvView
import com.github.rubensousa.previewseekbar.PreviewBar
import com.github.rubensousa.previewseekbar.PreviewLoader
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R
import controlitems.ControlItemsCallback
import d3.ControlsTouchListener
import d3.GestureCallback
import d5.widthOfBarsAndGaps
import e1.timerFlow
import e1.viewScope
import e3.StreamIntervalMapper
import g0.load
import javax.inject.Inject
import kotlinx.coroutines.launch
import mg.seekBarTextFormat
import mg.setTextOrGone
import mg.toTimeZ
import progress.ProgressItem
import progress.getItemAt
import o3.ControlsActionsListener
import o3.ThumbnailPreviewLoader
import translation.Translator
import castsession.CastState
import tv.norvator.norvator_components.FontImageView
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import xg.FontIcons
import fonticons.createDrawable
import z.isStartOver
import z4.LiveTvListener

class PlayerControlsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Handed to the ControlsTouchListener so touch handling can ask whether the cue button is
     * showing and dismiss it. A dismissal keeps the button hidden until updateCueButton sees no
     * cue or a cue of another type.
     */
    interface CueButtonCallback {
        val isShown: Boolean
        fun dismiss()
    }

    @Inject
    lateinit var translator: Translator

    /**
     * Set when the sheet reaches the expanded state. While it is set, updateSheetOffset keeps the
     * controls fully transparent, and a slide through halfExpandRange asks for the controls to be
     * shown. Only setControlsVisible(false) clears it.
     */
    private var wasExpanded = false
    /**
     * True while the sheet is dragged through mid-range, which stops collapseIfTouchedOutside from
     * collapsing the sheet during the same gesture. Any non-expanded state clears it, and after
     * expansion scheduleDraggingReset clears it.
     */
    private var isDragging = false
    /**
     * Cue last shown by showCueButton, or null after hiding. isNewCue compares the current cue's
     * type against it.
     */
    private var currentCuePoint: EventTimelineCue? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order. The layout is
     * therefore inflated and translator injected here, before the findViewById fields below run.
     * If this block came later, those lookups would search an empty view.
     */
    init {
        inflate(context, R.layout.player_controls, this)
        ExApplication.component.inject(this)
    }

    private val controlsContainer: ConstraintLayout = findViewById(R.id.controls_container)
    private val channelsContainer: ConstraintLayout = findViewById(R.id.channels_container)
    private val liveTvView: LiveTvView = findViewById(R.id.live_tv_view)
    private val controls: ConstraintLayout = findViewById(R.id.controls)

    private val playPauseIcon: FontImageView = findViewById(R.id.play_pause_icon)
    /**
     * Uses the injected translator, which is only set because the init block above has already
     * run.
     */
    private val liveIcon: MaterialButton = findViewById<MaterialButton>(R.id.live_icon).apply {
        text = translator.translate("sg.ui.action.livetv")
    }
    private val restartIcon: FontImageView = findViewById(R.id.restart_icon)
    private val secForwardIcon: FontImageView = findViewById(R.id.sec_forward)
    private val secBackwardIcon: FontImageView = findViewById(R.id.sec_backward)

    private val previewSeekBar: CustomSeekBar = findViewById(R.id.exo_progress)
    private val imageView: ImageView = findViewById(R.id.imageView)
    private val durationText: TextView = findViewById(R.id.duration)
    private val progressText: TextView = findViewById(R.id.position)
    private val poster: ImageView = findViewById(R.id.poster)
    private val playerToolbarView: PlayerToolbarView = findViewById(R.id.player_toolbar)

    private val bottomSheetBehavior = BottomSheetBehavior.from(channelsContainer)
    private val liveTvBottomSheet: CoordinatorLayout = findViewById(R.id.livetv_bottom_sheet)

    /**
     * These nullable lookups may be absent from the inflated layout, so every use goes through a
     * safe call.
     */
    private var cueButton: MaterialButton? = findViewById(R.id.cue_button)
    private val advertisementButton: MaterialButton = findViewById(R.id.advertisement_button)
    private var guideline: Guideline? = findViewById(R.id.player_guideline)
    private var trackSelectionImageView: FontImageView? = findViewById(R.id.track_selection_image_view)
    private var innerControls: LinearLayout? = findViewById(R.id.inner_controls)

    /**
     * Fast-forward restriction ranges, rebuilt from ffIntervals on every bindDataModel. The value
     * is null when the model has no intervals, which skips updateCommercialStatus.
     */
    private var ffRestrictions: List<ProgressItem>? = ArrayList()

    private var imagePreviewLoader: PreviewLoader? = null
    private var gestureCallback: GestureCallback? = null
    private var controlItemsCallback: ControlItemsCallback? = null
    private var controlsTouchListener: ControlsTouchListener? = null

    private var currentPlayerDataModel: PlayerDataModel? = null
    private var scrubListener: PreviewBar.OnScrubListener? = null

    private var disableControls = false
    /**
     * Slide offsets, 40% to 60% of expansion, in which onSlide treats the sheet as being dragged.
     */
    private val halfExpandRange = 0.4f..0.6f

    /**
     * Set by hidePlaybackIcons and cleared by bindDataModel. In between, refreshPlayPauseIcon
     * ignores paused updates.
     */
    private var awaitingNewAssetData = false

    /**
     * Set when the cue button is dismissed through cueButtonCallback, and blocks the same cue from
     * showing again.
     */
    private var cueButtonDismissed = false

    private val cueButtonCallback = object : CueButtonCallback {
        override val isShown: Boolean
            get() = cueButton?.isVisible == true

        override fun dismiss() {
            cueButtonDismissed = true
            cueButton?.isVisible = false
        }
    }

    /**
     * Runs after every field above has been found. The controls start above the bottom sheet, with
     * elevation 100 against 1.
     */
    init {
        controls.elevation = TOP_ELEVATION
        liveTvBottomSheet.elevation = BOTTOM_ELEVATION
        applyWhenLaidOut()
    }

    /**
     * Stores the callbacks the cue button uses later and creates the thumbnail preview loader,
     * then binds data and wires listeners. Calling it again replaces the scrub listener instead of
     * adding a second one.
     */
    fun bind(
        playerDataModel: PlayerDataModel,
        controlsActionsListener: ControlsActionsListener,
        controlItemsCallback: ControlItemsCallback,
        gestureCallback: GestureCallback
    ) {
        this.controlItemsCallback = controlItemsCallback
        this.gestureCallback = gestureCallback
        imagePreviewLoader = ThumbnailPreviewLoader(context, imageView)

        bindDataModel(playerDataModel)
        setupControlListeners(controlItemsCallback, gestureCallback)
        setupControlActions(controlsActionsListener, controlItemsCallback)
    }

    /**
     * Single entry point for a new model. It clears the awaiting flag so later paused refreshes
     * apply again, stores the model, then refreshes the seek bar, poster, icons, toolbar and
     * listing scroll position.
     */
    private fun bindDataModel(dataModel: PlayerDataModel) {
        awaitingNewAssetData = false
        currentPlayerDataModel = dataModel

        updateProgressViews(dataModel)
        setUpPoster(dataModel.asset)
        updateControls(dataModel)
        playerToolbarView.bindPlayerData(dataModel)
        updateLiveTvChannel()
    }

    fun bindLiveTv(
        viewModelStoreOwner: ViewModelStoreOwner,
        viewLifecycleOwner: LifecycleOwner,
        controlItemsCallback: ControlItemsCallback,
        gestureCallback: GestureCallback
    ) {
        // Connects listing events to the bottom sheet and to the player callbacks.
        val liveTvListener = object : LiveTvListener {

            override fun onPeekHeightChanged(height: Int) {
                bottomSheetBehavior.peekHeight = height
            }

            // On a collapsed sheet, the first tap only expands it; a tap while the sheet is
            // expanded plays the asset.
            override fun onAssetClicked(asset: ShortAsset) {
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    controlItemsCallback.playAsset(asset)
                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onAssetSelected(asset: ShortAsset) {
                controlItemsCallback.selectAsset(asset)
            }
        }

        // Starts the sheet collapsed and hooks up slide and state handling before the listing is
        // initialized.
        setupBottomSheetCallback(gestureCallback)
        // Adds a bottom margin of the tab bar height, so the controls end above the space the
        // listing tabs take.
        controls.updateLayoutParams<ConstraintLayout.LayoutParams> {
            setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.tabs_height))
        }
        // Tabs start fully hidden; updateSheetOffset raises their alpha as the sheet opens.
        liveTvView.setTabsAlphaAndHeight(0f)
        liveTvView.initialize(
            viewModelStoreOwner,
            viewLifecycleOwner,
            AdapterType.LINEAR,
            liveTvListener
        )
    }

    fun getCurrentDataModel(): PlayerDataModel? {
        return currentPlayerDataModel
    }

    /**
     * True while the controls container is hidden, meaning the UI still has to be shown.
     */
    fun getShouldShowUi(): Boolean {
        return !controlsContainer.isVisible
    }

    fun getToolbar(): Toolbar {
        return playerToolbarView.toolbar
    }

    /**
     * Copies the stored model so that prepareOptionsMenu sees the new flag. With no model stored,
     * only the icon changes.
     */
    fun setBookmarked(bookmarked: Boolean) {
        currentPlayerDataModel = currentPlayerDataModel?.copy(hasBookmark = bookmarked)
        playerToolbarView.updateBookmarkIcon(bookmarked, false)
    }

    fun onCastStateChanged(castState: CastState) {
        playerToolbarView.setCastVisible(castState != CastState.STATE_UNAVAILABLE)
        playerToolbarView.setCastIcon(castState)
    }

    fun prepareOptionsMenu(menu: Menu): Boolean {
        // A download is recognised by the asset's class, and flags from a missing model count as
        // false.
        val isDownloaded = currentPlayerDataModel?.asset is DownloadAsset
        val hasBookmark = currentPlayerDataModel?.hasBookmark == true
        return playerToolbarView.setupMenu(
            menu,
            isDownloaded,
            hasBookmark,
            currentPlayerDataModel?.isFav == true
        )
    }

    /**
     * Same pattern as setBookmarked: the copied model keeps the menu in step, and with no model
     * only the icon changes.
     */
    fun setFavorite(fav: Boolean) {
        currentPlayerDataModel = currentPlayerDataModel?.copy(isFav = fav)
        playerToolbarView.setFavIcon(fav)
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        return playerToolbarView.onMenuItemSelected(item)
    }

    /**
     * Dispatch touch events to touch listener.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Children get the event first. Then every event, moves included, is reported as a touch
        // start and may collapse the sheet. The event is always reported as consumed.
        super.dispatchTouchEvent(ev)
        controlsTouchListener?.onTouchStarted()

        collapseIfTouchedOutside(ev)

        return true
    }

    private fun collapseIfTouchedOutside(ev: MotionEvent?) {
        // While the sheet is fully expanded and not mid-drag, a touch whose raw screen point lies
        // outside the listing's visible rectangle collapses the sheet. The isDragging check keeps
        // the gesture that opened the sheet from closing it.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED && !isDragging) {
            val hitRect = Rect()
            liveTvView.getGlobalVisibleRect(hitRect)
            if (ev != null && !hitRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    fun refreshPlayPauseIcon(isPlaying: Boolean) {
        // keep the icons hidden while new asset data is awaited
        if (!isPlaying && awaitingNewAssetData) return
        setupPlayPauseIcon(isPlaying)
    }

    /**
     * For live content the given position is ignored, and the thumb sits at the time elapsed since
     * the program start. For example, a live program started 900_000 ago and 3_600_000 long gives
     * max 3_600_000 and progress 900_000.
     */
    fun updateProgress(progress: Long) {
        currentPlayerDataModel?.let {
            val totalDuration = it.timelineLength().toInt()

            previewSeekBar.progress =
                if (it.isLive) it.getProgressPosition().toInt() else progress.toInt()

            // Max is recomputed on each tick because in restart mode the timeline grows with now.
            previewSeekBar.max = it.timelineLength().toInt()
            previewSeekBar.setDuration(totalDuration.toLong())

            updateDurationText(it, progress)
            updateProgressText(it, progress)

            val timelineCues = it.timelineCues
            // Cues and the commercial notice are checked against the reported position, not the
            // live thumb position.
            if (!timelineCues.isNullOrEmpty()) {
                updateCueButton(progress, timelineCues)
            }

            ffRestrictions?.let { updateCommercialStatus(progress, it) }
        }
    }

    fun updateProgressPosition(position: Int) {
        currentPlayerDataModel?.let {
            updateDurationText(it, position.toLong())
        }
    }

    /**
     * Alpha from 0 to 1 drives both the controls and the listing background; 0.5 gives a
     * background alpha of 127. Hiding also resets the disabled and expanded flags and collapses
     * the sheet, so the next showing starts from the normal state.
     */
    fun setControlsVisible(visible: Boolean, alpha: Float = 1f) {
        getToolbar().hideOverflowMenu()

        controls.alpha = alpha
        liveTvView?.background?.mutate()?.alpha = (alpha * 255).toInt()
        controlsContainer.isVisible = visible
        if (!visible) {
            disableControls = false
            wasExpanded = false
            bottomSheetBehavior.state =
                BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    fun setControlsDisabled(disabled: Boolean) {
        // The work happens only when disabled is true. In that case controls are made fully
        // transparent and the sheet is expanded. A false value does nothing.
        if (disabled) {
            // Set before expanding, so updateSheetOffset keeps the controls at alpha 0 for the
            // whole slide.
            disableControls = true
            setControlsVisible(true, 0f)
            bottomSheetBehavior.state =
                BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun setLiveTvBottomSheetVisible(visible: Boolean) {
        liveTvBottomSheet.isVisible = visible
    }

    fun startControlsAnimation(alphaAnimation: AlphaAnimation) {
        controlsContainer.startAnimation(alphaAnimation)
    }

    fun notifyControlsTouchStart() {
        controlsTouchListener?.onTouchStarted()
    }

    fun notifyControlsTouchEnd() {
        controlsTouchListener?.onTouchEnded()
    }

    /**
     * Icons stay hidden until the next model is bound or the player reports that it is playing.
     */
    fun hidePlaybackIcons() {
        playPauseIcon.isVisible = false
        restartIcon.isVisible = false
        liveIcon.isVisible = false

        awaitingNewAssetData = true
    }

    fun setTrackSelectionVisible(visible: Boolean) {
        trackSelectionImageView?.isVisible = visible
    }

    fun clearControlsAnimation() {
        controlsContainer.clearAnimation()
    }

    fun updateWithEpg(epg: ShortAsset, isRestart: Boolean, hasBookmark: Boolean) {
        val past = epg as? PastAsset

        currentPlayerDataModel?.let {
            // Rebuilds the model for a new program on the same asset. A restart keeps the previous
            // start time. Otherwise start and end come from the program when it is a PastAsset,
            // with 0 as the fallback. Asset, duration, favourite, intervals, restart buffer and
            // cues carry over. The argument after the end time is 0, the next two flags take
            // isRestart and its negation, and the third flag is true.
            bindDataModel(
                PlayerDataModel(
                    it.asset,
                    epg,
                    if (isRestart) {
                        it.startTime
                    } else {
                        past?.startTime ?: 0L
                    },
                    past?.endTime ?: 0L,
                    0L,
                    it.duration,
                    hasBookmark,
                    it.isFav,
                    isRestart,
                    !isRestart,
                    true,
                    it.ffIntervals,
                    it.restartBufferInMillis,
                    it.timelineCues
                )
            )
        }
    }

    /**
     * Reads the playing state back from the icon. It is true only when the last applied code is
     * the one getPlayPauseIconCode returns for playing.
     */
    fun isPlaying() = playPauseIcon.iconCode == "e94c"

    fun updateLiveTvChannel() {
        // Scrolls the listing only when the asset is a channel and a program is known.
        val channelId = currentPlayerDataModel?.asset?.takeIf { it.type == AssetType.CHANNEL }?.id
        val epgId = currentPlayerDataModel?.episode?.id
        if (channelId != null && epgId != null) {
            liveTvView.scrollToProgram(channelId, epgId)
        }
    }

    fun setToolbarMargins(start: Int, end: Int) {
        playerToolbarView.setToolbarMargins(start, end)
    }

    /**
     * Until this is called, dispatchTouchEvent and the notify methods find no listener. One
     * listener serves this view directly and serves the controls through onControlsTouch.
     */
    fun setOnToucheListener(callback: GestureCallback) {
        controlsTouchListener = ControlsTouchListener(
            context,
            callback,
            cueButtonCallback,
            viewScope(),
        )
        setOnTouchListener(controlsTouchListener!!.touchListener)
        controls.setOnTouchListener(::onControlsTouch)
    }

    fun setGuidelinePercent(percent: Float) {
        guideline?.apply {
            setGuidelinePercent(percent)
            isVisible = true
        }
    }

    private fun updateControls(dataModel: PlayerDataModel) {
        updatePlaybackIcons(
            dataModel.isRestart,
            dataModel.isLive,
            dataModel.isSeekable(),
            dataModel.isPlaying
        )
        // Skip buttons show only for on-demand playback, meaning neither restart nor live.
        setupSeekIcons(!dataModel.isRestart && !dataModel.isLive)
    }

    private fun updateProgressViews(dataModel: PlayerDataModel) {
        // Recomputed here so that updateProgress checks commercials against the current asset's
        // intervals.
        ffRestrictions = dataModel.ffIntervals.toFfRestrictions()

        val position = dataModel.getProgressPosition()

        updateSeekBar(
            total = dataModel.timelineLength().toInt(),
            progress = position.toInt(),
            isLive = dataModel.isLive,
            ffRestrictions = ffRestrictions
        )
        updateProgressText(dataModel, position)
        updateDurationText(dataModel, position)
    }

    private fun updatePlaybackIcons(
        isRestart: Boolean,
        isLive: Boolean,
        isSeekable: Boolean,
        isPlaying: Boolean
    ) {
        // Restart shows the restart button and an enabled live button. Seekable live shows the
        // restart button and a disabled live button. In every other case both are hidden. The
        // restart and play/pause click handlers read these states back.
        when {
            isRestart -> {
                setLiveTVState(true)

                restartIcon.isVisible = true
            }

            isLive && isSeekable -> {
                restartIcon.isVisible = true

                setLiveTVState(false)
            }

            else -> {
                restartIcon.isVisible = false
                liveIcon.isVisible = false
            }
        }

        setupPlayPauseIcon(isPlaying)
    }

    fun setupPlayPauseIcon(isPlaying: Boolean) {
        playPauseIcon.applyIcon(FontIcons.getPlayPauseIconCode(isPlaying))

        // Hidden only while playing content that cannot be paused, such as a channel without
        // start-over. With no model stored, the icon stays visible.
        playPauseIcon.isVisible = !(isPlaying && currentPlayerDataModel?.let { !isPausable(it) } == true)
    }

    private fun setupSeekIcons(visible: Boolean) {
        secForwardIcon.isVisible = visible
        secBackwardIcon.isVisible = visible
    }

    private fun setupLiveIconListener(a: ControlItemsCallback) {
        liveIcon.setOnClickListener { a.goToLive() }
    }

    private fun setupControlListeners(
        a: ControlItemsCallback,
        d: GestureCallback
    ) {
        playerToolbarView.setControlItemsCallback(a)
        setupRestartIconListener(a)
        setupSeekIconsListener(d)
        setupLiveIconListener(a)
        setupSubtitlesIconListener(a)
    }

    private fun setupSubtitlesIconListener(a: ControlItemsCallback) {
        trackSelectionImageView?.setOnClickListener { a.onTrackSelectionClicked() }
    }

    private fun setupRestartIconListener(a: ControlItemsCallback) {
        restartIcon.setOnClickListener {
            // An enabled live button means restart mode, so this restarts from the beginning;
            // otherwise it starts a restart with false.
            if (liveIcon.isVisible && liveIcon.isEnabled) a.restartFromBeginning() else a.startRestart(false)
        }
    }

    private fun setUpPoster(asset: ShortAsset) {
        // Non-VOD assets show a poster picked in this order: the VodAsset owner's image, the first
        // overlay, then a landscape image. VOD assets hide the poster.
        if (asset.type != AssetType.VOD && asset.type != AssetType.VOD_SERIES) {
            poster.isVisible = true
            val url = (asset as? VodAsset)?.assetOwner?.pickImageUrl()?.url ?: asset.overlays.firstOrNull()?.url
                ?: asset.images.getImageAndPickQuality(AssetImageType.LANDSCAPE)?.url
            poster.load(url)
        } else {
            poster.isVisible = false
        }
    }

    private fun setupPlayPauseListener(c: ControlsActionsListener, a: ControlItemsCallback) {
        playPauseIcon.setOnClickListener {
            // In the seekable live state (restart shown, live button disabled), play/pause starts
            // a restart with true instead of toggling playback.
            if (restartIcon.isVisible && liveIcon.isVisible && !liveIcon.isEnabled) {
                a.startRestart(true)
            } else {
                c.onPlayPauseClicked()
            }
        }
    }

    private fun setupSeekIconsListener(d: GestureCallback) {
        secBackwardIcon.setOnClickListener { d.seekBackward(false) }
        secForwardIcon.setOnClickListener { d.seekForward(false) }
    }

    private fun setupScrubListener(c: ControlsActionsListener) {
        // Removes the previous listener so that repeated bind calls do not stack scrub listeners.
        scrubListener?.let { previewSeekBar.removeOnScrubListener(it) }
        scrubListener = PreviewScrubListener(c, this).also { previewSeekBar.addOnScrubListener(it) }
    }

    private fun setupControlActions(
        c: ControlsActionsListener,
        a: ControlItemsCallback
    ) {
        setupScrubListener(c)
        setupPlayPauseListener(c, a)
    }

    private fun setupBottomSheetCallback(d: GestureCallback) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Reaching expanded sets wasExpanded and lets the drag flag expire after the
            // hysteresis; every other state ends dragging at once.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    wasExpanded = true
                    scheduleDraggingReset()
                } else {
                    isDragging = false
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                updateSheetOffset(slideOffset)

                // Any slide within 40% to 60% marks dragging, and it shows the controls if the
                // sheet had been expanded.
                if (halfExpandRange.contains(slideOffset)) startDragging(d)
            }
        })
    }

    private fun startDragging(d: GestureCallback) {
        isDragging = true
        if (wasExpanded) d.showControls(true, true)
    }

    private fun updateSeekBar(
        total: Int,
        progress: Int,
        isLive: Boolean,
        ffRestrictions: List<ProgressItem>?
    ) {
        previewSeekBar.apply {
            max = total
            this.progress = progress
            // The thumbnail preview stays off and live playback cannot be scrubbed. Restriction
            // ranges are drawn against the full length.
            setPreviewEnabled(false)
            isEnabled = !isLive
            ffRestrictions?.let {
                setProgressItems(it, total.toLong())
            }
        }
    }

    /**
     * Restart passes null, live shows the program start as a clock time, and on-demand shows the
     * formatted position.
     */
    private fun updateProgressText(dataModel: PlayerDataModel, position: Long) {
        progressText.setTextOrGone(
            when {
                dataModel.isRestart -> null

                dataModel.isLive -> dataModel.startTime.toTimeZ()

                else -> position.seekBarTextFormat()
            }
        )
    }

    /**
     * For on-demand, a duration of 3_600_000 at position 600_000 gives "-" plus 3_000_000
     * formatted. Live shows the end clock time.
     */
    private fun updateDurationText(dataModel: PlayerDataModel, position: Long) {
        durationText.text = when {
            dataModel.isRestart -> "-" + dataModel.getRestartOffset(position).seekBarTextFormat()

            dataModel.isLive -> dataModel.endTime.toTimeZ()

            else -> "-" + (dataModel.duration().minus(position)).seekBarTextFormat()
        }
    }

    private fun onControlsTouch(v: View, event: MotionEvent): Boolean {
        controlsTouchListener?.touchListener?.onTouch(v, event)

        // Consumes the touch unless the sheet is expanded, so the expanded listing still receives
        // its touches.
        return bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Clears isDragging when the timer flow emits after 250 ms. This gives a short grace period
     * after expansion before outside touches can collapse the sheet.
     */
    private fun scheduleDraggingReset() {
        if (isDragging) {
            viewScope().launch {
                timerFlow(DRAGGING_HYSTERESIS_IN_MILLIS, TimeUnit.MILLISECONDS)
                    .collect { this@PlayerControlsView.isDragging = false }
            }
        }
    }

    private fun updateSheetOffset(slideOffset: Float) {
        // Offsets up to 0.2 give 0, and above that the value scales up to 1 at full expansion: 0.6
        // gives 0.5 and 1.0 gives 1.0. The controls take the inverse, so 0.6 gives a layout alpha
        // of 0.5 and a background of 127. They stay at 0 after an expansion or while controls are
        // disabled.
        val alpha = (slideOffset - 0.2f).coerceAtLeast(0f) * 1.25f

        liveTvView?.setTabsAlphaAndHeight(alpha)
        setBottomSheetHeight(slideOffset)

        val layoutAlpha = if (wasExpanded || disableControls) 0f else 1f - alpha
        controls.alpha = layoutAlpha
        liveTvView.background.mutate().alpha = (layoutAlpha * 255).toInt()
    }

    private fun setBottomSheetHeight(slideOffset: Float) {
        // At 10% expansion or more the sheet is raised above the controls, and below 10% the order
        // flips back. The elevation checks skip redundant writes on each slide frame.
        if (slideOffset >= 0.1f && controls.elevation != BOTTOM_ELEVATION) {
            controls.elevation = BOTTOM_ELEVATION
            liveTvBottomSheet.elevation = TOP_ELEVATION
        } else if (slideOffset < 0.1f && controls.elevation != TOP_ELEVATION) {
            controls.elevation = TOP_ELEVATION
            liveTvBottomSheet.elevation = BOTTOM_ELEVATION
        }
    }

    /**
     * True means restart mode with a clickable live button; false shows the live button disabled.
     */
    private fun setLiveTVState(state: Boolean) {
        liveIcon.apply {
            isEnabled = state
            isVisible = true
        }
    }

    private fun applyWhenLaidOut() {
        // Without inner controls in this layout there is nothing to size.
        if (innerControls == null) return

        // The margins depend on measured widths, so they are applied once each view is laid out.
        // Either view can finish last, which is why both listeners exist.
        liveIcon.doOnLayout { applyInnerControlsMargins() }
        trackSelectionImageView?.doOnLayout { applyInnerControlsMargins() }
    }

    private fun applyInnerControlsMargins() {
        val maxWidth = maxOf(
            liveIcon.width,
            trackSelectionImageView?.width ?: 0
        )
        // Widths of 120 and 80 give 120 plus widthOfBarsAndGaps on each side, keeping the inner
        // controls clear of the wider side button.
        val horizontalMargin = maxWidth + context.widthOfBarsAndGaps()
        innerControls?.updateLayoutParams<ConstraintLayout.LayoutParams> {
            setMargins(horizontalMargin, 0, horizontalMargin, 0)
        }
    }

    /**
     * Non-channel assets can always be paused; channels only when they are seekable.
     */
    private fun isPausable(dataModel: PlayerDataModel): Boolean {
        return dataModel.asset.type != AssetType.CHANNEL || dataModel.isSeekable()
    }

    private fun updateCommercialStatus(progress: Long, ffRestrictions: List<ProgressItem>) {
        val restriction = ffRestrictions.getItemAt(progress)
        val shouldShow = restriction?.type == ProgressItemType.COMMERCIALS
        if (shouldShow) {
            // Whole seconds left in the break, truncated: an end of 90_000 at progress 62_500
            // gives 27.
            val timeRemaining = ((restriction!!.endTime - progress) / 1000).toInt()
            advertisementButton.let {
                viewScope().launch {
                    it.text = translator.translateFormatted("sg.ui.player.commercial.status", timeRemaining.toString())
                    it.isVisible = true
                }
            }
        } else {
            advertisementButton.isVisible = false
        }
    }

    private fun updateCueButton(progress: Long, cuePoints: List<EventTimelineCue>) {
        val cueButton = this.cueButton
        val currentCuePoint = cuePoints.getCurrentCue(progress)
        // No cue, or a cue of a different type from the last one shown, resets dismissal. A
        // dismissed cue therefore stays hidden only while the same cue type continues.
        if (currentCuePoint == null || isNewCue(currentCuePoint)) {
            cueButtonDismissed = false
        }
        val label = currentCuePoint?.label
        if (currentCuePoint != null && label != null && cueButtonDismissed.not()) {
            // showCueButton runs only when the button is gone or the cue type has changed, so
            // steady ticks do not keep requesting the controls.
            if (shouldShowCue(currentCuePoint) && currentCuePoint.isOnScreenType()) {
                showCueButton(true, currentCuePoint)
            }
        } else if (currentCuePoint?.label == null && cueButton?.visibility == VISIBLE) {
            showCueButton(false)
        }
    }

    private fun shouldShowCue(currentCuePoint: EventTimelineCue): Boolean {
        return cueButton?.visibility == GONE || isNewCue(currentCuePoint)
    }

    /**
     * Compares types only, and returns false when nothing was shown before, so two consecutive
     * cues of the same type count as one.
     */
    private fun isNewCue(currentCuePoint: EventTimelineCue): Boolean {
        return this.currentCuePoint?.let { currentCuePoint.type != it.type } == true
    }

    private fun showCueButton(show: Boolean, cuePoint: EventTimelineCue? = null) {
        // Hiding passes no cue, which also clears currentCuePoint.
        currentCuePoint = cuePoint
        cueButton?.let {
            it.visibility = if (show) VISIBLE else GONE
            it.text = cuePoint?.label?.let { label -> translator.translate(label) } ?: ""
            it.icon = createDrawable(it.context, "e9b8")

            // A visible button asks for the controls to be shown, and a click seeks to the cue's
            // end and hides the button.
            if (it.visibility == VISIBLE) {
                gestureCallback?.showControls(true, false)
                it.setOnClickListener {
                    cuePoint?.let { cue ->
                        controlItemsCallback?.seekTo(cue.endPosition)

                        showCueButton(false)
                    }
                }
            } else {
                // Drops the click handler so that a hidden button cannot seek.
                it.setOnClickListener(null)
            }
        }
    }

    /**
     * A channel needs start-over on both the channel itself and its current program, or on the
     * channel alone when there is no program. Other assets check the program, or else the asset.
     */
    private fun PlayerDataModel.isSeekable(): Boolean {
        return when (asset) {
            is ShortChannel -> asset.isStartOver() && (episode ?: asset).isStartOver()
            else -> (episode ?: asset).isStartOver()
        }
    }

    /**
     * Distance behind now in restart mode, with the start clamped to no further back than
     * restartBufferInMillis. Example: with a buffer of 3_600_000 and a program that started
     * 7_200_000 ago, the start becomes now minus 3_600_000, and position 600_000 gives 3_000_000.
     * With no buffer, startTime itself is returned.
     */
    private fun PlayerDataModel.getRestartOffset(position: Long): Long {
        val value = restartBufferInMillis?.let { offsetMillis ->
            val startTime = when {
                now - startTime > offsetMillis -> now - offsetMillis
                else -> startTime
            }
            now - (startTime + position)
        }

        return value ?: startTime
    }

    private fun PlayerDataModel.getProgressPosition() = when {
        isRestart -> stopMarkerPosition
        isLive -> {
            // abs keeps the elapsed time non-negative even if the start lies ahead of now.
            abs(now - startTime)
        }

        else -> stopMarkerPosition
    }

    /**
     * Restart grows with now, live spans the program from start to end, and on-demand uses the
     * model's duration function.
     */
    private fun PlayerDataModel.timelineLength() = when {
        isRestart -> now - startTime
        isLive -> endTime - startTime
        else -> duration()
    }

    /**
     * A null input stays null, so updateSeekBar keeps its existing items and commercial checks are
     * skipped.
     */
    private fun List<StreamInterval>?.toFfRestrictions() = this?.let {
        StreamIntervalMapper.toProgressItems(it)
    }

    private fun PlayerDataModel.duration() = duration.invoke()

    /**
     * Returns the same codes that isPlaying compares against.
     */
    private fun FontIcons.getPlayPauseIconCode(isPlaying: Boolean): String {
        return if (isPlaying) "e94c" else "e94d"
    }

    companion object {
        private const val DRAGGING_HYSTERESIS_IN_MILLIS = 250L

        /**
         * These values are swapped between the controls and the sheet, and whichever holds 100
         * draws above the other.
         */
        private const val TOP_ELEVATION = 100f
        private const val BOTTOM_ELEVATION = 1f
    }
}
