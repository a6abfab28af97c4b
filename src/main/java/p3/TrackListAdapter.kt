/*
 * Flattens the tracks into one list of title rows and track rows and binds each to a plain
 * TextView. updateTracks rebuilds the rows by type, while updateActiveTracks only swaps the active
 * list; both redraw everything, and binding works out from the active list whether a row is on.
 * Clicks go straight to the listener with the row's track (null for the subtitle off row) and its
 * type.
 */
package p3

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.media.tracks.TrackNameProvider
import tracks.MediaTrack

/**
 * The audio tracks under their title, then the subtitle tracks under theirs (first "off"); the active ones bold.
 * Picking a row selects its track for its type (the "off" row selects none).
 */
class TrackListAdapter(
    private val provider: TrackNameProvider,
    private val audioTitle: String,
    private val subTitle: String,
    private val listener: TrackSelectionListener,
) : RecyclerView.Adapter<TrackListAdapter.Holder>() {

    interface TrackSelectionListener {
        fun onTrackSelected(item: MediaTrack?, type: MediaTrack.TrackType)
    }

    /**
     * A title has no track; a track row with a null track is the subtitle off row.
     */
    private sealed class Row {
        class Title(val text: String) : Row()
        class Track(val track: MediaTrack?, val type: MediaTrack.TrackType) : Row()
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var rows: List<Row> = emptyList()
    private var active: List<MediaTrack> = emptyList()

    fun updateTracks(tracks: List<MediaTrack>) {
        val audio = tracks.filter { it.type == MediaTrack.TrackType.AUDIO }
        val text = tracks.filter { it.type == MediaTrack.TrackType.TEXT }
        rows = buildList {
            // A type with no tracks gets no title either, e.g. audio tracks alone give a title and
            // the audio rows, with no off row.
            if (audio.isNotEmpty()) {
                add(Row.Title(audioTitle))
                audio.forEach { add(Row.Track(it, MediaTrack.TrackType.AUDIO)) }
            }
            if (text.isNotEmpty()) {
                add(Row.Title(subTitle))
                // The off row always comes first under the subtitle title.
                add(Row.Track(null, MediaTrack.TrackType.TEXT))
                text.forEach { add(Row.Track(it, MediaTrack.TrackType.TEXT)) }
            }
        }
        notifyDataSetChanged()
    }

    fun updateActiveTracks(tracks: List<MediaTrack>) {
        active = tracks
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 12 dp turned into pixels, e.g. 24 px at density 2.
        val padding = (parent.resources.displayMetrics.density * 12).toInt()
        return Holder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val row = rows[position]) {
            is Row.Title -> holder.text.apply {
                text = row.text
                setTypeface(null, Typeface.BOLD)
                // Holders are reused between row kinds, so a title clears the click listener a
                // track row may have set.
                setOnClickListener(null)
                isClickable = false
            }
            is Row.Track -> holder.text.apply {
                // The off row is on when no active track has its type; a track row is on when the
                // active list contains it, compared by equals.
                val on = if (row.track == null) active.none { it.type == row.type } else active.contains(row.track)
                // A real track shows its language name from the provider; the off row shows the
                // fixed text Off.
                text = row.track?.let { provider.getLanguageName(it) } ?: "Off"
                setTypeface(null, if (on) Typeface.BOLD_ITALIC else Typeface.NORMAL)
                isSelected = on
                setOnClickListener { listener.onTrackSelected(row.track, row.type) }
            }
        }
    }
}
