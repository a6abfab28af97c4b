/*
 * Holds everything a details screen shows for one asset: reminder, recording, bookmark, rental,
 * download and playback flags, plus the selected episode and stop marker. The derived properties
 * combine these flags so the UI does not have to. diffToBundle lets a list adapter rebind only the
 * reminder and recording states when an item changes.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.utils.Diffable
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel

data class DetailsItem(
        val shortAsset: ShortAsset,
        val isCurrentAsset: Boolean,
        val hasReminder: Boolean = false,
        val isRecordable: Boolean = false,
        val isSingleRecorded: Boolean = false,
        val isSeriesRecorded: Boolean = false,
        val hasBookmark: Boolean = false,
        val rentModel: RentModel?,
        val buttonModel: ButtonModel?,
        val stopMarker: ShortStopMarker?,
        val episode: ShortAsset?,
        val numberOfSeasons: Int = 0,
        val recordingLabel: String,
        val posterUrl: String,
        val removeRecordingLabel: String,
        val shouldShowRemoveRecordingsButton: Boolean = false,
        val isPlayerPlaying: Boolean = false,
        val downloadState: Int? = null,
        val progressOfDownload: Int?,
        val isDownloadAvailable: Boolean = false
) : Diffable {
    /**
     * Computed once from the two flags at construction. For example, single false and series true
     * gives true.
     */
    val isRecorded: Boolean = isSeriesRecorded || isSingleRecorded
    val hasStopMarker: Boolean
        get() = stopMarker != null

    /**
     * True for assets that can still be recorded as well as for ones already recorded.
     */
    val shouldShowRecordingIcon: Boolean
        get() = isRecordable || isRecorded

    companion object {
        const val KEY_HAS_REMINDER = "key_has_reminder"
        const val KEY_IS_RECORDED = "key_is_recorded"
        const val KEY_IS_SERIES_RECORDED = "key_is_series_recorded"
    }

    /**
     * Returns an empty Bundle when none of the three flags differ. Returns null only when oldItem
     * is not a DetailsItem. Changes to other fields, such as hasBookmark or downloadState, are
     * never reported.
     */
    override fun diffToBundle(oldItem: Any): Bundle? {
        if (oldItem is DetailsItem) {
            return Bundle().apply {
                if (hasReminder != oldItem.hasReminder) {
                    putBoolean(KEY_HAS_REMINDER, hasReminder)
                }
                if (isSingleRecorded != oldItem.isSingleRecorded) {
                    putBoolean(KEY_IS_RECORDED, isSingleRecorded)
                }
                if (isSeriesRecorded != oldItem.isSeriesRecorded) {
                    putBoolean(KEY_IS_SERIES_RECORDED, isSeriesRecorded)
                }
            }
        }
        return null
    }

    /**
     * Needs both a series-type asset and a non-null episode.
     */
    val isSeriesWithEpisode: Boolean get() = shortAsset.type.isSeries() && episode != null
}
