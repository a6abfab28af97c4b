/*
 * Gathers system settings from one JSON object into language, parameters, message queue and legacy
 * parameters, each nullable.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.provision.LegacySystemParams
import app.norvator.tv.norvator.model.tvapi.provision.SystemPropertiesParams
import com.google.gson.annotations.SerializedName

/**
 * The JSON key legacyParameters is read into the property legacyParams, so the two names differ.
 */
data class SystemResponse(
    @SerializedName("language") val language: LanguageResponse?,
    @SerializedName("parameters") val parameters: SystemPropertiesParams?,
    @SerializedName("messageQueue") val messageQueue: MessageQueueResponse?,
    @SerializedName("legacyParameters") val legacyParams: LegacySystemParams?
)
