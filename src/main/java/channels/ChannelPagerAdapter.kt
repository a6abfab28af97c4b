/*
 * A RecyclerView adapter used as a pager, where each tab becomes one full page. Each holder gets a
 * ProgramListItemView made fresh for it, which is rebound to the tab's assets on every bind.
 * Clicks and long clicks on an asset go straight to the callback.
 */
package channels

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import adapters.ChannelAdapterCallbacks
import androidx.recyclerview.widget.RecyclerView
import collectiontabs.CollectionTab

/** The live TV pager's pages, one per tab: each asset picked as it is. */
class ChannelPagerAdapter(
    private val tabs: List<CollectionTab>,
    private val callback: ChannelAdapterCallbacks.Listener,
    private val storeOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
    private val imageType: AdapterImageType,
    private val adapterType: AdapterType,
) : RecyclerView.Adapter<ChannelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder = ChannelViewHolder(ProgramListItemView(parent.context))

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // A row with null assets binds as an empty list, which shows a blank page.
        holder.page.bind(tabs[position].row.assets.orEmpty(), callback::onAssetClicked, callback::onAssetLongClicked)
    }

    override fun getItemCount(): Int = tabs.size
}
