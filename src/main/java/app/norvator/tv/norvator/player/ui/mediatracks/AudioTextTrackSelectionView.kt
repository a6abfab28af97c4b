/*
 * A full-screen overlay that lists audio and subtitle tracks through a TrackListAdapter and keeps
 * at most one active track per track type. Callers pass the available tracks to setMediaTracks and
 * the active track ids to setActiveTracks. User picks arrive through onTrackSelected, which
 * updates the map shared with the adapter and publishes the pick and the resulting active ids on
 * two StateFlows. The view starts hidden and transparent; show fades it in, and a tap on the close
 * icon or the background fades it out.
 */
package app.norvator.tv.norvator.player.ui.mediatracks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R
import extensions.lifecycleScope
import tracks.MediaTrack
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import translation.Translator
import p3.TrackListAdapter
import tv.norvator.norvator_components.FontImageView
import app.norvator.tv.norvator.media.tracks.TrackNameProvider

class AudioTextTrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs),
    TrackListAdapter.TrackSelectionListener {

    @Inject
    lateinit var translator: Translator

    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbarTitle: TextView
    private lateinit var closeButton: FontImageView
    private lateinit var toolbar: ConstraintLayout
    private var audioTextTrackSelectionViewAdapter: TrackListAdapter? = null

    private var mediaTracks: List<MediaTrack> = listOf()
    /**
     * Keyed by track type, so each type holds one track; a null value records that the type's
     * selection was cleared. setActiveTracks replaces the whole map, while onTrackSelected changes
     * one entry.
     */
    private var activeMediaTracks = hashMapOf<MediaTrack.TrackType, MediaTrack?>()
    private val trackNameProvider = TrackNameProvider(resources, false)

    /**
     * Holds the ids of the non-null active tracks, in the map's iteration order; as a StateFlow it
     * drops an emission equal to its current value.
     */
    private val _activeTracksFlow = MutableStateFlow(emptyList<String>())
    val activeTracksFlow: StateFlow<List<String>> = _activeTracksFlow

    private val _onSelectedFlow = MutableStateFlow<MediaTrack?>(null)
    val onSelectedFlow: StateFlow<MediaTrack?> = _onSelectedFlow

    // Use this to prevent unnecessary refreshes of the recylerview.
    private fun areSameTrackNames(
        hashMap: HashMap<MediaTrack.TrackType, MediaTrack?>?,
        otherTracks: List<String>?
    ): Boolean = hashMap?.values?.mapNotNull { it?.trackId } == otherTracks

    private fun toTrackList(map: Map<MediaTrack.TrackType, MediaTrack?>): List<MediaTrack> {
        return map.values.filterNotNull()
    }

    /**
     * Injection must run before setupRecyclerView, which reads the lateinit translator, and the
     * findViewById lookups only work after the layout is inflated into this view.
     */
    init {
        ExApplication.component.inject(this)
        setBackground(ColorDrawable(ContextCompat.getColor(context, R.color.backgroundAudioSelector)))
        View.inflate(context, R.layout.media_track_selection_view, this)
        // Starting at alpha 0 lets the first show fade in from transparent.
        visibility = View.GONE
        alpha = 0f
        closeButton = findViewById(R.id.toolbar_icon)
        recyclerView = findViewById(R.id.recycler_view)
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbar = findViewById(R.id.toolbar)
        closeButton.setOnClickListener {
            animateVisibility(false)
        }

        // A tap on the overlay outside the list closes it; isClickable is switched in
        // animateVisibility so the view only takes clicks while shown.
        setOnClickListener {
            animateVisibility(false)
        }
        setupRecyclerView()
    }

    private fun setupRecyclerView() {

        val audioTitle = translator.translate("sg.ui.player.audio")
        val subTitle = translator.translate("sg.ui.details.subtitles")
        toolbarTitle.text = translator.translate("sg.ui.details.languages")
        audioTextTrackSelectionViewAdapter = TrackListAdapter(trackNameProvider, audioTitle, subTitle, this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.adapter = audioTextTrackSelectionViewAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
        setupScrollListener(recyclerView)
    }

    fun show() {
        animateVisibility(true)
    }

    /**
     * Visibility is set before the 300 ms alpha animation starts and set again from the same flag
     * when it ends.
     */
    private fun animateVisibility(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
        isClickable = visible
        val alpha = if (visible) 1f else 0f
        animate()
            .alpha(alpha)
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    clearAnimation()
                    visibility = if (visible) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            })
    }

    /**
     * The toolbar uses the scroll background while the user drags and returns to the rounded one
     * when scrolling stops; the settling state leaves it unchanged.
     */
    private fun setupScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        toolbar.background = ContextCompat.getDrawable(recyclerView.context, R.drawable.bg_rounded_corners)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        toolbar.background = ContextCompat.getDrawable(recyclerView.context, R.drawable.bg_scroll_toolbar_rounded_corners)
                    }
                }
            }
        })
    }

    /**
     * Example: with audio a1 active, picking subtitle t2 gives the map {AUDIO→a1, TEXT→t2}, and
     * the adapter gets [a1, t2]. The flow value ["a1"] lacks "t2", so t2 is emitted, then the new
     * ids. A null item is never in the id list, so clearing a type always emits. Both emissions
     * run later, inside a coroutine.
     */
    override fun onTrackSelected(item: MediaTrack?, type: MediaTrack.TrackType) {
        activeMediaTracks[type] = item
        audioTextTrackSelectionViewAdapter?.updateActiveTracks(toTrackList(activeMediaTracks))
        if (!_activeTracksFlow.value.contains(item?.trackId)) {
            // Emit the selected track, then the ids of all active tracks.
            // A track that is already active is not emitted again.
            lifecycleScope.launch {
                _onSelectedFlow.emit(item)
                _activeTracksFlow.emit(activeMediaTracks.values.mapNotNull { it?.trackId })
            }
        }
    }

    /**
     * Returns null both when no audio entry exists and when the audio selection was cleared.
     */
    fun getActiveAudioShortMediaTrack(): MediaTrack? {
        return activeMediaTracks.entries.firstOrNull { it.key == MediaTrack.TrackType.AUDIO }?.value
    }

    fun getActiveSubtitleShortMediaTrack(): MediaTrack? {
        return activeMediaTracks.entries.firstOrNull { it.key == MediaTrack.TrackType.TEXT }?.value
    }

    /**
     * Ids are matched only against the tracks already passed to setMediaTracks, so unknown ids are
     * dropped. If two matches share a type, associateBy keeps the later one. A null or empty list
     * skips the early return and leaves the map empty. Example: the map {AUDIO→a1} yields ["a1"],
     * so passing ["a1"] returns at once. The check compares lists, so the same ids in another
     * order rebuild the map.
     */
    fun setActiveTracks(activeTracks: List<String>?) {
        if (!activeTracks.isNullOrEmpty() && areSameTrackNames(activeMediaTracks, activeTracks)) return
        activeMediaTracks =
            HashMap<MediaTrack.TrackType, MediaTrack?>(mediaTracks.filter { activeTracks?.contains(it.trackId) == true }
                .associateBy { it.type })
        audioTextTrackSelectionViewAdapter?.updateActiveTracks(toTrackList(activeMediaTracks))
    }

    /**
     * An equal list skips the adapter update. The active-track map is left untouched here, so
     * stale selections stay until setActiveTracks runs again.
     */
    fun setMediaTracks(mediaTracks: List<MediaTrack>) {
        if (this.mediaTracks == mediaTracks) return
        this.mediaTracks = mediaTracks
        audioTextTrackSelectionViewAdapter?.updateTracks(mediaTracks)
    }
}
