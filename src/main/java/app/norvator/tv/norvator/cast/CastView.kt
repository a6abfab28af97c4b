/*
 * Hosts the cast controls as a bottom sheet that switches between a mini controller and a full
 * controller, and keeps both in step with a CastController. setup must run first: it prepares the
 * controller, inflates and binds the views, registers castCallback and starts collecting the
 * track, bookmark and player flows. Controller events then go through castCallback into private
 * methods that swap the asset list, refresh the current asset's views and show or hide the sheet.
 * Sheet state also drives the current asset: hiding the sheet moves currentAsset into
 * assetToUpdateStopMarker, which disconnectCastDevice reports through
 * CastViewCallback.onStopMarkerUpdate.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obteria.kplus.R
import utils.ContextUtils
import d5.DrawableUtils
import e.BookmarkStatus
import analytics.AnalyticsTracker
import e1.viewScope
import casticon.CastIconHelper
import g.BottomSheetHelper
import g.CastAdapter
import g.CastController
import g.CastPageTransformer
import g.PlayerSeekBarController
import g0.ImageLoader
import tracks.MediaTrack
import h.CastControllerCallback
import h.CastViewCallback
import h.FfRestrictions
import i.AnalyticsProvider
import dialog.DialogHelper
import javax.inject.Inject
import kotlinx.coroutines.launch
import util.ViewUtils
import translation.TranslatableContext
import o2.PinAction
import o2.PinContract
import o2.PinRequest
import pin.PinResult
import translation.Translator
import s2.CastDeviceController
import s2.CastDeviceInfo
import castsession.CastState
import tv.norvator.norvator_components.FontImageView
import xg.FontIconDrawable
import util.AssetUtils
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Is also the PlayerSeekBarController listener, so it feeds the seek bar with the player's
 * duration and progress and receives its seek and progress events; members are injected in the
 * init block at the end of the class.
 */
class CastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CoordinatorLayout(context, attrs, defStyleAttr), PlayerSeekBarController.Listener {

    /**
     * Set in setup and used as the lifecycle owner for LiveData, as the source of lifecycleScope
     * and as the dialog context; cleanupOnDetach checks isInitialized before touching it.
     */
    private lateinit var activity: TranslatableContext

    @Inject
    lateinit var translator: Translator

    private lateinit var bottomSheet: ConstraintLayout

    @Inject
    lateinit var castController: CastController

    @Inject
    lateinit var castDeviceController: CastDeviceController

    /**
     * Registered in bindViews; onPinRequired launches it and hands the entered PIN back to the
     * waiting RequestActions.
     */
    lateinit var pinContract: ActivityResultLauncher<PinRequest>

    private var callback: CastViewCallback? = null

    /**
     * Stays null until setupBottomSheet runs, so the public sheet queries give defaults before
     * setup.
     */
    private var sheetBehavior: NoStateBottomSheetBehavior<ConstraintLayout>? = null

    private lateinit var miniControllerLayout: ConstraintLayout
    private lateinit var fullControllerLayout: ConstraintLayout
    private lateinit var playPauseControl: FontImageView
    private lateinit var miniPlayPauseControl: FontImageView
    private lateinit var castViewPager: ViewPager2
    private lateinit var seekBar: CustomSeekBar
    private lateinit var endTime: TextView

    private var playerSeekBarController: PlayerSeekBarController? = null

    /**
     * True only while resumeCastSessionIfAvailable is inside castController.resumeSession;
     * resumeCastSession returns at once when it is set.
     */
    private var tryToResumeSession = false

    /**
     * Turns every controller event into a call on this view; added in setup and again each time
     * resumeCastSession runs.
     */
    private val castCallback: CastControllerCallback = object : CastControllerCallback {
        override fun onPlayStarted(startingPoint: PlayerStartingPoint?) {
            sendPlayAnalytics(startingPoint)
        }

        override fun onDisconnect() {
            disconnectCastDevice()
        }

        override fun onPlaybackStopped() {
            stopPlayback(isManual = true)
        }

        // Showing collapses the sheet only when it is hidden; hiding sets it hideable and then
        // hidden.
        override fun onControllerVisibilityChanged(show: Boolean) {
            if (show) {
                collapseBottomSheet()
            } else {
                hideController()
            }
        }

        override fun onPlayingStatusChanged(isPlaying: Boolean) {
            setPlayingStatusOfPlayer(isPlaying = isPlaying)
        }

        override fun onAssetListChanged(selectedAsset: CastAsset, assetList: ArrayList<CastAsset>) {
            setAssetListAndSelect(castAsset = selectedAsset, castAssetList = assetList)
        }

        override fun onComplexAssetSelected(selectedAsset: CastAsset, assetList: ArrayList<CastAsset>) {
            selectComplexAsset(castAsset = selectedAsset, castAssetList = assetList)
        }

        override fun onAssetChanged(asset: CastAsset, isLive: Boolean) {
            setCurrentAssetAndRefresh(castAsset = asset, isLive = isLive)
        }

        // Pushes the active ids as strings into the track picker, then asks the controller to
        // refresh the track list through a handler bound to this view.
        override fun onActiveTracksChanged(activeTrackIds: LongArray?) {
            trackSelection.setActiveTracks(activeTrackIds?.map { it.toString() })
            castController.requestTrackUpdate(MediaTracksHandler(this@CastView))
        }

        override fun onError(asset: ShortAsset?, error: GenericErrorResponse) {
            // Falls back to the raw error label when no translation exists; the title is the
            // asset's title or a generic translated player error title.
            val message = translator.translateError(
                label = error.label,
                error = error.userCode
            ) { error.label }

            val title = asset?.title ?: translator.translate("sg.ui.error.player.title")
            DialogHelper.showDialog(context = activity, isDialogShown = false, titleText = title, messageText = message)
        }

        override fun onAssetUpdated(asset: CastAsset) {
            updateCastAssetInList(asset)
        }

        override fun onSingleAsset(asset: CastAsset) {
            setSingleAsset(asset)
        }

        override fun onPinRequired(requestActions: RequestActions) {
            // Hands the PIN result straight to requestActions through the request callback;
            // onPinResult only logs.
            pinContract.launch(
                PinRequest(
                    action = PinAction.VERIFY,
                    callback = { pinResult -> requestActions.onPinEntered(pinResult) }
                )
            )
        }

        override fun onPaused() {
            sendPauseAnalytics()
        }
    }

