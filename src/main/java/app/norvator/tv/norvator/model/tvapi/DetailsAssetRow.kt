/*
 * Pairs a collection row with its assets model as a Diffable list item. The image type is settled
 * once, at construction, from a chain of fallbacks. Title, season number and row type are worked
 * out from the collection row on each call. diffToBundle reports a changed assets model under
 * KEY_NEXT_ASSETS, and removeAssetFromModel returns a filtered copy instead of changing the row.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Bundle
import app.norvator.tv.norvator.model.extensions.isInt
import app.norvator.tv.norvator.model.utils.Diffable
import java.io.Serializable

/**
 * nextAssetsModel is a var, but imageType below is computed only once at construction, so
 * assigning a new model later leaves imageType unchanged.
 */
data class DetailsAssetRow(
    var nextAssetsModel: NextAssetsModel,
    val collectionRow: CollectionRow,
    val adapterImageType: AdapterImageType? = null
) : Diffable {

    // Explicit type first, then the row, its collection, the first asset, and portrait as last resort
    val imageType: AdapterImageType = this.adapterImageType
            ?: collectionRow.imageType
                    ?: collectionRow.collection?.imageType
                            ?: nextAssetsModel.assets.firstOrNull()?.getAdapterImageType()
                                    ?: AdapterImageType.PORTRAIT

    enum class Type {
        SINGLE,
        SEASON
    }

    /**
     * Returns null when oldItem is another class. Otherwise it returns a bundle that stays empty
     * when both assets models are equal, and that holds the new model under KEY_NEXT_ASSETS when
     * the model changed and is Serializable.
     */
    override fun diffToBundle(oldItem: Any): Bundle? {
        return if (oldItem is DetailsAssetRow) {
            Bundle().apply {
                if (nextAssetsModel != oldItem.nextAssetsModel) {
                    val value: Any = nextAssetsModel
                    when (value) {
                        is String -> putString(KEY_NEXT_ASSETS, value)
                        is Int -> putInt(KEY_NEXT_ASSETS, value)
                        is Long -> putLong(KEY_NEXT_ASSETS, value)
                        is Float -> putFloat(KEY_NEXT_ASSETS, value)
                        is Boolean -> putBoolean(KEY_NEXT_ASSETS, value)
                        is Bundle -> putBundle(KEY_NEXT_ASSETS, value)
                        is Double -> putDouble(KEY_NEXT_ASSETS, value)
                        else -> {
                            if (value is Serializable) {
                                putSerializable(KEY_NEXT_ASSETS, value)
                            }
                        }
                    }
                }
            }
        } else {
            null
        }
    }

    companion object {
        const val KEY_NEXT_ASSETS = "key_next_assets"
    }

    /**
     * Null unless the whole expanded title parses as an integer; for example, "2" gives 2.
     */
    fun getSeasonNumber() = getTitle().toIntOrNull()

    fun getTitle() =
        this.collectionRow.rowTitle.orEmpty().insertArgs(
            this.collectionRow.labelParams?.firstOrNull().orEmpty()
        )

    /**
     * Reads collectionRow.title, not the expanded rowTitle that getTitle uses, so a title of "3"
     * gives SEASON.
     */
    fun getType() = if (this.collectionRow.title?.isInt() == true) Type.SEASON else Type.SINGLE


    /**
     * Builds a new row around a fresh list that drops every asset whose id equals assetToRemove.id
     * and keeps the order of the rest; the receiver and its list are not modified.
     */
    fun removeAssetFromModel(assetToRemove: ShortAsset): DetailsAssetRow {
        return copy(nextAssetsModel = nextAssetsModel.copy(assets = ArrayList<ShortAsset>().apply {
            nextAssetsModel.assets.forEach {
                if (it.id != assetToRemove.id) {
                    add(it)
                }
            }
        }))
    }
}
