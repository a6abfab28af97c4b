/*
 * Names the single-component kinds the app recognises, each tied by Gson's SerializedName to the
 * lowercase snake_case string used in JSON.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * A JSON string matching no constant has no mapping, so Gson's enum adapter yields null for it
 * rather than failing, and readers of this type should allow for null.
 */
enum class SingleComponentType {
    @SerializedName("developer_information")
    DEVELOPER_INFORMATION,

    @SerializedName("logged_devices")
    LOGGED_DEVICES,

    @SerializedName("mobile_data")
    MOBILE_DATA,

    @SerializedName("parental_control")
    PARENTAL_CONTROL,

    @SerializedName("parental_guidance")
    PARENTAL_GUIDANCE,

    @SerializedName("pick_n_mix")
    PICK_N_MIX,

    @SerializedName("pick_n_mix_overview")
    PICK_N_MIX_OVERVIEW,

    @SerializedName("nav_assets_content")
    NAV_ASSETS_CONTENT,

    @SerializedName("package_list")
    PACKAGE_LIST,

    @SerializedName("package_offer")
    PACKAGE_OFFER,

    @SerializedName("storage")
    STORAGE,

    @SerializedName("inbox_details")
    INBOX_DETAILS,

    @SerializedName("download_quality")
    DOWNLOAD_QUALITY,

    @SerializedName("members_on_launch")
    MEMBERS_ON_LAUNCH

}
