/*
 * setDay must come before submitChannel, which takes that day's list from the channel's cache.
 * Binding sizes each item with heightFor, and the timestamp methods convert between times and
 * scroll offsets on that same scale. getTimestampForPosition reverses getOffsetForTimestamp.
 */
package q5

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.TimeRange
import com.obteria.kplus.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import p5.GuideViewModel
import q4.AssetsItemSizeFinder

/**
 * A channel's programmes of one guide day, one under the other, each as tall as its duration on the
 * size finder's scale, so a time maps to a position and an offset in the list. onListChanged runs
 * once a new list is shown.
 */
class GuideProgramsAdapter(
    private val sizeFinder: AssetsItemSizeFinder,
    context: Context,
    private val onListChanged: () -> Unit,
) : ListAdapter<ShortEpg, GuideProgramsAdapter.Holder>(Diff) {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    private val inflater = LayoutInflater.from(context)
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Start of the guide day that selects the range; 0 until setDay.
     */
    private var day = 0L
    private var viewModel: GuideViewModel? = null

    fun setDay(day: Long) {
        this.day = day
    }

    fun setViewModel(viewModel: GuideViewModel?) {
        this.viewModel = viewModel
    }

    /**
     * A day with no cached list submits null, which empties the adapter.
     */
    fun submitChannel(channel: BouquetChannelModel) = submitList(channel.programs[TimeRange.tvGuideRange(day)])

    /**
     * Rebinds every item without diffing.
     */
    fun notifyChannelDownloadFinished() = notifyDataSetChanged()

    /**
     * Runs after the diff is applied, so the callback can scroll to positions in the new list.
     */
    override fun onCurrentListChanged(previousList: MutableList<ShortEpg>, currentList: MutableList<ShortEpg>) = onListChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(inflater.inflate(R.layout.slot_machine_guide_program_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val program = getItem(position)
        // For example, a programme starting at 20:15 reads "20:15  News", in the device's time
        // zone.
        holder.title.text = "${timeFormat.format(Date(program.startTime))}  ${program.title}"
        // Reassigning the params makes the view lay out at the new height; for example, 30 minutes
        // at 8 px per minute gives 240 px.
        holder.title.layoutParams = holder.title.layoutParams.apply { height = sizeFinder.heightFor(program.endTime - program.startTime) }
    }

    /** The programme airing at that time, -1 when none is. */
    fun getPositionForTimestamp(time: Long): Int = currentList.indexOfFirst { time >= it.startTime && time < it.endTime }

    /** The programme starting or ending nearest to that time. */
    fun getClosestPositionForTimestamp(time: Long): Int =
        currentList.indices.minByOrNull { minOf(Math.abs(currentList[it].startTime - time), Math.abs(currentList[it].endTime - time)) } ?: 0

    /** The offset that puts the programme's start at the top. */
    fun getOffsetForPosition(position: Int): Int = 0

    /** The offset that puts that time of its programme at the top. */
    fun getOffsetForTimestamp(time: Long, smooth: Boolean): Int {
        // A time that falls in no programme gives offset 0.
        val program = currentList.getOrNull(getPositionForTimestamp(time)) ?: return 0
        // The offset is negative, so the item's top sits above the edge; for example, 10 minutes
        // in at 8 px per minute gives -80.
        return -sizeFinder.heightFor(time - program.startTime)
    }

    /** The time at the time line, for the programme at that position whose item's top is at childY. */
    fun getTimestampForPosition(position: Int, childY: Int, timelineY: Int): Long {
        // A position outside the list gives 0.
        val program = currentList.getOrNull(position) ?: return 0L
        // For example, with the time line at y 300 and the item's top at 140, 160 px at 8 px per
        // minute is 20 minutes, so the result is start plus 1200000 ms, truncated to whole ms.
        return program.startTime + ((timelineY - childY) / sizeFinder.pixelsPerMinute * 60_000).toLong()
    }

    private object Diff : DiffUtil.ItemCallback<ShortEpg>() {
        /**
         * The same id means the same item; contents are compared with ShortEpg's equals.
         */
        override fun areItemsTheSame(oldItem: ShortEpg, newItem: ShortEpg) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ShortEpg, newItem: ShortEpg) = oldItem == newItem
    }
}
