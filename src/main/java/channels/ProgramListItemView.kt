/*
 * The view is its own RecyclerView, and an inner adapter reads the view's fields. bind and
 * highlightProgram change those fields and then refresh the whole list. Rows are plain TextViews
 * built in code. bind must come before highlightProgram, which searches the current assets to
 * decide what to mark.
 */
package channels

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel

/** One page of the live TV view: its assets (channels with the programme on now) in a list; a row plays on a click. */
class ProgramListItemView(context: Context) : RecyclerView(context) {
    private var assets: List<ShortAsset> = emptyList()
    /**
     * Holds either a programme id or a channel id; it stays null until highlightProgram runs, so
     * no row is bold before then.
     */
    private var highlighted: String? = null
    private var onClick: (ShortAsset) -> Unit = {}
    private var onLongClick: (ShortAsset) -> Unit = {}

    init {
        layoutManager = LinearLayoutManager(context)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                // Twelve density-independent pixels: at density 2.0 the padding is 24 px on each
                // side.
                val padding = (parent.resources.displayMetrics.density * 12).toInt()
                return object : ViewHolder(TextView(parent.context).apply {
                    setPadding(padding, padding, padding, padding)
                    setTextColor(Color.WHITE) // on the sheet's dark background
                }) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val asset = assets[position]
                (holder.itemView as TextView).apply {
                    val now = (asset as? ShortChannel)?.now?.title
                    // A channel titled News whose current programme is Bulletin shows "News ·
                    // Bulletin"; without a current programme, only the title shows.
                    text = listOfNotNull(asset.title, now).joinToString(" · ")
                    // A row is bold when its own id matches, or its current programme's id does;
                    // the null check keeps a row with no programme id from matching an unset
                    // highlight.
                    setTypeface(null, if (asset.id == highlighted || highlighted != null && (asset as? ShortChannel)?.now?.id == highlighted) Typeface.BOLD else Typeface.NORMAL)
                    setOnClickListener { onClick(asset) }
                    setOnLongClickListener { onLongClick(asset); true }
                }
            }

            override fun getItemCount(): Int = assets.size
        }
    }

    fun bind(assets: List<ShortAsset>, onClick: (ShortAsset) -> Unit, onLongClick: (ShortAsset) -> Unit) {
        this.assets = assets
        this.onClick = onClick
        this.onLongClick = onLongClick
        adapter?.notifyDataSetChanged()
    }

    /** Marks the channel's row (or the programme's) as the one playing. */
    fun highlightProgram(channelId: String, programId: String) {
        // If programId is on air on some channel, it is kept; otherwise the channel id is used.
        // For example, p7 on air marks that channel's row, while p7 found nowhere marks the
        // channelId row.
        highlighted = programId.takeIf { id -> assets.any { (it as? ShortChannel)?.now?.id == id } } ?: channelId
        adapter?.notifyDataSetChanged()
        // A channel that is not in the list (index -1) leaves the scroll position as it is.
        assets.indexOfFirst { it.id == channelId }.takeIf { it >= 0 }?.let { scrollToPosition(it) }
    }
}
