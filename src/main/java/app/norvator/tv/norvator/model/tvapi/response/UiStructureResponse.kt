package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 *
 * Model which describes master content navigation.
 *
 */
data class UiStructureResponse(
        @SerializedName("nav") val listOfUiNavigation: List<UiNavigationResponse>,
        @SerializedName("wellKnown") val wellKnown: WellKnownResponse?,
        @SerializedName("assetLabels") val assetLabels: List<AssetLabelResponse> = emptyList(),
        @SerializedName("userLabels") val userLabels: List<UserLabelResponse> = emptyList(),
        @SerializedName("epg") val epg: EpgResponse?,
        @SerializedName("upsell") val upsell: UpsellResponse?

) {
    /**
     * Page name which has "home" id
     *
     */
    fun getDiscoveryPageName(): String? = listOfUiNavigation.firstOrNull { it.id == "home" }?.paramsResponse?.name

    /**
     * Get id of the first movies/ondemand component in the navigation ui structure
     *
     */
    fun getOnDemandComponentId(): String? =
        listOfUiNavigation.firstOrNull { it.id == "movies" || it.id == "ondemand" }?.id

}
