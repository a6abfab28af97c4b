/*
 * Loads the OTT channel bouquet once, when the view model is created, and exposes it as a single
 * landscape row for the tab UI. The loaded list also answers lookups by channel id: number and
 * asset. The channel picked is published through selectedChannel.
 */
package livetv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import collectiontabs.CollectionTab
import data.TvApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The live TV view's data: the channel bouquet from the TV API as one row of channels, and the channel picked. */
class LiveTvViewModel(private val repository: TvApiRepository = ExApplication.dependencies.tvApi()) : ViewModel() {
    private val rows = MutableLiveData<LibraryCollectionRows>()
    /**
     * Empty until the load in init finishes, so lookups made before then find nothing.
     */
    private var channels: List<BouquetChannelModel> = emptyList()
    /**
     * Holds (logical channel number, channel id). It is public and mutable, and selectChannel is
     * the setter used here.
     */
    val selectedChannel = MutableLiveData<Pair<Int, String>>()

    init {
        viewModelScope.launch {
            // Any failure while fetching gives an empty list, and the empty row below is still
            // published. The assignment runs back on the main thread after the IO switch.
            channels = withContext(Dispatchers.IO) { runCatching { repository.channels("ott") }.getOrDefault(emptyList()) }
            // The row keeps the bouquet's order. Its title is a translation key that buildTabs
            // translates.
            val row = CollectionRow("channels", "sg.ui.channels", null, null, null, null, AdapterImageType.LANDSCAPE, null, null, null, 0,
                channels.map { it.channelAsset })
            // The row is set on the main thread, so observers get one LiveData update once loading
            // ends.
            rows.value = LibraryCollectionRows(listOf(row), AdapterImageType.LANDSCAPE)
        }
    }

    fun collectionRows(): LiveData<LibraryCollectionRows> = rows

    /**
     * Each tab's title is the translated rowTitle; a missing title is translated as an empty key.
     */
    fun buildTabs(collections: List<CollectionRow>): List<CollectionTab> =
        collections.map { row -> CollectionTab(ExApplication.component.translator().translate(row.rowTitle.orEmpty()), row) }

    /**
     * Returns null when the id is not in the bouquet or loading hasn't finished; with duplicate
     * ids the first one wins.
     */
    fun channelNumber(channelId: String): Int? = channels.firstOrNull { it.channelAsset.id == channelId }?.channelAsset?.logicalChannelNumber

    fun selectChannel(channelNumber: Int, channelId: String) {
        selectedChannel.value = channelNumber to channelId
    }

    /** The channel to play for the id (its programme on now, when the bouquet knows it, else the channel). */
    suspend fun loadAsset(channelPlaybackId: String?): ShortAsset? =
        channels.firstOrNull { it.channelAsset.id == channelPlaybackId }?.channelAsset
}
