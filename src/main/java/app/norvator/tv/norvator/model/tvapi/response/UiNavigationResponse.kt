package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.UiNavigationParams
import com.google.gson.annotations.SerializedName

/**
 * UiNavigation Model
 * @property paramsResponse Additional params
 * @constructor Create UiNavigation
 */
data class UiNavigationResponse(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String,
        @SerializedName("label") val label: String?,
        @SerializedName("component") val component: ComponentType?,
        @SerializedName("source") val source: String?,
        @SerializedName("params") val paramsResponse: UiNavigationParams?,
        @SerializedName("icon") val icon: String?,
        @SerializedName("location") val location: List<String>?

)
