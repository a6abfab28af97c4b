/*
 * Maps one API recording onto a PastAsset of type PVR, adding recording type, watched flag,
 * channel details and watch progress as its own fields.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The overridden properties are also passed to the PastAsset constructor, so the base class gets
 * the same id, title, description, images, age and times.
 */
data class MsqRecording(
    @SerializedName("desc") override val description: String?,
    @SerializedName("title") override val title: String,
    @SerializedName("id") override val id: String,
    @SerializedName("type") val recordingType: String,
    @SerializedName("images") override val images: java.util.ArrayList<AssetImage>,
    @SerializedName("isWatched") val isWatched: Boolean,
    @SerializedName("channelTitle") val channelTitle: String,
    @SerializedName("channelId") val channelId: String,
    @SerializedName("end") override val endTime: Long,
    @SerializedName("start") override val startTime: Long,
    @SerializedName("age") override val age: Int,
    @SerializedName("watchProgress") val progress: Long
) : PastAsset(id, AssetType.PVR, title, description = description, images = images, age = age, startTime = startTime, endTime = endTime)
