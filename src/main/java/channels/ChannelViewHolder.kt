package channels

import androidx.recyclerview.widget.RecyclerView

/** A page of the live TV pager. */
class ChannelViewHolder(val page: ProgramListItemView) : RecyclerView.ViewHolder(page)
