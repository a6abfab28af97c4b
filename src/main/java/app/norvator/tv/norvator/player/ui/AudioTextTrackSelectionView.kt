/*
 * Shows an overlay where the user picks one audio track and one subtitle track, or turns subtitles
 * off, from a list of media tracks. Callers pass the available tracks to setMediaTracks and the
 * selected ids to setActiveTracks. Each of those rebuilds the option rows in the two containers,
 * but only when its input has changed. Clicking a row unchecks the other rows in its section and
 * posts the chosen ids through activeTracksLiveData. show() fades the overlay in, and the close
 * button or a tap on the background fades it out.
 */
package app.norvator.tv.norvator.player.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.Translator
import app.norvator.tv.norvator.media.tracks.TrackNameProvider
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack.MediaTrackType
import com.obteria.kplus.R
import java.util.Arrays
import javax.inject.Inject
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.TrackOptionView

class AudioTextTrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    /**
     * Kotlin runs init blocks and property initializers in the order they are declared. The layout
     * is therefore inflated here, before the second init block looks up its children. The view
     * starts gone and fully transparent so that show() fades it in from alpha 0.
     */
    init {
        ExApplication.component.inject(this)

        background = ColorDrawable(ContextCompat.getColor(context, R.color.contentOverlayColor))
        View.inflate(context, R.layout.media_track_selection_view, this)
        visibility = View.GONE
        alpha = 0f
    }

    /**
     * Holds the subtitle id first, if a real subtitle row is checked, and then the audio id. The
     * list is empty when neither applies.
     */
    val activeTracksLiveData = MutableLiveData<ArrayList<String>>()

    @Inject
    lateinit var translator: Translator

    private lateinit var closeButton: FontImageView
    private lateinit var audioLabel: TextView
    private lateinit var audioContainer: LinearLayout
    private lateinit var subtitlesContainer: LinearLayout
    private lateinit var subtitlesLabel: TextView

    private val trackNameProvider = TrackNameProvider(resources, false)

    /**
     * A null value means no selection has been given yet. The check in setActiveTracks treats a
     * null list and an empty list as different.
     */
    private var activeTrackIds: List<String>? = null
    private var mediaTracks: List<ShortMediaTrack> = emptyList()
    /**
     * Stays null when the current tracks contain no audio track.
     */
    private var audioTrackViews: ArrayList<TrackOptionView>? = null
    private var textTrackViews: ArrayList<TrackOptionView>? = null
    private var boldFont: Typeface? = null
    private var regularFont: Typeface? = null

    /**
     * The fonts must be resolved here and not in the first init block. Otherwise the later `=
     * null` initializers of boldFont and regularFont would overwrite them.
     */
    init {
        closeButton = findViewById(R.id.close_button)
        audioLabel = findViewById(R.id.audio_label)
        audioContainer = findViewById(R.id.audio_container)
        subtitlesContainer = findViewById(R.id.subtitles_container)
        subtitlesLabel = findViewById(R.id.subtitles_label)
        closeButton.setOnClickListener { animateVisibility(false) }
        setOnClickListener { animateVisibility(false) }

        getTypefaces()
    }

    /**
     * Reads the checked row of each section through its tag. For example, with the Disabled
     * subtitle row and audio row "a2" checked, it posts ["a2"].
     */
    private fun getSelectedMediaTracks() {
        val activeTracks = ArrayList<String>()
        val textTrackId = textTrackViews?.firstOrNull { it.isChecked() }?.tag as String?
        val audioTrackId = audioTrackViews?.firstOrNull { it.isChecked() }?.tag as String?
        if (!textTrackId.isNullOrBlank() && textTrackId != "-1") {
            activeTracks.add(textTrackId)
        }

        if (!audioTrackId.isNullOrBlank()) activeTracks.add(audioTrackId)

        activeTracksLiveData.postValue(activeTracks)
    }

    private fun getTypefaces() {
        // The font attributes may hold either a font resource or a font family name
        val typedValue = TypedValue()
        // The same TypedValue is reused, so the regularFont lookup overwrites the boldFont result
        // after that result has been loaded.
        context.theme.resolveAttribute(R.attr.boldFont, typedValue, true)
        boldFont = loadTypeface(typedValue)
        context.theme.resolveAttribute(R.attr.regularFont, typedValue, true)
        regularFont = loadTypeface(typedValue)
    }

    private fun refreshAudioTracks() {
        audioContainer.removeAllViews()
        audioTrackViews = createAudioTrackViews()
        audioTrackViews?.forEach { audioContainer.addView(it) }
    }

    private fun refreshTextTracks() {
        subtitlesContainer.removeAllViews()
        textTrackViews = createTextTrackViews()
        textTrackViews?.forEach { subtitlesContainer.addView(it) }
    }

    private fun getTrackDisplayName(mediaTrack: ShortMediaTrack): String {
        // A track with no language shows the translated "undetermined" label. If the provider
        // gives a blank name, the raw language code is shown instead.
        val key = mediaTrack.language ?: return translator.translate("sg.ui.iso.und")
        return trackNameProvider.getLanguageName(key).takeIf { it.isNotBlank() } ?: key
    }

    private fun loadTypeface(typedValue: TypedValue): Typeface? {
        // A non-zero resourceId means the attribute points to a font resource. Otherwise its
        // string is treated as a family name.
        return if (typedValue.resourceId != 0) {
            ResourcesCompat.getFont(context, typedValue.resourceId)
        } else if (typedValue.string.isNotBlank()) {
            Typeface.create(typedValue.string.toString(), Typeface.NORMAL)
        } else {
            null
        }
    }

    private fun areTrackIdsEqual(
        oldTrackIds: List<String>?,
        newTrackIds: List<String>?,
    ): Boolean {

        // Two nulls compare equal, and order matters. So ["a","b"] followed by ["b","a"] still
        // counts as a change and causes a rebuild.
        return Arrays.equals(oldTrackIds?.toTypedArray(), newTrackIds?.toTypedArray())
    }

    private fun selectAudioTrack(selectedView: View) {
        // Makes the section single-choice: only the clicked row stays checked.
        audioTrackViews?.forEach { it.setChecked(it == selectedView) }
        getSelectedMediaTracks()
    }

    private fun selectTextTrack(selectedView: View) {
        textTrackViews?.forEach { trackView ->
            trackView.setChecked(trackView == selectedView)
        }
        getSelectedMediaTracks()
    }

    private fun createAudioTrackViews(): ArrayList<TrackOptionView>? {
        val audioTracks = mediaTracks.filter { it.type == MediaTrackType.AUDIO }
        // Returning null leaves the container empty after refreshAudioTracks has cleared it.
        if (audioTracks.isEmpty()) return null
        val trackViews = ArrayList<TrackOptionView>()
        audioTracks.forEach { mediaTrack ->
            TrackOptionView(context).apply {
                tag = mediaTrack.id
                setFonts(boldFont, regularFont)
                isFocusable = true
                // Rows are checked from activeTrackIds only when they are built. They are not
                // re-checked later unless a rebuild happens.
                setChecked(activeTrackIds?.contains(mediaTrack.id) == true)
                setOnClickListener { selectAudioTrack(it) }
                setItemName(getTrackDisplayName(mediaTrack))
            }.also { trackViews.add(it) }
        }

        return trackViews
    }

    private fun createTextTrackViews(): ArrayList<TrackOptionView>? {
        val textTracks = mediaTracks.filter { it.type == MediaTrackType.TEXT }
        if (textTracks.isEmpty()) return null
        val trackViews = ArrayList<TrackOptionView>()
        // Checks whether any active id belongs to a subtitle track. For example, with active
        // ["a1"] and a single subtitle track "t1", the result is false, so the Disabled row starts
        // checked.
        val hasActiveTracks =
            activeTrackIds?.filter { id -> textTracks.any { it.id == id } }?.isNotEmpty() == true
        // The Disabled row is always placed first, ahead of the real subtitle tracks.
        val disableTrackView = TrackOptionView(context).apply {
            tag = "-1"
            setItemName(translator.translate("sg.ui.action.disabled"))
            setFonts(boldFont, regularFont)
            setOnClickListener { selectTextTrack(it) }
            setChecked(!hasActiveTracks)
        }
        trackViews.add(disableTrackView)
        textTracks.forEach { mediaTrack ->
            TrackOptionView(context).apply {
                setFonts(boldFont, regularFont)
                tag = mediaTrack.id
                setChecked(activeTrackIds?.contains(mediaTrack.id) == true)
                isFocusable = true
                setOnClickListener { selectTextTrack(it) }
                setItemName(getTrackDisplayName(mediaTrack))
            }.also { trackViews.add(it) }
        }

        return trackViews
    }

    /**
     * Each label is shown only when its section has at least one track of that type. The labels
     * are re-translated on every call.
     */
    private fun updateSectionVisibility() {
        // Control visibility of audio/subtitle sections based on available tracks
        val hasAudioTracks = mediaTracks.any { it.type == MediaTrackType.AUDIO }
        val hasSubtitleTracks = mediaTracks.any { it.type == MediaTrackType.TEXT }

        audioContainer.isVisible = hasAudioTracks
        audioLabel.isVisible = hasAudioTracks
        audioLabel.text = translator.translate("sg.ui.details.languages")

        subtitlesContainer.isVisible = hasSubtitleTracks
        subtitlesLabel.isVisible = hasSubtitleTracks
        subtitlesLabel.text = translator.translate("sg.ui.details.subtitles")
    }

    private fun animateVisibility(visible: Boolean) {
        // Visibility is applied before the fade starts and again when it ends. isClickable is set
        // so the overlay takes taps only while it is shown.
        this.visibility = if (visible) View.VISIBLE else View.GONE
        this.isClickable = visible

        val targetAlpha = if (visible) 1f else 0f
        // The 300 ms alpha animation goes to 1 when showing and to 0 when hiding.
        this.animate().alpha(targetAlpha)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    clearAnimation()
                    visibility = if (visible) View.VISIBLE else View.GONE
                }
            })
    }

    fun show() = animateVisibility(true)

    /**
     * Rebuilding replaces both sections. Any rows the user checked since the last rebuild are
     * reset to match the new ids.
     */
    fun setActiveTracks(trackIds: List<String>?) {
        if (!areTrackIdsEqual(oldTrackIds = activeTrackIds, newTrackIds = trackIds)) {
            activeTrackIds = trackIds
            refreshAudioTracks()
            refreshTextTracks()
        }
    }

    fun setMediaTracks(tracks: List<ShortMediaTrack>) {
        // Uses list equality, so an equal list passed again skips all work. On a change, the rows
        // are rebuilt against the activeTrackIds currently stored.
        if (mediaTracks != tracks) {
            mediaTracks = tracks
            updateSectionVisibility()
            refreshAudioTracks()
            refreshTextTracks()
        }
    }
}