    private var isPlaying: Boolean = false

    private lateinit var backgroundImage: ImageView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView

    /**
     * Chosen once at construction from the orientation at that moment; a later configuration
     * change does not update it.
     */
    private val imageType: AssetImageType =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) AssetImageType.LANDSCAPE else AssetImageType.PORTRAIT

    private lateinit var miniControllerImage: ImageView

    private var currentAsset: CastAsset? = null

    /**
     * Holds the last asset that was current when the sheet was hidden or the device disconnected,
     * and is passed to onStopMarkerUpdate.
     */
    private var assetToUpdateStopMarker: CastAsset? = null

    /**
     * Mirrors the list last submitted to adapter, so a ViewPager2 position indexes straight into
     * it.
     */
    private var currentAssetList: ArrayList<CastAsset> = ArrayList()

    private lateinit var castingButton: FontImageView
    private val castIconHelper = CastIconHelper()

    private lateinit var adapter: CastAdapter
    /**
     * A swipe or an item click while the sheet is expanded starts live playback of that page's
     * channel; selections made while collapsed, such as setCurrentItem in setAssetListAndSelect,
     * change the page only.
     */
    private val viewPager2Listener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (isBottomSheetExpanded()) {
                // Always builds a LIVE_TV asset whatever the list entry's own stream type is,
                // keeping its asset, channel and playlist parameter.
                castController.playChannel(
                    CastAsset(
                        asset = currentAssetList[position].asset,
                        channel = currentAssetList[position].channel,
                        streamType = StreamType.LIVE_TV,
                        playlistParam = currentAssetList[position].playlistParam
                    )
                )
            }
        }
    }

    private lateinit var miniTitle: TextView
    private lateinit var miniSubtitle: TextView
    private lateinit var miniCustomSeekBar: AppCompatSeekBar
    private lateinit var restartSeekBackwardButton: FontImageView
    private lateinit var liveSeekForwardButton: FontImageView
    private lateinit var bookmarkButton: FontImageView
    private lateinit var castDeviceInfo: TextView
    private lateinit var subtitlesButton: FontImageView
    private lateinit var trackSelection: AudioTextTrackSelectionView

    /**
     * Replaced per asset by setTranslationUpdateAction; the player flow collector calls it so
     * titles and device text are translated again.
     */
    internal var doOnTranslationUpdate: () -> Unit = {}

    /**
     * Only ever turns restriction on: a null or unrestricted value changes nothing and does not
     * undo an earlier restriction.
     */
    private fun setFFRestrictions(restrictions: FfRestrictions?) {
        if (restrictions?.fastForwardRestricted == true) {
            playerSeekBarController?.setFastForwardRestricted(restrictions.fastForwardRestricted)
            // Hides the forward button only when it carries the seek-forward icon set by
            // setupLiveSeekButton, not the go-live icon from setupLiveSeekForward.
            if (liveSeekForwardButton.iconCode == "e949") {
                updateControlVisibility(view = liveSeekForwardButton, isVisible = false)
            }
        }
    }

    private fun setMediaTracks(mediaTracks: ArrayList<MediaTrack>?) {
        val drawable: Drawable = subtitlesButton.drawable
        DrawableUtils.setTint(
            drawable,
            FontIconDrawable.stateColors(context, R.color.secondaryText, R.color.playerTextIconsColor)
        )
        // Track selection is only useful when there is more than one track to choose from
        updateControlVisibility(view = subtitlesButton, isVisible = (mediaTracks?.size ?: 0) > 1)

        // A null list clears the picker with an empty one.
        trackSelection.setMediaTracks(mediaTracks ?: ArrayList())
    }

    /**
     * Exposed so collectors elsewhere can route flow values into this view's private update
     * methods.
     */
    internal val mediaTracksObserver: suspend (ArrayList<MediaTrack>) -> Unit = { mediaTracks ->
        setMediaTracks(mediaTracks = mediaTracks)
    }

    internal val ffRestrictionsObserver: suspend (FfRestrictions?) -> Unit = { restrictions ->
        setFFRestrictions(restrictions = restrictions)
    }

    /**
     * Uses the annotation-based lifecycle API: activity destruction runs cleanup, and each resume
     * tries to restore the cast session.
     */
    private val activityLifecycleObserver: LifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            cleanupOnDetach()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            resumeCastSession()
        }
    }

    /**
     * Looked up on every use rather than held, so each event goes to the tracker the provider
     * currently returns.
     */
    private val analytics: AnalyticsTracker
        get() = AnalyticsProvider.getTracker()

    override fun onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow")

        super.onAttachedToWindow()

        // Before setup sheetBehavior is null and updateControllersAlpha changes nothing;
        // afterwards it restores the alpha pair for the sheet's state after a reattach.
        updateControllersAlpha()

        registerLayoutImageLoad()
    }

    /**
     * Order matters: activity must be set before bindViews, which registers the PIN launcher and
     * observes LiveData with it, and castCallback is added before listening starts so the first
     * events reach it.
     */
    fun setup(activity: TranslatableContext, callback: CastViewCallback) {
        castController.prepare()
        this.activity = activity
        this.callback = callback
        activity.lifecycle.addObserver(activityLifecycleObserver)
        bindViews()
        castController.addCallback(callback = castCallback)
        castController.startListening()
        initMediaIdentifierObserver()
    }

    /** Sets the view up for a navigation screen, whose callback hears the cast button and the asset the cast ended on. */
    fun attach(activity: TranslatableContext, callback: callbacks.CastViewCallback) = setup(activity, object : CastViewCallback {
        override fun onCastButtonClicked(view: View) = callback.onCastViewClicked(view)
        override fun onStopMarkerUpdate(asset: CastAsset) = callback.onCurrentAssetChanged(asset)
    })

    /**
     * Each of these three collectors runs in viewScope and does nothing if the controller returns
     * no flow.
     */
    private fun observeTrackStateFlow() {
        viewScope().launch {
            castController.getTrackStateFlow()?.collect(MediaTracksCollector(this@CastView))
        }
    }

    private fun observeBookmarkFlow() {
        viewScope().launch {
            castController.getBookmarkFlow()?.collect(FfRestrictionsCollector(this@CastView))
        }
    }

    private fun observeCastPlayerFlow() {
        viewScope().launch {
            castController.getCastPlayerFlow()?.collect(TranslationUpdateCollector(this@CastView))
        }
    }

    /**
     * Playback controls for live views reach the live branch only for LIVE_TV or RESTART streams
     * whose asset is a ShortEpg; anything else returns after the seek bar set-up.
     */
    private fun setupPlaybackControls(asset: CastAsset) {
        setUpSeekBarControls(asset = asset)

        if (asset.streamType != StreamType.LIVE_TV && asset.streamType != StreamType.RESTART || asset.asset !is ShortEpg) return
        playerSeekBarController?.showLiveControls()

        // Resets the mini seek bar to zero and uses the programme end time as its max, so a
        // ShortEpg with endTime 0 keeps the previous max.
        onProgressChanged(0L, (asset.asset as ShortEpg).endTime)
    }

    /**
     * Does nothing when no player exists; otherwise resets the controller, loads the asset, syncs
     * the mini bar to the player and routes later progress through PositionChangeHandler.
     */
    private fun setUpSeekBarControls(asset: CastAsset) {
        castController.getPlayer()?.let { player ->
            playerSeekBarController?.reset()
            playerSeekBarController?.setAsset(asset)
            onProgressChanged(player.currentPosition, player.duration)
            playerSeekBarController?.setOnProgressChangedListener(PositionChangeHandler(this))
        }
    }

    /**
     * Unlike setUpSeekBarControls it skips reset and the progress listener, keeping the
     * controller's current state and just reapplying the asset and position.
     */
    private fun setupSeekBarWithLastValue(asset: CastAsset?) {
        val player = castController.getPlayer()
        if (player != null && asset != null) {
            playerSeekBarController?.setAsset(asset)
            onProgressChanged(player.currentPosition, player.duration)
        }
    }

    /**
     * Runs on the activity's ON_DESTROY; returns early if setup never ran, because activity would
     * be uninitialised.
     */
    private fun cleanupOnDetach() {
        Log.d(TAG, "onDetachedFromWindow: ${hashCode()}")

        if (!this::activity.isInitialized) return

        castController.detachFromCast()
        activity.lifecycle.removeObserver(activityLifecycleObserver)
        playerSeekBarController?.release()
        tryToResumeSession = false
    }

    private fun bindViews() {
        // Inflates cast_controller into this view and keeps its bottom_sheet; every other view is
        // looked up under the mini or full controller inside it.
        bottomSheet =
            ViewUtils.inflateLayout(this, R.layout.cast_controller, true).findViewById(R.id.bottom_sheet)

        miniControllerLayout = bottomSheet.findViewById(R.id.mini_controller)
        fullControllerLayout = bottomSheet.findViewById(R.id.full_controller)
        miniControllerImage = miniControllerLayout.findViewById(R.id.icon_view)
        miniPlayPauseControl = miniControllerLayout.findViewById(R.id.play_cast)

        restartSeekBackwardButton = fullControllerLayout.findViewById(R.id.restart_seek_backward_button)
        liveSeekForwardButton = fullControllerLayout.findViewById(R.id.live_seek_forward_button)
        subtitlesButton = fullControllerLayout.findViewById(R.id.subtitles_button)
        bookmarkButton = fullControllerLayout.findViewById(R.id.bookmark_button)
        castingButton = fullControllerLayout.findViewById(R.id.casting_button)
        playPauseControl = fullControllerLayout.findViewById(R.id.play_pause_control)
        castViewPager = fullControllerLayout.findViewById(R.id.cast_view_pager)
        title = fullControllerLayout.findViewById(R.id.title)
        subtitle = fullControllerLayout.findViewById(R.id.subtitle)
        backgroundImage = fullControllerLayout.findViewById(R.id.background_image_view)
        miniTitle = miniControllerLayout.findViewById(R.id.mini_title)
        miniSubtitle = miniControllerLayout.findViewById(R.id.mini_subtitle)
        miniCustomSeekBar = miniControllerLayout.findViewById(R.id.seek_bar_mini)
        trackSelection = fullControllerLayout.findViewById(R.id.track_selection)
        castDeviceInfo = fullControllerLayout.findViewById(R.id.casting_device_info)
        seekBar = fullControllerLayout.findViewById(R.id.seekBar)
        endTime = fullControllerLayout.findViewById(R.id.endTime)
        // Must follow the seekBar and endTime lookups, since the controller is built around those
        // two views.
        playerSeekBarController = PlayerSeekBarController(seekBar, endTime, this)

        pinContract = activity.registerForActivityResult(PinContract(), ::onPinResult)

        Log.d(TAG, "Init cast View")

        // These steps rely on the fields bound above; observeCastState also needs activity as
        // lifecycle owner.
        setupBottomSheet()
        setupCastingButton()
        setupCastViewPager()
        setupControlClicks()
        observeCastState()
    }

    /**
     * Replaces the list, then switches the current asset only when an entry with the same channel
     * id holds a different asset; no match or the same asset id leaves the current asset and views
     * alone.
     */
    private fun selectComplexAsset(castAsset: CastAsset, castAssetList: ArrayList<CastAsset>) {
        val newList = castAssetList

        adapter.submit(newList)

        currentAssetList.clear()
        currentAssetList.addAll(newList)

        // The channel null check stops an entry without a channel from matching an incoming asset
        // that also has none.
        val selectedAsset = newList.find { it.channel != null && it.channel?.id == castAsset.channel?.id }
        val assetUpdated =
            if (selectedAsset?.asset?.id != castAsset.asset.id) selectedAsset else null

        assetUpdated?.let {
            currentAsset = it
            castController.setCurrentAsset(it)
            // Entries are treated as live only when their stream type is LIVE_TV, which decides
            // whether the seek bar is set up again.
            updateCurrentAssetViews(castAsset = it, isLive = it.streamType == StreamType.LIVE_TV)
        }
    }

    /**
     * Wraps the one asset as the whole list, so the pager shows a single page, and makes it
     * current with isLive defaulting to true.
     */
    private fun setSingleAsset(castAsset: CastAsset) {
        adapter.submit(arrayListOf(castAsset))

        currentAssetList.clear()
        currentAssetList.addAll(arrayListOf(castAsset))

        setCurrentAssetAndRefresh(castAsset = castAsset)
    }

    private fun setAssetListAndSelect(castAsset: CastAsset, castAssetList: ArrayList<CastAsset>) {
        val newList = castAssetList

        adapter.submit(newList)

        currentAssetList.clear()
        currentAssetList.addAll(newList)

        // Matches by channel id only, so an incoming asset with no channel matches the first entry
        // that also has none; with no match the pager stays where it was.
        val assetPosition = newList.indexOfFirst { castAssetFromList ->
            castAsset.channel?.id == castAssetFromList.channel?.id
        }
        if (assetPosition >= 0) {
            // Jumps without animation; the page listener plays the channel only if the sheet is
            // already expanded.
            castViewPager.setCurrentItem(assetPosition, false)
        }

        setCurrentAssetAndRefresh(castAsset = castAsset)
    }

    /**
     * Needs a channel on the incoming asset; when several entries share the channel id the last
     * one is replaced, and without a match nothing is submitted.
     */
    private fun updateCastAssetInList(asset: CastAsset) {
        var assetToUpdatePosition = -1
        currentAssetList.forEachIndexed { index, castAsset ->
            if (asset.channel != null && castAsset.channel?.id == asset.channel?.id) {
                assetToUpdatePosition = index
            }
        }
        if (assetToUpdatePosition >= 0) {
            currentAssetList[assetToUpdatePosition] = asset
            adapter.submit(currentAssetList)
        }
    }

    /**
     * A non-live update still refreshes the views but leaves currentAsset unchanged, and passes
     * isLive on as true, so the seek bar set-up still runs.
     */
    private fun setCurrentAssetAndRefresh(castAsset: CastAsset, isLive: Boolean = true) {
        if (isLive) {
            currentAsset = castAsset
        }
        updateCurrentAssetViews(castAsset = castAsset)
        updateControllersAlpha()
    }

    /**
     * Sends nothing if either the current asset or the starting point is missing; series fields
     * are filled only for episodes or assets AssetUtils recognises.
     */
    private fun sendPlayAnalytics(startingPoint: PlayerStartingPoint?) {
        val asset = currentAsset?.asset
        if (asset != null && startingPoint != null) {
            analytics.trackPlayerEvent(
                "play",
                PADE_ID,
                startingPoint,
                asset.type.type,
                asset.title,
                AssetUtils.getContentId(asset),
                (asset as? EpisodeAsset)?.seriesTitle,
                AssetUtils.getProgramSeries(asset)
            )
        }
    }

    private fun setupBottomSheet() {
        // The behavior is looked up from the bottom sheet view's layout params, so this only works
        // after bindViews inflated the layout.
        sheetBehavior = NoStateBottomSheetBehavior.findBehavior(bottomSheet)

        // When setup runs with no active cast, the sheet starts hidden.
        if (castController.getCastState().value != CastState.STATE_CASTING) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        sheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // slideOffset is 0 when collapsed and 1 when expanded, so the mini controller fades
            // out as the full one fades in.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                updateMiniControllerAlpha(alpha = slideOffset)
                updateFullControllerAlpha(alpha = slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, state: Int) {
                when (state) {
                    // Hiding keeps the last current asset as the stop marker and clears
                    // currentAsset, so a later resume treats the session as having no asset.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        if (currentAsset != null) {
                            assetToUpdateStopMarker = currentAsset
                        }
                        currentAsset = null
                    }

                    else -> if (castController.getCastState().value != CastState.STATE_CASTING) {
                        hideController()
                    }
                }
            }
        })
    }

    /**
     * Mini controller: the offset is capped at 0.2 and scaled by 5, so 0.1 gives alpha 0.5 and any
     * offset from 0.2 up gives 0; only exactly 0 makes the layout GONE.
     */
    private fun updateMiniControllerAlpha(alpha: Float) {
        miniControllerLayout.alpha = 1f - min(alpha, MINI_CONTROLLER_MAX_ALPHA_VALUE) * 5
        miniControllerLayout.visibility = when (miniControllerLayout.alpha) {
            in 0f..0f -> View.GONE
            else -> View.VISIBLE
        }
    }

    private fun updateFullControllerAlpha(alpha: Float) {
        // Fades in over the last 80% of the slide
        val normalizedAlpha = (alpha - 0.2f).coerceAtLeast(0.0f) * 1.25f
        fullControllerLayout.alpha = normalizedAlpha
    }

    private fun disconnectCastDevice() {
        // Saved before hiding, because the hidden-state callback clears currentAsset; if it is
        // already null the marker left by an earlier hide is reported instead.
        currentAsset?.let { assetToUpdateStopMarker = it }
        hideController()
        playerSeekBarController?.reset()
        castDeviceController.disconnect()
        assetToUpdateStopMarker?.let { callback?.onStopMarkerUpdate(it) }
    }

    /**
     * These three listener properties read the live player each time and give 0 or null when no
     * player exists.
     */
    override val duration: Long
        get() = castController.getPlayer()?.duration ?: 0

    override val durationRange: Long?
        get() = castController.getPlayer()?.durationRange

    override val progress: Long
        get() = castController.getPlayer()?.currentPosition ?: 0

    fun getPeekHeight(): Int {
        return sheetBehavior?.peekHeight ?: 0
    }

    /**
     * Replays the current state to the new callback at once, so a caller can lay itself out
     * without waiting for the next state change; before setup nothing is added.
     */
    fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        sheetBehavior?.apply {
            addBottomSheetCallback(callback)
            callback.onStateChanged(this@CastView.bottomSheet, state)
        }
    }

    fun isBottomSheetExpanded(): Boolean {
        return sheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * With no behavior yet, null is not STATE_HIDDEN, so this reports visible.
     */
    fun isBottomSheetVisible(): Boolean {
        return sheetBehavior?.state != BottomSheetBehavior.STATE_HIDDEN
    }

    private fun registerCastCallback() {
        castController.addCallback(callback = castCallback)
    }

    /**
     * Marks the bookmark as set with a fixed icon and color; a message from the toggle is shown as
     * a tooltip offset by this view's current translationY.
     */
    private fun setBookmarkControl(message: String? = null) {
        bookmarkButton.applyIcon(
            BOOKMARK_IMAGE_URI,
            iconColor = FontIconDrawable.singleColor(context, R.color.playerTextIconsColor)
        )
        bookmarkButton.isSelected = true
        if (message != null) {
            DialogHelper.showTooltip(anchor = fullControllerLayout, message = message, yOffset = translationY)
        }
    }

    /**
     * Only swaps the icon and leaves isSelected as it was, unlike the added state.
     */
    private fun setBookmarkRemovedState(errorMessage: String? = null) {
        bookmarkButton.applyIcon("e96b")
        if (errorMessage != null) {
            DialogHelper.showTooltip(anchor = fullControllerLayout, message = errorMessage, yOffset = translationY)
        }
    }

    private fun setupRestartSeekBackward() {
        val iconColor =
            FontIconDrawable.stateColors(context, R.color.secondaryText, R.color.playerTextIconsColor)
        restartSeekBackwardButton.applyIcon("e94a", iconTint = iconColor)
        restartSeekBackwardButton.isSelected = true
        restartSeekBackwardButton.setOnClickListener {
            // BUTTON_SEEK_VALUE is 30, so this seeks by -30,000 ms; the forward button seeks by
            // +30,000 ms.
            playerSeekBarController?.seekBy(TimeUnit.SECONDS.toMillis(-BUTTON_SEEK_VALUE.toLong()))
            analytics.trackSeek()
        }
    }

    private fun setupLiveSeekButton() {
        val iconColor =
            FontIconDrawable.stateColors(context, R.color.secondaryText, R.color.playerTextIconsColor)
        liveSeekForwardButton.applyIcon("e949", iconTint = iconColor)
        liveSeekForwardButton.isSelected = true
        liveSeekForwardButton.setOnClickListener {
            playerSeekBarController?.seekBy(TimeUnit.SECONDS.toMillis(BUTTON_SEEK_VALUE.toLong()))
            analytics.trackSeek()
        }
    }

    private fun setupSeekButtons() {
        setupRestartSeekBackward()
        setupLiveSeekButton()
    }

    private fun setupCastingButton() {
        castingButton.setOnClickListener {
            callback?.onCastButtonClicked(it)
        }
        // When the helper reports no icon code, a fixed default code is shown.
        castIconHelper.setListener { setCastConnectionIcon(it ?: "e92b") }
    }

    private fun setCastConnectionIcon(iconCode: String) {
        castingButton.applyIcon(iconCode)
    }

    private fun setCastIcon(castState: CastState) {
        castIconHelper.update(castState)
    }

    private fun onPinResult(result: PinResult) {
        // PinContract has already handed the result to the request's callback.
        Log.d(TAG, "PIN result: $result")
    }

    private fun setupCastViewPager() {
        // Clicking a pager item only moves to its page; playback then follows the page listener
        // rules.
        val clickMethod: (Int) -> Unit = {
            castViewPager.setCurrentItem(it, false)
        }

        adapter = CastAdapter(clickEvent = clickMethod)
        castViewPager.adapter = adapter
        // ViewPager2's first child is its internal RecyclerView; it gets a fixed id here.
        castViewPager.offscreenPageLimit = 3
        castViewPager.getChildAt(0).id = R.id.view_pager_2
        castViewPager.setPageTransformer(CastPageTransformer(context = context))
        registerPageChangeListener()
    }

    private fun registerLayoutImageLoad() {
        // Once laid out, the background image is loaded for the current asset if there is one;
        // assigning layoutParams back asks for another layout pass with the same params.
        ViewUtils.onLayoutReady(this) {
            val params = layoutParams as ViewGroup.LayoutParams
            currentAsset?.let {
                loadAssetImage(
                    asset = it,
                    imageView = backgroundImage,
                    observe = true,
                    imageType = imageType
                )
            }

            layoutParams = params
        }
    }

    private fun registerPageChangeListener() {
        Log.d(TAG, "registerOnPageChangeCallback")
        castViewPager.registerOnPageChangeCallback(viewPager2Listener)
    }

    private fun observeCastState() {
        // Both track collectors run in the activity's lifecycleScope and are started once per
        // bindViews.
        observeActiveTracks()
        observeOnSelectedTracks()

        // LiveData observers tied to the activity, so updates stop when it is destroyed.
        castController.getCastState().observe(activity) { castState ->
            onCastStateChanged(castState = castState)
        }

        castController.getCastDeviceInfo().observe(activity) { castDeviceInfo ->
            onCastDeviceChanged(deviceInfo = castDeviceInfo)
        }
    }

    /**
     * Every state updates the icon; casting with a hidden sheet and a known asset just shows the
     * mini controller, any other casting case tries to resume, and all other states hide the
     * sheet.
     */
    private fun onCastStateChanged(castState: CastState) {
        setCastIcon(castState)
        when (castState) {
            CastState.STATE_CASTING -> {
                if (!isBottomSheetVisible() && currentAsset != null) {
                    collapseBottomSheet()
                } else {
                    resumeCastSession()
                }
            }

            else -> hideController()
        }
    }

    private fun setupControlClicks() {
        // The mini controller's close button disconnects the device, and a tap anywhere else on it
        // toggles the sheet.
        miniControllerLayout.findViewById<FontImageView>(R.id.close_cast)
            .setOnClickListener { disconnectCastDevice() }
        miniControllerLayout.setOnClickListener { toggleBottomSheet() }
        playPauseControl.setOnClickListener { togglePlayPause() }
        miniPlayPauseControl.setOnClickListener { togglePlayPause() }
        fullControllerLayout.findViewById<FontImageView>(R.id.collapse_controller)
            .setOnClickListener { toggleBottomSheet() }
        subtitlesButton.setOnClickListener {
            toggleTrackSelection()
        }
    }

    private fun toggleTrackSelection() {
        trackSelection.show()
    }

    private fun togglePlayPause() {
        castController.playPause()
    }

    /**
     * Only COLLAPSED goes to EXPANDED; every other state, including HIDDEN and EXPANDED, goes to
     * COLLAPSED.
     */
    fun toggleBottomSheet() {
        sheetBehavior?.state = when (sheetBehavior?.state) {
            BottomSheetBehavior.STATE_COLLAPSED -> BottomSheetBehavior.STATE_EXPANDED
            else -> BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * This will resume the session only if
     * - there is no current asset, or
     * - the current asset is not the one playing on the device
     */
    private fun resumeCastSession() {
        // Returns at once when called from inside resumeCastSessionIfAvailable.
        if (tryToResumeSession) return
        Log.d(TAG, "CastView onResume")

        registerCastCallback()

        updateControllersAlpha()

        // The device's current id may be an asset id or a channel id, so both are compared.
        if (currentAsset != null &&
            (currentAsset?.asset?.id == castController.getCurrentId() ||
                    currentAsset?.channel?.id == castController.getCurrentId())
        ) {
            // An active session needs no work; otherwise the seek bar is restored from the player
            // and the sheet shown.
            if (castController.isSessionActive()) {
                return
            }

            setupSeekBarWithLastValue(currentAsset)

            collapseBottomSheet()
        } else {
            resumeCastSessionIfAvailable()
        }
    }

    private fun resumeCastSessionIfAvailable() {
        // With cast unavailable on this context, nothing is resumed and the flag is never set.
        if (!ContextUtils.isCastAvailable(context)) return
        tryToResumeSession = true
        castController.resumeSession()
        tryToResumeSession = false
    }

    private fun collapseBottomSheet() {
        // Acts only from HIDDEN, so a collapsed or expanded sheet is left where it is; afterwards
        // the sheet is made non-hideable so it cannot be swiped away.
        if (!isBottomSheetVisible()) {
            sheetBehavior?.let {
                BottomSheetHelper.setState(it, bottomSheet, BottomSheetBehavior.STATE_COLLAPSED)
            }
            sheetBehavior?.isHideable = false
        }
    }

    private fun hideController() {
        if (isBottomSheetVisible()) {
            // BottomSheetBehavior only accepts STATE_HIDDEN while hideable, so the flag is set
            // before the state change.
            sheetBehavior?.isHideable = true
            sheetBehavior?.let {
                BottomSheetHelper.setState(it, bottomSheet, BottomSheetBehavior.STATE_HIDDEN)
            }
            castController.hideMiniController()
        }
    }

    private fun initMediaIdentifierObserver() {
        Log.d(TAG, "initMediaIdentifierObserver")

        observeTrackStateFlow()
        observeBookmarkFlow()
        observeCastPlayerFlow()
    }

    private fun observeActiveTracks() {
        // Choices in the track picker are forwarded to the controller as the active tracks.
        activity.lifecycleScope.launch {
            trackSelection.activeTracksFlow.collect { activeTracks ->
                castController.setActiveTracks(activeTracks)
            }
        }
    }

    private fun observeOnSelectedTracks() {
        activity.lifecycleScope.launch {
            trackSelection.onSelectedFlow.collect { mediaTrack -> onSubtitleTrackSelected(mediaTrack) }
        }
    }

    /**
     * Defaults to non-manual; the controller's stopped callback calls it with true; the mini play
     * button is made visible again.
     */
    fun stopPlayback(isManual: Boolean = false) {
        castController.setPlaybackStopped(isManual)
        miniPlayPauseControl.visibility = View.VISIBLE
    }

    /**
     * Updates all the views that show the given asset.
     */
    private fun updateCurrentAssetViews(castAsset: CastAsset, isLive: Boolean = true) {
        Log.d(TAG, "setCurrentAssetView: ${hashCode()}")

        // The background follows the orientation image type and observes the image; the mini icon
        // uses a portrait image or the channel logo for live streams.
        loadAssetImage(
            asset = castAsset,
            imageView = backgroundImage,
            observe = true,
            imageType = imageType,
        )

        loadAssetImage(
            asset = castAsset,
            imageView = miniControllerImage,
            observe = false,
            isLiveCastPlayer = true,
            AssetImageType.PORTRAIT
        )

        setTitleAndSubtitle(castAsset = castAsset)

        // Hidden for LIVE_TV streams, where setCastControls also hides it.
        miniPlayPauseControl.visibility =
            if (castAsset.streamType != StreamType.LIVE_TV) View.VISIBLE else View.GONE
        setupBookmarkControl(asset = castAsset.asset)

        // Non-live updates keep the existing seek bar state.
        if (isLive) {
            setupPlaybackControls(asset = castAsset)
        }

        setCastControls(asset = castAsset)

        // Shows the mini controller when the sheet is hidden; has no effect when it is already
        // visible.
        collapseBottomSheet()

        setPlayingStatusOfPlayer(isPlaying = castController.isPlaying())

        setTranslationUpdateAction(castAsset = castAsset)
    }

    /**
     * For live and restart streams on the mini controller the channel logo is preferred.
     */
    private fun loadAssetImage(
        asset: CastAsset,
        imageView: ImageView,
        observe: Boolean,
        isLiveCastPlayer: Boolean = false,
        imageType: AssetImageType = AssetImageType.PORTRAIT
    ) {
        val streamType = asset.streamType
        // The channel logo is used only on the live mini player for LIVE_TV or RESTART, falling
        // back to the asset image of the given type; with no image the loader receives a null url.
        val image = if (isLiveCastPlayer && (streamType == StreamType.LIVE_TV || streamType == StreamType.RESTART)) {
            asset.channel?.images?.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
                ?: asset.asset.images.getImageAndPickQuality(imageType)
        } else {
            asset.asset.images.getImageAndPickQuality(imageType)
        }
        // A failed load is logged and leaves the view as it was.
        try {
            ImageLoader.loadImage(
                imageView,
                image?.url,
                transformation = { ImageLoader.assetTransformation(image, observe) }
            )
        } catch (e: Exception) {
            Log.e(TAG, "Unable to load image.", e)
        }
    }

    private fun setPlayingStatusOfPlayer(isPlaying: Boolean) {
        this.isPlaying = isPlaying
        // Both play/pause buttons always show the same icon for the state.
        playPauseControl.applyIcon(if (this.isPlaying) "e94c" else "e94d")
        miniPlayPauseControl.applyIcon(if (this.isPlaying) "e94c" else "e94d")
    }

    private fun setTranslationUpdateAction(castAsset: CastAsset) {
        // The lambda captures this asset, so a translation refresh redraws the asset shown last;
        // the device line updates only when device info exists.
        doOnTranslationUpdate = {
            setTitleAndSubtitle(castAsset)
            castController.getCastDeviceInfo().value?.let {
                castDeviceInfo.text = translator.translate("sg.ui.castmenu.casting.to", it.deviceName)
            }
        }
    }

    /**
     * These internal entry points let collectors and handlers reach private update paths.
     */
    internal fun onMediaTracksChanged(mediaTracks: ArrayList<MediaTrack>) = setMediaTracks(mediaTracks)

    internal fun onRestartProgressTime(progress: Long) = updateRemainingTime(progress)

    internal fun onSubtitleTrackSelected(mediaTrack: MediaTrack?) {
        castController.selectTrack(mediaTrack)
        sendSubtitleAnalytics(mediaTrack)
    }

    /**
     * Restart streams only: remaining time is measured inside the programme's playing range.
     * Example: range 1000..4600 and progress 2000 give 3600 - 1000 = 2600; negative progress is
     * ignored.
     */
    private fun updateRemainingTime(progress: Long) {
        currentAsset?.let { castAsset ->
            if (castAsset.streamType == StreamType.RESTART && progress >= 0) {
                val asset = castAsset.asset as? ShortEpg
                asset?.playingRange?.apply {
                    val currentProgress = progress - first
                    val duration = last - first
                    castController.updateRemainingTime(duration - currentProgress)
                }
            }
        }
    }

    /**
     * Shows the title and subtitle of the asset, using the channel when there is one.
     */
    private fun setTitleAndSubtitle(castAsset: CastAsset) {
        // Runs in viewScope because building the subtitle is a suspend call; both controllers get
        // the same texts.
        viewScope().launch {
            val titleText = buildTitleText(castAsset.channel ?: castAsset.asset, castAsset.asset)
            val subtitleText = buildSubtitleText(castAsset.channel ?: castAsset.asset, castAsset.asset)

            miniTitle.text = titleText
            title.text = titleText
            subtitle.text = subtitleText
            miniSubtitle.text = subtitleText
        }
    }

    /**
     * The initial state is loaded asynchronously for the active profile, and the click listener is
     * replaced for each asset so toggling acts on the asset shown.
     */
    private fun setupBookmarkControl(asset: ShortAsset) {
        viewScope().launch {
            val result = castController.checkBookmark(asset, ContextUtils.getProfileId(context))
            if (result.status == BookmarkStatus.IS_ALREADY_ADDED) {
                setBookmarkControl()
            } else {
                setBookmarkRemovedState()
            }
        }
        bookmarkButton.setOnClickListener {
            this@CastView.viewScope().launch {
                val result = castController.toggleBookmark(asset)
                // Statuses other than ADDED and REMOVED leave the button unchanged.
                when (result.status) {
                    BookmarkStatus.ADDED -> setBookmarkControl(result.message)
                    BookmarkStatus.REMOVED -> setBookmarkRemovedState(result.message)
                    else -> {}
                }
            }
        }
    }

    private fun buildTitleText(mediaAsset: ShortAsset, asset: ShortAsset?): String? {
        val vod = asset as? ShortVod

        // For VOD the series title of the channel-or-asset is preferred over its title; otherwise
        // the asset's own title wins.
        return when {
            vod != null -> AssetUtils.getSeriesTitleOf(mediaAsset)
                ?: mediaAsset.title

            else -> asset?.title ?: mediaAsset.title
        }
    }

    /**
     * Episodes get their label and title; every other asset gets a single asset label. Both
     * variants end with a trailing space.
     */
    private suspend fun buildSubtitleText(mediaAsset: ShortAsset, asset: ShortAsset?): String {
        val subtitleBuilder = StringBuilder()
        var subtitleAdded = false

        val vod = asset as? ShortVod
        if (vod?.seriesEpisode != null) {
            subtitleBuilder.append(
                "${AssetUtils.getEpisodeLabel(asset)} ${vod.title} ".also {
                    subtitleAdded = true
                }
            )
        }

        if (!subtitleAdded) {
            subtitleBuilder.append("${AssetUtils.getAssetLabel(asset ?: mediaAsset)} ")
        }

        return subtitleBuilder.toString()
    }

    private fun sendPauseAnalytics() {
        // For a channel the title of the programme now on is sent; the last field is always null
        // for pause events.
        currentAsset?.asset?.let { asset ->
            analytics.trackPlayerEvent(
                "pause",
                PADE_ID,
                PlayerStartingPoint.MANUAL,
                asset.type.type,
                (asset as? ShortChannel)?.now?.title ?: asset.title,
                AssetUtils.getContentId(asset),
                AssetUtils.getSeriesTitleOf(asset),
                null
            )
        }
    }

    private fun sendSubtitleAnalytics(mediaTrack: MediaTrack?) {
        currentAsset?.asset?.let { asset ->
            analytics.trackSubtitle(
                pageId = PADE_ID,
                contentType = AssetUtils.getContentType(asset),
                contentId = AssetUtils.getContentId(asset),
                selectedAudio = when {
                    mediaTrack?.type == MediaTrack.TrackType.AUDIO -> mediaTrack.name
                    else -> null
                },
                selectedSubtitle = when {
                    mediaTrack == null -> {
                        translator.translate("sg.ui.action.disabled")
                    }

                    mediaTrack.type == MediaTrack.TrackType.TEXT -> {
                        mediaTrack.name
                    }

                    else -> null
                }
            )
        }
    }

    /**
     * A null device leaves the previous text in place.
     */
    private fun onCastDeviceChanged(deviceInfo: CastDeviceInfo?) {
        deviceInfo?.let {
            castDeviceInfo.text = translator.translate("sg.ui.castmenu.casting.to", it.deviceName)
        }
    }

    /**
     * Sets up the playback buttons for the stream type of the asset.
     */
    private fun setCastControls(asset: CastAsset) {
        // Starts from the reset state: subtitles hidden and the three playback buttons shown, then
        // each stream type adjusts it.
        resetControls()
        when (asset.streamType) {
            StreamType.LIVE_TV -> {
                setupLiveSeekForward()
                // The go-live button keeps VISIBLE through reset = true but is unselected and
                // unclickable while already live.
                updateControlVisibility(view = liveSeekForwardButton, isVisible = false, reset = true)
                setRestartControl(asset)
                miniPlayPauseControl.visibility = View.GONE
            }

            StreamType.RESTART -> {
                setupRestartSeekBackward()
                setupLiveSeekForward()
            }

            // Replays, VOD, trailers and PVR get the two 30-second seek buttons; other stream
            // types keep the reset state.
            StreamType.REPLAY, StreamType.VOD, StreamType.TRAILER -> setupSeekButtons()

            StreamType.PVR -> setupSeekButtons()

            else -> {}
        }
    }

    private fun setRestartControl(asset: CastAsset) {
        val iconColor =
            FontIconDrawable.stateColors(context, R.color.secondaryText, R.color.playerTextIconsColor)
        restartSeekBackwardButton.applyIcon("e9bd", iconTint = iconColor)
        restartSeekBackwardButton.isSelected = true
        // On a live stream this button stops playback instead of seeking.
        restartSeekBackwardButton.setOnClickListener {
            stopPlayback()
        }

        // A missing channel counts as allowing restart, but a missing or non-ShortEpg asset does
        // not; with restart off the restart, play/pause and forward buttons are hidden.
        val isRestartAvailable = (asset.channel?.isRestartAvailable ?: true) &&
                ((asset.asset as? ShortEpg)?.isRestartAvailable ?: false)
        if (!isRestartAvailable) {
            updateControlVisibility(view = restartSeekBackwardButton, isVisible = isRestartAvailable)
            updateControlVisibility(view = playPauseControl, isVisible = isRestartAvailable)
            updateControlVisibility(view = liveSeekForwardButton, isVisible = isRestartAvailable)
        }
    }

    private fun setupLiveSeekForward() {
        val iconColor =
            FontIconDrawable.stateColors(context, R.color.secondaryText, R.color.playerTextIconsColor)
        liveSeekForwardButton.applyIcon("e91a", iconTint = iconColor)
        liveSeekForwardButton.isSelected = true
        // Replays the current asset as LIVE_TV; nothing happens when there is no current asset.
        liveSeekForwardButton.setOnClickListener {
            currentAsset?.let { castAsset ->
                val newCastAsset = CastAsset(
                    asset = castAsset.asset,
                    channel = castAsset.channel,
                    streamType = StreamType.LIVE_TV,
                    playlistParam = castAsset.playlistParam
                )
                castController.setLiveAsset(newCastAsset)
                miniPlayPauseControl.visibility = View.GONE
            }
        }
    }

    private fun resetControls() {
        updateControlVisibility(view = subtitlesButton, isVisible = false)
        updateControlVisibility(view = playPauseControl, isVisible = true)
        updateControlVisibility(view = restartSeekBackwardButton, isVisible = true)
        updateControlVisibility(view = liveSeekForwardButton, isVisible = true)
    }

    /**
     * Selected and clickable follow isVisible; reset keeps the view VISIBLE even when disabled.
     */
    private fun updateControlVisibility(
        view: FontImageView,
        isVisible: Boolean,
        reset: Boolean = false,
    ) {
        view.isSelected = isVisible
        view.isClickable = isVisible
        view.visibility = if (isVisible || reset) View.VISIBLE else View.GONE
    }

    private fun updateControllersAlpha() {
        // Drag and settling states leave the alpha values as they are, since onSlide sets them
        // during movement.
        when (sheetBehavior?.state) {
            BottomSheetBehavior.STATE_EXPANDED -> setControllersAlpha(expanded = true)
            BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> setControllersAlpha(
                expanded = false
            )
        }
    }

    private fun setControllersAlpha(expanded: Boolean) {
        miniControllerLayout.alpha = if (expanded) 0f else 1f
        fullControllerLayout.alpha = if (expanded) 1f else 0f
    }

    override fun onSeekStart() {
        castController.beginSeek()
    }

    override fun onSeekTo(seekPoint: Long) {
        castController.getPlayer()?.seekTo(seekPoint.toInt())
    }

    override fun onProgressChanged(progress: Long, totalDuration: Long) {
        // Progress and duration are Longs narrowed to Int for the mini bar; a total of 0 keeps the
        // old max.
        miniCustomSeekBar.progress = progress.toInt()
        if (totalDuration != 0L) {
            miniCustomSeekBar.max = totalDuration.toInt()
        }
    }

    /**
     * Title and message arrive as translation keys and are translated here.
     */
    override fun showRestrictionDialog(
        title: String,
        message: String
    ) = DialogHelper.showDialog(
        context = activity,
        titleText = translator.translate(title),
        messageText = translator.translate(message)
    )

    companion object {
        private const val TAG = "CastView"

        private const val PADE_ID = "casting_controls"

        // Seconds, converted to milliseconds by the seek buttons.
        private const val BUTTON_SEEK_VALUE = 30
        // Multiplied by 5 in updateMiniControllerAlpha, so the cap maps to alpha 0.
        private const val MINI_CONTROLLER_MAX_ALPHA_VALUE = 0.2f

        private const val BOOKMARK_IMAGE_URI = "e96c"
    }

    init {
        // Placed last, so injection happens after all the property initializers above; none of
        // them read the injected members.
        ExApplication.component.inject(this)
    }
}
