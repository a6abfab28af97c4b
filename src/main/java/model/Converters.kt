/*
 * Tells Room how to store string lists and AssetType: lists become JSON text through one Gson
 * instance and come back through a TypeToken, and asset types are stored by enum name.
 */
package model

import androidx.room.TypeConverter
import app.norvator.tv.norvator.model.tvapi.AssetType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Column types of the downloads database: lists as JSON arrays, the asset type by name.
 */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromList(list: List<String>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun toList(json: String?): List<String>? =
        json?.let { gson.fromJson(it, object : TypeToken<List<String>>() {}.type) }

    @TypeConverter
    fun fromAssetType(type: AssetType): String = type.name

    /**
     * A stored name that is no longer in AssetType makes valueOf throw IllegalArgumentException.
     */
    @TypeConverter
    fun toAssetType(name: String): AssetType = AssetType.valueOf(name)
}
