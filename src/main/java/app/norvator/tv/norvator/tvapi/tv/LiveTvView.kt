/*
 * Shows live-TV collections as tabs above a ViewPager2 of channel pages. Callers must call
 * initialize first. It stores the callback, gets a LiveTvViewModel from the store owner and
 * observes its collection rows. Each non-empty emission builds tabs, installs a new
 * ChannelPagerAdapter, links the tabs to the pager through TabLayoutMediator, and adds a layout
 * listener that reports a derived height to the callback. Clicks and focus changes from pages come
 * back through adapterCallback, which forwards them to the callback or to the view model. Until
 * initialize runs, both are null and these events do nothing.
 */
package app.norvator.tv.norvator.tvapi.tv

import adapters.ChannelAdapterCallbacks
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import channels.ChannelPagerAdapter
import channels.ChannelViewHolder
import channels.ProgramListItemView
import collectiontabs.CollectionTab
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obteria.kplus.R
import extensions.awaitViewHolder
import extensions.layoutTabs
import extensions.measureTabs
import extensions.setupLayout
import kotlinx.coroutines.launch
import livetv.LiveTvCallback
import livetv.LiveTvViewModel
import livetv.isUserInputEnabled
import scopes.lifecycleScope

class LiveTvView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyle, defStyleRes) {

    private val tabLayout: TabLayout
    private val viewPager: ViewPager2

    private var viewModel: LiveTvViewModel? = null
    private var liveTvCallback: LiveTvCallback? = null

    /**
     * Passed to every pager adapter. Each method does nothing while the callback or view model it
     * needs is null.
     */
    private val adapterCallback = object : ChannelAdapterCallbacks.Listener {
        override fun onAssetClicked(asset: ShortAsset) {
            liveTvCallback?.onAssetSelected(asset)
        }

        override fun onChannelClicked(model: BouquetChannelModel) {
            // A channel click is turned into its channel asset and then follows the same path as
            // an asset click.
            liveTvCallback?.onAssetSelected(model.channelAsset)
        }

        override fun onAssetLongClicked(asset: ShortAsset) {
            liveTvCallback?.onAssetLongClicked(asset)
        }

        override fun onChannelFocused(channelId: String) {
            viewModel?.let {
                val channelNumber = it.channelNumber(channelId)
                // Ids for which the view model gives no channel number are ignored.
                if (channelNumber != null) {
                    viewModel?.selectChannel(channelNumber.toInt(), channelId)
                }
            }
        }

        // Returns null while no view model is set.
        override suspend fun fetchAsset(channelId: String?) = viewModel?.loadAsset(channelPlaybackId = channelId)
    }

    init {
        val view = inflate(context, R.layout.live_tv_view, this)
        view.setupLayout()
        tabLayout = findViewById(R.id.livetv_collection_tabs)
        viewPager = findViewById(R.id.livetv_collection_view_pager)
    }

    private fun getTabTitle(tabs: List<CollectionTab>, position: Int) =
            if (tabs.size <= position) "" else tabs[position].title

    private fun bindTabTitle(tabs: List<CollectionTab>, tab: TabLayout.Tab, position: Int) {
        tab.text = getTabTitle(tabs, position)
    }

    private fun handleCollectionRows(viewLifecycleOwner: LifecycleOwner, viewModelStoreOwner: ViewModelStoreOwner, adapterType: AdapterType, rows: LibraryCollectionRows) {
        // Empty emissions are ignored, so the adapter and tabs already shown stay in place.
        if (rows.collections.isNotEmpty()) {
            bindCollections(rows, viewLifecycleOwner, viewModelStoreOwner, adapterType)
        }
    }

    private fun bindCollections(rows: LibraryCollectionRows, viewLifecycleOwner: LifecycleOwner, storeOwner: ViewModelStoreOwner, adapterType: AdapterType) {
        // Each call installs a new adapter and mediator, and addPagerLayoutListener adds one more
        // listener each time.
        viewModel?.buildTabs(rows.collections)?.also { tabs ->
            viewPager.adapter = ChannelPagerAdapter(tabs, adapterCallback, storeOwner, viewLifecycleOwner, rows.imageType, adapterType)
            viewPager.isUserInputEnabled = adapterType.isUserInputEnabled()
            // TabLayoutMediator needs the pager adapter set before attach, so this line must
            // follow the adapter assignment.
            TabLayoutMediator(tabLayout, viewPager) { tab, position -> bindTabTitle(tabs, tab, position) }.attach()
            addPagerLayoutListener()
            tabLayout.layoutTabs()
            tabLayout.measureTabs()
        }
    }

    private fun observeCollections(viewModelStoreOwner: ViewModelStoreOwner, viewLifecycleOwner: LifecycleOwner, adapterType: AdapterType) {
        viewModel?.collectionRows()?.observe(viewLifecycleOwner, Observer {
            handleCollectionRows(viewLifecycleOwner, viewModelStoreOwner, adapterType, it)
        })
    }

    private fun addPagerLayoutListener() {
        viewPager.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            reportPagerHeight(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }

    private fun reportPagerHeight(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Requires the view's context to be an Activity; any other context makes this cast throw.
        val activity = context as Activity
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Screen height minus pager height plus tab height: a 1080 screen, a 700 pager and 60 tabs
        // give 440, which is reported. A pager no taller than the tabs, for example 0 before
        // layout, gives at least the screen height, and nothing is reported.
        val height = (size.y - viewPager.height) + resources.getDimensionPixelSize(R.dimen.tabs_height)
        if (height < size.y) {
            liveTvCallback?.setPagerHeight(height)
        }
    }

    fun initialize(viewModelStoreOwner: ViewModelStoreOwner, viewLifecycleOwner: LifecycleOwner, adapterType: AdapterType, liveTvCallback: LiveTvCallback) {
        this.liveTvCallback = liveTvCallback
        // The view model is fetched and observed only while no collections are loaded. A repeat
        // call after loading only replaces the callback.
        if (viewModel?.collectionRows()?.value?.collections.isNullOrEmpty()) {
            viewModel = ViewModelProvider(viewModelStoreOwner).get(LiveTvViewModel::class.java)
            observeCollections(viewModelStoreOwner, viewLifecycleOwner, adapterType)
        }
    }

    fun scrollToProgram(channelId: String, programId: String) {
        // Runs in the lifecycle scope and waits for the holder at pager position 0. Only the first
        // page is searched, and only when its item view is a ProgramListItemView.
        lifecycleScope().launch {
            val holder = viewPager.awaitViewHolder<ChannelViewHolder>(position = 0)
            val v = holder?.itemView
            if (v != null && v is ProgramListItemView) {
                v.highlightProgram(channelId, programId)
            }
        }
    }

    /**
     * Only the tab strip's alpha changes; the pager is not affected.
     */
    fun setTabsAlphaAndHeight(alpha: Float) {
        tabLayout.alpha = alpha
    }
}
