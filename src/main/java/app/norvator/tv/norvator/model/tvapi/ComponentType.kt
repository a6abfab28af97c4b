/*
 * Page component kinds. Gson reads and writes each constant by its lowercase name, e.g. "livetv"
 * for LIVETV and "npvr" for NPVR; a JSON value not listed here reads as null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

enum class ComponentType {
    @SerializedName("assets") ASSETS,
    @SerializedName("collections") COLLECTIONS,
    @SerializedName("discovery") DISCOVERY,
    @SerializedName("download") DOWNLOAD,
    @SerializedName("fullscreen") FULLSCREEN,
    @SerializedName("guide") GUIDE,
    @SerializedName("inbox") INBOX,
    @SerializedName("library") LIBRARY,
    @SerializedName("livetv") LIVETV,
    @SerializedName("lpvr") LPVR,
    @SerializedName("more") MORE,
    @SerializedName("npvr") NPVR,
    @SerializedName("other") OTHER,
    @SerializedName("search") SEARCH
}
